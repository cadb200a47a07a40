/*
 * Holds one ranking row, copied as text from the rk, nm, sc and cc keys.
 */
package com.galrerel.piggy2048.api.abstra;

public class Score {

    public String rk;
    public String nm;
    public String sc;
    public String cc;

}
