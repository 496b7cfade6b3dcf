// Part of the backend stand-in (see BackendServer): the data from data.json and the reply rows
// built from it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Owns data.json (class-path resource "/backend/data.json"), loaded fresh for each server.
 * Strings in it may hold "{base}", which every reply replaces with the base URL the client used
 * (http://host:port/hmap-back/); dates may be written "today-N HH:mm:ss" (N days before the load).
 * Replies use the envelope {success, message, rows, total} unless a path's handler says otherwise.
 * IM ids: in IM replies (members, history) and IM tokens a person is named by accountNumber, which is
 * the login account the app saves; userId elsewhere is the HR id ("10001"). Request fields that
 * name a person accept either, or the mobile or empCode.
 */
class BackendData {
    private static final String RESOURCE = "/backend/data.json";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** The time of every file in the built packages (2024-01-01 00:00 UTC). */
    private static final long PACKAGE_TIME = 1704067200000L;

    final JsonObject root;
    /** chatHistory, oldest first */
    final List<JsonObject> chat = new ArrayList<>();

    private BackendData(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("chatHistory")) {
            JsonObject m = e.getAsJsonObject();
            // A row with "repeat": n stands for n rows, its "{i}" replaced by 1..n (a long history).
            for (int i = 1; i <= (m.has("repeat") ? m.get("repeat").getAsInt() : 0); i++) {
                JsonObject copy = new JsonParser().parse(m.toString().replace("{i}", String.valueOf(i))).getAsJsonObject();
                copy.remove("repeat");
                chat.add(copy);
            }
            if (!m.has("repeat")) {
                chat.add(m);
            }
        }
        for (JsonObject m : chat) {
            m.addProperty("dateTime", resolveDate(str(m, "dateTime")));
        }
        for (String key : new String[]{"messages", "channelMessages"}) {
            for (JsonElement e : array(root, key)) {
                JsonObject m = e.getAsJsonObject();
                m.addProperty("creationDate", resolveDate(str(m, "creationDate")));
            }
        }
        // Stable: equal times keep the file's order.
        Collections.sort(chat, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "dateTime").compareTo(str(b, "dateTime"));
            }
        });
    }

    static BackendData load() throws IOException {
        InputStream in = BackendData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException(RESOURCE + " is not on the class path");
        }
        try {
            return new BackendData(new JsonParser().parse(new InputStreamReader(in, BackendServer.UTF8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    // ---- small JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject child = new JsonObject();
            o.add(key, child);
            return child;
        }
        return e.getAsJsonObject();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> all(String key) {
        return list(root.getAsJsonArray(key));
    }

    JsonObject find(String key, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : all(key)) {
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(Calendar.getInstance().getTime());
    }

    /** "today-3 09:30:00" → the date 3 days before today at 09:30:00; other text is kept. */
    static String resolveDate(String value) {
        if (!value.startsWith("today")) {
            return value;
        }
        String[] parts = value.split(" ", 2);
        int days = parts[0].length() > 5 ? Integer.parseInt(parts[0].substring(5)) : 0;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return day + " " + (parts.length > 1 ? parts[1] : "00:00:00");
    }

    // ---- maintenance ----

    boolean maintaining() {
        return object(root, "maintenance").get("maintaining").getAsBoolean();
    }

    JsonObject maintenanceReply() {
        JsonObject row = new JsonObject();
        row.addProperty("maintainStatus", yn(maintaining()));
        row.addProperty("maintainDescribe", str(object(root, "maintenance"), "describe"));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return BackendApi.ok(rows);
    }

    // ---- people ----

    JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** A person named by userId, accountNumber, mobile or empCode. */
    JsonObject person(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonObject u : all("users")) {
            if (key.equals(str(u, "userId")) || key.equals(str(u, "accountNumber"))
                    || key.equals(str(u, "mobile")) || key.equals(str(u, "empCode"))) {
                return u;
            }
        }
        return null;
    }

    /** A person who may log in: has an account number and a password. */
    static boolean hasAccount(JsonObject u) {
        return u != null && !str(u, "accountNumber").isEmpty() && u.has("password");
    }

    /** The id a person has in IM replies. */
    static String imId(JsonObject u) {
        String account = str(u, "accountNumber");
        return account.isEmpty() ? str(u, "userId") : account;
    }

    JsonObject position(JsonObject u, String organizationId) {
        List<JsonObject> positions = list(array(u, "positions"));
        for (JsonObject p : positions) {
            if (organizationId == null ? "Y".equals(str(p, "master")) : organizationId.equals(str(p, "organizationId"))) {
                return p;
            }
        }
        return organizationId == null && !positions.isEmpty() ? positions.get(0) : null;
    }

    String masterOrgId(JsonObject u) {
        JsonObject p = position(u, null);
        return p == null ? "" : str(p, "organizationId");
    }

    JsonObject org(String organizationId) {
        return find("organizations", "organizationId", organizationId);
    }

    JsonObject dept(int deptId) {
        for (JsonObject d : all("departments")) {
            if (d.get("deptId").getAsInt() == deptId) {
                return d;
            }
        }
        return null;
    }

    /** "Organisation>Dept>Sub-dept" */
    String deptPath(JsonObject dept) {
        List<String> names = new ArrayList<>();
        JsonObject d = dept;
        while (d != null) {
            names.add(0, str(d, "deptName"));
            int parent = d.has("parentId") ? d.get("parentId").getAsInt() : 0;
            d = parent == 0 ? null : dept(parent);
        }
        names.add(0, str(org(str(dept, "organizationId")), "name"));
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : ">").append(n);
        }
        return sb.toString();
    }

    /** A staff row (ColleagueDetailBean) for the person's position in one organisation. */
    JsonObject staffRow(JsonObject u, JsonObject position) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"userId", "empCode", "empName", "gender", "email", "mobile", "telephone", "avatar", "accountNumber"}) {
            row.addProperty(key, str(u, key));
        }
        row.addProperty("chatAvailable", u.has("chatAvailable") ? str(u, "chatAvailable") : "Y");
        String orgId = position == null ? "" : str(position, "organizationId");
        JsonObject dept = position == null ? null : dept(position.get("deptId").getAsInt());
        row.addProperty("organizationId", orgId);
        row.addProperty("positionName", str(position, "positionName"));
        row.addProperty("rootUnitName", str(org(orgId), "name"));
        row.addProperty("unitName", str(dept, "deptName"));
        row.addProperty("deptInfoPath", dept == null ? "" : deptPath(dept));
        return row;
    }

    // ---- apps ----

    JsonObject menu(String menuId) {
        return find("menus", "menuId", menuId);
    }

    /** ORG of the app list: the organisation's catalogues with their menus. */
    JsonObject orgApps(JsonObject user, String organizationId) {
        JsonObject org = org(organizationId);
        JsonObject o = new JsonObject();
        o.addProperty("organizationId", organizationId);
        o.addProperty("name", str(org, "name"));
        o.addProperty("accountNumber", str(user, "accountNumber"));
        o.addProperty("isMasterOrganization", yn(organizationId.equals(masterOrgId(user))));
        // The user's saved common apps (insertOrDelOrSort) replace the menus' isCommon flags.
        JsonElement saved = user.has("commonMenus") ? user.getAsJsonObject("commonMenus").get(organizationId) : null;
        JsonArray common = saved == null ? new JsonArray() : saved.getAsJsonArray().deepCopy();
        JsonArray catalogues = new JsonArray();
        for (JsonObject c : all("catalogues")) {
            if (!organizationId.equals(str(c, "organizationId"))) {
                continue;
            }
            JsonObject cat = new JsonObject();
            cat.addProperty("catalogueName", str(c, "catalogueName"));
            cat.addProperty("catalogueIcon", str(c, "catalogueIcon"));
            JsonArray menus = new JsonArray();
            for (JsonObject m : all("menus")) {
                if (str(c, "catalogueId").equals(str(m, "catalogueId"))) {
                    JsonObject row = m.deepCopy();
                    if (saved != null) {
                        row.addProperty("isCommon", yn(common.contains(m.get("menuId"))));
                    } else if ("Y".equals(str(m, "isCommon"))) {
                        common.add(str(m, "menuId"));
                    }
                    menus.add(row);
                }
            }
            cat.add("menus", menus);
            catalogues.add(cat);
        }
        o.add("catalogues", catalogues);
        o.add("commonMenus", common);
        return o;
    }

    /** appVersion, minVersion, appVersionInfo, appResource copied into the reply. */
    void addAppVersion(JsonObject reply) {
        for (Map.Entry<String, JsonElement> e : object(root, "app").entrySet()) {
            reply.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    // ---- files ----

    /** A file of data.json's "static" map (text, or {"base64": ...}), or null. */
    byte[] staticFile(String path, String base) {
        JsonElement e = object(root, "static").get(path);
        if (e == null) {
            return null;
        }
        if (e.isJsonObject()) {
            return Base64.getDecoder().decode(str(e.getAsJsonObject(), "base64"));
        }
        return BackendServer.expand(e.getAsString(), base).getBytes(BackendServer.UTF8);
    }

    /** The zip of data.json's "packages" map entry for this path, built in memory, or null. */
    byte[] packageZip(String path, String base) throws IOException {
        JsonElement e = object(root, "packages").get(path);
        if (e == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, JsonElement> file : e.getAsJsonObject().entrySet()) {
            ZipEntry entry = new ZipEntry(file.getKey());
            // A fixed time keeps the bytes the same on every request, so a resumed download fits.
            entry.setTime(PACKAGE_TIME);
            zip.putNextEntry(entry);
            zip.write(BackendServer.expand(file.getValue().getAsString(), base).getBytes(BackendServer.UTF8));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // ---- message groups and channels ----

    /** The first menu of the message group, or null. */
    JsonObject groupMenu(String organizationId, String groupCode) {
        for (JsonObject g : all("messageGroups")) {
            if (groupCode.equals(str(g, "messageGroupCode")) && organizationId.equals(str(g, "organizationId"))) {
                for (JsonElement id : array(g, "menuIds")) {
                    JsonObject menu = menu(id.getAsString());
                    if (menu != null) {
                        return menu;
                    }
                }
            }
        }
        return null;
    }

    /** MSG of the message-group paths. */
    JsonObject userMessageRow(JsonObject m) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"messageLineId", "messageGroupCode", "organizationId", "title", "content", "creationDate"}) {
            row.addProperty(key, str(m, key));
        }
        row.addProperty("readFlag", "Y".equals(str(m, "readFlag")) ? "Y" : "N");
        JsonElement extras = m.get("extras");
        row.addProperty("extras", extras == null || extras.isJsonNull() ? "{}" : extras.isJsonPrimitive() ? extras.getAsString() : extras.toString());
        JsonObject menu = groupMenu(str(m, "organizationId"), str(m, "messageGroupCode"));
        for (String key : new String[]{"menuId", "menuName", "menuType", "menuResource", "menuLocalPath", "isCoverNavBar"}) {
            row.addProperty(key, str(menu, key));
        }
        return row;
    }

    /** CMSG of the channel paths. */
    JsonObject channelMessageRow(JsonObject m) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"messageId", "channelId", "pushListTitle", "pushListContent", "pushImg", "redirectUrl", "creationDate", "canForward"}) {
            row.addProperty(key, str(m, key));
        }
        row.addProperty("channelName", str(find("channels", "channelId", str(m, "channelId")), "channelName"));
        return row;
    }

    // ---- IM ----

    JsonObject group(String groupId) {
        return find("imGroups", "groupId", groupId);
    }

    static JsonObject member(JsonObject group, JsonObject user) {
        if (group == null || user == null) {
            return null;
        }
        for (JsonObject m : list(array(group, "members"))) {
            if (str(user, "userId").equals(str(m, "userId"))) {
                return m;
            }
        }
        return null;
    }

    static boolean isMaster(JsonObject group, JsonObject user) {
        JsonObject m = member(group, user);
        return m != null && "群主".equals(str(m, "role"));
    }

    JsonObject groupRow(JsonObject g, JsonObject caller) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"groupId", "groupName", "groupPortraitUri", "organizationId", "isInside", "openInvite", "isSecret", "expiryType"}) {
            row.addProperty(key, str(g, key));
        }
        row.addProperty("memberCount", array(g, "members").size());
        row.addProperty("corpName", str(org(str(g, "organizationId")), "name"));
        row.addProperty("isBinding", yn(array(g, "boundBy").contains(new JsonPrimitive(str(caller, "userId")))));
        return row;
    }

    JsonObject memberRow(JsonObject member, JsonObject group) {
        JsonObject u = user(str(member, "userId"));
        JsonObject position = position(u, str(group, "organizationId"));
        if (position == null) {
            position = position(u, null);
        }
        JsonObject dept = position == null ? null : dept(position.get("deptId").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("userId", imId(u));
        row.addProperty("userName", str(u, "empName"));
        row.addProperty("accountNumber", imId(u));
        row.addProperty("genderId", str(u, "gender"));
        row.addProperty("avatar", str(u, "avatar"));
        row.addProperty("isAdmin", false);
        row.addProperty("isManager", "manager".equals(str(u, "userRole")));
        row.addProperty("groupRole", str(member, "role"));
        row.addProperty("addGroupTime", str(member, "addGroupTime"));
        row.addProperty("memberDisplayName", str(member, "memberDisplayName"));
        row.addProperty("deptInfo", dept == null ? "" : deptPath(dept));
        row.addProperty("cropName", str(org(str(position, "organizationId")), "name"));
        row.addProperty("isActivated", member.has("isActivated") ? str(member, "isActivated") : "Y");
        row.addProperty("mobile", str(u, "mobile"));
        row.addProperty("masterPosition", position != null && "Y".equals(str(position, "master")));
        return row;
    }

    JsonObject messageRow(JsonObject m) {
        JsonObject from = user(str(m, "from"));
        JsonObject row = new JsonObject();
        row.addProperty("messageId", str(m, "messageId"));
        row.addProperty("dateTime", str(m, "dateTime"));
        row.addProperty("userId", imId(from));
        row.addProperty("userName", str(from, "empName"));
        row.addProperty("avatar", str(from, "avatar"));
        row.addProperty("objectName", str(m, "objectName"));
        row.add("jsonContent", m.get("jsonContent").deepCopy());
        row.addProperty("channelType", str(m, "channelType"));
        return row;
    }
}
