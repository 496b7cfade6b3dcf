package com.zennomex.hrms.global;

/**
 * Build-wide switches.
 */
public class Config {
    /** true for the build handed to customers: push tag "production", else "development" */
    public static final boolean EXTERNAL_RELEASE = false;
}
