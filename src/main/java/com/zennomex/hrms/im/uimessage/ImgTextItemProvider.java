/*
 * Renders rich messages (title, text and image) in the chat history and decides what a tap opens.
 * A tap parses the message's extra JSON: the action "richMsgOpenByChildApp" opens a page of a
 * locally installed child app, while any other action, a missing extra or unparseable extra opens
 * the message URL in a web activity. The child-app path builds an ApplicationBean from the JSON
 * and resolves the page under the app's "www" files folder, falling back to the path stored in the
 * local menu table. It then checks that the paths stay inside that folder and that the menu is
 * registered before starting the native page activity.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenChannelOnlinelActivity;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ChannelMessageDetailBean;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.RichContentMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgTextItemProvider implements MsgRecordItemProvider<UIMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, null);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) result.findViewById(R.id.rc_title);
        holder.content = (TextView) result.findViewById(R.id.rc_content);
        holder.img = (AsyncImageView) result.findViewById(R.id.rc_img);
        holder.mLayout = (RelativeLayout) result.findViewById(R.id.rc_layout);
        result.setTag(holder);

        return result;
    }

    @Override
    public void bindView(final View v, int position, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        RichContentMessage content = (RichContentMessage) message.getMessageContent();

        holder.title.setText(content.getTitle());
        holder.content.setText(content.getContent());

        if (content.getImgUrl() != null) {
            holder.img.setResource(content.getImgUrl(), 0);
        }
        if (message.isFromUser()) {

            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);

        } else {
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }
    }

    @Override
    public void onItemClick(View view, int position, UIMessage message) {
        Context context = view.getContext();

        RichContentMessage richContentMessage = (RichContentMessage) message.getMessageContent();
        String extra = richContentMessage.getExtra();
        // A message with no extra always goes to the URL path.
        if (extra != null) {
            try {
                JSONObject extraObject = new JSONObject(extra);
                // optString gives "" for a missing key, so a missing action also ends in the URL
                // branch.
                String action = extraObject.optString("action");
                if (action != null && "richMsgOpenByChildApp".equals(action)) {
                    openRichMsgByChildApp(context, extraObject);
                } else {
                    openRichMsgByUrl(context, richContentMessage);
                }
            } catch (JSONException e) {
                // Malformed extra JSON still opens the message URL rather than doing nothing.
                openRichMsgByUrl(context, richContentMessage);
                e.printStackTrace();
            }
        } else {
            openRichMsgByUrl(context, richContentMessage);
        }
    }

    /*
    * 富文本 跳转等加载url执行操作
     */
    private void openRichMsgByUrl(Context context, RichContentMessage richContentMessage) {
        // Every branch below opens the same URL; only the title and extras depend on the extra
        // JSON.
        Intent intent = new Intent(context, BaseOpenChannelOnlinelActivity.class);
        intent.putExtra("target_url", richContentMessage.getUrl());
        String extra = richContentMessage.getExtra();
        // The bean is filled from the message here but attached to the intent only in the channel
        // branch.
        ChannelMessageDetailBean bean = new ChannelMessageDetailBean();

        bean.setRedirectUrl(richContentMessage.getUrl());
        bean.setPushListTitle(richContentMessage.getTitle());
        bean.setPushImg(richContentMessage.getImgUrl());
        bean.setPushListContent(richContentMessage.getContent());

        if (!StringUtils.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                String action = extraJson.optString("action");
                // Shared rich messages pass isCoverNavBar as the hide_toolbar string and use the
                // message title; they get no channel bean.
                if (action != null && action.equals("shareRichMessage")) {
                    intent.putExtra("hide_toolbar", extraJson.optString("isCoverNavBar"));
                    intent.putExtra("title", richContentMessage.getTitle());
                } else {
                    String channelName = extraJson.optString("channelName");
                    if (!TextUtils.isEmpty(channelName)) {
                        intent.putExtra("title", channelName);
                        bean.setChannelName(channelName);
                    } else {// 没有频道名称时使用消息标题
                        intent.putExtra("title", richContentMessage.getTitle());
                    }
                    bean.setMessageId(extraJson.optString("messageId"));
                    // Unlike the optString reads, getString throws JSONException when canForward
                    // is absent. The catch then leaves channelId unset and the bean unattached,
                    // but the title is already on the intent and the activity still starts.
                    bean.setCanForward(extraJson.getString("canForward"));
                    bean.setChannelId(extraJson.optString("channelId"));
                    intent.putExtra("EXTRA_CHANNEL_BEAN", bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("title", richContentMessage.getTitle());
        }
        // Lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
     * 富文本 跳转到子应用执行操作
      */
    private void openRichMsgByChildApp(Context context, JSONObject extra) {
        String menuId, menuName, menuLocalPath;
        String title;
        String isCoverNavBar;
        try {
            // menuId is required: if it is missing, getString throws, the catch logs the error and
            // nothing opens. The other fields default to "".
            menuId = extra.getString("menuId");
            title = extra.optString("title");
            menuLocalPath = extra.optString("menuLocalPath");
            isCoverNavBar = extra.optString("isCoverNavBar");
            menuName = extra.optString("menuName");
            ApplicationBean applicationBean = new ApplicationBean();
            applicationBean.setMenuId(menuId);
            applicationBean.setTitle(title);
            applicationBean.setMenuLocalPath(menuLocalPath);
            applicationBean.setIsCoverNavBar(isCoverNavBar);
            applicationBean.setMenuName(menuName);
            doOpenNativePage(context, applicationBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doOpenNativePage(Context context, ApplicationBean applicationBean) {
        // Local menus keyed by menu id, used only for the fallback path below.
        HashMap<String, ApplicationBean> localMenus = HotpatchDataBaseUtils.queryAll(null);

        // Example: menuId "m1" and menuLocalPath "index.html?x=1" give url "m1/index.html?x=1" and
        // the file path filesDir/www/m1/index.html?x=1.
        String url = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
        String targetFilePath = context.getFilesDir().getPath() + "/www/" + url;

        // fall back to the locally stored menu path when the requested page is missing
        if (!Utils.isFileExist(targetFilePath)) {
            // The fallback uses the stored menuLocalPath on its own, without the menuId prefix.
            ApplicationBean application = localMenus.get(applicationBean.getMenuId());
            if (application == null) {
                // An unknown menu id gets this fixed relative path, and the existence check below
                // decides between opening the page and showing the toast.
                url = "aaaadsa";
            } else {
                url = localMenus.get(applicationBean.getMenuId()).getMenuLocalPath();
            }
            targetFilePath = context.getFilesDir().getPath() + "/www/" + url;
            if (!Utils.isFileExist(targetFilePath)) {
                // Shows a short toast that names the menu, then returns without opening anything.
                Toast.makeText(context, "\u8bf7\u4e0b\u8f7d\u5e94\u7528'" + applicationBean.getMenuName() + "'\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        File wwwDir = new File(context.getFilesDir(), "www");
        // Both the resolved url and the menu folder must lie strictly inside www; a path such as
        // "../x" is rejected and the method returns with no message.
        if (!isInsideFolder(wwwDir, url) || !isInsideFolder(wwwDir, applicationBean.getMenuId())) {
            return;
        }

        // The query is taken from the requested menuLocalPath even when url came from the
        // fallback. For example, "index.html?x=1" gives "?x=1", and a path with no '?' gives "".
        int queryIndex = applicationBean.getMenuLocalPath().indexOf("?");
        String query = queryIndex >= 0 ? applicationBean.getMenuLocalPath().substring(queryIndex) : "";
        // Unregistered menus are silently not opened.
        boolean isMenuExist = HotpatchDataBaseUtils.isMenuExist(applicationBean);
        if (isMenuExist) {
            Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
            intent.putExtra("target_url", "www/" + url + query);
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());//是否覆盖标题栏
            intent.putExtra("title", applicationBean.getMenuName());
            // The root folder of the child app, www/menuId under the app's files directory.
            intent.putExtra("target_path", context.getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The current menu id and name are stored before the activity starts.
            SharedPreferenceUtils.setMenuId(applicationBean.getMenuId());
            SharedPreferenceUtils.setMenuName(applicationBean.getMenuName());
            context.startActivity(intent);
        }
    }

    /**
     * Drops everything from the first '?' on, resolves base and path canonically (which collapses
     * ".." segments), and returns true only when the result is strictly below base. Example: with
     * base /files/www, "m1/a.html?x" resolves to /files/www/m1/a.html and gives true, while "../b"
     * resolves to /files/b and gives false. A null path or an IOException gives false.
     */
    private static boolean isInsideFolder(File base, String relativePath) {
        if (relativePath == null) {
            return false;
        }
        int queryIndex = relativePath.indexOf('?');
        String path = queryIndex >= 0 ? relativePath.substring(0, queryIndex) : relativePath;
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, path).getCanonicalPath();
            // Appending the separator rejects base itself and sibling folders whose names merely
            // start with the same text, such as www2.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static class ViewHolder {
        TextView title, content;
        AsyncImageView img;
        RelativeLayout mLayout;
    }
}
