/*
 * Pairs a package identifier with a display name, both read from a server-supplied list.
 */
package com.galrerel.piggy2048.api.abstra;

public class AppInfo {

    public String pk="";
    public String name="";

}
