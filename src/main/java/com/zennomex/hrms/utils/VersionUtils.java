package com.zennomex.hrms.utils;

/**
 * Dotted version numbers.
 */
public class VersionUtils {

    /**
     * @return true when {@code local} is at least {@code server} (the local copy is up to date)
     */
    public static boolean compare(String server, String local) {
        if (StringUtils.isEmpty(server)) {
            return true;
        }
        if (StringUtils.isEmpty(local)) {
            return false;
        }
        String[] s = server.trim().split("\\.");
        String[] l = local.trim().split("\\.");
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int sv = i < s.length ? toInt(s[i]) : 0;
            int lv = i < l.length ? toInt(l[i]) : 0;
            if (sv != lv) {
                return lv > sv;
            }
        }
        return true;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
