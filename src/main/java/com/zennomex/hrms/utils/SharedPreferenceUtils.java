/*
 * Persists app settings and per-user data in one private SharedPreferences file named
 * hrms_sharedpreference, reached through a lazily created shared instance. Values passed through
 * saveEncrptData and getEncrptData have both key and value encrypted with EncrptionUtils, so those
 * entries can only be read back through the same helpers; all other entries are stored as plain
 * text. Many keys are scoped by appending an account, org id, group id or user name to a fixed
 * prefix. The search history, app lists, deleted-information flags and pinned messages take the
 * current account from the encrypted login_user_account entry, so setUserLoginAcount must run
 * before they are used. Lists are kept as JSON array strings and rewritten whole on each change.
 */
package com.zennomex.hrms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zennomex.hrms.bean.InformationBean;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.im.model.ConversationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use SharedPreference to save or read common config.
 */
public class SharedPreferenceUtils {
    /**
     * Log tag used by the pinned-message methods.
     */
    private static final String TAG = "SharedPreferenceUtils";

    /**
     * The single store shared by every method; it stays null until the first getInstance call.
     */
    private static SharedPreferences instance = null;

    /**
     * Creates the store on first use, using double-checked locking so concurrent first callers
     * don't each open it. Utils.getContext() must already return a usable context at that point.
     */
    private static SharedPreferences getInstance(){
        if(instance == null){
            synchronized(SharedPreferenceUtils.class){
                if(instance == null){
                    instance = Utils.getContext().getSharedPreferences("hrms_sharedpreference",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }

    public static void clearSharedPreference() {
        // Wipes every entry, encrypted or not, including the token, flags and per-account lists,
        // and writes synchronously.
        getInstance().edit().clear().commit();
    }

    /**
     * Both key and value are encrypted, so the raw key never appears in the file. The entry can
     * only be found again by encrypting the same key, as getEncrptData and removeEncrptData do.
     * commit() blocks until the write finishes.
     */
    public static void saveEncrptData(String key, String value) {
        String wKey = EncrptionUtils.getInstance().doEncryptString(key);
        String wValue = EncrptionUtils.getInstance().doEncryptString(value);
        getInstance().edit().putString(wKey, wValue).commit();
    }

    /**
     * Looks the entry up by the encrypted key. A missing entry yields the "" default, which is
     * still passed through doDecryptString, so callers get whatever decryption returns for that
     * input.
     */
    public static String getEncrptData(String key) {
        String wKey = EncrptionUtils.getInstance().doEncryptString(key);
        String wValue = getInstance().getString(wKey,"");
        return EncrptionUtils.getInstance().doDecryptString(wValue);
    }

    public static void removeEncrptData(String key){
        // The key must be encrypted the same way as on save, or the remove would target a
        // different entry.
        String wKey = EncrptionUtils.getInstance().doEncryptString(key);
        getInstance().edit().remove(wKey).commit();
    }

    public static void clearToken(){
        // Same effect as removeEncrptData("token").
        String wKey = EncrptionUtils.getInstance().doEncryptString("token");
        getInstance().edit().remove(wKey).commit();
    }

    public static void putToken(String token){
        saveEncrptData("token",token);
    }

    public static String getToken(){
        return getEncrptData("token");
    }

    public static boolean getIsFirstUse() {
        // Defaults to true, so a fresh install reads as first use until setIsFirstUse(false) has
        // been stored.
        return getInstance().getBoolean("is_first_use",true);
    }

    public static void setIsFirstUse(boolean status) {
        getInstance().edit().putBoolean("is_first_use",status).commit();
    }

    public static void setIsInitAPPS(boolean status) {
        getInstance().edit().putBoolean("IS_INIT_APPS",status).commit();
    }

    public static boolean getIsInitAPPS() {
        return getInstance().getBoolean("IS_INIT_APPS",false);
    }

    public static void setIsSetLock(boolean status) {
        getInstance().edit().putBoolean("IS_SET_LOCK",status).commit();
    }

    public static boolean getIsSetLock() {
        return getInstance().getBoolean("IS_SET_LOCK",false);
    }

    public static void saveUserAcount(String acount){
        saveEncrptData("user_acount",acount);
    }

    public static String getSavedUserAcount(){
        return getEncrptData("user_acount");
    }

    public static void putSrmAccount(String account){
        // Empty accounts are ignored, which leaves any earlier value in place. Unlike the other
        // account fields, this one is stored unencrypted.
        if(!StringUtils.isEmpty(account)){
            getInstance().edit().putString("srm_account",account).commit();
        }
    }

    public static String getSrmAccount(){
        return getInstance().getString("srm_account","");
    }

    public static void setUserID(final String id) {
        saveEncrptData("LOGIN_USER_ID",id);
    }

    public static String getUserId(){
        return getEncrptData("LOGIN_USER_ID");
    }

    public static void setLastMobile(final String lastMobile) {
        saveEncrptData("LOGIN_USER_LAST_MOBILE",lastMobile);
    }

    public static String getLastMobile(){
        return getEncrptData("LOGIN_USER_LAST_MOBILE");
    }

    public static void setMobile(final String mobile) {
        saveEncrptData("LOGIN_USER_MOBILE",mobile);
    }

    public static String getMobile(){
        return getEncrptData("LOGIN_USER_MOBILE");
    }

    public static void setTmsUserId(final String tmsUserId) {
        saveEncrptData("LOGIN_USER_TMSUSERID",tmsUserId);
    }

    public static String getTmsUserId(){
        return getEncrptData("LOGIN_USER_TMSUSERID");
    }

    public static void setExtattr(final String extattr) {
        saveEncrptData("LOGIN_USER_EXTATTR",extattr);
    }

    public static String getExtattr(){
        return getEncrptData("LOGIN_USER_EXTATTR");
    }

    /**
     * 设置当前menuid
     * @param menuId
     */
    public static void setMenuId(String menuId){
        saveEncrptData("MENUID",menuId);
    }

    public static String getMenuId(){
        return getEncrptData("MENUID");
    }

    /**
     * 设置当前menuname
     * @param menuName
     */
    public static void setMenuName(String menuName){
        saveEncrptData("MENAME",menuName);
    }

    public static String getMenuName(){
        return getEncrptData("MENAME");
    }

    /**
     * 设置当前compressibility
     * @param compressibility
     */
    public static void setCompressibility(int compressibility){
        // Uses apply(), so unlike the commit() setters in this class the write is queued
        // asynchronously and the method returns before it reaches disk.
        getInstance().edit().putInt("COMPRESSIBILITY",compressibility).apply();
    }

    public static int getCompressibility(){
        return getInstance().getInt("COMPRESSIBILITY",0);
    }

    public static void setUserLoginAcount(String acount) {
        // This login_user_account value is the account that scopes the search history, app lists,
        // pinned messages and deleted-information flags below.
        saveEncrptData("login_user_account",acount);
    }

    public static String getSavedLoginUserAcount() {
        return getEncrptData("login_user_account");
    }
    /**
     * 手机端  --账号列表-员工编码
     */
    public static void setAccountNumber(String accountNumber) {
        saveEncrptData("ACCOUNT_NUMBER",accountNumber);
    }
    public static String getAccountNumber() {
        return getEncrptData("ACCOUNT_NUMBER");
    }

    public static void setAccountNumberByOrgId(String orgId, String accountNumber) {
        // The org id is appended to the plain key before encryption, giving one encrypted entry
        // per org; for example, org "12" uses the key ACCOUNT_NUMBER12.
        saveEncrptData("ACCOUNT_NUMBER" + orgId,accountNumber);
    }
    public static String getAccountNumberByOrgId(String orgId) {
        return getEncrptData("ACCOUNT_NUMBER" + orgId);
    }

    public static void setOrgNameByOrgId(String orgId, String orgName) {
        // Org names are kept per org id in plain text and read back as "" when missing.
        getInstance().edit().putString("ORG_NAME" + orgId,orgName).commit();
    }
    public static String getOrgNameByOrgId(String orgId) {
        return getInstance().getString("ORG_NAME" + orgId,"");
    }

    public static void setCountryCode(String countryCode) {
        getInstance().edit().putString("user_country_code",countryCode).commit();
    }

    public static String getCountryCode() {
        return getInstance().getString("user_country_code","");
    }

    public static void saveUserPass(String pass){
        // When remember-password is off, an empty string is stored instead, overwriting any saved
        // password. getRememberPassword defaults to true, so the password is kept unless
        // setRememberPassword(false) was called.
        pass = !getRememberPassword()? "" :pass;
        saveEncrptData("user_password",pass);
    }

    public static String getSavedUserPass(){
        return getEncrptData("user_password");
    }

    public static void setUserPasswordForLock(String account, String password) {
        // An empty account is skipped because "user_password" plus an empty account is exactly the
        // key saveUserPass uses, so writing it would overwrite the remembered login password.
        if(!StringUtils.isEmpty(account)){
            saveEncrptData("user_password" + account,password);    
        }
    }

    public static String getUserPasswordForLock(String account) {
        // Unlike the setter, there is no empty-account check, so an empty account reads the
        // saveUserPass entry.
        return getEncrptData("user_password" + account);    
    }
    
    public static void saveUserName(String username){
        getInstance().edit().putString("save_user_name",username).commit();
    }

    public static String getSaveUserName(){
        return getInstance().getString("save_user_name","");
    }

    public static void saveUserAvatar(String avatar){
        getInstance().edit().putString("save_user_avatar",avatar).commit();
    }

    public static String getSaveUserAvatar(){
        return getInstance().getString("save_user_avatar","");
    }

    public static void setForbidScreenShoot(boolean isForbid){
        getInstance().edit().putBoolean("forbid_screenshoot",isForbid).commit();
    }

    public static boolean isForbidScreenShoot(){
        return getInstance().getBoolean("forbid_screenshoot",false);
    }

    public static void setWarterMark(boolean isWarterMark){
        getInstance().edit().putBoolean("warter_mark",isWarterMark).commit();
    }

    public static boolean isWarterMark(){
        // The watermark defaults to on, while forbidding screenshots defaults to off.
        return getInstance().getBoolean("warter_mark",true);
    }

    public static void putRongYunToken(String token){
        getInstance().edit().putString("rongyun_token",token).commit();
    }

    public static String getRongYunToken(){
        return getInstance().getString("rongyun_token","");
    }
    
    /**
     * Keeps at most five recent non-empty search texts per login account as a JSON array string,
     * with the newest entry last.
     */
    public static void addSearchHistory(String text) {
        //文本信息不为空
        if(!StringUtils.isEmpty(text)){
            String account = getSavedLoginUserAcount();
            //获取原有的列表
            String historyJson = getSearchHistoryList();
            JSONArray array = null;
            // An unparseable stored text restarts the history from an empty array.
            if(historyJson != null) {
                try {
                    array = new JSONArray(historyJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    array = new JSONArray();
                }
            }
            //如果搜索历史数目达到5，删除第一个
            if(array.length() >= 5) {
                array = removeArrayIndex(0, array);
            }
            //如果搜索历史中包含当前输入值，则先删除，后添加到尾部
            for(int i=0; i<array.length(); i++) {
                try {
                    String history = array.getString(i);
                    if(text.equals(history)) {
                        array = removeArrayIndex(i, array);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-string entry discards the whole list, and the loop then ends because
                    // the new array's length is 0.
                    array = new JSONArray();
                }
            }
            array.put(text);
        
            // Written under the same account-scoped key that getSearchHistoryList reads.
            getInstance().edit().putString("search_history" + account, array.toString()).commit();
        }
        
    }
    
    /**
     * Copies every element except the one at index into a new array, so an index outside the range
     * returns a full copy. If reading an element throws, the elements copied so far are returned.
     */
    private static JSONArray removeArrayIndex(int index, JSONArray array) {
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i=0; i<array.length(); i++) {
                if(i != index) {
                    jsonArray.put(array.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    
    public static String getSearchHistoryList(){
        String account = getSavedLoginUserAcount();
        // Defaults to "[]" so the result can always be parsed as an array when nothing is stored
        // yet.
        return getInstance().getString("search_history" + account,new JSONArray().toString());
    }

    public static void clearSearchHistoryList(){
        String account = getSavedLoginUserAcount();
        // Stores an empty array rather than removing the entry, and only for the current login
        // account.
        getInstance().edit().putString("search_history" + account,new JSONArray().toString()).commit();
    }

    public static void putAppVersion(String version){
        getInstance().edit().putString("app_version",version).commit();
    }

    public static String getAppVersion(){
        // Returns "0.0.1" when no version has been stored.
        return getInstance().getString("app_version","0.0.1");
    }

    public static void setRememberPassword(boolean isRemember){
        getInstance().edit().putBoolean("REMEMBER_PASSWORD",isRemember).commit();
    }

    public static boolean getRememberPassword(){
        // Defaults to true, which is the value saveUserPass checks before keeping a password.
        return getInstance().getBoolean("REMEMBER_PASSWORD",true);
    }
    
    public static boolean getToCheckAppUpdate() {
        // The update-check, show-update, device-info and push flags below all default to false
        // when never written.
        return getInstance().getBoolean("check_app_update",false);
    }

    public static void putToCheckAppUpdate(boolean checkupdate) {
        getInstance().edit().putBoolean("check_app_update",checkupdate).commit();
    }
    
    public static void putIsShowUpdate(boolean status){
        getInstance().edit().putBoolean("is_show_update",status).commit();
    }
    
    public static boolean getIsShowUpdate(){
        return getInstance().getBoolean("is_show_update",false);
    }

    public static void putCollectUserDeviceInfor(boolean status){
        getInstance().edit().putBoolean("collect_user_device_infor",status).commit();
    }

    public static boolean getCollectUserDeviceInfor(){
        return getInstance().getBoolean("collect_user_device_infor",false);
    }
    
    public static boolean getCloseInforPush(){
        return getInstance().getBoolean("close_infor_push",false);
    }
    public static void putCloseInforPush(boolean close){
        getInstance().edit().putBoolean("close_infor_push",close).commit();
    }
    
    public static void setAppUpdateNoRemindVersion(String version){
        getInstance().edit().putString("app_update_no_remind_for_version",version).commit();
    }

    public static String getAppUpdateNoRemind(){
        return getInstance().getString("app_update_no_remind_for_version","");
    }

    public static void setCompanyName(String companyName){
        getInstance().edit().putString("company_name",companyName).commit();
    }

    public static String getCompanyName(){
        return getInstance().getString("company_name","");
    }

    //stores the encrypted pattern password of the user
    public static void savePatternPassword(String username,String password){
        // The stored value is only the encrypted password, while the username stays in plain text
        // as part of the key.
        getInstance().edit().putString("pattern_password" + username,getPatternPasswordString(username, password)).commit();
    }

    public static void removePatternPassword(String username) {
        // Writes "" rather than removing the entry; hasPatternByUser and getPatternLoginResult
        // both treat an empty value as no pattern.
        getInstance().edit().putString("pattern_password" + username, "").commit();
    }
    //checks the given pattern against the stored one
    public static boolean getPatternLoginResult(String username, String password){
        String storedPassword = getInstance().getString("pattern_password" + username,"");
        // Matching encrypts the candidate and compares ciphertexts, so it relies on
        // doEncryptString giving the same output for the same input. An empty or missing stored
        // value always fails.
        String wVerify = EncrptionUtils.getInstance().doEncryptString(password);
        if (StringUtils.isEmpty(storedPassword)||!storedPassword.equals(wVerify)){
            return false ;
        } else{
            return true ;
        }
    }
    
    public static boolean hasPatternByUser(String username){
        String password = getInstance().getString("pattern_password" + username,"");
        if(StringUtils.isEmpty(password)){
            return false;
        }
        return true;
    }

    /**
     * The username is not used here; it only forms the key in savePatternPassword.
     */
    private static String getPatternPasswordString(String username,String password){
        return EncrptionUtils.getInstance().doEncryptString(password);
    }
    
    public static void putBoolean(String key,boolean value){
        getInstance().edit().putBoolean(key,value).commit();
    }
    
    public static boolean getBoolean(String key){
        // Defaults to false for any key, while getImageCompress reads RY_COMPRESS_IMAGE with a
        // true default, so that flag should be read through getImageCompress.
        return getInstance().getBoolean(key, false);
    }

    public static void setFingerprintLock(String userAccount,boolean status) {
        // The fingerprint flag is per account and defaults to off.
        getInstance().edit().putBoolean("fingerprint_lock" + userAccount, status).commit();
    }

    public static boolean getFingerprintLockStatus(String userAccount) {
        return getInstance().getBoolean("fingerprint_lock" + userAccount, false);
    }

    
    public static void setInformationItemDelete(InformationBean informationBean,boolean isDeleteItem) {
        // The key is the prefix plus group code plus login account, so each deleted flag belongs
        // to one group and one account.
        String key = "information_delete_items" + informationBean.getMessageGroupCode()+getSavedLoginUserAcount();
        putBoolean(key, isDeleteItem);
    }
    
    public static boolean isInformationDelete(InformationBean informationBean) {
        String key = "information_delete_items" + informationBean.getMessageGroupCode()+getSavedLoginUserAcount();
        return getBoolean(key);
    }

    public static void setImageCompress(boolean isCompressImage){
        putBoolean("RY_COMPRESS_IMAGE", isCompressImage);
    }

    public static boolean getImageCompress(){
        // Defaults to true when compression was never set.
        return getInstance().getBoolean("RY_COMPRESS_IMAGE", true);
    }

    public static void setLastExitTime(long time){
        getInstance().edit().putLong("last_exit_time",time).commit();
    }

    public static long getLastExitTime(){
        return getInstance().getLong("last_exit_time",0);
    }

    public static int addPatternWrongTime(){
        int currentWrongTime = getPatternWrongTime();
        // The pre-increment stores and returns the new count; for example, a stored 2 becomes 3
        // and 3 is returned.
        getInstance().edit().putInt("pattern_wrong_time",++currentWrongTime).commit();
        return currentWrongTime;
    }

    public static void clearPatternWrongTime(){
        // Resets the count to zero rather than removing the entry, so later reads return 0 either
        // way.
        getInstance().edit().putInt("pattern_wrong_time",0).commit();
    }
    
    public static int getPatternWrongTime(){
        return getInstance().getInt("pattern_wrong_time",0);
    }

    public static void setBatterySingleExtra(String extra){
        getInstance().edit().putString("batteryloginertra",extra).commit();
    }

    public static JSONObject getBatterySingleExtra(){
        JSONObject jsonObject= null;
        // Returns null when the stored text isn't a JSON object, including the "" default when
        // nothing was saved, so callers must check for null.
        String extra = getInstance().getString("batteryloginertra", "");
        try {
            jsonObject = new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    public static void setAppList(String apps){
        String account = getSavedLoginUserAcount();
        // Scoped to the current login account, like getAppList and the org app list.
        getInstance().edit().putString("applist" + account,apps).commit();
    }
    
    public static String getAppList(){
        String account = getSavedLoginUserAcount();
        return getInstance().getString("applist" + account,"");
    }

    public static void setOrgAppList(String apps){
        String account = getSavedLoginUserAcount();
        getInstance().edit().putString("orgApplist" + account,apps).commit();
    }

    public static String getOrgAppList(){
        String account = getSavedLoginUserAcount();
        return getInstance().getString("orgApplist" + account,"");
    }

    public static void setLoginExtra(String extra){
        getInstance().edit().putString("LOGIN_EXTRA",extra).commit();
    }

    public static JSONObject getLoginExtra(){
        JSONObject jsonObject= null;
        // Same parsing as getBatterySingleExtra: the result is null unless a valid JSON object
        // text was stored.
        String extra = getInstance().getString("LOGIN_EXTRA", "");
        try {
            jsonObject = new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 设置版本小于3的情况下已经清除消息
     */
    public static void setVersion3RongyunClean(SharedPreferences instance, boolean flag) {
        // These flags take the store as a parameter instead of using getInstance, so the caller
        // decides which SharedPreferences file holds them.
        instance.edit().putBoolean("VERSION_3_RONG_CLEAN", flag).commit();
    }

    /**
     * 获取版本小于3的情况下已经清除消息
     */
    public static boolean getVersion3RongyunClean(SharedPreferences instance) {
        return instance.getBoolean("VERSION_3_RONG_CLEAN", false);
    }

    /**
     * 设置升级版本推送小于3的情况下已经清除消息
     */
    public static void setVersion3RongyunPushClean(SharedPreferences instance, boolean flag) {
        instance.edit().putBoolean("VERSION_3_RONG_PUSH_CLEAN", flag).commit();
    }

    /**
     * 获取升级版本推送小于3的情况下已经清除消息
     */
    public static boolean getVersion3RongyunPushClean(SharedPreferences instance) {
        return instance.getBoolean("VERSION_3_RONG_PUSH_CLEAN", false);
    }

    public static void setIsTouristMode(boolean flag) {
        getInstance().edit().putBoolean("IS_TOURIST_MODE", flag).commit();
    }

    public static boolean getIsTouristMode() {
        return getInstance().getBoolean("IS_TOURIST_MODE", false);
    }

    /**
     * Pins or unpins a message id in the account's pinned list, where each entry is an object with
     * type, msgId and time. Pinning an existing id refreshes its time instead of adding a second
     * entry, and unpinning removes the first match. The method returns the commit result, or false
     * without saving if an entry can't be read.
     */
    public static boolean setChannelTop(String msgid, boolean isTop) {
        boolean result = false;
        JSONArray array = getMessagesTop();
        if (isTop) {
            boolean existed = false;
            for (int i = 0, len = array.length(); i < len; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("msgId").equals(msgid)) {
                        // Re-pinning updates the time in place, because obj is the same object
                        // held by array.
                        obj.put("time", System.currentTimeMillis());
                        existed = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
            }

            if (!existed) {
                JSONObject object = new JSONObject();
                try {
                    // New pins are always tagged as channel messages.
                    object.put("type", MessageBean.TYPE.CHANNEL);
                    object.put("msgId", msgid);
                    object.put("time", System.currentTimeMillis());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
            }
        } else {
            for (int i = 0, len = array.length(); i < len; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("msgId").equals(msgid)) {
                        // JSONArray.remove(int) exists only from API 19 (KITKAT). Older devices
                        // overwrite the slot with null instead, which isMessageTop skips through
                        // optJSONObject.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            array.remove(i--);
                        } else {
                            array.put(i, null);
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }
        Log.d(TAG, "setChannelTop: " + msgid + " " + isTop + " " + array.toString());
        result = setMessagesTop(array);
        return result;
    }

    public static boolean isMessageTop(String msgId) {
        JSONArray array = getMessagesTop();
        Log.d(TAG, msgId + " isMessageTop: " + array.toString());
        try {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for null or non-object slots, so such slots are
                // skipped instead of throwing.
                JSONObject object = array.optJSONObject(i);
                if (object != null && object.getString("msgId").equals(msgId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean setMessagesTop(JSONArray array) {
        String account = getSavedLoginUserAcount();
        // Overwrites the whole list for the current login account and returns whether commit
        // succeeded.
        return getInstance().edit().putString("MESSAGE_TOP" + account,array.toString()).commit();
    }

    public static JSONArray getMessagesTop() {
        String account = getSavedLoginUserAcount();
        // A missing entry defaults to "[]", and unparseable text gives an empty array, so callers
        // never receive null.
        String result = getInstance().getString("MESSAGE_TOP" + account,new JSONArray().toString());
        JSONArray array;
        try {
            array = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    public static void putString(String key, String value) {
        getInstance().edit().putString(key,value).commit();
    }

    public static String getString(String key,String defValue) {
        return getInstance().getString(key, defValue);
    }

    public static String getGroupIsInSide(String groupId) {
        // Returns "Y" only when the IM contact record exists and is marked as inside. Every other
        // case gives null, not another value.
        ConversationInfo conversationInfo = ContactDataBaseUtils.getUserInfoByIdFromIM(groupId);
        String isGroupInside = null;
        if(conversationInfo != null && "Y".equals(conversationInfo.getIsInsideGroup()))
            isGroupInside = "Y";
        return isGroupInside;
    }

    public static void setSecretGroupPassword(String groupId,String password) {
        // Secret-group entries are scoped by user_acount from saveUserAcount, not by the
        // login_user_account used by the lists above.
        String userId = getSavedUserAcount();
        // The plain key is "PASSWORD" plus account plus group id before encryption; for example,
        // account u1 and group g9 give PASSWORDu1g9.
        saveEncrptData("PASSWORD"+userId+groupId, password);
    }

    public static String getSecretGroupPassword(String groupId) {
        String userId = getSavedUserAcount();
        return getEncrptData("PASSWORD"+userId+groupId);
    }

    public static void setLastEnterSecretTime(String groupId,String time) {
        String userId = getSavedUserAcount();
        getInstance().edit().putString("TIME"+userId+groupId,time).commit();
    }

    public static String getLastEnterSecretTime(String groupId) {
        String userId = getSavedUserAcount();
        // Defaults to null, which tells a group never entered apart from one with a stored time.
        return getInstance().getString("TIME"+userId+groupId,null);
    }

    public static void removeSecretGroup(String groupId) {
        String userId = getSavedUserAcount();
        // Drops both the encrypted password, through its encrypted key, and the plain-text time
        // entry for the group.
        removeEncrptData("PASSWORD"+userId+groupId);
        getInstance().edit().remove("TIME"+userId+groupId).commit();
    }
}
