/*
 * Loads a group's members from the server, either the full list or a key search, and builds an
 * alphabetized list with a letter header row before each letter group. Both requests end in
 * doGroupMemberResponse, which parses "rows", gives each member a letter, sorts, inserts headers
 * and hands the list and the key to the view. Once setDestory(true) is called, results are no
 * longer delivered.
 */
package com.zennomex.hrms.im.presenter;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IGroupMembers;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.model.StaffInfoBiz;
import com.zennomex.hrms.utils.ChineseToEnglish;
import com.zennomex.hrms.utils.CompareSortStaffInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembers2Presenter {

    private IGroupMembers iGroupMembers;
    private StaffInfoBiz staffInfoBiz = new StaffInfoBiz();
    private String token;
    private String targetId;
    private boolean destory;

    public GroupMembers2Presenter(IGroupMembers iGroupMembers, String targetId) {
        this.iGroupMembers = iGroupMembers;
        this.targetId = targetId;
        // The token is read once here and reused by search, while initGroupMembers reads it again
        // on each call.
        this.token = SharedPreferenceUtils.getToken();
    }

    public void setDestory(boolean destory) {
        this.destory = destory;
    }

    public void initGroupMembers() {
        String url = String.format(Constants.URL_GET_GROUP_MEMBER_LIST, targetId);
        HttpInfoBean httpInfoBean = new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), "");
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // An empty key marks the result as the full member list rather than a search
                // result.
                doGroupMemberResponse(response, "");
            }
        });
    }


    public void search(String key) {
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", targetId);
            object.put("key", key);
            // The body carries the group id and search key as JSON fields "groupId" and "key".
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_SEARCH_GROUP_MEMBERS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    doGroupMemberResponse(response, key);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理群成员数据结果
     */
    private void doGroupMemberResponse(String response, final String key) {
        JSONObject jsonObject;
        String rows;
        try {
            jsonObject = new JSONObject(response);
            // A response without "rows" throws JSONException, which the catch below handles, so
            // nothing reaches the view.
            rows = jsonObject.getString("rows");
            //添加群成员
            ArrayList<StaffInfo> staffInfos = staffInfoBiz.getStaffInfoList(rows);

            for (StaffInfo staffInfo : staffInfos) {

                //进行字母处理
                String letter = ChineseToEnglish.getFirstSpell(staffInfo.getUserName()).substring(0, 1).toUpperCase();

                // Only a single A-Z character is kept; a name whose first spelling starts with a
                // digit or symbol, such as "7", is filed under "#".
                if (letter.matches("[A-Z]")) {
                    staffInfo.setLetter(letter);
                } else {
                    staffInfo.setLetter("#");
                }
            }

            //排序
            Collections.sort(staffInfos, new CompareSortStaffInfo());
            // Sorting must come first, because headers are placed only at the first row of each
            // letter, which groups members only when equal letters are adjacent.
            List<Header> headers = new ArrayList<>();
            int count = 0;
            // 记录头字符在数组中的实际位置
            for (int i = 0; i < staffInfos.size(); i++) {
                // A row gets a header only if it is the first row carrying its letter; rows
                // lettered "@" never get one.
                if (i == getFirstLetterPosition(staffInfos, i) && !staffInfos.get(i).getLetter().equals("@")) {
                    Header header = new Header();
                    // Each header already inserted shifts later rows down by one, so adding count
                    // gives the header's index in the final list. For sorted [A-ann, A-bob, B-cat]
                    // the header positions are 0 and 3, giving [A, ann, bob, B, cat].
                    header.setPosition(i + count);
                    header.setLetter(staffInfos.get(i).getLetter());
                    headers.add(header);
                    staffInfos.get(i).setHead(true);
                    count++;
                }
            }
            // 添加字母数据
            for (int i = 0; i < headers.size(); i++) {
                String letter = headers.get(i).getLetter();
                StaffInfo staffInfo = new StaffInfo();
                staffInfo.setUserName(letter);
                staffInfo.setLetter(letter);
                // Headers go in by ascending position, so each stored position already counts the
                // earlier insertions and is valid when used. A header row uses the letter as both
                // its name and its letter.
                staffInfos.add(headers.get(i).getPosition(), staffInfo);
            }

            if (!destory) {
                iGroupMembers.onGroupMembers(staffInfos, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pairs a letter with the index its header row takes in the final list.
     */
    public class Header {
        int position;
        String letter;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }
    }

    /**
     * Returns the index of the first row whose letter starts with the value getCnAscii gives for
     * the letter at position, or -1 when none matches. The caller treats a row as a group's first
     * only when this equals its own index.
     */
    private int getFirstLetterPosition(ArrayList<StaffInfo> staffInfoList, int position) {
        // 得到该成员的头字符
        char sectionLetter = staffInfoList.get(position).getLetter().toUpperCase().charAt(0);
        int cnAscii = ChineseToEnglish.getCnAscii(sectionLetter);
        int len = staffInfoList.size();
        int i;
        for (i = 0; i < len; i++) {
            // 返回该首字符在数组中首次出现的位置
            if (cnAscii == staffInfoList.get(i).getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }
}
