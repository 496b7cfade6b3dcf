/*
 * Holds two folder names as mutable public static strings.
 */
package com.zennomex.hrms.appTools;

public class FileUnit {
    public static String rootFolder = "RFIDDemo";
    public static String RFIDFolder = "RFIDData";
}
