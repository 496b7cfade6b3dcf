package com.zennomex.hrms.http;

/**
 * Why a screen has no data to show.
 */
public enum NetErrorType {
    UNKNOW, NOPERMISSION, SERVER_ERROR, NO_INTERNET_CONECT, NO_DATA
}
