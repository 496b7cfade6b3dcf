/*
 * Shows a group notice as a chat card with a title, content text and a thumbnail, and opens the
 * notice's detail page on tap. newView inflates the notice layout, caches the three child views in
 * a ViewHolder tag and records the Context. bindView pulls the notice extra data into the holder.
 * onItemClick formats the detail URL with the notice id and starts the page with the saved
 * Context.
 */
package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.im.myplugin.NtfPlugin;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Associates GrpNtfMessage with this provider and keeps the default tag options.
 */
@ProviderTag(messageContent = GrpNtfMessage.class)
public class GrpNtfMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpNtfMessage> {
    private Context mContext;
    
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpntf, null);
        
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.imageNtf = (ImageView) view.findViewById(R.id.img_ntf);
        viewHolder.txtDescription = (TextView) view.findViewById(R.id.txt_ntf_description);
        view.setTag(viewHolder);
        
        return view;
    }
    
    @Override
    public void bindView(View view, int i, GrpNtfMessage grpNtfMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        GrpNtfMessage.ReleaseInformDataExtra ntfDataExtra = grpNtfMessage.getReleaseInformDataExtra();
        // When the notice extra is null, title, content and image keep their current values.
        if (ntfDataExtra != null) {
            viewHolder.txtTitle.setText(ntfDataExtra.informTitle);
            viewHolder.txtDescription.setText(ntfDataExtra.informContent);
            // The thumbnail comes from imageUri, with ntf_thumbnails passed to the loader
            // alongside it.
            ImageLoadUtils.loadImage(ntfDataExtra.imageUri, viewHolder.imageNtf, R.drawable.ntf_thumbnails);
        }
        
        // Direction picks the bubble: received gives left, sent gives right; anything else leaves
        // the background as is.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }
    
    @Override
    public Spannable getContentSummary(GrpNtfMessage grpNtfMessage) {
        // No summary text is built for notices.
        return null;
    }
    
    @Override
    public void onItemClick(View view, int i, GrpNtfMessage grpNtfMessage, UIMessage uiMessage) {
        // Detail page URL; %s is filled with the notice id
        String strUrl = NtfPlugin.getUrlNtf(NtfPlugin.URL_NTF_DETAIL);
        GrpNtfMessage.ReleaseInformDataExtra data = grpNtfMessage.getReleaseInformDataExtra();
        // A tap only navigates when both the extra block and informId exist.
        if (data != null && data.informId != null) {
            // informId replaces the template's %s; with no extra data the tap is a no-op.
            strUrl = String.format(strUrl, data.informId);
            LogUtils.e("SystemWebViewEngine", strUrl + "-");
            // Title of the opened page comes from the ntf string resource.
            BaseOpenNetViewActivity.startActivity(mContext, strUrl, Utils.getString(R.string.ntf), "Y");
        }
    }
    
    class ViewHolder {
        TextView txtTitle;
        ImageView imageNtf;
        TextView txtDescription;
    }
}
