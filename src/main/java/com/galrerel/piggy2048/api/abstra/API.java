/*
 * Holds the success flag, numeric error code and message that a server response reports.
 */
package com.galrerel.piggy2048.api.abstra;

public class API {

    public String error_msg = "";
    public int errorCode = 0;
    public boolean status = false;

    public API(){
        this.error_msg = "";
        this.errorCode = 0;
        this.status = false;
    }

}
