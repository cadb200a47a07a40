package com.galrerel.piggy2048.bean;

/**
 * One app entry.
 */
public class AppInfo {
    // package name
    public String dp_pn = "";
    // app name
    public String nm = "";
    // store
    public String store = "";
    // base64 image data
    public String base = "";
}
