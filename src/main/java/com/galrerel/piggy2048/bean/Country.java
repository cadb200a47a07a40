package com.galrerel.piggy2048.bean;

/**
 * One country entry.
 */
public class Country {
    // country code
    public String code;
    // country name
    public String name;
    // image file name
    public String file_name;
}
