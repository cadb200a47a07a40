/*
 * Runs a 4x4 tile-merging game on Android and the sound, dialogs, ads and server calls around it.
 * Moves go from move() through the traversal and farthest-position helpers into the Grid and
 * AnimationGrid, then into score, danger-mode, undo, spawn and loss checks. Score, high score,
 * retry, danger-mode and lose-dialog flags are persisted through Config, so they outlive this
 * object. The host activity supplies a Manage callback with setManage, and this must happen before
 * newGame, move or revertUndoState run. A background thread prepares the shared MediaPlayer, and
 * the dialogs and ad callbacks pause and resume it.
 */
package com.galrerel.piggy2048;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.api.abstra.Score;
import com.galrerel.piggy2048.apis.PC_post;
import com.galrerel.piggy2048.apis.PC_ranking;
import com.galrerel.piggy2048.apis.PC_score;
import com.galrerel.piggy2048.apis.User_info;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Common_Adapter;
import com.galrerel.piggy2048.common.Common_Viewholder;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.dao.Piggy_manager;
import com.galrerel.piggy2048.db.DB_country;
import com.galrerel.piggy2048.original.MainActivity;
import com.galrerel.piggy2048.utils.AES256Cipher;
import com.galrerel.piggy2048.utils.AdLoadCallback;
import com.galrerel.piggy2048.utils.MyProgressDialog;
import com.galrerel.piggy2048.utils.Utils_Alert;
import com.galrerel.piggy2048.view.AutofitTextView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds one game session: the tile Grid, its AnimationGrid, the game state code and the audio
 * objects, with helpers that read and write persisted values through Config on the given Context.
 */
public class MainGame {
    /**
     * Animation type codes passed to AnimationGrid.startAnimation; FADE_GLOBAL_ANIMATION shares
     * the value 0 with MOVE_ANIMATION but is sent with coordinates -1,-1 in endGame.
     */
    public static final int SPAWN_ANIMATION = -1;
    public static final int MOVE_ANIMATION = 0;
    public static final int MERGE_ANIMATION = 1;
    public static final int FADE_GLOBAL_ANIMATION = 0;
    /**
     * Durations and delays handed to AnimationGrid; moving and spawning take the same time, and
     * spawns are delayed by MOVE_ANIMATION_TIME so a new tile appears after the slide finishes.
     */
    public static final long MOVE_ANIMATION_TIME = 100000000L;
    public static final long SPAWN_ANIMATION_TIME = 100000000L;
    /**
     * The global fade in endGame waits NOTIFICATION_DELAY_TIME, twice the move time, before
     * running for NOTIFICATION_ANIMATION_TIME.
     */
    public static final long NOTIFICATION_DELAY_TIME = 200000000L;
    public static final long NOTIFICATION_ANIMATION_TIME = 500000000L;

    private Dialog dialog_congratulation;
    /**
     * Board size and the number of tiles placed by newGame; traversals and tileMatchesAvailable
     * loop over these bounds.
     */
    final int numSquaresX = 4;
    final int numSquaresY = 4;
    final int startTiles = 2;
    //dangermode
    private static final String DANGER_MODE="dangermode";
    /**
     * How many of the start tiles are placed at the remembered level; with 1 and startTiles 2,
     * only the first start tile uses before_high_level.
     */
    private int record_high_level_count = 1;
    /**
     * current_high_level is the highest tile level reached in this game; before_high_level is the
     * level loaded from the persisted "before_high" key when a game starts.
     */
    public int current_high_level = 1;
    public int before_high_level;

    /**
     * Win level used in endless mode; it starts at 30 and the constructor replaces it with 2
     * raised to mView.numCellTypes. Being static, the last constructed game sets it for all
     * instances.
     */
    public static int endingMaxValue = 30;
    public static final int startingMaxValue = 30;

    private static final String  HIGH_SCORE = "high score";
    /**
     * A merge that produces a level of start_ad (7) or more triggers the congratulation dialog;
     * start_high and end_high bound the levels a locked start tile may take.
     */
    public int start_ad = 7;
    public int start_high = 1;
    private int end_high = 20;

    public MediaPlayer player;
    private boolean delay_give_money_start = false;
    private int SLIDE;
    /**
     * Sound ids returned by SoundPool.load; MERGE, LOSE and COIN are replaced by a fresh load
     * after each play on API 23 and above.
     */
    private int MERGE;
    private int LOSE;
    private int COIN;



    private Manage manage;
    public  Grid grid = null;
    /**
     * gameState holds one of the GAME_ codes below; won states are the odd positive ones, so
     * gameState++ turns GAME_NORMAL into GAME_NORMAL_WON and GAME_ENDLESS into GAME_ENDLESS_WON.
     */
    public  int gameState = 0;
    public int lastGameState = 0;
    public static final int GAME_NORMAL = 0;
    public static final int GAME_NORMAL_WON = 1;
    public static final int GAME_ENDLESS = 2;
    public static final int GAME_ENDLESS_WON = 3;
    public static final int GAME_LOST = -1;
    /**
     * Same value as GAME_NORMAL_WON.
     */
    public static final int GAME_WIN = 1;

    /**
     * lastScore and lastGameState are the committed undo values; bufferScore and bufferGameState
     * are staged by prepareUndoState and only copied over when saveUndoState runs.
     */
    public  long lastScore = 0;
    private long bufferScore=0;
    private int bufferGameState=0;
    private boolean mute_bg;
    public  Thread music;
    public static long random_int;
    private int BG;
    /**
     * Danger mode switches on once the spare-cell count computed in check_dangerous falls to 3 or
     * fewer.
     */
    private int danger_limit=3;
    /**
     * Set by saveUndoState and cleared by revertUndoState, so one move can be undone at most once.
     */
    public  boolean canUndo;
    private SoundPool soundpool;
    public AnimationGrid aGrid;
    /**
     * Volume applies to the SoundPool effects (merge, lose, coin); background music is set to full
     * volume in the prepared listener instead.
     */
    public static final float default_volume=0.25F;
    private float volume=default_volume;

    //bg_music를 시작할 준비가 되었음
    public  boolean ready=false;
    /**
     * Country lookup database used by getCountrySource to turn a country code into a flag drawable
     * name.
     */
    private DB_country country;
    private boolean retry_flag=false;
    private static int back_count;
    private MainView mView;
    private Context mContext;
    /**
     * Lets the first onPrepared callback skip starting playback; later prepares start the player.
     */
    boolean first_prepare=true;
    /**
     * In-memory copy of whether the fast background track is loaded; check_dangerous compares it
     * with the free-cell count so the track is switched only on a change of state.
     */
    private boolean danger_flag = false;
    /**
     * Largest level of 7 or more merged in the current move, reset to 0 at the start of each move;
     * it picks the congratulation image.
     */
    private int ad_show_piggy=0;
    /**
     * merged_flag is raised by a qualifying merge and consumed in the same move; merged_flag_step2
     * then waits for Adclose_Action to run the score and reward checks once.
     */
    boolean merged_flag=false;
    private boolean merged_flag_step2=false;
    /**
     * Set when an older congratulation dialog is cancelled to make room for a new one, so that
     * cancel does not show an ad; onShow of the new dialog clears it.
     */
    private boolean cancle_with_no_ad=false;
    private boolean shoing_lose_dialog=false;
    /**
     * Records whether the pending ad was requested for exiting; the close callback of show_Ad
     * reads it to finish the activity.
     */
    public boolean isExit=false;

    /**
     * Builds the sound pool, loads the effect sounds, starts background music on its own thread
     * and opens the country database; the view must already report numCellTypes.
     */
    public MainGame(Context context, MainView view) {
        mContext=context;
        mView = view;
        // Example: with numCellTypes 16 the endless win level becomes 65536 after the double
        // result is cast to int.
        endingMaxValue = (int) Math.pow(2, mView.numCellTypes);
        // Before API 21 the stream-type constructor is used with 16 streams; newer releases use
        // the builder, tagged with the music stream, and allow 4 simultaneous streams.
        if (Build.VERSION.SDK_INT < 21) {
            soundpool = new SoundPool(16, android.media.AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(android.media.AudioManager.STREAM_MUSIC)
                    .build();
            soundpool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(4)
                    .build();
        }
        // Loads are asynchronous; a sound played before its load finishes produces no output.
        MERGE = soundpool.load(mContext, R.raw.bell, 1);
        LOSE = soundpool.load(mContext, R.raw.fail, 1);
        COIN = soundpool.load(mContext, R.raw.cashcoin, 1);

        // The music thread reads the persisted danger-mode flag, so a game that ended in danger
        // mode resumes with the fast track.
        start_music();
        country=new DB_country(context);
    }
    /**
     * Reads the current score from the "score_str" preference, decrypting it with AES256Cipher and
     * parsing it as a long; any exception, including a missing or malformed value, yields 0.
     */
    public long getScore(){
        try{
            String encoded_String=Config.getString(mContext, "score_str", "");
            return Long.parseLong(AES256Cipher.AES_Decode(encoded_String, "REPLACE_WITH_32_BYTE_SECRET_KEY_")) ;
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e){
            e.printStackTrace();
        }catch (Exception e){

        }

        return 0;
    }
    /**
     * Stores the score as its decimal string encrypted under the same key getScore uses; failures
     * are printed and the old stored value stays in place.
     */
    public void setScore(long score_value) {
        try {
            String encoded_string = AES256Cipher.AES_Encode(score_value + "", "REPLACE_WITH_32_BYTE_SECRET_KEY_");
            Config.put(mContext, "score_str", encoded_string);
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e)
        {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Same scheme as getScore, but for the "high_score_temp_str" preference.
     */
    public long getHigh_Score(){
        try{
            String encoded_String=Config.getString(mContext, "high_score_temp_str", "");
            return Long.parseLong(AES256Cipher.AES_Decode(encoded_String, "REPLACE_WITH_32_BYTE_SECRET_KEY_")) ;
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e){
            e.printStackTrace();
        }catch (Exception e){

        }

        return 0;
    }
    /**
     * Encrypts and stores the high score under "high_score_temp_str"; callers pass the larger of
     * the current and stored values themselves.
     */
    public void setHighScore(long score_value) {
        try {
            String encoded_string = AES256Cipher.AES_Encode(score_value + "", "REPLACE_WITH_32_BYTE_SECRET_KEY_");
            Config.put(mContext, "high_score_temp_str", encoded_string);
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (InvalidAlgorithmParameterException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e)
        {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Persisted retry flag: set when a replay is chosen from the lose dialog, it makes newGame
     * zero the score and blocks revertUndoState until the next move clears it.
     */
    public void setRetry_flag(boolean flag){
        Config.put(mContext, "retry_flag", flag);
    }
    public boolean getRetry_flag(){
        return Config.getBoolean(mContext, "retry_flag", false);
    }
    /**
     * Muting only affects whether paused music is restarted or left paused; it does not stop a
     * player that is already playing.
     */
    public void setMute_bg(boolean flag){
        mute_bg=flag;
    }
    public boolean getMute_bg(){
        return mute_bg;
    }
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Must be set before newGame, move or revertUndoState, which call manage without a null check.
     */
    public void setManage(Manage manage) {
        this.manage = manage;
    }
    public Manage getManage(){
        return manage;
    }
    /**
     * Callbacks into the host screen: score display, view refresh, ranking, pausing, sharing a
     * captured view and showing ads; updateScore takes the high score first and the score second.
     */
    public interface Manage {
        void updateScore(long highscore,long score);
        void setHardA(boolean enabled);
        void updateView(boolean show);
        void updateRank(boolean mark_continue);
        void pause_game();

        void captureAndShare(View view_capture);

        void showRewardAd(AdLoadCallback callback);

        void showAd(boolean exit, AdLoadCallback callback);
    }

    /**
     * Builds the player on a separate thread. prepare() is called before the listeners are set, so
     * the first onPrepared may not fire. first_prepare keeps the first prepare from starting playback,
     * and playback is paused while ready is false or background music is muted.
     */
    public void start_music(){
        // Runs preparation off the UI thread because player.prepare() blocks until the track is
        // loaded.
        music=new Thread(new Runnable() {
            @Override
            public void run() {
                init_player();
                try{
                    // The persisted danger flag picks the fast track; danger_flag is set to match
                    // so check_dangerous does not reload it.
                    if(getdangerMode()){
                        dangermode_bg(R.raw.bg_fast);
                        danger_flag = true;
                        LogUtils.i("pos1", "MODE","dangermode");
                    }else{
                        // The raw resource is opened as a descriptor so the player reads its
                        // offset and length inside the package file; the descriptor is closed once
                        // the data source is set.
                        AssetFileDescriptor assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.bg);
                        player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        assetFileDescriptor.close();
                        player.prepare();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Listeners are installed after the first prepare, so they only cover later
                // prepares such as those in dangermode_bg or the error path.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            player.setVolume(1, 1);
                            if(!first_prepare)
                            player.start();
                            first_prepare=false;
                            // Pauses when music is muted and playing, or whenever ready is still
                            // false.
                            if (getMute_bg()==true && player.isPlaying() || !ready){
                                player.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtils.i("pos1", "SOUND", "start music: prepared complete");
                    }
                });
                // Restarting on completion makes the background track loop.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true marks the error as handled, so no completion callback follows.
                // The player is reset and its source loaded again.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        try {
                            // In danger mode dangermode_bg does its own reset and reload of the
                            // fast track; otherwise the normal track is reloaded here.
                            if (getdangerMode()) {
                                dangermode_bg(R.raw.bg_fast);
                                danger_flag  =true;
                                LogUtils.e("pos", "", "  music: error");
                            } else {
                                player.reset();
                                AssetFileDescriptor assetFileDescriptor = mContext.getResources().openRawResourceFd(R.raw.bg);
                                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                assetFileDescriptor.close();
                                player.prepare();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
        });
        // An exception from starting the thread is printed and the game continues without music.
        try{
            music.start();
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     *  BGMusic 타입설정
     * */
    private void init_player() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    /**
     * The first call creates the Grid; later calls stage and commit the current board as undo
     * state before clearing it, so the last board of the previous game can be undone while the
     * retry flag is off.
     */
    public void newGame() {
        if (grid == null) {
            grid = new Grid(numSquaresX, numSquaresY);
        } else {
            prepareUndoState();
            saveUndoState();
            grid.clearGrid();
        }
        // A fresh AnimationGrid drops any animations left from the previous board.
        aGrid = new AnimationGrid(numSquaresX, numSquaresY);
        // Carries the finished score into the high score before the retry branch may zero it;
        // without retry the score carries over into the new game.
        if(getScore()>=getHigh_Score()){
            setHighScore(getScore());
        }
        if(getRetry_flag()){
            setScore(0);
        }
        gameState=GAME_NORMAL;
        current_high_level = 1;
        // Reads the best level saved by earlier moves; addStartTiles uses it for the locked start
        // tile.
        before_high_level = Config.getInt(mContext, "before_high", 1);
        // Example: before_high 5 gives one tile at level 5 and one ordinary level 1 or 2 tile.
        addStartTiles(true, record_high_level_count );
        mView.refreshLastTime = true;
        mView.resyncTime();
        mView.invalidate();
        manage.updateScore(getHigh_Score(),getScore());
    }

    /**
     * Places startTiles tiles; the first count of them are locked to the remembered level. Trace
     * with count 1: xx 0 gives 1 > 0, locked; xx 1 gives 1 > 1 false, ordinary.
     */
    private void addStartTiles(boolean reLock, int count) {
        for (int xx = 0; xx < startTiles; xx++) {
            if (count > xx) {
                this.addRandomTile(reLock);
            } else {
                this.addRandomTile(false);
            }
        }
    }

    /**
     * Does nothing when no cell is free. An ordinary tile is level 1 with 90% chance and level 2
     * otherwise.
     */
    private void addRandomTile(boolean reLock) {
        if (grid.isCellsAvailable()) {
            int value = Math.random() < 0.9 ? 1 : 2;
            if (reLock) {
                // A locked tile takes before_high_level when it lies in 1..20; outside that range
                // the tile is level 1 and both level fields are reset to 1.
                if (before_high_level <= end_high && before_high_level >= start_high) {
                    value = before_high_level;
                } else {
                    value = 1;
                    before_high_level = current_high_level = 1;
                }
            }
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            spawnTile(tile);
        }
    }

    /**
     * Inserts the tile and queues its expand animation, delayed by the move time so it shows after
     * tiles finish sliding.
     */
    private void spawnTile(Tile tile) {
        grid.insertTile(tile);
        aGrid.startAnimation(tile.getX(), tile.getY(), SPAWN_ANIMATION,
                SPAWN_ANIMATION_TIME, MOVE_ANIMATION_TIME, null); //Direction: -1 = EXPANDING
    }


    /**
     * Persists danger mode under "danger_mode" so start_music can pick the matching track next
     * time.
     */
    private void recorddangerMode(boolean flag){
        Config.put(mContext, "danger_mode", flag);
    }
    private boolean getdangerMode(){
        return Config.getBoolean(mContext, "danger_mode", false);
    }
    /**
     * Clears the merge record of every occupied cell so each tile can take part in at most one
     * merge per move; move checks getMergedFrom() for this.
     */
    private void prepareTiles() {
        for (Tile[] array : grid.field) {
            for (Tile tile : array) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }
    /**
     * Empties the old cell before filling the new one, so a tile whose farthest cell is its own
     * position ends up back where it was.
     */
    private void moveTile(Tile tile, Cell cell) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[cell.getX()][cell.getY()] = tile;
        tile.updatePosition(cell);
    }

    /**
     * Commits the snapshot staged by prepareUndoState and enables undo; move calls it only when
     * something moved, so a no-op swipe keeps the earlier undo point.
     */
    private void saveUndoState() {
        grid.saveTiles();
        canUndo = true;
        lastScore = bufferScore;
        lastGameState = bufferGameState;
    }

    /**
     * Stages the board, score and state at the start of a move without touching the committed undo
     * values.
     */
    private void prepareUndoState() {
        grid.prepareSaveTiles();
        bufferScore = getScore();
        bufferGameState = gameState;
    }

    /**
     * Restores the committed board, score and state once; it does nothing after a replay until the
     * player moves, because the retry flag stays set until move clears it.
     */
    public void revertUndoState() {
        if (canUndo && !getRetry_flag()) {
            canUndo = false;
            aGrid.cancelAnimations();
            grid.revertTiles();
            setScore(lastScore);
            gameState = lastGameState;
            mView.refreshLastTime = true;
            mView.invalidate();
            manage.updateScore(getHigh_Score(),getScore());
        }
    }



    /**
     * True only for states 1 and 3: 0 and 2 are even, and GAME_LOST (-1) fails the positive check.
     */
    public boolean gameWon() {
        return (gameState > 0 && gameState % 2 != 0);
    }

    public boolean gameLost() {
        return (gameState == GAME_LOST);
    }

    /**
     * False once the game is won or lost; move ignores input in both cases.
     */
    public boolean isActive() {
        return !(gameWon() || gameLost());
    }

    /**
     * Resets the shared player and prepares the given raw track synchronously; errors are printed
     * and the player is left in whatever state the failing step left it.
     */
    private void dangermode_bg(int type){
        try{
            player.reset();
            AssetFileDescriptor assetFileDescriptor = mContext.getResources().openRawResourceFd(type);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            player.prepare();
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Switches the background track when the spare-cell count crosses danger_limit and returns
     * true only when it switched.
     */
    public boolean check_dangerous(){
        // One less than the empty cells, so in move, where this runs before the new tile spawns,
        // it matches the board after the spawn. Example: 4 empty cells give 3, which is at the
        // limit and enters danger mode.
        int freeCells = grid.getAvailableCells().size()-1;

        LogUtils.i("data", "AvaulablecellSize", " AvaulablecellSize:"+ freeCells);
        if(freeCells <= danger_limit && !danger_flag ){
            dangermode_bg(R.raw.bg_fast);
            danger_flag=true;
            LogUtils.i("pos1", "MODE","DangerMode!!!!!");
            recorddangerMode(true);
            return true;
        }else if(freeCells >danger_limit && danger_flag){
            dangermode_bg(R.raw.bg);
            danger_flag = false;
            recorddangerMode(false);
            LogUtils.i("pos1", "MODE","throw out dangermod!!!!!");
            return true;
        }
        return false;
    }
    /**
     * Direction indexes getVector: 0 up, 1 right, 2 down, 3 left. Tiles are visited from the edge
     * they move toward, each slides to its farthest free cell or merges with an equal neighbour,
     * and a real move triggers the follow-up steps.
     */
    public void move(int direction) {
        // Any swipe, even one that moves nothing, clears the retry flag and so re-enables undo.
        setRetry_flag(false);
        // Unfinished animations are dropped so new ones start from the updated board.
        aGrid.cancelAnimations();
        if (!isActive()) {
            return;
        }
        prepareUndoState();
        Cell vector = getVector(direction);
        List<Integer> traversalsX = buildTraversalsX(vector);
        List<Integer> traversalsY = buildTraversalsY(vector);
        boolean moved = false;
        boolean merged = false;

        prepareTiles();
        // Reset before the traversal so the congratulation image reflects only merges from this
        // move.
        ad_show_piggy=0;
        for (int xx : traversalsX) {
            for (int yy : traversalsY) {
                Cell cell = new Cell(xx, yy);
                Tile tile = grid.getCellContent(cell);
                if (tile != null) {
                    Cell[] cells = findFarthestPosition(cell, vector);
                    Tile next = grid.getCellContent(cells[1]);
                    // A merge needs an equal level in the blocking cell and a blocker that was not
                    // itself produced by a merge this move; levels add one, so two level 3 tiles
                    // make a level 4 tile.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        Tile merged_tile = new Tile(cells[1], tile.getValue() + 1);
                        // A new best level is saved as the larger of the loaded level and the
                        // current one, which the next game's locked start tile reads.
                        if(merged_tile.getValue() > current_high_level){
                            current_high_level = merged_tile.getValue();
                            LogUtils.v("data", "current high:", "" + current_high_level);
                            Config.put(mContext, "before_high", Math.max(before_high_level, current_high_level));
                        }
                        merged_tile.setMergedFrom(new Tile[]{tile, next});

                        // Merges of level 7 or more raise the congratulation flag and keep the
                        // largest such level for the image.
                        if(merged_tile.getValue() >= start_ad) {
                            merged_flag = true;
                            if(ad_show_piggy < merged_tile.getValue())
                                ad_show_piggy = merged_tile.getValue();
                        }

                        // The merged tile replaces the blocker's cell, the source tile is removed,
                        // and its coordinates are moved to the merge cell so positionsEqual below
                        // reports it as moved.
                        grid.insertTile(merged_tile);
                        grid.removeTile(tile);
                        // Update the position
                        tile.updatePosition(cells[1]);

                        int[] extras = {xx, yy};
                        aGrid.startAnimation(merged_tile.getX(), merged_tile.getY(), MOVE_ANIMATION,
                                MOVE_ANIMATION_TIME, 0, extras);
                        aGrid.startAnimation(merged_tile.getX(), merged_tile.getY(), MERGE_ANIMATION,
                                SPAWN_ANIMATION_TIME, MOVE_ANIMATION_TIME, null);
                        // Update the score

                        setScore(getScore() + merged_tile.getValue() * 10);
                        setHighScore(Math.max(getScore(), getHigh_Score()));
                        // The win threshold depends on the mode through winValue; gameState++
                        // moves to the matching won state and endGame shows the win dialog.
                        if (merged_tile.getValue() >= winValue() && !gameWon()) {
                            gameState++; // set the state to won or ENDLESS_WON
                            endGame();
                        }
                        merged = true;
                    } else {
                        // No merge: the tile goes to the last free cell before the obstacle, which
                        // may be its own cell.
                        moveTile(tile, cells[0]);

                        int[] extras = {xx, yy, 0};
                        aGrid.startAnimation(cells[0].getX(), cells[0].getY(), MOVE_ANIMATION,
                                MOVE_ANIMATION_TIME, 0, extras);
                    }
                    // Tile is passed where a Cell is expected; a changed position marks the move
                    // as real.
                    if (!positionsEqual(cell, tile)) {
                        moved = true;
                    }

                }
            }
        }
        // The merge sound plays once per move, and only when the effect volume is above zero.
        if (merged && volume > 0.0) {
            soundpool.play(MERGE, volume, volume, 2, 0, 1.2F);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MERGE =soundpool.load(mContext, R.raw.bell, 1);
            }
        }
        // The flag is moved into merged_flag_step2 so the later ad close runs the score checks
        // once, and the dialog is shown right away.
        if(merged_flag){
            merged_flag=false;
            merged_flag_step2=true;
            showCongratulation();

        }
        // Only a real move runs the danger check, updates the score display, commits undo, spawns
        // a tile and checks for loss; the spawn comes after the undo commit.
        if (moved) {
            check_dangerous();
            manage.updateScore(getHigh_Score(), getScore());
            saveUndoState();
            addRandomTile(false);
            checkLose();
        }
        // Redraws in every case, including a swipe that moved nothing.
        mView.resyncTime();
        mView.invalidate();
    }


    /**
     * Replaces any dialog still showing; the replaced one is cancelled with cancle_with_no_ad set
     * so it does not request an ad. Cancelling the new dialog shows an interstitial unless the
     * "reduce" preference is on.
     */
    private synchronized void showCongratulation(){
        if(dialog_congratulation != null && dialog_congratulation.isShowing()){
            cancle_with_no_ad=true;
            dialog_congratulation.cancel();
        }
        try{
            dialog_congratulation=new Dialog(mContext, R.style.mydialog);
            View view = View.inflate(mContext, R.layout.congratulation, null);
            ((ImageView)view.findViewById(R.id.content_image)).setImageResource(getImageResource());
            view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_congratulation.cancel();
                }
            });

            dialog_congratulation.setContentView(view);
            dialog_congratulation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(!(Config.getBoolean(mContext, "reduce",false))){
                        if(!cancle_with_no_ad) {
                            show_Ad(false);
                        }
                    }
                }
            });
            dialog_congratulation.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    cancle_with_no_ad=false;
                }
            });
            dialog_congratulation.show();

        }catch (Exception e) {
            e.printStackTrace();
            Common.getError2DB(mContext, e, 0);
        }
    }
    /**
     * Maps ad_show_piggy to a picture: 0 gives p_00, 1 to 15 give pp_01 to pp_15, and 16 or more
     * give pp_16. In move it is at least 7 when the dialog is shown.
     */
    private int getImageResource(){

        switch (ad_show_piggy){
            case 0: return R.drawable.p_00;
            case 1: return R.drawable.pp_01;
            case 2: return R.drawable.pp_02;
            case 3: return R.drawable.pp_03;
            case 4: return R.drawable.pp_04;
            case 5: return R.drawable.pp_05;
            case 6: return R.drawable.pp_06;
            case 7: return R.drawable.pp_07;
            case 8: return R.drawable.pp_08;
            case 9: return R.drawable.pp_09;
            case 10: return R.drawable.pp_10;
            case 11: return R.drawable.pp_11;
            case 12: return R.drawable.pp_12;
            case 13: return R.drawable.pp_13;
            case 14: return R.drawable.pp_14;
            case 15: return R.drawable.pp_15;
            default: return R.drawable.pp_16;
        }
    }
    /**
     * The game is lost only when the board is full, no neighbours match and the game has not been
     * won; the ranking is refreshed and the fade runs.
     */
    public void checkLose() {
        if (!movesAvailable() && !gameWon()) {
            gameState = GAME_LOST;
            soundpool.play(LOSE, volume, volume, 2, 0, 1.0F);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LOSE =soundpool.load(mContext, R.raw.fail, 1);
            }
            manage.updateRank(false);
            endGame();
        }
    }


    /**
     * Persisted so other code can tell whether the lose dialog is open; its cancel listener clears
     * it.
     */
    public void setShow_lose_dialog(boolean flag){
        Config.put(mContext,"showlosedialog",flag);
    }
    public boolean getShow_lose_dialog(){
        return Config.getBoolean(mContext,"showlosedialog",false);
    }
    /**
     * Font shared by the lose dialog, its ranking rows and the connection prompts; it is loaded on
     * first use where a caller finds it null.
     */
    private Typeface typeFace;
    /**
     * Fills each ranking row with rank, nickname, score and flag from the server Score items.
     */
    private class Ranking_Adapter extends Common_Adapter<Score> {

        public Ranking_Adapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void getDefaultView(Common_Viewholder holder, int position, Score item) {
            try {
                // An empty nickname is shown as "Anonymous".
                String nick_name = item.nm;
                if (!(TextUtils.isEmpty(nick_name)))
                    nick_name = item.nm;
                else
                    nick_name = "Anonymous";
                TextView name=holder.getView(R.id.ranking_name);
                TextView score=holder.getView(R.id.ranking_score);
                name.setText(item.rk + ". " + nick_name);
                score.setText(item.sc);
                if(typeFace!=null) {
                    name.setTypeface(typeFace);
                    score.setTypeface(typeFace);
                }
                // Uses the row's country code when present and the device locale's country
                // otherwise.
                String country = Locale.getDefault().getCountry();
                if (!(TextUtils.isEmpty(item.cc)))
                    country = item.cc;
                holder.setImageResource(R.id.ranking_country, getCountrySource(country));
            }catch (Exception e){
                e.printStackTrace();
                Common.getError2DB(mContext, e, -1);
            }
        }

        /**
         * Returns null; only the default row view is used by this adapter.
         */
        @Override
        public View getOtherView(View convertView, int position, ViewGroup parent) {
            return null;
        }
    }
    private Ranking_Adapter adapter;
    /**
     * Shows the ranking dialog with the player's best and current score, pauses music, saves the
     * board when the game has ended, and loads the ranking from the server. mark_continue shows a
     * close button; without it the dialog can be left only through a replay button or sharing.
     */
    public void show_losedialog(final boolean mark_continue) {
        try {
            setShow_lose_dialog(true);
            try{
                if(player != null) {
                    player.pause();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The font is loaded again on each call and stored in the shared field used by the
            // adapter.
            typeFace= Typeface.createFromAsset(mContext.getAssets(), "BPreplayBold.otf");
            final Dialog dialog = new Dialog(mContext, R.style.mydialog);
            final View layout = View.inflate(mContext, R.layout.ranking_dialog, null);
            TextView share_rank = layout.findViewById(R.id.sharerank);
            share_rank.setTypeface(typeFace);
            TextView newgame = layout.findViewById(R.id.newgame);
            newgame.setTypeface(typeFace);
            TextView starthigh = layout.findViewById(R.id.starthigh);
            starthigh.setTypeface(typeFace);
            final ImageView cancle = layout.findViewById(R.id.ranking_cancle);
            if (mark_continue) {
                cancle.setVisibility(View.VISIBLE);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            } else
                cancle.setVisibility(View.GONE);
            layout.findViewById(R.id._ranking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manage.captureAndShare(layout);
                }
            });
            // Replay from level 1: resets the saved best level to 1 before newGame, so the locked
            // start tile is level 1.
            layout.findViewById(R.id._replay_first).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                        // check_reset runs first so a pending score reset from the server is
                        // applied before newGame carries scores into the high score.
                        check_reset();
                        Config.put(mContext, "before_high", 1);
                        // Set before newGame so the score is zeroed and undo stays blocked until
                        // the next move.
                        setRetry_flag(true);
                        dialog.cancel();
                        grid.clearGrid();
                        grid.clearUndoGrid();
                        newGame();
                        // Re-evaluates danger mode against the fresh board, switching back to the
                        // normal track if the last game ended in danger mode.
                        check_dangerous();
                        show_rewardvideo();
                }
            });
            // Replay keeping the saved best level, so the new game starts with a tile at that
            // level.
            layout.findViewById(R.id._replay_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                        check_reset();
                        setRetry_flag(true);
                        dialog.cancel();
                        grid.clearGrid();
                        grid.clearUndoGrid();
                        newGame();
                        check_dangerous();
                        show_rewardvideo();
                    }
            });
            // On close the lose flag is cleared and music resumes unless it is muted or already
            // playing.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setShow_lose_dialog(false);

                    try {
                        if (player != null && !player.isPlaying() && !getMute_bg()) {
                            player.start();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Common.getError2DB(mContext, e, -1);
                    }
                }
            });
            final ListView ranking_list = layout.findViewById(R.id.ranking_list);
            adapter = new Ranking_Adapter(mContext, R.layout.ranking_item);
            // The list starts empty and is filled when the ranking request returns.
            ArrayList<Score> scores=new ArrayList<>();

            adapter.setmDatas(scores);
            ranking_list.setAdapter(adapter);
            final TextView name = layout.findViewById(R.id.ranking_name);
            final TextView end_score = layout.findViewById(R.id.ranking_score);
            final TextView myscore_is = layout.findViewById(R.id.myscore_is);
            final TextView myscore = layout.findViewById(R.id.myscore);
            final ImageView country = layout.findViewById(R.id.ranking_country);
            // Shows the stored rank ("mr") and nickname, falling back to "??" and "Your best".
            name.setText(Config.getString(mContext, "mr","??") + ". " + Config.getString(mContext, "donpush_nickname", "Your best"));
            end_score.setText(getHigh_Score() + "");
            myscore.setText(getScore() + "");
                if(typeFace!=null) {
                    name.setTypeface(typeFace);
                    end_score.setTypeface(typeFace);
                    myscore.setTypeface(typeFace);
                    myscore_is.setTypeface(typeFace);
                }
            country.setImageResource(getCountrySource(Config.getString(mContext, "country_code", Locale.getDefault().getCountry())));
            dialog.setContentView(layout);
            // Consumes every key, including back, so the dialog cannot be dismissed by keys.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            dialog.setCanceledOnTouchOutside(false);

            MainActivity.match_dialog_size(mContext, dialog);
            dialog.show();
            // When the game has ended, each cell's level is stored under the key "x y" and the
            // undo board under "undox y", with 0 for an empty cell.
            if (!mark_continue) {
                Tile[][] field = grid.field;
                Tile[][] undoField = grid.undoField;
                Config.put(mContext,"width",field.length);
                Config.put(mContext,"height",field.length);
                for (int xx = 0; xx < field.length; xx++) {
                    for (int yy = 0; yy < field[0].length; yy++) {
                        if (field[xx][yy] != null) {
                            Config.put(mContext, xx + " " + yy, field[xx][yy].getValue());
                        } else {
                            Config.put(mContext, xx + " " + yy, 0);
                        }
                        if (undoField[xx][yy] != null) {
                            Config.put(mContext, "undo" + xx + " " + yy, undoField[xx][yy].getValue());
                        } else {
                            Config.put(mContext, "undo" + xx + " " + yy, 0);
                        }
                    }
                }
            }
            // The progress dialog stays up until the ranking request returns.
            final MyProgressDialog progressDialog = new MyProgressDialog(mContext, R.style.NewDialog2);
            progressDialog.show();
            final PC_ranking pc_ranking = new PC_ranking(mContext);
            pc_ranking.request(mContext, new BaseAPI.NetworkCallbackListener() {

                @Override
                public void onResult() {
                    progressDialog.cancel();
                    final View nonet = View.inflate(mContext, R.layout.no_network, null);
                    TextView no_connect = nonet.findViewById(R.id.no_connect_txt);
                    if(typeFace==null)
                        typeFace = Typeface.createFromAsset(mContext.getAssets(), "BPreplayBold.otf");
                    no_connect.setTypeface(typeFace);
                    // An empty or null result shows the no-network view as a list header;
                    // otherwise the server scores replace the list data.
                    if(pc_ranking.scores == null || pc_ranking.scores.size() == 0){
                        try {
                            ranking_list.addHeaderView(nonet);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Common.getError2DB(mContext, e, 0);
                        }
                    }else{
                        ranking_list.removeHeaderView(nonet);
                        adapter.setmDatas(pc_ranking.scores);
                        adapter.notifyDataSetChanged();
                    }
                    // Shakes the current score once the ranking result arrives.
                    myscore.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.piggy_shake));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Common.getError2DB(mContext, e, 0);
        }
    }

    /**
     * Runs after an ad closes: resumes music unless muted, then, once per qualifying merge, checks
     * for a server score reset, refreshes user info and either prompts the player to connect an
     * account or claims a timed reward.
     */
    public void Adclose_Action(){
            LogUtils.v("data", "data", "Adclose_Action");
            LogUtils.v("data", "data", "merged_flag:" + merged_flag);
            try {
                if (player != null && !player.isPlaying() && !getMute_bg()) {
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Common.getError2DB(mContext, e, R.string.error_happend_message_mediaplayer);
            }
            // Cleared before the network chain starts, so a second ad close does not start another
            // chain.
            if (merged_flag_step2) {
                merged_flag_step2 = false;
                Piggy_manager.checkScore_info(mContext, new Piggy_manager.GetScoreListener() {
                    @Override
                    public void getResult(PC_score pc_score) {
                        // May set the reset flag that check_reset applies at the next replay.
                        check_reset_score(pc_score);
                        User_info user_info = new User_info(mContext);
                        user_info.request(mContext, new BaseAPI.NetworkCallbackListener() {
                            @Override
                            public void onResult() {
                                // An empty "donpush_money" value means no connected account, which
                                // leads to the connection prompt unless "key_root_new" or the
                                // don't-show choice is set.
                                if (TextUtils.isEmpty(Config.getString(mContext, "donpush_money", ""))) {
                                    if (!Config.getBoolean(mContext, "key_root_new", false)&& !Config.getBoolean(mContext, "donpush_dontshow_aler", false)) {
                                        try {
                                            final Dialog dialog = new Dialog(mContext, R.style.mydialog);
                                            final View dialog_content = View.inflate(mContext, R.layout.prompt_connect, null);
                                            final AutofitTextView txt = dialog_content.findViewById(R.id.connect_message);
                                            AutofitTextView dontshow = dialog_content.findViewById(R.id.dontshow);
                                            if (typeFace == null) {
                                                typeFace = Typeface.createFromAsset(mContext.getAssets(), "BPreplayBold.otf");
                                            }
                                            txt.setTypeface(typeFace);
                                            dontshow.setTypeface(typeFace);
                                            // The prompt text is shown on two lines.
                                            txt.setLines(2);
                                            final CheckBox dontshow_check = dialog_content.findViewById(R.id.don_show_again);
                                            // Tapping anywhere on the row toggles the checkbox.
                                            dialog_content.findViewById(R.id.don_show_again_layout).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dontshow_check.setChecked(!dontshow_check.isChecked());
                                                }
                                            });


                                            // Connect: starts the account link, then fetches
                                            // account info and checks again whether money data is
                                            // now present.
                                            dialog_content.findViewById(R.id.promt_connect).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.cancel();
                                                    final Piggy_manager piggy_manager = new Piggy_manager();
                                                    piggy_manager.start(mContext, false, new Piggy_manager.ActionListener() {
                                                        @Override
                                                        public void action() {
                                                            piggy_manager.getPiggy_info(mContext);
                                                            User_info user_info = new User_info(mContext);
                                                            user_info.request(mContext, new BaseAPI.NetworkCallbackListener() {
                                                                @Override
                                                                public void onResult() {
                                                                    // With account data present the view is refreshed
                                                                    // and the same timed reward check as below runs;
                                                                    // otherwise a login prompt is shown.
                                                                    if (!(TextUtils.isEmpty(Config.getString(mContext, "donpush_money", "")))) {
                                                                        manage.updateView(false);
                                                                        int nx_s = Config.getInt(mContext, "nx_s", 100);
                                                                        // The reward is claimed when timer_count has reached
                                                                        // nx_s (default 100) or a timer error was flagged,
                                                                        // and no claim is already waiting. Example: nx_s 100
                                                                        // and timer_count 120 schedule a claim.
                                                                        if ((Config.getInt(mContext, "timer_count", 0) >= nx_s || Common.timer_error) && (!delay_give_money_start)) {
                                                                            delay_give_money_start = true;
                                                                            // Handler() binds to the calling thread's Looper;
                                                                            // the claim runs after "delay_time" seconds,
                                                                            // converted to milliseconds.
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    try {
                                                                                        // Cleared when the delayed task runs, so another
                                                                                        // claim can be scheduled.
                                                                                        delay_give_money_start = false;
                                                                                        final PC_post pcpost = new PC_post(mContext);
                                                                                        pcpost.request(mContext, new BaseAPI.NetworkCallbackListener() {
                                                                                            @Override
                                                                                            public void onResult() {
                                                                                                // A non-empty, non-zero rw means a reward was given:
                                                                                                // the coin sound plays and timer_count restarts at
                                                                                                // 0.
                                                                                                if (!(TextUtils.isEmpty(pcpost.rw)) && Integer.parseInt(pcpost.rw) != 0) {
                                                                                                    soundpool.play(COIN, volume, volume, 2, 0, 1);
                                                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                                                                        COIN = soundpool.load(mContext, R.raw.cashcoin, 1);
                                                                                                    Config.put(mContext, "timer_count", 0);
                                                                                                }
                                                                                                final User_info user_info = new User_info(mContext);
                                                                                                user_info.request(mContext, new BaseAPI.NetworkCallbackListener() {
                                                                                                    @Override
                                                                                                    public void onResult() {
                                                                                                        // The same rw test decides whether updateView shows
                                                                                                        // the reward.
                                                                                                        boolean rewarded;
                                                                                                        if (TextUtils.isEmpty(pcpost.rw))
                                                                                                            rewarded = false;
                                                                                                        else if (Integer.parseInt(pcpost.rw) != 0)
                                                                                                            rewarded = true;
                                                                                                        else
                                                                                                            rewarded = false;
                                                                                                        manage.updateView(rewarded);
                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        });
                                                                                    } catch (Exception e) {
                                                                                    }
                                                                                }
                                                                            }, Config.getInt(mContext, "delay_time", 0) * 1000);
                                                                        }
                                                                    } else {
                                                                        try {
                                                                            // Login prompt: confirm opens the account app
                                                                            // through Piggy_manager.startApp, cancel just closes
                                                                            // it.
                                                                            final Dialog connect = new Dialog(mContext, R.style.mydialog);
                                                                            View view = View.inflate(mContext, R.layout.hard_accele, null);
                                                                            AutofitTextView message = view.findViewById(R.id.message);
                                                                            message.setTypeface(typeFace);
                                                                            message.setText(R.string.login_donpush);

                                                                            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    connect.cancel();
                                                                                    piggy_manager.startApp(mContext);
                                                                                }
                                                                            });
                                                                            view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    connect.cancel();
                                                                                }
                                                                            });
                                                                            connect.setContentView(view);
                                                                            connect.show();
                                                                        } catch (Exception e) {
                                                                            // If the prompt cannot be built, a toast asks for
                                                                            // login and the account app is opened directly.
                                                                            Toast.makeText(mContext, R.string.need_login, Toast.LENGTH_LONG).show();
                                                                            piggy_manager.startApp(mContext);
                                                                            Common.getError2DB(mContext, e, -1);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                            dialog_content.findViewById(R.id.prompt_cancle).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.cancel();
                                                }
                                            });
                                            // The checkbox state is saved on every cancel, so
                                            // unchecking it re-enables the prompt.
                                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (dontshow_check.isChecked()) {
                                                        Config.put(mContext, "donpush_dontshow_aler", true);
                                                    }else{
                                                        Config.put(mContext, "donpush_dontshow_aler", false);
                                                    }
                                                }
                                            });
                                            // Keys are consumed, so only the prompt's buttons
                                            // close it.
                                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    return true;
                                                }
                                            });
                                            dialog.setContentView(dialog_content);
                                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    return true;
                                                }
                                            });
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Common.getError2DB(mContext, e, 0);
                                        }
                                    }
                                } else {
                                    // Account already connected: skips the prompt and goes
                                    // straight to the timed reward claim.
                                    int nx_s = Config.getInt(mContext, "nx_s", 100);
                                    if ((Config.getInt(mContext, "timer_count", 0) >= nx_s || Common.timer_error) && (!delay_give_money_start)) {
                                        delay_give_money_start = true;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                delay_give_money_start = false;
                                                try {
                                                    final PC_post pcpost = new PC_post(mContext);
                                                    pcpost.request(mContext, new BaseAPI.NetworkCallbackListener() {
                                                        @Override
                                                        public void onResult() {
                                                            if (!(TextUtils.isEmpty(pcpost.rw)) && Integer.parseInt(pcpost.rw) != 0) {
                                                                // The coin sound plays at a 1.2 rate here, against 1
                                                                // in the claim after connecting.
                                                                soundpool.play(COIN, volume, volume, 2, 0, 1.2F);
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                                    COIN = soundpool.load(mContext, R.raw.cashcoin, 1);
                                                                Config.put(mContext, "timer_count", 0);
                                                            }
                                                            User_info user_info = new User_info(mContext);
                                                            user_info.request(mContext, new BaseAPI.NetworkCallbackListener() {
                                                                @Override
                                                                public void onResult() {
                                                                    boolean rewarded = false;
                                                                    if (TextUtils.isEmpty(pcpost.rw))
                                                                        rewarded = false;
                                                                    else if (Integer.parseInt(pcpost.rw) != 0)
                                                                        rewarded = true;
                                                                    else
                                                                        rewarded = false;
                                                                    manage.updateView(rewarded);
                                                                }
                                                            });
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, Config.getInt(mContext, "delay_time", 0) * 1000);
                                    }
                                }
                            }
                        });
                    }
                });
            }


            LogUtils.i("pos1", "InterstitialAd", "onAdClosed");
    }
    /**
     * True from an ad request until its close callback runs.
     */
    public static boolean mark_ad_shoing=false;
    /**
     * Pauses music and requests a rewarded ad; closing it runs Adclose_Action, and opening it
     * pauses music again in case it was resumed.
     */
    public void show_rewardvideo(){

        mark_ad_shoing=true;
        try{
            if(player != null)
                player.pause();
        }catch (Exception e){
            e.printStackTrace();
            Common.getError2DB(mContext, e, -1);
        }
        manage.showRewardAd(new AdLoadCallback() {
            @Override
            public void onAdClose() {
                mark_ad_shoing=false;
                Adclose_Action();
            }

            @Override
            public void onAdOpen() {
                if(player != null && player.isPlaying())
                    player.pause();
            }
        });
    }

    /**
     * Pauses music and requests an interstitial; on close it either ends the activity (exit) or
     * runs Adclose_Action.
     */
    public void show_Ad(boolean exit){
        mark_ad_shoing=true;
        isExit=exit;
        try{
            if(player != null)
                player.pause();
        }catch (Exception e){
            e.printStackTrace();
            Common.getError2DB(mContext, e, -1);
        }
        manage.showAd(exit, new AdLoadCallback() {
            @Override
            public void onAdClose() {
                mark_ad_shoing=false;
                if(isExit) {
                    if(manage != null)
                        manage.pause_game();
                    // If the context is not a MainActivity the cast throws, and the process exits
                    // instead.
                    try {
                        ((MainActivity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.exit(0);
                    }
                }else{
                    Adclose_Action();
                }
            }

            @Override
            public void onAdOpen() {
                if(player != null && player.isPlaying())
                    player.pause();
            }
        });
    }
    private void flag() {
    }

    /**
     * Starts the global fade, saves the high score if the current score reached it, and shows a
     * "Game Win" dialog when the game is won.
     */
    private void endGame() {
        aGrid.startAnimation(-1, -1, FADE_GLOBAL_ANIMATION, NOTIFICATION_ANIMATION_TIME, NOTIFICATION_DELAY_TIME, null);
        if(getScore()>=getHigh_Score()){
            setHighScore(getScore());
        }
        if(gameWon()){
            new AlertDialog.Builder(mContext)
                    .setTitle("Info")
                    .setMessage("Game Win")
                    .setPositiveButton("Confirm", null)
                    .create()
                    .show();
        }
    }

    public void replay_music() {
    }

    /**
     * Maps a direction 0 to 3 to a step vector; other values throw ArrayIndexOutOfBoundsException.
     */
    private Cell getVector(int direction) {
        Cell[] map = {
                new Cell(0, -1), // up
                new Cell(1, 0),  // right
                new Cell(0, 1),  // down
                new Cell(-1, 0)  // left
        };
        return map[direction];
    }

    /**
     * Columns run 0..3, reversed for a rightward move so the tile nearest the right edge moves
     * first and the others slide into the cells it frees.
     */
    private List<Integer> buildTraversalsX(Cell vector) {
        List<Integer> traversals = new ArrayList<Integer>();

        for (int xx = 0; xx < numSquaresX; xx++) {
            traversals.add(xx);
        }
        if (vector.getX() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    /**
     * Rows run 0..3, reversed for a downward move, for the same reason as the columns.
     */
    private List<Integer> buildTraversalsY(Cell vector) {
        List<Integer> traversals = new ArrayList<Integer>();

        for (int yy = 0; yy < numSquaresY; yy++) {
            traversals.add(yy);
        }
        if (vector.getY() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    /**
     * Steps from the cell along the vector while the next cell is inside the board and empty.
     * Returns the last free cell and the first blocking cell. Moving up from (0,2) with (0,1) and
     * (0,0) empty gives (0,0) and (0,-1), the second being outside the board.
     */
    private Cell[] findFarthestPosition(Cell cell, Cell vector) {
        Cell previous;

        // Progress towards the vector direction until an obstacle is found
        do {
            previous = cell;
            cell = new Cell(previous.getX()+vector.getX(), previous.getY()+vector.getY());
        } while (grid.isCellWithinBounds(cell) &&
                grid.isCellAvailable(cell));

        return new Cell[] { previous, cell };
    }

    /**
     * Any empty cell or any adjacent pair of equal levels leaves a move open.
     */
    private boolean movesAvailable() {
        return grid.isCellsAvailable() || tileMatchesAvailable();
    }

    /**
     * Checks all four neighbours of every occupied cell and returns on the first equal pair.
     */
    private boolean tileMatchesAvailable() {
        Tile tile;

        for (int xx = 0; xx < numSquaresX; xx++) {
            for (int yy = 0; yy < numSquaresY; yy++) {
                tile = grid.getCellContent(new Cell(xx, yy));

                if (tile != null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Cell vector = getVector(direction);
                        Cell cell = new Cell(xx + vector.getX(), yy + vector.getY());

                        Tile other = grid.getCellContent(cell);

                        if (other != null && other.getValue() == tile.getValue()) {
                            return true; // 두타일이 서로 일치하면
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean positionsEqual(Cell first, Cell second) {
        return first.getX() == second.getX() && first.getY() == second.getY();
    }



    /**
     * Normal mode wins at level 30; endless mode wins at endingMaxValue.
     */
    private int winValue() {
        if (!canContinue()) {
            return endingMaxValue;
        } else {
            return startingMaxValue;
        }
    }


    /**
     * Applies a pending server reset flag once: clears it, zeroes score and high score, and
     * refreshes the display.
     */
    public void check_reset(){
        boolean reset_flag = Config.getBoolean(mContext, "reset_flagta", false);
        if(reset_flag){
            Config.put(mContext, "reset_flagta", false);
            setScore(0);
            setHighScore(0);
            manage.updateScore(getScore(), getHigh_Score());
        }
    }

    /**
     * A server reset time newer than the stored one is recorded; if "start_resetta" is on, a reset
     * is scheduled for check_reset and an alert shown. Returns true only when a reset was
     * scheduled.
     */
    private boolean check_reset_score(PC_score pc_score){
        boolean reset=false;
        if(Config.getLong(mContext, "reset_timeta", 0)<pc_score.reset_time){

            if(Config.getBoolean(mContext,"start_resetta",false)) {
                Config.put(mContext, "reset_flagta", true);
                Utils_Alert.showAlertDialog(mContext, android.R.string.dialog_alert_title, R.string.reset_score, false, android.R.string.ok, null, 0, null, null);
                reset=true;
            }
            Config.put(mContext,"reset_timeta",pc_score.reset_time);

        }
        return reset;
    }
    /**
     * GAME_ENDLESS makes the game active again and sends the next win check to endingMaxValue.
     */
    public void setEndlessMode() {
        gameState = GAME_ENDLESS;
        mView.invalidate();
        mView.refreshLastTime = true;
    }

    /**
     * False only in the two endless states; winValue uses it to pick the win level.
     */
    public boolean canContinue() {
        return !(gameState == GAME_ENDLESS || gameState == GAME_ENDLESS_WON);
    }
    /**
     * Looks up the flag file name for a country code in the database and resolves it as a
     * drawable; getIdentifier gives 0 for an unknown name. If an exception is thrown before the
     * lookup finishes, the kr flag is returned.
     */
    public int getCountrySource(String code){

        int source=R.drawable.kr;
        try{
            country.openDB();
            String candidate = country.getFileName(code).toLowerCase().trim();
            LogUtils.v("dev_log", "data", candidate+"--");
            source = mContext.getResources().getIdentifier(candidate, "drawable", mContext.getPackageName());
            country.closeDB();
        }catch (Exception e){
            e.printStackTrace();
        }

        return source;
    }
    /**
     * Treats the lowercased, trimmed code itself as a drawable name and returns 0 when no such
     * drawable exists.
     */
    public int getCountrySource_filename(String code){
        String candidate = code.toLowerCase().trim();
        LogUtils.v("dev_log", "data", candidate+"--");
        return mContext.getResources().getIdentifier(candidate, "drawable", mContext.getPackageName());
    }


}
