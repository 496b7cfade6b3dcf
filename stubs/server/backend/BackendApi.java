// Part of the backend stand-in (see BackendServer): the paths the app calls, each doing its work
// on the server's copy of the data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.HttpError;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendData.array;
import static backend.BackendData.object;
import static backend.BackendData.str;
import static backend.BackendData.yn;

class BackendApi {
    /** Key of the group password (EnterSecretHomeActivity → AesUtil). */
    private static final String GROUP_PASSWORD_KEY = "AES_KEY_16_BYTES";
    /** Key of the password sent to epmMain/singleApi (LoginPresenter). */
    private static final String SINGLE_API_KEY = "YOUR_AES_KEY_16B";
    private static final long SMS_CODE_LIFE = 5 * 60 * 1000;
    private static final String MASTER = "群主";

    private final BackendServer server;
    private final BackendData data;
    private final SecureRandom random = new SecureRandom();
    /** The highest group number given so far: a dismissed group's id is never given again. */
    private int lastGroupNumber;

    BackendApi(BackendServer server) {
        this.server = server;
        this.data = server.data;
        for (JsonObject g : BackendData.list(data.root.getAsJsonArray("imGroups"))) {
            lastGroupNumber = Math.max(lastGroupNumber, Integer.parseInt(str(g, "groupId").substring(1)));
        }
    }

    void register() {
        // login, device and account
        server.route("oauth/token", this::token);
        server.route(BackendServer.APP_AUTHORIZE, this::appAuthorize);
        server.route("api/public/sendVerCode", this::sendVerCode);
        server.route("api/public/telRegisterVerificationCode", this::registerCode);
        server.route("api/public/telForgetPwdVerificationCode", this::forgotPwdCode);
        server.route("api/public/updatePwd", this::updatePwd);
        server.route("i/api/verificationCode", this::checkCode);
        server.route("i/api/modifyMobileVerificationCode", this::modifyMobile);
        server.route("i/api/secondCheckVerificationCode", this::secondCheck);
        server.route("api/public/SRM/login", this::srmLogin);
        server.route("api/ryUser/selectIsCompressImage", this::selectIsCompressImage);
        server.route("api/ryUser/updateIsCompressImageByPhone", this::updateIsCompressImage);
        server.route("i/api/queryNewWholeContent", this::maintenance);
        server.route("i/api/device/getInfo", this::deviceInfo);
        server.route("i/api/device/collect", this::deviceCollect);
        server.route("i/api/thirdparty/getToken", this::thirdpartyToken);
        server.route("i/api/epmMain/singleApi", this::singleApi);
        // apps, home and contacts
        server.route("i/api/appUpdateSceForOneToMany", this::appsPerOrg);
        server.route("i/api/appUpdateSce", this::appsOfMasterOrg);
        server.route("i/api/getBannerOrSplash", this::banners);
        server.route("i/api/application/usage", this::usage);
        server.route("i/api/insertOrDelOrSort", this::saveCommonApps);
        server.route("i/api/selectCollectMsgType", this::collectMsgTypes);
        server.route("i/api/selectMyCollectMsg", this::myCollectedMessages);
        server.route("i/api/collectMsg", this::collectMessage);
        server.route("i/api/staff/detail", this::staffDetail);
        server.route("i/api/staff/oneToMany/customDetail", this::staffPerOrg);
        server.route("i/api/dept/getStaffDeptInfo", this::departments);
        server.route("i/api/dept/oneToMany/getDeptStaffIncludeChildren", this::orgStaff);
        server.route("api/public/telephoneCode", this::telephoneCodes);
        server.route("i/api/dept/getDeptStaffIncludeChildren", this::deptStaff);
        server.route("i/api/externalContact/searchExternalContactlList", this::externalContacts);
        server.route("i/api/rongCloudGroup/createGroup", this::createGroup);
        server.route("i/api/rongCloudGroup/createSecretGroup", this::createSecretGroup);
        server.route("i/api/rongCloudGroup/joinSecretGroup", this::joinSecretGroup);
        server.route("i/api/rongCloudGroup/fuzzyQueryGroupAndMember", this::searchGroups);
        // messages
        server.route("i/api/userMessage/setMessageRead", this::setMessageRead);
        server.route("i/api/messageGroup/queryMenuByGroup", this::menuByMessageGroup);
        server.route("i/api/userMessage/queryMessageListAndUnreadMessage", this::messageGroupList);
        server.route("i/api/userMessage/queryMessageDetailByMessageLineId", this::messageGroupPage);
        server.route("i/api/corpMessage/queryMessageListAndUnreadMessage", this::channelList);
        server.route("i/api/corpMessage/queryChannelMessageDetail", this::channelMessages);
        server.route("i/api/corpMessage/setChannelMessageRead", this::setChannelRead);
        // packages, scan login, shipping notes
        server.route("i/api/hotfixStatistics/statistical", this::hotfixStatistics);
        server.route("i/api/saveScanAuthenticationCode", this::scanLogin);
        server.route("i/api/shippingNote/location", this::shippingNoteLocation);
        // IM groups
        server.route("i/api/rongCloudGroup/joinGroup", this::joinGroup);
        server.route("i/api/rongCloudGroup/queryGroupInfoByGroupId", this::groupInfo);
        server.route("i/api/rongCloudGroup/queryGroupMemberListByGroupID", this::groupMembers);
        server.route("i/api/rongCloudGroup/searchGroupUser", this::searchGroupMembers);
        server.route("i/api/rongCloudGroup/queryNewestBulletin", this::newestBulletin);
        server.route("i/api/rongCloudGroup/setMessageFree", this::setMuted);
        server.route("i/api/rongCloudGroup/getMessageFree", this::getMuted);
        server.route("i/api/rongCloudGroup/addBindingGroupsStaff", this::bindGroup);
        server.route("i/api/rongCloudGroup/unboundRelationship", this::unbindGroup);
        server.route("i/api/rongCloudGroup/openInvite", this::openInvite);
        server.route("i/api/rongCloudGroup/quiteGroup", this::quitGroup);
        server.route("i/api/rongCloudGroup/dismissGroup", this::dismissGroup);
        server.route("i/api/rongCloudGroup/updateGroupAvatar", this::updateGroupAvatar);
        server.route("i/api/rongCloudGroup/changeGroupMaster", this::changeGroupMaster);
        server.route("i/api/rongCloudGroup/checkPassword", this::checkGroupPassword);
        server.route("i/api/rongCloudGroup/setSecretGroupPasswordExpiryType", this::setSecretExpiry);
        server.route("i/api/rongCloudGroup/searchUnActiveUser", this::unactivatedMembers);
        server.route("i/api/rongCloudGroup/activateSecretGroupMember", this::activateMember);
        server.route("i/api/rongCloudGroup/updateGroupName", this::updateGroupName);
        server.route("i/api/rongCloudObjectUpload", this::upload);
        // chat history
        server.route("i/api/rongCloud/messageRecords", this::messageRecords);
        server.route("i/api/rongCloud/searchMessageRecords", this::searchMessageRecords);
        server.route("i/api/rongCloud/messageRecordsByDay", this::messageRecordsByDay);
        server.route("i/api/rongCloud/messageRecordsFlag", this::messageRecordsFlag);
        server.route("i/api/rongCloud/jumpToMessageEnvironment", this::jumpToMessage);
    }

    // ---- envelope ----

    static JsonObject ok(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "操作成功");
        o.add("rows", rows);
        o.addProperty("total", rows.size());
        return o;
    }

    static JsonObject ok(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return ok(rows);
    }

    static JsonObject ok() {
        return ok(new JsonArray());
    }

    static JsonObject done(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        o.add("rows", new JsonArray());
        o.addProperty("total", 0);
        return o;
    }

    private static JsonArray rows(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- login, device and account ----

    /**
     * Password login (username = mobile or account number + password), SMS login (phone +
     * validCode, or loginType=validCode with the code or the password as password: the login
     * screen sends both kinds that way) and SRM login (username = a token from
     * api/public/SRM/login). The fields are read from the form body only, as a token endpoint
     * does; the same fields in the query string are not looked at.
     */
    private Object token(Request r) {
        boolean byPhone = !r.s("phone").isEmpty();
        boolean sms = byPhone || "validCode".equals(r.s("loginType"));
        String account = byPhone ? r.s("phone") : r.s("username");
        String secret = byPhone ? r.s("validCode") : r.s("password");
        JsonObject srm = sms ? null : data.find("srmAccounts", "token", account);
        JsonObject user;
        if (srm != null) {
            user = data.user(str(srm, "userId"));
        } else {
            user = byPhone ? data.find("users", "mobile", account) : data.person(account);
            if (!byPhone && user != null && !account.equals(str(user, "mobile")) && !account.equals(str(user, "accountNumber"))) {
                user = null;
            }
        }
        if (!BackendData.hasAccount(user)) {
            throw HttpError.oauth(400, "invalid_grant", "账号不存在");
        }
        boolean valid;
        if (sms) {
            valid = smsValid(str(user, "mobile"), secret) || !byPhone && str(user, "password").equals(secret);
        } else {
            valid = (srm != null ? str(srm, "password") : str(user, "password")).equals(secret);
        }
        if (!valid) {
            HttpError wrong = HttpError.oauth(401, "unauthorized", "用户名或密码错误");
            wrong.body.addProperty("code", 10002);
            throw wrong;
        }
        String token = newToken();
        server.tokens.put(token, str(user, "userId"));
        JsonObject extattr = new JsonObject();
        extattr.addProperty("userRole", str(user, "userRole"));
        String mobile = str(user, "mobile");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("userId", str(user, "userId"));
        o.addProperty("mobile", mobile);
        o.addProperty("tmsUserId", str(user, "tmsUserId"));
        o.addProperty("watermarkText", str(user, "empName") + " " + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile));
        if (!str(user, "userRole").isEmpty()) { // an account without extended attributes gets no extattr
            o.addProperty("extattr", extattr.toString());
        }
        return o;
    }

    /** The app server's authorize page: with the login's bearer token, redirects to redirect_uri with a code. */
    private Object appAuthorize(Request r) {
        if (r.caller == null) {
            throw HttpError.oauth(401, "unauthorized", "Full authentication is required to access this resource");
        }
        String uri = r.q("redirect_uri");
        if (uri == null || uri.isEmpty()) {
            throw HttpError.oauth(400, "invalid_request", "redirect_uri is required");
        }
        Reply reply = new Reply(302, "text/plain", new byte[0]);
        reply.headers.put("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + newToken());
        return reply;
    }

    private Object sendVerCode(Request r) {
        String mobile = r.q("mobile") == null ? "" : r.q("mobile");
        JsonObject user = data.find("users", "mobile", mobile);
        return BackendData.hasAccount(user) ? sendSms(mobile) : fail("手机号未注册");
    }

    /** {mobile}: texts a code to a staff member's mobile that has no account yet. */
    private Object registerCode(Request r) {
        JsonObject user = data.find("users", "mobile", r.s("mobile"));
        if (user == null) {
            return fail("该手机号不是企业员工，请联系管理员");
        }
        return BackendData.hasAccount(user) ? fail("该手机号已注册，请直接登录") : sendSms(r.s("mobile"));
    }

    /** {mobile}: texts a code to a registered mobile. */
    private Object forgotPwdCode(Request r) {
        return BackendData.hasAccount(data.find("users", "mobile", r.s("mobile"))) ? sendSms(r.s("mobile")) : fail("手机号未注册");
    }

    /** {mobile}: texts a code for the signed-in caller (phone binding, double check). */
    private Object checkCode(Request r) {
        return r.s("mobile").matches("1\\d{10}") ? sendSms(r.s("mobile")) : fail("手机号格式不正确");
    }

    /** {mobile, code, password}: sets the password; a staff member without an account gets one (account = mobile). */
    private Object updatePwd(Request r) {
        JsonObject user = data.find("users", "mobile", r.s("mobile"));
        if (!smsValid(r.s("mobile"), r.s("code"))) {
            return fail("验证码错误或已过期");
        }
        if (user == null) {
            return fail("该手机号不是企业员工，请联系管理员");
        }
        if (r.s("password").length() < 6) {
            return fail("密码至少6位");
        }
        boolean created = !BackendData.hasAccount(user);
        if (str(user, "accountNumber").isEmpty()) {
            user.addProperty("accountNumber", r.s("mobile"));
        }
        user.addProperty("password", r.s("password"));
        return done(created ? "注册成功，请登录" : "密码已重置，请登录");
    }

    /** {mobile, code}: binds the mobile to the caller. */
    private Object modifyMobile(Request r) {
        if (!smsValid(r.s("mobile"), r.s("code"))) {
            return fail("验证码错误或已过期");
        }
        JsonObject owner = data.find("users", "mobile", r.s("mobile"));
        if (owner != null && owner != r.caller) {
            return fail("该手机号已被其他账号绑定");
        }
        r.caller.addProperty("mobile", r.s("mobile"));
        return done("手机号已绑定");
    }

    /** {mobile, code}: the SMS check of the caller's own mobile at login. */
    private Object secondCheck(Request r) {
        if (!r.s("mobile").equals(str(r.caller, "mobile")) || !smsValid(r.s("mobile"), r.s("code"))) {
            return fail("验证码错误或已过期");
        }
        return done("验证成功");
    }

    private JsonObject sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        server.smsCodes.put(mobile, new Object[]{code, System.currentTimeMillis() + SMS_CODE_LIFE});
        return done("发送成功");
    }

    /** Whether code is the live one last sent to mobile; a valid code is used up. */
    private boolean smsValid(String mobile, String code) {
        Object[] sent = server.smsCodes.get(mobile);
        boolean valid = sent != null && sent[0].equals(code) && System.currentTimeMillis() < (Long) sent[1];
        if (valid) {
            server.smsCodes.remove(mobile);
        }
        return valid;
    }

    /** {userName, password} → rows[0] = {status: "1" (must bind a phone) | "2", token}. */
    private Object srmLogin(Request r) {
        JsonObject srm = data.find("srmAccounts", "userName", r.s("userName"));
        if (srm == null || !str(srm, "password").equals(r.s("password"))) {
            return fail("用户名或密码错误");
        }
        boolean bound = data.user(str(srm, "userId")) != null;
        String token = "srm-" + newToken();
        srm.addProperty("token", token);
        JsonObject row = new JsonObject();
        row.addProperty("status", bound ? "2" : "1");
        row.addProperty("token", token);
        return ok(row);
    }

    private Object selectIsCompressImage(Request r) {
        JsonObject user = data.find("users", "mobile", r.q("phone"));
        if (user == null) {
            user = data.person(r.q("phone"));
        }
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject o = done("查询成功");
        o.addProperty("isCompressImage", !user.has("isCompressImage") || user.get("isCompressImage").getAsBoolean());
        return o;
    }

    private Object updateIsCompressImage(Request r) {
        JsonObject user = data.person(r.s("phone"));
        if (user == null || !r.body.has("isCompressImage")) {
            return fail("用户不存在");
        }
        user.addProperty("isCompressImage", r.body.get("isCompressImage").getAsBoolean());
        return done("修改成功");
    }

    private Object maintenance(Request r) {
        return data.maintenanceReply();
    }

    /** Global settings, the user's overrides, and whether "ime" is a new device for the user. */
    private Object deviceInfo(Request r) {
        JsonObject u = r.caller;
        JsonObject row = new JsonObject();
        for (String key : new String[]{"forbidScreenShot", "waterMark", "rootForbidden", "bindMobile", "doubleCheck"}) {
            JsonObject own = object(u, "settings");
            row.addProperty(key, own.has(key) ? str(own, key) : str(object(data.root, "settings"), key));
        }
        String ime = r.s("ime");
        String known = str(u, "lastDevice");
        if (known.isEmpty() && !ime.isEmpty()) {
            u.addProperty("lastDevice", ime);
        }
        row.addProperty("deviceChange", yn(!known.isEmpty() && !ime.isEmpty() && !known.equals(ime)));
        row.addProperty("mobile", str(u, "mobile"));
        row.addProperty("accountNumber", str(u, "accountNumber"));
        JsonObject info = new JsonObject();
        info.addProperty("empName", str(u, "empName"));
        info.addProperty("avatar", str(u, "avatar"));
        row.add("userInfo", info);
        return ok(row);
    }

    /** Records the device (it becomes the user's known one) and answers the user's device flag. */
    private Object deviceCollect(Request r) {
        JsonObject u = r.caller;
        if (!r.s("ime").isEmpty()) {
            u.addProperty("lastDevice", r.s("ime"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("deviceFlag", u.has("deviceFlag") ? str(u, "deviceFlag") : "Y");
        return ok(row);
    }

    /** The caller's IM token (one per user, kept). */
    private Object thirdpartyToken(Request r) {
        if (!"RONGCLOUD".equals(r.s("appCode"))) {
            return fail("不支持的应用：" + r.s("appCode"));
        }
        JsonObject u = r.caller;
        if (!u.has("imToken")) {
            u.addProperty("imToken", BackendData.imId(u) + ":" + newToken().substring(0, 12));
        }
        JsonObject row = new JsonObject();
        row.addProperty("token", str(u, "imToken"));
        return ok(row);
    }

    /** Single sign-on of the OA system: checks the AES-encrypted password, gives an OA token. */
    private Object singleApi(Request r) {
        JsonObject u = r.caller;
        String password = aesDecrypt(r.s("password"), SINGLE_API_KEY);
        JsonObject named = data.person(r.s("username"));
        if (named == null || !str(named, "userId").equals(str(u, "userId")) || !str(u, "password").equals(password)) {
            return fail("用户名或密码错误");
        }
        // The app keeps the whole reply and reads these three at its top level.
        JsonObject o = ok();
        o.addProperty("user_key", r.s("username"));
        o.addProperty("pwd_key", r.s("password"));
        o.addProperty("oa_token", "oa-" + newToken());
        return o;
    }

    // ---- apps, home and contacts ----

    private Object appsPerOrg(Request r) {
        JsonObject u = r.caller;
        JsonArray orgs = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject p : BackendData.list(array(u, "positions"))) {
            String orgId = str(p, "organizationId");
            if (!seen.contains(orgId)) {
                seen.add(orgId);
                orgs.add(data.orgApps(u, orgId));
            }
        }
        JsonObject o = ok();
        o.remove("rows");
        data.addAppVersion(o);
        o.add("menuInfo", orgs);
        return o;
    }

    private Object appsOfMasterOrg(Request r) {
        JsonObject o = data.orgApps(r.caller, data.masterOrgId(r.caller));
        o.addProperty("success", true);
        o.addProperty("message", "操作成功");
        data.addAppVersion(o);
        return o;
    }

    /** showType (banner/splash); organizationId, or else the caller's master organisation. */
    private Object banners(Request r) {
        String showType = r.q("showType") == null ? "banner" : r.q("showType");
        String orgId = r.q("organizationId") == null || r.q("organizationId").isEmpty() ? data.masterOrgId(r.caller) : r.q("organizationId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : data.all("banners")) {
            String bannerOrg = str(b, "organizationId");
            if (showType.equals(str(b, "showType")) && (bannerOrg.isEmpty() || bannerOrg.equals(orgId))) {
                list.add(b);
            }
        }
        Collections.sort(list, (a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        return ok(rows(list));
    }

    /** Counts one use of a menu by the caller. */
    private Object usage(Request r) {
        JsonObject menu = data.menu(r.s("menuId"));
        if (menu == null) {
            return fail("应用不存在");
        }
        JsonObject counts = object(r.caller, "usage");
        int n = counts.has(r.s("menuId")) ? counts.get(r.s("menuId")).getAsInt() + 1 : 1;
        counts.addProperty(r.s("menuId"), n);
        return done("记录成功");
    }

    /** {organizationId, menuIds:[...]}: the caller's common apps of that organisation, in this order. */
    private Object saveCommonApps(Request r) {
        String orgId = r.s("organizationId");
        JsonElement given = r.body.get("menuIds");
        if (data.position(r.caller, orgId) == null || given == null || !given.isJsonArray()) {
            return fail("参数错误");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject menu = data.menu(e.getAsString());
            JsonObject cat = menu == null ? null : data.find("catalogues", "catalogueId", str(menu, "catalogueId"));
            if (cat == null || !orgId.equals(str(cat, "organizationId"))) {
                return fail("应用不存在");
            }
            if (!ids.contains(e)) {
                ids.add(e.getAsString());
            }
        }
        object(r.caller, "commonMenus").add(orgId, ids);
        return done("保存成功");
    }

    // ---- collected messages ----

    private Object collectMsgTypes(Request r) {
        return ok(rows(data.all("collectMsgTypes")));
    }

    /** ?page (from 1) &pageSize: the caller's collected messages, newest first; total = all of them. */
    private Object myCollectedMessages(Request r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : data.all("collections")) {
            if (str(c, "userId").equals(str(r.caller, "userId"))) {
                JsonObject row = c.deepCopy();
                row.addProperty("collectDate", BackendData.resolveDate(str(c, "collectDate")));
                mine.add(row);
            }
        }
        Collections.sort(mine, (a, b) -> str(b, "collectDate").compareTo(str(a, "collectDate")));
        int size = Math.max(1, parseInt(r.q("pageSize"), 10));
        int from = Math.min(mine.size(), (Math.max(1, parseInt(r.q("page"), 1)) - 1) * size);
        return ok(rows(mine.subList(from, Math.min(mine.size(), from + size))));
    }

    /** {messageId, msgType, isCollect "N"}: drops the message from the caller's collection (the app only cancels). */
    private Object collectMessage(Request r) {
        for (JsonObject c : data.all("collections")) {
            if (str(c, "userId").equals(str(r.caller, "userId")) && str(c, "messageId").equals(r.s("messageId"))
                    && str(c, "msgType").equals(r.s("msgType"))) {
                data.root.getAsJsonArray("collections").remove(c);
                return done("已取消收藏");
            }
        }
        return fail("未收藏该消息");
    }

    /** {key}: a person by empCode, userId, accountNumber or mobile; without a key the caller. */
    private Object staffDetail(Request r) {
        JsonObject u = r.s("key").isEmpty() ? r.caller : data.person(r.s("key"));
        if (u == null) {
            return fail("未找到该员工");
        }
        return ok(data.staffRow(u, data.position(u, null)));
    }

    private Object staffPerOrg(Request r) {
        JsonObject u = r.s("key").isEmpty() ? r.caller : data.person(r.s("key"));
        if (u == null) {
            return fail("未找到该员工");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject p : BackendData.list(array(u, "positions"))) {
            JsonObject row = data.staffRow(u, p);
            row.addProperty("organizationName", str(data.org(str(p, "organizationId")), "name"));
            row.addProperty("masterPosition", yn("Y".equals(str(p, "master"))));
            rows.add(row);
        }
        return ok(rows);
    }

    /** {organizationId}: the departments of that organisation of the caller (else of the master one). */
    private Object departments(Request r) {
        String orgId = orgOf(r);
        JsonObject org = data.org(orgId);
        JsonArray rows = new JsonArray();
        for (JsonObject d : data.all("departments")) {
            if (!orgId.equals(str(d, "organizationId"))) {
                continue;
            }
            int count = 0;
            for (JsonObject u : data.all("users")) {
                for (JsonObject p : BackendData.list(array(u, "positions"))) {
                    if (p.get("deptId").getAsInt() == d.get("deptId").getAsInt()) {
                        count++;
                    }
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", d.get("deptId").getAsInt());
            row.addProperty("deptName", str(d, "deptName"));
            row.addProperty("jointName", str(d, "deptName"));
            row.addProperty("parentId", d.has("parentId") ? d.get("parentId").getAsInt() : 0);
            row.addProperty("companyId", Integer.parseInt(orgId));
            row.addProperty("companyName", str(org, "name"));
            row.addProperty("staffCount", count);
            rows.add(row);
        }
        JsonObject o = ok(rows);
        o.addProperty("existClient", str(org, "existClient"));
        o.addProperty("existSupplier", str(org, "existSupplier"));
        o.addProperty("companyId", Integer.parseInt(orgId));
        o.addProperty("companyName", str(org, "name"));
        return o;
    }

    // ---- IM contacts ----

    /** The body's organizationId (else the caller's master one); the caller must work there. */
    private String orgOf(Request r) {
        String orgId = r.s("organizationId").isEmpty() ? data.masterOrgId(r.caller) : r.s("organizationId");
        if (data.position(r.caller, orgId) == null) {
            throw new HttpError(200, fail("您不属于该组织"));
        }
        return orgId;
    }

    private boolean underDept(int deptId, int top) {
        for (int id = deptId; id != 0; ) {
            if (id == top) {
                return true;
            }
            JsonObject d = data.dept(id);
            id = d == null || !d.has("parentId") ? 0 : d.get("parentId").getAsInt();
        }
        return top == 0;
    }

    /** {organizationId, deptId (0: all)}: staff with an IM account in the department or below it, as StaffInfo rows. */
    private Object deptStaff(Request r) {
        String orgId = orgOf(r);
        int top = r.body.has("deptId") ? r.body.get("deptId").getAsInt() : 0;
        JsonArray rows = new JsonArray();
        for (JsonObject u : data.all("users")) {
            JsonObject p = data.position(u, orgId);
            if (p == null || str(u, "accountNumber").isEmpty() || !underDept(p.get("deptId").getAsInt(), top)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", BackendData.imId(u));
            row.addProperty("userName", str(u, "empName"));
            row.addProperty("accountNumber", BackendData.imId(u));
            row.addProperty("genderId", str(u, "gender"));
            row.addProperty("avatar", str(u, "avatar"));
            row.addProperty("mobile", str(u, "mobile"));
            row.addProperty("deptInfo", data.deptPath(data.dept(p.get("deptId").getAsInt())));
            row.addProperty("cropName", str(data.org(orgId), "name"));
            row.addProperty("masterPosition", "Y".equals(str(p, "master")));
            rows.add(row);
        }
        return ok(rows);
    }

    /**
     * {organizationId, type "client"|"supplier", key, page (from 1), pageSize}: the organisation's
     * customers or suppliers (users with an "externalOf" entry) → rows:[{userId (IM id), userName,
     * avatar, corpName}], total = all matches.
     */
    private Object externalContacts(Request r) {
        String orgId = orgOf(r);
        String key = r.s("key").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : data.all("users")) {
            if (!u.has("externalOf")) {
                continue;
            }
            for (JsonObject e : BackendData.list(array(u, "externalOf"))) {
                String text = (str(u, "empName") + "\n" + str(e, "corpName")).toLowerCase(Locale.ROOT);
                if (orgId.equals(str(e, "organizationId")) && r.s("type").equals(str(e, "type")) && text.contains(key)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", BackendData.imId(u));
                    row.addProperty("userName", str(u, "empName"));
                    row.addProperty("avatar", str(u, "avatar"));
                    row.addProperty("corpName", str(e, "corpName"));
                    found.add(row);
                }
            }
        }
        int size = r.body.has("pageSize") ? r.body.get("pageSize").getAsInt() : 20;
        int page = r.body.has("page") ? r.body.get("page").getAsInt() : 1;
        int from = Math.min(found.size(), Math.max(0, page - 1) * size);
        JsonObject o = ok(rows(found.subList(from, Math.min(found.size(), from + size))));
        o.addProperty("total", found.size());
        return o;
    }

    /** A new group of the caller (master) and body userIds:[...] (IM ids or any person key). */
    private JsonObject newGroup(Request r, boolean inside, boolean secret) {
        String orgId = inside ? orgOf(r) : data.masterOrgId(r.caller);
        List<JsonObject> people = new ArrayList<>();
        people.add(r.caller);
        for (JsonElement id : r.body.has("userIds") ? r.body.getAsJsonArray("userIds") : new JsonArray()) {
            JsonObject u = data.person(id.getAsString());
            if (u == null) {
                throw new HttpError(200, fail("用户不存在：" + id.getAsString()));
            }
            if (inside && data.position(u, orgId) == null) {
                throw new HttpError(200, fail(str(u, "empName") + "不是本组织成员"));
            }
            if (!people.contains(u)) {
                people.add(u);
            }
        }
        if (!secret && people.size() < 2) {
            throw new HttpError(200, fail("请至少选择一位成员"));
        }
        StringBuilder name = new StringBuilder(r.s("groupName"));
        for (int i = 0; r.s("groupName").isEmpty() && i < people.size(); i++) {
            name.append(i == 0 ? "" : "、").append(str(people.get(i), "empName"));
        }
        JsonObject g = new JsonObject();
        g.addProperty("groupId", String.format("G%03d", ++lastGroupNumber));
        g.addProperty("groupName", name.toString());
        g.addProperty("groupPortraitUri", "");
        g.addProperty("organizationId", orgId);
        g.addProperty("isInside", BackendData.yn(inside));
        g.addProperty("openInvite", "Y");
        g.addProperty("isSecret", BackendData.yn(secret));
        g.addProperty("password", "");
        g.addProperty("createTime", BackendData.now());
        JsonArray members = array(g, "members");
        for (JsonObject u : people) {
            JsonObject m = newMember(u, u == r.caller ? MASTER : "成员");
            if (secret && u != r.caller) {
                m.addProperty("isActivated", "N");
            }
            members.add(m);
        }
        array(g, "boundBy");
        data.root.getAsJsonArray("imGroups").add(g);
        return g;
    }

    /** {groupName, isInside "Y"|"N", organizationId (inside groups), userIds:[...]} → rows[0] = the group. */
    private Object createGroup(Request r) {
        return ok(data.groupRow(newGroup(r, "Y".equals(r.s("isInside")), false), r.caller));
    }

    /** {groupName, password (AES, as checkPassword), expiryType "1H"|"3H"|"24H"|"1M"|"L", userIds:[...] (may be none)} → rows[0] = the secret group; the invited are not yet activated. */
    private Object createSecretGroup(Request r) {
        String password = aesDecrypt(r.s("password"), GROUP_PASSWORD_KEY);
        if (password == null) {
            return fail("密码格式错误");
        }
        if (r.s("groupName").isEmpty() || password.isEmpty()) {
            return fail("名称和密码不能为空");
        }
        JsonObject g = newGroup(r, false, true);
        g.addProperty("password", password);
        g.addProperty("openInvite", "N");
        g.addProperty("expiryType", r.s("expiryType").isEmpty() ? "L" : r.s("expiryType"));
        return ok(data.groupRow(g, r.caller));
    }

    /** {groupId, password (AES), userIds:[...]}: a member who knows the password invites people into a secret group (not yet activated). */
    private Object joinSecretGroup(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!"Y".equals(str(g, "isSecret"))) {
            return fail("该群不是密码房");
        }
        if (!str(g, "password").equals(aesDecrypt(r.s("password"), GROUP_PASSWORD_KEY))) {
            return fail("密码错误");
        }
        for (JsonElement id : r.body.has("userIds") ? r.body.getAsJsonArray("userIds") : new JsonArray()) {
            JsonObject u = data.person(id.getAsString());
            if (u == null) {
                return fail("用户不存在：" + id.getAsString());
            }
            if (BackendData.member(g, u) == null) {
                JsonObject m = newMember(u, "成员");
                m.addProperty("isActivated", "N");
                array(g, "members").add(m);
            }
        }
        return done("邀请成功");
    }

    /** {key}: the caller's groups (not secret ones) whose name or a member's name contains the key → group rows with matchedMembers "a、b". */
    private Object searchGroups(Request r) {
        String key = r.s("key").toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (JsonObject g : data.all("imGroups")) {
            if (key.isEmpty() || "Y".equals(str(g, "isSecret")) || BackendData.member(g, r.caller) == null) {
                continue;
            }
            StringBuilder matched = new StringBuilder();
            for (JsonObject m : BackendData.list(array(g, "members"))) {
                JsonObject u = data.user(str(m, "userId"));
                if ((str(u, "empName") + "\n" + str(m, "memberDisplayName")).toLowerCase(Locale.ROOT).contains(key)) {
                    matched.append(matched.length() == 0 ? "" : "、").append(str(u, "empName"));
                }
            }
            if (matched.length() > 0 || str(g, "groupName").toLowerCase(Locale.ROOT).contains(key)) {
                JsonObject row = data.groupRow(g, r.caller);
                row.addProperty("matchedMembers", matched.toString());
                rows.add(row);
            }
        }
        return ok(rows);
    }

    /** {organizationId, deptId?}: the organisation's staff, of the department and its children if given. */
    private Object orgStaff(Request r) {
        String orgId = r.s("organizationId");
        if (data.org(orgId) == null) {
            return fail("组织不存在");
        }
        String deptId = r.s("deptId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : data.all("users")) {
            JsonObject p = data.position(u, orgId);
            if (p == null) {
                continue;
            }
            boolean inDept = deptId.isEmpty();
            for (JsonObject d = data.dept(p.get("deptId").getAsInt()); d != null && !inDept;
                 d = d.has("parentId") && d.get("parentId").getAsInt() != 0 ? data.dept(d.get("parentId").getAsInt()) : null) {
                inDept = deptId.equals(str(d, "deptId"));
            }
            if (inDept) {
                list.add(data.staffRow(u, p));
            }
        }
        Collections.sort(list, (a, b) -> str(a, "deptInfoPath").compareTo(str(b, "deptInfoPath")));
        return ok(rows(list));
    }

    /** ?key: calling codes whose name or code contains the key. */
    private Object telephoneCodes(Request r) {
        String key = r.q("key") == null ? "" : r.q("key").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : data.all("telephoneCodes")) {
            if (str(c, "name").contains(key) || str(c, "code").contains(key)) {
                list.add(c);
            }
        }
        return ok(rows(list));
    }

    // ---- messages ----

    /** {messageLineId}, or {messageGroupCode} (+ ?organizationId=): the caller's messages read. */
    private Object setMessageRead(Request r) {
        String caller = str(r.caller, "userId");
        String lineId = r.s("messageLineId");
        String groupCode = r.s("messageGroupCode");
        String orgId = r.q("organizationId");
        if (lineId.isEmpty() && groupCode.isEmpty()) {
            return fail("缺少参数 messageLineId 或 messageGroupCode");
        }
        boolean found = false;
        for (JsonObject m : data.all("messages")) {
            if (!caller.equals(str(m, "userId"))) {
                continue;
            }
            boolean match = !lineId.isEmpty() ? lineId.equals(str(m, "messageLineId"))
                    : groupCode.equals(str(m, "messageGroupCode")) && (orgId == null || orgId.isEmpty() || orgId.equals(str(m, "organizationId")));
            if (match) {
                found = true;
                m.addProperty("readFlag", "Y");
            }
        }
        if (!found && !lineId.isEmpty()) {
            return fail("消息不存在");
        }
        return done("设置成功");
    }

    private Object menuByMessageGroup(Request r) {
        String orgId = r.q("organizationId");
        for (JsonObject g : data.all("messageGroups")) {
            if (str(g, "messageGroupCode").equals(r.q("code")) && (orgId == null || orgId.isEmpty() || orgId.equals(str(g, "organizationId")))) {
                JsonArray rows = new JsonArray();
                for (JsonElement id : array(g, "menuIds")) {
                    JsonObject menu = data.menu(id.getAsString());
                    if (menu != null) {
                        rows.add(menu.deepCopy());
                    }
                }
                return ok(rows);
            }
        }
        return fail("消息组不存在");
    }

    /** The caller's messages, newest first (creationDate, then messageLineId). */
    private List<JsonObject> userMessages(JsonObject caller) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : data.all("messages")) {
            if (str(caller, "userId").equals(str(m, "userId"))) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> {
            int c = str(b, "creationDate").compareTo(str(a, "creationDate"));
            return c != 0 ? c : str(b, "messageLineId").compareTo(str(a, "messageLineId"));
        });
        return list;
    }

    /** One row per message group the caller has messages in: its last message and its unread ones. */
    private Object messageGroupList(Request r) {
        JsonArray rows = new JsonArray();
        List<String> seen = new ArrayList<>();
        List<JsonObject> messages = userMessages(r.caller);
        for (JsonObject m : messages) {
            String key = str(m, "organizationId") + "/" + str(m, "messageGroupCode");
            if (seen.contains(key)) {
                continue;
            }
            seen.add(key);
            JsonObject group = null;
            for (JsonObject g : data.all("messageGroups")) {
                if (str(g, "messageGroupCode").equals(str(m, "messageGroupCode")) && str(g, "organizationId").equals(str(m, "organizationId"))) {
                    group = g;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("organizationId", str(m, "organizationId"));
            row.addProperty("organizationName", str(data.org(str(m, "organizationId")), "name"));
            row.addProperty("messageGroupCode", str(m, "messageGroupCode"));
            row.addProperty("messageGroupName", group == null ? str(m, "messageGroupCode") : str(group, "messageGroupName"));
            row.add("lastMessage", data.userMessageRow(m));
            JsonArray unread = new JsonArray();
            for (JsonObject other : messages) {
                if (str(other, "organizationId").equals(str(m, "organizationId")) && str(other, "messageGroupCode").equals(str(m, "messageGroupCode"))
                        && !"Y".equals(str(other, "readFlag"))) {
                    unread.add(data.userMessageRow(other));
                }
            }
            row.addProperty("unreadCount", unread.size());
            row.add("unreadMessages", unread);
            rows.add(row);
        }
        return ok(rows);
    }

    /** ?messageGroupCode&organizationId&pagesize[&messageLineId]: a page of the group, newest first. */
    private Object messageGroupPage(Request r) {
        String code = r.q("messageGroupCode") == null ? "" : r.q("messageGroupCode");
        String orgId = r.q("organizationId");
        String before = r.q("messageLineId");
        int size = parseInt(r.q("pagesize"), 20);
        List<JsonObject> group = new ArrayList<>();
        for (JsonObject m : userMessages(r.caller)) {
            if (code.equals(str(m, "messageGroupCode")) && (orgId == null || orgId.isEmpty() || orgId.equals(str(m, "organizationId")))) {
                group.add(m);
            }
        }
        int from = 0;
        if (before != null && !before.isEmpty()) {
            from = -1;
            for (int i = 0; i < group.size(); i++) {
                if (before.equals(str(group.get(i), "messageLineId"))) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return fail("消息不存在");
            }
        }
        JsonArray rows = new JsonArray();
        for (int i = from; i < group.size() && rows.size() < size; i++) {
            rows.add(data.userMessageRow(group.get(i)));
        }
        return ok(rows);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The channel's messages, newest first. */
    private List<JsonObject> channelMessageList(String channelId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : data.all("channelMessages")) {
            if (channelId.equals(str(m, "channelId"))) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> str(b, "creationDate").compareTo(str(a, "creationDate")));
        return list;
    }

    /** The channels of the caller's organisations, with the caller's unread count and the last message. */
    private Object channelList(Request r) {
        List<String> orgs = new ArrayList<>();
        for (JsonObject p : BackendData.list(array(r.caller, "positions"))) {
            orgs.add(str(p, "organizationId"));
        }
        JsonPrimitive me = new JsonPrimitive(str(r.caller, "userId"));
        JsonArray rows = new JsonArray();
        for (JsonObject c : data.all("channels")) {
            if (!orgs.contains(str(c, "organizationId"))) {
                continue;
            }
            List<JsonObject> messages = channelMessageList(str(c, "channelId"));
            int unread = 0;
            for (JsonObject m : messages) {
                if (!array(m, "readBy").contains(me)) {
                    unread++;
                }
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"channelId", "channelName", "channelIcon", "organizationId"}) {
                row.addProperty(key, str(c, key));
            }
            row.addProperty("unreadCount", unread);
            row.add("lastMessage", messages.isEmpty() ? null : data.channelMessageRow(messages.get(0)));
            rows.add(row);
        }
        return ok(rows);
    }

    /** ?channelId&page (from 1)&pagesize: a page of the channel's messages, newest first. */
    private Object channelMessages(Request r) {
        String channelId = r.q("channelId") == null ? "" : r.q("channelId");
        if (data.find("channels", "channelId", channelId) == null) {
            return fail("频道不存在");
        }
        int page = Math.max(1, parseInt(r.q("page"), 1));
        int size = parseInt(r.q("pagesize"), 20);
        List<JsonObject> messages = channelMessageList(channelId);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < messages.size() && rows.size() < size; i++) {
            rows.add(data.channelMessageRow(messages.get(i)));
        }
        JsonObject o = ok(rows);
        o.addProperty("total", messages.size());
        return o;
    }

    /** {channelId}: every message of the channel is read by the caller. */
    private Object setChannelRead(Request r) {
        String channelId = r.s("channelId");
        if (data.find("channels", "channelId", channelId) == null) {
            return fail("频道不存在");
        }
        JsonPrimitive me = new JsonPrimitive(str(r.caller, "userId"));
        for (JsonObject m : channelMessageList(channelId)) {
            JsonArray readBy = array(m, "readBy");
            if (!readBy.contains(me)) {
                readBy.add(me);
            }
        }
        return done("设置成功");
    }

    // ---- packages, scan login, shipping notes ----

    /** {menuId, menuVersion, status}: how a package download ended; the stand-in only checks it. */
    private Object hotfixStatistics(Request r) {
        if (data.menu(r.s("menuId")) == null) {
            return fail("应用不存在");
        }
        String status = r.s("status");
        if (!"success".equals(status) && !"fail".equals(status)) {
            return fail("参数错误");
        }
        array(data.root, "packageReports").add(r.body);
        return done("记录成功");
    }

    /** {code}: the web portal's login code, now signed in as the caller. */
    private Object scanLogin(Request r) {
        String code = r.s("code");
        if (code.isEmpty()) {
            return fail("二维码无效");
        }
        JsonObject codes = object(data.root, "scanLogins");
        if (codes.has(code)) {
            return fail("二维码已使用");
        }
        codes.addProperty(code, str(r.caller, "userId"));
        return done("登录成功");
    }

    /** {shippingNoteNumbers, latitude, longitude, address, locationTime}: kept in the server's positions. */
    private Object shippingNoteLocation(Request r) {
        JsonElement numbers = r.body.get("shippingNoteNumbers");
        if (numbers == null || !numbers.isJsonArray() || numbers.getAsJsonArray().size() == 0
                || !r.body.has("latitude") || !r.body.has("longitude")) {
            return fail("参数错误");
        }
        double lat = r.body.get("latitude").getAsDouble();
        double lng = r.body.get("longitude").getAsDouble();
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return fail("坐标无效");
        }
        array(data.root, "positions").add(r.body);
        return done("上报成功");
    }

    // ---- IM groups ----

    private JsonObject groupOf(Request r, String groupId) {
        JsonObject g = data.group(groupId);
        if (g == null) {
            throw new HttpError(200, fail("群组不存在"));
        }
        return g;
    }

    private JsonObject memberGroup(Request r, String groupId) {
        JsonObject g = groupOf(r, groupId);
        if (BackendData.member(g, r.caller) == null) {
            throw new HttpError(200, fail("您不是该群成员"));
        }
        return g;
    }

    private static JsonObject newMember(JsonObject user, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", str(user, "userId"));
        m.addProperty("role", role);
        m.addProperty("addGroupTime", BackendData.now());
        m.addProperty("memberDisplayName", "");
        return m;
    }

    /** {groupId} from a scanned QR code: the caller joins (not secret groups, not closed ones). */
    private Object joinGroup(Request r) {
        JsonObject g = groupOf(r, r.s("groupId"));
        if (BackendData.member(g, r.caller) != null) {
            return done("您已在群中");
        }
        if ("Y".equals(str(g, "isSecret"))) {
            return fail("密室不能扫码加入");
        }
        if ("N".equals(str(g, "openInvite"))) {
            return fail("群主已关闭邀请");
        }
        array(g, "members").add(newMember(r.caller, "成员"));
        return done("加入成功");
    }

    private Object groupInfo(Request r) {
        return ok(data.groupRow(groupOf(r, r.q("groupId")), r.caller));
    }

    private Object groupMembers(Request r) {
        JsonObject g = memberGroup(r, r.q("groupId"));
        JsonArray rows = new JsonArray();
        for (JsonObject m : BackendData.list(array(g, "members"))) {
            rows.add(data.memberRow(m, g));
        }
        return ok(rows);
    }

    /** {groupId, key}: members whose name, account, mobile or display name contains the key. */
    private Object searchGroupMembers(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        String key = r.s("key").toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (JsonObject m : BackendData.list(array(g, "members"))) {
            JsonObject u = data.user(str(m, "userId"));
            String text = (str(u, "empName") + "\n" + str(u, "accountNumber") + "\n" + str(u, "mobile") + "\n"
                    + str(u, "empCode") + "\n" + str(m, "memberDisplayName")).toLowerCase(Locale.ROOT);
            if (text.contains(key)) {
                rows.add(data.memberRow(m, g));
            }
        }
        return ok(rows);
    }

    private Object newestBulletin(Request r) {
        JsonObject g = memberGroup(r, r.q("groupId"));
        JsonObject newest = null;
        for (JsonObject b : BackendData.list(array(g, "bulletins"))) {
            if (newest == null || str(b, "creationDate").compareTo(str(newest, "creationDate")) >= 0) {
                newest = b;
            }
        }
        return newest == null ? ok() : ok(newest.deepCopy());
    }

    /** {conversationType, targetId, isMuted 1|0}: the caller's do-not-disturb for a conversation. */
    private Object setMuted(Request r) {
        if (r.s("targetId").isEmpty() || !r.body.has("isMuted")) {
            return fail("参数错误");
        }
        object(r.caller, "mutes").addProperty(r.s("conversationType") + ":" + r.s("targetId"), r.body.get("isMuted").getAsInt());
        return done("设置成功");
    }

    private Object getMuted(Request r) {
        JsonObject mutes = object(r.caller, "mutes");
        String key = r.s("conversationType") + ":" + r.s("targetId");
        JsonObject row = new JsonObject();
        row.addProperty("isMuted", mutes.has(key) ? mutes.get(key).getAsInt() : 0);
        return ok(row);
    }

    /** The group shows in the caller's contacts. */
    private Object bindGroup(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        JsonArray bound = array(g, "boundBy");
        JsonPrimitive me = new JsonPrimitive(str(r.caller, "userId"));
        if (!bound.contains(me)) {
            bound.add(me);
        }
        return done("添加成功");
    }

    private Object unbindGroup(Request r) {
        JsonObject g = groupOf(r, r.s("groupId"));
        array(g, "boundBy").remove(new JsonPrimitive(str(r.caller, "userId")));
        return done("移除成功");
    }

    private Object openInvite(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!BackendData.isMaster(g, r.caller)) {
            return fail("只有群主可以设置");
        }
        String value = r.s("openInvite");
        if (!"Y".equals(value) && !"N".equals(value)) {
            return fail("参数错误");
        }
        g.addProperty("openInvite", value);
        return done("设置成功");
    }

    /** {groupId, operatorUserId, userIds: "[...]" (a JSON string), operation: "QUIT"}. */
    private Object quitGroup(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if ("KICK".equals(r.s("operation"))) {
            return kickMembers(r, g);
        }
        if (!"QUIT".equals(r.s("operation"))) {
            return fail("不支持的操作");
        }
        JsonArray ids = new JsonParser().parse(r.s("userIds")).getAsJsonArray();
        for (JsonElement id : ids) {
            JsonObject u = data.person(id.getAsString());
            if (u == null || !str(u, "userId").equals(str(r.caller, "userId"))) {
                return fail("只能退出自己");
            }
        }
        if (BackendData.isMaster(g, r.caller)) {
            return fail("群主不能退出群组，请先转让群主");
        }
        array(g, "members").remove(BackendData.member(g, r.caller));
        array(g, "boundBy").remove(new JsonPrimitive(str(r.caller, "userId")));
        return done("退出成功");
    }

    private Object dismissGroup(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!BackendData.isMaster(g, r.caller)) {
            return fail("只有群主可以解散群组");
        }
        data.root.getAsJsonArray("imGroups").remove(g);
        return done("解散成功");
    }

    private Object updateGroupAvatar(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (r.s("groupPortraitUri").isEmpty()) {
            return fail("头像地址为空");
        }
        g.addProperty("groupPortraitUri", r.s("groupPortraitUri"));
        return done("修改成功");
    }

    private Object changeGroupMaster(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!BackendData.isMaster(g, r.caller)) {
            return fail("只有群主可以转让群组");
        }
        JsonObject next = BackendData.member(g, data.person(r.s("newMasterId")));
        if (next == null) {
            return fail("新群主不是群成员");
        }
        BackendData.member(g, r.caller).addProperty("role", "成员");
        next.addProperty("role", MASTER);
        return done("转让成功");
    }

    /** {groupId, password (AES/ECB/PKCS5, Base64)} → {success, message, timeStamp}. */
    private Object checkGroupPassword(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        String password = aesDecrypt(r.s("password"), GROUP_PASSWORD_KEY);
        if (password == null) {
            return fail("密码格式错误");
        }
        if (!"Y".equals(str(g, "isSecret")) || !str(g, "password").equals(password)) {
            return fail("密码错误");
        }
        if (passwordExpired(g)) {
            return fail("密码已过期");
        }
        BackendData.member(g, r.caller).addProperty("isActivated", "Y");
        JsonObject o = done("验证成功");
        o.addProperty("timeStamp", System.currentTimeMillis());
        return o;
    }

    /** quiteGroup with operation "KICK": the creator removes the listed members (not himself). */
    private Object kickMembers(Request r, JsonObject g) {
        if (!BackendData.isMaster(g, r.caller)) {
            return fail("只有群主可以移除成员");
        }
        List<JsonObject> removed = new ArrayList<>();
        for (JsonElement id : new JsonParser().parse(r.s("userIds")).getAsJsonArray()) {
            JsonObject u = data.person(id.getAsString());
            JsonObject m = BackendData.member(g, u);
            if (m == null || BackendData.isMaster(g, u)) {
                return fail("只能移除群成员");
            }
            removed.add(m);
        }
        for (JsonObject m : removed) {
            array(g, "members").remove(m);
            array(g, "boundBy").remove(new JsonPrimitive(str(m, "userId")));
        }
        return done("移除成功");
    }

    /** {groupId, groupName, operatorUserId}: a member renames the group. */
    private Object updateGroupName(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        String name = r.s("groupName").trim();
        if (name.isEmpty()) {
            return fail("群名称不能为空");
        }
        g.addProperty("groupName", name);
        return done("修改成功");
    }

    /** {groupId, expiryType "1H"|"3H"|"24H"|"1M"|"L"}: the creator sets how long the password stays valid, from now. */
    private Object setSecretExpiry(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!BackendData.isMaster(g, r.caller) || !"Y".equals(str(g, "isSecret"))) {
            return fail("只有群主可以设置");
        }
        if (!r.s("expiryType").matches("1H|3H|24H|1M|L")) {
            return fail("参数错误");
        }
        g.addProperty("expiryType", r.s("expiryType"));
        g.addProperty("expiryStart", BackendData.now());
        return done("设置成功");
    }

    /** Whether a secret group's password ran out: expiryType counted from expiryStart (else createTime). */
    private static boolean passwordExpired(JsonObject g) {
        String type = str(g, "expiryType");
        Calendar end = Calendar.getInstance();
        try {
            end.setTime(new SimpleDateFormat(BackendData.TIME).parse(str(g, g.has("expiryStart") ? "expiryStart" : "createTime")));
        } catch (ParseException e) {
            return false;
        }
        if ("1H".equals(type) || "3H".equals(type)) {
            end.add(Calendar.HOUR_OF_DAY, "1H".equals(type) ? 1 : 3);
        } else if ("24H".equals(type) || "1M".equals(type)) {
            if ("1M".equals(type)) {
                end.set(Calendar.DAY_OF_MONTH, 1);
                end.add(Calendar.MONTH, 1);
            } else {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
        } else {
            return false;
        }
        return Calendar.getInstance().after(end);
    }

    /** {groupId, key}: the secret group's members not activated yet whose name, account or mobile contains key. */
    private Object unactivatedMembers(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        String key = r.s("key").toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (JsonObject m : BackendData.list(array(g, "members"))) {
            JsonObject u = data.user(str(m, "userId"));
            String text = (str(u, "empName") + "\n" + str(u, "accountNumber") + "\n" + str(u, "mobile")).toLowerCase(Locale.ROOT);
            if ("N".equals(str(m, "isActivated")) && text.contains(key)) {
                rows.add(data.memberRow(m, g));
            }
        }
        return ok(rows);
    }

    /** {groupId, userId, password (AES)}: the creator sends a pending member the password again (kept as invitedTime). */
    private Object activateMember(Request r) {
        JsonObject g = memberGroup(r, r.s("groupId"));
        if (!BackendData.isMaster(g, r.caller)) {
            return fail("只有群主可以激活成员");
        }
        if (!str(g, "password").equals(aesDecrypt(r.s("password"), GROUP_PASSWORD_KEY))) {
            return fail("密码错误");
        }
        JsonObject m = BackendData.member(g, data.person(r.s("userId")));
        if (m == null || !"N".equals(str(m, "isActivated"))) {
            return fail("该成员无需激活");
        }
        return done("激活邀请已发送");
    }

    /** Multipart upload: the first file part is kept and served; → {status:"S", returnData:{objectUrl}}. */
    private Object upload(Request r) {
        byte[] file = firstFilePart(r);
        JsonObject o = new JsonObject();
        if (file == null) {
            o.addProperty("status", "E");
            o.addProperty("message", "没有文件");
            return o;
        }
        String path = "files/upload/" + (server.uploads.size() + 1) + "-" + newToken().substring(0, 8) + ".jpg";
        server.uploads.put(path, file);
        JsonObject returnData = new JsonObject();
        returnData.addProperty("objectUrl", "{base}" + path);
        o.addProperty("status", "S");
        o.addProperty("message", "上传成功");
        o.add("returnData", returnData);
        return o;
    }

    private static byte[] firstFilePart(Request r) {
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + r.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps every byte as one char, so offsets in the text are offsets in the bytes.
        String text = new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headerEnd < 0 ? at : headerEnd);
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(at, headerEnd).contains("filename=")) {
                byte[] out = new byte[next - headerEnd - 4];
                System.arraycopy(r.raw, headerEnd + 4, out, 0, out.length);
                return out;
            }
            at = next + 2;
        }
        return null;
    }

    /** The AES/ECB/PKCS5 plain text of base64, or null if it does not decrypt. */
    private static String aesDecrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(BackendServer.UTF8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), BackendServer.UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- chat history ----

    /**
     * The conversation's messages, oldest first: channelType GROUP with groupOrUserId = the group
     * (the caller must be a member), or PERSON between the caller and groupOrUserId; narrowed by
     * type (all, file, img, link, member) and memberId.
     */
    private List<JsonObject> conversation(Request r) {
        String channel = r.s("channelType");
        String target = r.s("groupOrUserId");
        String me = str(r.caller, "userId");
        String other;
        if ("GROUP".equals(channel)) {
            memberGroup(r, target);
            other = target;
        } else {
            JsonObject u = data.person(target);
            if (u == null) {
                throw new HttpError(200, fail("用户不存在"));
            }
            other = str(u, "userId");
        }
        String type = r.s("type").isEmpty() ? "all" : r.s("type");
        JsonObject member = r.s("memberId").isEmpty() ? null : data.person(r.s("memberId"));
        if (!r.s("memberId").isEmpty() && member == null) {
            return new ArrayList<>();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : data.chat) {
            boolean inConversation = "GROUP".equals(channel)
                    ? "GROUP".equals(str(m, "channelType")) && other.equals(str(m, "targetId"))
                    : "PERSON".equals(str(m, "channelType"))
                    && (me.equals(str(m, "from")) && other.equals(str(m, "targetId")) || other.equals(str(m, "from")) && me.equals(str(m, "targetId")));
            if (inConversation && ofType(m, type) && (member == null || str(member, "userId").equals(str(m, "from")))) {
                out.add(m);
            }
        }
        return out;
    }

    private static boolean ofType(JsonObject m, String type) {
        String name = str(m, "objectName");
        switch (type) {
            case "file":
                return "RC:FileMsg".equals(name);
            case "img":
                return "RC:ImgMsg".equals(name);
            case "link":
                return "RC:ImgTextMsg".equals(name);
            default:
                return true;
        }
    }

    /** Where messageId stands in the whole history (so anchors work across type filters). */
    private int order(String messageId) {
        for (int i = 0; i < data.chat.size(); i++) {
            if (str(data.chat.get(i), "messageId").equals(messageId)) {
                return i;
            }
        }
        throw new HttpError(200, fail("消息不存在"));
    }

    /**
     * A page of an oldest-first list: without messageId the newest pageSize; "before" the
     * pageSize just older than messageId, "after" the pageSize just newer. Oldest first.
     */
    private List<JsonObject> page(List<JsonObject> list, Request r) {
        int size = r.body.has("pageSize") ? r.body.get("pageSize").getAsInt() : 20;
        if (r.s("messageId").isEmpty()) {
            return list.subList(Math.max(0, list.size() - size), list.size());
        }
        int anchor = order(r.s("messageId"));
        List<JsonObject> older = new ArrayList<>();
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject m : list) {
            (data.chat.indexOf(m) < anchor ? older : newer).add(m);
        }
        newer.remove(data.chat.get(anchor));
        if ("after".equals(r.s("direction"))) {
            return newer.subList(0, Math.min(size, newer.size()));
        }
        return older.subList(Math.max(0, older.size() - size), older.size());
    }

    private JsonObject messageRows(List<JsonObject> list, boolean newestFirst) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : list) {
            rows.add(data.messageRow(m));
        }
        if (newestFirst) {
            Collections.reverse(rows);
        }
        return ok(rows(rows));
    }

    /** Paged history; oldest first, or newest first with topNewest=Y. */
    private Object messageRecords(Request r) {
        return messageRows(page(conversation(r), r), "Y".equals(r.s("topNewest")));
    }

    /** Messages whose text (content, title, file name) contains key; dateTime limits to one day. Newest first. */
    private Object searchMessageRecords(Request r) {
        String key = r.s("key").toLowerCase(Locale.ROOT);
        String day = r.s("dateTime").length() >= 10 ? r.s("dateTime").substring(0, 10) : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : conversation(r)) {
            JsonObject c = m.getAsJsonObject("jsonContent");
            String text = ("RC:ImgMsg".equals(str(m, "objectName")) || "RC:VcMsg".equals(str(m, "objectName")) ? ""
                    : str(c, "content") + "\n" + str(c, "title") + "\n" + str(c, "name")).toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && text.contains(key) && (day.isEmpty() || str(m, "dateTime").startsWith(day))) {
                found.add(m);
            }
        }
        return messageRows(page(found, r), true);
    }

    /** The first pageSize messages of the day dateTime ("yyyy-MM-dd"), oldest first. */
    private Object messageRecordsByDay(Request r) {
        String day = r.s("dateTime").length() >= 10 ? r.s("dateTime").substring(0, 10) : r.s("dateTime");
        int size = r.body.has("pageSize") ? r.body.get("pageSize").getAsInt() : 20;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : conversation(r)) {
            if (str(m, "dateTime").startsWith(day) && list.size() < size) {
                list.add(m);
            }
        }
        return messageRows(list, false);
    }

    /** {startDate, endDate}: rows [{date, hasRecords "Y"|"N"}] for each day, in order. */
    private Object messageRecordsFlag(Request r) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.setTime(df.parse(r.s("startDate")));
        String end = r.s("endDate");
        List<JsonObject> messages = conversation(r);
        JsonArray rows = new JsonArray();
        for (int guard = 0; guard < 3700; guard++) {
            String date = df.format(day.getTime());
            if (date.compareTo(end) > 0) {
                break;
            }
            boolean has = false;
            for (JsonObject m : messages) {
                has |= str(m, "dateTime").startsWith(date);
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", date);
            row.addProperty("hasRecords", yn(has));
            rows.add(row);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ok(rows);
    }

    /** The message messageId with pageSize messages before and after it, oldest first. */
    private Object jumpToMessage(Request r) {
        List<JsonObject> list = conversation(r);
        int anchor = order(r.s("messageId"));
        int at = list.indexOf(data.chat.get(anchor));
        if (at < 0) {
            return fail("消息不存在");
        }
        int size = r.body.has("pageSize") ? r.body.get("pageSize").getAsInt() : 20;
        return messageRows(list.subList(Math.max(0, at - size), Math.min(list.size(), at + size + 1)), false);
    }
}
