/*
 * Wraps an inflated edit field, progress bar and cancel text and turns their events into Callback
 * calls. Every edit, including the clearing done by the cancel button, runs afterTextChanged,
 * which shows the cancel text only while there is text and reports the whole text to onSearch. The
 * search key reports the same text again after hiding the keyboard. The owner drives the spinner
 * through showProgressBar, and cancelling hides it.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * A search box with a progress spinner and a "取消" button; text changes and the search key report
 * to {@link Callback#onSearch(String)}, "取消" clears and reports {@link Callback#onCancel()}.
 */
public class SearchBar extends LinearLayout {
    private final EditText edtSearch;
    private final ProgressBar progressBar;
    private final TextView txtCancel;
    private Callback callback;

    public interface Callback {
        void onSearch(String keyword);

        void onCancel();

        /** Never called by the bar. */
        void onClick();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_search_bar, this, true);
        edtSearch = (EditText) findViewById(R.id.view_search_edit);
        progressBar = (ProgressBar) findViewById(R.id.view_search_progress);
        txtCancel = (TextView) findViewById(R.id.view_search_cancel);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because setText("") also lands here, a cancel tap first reports onSearch with an
                // empty string and only then onCancel.
                txtCancel.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (callback != null) {
                    callback.onSearch(s.toString());
                }
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    if (callback != null) {
                        callback.onSearch(getSearchText());
                    }
                    // Returning true consumes the search action; other actions return false and
                    // get the editor's default handling.
                    return true;
                }
                return false;
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                // Focus is dropped and the keyboard hidden so the cleared box stops taking typing.
                edtSearch.clearFocus();
                hideKeyboard();
                showProgressBar(false);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Null is allowed, since every call site checks the callback first.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public String getSearchText() {
        return edtSearch.getText().toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard of the window that holds the edit field, with no flags.
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
    }
}
