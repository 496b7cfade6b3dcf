/*
 * Two views share the screen, a calendar grid and a result list, and search() switches between
 * them. Typed keys go from the search bar through search() to MsgSearchActPresenter, whose results
 * come back through onMessageList. getHasMsgDate answers through onDates, which fills recordDays
 * and so enables the matching grid cells. Both views open MsgRecordActivity: a result passes its
 * message id, a day passes its date. The day cells are built once in initCalendar from the device
 * clock.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.presenter.MsgSearchActPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.SearchBar;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Searches a conversation's messages by key; with no key it shows the last 180 days as a calendar
 * where days with records open that day's record. A result opens the record at that message.
 */
public class MsgSearchActivity extends BaseSwipeActivity implements IMsgSearchActivity {
    private String targetId;
    private int conversationType;
    private MsgSearchActPresenter presenter;
    private SearchBar searchBar;
    private View lytCalendar;
    private ListView lsvResults;
    private EmptyView emptyView;
    /**
     * Messages for the latest accepted key; list positions map straight to messages for the record
     * screen.
     */
    private final ArrayList<UIMessage> results = new ArrayList<>();
    private CommonAdapter<UIMessage> resultAdapter;
    /**
     * Calendar cells in order: blank strings as leading padding, then one "yyyy-MM-dd" string per
     * day up to today.
     */
    private final ArrayList<String> days = new ArrayList<>();
    /**
     * Days the presenter reported as having records; only these cells are enabled.
     */
    private final HashSet<String> recordDays = new HashSet<>();
    private DayAdapter dayAdapter;
    private GridView grvDays;

    /**
     * The extras are read back in onCreate; a missing conversationType becomes 0.
     */
    public static void startActivity(Context context, String targetId, int conversationType) {
        Intent intent = new Intent(context, MsgSearchActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_msg_search);
        setStatusBar(true);
        targetId = getIntent().getStringExtra("targetId");
        conversationType = getIntent().getIntExtra("conversationType", 0);
        ((BaseHeaderBar) findViewById(R.id.bb_bar)).setTitle(getString(R.string.chat_search_title));
        lytCalendar = findViewById(R.id.lyt_calendar);
        lsvResults = (ListView) findViewById(R.id.lsv_results);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setCallback(new SearchBar.Callback() {
            @Override
            public void onSearch(String keyword) {
                // Keys are trimmed here, so onMessageList compares against the trimmed search
                // text.
                search(keyword.trim());
            }

            @Override
            public void onCancel() {
                search("");
            }

            @Override
            public void onClick() {
            }
        });
        // Both adapters exist before the presenter is created and asked for dates, so its
        // callbacks find them ready.
        initResults();
        initCalendar();
        presenter = new MsgSearchActPresenter(this, targetId, conversationType);
        presenter.getHasMsgDate();
    }

    private void initResults() {
        resultAdapter = new CommonAdapter<UIMessage>(this, results, R.layout.item_msg_search) {
            @Override
            public void convert(ViewHolder holder, UIMessage message, int position) {
                holder.setTextView(R.id.txt_name, message.getUserName());
                holder.setTextView(R.id.txt_msg, summary(message.getMessageContent()));
                holder.setTextView(R.id.txt_time, Utils.getTimeRecentDescribe(message.getDateTime(), "yyyy-MM-dd HH:mm:ss"));
                holder.setRoundImage(R.id.img_avatar, message.getAvatar(), R.drawable.avatar_default);
            }
        };
        lsvResults.setAdapter(resultAdapter);
        lsvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the record at this message id, with no date.
                MsgRecordActivity.startActivity(MsgSearchActivity.this, targetId, conversationType,
                        results.get(position).getMessageId(), null);
            }
        });
    }

    /**
     * Preview text is the text body, the rich content title or the file name; any other message
     * type shows an empty line.
     */
    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle();
        } else if (content instanceof FileMessage) {
            return ((FileMessage) content).getName();
        }
        return "";
    }

    /** Whole weeks from 180 days ago (the presenter's range) to today; blanks before the first day. */
    private void initCalendar() {
        LinearLayout week = (LinearLayout) findViewById(R.id.lyt_week);
        // One header label per character of chat_weekdays, each given equal width by layout weight
        // 1.
        for (char day : getString(R.string.chat_weekdays).toCharArray()) {
            TextView label = new TextView(this);
            label.setGravity(Gravity.CENTER);
            label.setText(String.valueOf(day));
            week.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        // 15552000000 ms is 180 × 86,400,000 ms, i.e. 180 days back from now.
        day.setTimeInMillis(System.currentTimeMillis() - 15552000000L);
        // Calendar numbers Sunday 1 to Saturday 7. A start on a Wednesday (4) adds three blanks
        // and puts the first day in the fourth column.
        for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        String today = df.format(Calendar.getInstance().getTime());
        // Steps one day at a time until the formatted date equals today's. Comparing strings means
        // the time of day does not matter, and today ends up as the last cell.
        while (true) {
            String date = df.format(day.getTime());
            days.add(date);
            if (date.equals(today)) {
                break;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        grvDays = (GridView) findViewById(R.id.grv_days);
        dayAdapter = new DayAdapter();
        grvDays.setAdapter(dayAdapter);
        // Scrolls the grid to the last cell, today.
        grvDays.setSelection(days.size() - 1);
        grvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the record for that date with no message id; the grid delivers taps only
                // on enabled cells.
                MsgRecordActivity.startActivity(MsgSearchActivity.this, targetId, conversationType, null, days.get(position));
            }
        });
    }

    private void search(String key) {
        // An empty key never reaches the presenter. It only brings the calendar back and hides the
        // results and the empty view.
        if (key.isEmpty()) {
            searchBar.showProgressBar(false);
            lytCalendar.setVisibility(View.VISIBLE);
            lsvResults.setVisibility(View.GONE);
            emptyView.hide();
        } else {
            // Results arrive later through onMessageList, which also swaps the calendar for the
            // list.
            presenter.search(key, null, null, null);
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        searchBar.showProgressBar(show);
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> uiMessages, String key) {
        // Drops an answer whose key no longer matches the search box, e.g. results for "ab" that
        // arrive after the user typed "abc" or cleared the box.
        if (!key.equals(searchBar.getSearchText().trim())) {
            return;
        }
        results.clear();
        results.addAll(uiMessages);
        resultAdapter.notifyDataSetChanged();
        lytCalendar.setVisibility(View.GONE);
        lsvResults.setVisibility(View.VISIBLE);
        // The empty view shows only when an accepted search found nothing.
        emptyView.showIfEmpty(results.isEmpty());
    }

    @Override
    public void onDates(ArrayList<String> dates) {
        recordDays.addAll(dates);
        dayAdapter.notifyDataSetChanged();
        // Scrolls back to today after the refresh.
        grvDays.setSelection(days.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the screen is gone, after the activity's own teardown has run.
        presenter.setDestory(true);
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public String getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Cells without records are disabled, so the grid ignores taps on them and getView
            // draws them in the hint color.
            return recordDays.contains(days.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell made here is a TextView, so a recycled convertView can be cast back.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(40)));
            }
            String date = days.get(position);
            // "M/d" on the first day shown and on the first of each month, else the day.
            int dayOfMonth = date.isEmpty() ? 0 : Integer.parseInt(date.substring(8));
            // position 0 is tested first, so days.get(position - 1) is never read at -1. A cell
            // just after the blank padding counts as the first day shown.
            boolean monthStart = dayOfMonth == 1 || position == 0 || days.get(position - 1).isEmpty();
            // Reads parts of "yyyy-MM-dd": a month part "03" with day "01" shows "3/1", and a day
            // "05" elsewhere shows "5". Blank cells show nothing.
            cell.setText(date.isEmpty() ? "" : monthStart
                    ? Integer.parseInt(date.substring(5, 7)) + "/" + dayOfMonth : String.valueOf(dayOfMonth));
            cell.setTextColor(ContextCompat.getColor(parent.getContext(),
                    isEnabled(position) ? R.color.calendar_text_highlighted : R.color.main_text_hint));
            return cell;
        }
    }
}
