/*
 * Shows a group vote announcement as a chat bubble with the vote title, up to two option lines and
 * a thumbnail, and opens the vote's detail page when tapped. newView inflates the layout once and
 * caches its child views in a ViewHolder set as the view's tag. bindView fetches that holder to
 * fill the row for each message, and the bubble side follows the message direction. newView also
 * stores the Context that onItemClick uses, so clicks depend on an earlier newView call.
 */
package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.im.myplugin.VotePlugin;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 文件简介：投票 用于群组会话视图和item处理
 */
@ProviderTag(messageContent = GrpVoteMessage.class)
public class GrpVoteMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpVoteMessage> {

    @Override
    public Spannable getContentSummary(GrpVoteMessage data) {
        return null;
    }

    /**
     * Child views are looked up once in newView, so bindView avoids repeated findViewById calls on
     * recycled rows.
     */
    class ViewHolder{
        TextView txtTitle;
        TextView txtItem1;
        TextView txtItem2;
        ImageView imgVote;
        LinearLayout lytItem1;
        LinearLayout lytItem2;
    }

    /**
     * Set in newView and shared by every row; onItemClick launches the detail page with it.
     */
    private Context mContext;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpvote,null);
        ViewHolder holder = new ViewHolder();
        holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        holder.imgVote = (ImageView) view.findViewById(R.id.img_vote);
        holder.lytItem1 = (LinearLayout) view.findViewById(R.id.lyt_vote_item1);
        holder.lytItem2 = (LinearLayout) view.findViewById(R.id.lyt_vote_item2);
        holder.txtItem1 = (TextView) view.findViewById(R.id.txt_item1);
        holder.txtItem2 = (TextView) view.findViewById(R.id.txt_item2);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GrpVoteMessage grpVoteMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // With a null message or no release data, the row is left as it was, including its
        // background.
        if(grpVoteMessage != null&&grpVoteMessage.getReleaseVoteDataExtra() != null ){
            GrpVoteMessage.ReleaseVoteDataExtra voteDataExtra = grpVoteMessage.getReleaseVoteDataExtra();
            holder.txtTitle.setText(voteDataExtra.voteTitle);
            // recycled views may still have items hidden from an earlier message
            holder.lytItem1.setVisibility(View.VISIBLE);
            holder.lytItem2.setVisibility(View.VISIBLE);
            if(voteDataExtra.options.size()>=2){
                holder.txtItem1.setText(voteDataExtra.options.get(0));
                holder.txtItem2.setText(voteDataExtra.options.get(1));
            }else if(voteDataExtra.options.size()>=1){
                holder.txtItem1.setText(voteDataExtra.options.get(0));
                holder.lytItem2.setVisibility(View.GONE);
            }else{
                holder.lytItem1.setVisibility(View.GONE);
                holder.lytItem2.setVisibility(View.GONE);

            }
            ImageLoadUtils.loadImage(voteDataExtra.imageUri,holder.imgVote,R.drawable.vote_thumbnails);
            // Received messages get the left bubble and sent messages the right one; any other
            // direction keeps the current background.
            if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                view.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
            } else if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                view.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
            }
        }

    }



    @Override
    public void onItemClick(View view, int i, GrpVoteMessage grpVoteMessage, UIMessage uiMessage) {
        // The detail template keeps its %s through getUrlVote, ready for the vote id below.
        String url = VotePlugin.getUrlVote(VotePlugin.URL_VOTE_DETAIL);
        GrpVoteMessage.ReleaseVoteDataExtra voteDataExtra = grpVoteMessage.getReleaseVoteDataExtra();
        if(voteDataExtra != null){
            if(voteDataExtra.voteId != null){
                // Uri.encode escapes characters in the id that would otherwise break the query
                // string, for example a space becomes %20.
                url = String.format(url,Uri.encode(voteDataExtra.voteId));
                BaseOpenNetViewActivity.startActivity(mContext, url, Utils.getString(R.string.vote), "Y");
            }
        }



    }
}
