package com.fennera.sdk;

/**
 * Server addresses. Settings, not constants: a run may point DOMAIN_PROTOCOL at another server
 * (e.g. "http://127.0.0.1:PORT/"), and the hosts below are then sent as the first path segment.
 */
public class Url {

    /** Put in front of every "host/path" address of the SDK. */
    public static String DOMAIN_PROTOCOL = "https://";

    /** Ad data (JSON); the unit id and "/AD" follow it. */
    public static String AD_DATA = "www.adhost.example/servlet/API/ver3.0/JSON/sNo/";

    /** Script ads; the HTML of SciptSource loads their JavaScript from here. */
    public static String AD_SCRIPT = "www.adhost.example/servlet/API/ver3.0/SCRIPT/sNo/";
}
