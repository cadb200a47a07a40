/*
 * Draws a tile-sliding number-merge board and its animations. onSizeChanged computes the layout,
 * pre-renders one bitmap per tile value and renders the empty board into a full-size background
 * bitmap. onDraw copies that background, then draws every occupied cell, scaled or offset by its
 * active animation. While animations run, onDraw invalidates only the board area and calls tick,
 * which advances the animation grid by the elapsed nanoseconds. The layout fields, bitmapCell and
 * background are filled in onSizeChanged and read in onDraw, so drawing depends on a size change
 * having happened first.
 */
package com.galrerel.piggy2048;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galrerel.piggy2048.common.LogUtils;

import java.util.ArrayList;


public class MainView extends View {


    private Drawable backgroundRectangle;
    private Drawable lightUpRectangle;
    private Drawable fadeRectangle;

    private int bodyStartYAll;
    private int eYAll;
    private int sYAll;
    public MainGame game;


    public boolean hasSaveState = false;

    /**
     * Tile values index bitmapCell and the id table directly, so a value must stay within 0 to
     * 256.
     */
    public final int numCellTypes = 257;

    public boolean continueButtonEnabled = false;


    public int startingX;
    public int startingY;
    public int endingX;
    public int endingY;

    public int iconSize = 0;
    private int iconPaddingSize;

    private int textPaddingSize;
    private int titleStartYAll;
    private int titleWidthHighScore;
    private int titleWidthScore;
    private int cellSize = 0;
    private int gridWidth = 0;

    /**
     * Slot 0 is never filled by createBitmapCells, so it stays null; only values 1 to 256 can be
     * drawn.
     */
    private BitmapDrawable[] bitmapCell = new BitmapDrawable[numCellTypes];
    private Bitmap background = null;

    final static int BASE_ANIMATION_TIME = 100000000;
    static int draw_count = 0;
    /**
     * With these constants the merge scale is 1 + 0.375p - 0.25p² for progress p. It reaches
     * 1.140625 at p = 0.75 and ends at 1.125.
     */
    static final float MERGING_ACCELERATION = (float) -0.5;
    static final float INITIAL_VELOCITY = (1 - MERGING_ACCELERATION) / 4;

    /**
     * lastFPSTime is the baseline that tick measures from; resyncTime resets it to now.
     */
    long lastFPSTime = System.nanoTime();
    long currentTime = System.nanoTime();

    /**
     * Makes sure only one full-view invalidate happens once the game stops being active.
     */
    boolean refreshLastTime = true;

    public MainView(Context context, MainGame.Manage manage) {
        super(context);

        Resources resources = context.getResources();

        game = new MainGame(context, this);
        // setManage must come before newGame, because the score update below reads the game's
        // manage object.
        game.setManage(manage);
        try {
            backgroundRectangle = resources.getDrawable(R.drawable.background_rectangle);
            lightUpRectangle = resources.getDrawable(R.drawable.light_up_rectangle);
            fadeRectangle = resources.getDrawable(R.drawable.fade_rectangle);
        } catch (Exception e) {
            System.out.println("Error getting assets?");
        }
        setOnTouchListener(new InputListener(this));


        if (manage == null) {
            LogUtils.e("pos1", "", "manage null");
        }

        game.newGame();
        game.getManage().updateScore(game.getHigh_Score(), game.getScore());
    }

    Paint paint = new Paint();

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawBitmap(background, 0, 0, paint);
        drawCells(canvas);

        // Advancing the clock after requesting the redraw means the next frame draws with updated
        // animation progress.
        if (game.aGrid.isAnimationActive()) {
            invalidate(startingX, startingY, endingX, endingY);
            tick();
        } else if (!game.isActive()) {
            if (refreshLastTime) {
                invalidate();
                refreshLastTime = false;
            }
        }

        // draw_count is static and post-incremented, so only the first three frames across all
        // instances run this check. An elapsed time strictly between 400 and 10000 ms since
        // InputListener.starttime calls setHardA(false).
        if (InputListener.first_init_rapid && draw_count++ < 3) {
            long time = System.currentTimeMillis() - InputListener.starttime;
            if (time > 400 && time < 10000) {
                game.getManage().setHardA(false);
            }
            LogUtils.i("data", "MOVE COST TIME", "time:" + time);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The order matters. getLayout sets cellSize, which createBitmapCells needs for its bitmap
        // size. It also sets the board bounds that createBackgroundBitmap paints.
        getLayout(w, h);
        createBitmapCells();
        createBackgroundBitmap(w, h);
    }

    private void drawDrawable(Canvas canvas, Drawable draw, int startingX, int startingY, int endingX, int endingY) {
        draw.setBounds(startingX, startingY, endingX, endingY);
        draw.draw(canvas);
    }


    private void drawBackground(Canvas canvas) {
        drawDrawable(canvas, backgroundRectangle, startingX, startingY, endingX, endingY);
    }

    private void drawBackgroundGrid(Canvas canvas) {
        Drawable emptyCell = getResources().getDrawable(R.drawable.p_00);

        for (int xx = 0; xx < game.numSquaresX; xx++) {
            for (int yy = 0; yy < game.numSquaresY; yy++) {
                // For example, with startingX 1, gridWidth 22 and cellSize 242, column 2 starts at
                // 1 + 22 + 264 × 2 = 551.
                int sX = startingX + gridWidth + (cellSize + gridWidth) * xx;
                int eX = sX + cellSize;
                int sY = startingY + gridWidth + (cellSize + gridWidth) * yy;
                int eY = sY + cellSize;

                drawDrawable(canvas, emptyCell, sX, sY, eX, eY);
            }
        }
    }

    private void drawCells(Canvas canvas) {
        for (int xx = 0; xx < game.numSquaresX; xx++) {
            for (int yy = 0; yy < game.numSquaresY; yy++) {
                int sX = startingX + gridWidth + (cellSize + gridWidth) * xx;
                int eX = sX + cellSize;
                int sY = startingY + gridWidth + (cellSize + gridWidth) * yy;
                int eY = sY + cellSize;

                Tile currentTile = game.grid.getCellContent(xx, yy);

                if (currentTile != null) {
                    // Get the value of the tile
                    int value = currentTile.getValue();

                    ArrayList<AnimationCell> animations = game.aGrid.getAnimationCell(xx, yy);

                    AnimationCell animationToPlay;

                    boolean breakHere = false;
                    boolean spawnPending = false;

                    // Any active animation draws the tile itself and sets breakHere, which skips
                    // the static draw below. A spawn animation that is present but not yet active
                    // still sets spawnPending, so the tile stays hidden until its spawn starts.
                    for (int index = animations.size() - 1; index >= 0; index--) {
                        animationToPlay = animations.get(index);
                        int aType = animationToPlay.getAnimationType();

                        // -1: spawn, 1: merge, 0: move
                        if (aType == MainGame.SPAWN_ANIMATION) {
                            spawnPending = true;
                        }
                        if (!animationToPlay.isActive()) {
                            continue;
                        }

                        if (aType == MainGame.SPAWN_ANIMATION) {
                            float percentDone = (float) animationToPlay.getPercentageDone();
                            // Inset shrinks from half a cell to 0 as percentDone goes 0 to 1, so the tile
                            // grows out of the cell centre; cellSize / 2 is integer division.
                            float inset = cellSize / 2 * (1 - percentDone);

                            bitmapCell[value].setBounds((int) (sX + inset), (int) (sY + inset), (int) (eX - inset), (int) (eY - inset));
                            bitmapCell[value].draw(canvas);
                        } else if (aType == MainGame.MERGE_ANIMATION) {
                            double percentDone = animationToPlay.getPercentageDone();
                            float scale = (float) (INITIAL_VELOCITY * percentDone + 1 + MERGING_ACCELERATION * percentDone * percentDone / 2);
                            // A scale above 1 makes the inset negative, so the tile overflows its
                            // cell. For cellSize 100 at p = 1, the inset is 50 × (−0.125) = −6.25,
                            // giving about 6 px extra on each side.
                            float inset = cellSize / 2 * (1 - scale);

                            bitmapCell[value].setBounds((int) (sX + inset), (int) (sY + inset), (int) (eX - inset), (int) (eY - inset));
                            bitmapCell[value].draw(canvas);
                        } else if (aType == MainGame.MOVE_ANIMATION) {
                            double percentDone = animationToPlay.getPercentageDone();
                            // With two or more animations on the cell, the sliding image is drawn
                            // from index value − 1 instead of value.
                            int previousValue = (animations.size() >= 2) ? value - 1 : value;

                            int previousX = animationToPlay.extras[0];
                            int previousY = animationToPlay.extras[1];
                            // The offset pulls the tile back toward its previous cell and shrinks
                            // to 0 as progress reaches 1. For a move from x = 0 to x = 3 with a
                            // step of 264 at p = 0.5, ox = 3 × 264 × (−0.5) = −396.
                            int ox = (int) ((currentTile.getX() - previousX) * (cellSize + gridWidth) * (percentDone - 1) * 1.0);
                            int oy = (int) ((currentTile.getY() - previousY) * (cellSize + gridWidth) * (percentDone - 1) * 1.0);
                            bitmapCell[previousValue].setBounds(sX + ox, sY + oy, eX + ox, eY + oy);
                            bitmapCell[previousValue].draw(canvas);
                        }
                        breakHere = true;
                    }

                    // Draw the tile statically only when it is not animated
                    if (!spawnPending && !breakHere) {
                        bitmapCell[value].setBounds(sX, sY, eX, eY);
                        bitmapCell[value].draw(canvas);
                    }
                }
            }
        }
    }


    private void createBackgroundBitmap(int width, int height) {
        // The bitmap covers the whole view, so onDraw can copy it at (0, 0) each frame before
        // drawing cells.
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        drawBackground(canvas);
        drawBackgroundGrid(canvas);
    }

    private void createBitmapCells() {
        Resources resources = this.getResources();
        int fullTileSize = cellSize;

        int id[] = getCellRectangleIds();

        paint.setTextAlign(Paint.Align.CENTER);
        // Starting at 1 leaves slot 0 empty. Each bitmap is cellSize square, and
        // Bitmap.createBitmap throws if cellSize is still 0, so layout must run first.
        for (int xx = 1; xx < bitmapCell.length; xx++) {
            Bitmap bitmap = Bitmap.createBitmap(fullTileSize, fullTileSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawableCell = resources.getDrawable(id[xx]);

            drawDrawable(canvas, drawableCell, 0, 0, fullTileSize, fullTileSize);
            bitmapCell[xx] = new BitmapDrawable(resources, bitmap);
        }
    }


    private int[] getCellRectangleIds() {
        // Indexes 0 to 20 each get their own drawable. The loop below gives every higher index the
        // p_20 image.
        int id[] = new int[numCellTypes];
        id[0] = R.drawable.p_00;
        id[1] = R.drawable.p_01;
        id[2] = R.drawable.p_02;
        id[3] = R.drawable.p_03;
        id[4] = R.drawable.p_04;
        id[5] = R.drawable.p_05;
        id[6] = R.drawable.p_06;
        id[7] = R.drawable.p_07;
        id[8] = R.drawable.p_08;
        id[9] = R.drawable.p_09;
        id[10] = R.drawable.p_10;
        id[11] = R.drawable.p_11;
        id[12] = R.drawable.p_12;
        id[13] = R.drawable.p_13;
        id[14] = R.drawable.p_14;
        id[15] = R.drawable.p_15;
        id[16] = R.drawable.p_16;
        id[17] = R.drawable.p_17;
        id[18] = R.drawable.p_18;
        id[19] = R.drawable.p_19;
        id[20] = R.drawable.p_20;


        for (int xx = 20; xx < numCellTypes; xx++) {
            id[xx] = R.drawable.p_20;
        }

        return id;
    }


    /**
     * Feeds the animation grid the nanoseconds elapsed since the previous tick or resync, then
     * moves the baseline forward.
     */
    private void tick() {
        currentTime = System.nanoTime();
        game.aGrid.tickAll(currentTime - lastFPSTime);
        lastFPSTime = currentTime;
    }

    /**
     * The next tick measures from this call, so time spent without ticking is not applied as one
     * large step.
     */
    public void resyncTime() {
        lastFPSTime = System.nanoTime();
    }

    private void getLayout(int width, int height) {
        // The cell size is 11/49 of the smaller dimension, and the gap between cells is 1/11 of a
        // cell. For 1080 × 1920, this gives min(242, 431) = 242 for the cell and 22 for the gap.
        int availableSpaceX = (width * 11 / 49);
        int availableSpaceY = (height * 11 / 49);

        int availableSpace = Math.min(availableSpaceX, availableSpaceY);


        cellSize = availableSpace;
        gridWidth = cellSize / 11;

        int marginX = width / 2;
        int marginY = height / 2;

        iconSize = cellSize / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        // The text size matches the cell size, so centerText reflects a cell-high font.
        paint.setTextSize(cellSize);

        double centering = marginX;

        // The board is centred on the view: half its width is (cellSize + gridWidth) × columns / 2
        // plus half a gap. For 4 columns on a 1080-wide view, that gives startingX = 540 − 528 −
        // 11 = 1 and endingX = 1079.
        startingX = (int) (centering - (cellSize + gridWidth) * game.numSquaresX / 2.0 - gridWidth / 2);
        endingX = (int) (centering + (cellSize + gridWidth) * game.numSquaresX / 2.0 + gridWidth / 2);
        centering = marginY;
        startingY = (int) (centering - (cellSize + gridWidth) * game.numSquaresY / 2.0 - gridWidth / 2);
        endingY = (int) (centering + (cellSize + gridWidth) * game.numSquaresY / 2.0 + gridWidth / 2);

        sYAll = (int) (startingY - cellSize * 1.5);

        // bodyStartYAll and textPaddingSize are not assigned in this class, so they read 0 here.
        eYAll = bodyStartYAll + centerText() + textPaddingSize;

        // Resyncing after a layout change keeps the animation clock from counting the time spent
        // before it.
        resyncTime();
    }

    private int centerText() {
        // The ascent is negative, so half of descent plus ascent is the baseline shift that
        // centres text vertically at the current text size.
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }
}
