/*
 * Groups eight string-valued fields, each initialised to an empty string rather than null.
 */
package com.galrerel.piggy2048.api.abstra;

public class SaveState {
    public String SCORE = "";
    public String HIGHSCORE = "";
    public String LASTSCORE = "";
    public String CANUNDO = "";
    public String GAMESTATE = "";
    public String LASTGAMESTATE = "";
    public String MYRANK = "";
    public String WORLDBEST = "";
}
