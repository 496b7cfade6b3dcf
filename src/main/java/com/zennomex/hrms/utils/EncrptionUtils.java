package com.zennomex.hrms.utils;

/**
 * Encrypts what SharedPreferenceUtils stores. The same input always gives the same output, so an
 * encrypted key finds its entry again; decrypting "" gives "".
 */
public class EncrptionUtils {
    private static final String STORE_KEY = "hrms-local-store";
    private static EncrptionUtils instance;

    public static synchronized EncrptionUtils getInstance() {
        if (instance == null) {
            instance = new EncrptionUtils();
        }
        return instance;
    }

    public String doEncryptString(String plain) {
        return AesUtil.encrypt(plain == null ? "" : plain, STORE_KEY);
    }

    public String doDecryptString(String encrypted) {
        if (StringUtils.isEmpty(encrypted)) {
            return "";
        }
        return AesUtil.decrypt(encrypted, STORE_KEY);
    }

    public static String doAesEncryptString(String content, String key) {
        return AesUtil.encrypt(content == null ? "" : content, key);
    }
}
