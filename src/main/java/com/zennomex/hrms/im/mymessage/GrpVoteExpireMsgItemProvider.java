/*
 * Renders a vote-expiry chat message as a left-side bubble and opens the vote's detail web page
 * when tapped. The chat framework calls newView to inflate the layout and cache its child views in
 * a ViewHolder kept as the view's tag, then bindView reads that tag to fill the title, description
 * and thumbnail from the message's extra data. newView also stores the Context that onItemClick
 * later uses to launch the page, so a click relies on newView having run first.
 */
package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.im.myplugin.VotePlugin;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The tag hides the portrait and drops the sender name from the summary for this message type.
 */
@ProviderTag(messageContent = GrpVoteExpireMessage.class, showPortrait = false, showSummaryWithName = false)
public class GrpVoteExpireMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpVoteExpireMessage> {

    @Override
    public Spannable getContentSummary(GrpVoteExpireMessage data) {
        return null;
    }

    class ViewHolder{
        TextView txtTitle;
        TextView txtVotedescription;
        ImageView imgVote;
        RelativeLayout rltContainer;
    }

    /**
     * Context from the most recent newView call, shared by every row this provider creates and
     * read in onItemClick.
     */
    private Context mContext;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpvoteexpire,null);
        ViewHolder holder = new ViewHolder();

        holder.imgVote = (ImageView) view.findViewById(R.id.img_vote);
        holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        holder.txtVotedescription = (TextView) view.findViewById(R.id.txt_vote_description);
        holder.rltContainer = (RelativeLayout) view.findViewById(R.id.rlt_container);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GrpVoteExpireMessage grpVoteExpireMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        GrpVoteExpireMessage.VoteExpireDataExtra dataExtra = grpVoteExpireMessage.getVoteExpireDataExtra();
        // Without extra data, only the bubble background below is set.
        if(dataExtra != null){
            ImageLoadUtils.loadImage(dataExtra.imageUri,holder.imgVote,R.drawable.vote_thumbnails);
            // The title is preferred, and the description shows only when the title is null, so an
            // empty title still wins.
            if(dataExtra.voteTitle != null){
                holder.txtVotedescription.setText(dataExtra.voteTitle);
            }else{
                holder.txtVotedescription.setText(dataExtra.voteDescription);
            }
            // Joins the message text and expiry date with one space; a null expiry date prints as
            // the word null.
            holder.txtTitle.setText(String.format("%s %s",grpVoteExpireMessage.getMessage(),dataExtra.expireDate));
        }
        holder.rltContainer.setBackgroundResource(R.drawable.rc_ic_bubble_left);
    }



    @Override
    public void onItemClick(View view, int i, GrpVoteExpireMessage grpVoteExpireMessage, UIMessage uiMessage) {
        String url = VotePlugin.getUrlVote(VotePlugin.URL_VOTE_DETAIL);
        GrpVoteExpireMessage.VoteExpireDataExtra dataExtra = grpVoteExpireMessage.getVoteExpireDataExtra();
        if(dataExtra != null){
            if(dataExtra.voteId != null){
                // The detail template's %s passes through getUrlVote unfilled, so this second
                // format puts the encoded vote id there.
                url = String.format(url,Uri.encode(dataExtra.voteId));
                // Nothing opens when the extra data or the vote id is null.
                BaseOpenNetViewActivity.startActivity(mContext, url, Utils.getString(R.string.vote), "Y");
            }
        }



    }
}
