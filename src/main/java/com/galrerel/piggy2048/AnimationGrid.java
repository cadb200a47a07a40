/*
 * Tracks the board's animations. startAnimation files each AnimationCell under its cell or in
 * globalAnimation and counts it. tickAll advances every stored animation by the frame's elapsed
 * time and removes those past delay plus length. isAnimationActive tells the drawing code whether
 * to keep redrawing. activeAnimations must match the number of stored, unfinished animations,
 * which is why cancelAnimations clears the lists and the counter together.
 */
package com.galrerel.piggy2048;

import java.util.ArrayList;

/**
 * The animations running on each cell of the board, plus those of the whole board (x = y = -1).
 * A finished animation is dropped on the next tick.
 */
public class AnimationGrid {
    /**
     * Indexed [x][y] with the sizes given to the constructor; each slot is a list, so one cell can
     * hold several animations at once.
     */
    public ArrayList<AnimationCell>[][] field;
    public ArrayList<AnimationCell> globalAnimation = new ArrayList<AnimationCell>();
    /**
     * Raised by startAnimation, lowered in tickAll as each animation finishes, zeroed by
     * cancelAnimations.
     */
    private int activeAnimations = 0;
    private boolean oneMoreFrame = false;

    @SuppressWarnings("unchecked")
    public AnimationGrid(int x, int y) {
        // Java cannot create a generic array directly, hence the raw ArrayList array and the
        // unchecked suppression.
        field = new ArrayList[x][y];

        for (int xx = 0; xx < x; xx++) {
            for (int yy = 0; yy < y; yy++) {
                field[xx][yy] = new ArrayList<AnimationCell>();
            }
        }
    }

    public void startAnimation(int x, int y, int animationType, long length, long delay, int[] extras) {
        AnimationCell animationToAdd = new AnimationCell(x, y, animationType, length, delay, extras);
        // Only the exact pair (-1, -1) is global; any other coordinate must lie inside the grid,
        // or the field index throws ArrayIndexOutOfBoundsException.
        if (x == -1 && y == -1) {
            globalAnimation.add(animationToAdd);
        } else {
            field[x][y].add(animationToAdd);
        }
        activeAnimations = activeAnimations + 1;
    }

    public void tickAll(long timeElapsed) {
        // Finished animations are gathered and removed after the loops, because removing from a
        // list inside its for-each loop would throw ConcurrentModificationException.
        ArrayList<AnimationCell> cancelledAnimations = new ArrayList<AnimationCell>();
        for (AnimationCell animation : globalAnimation) {
            animation.tick(timeElapsed);
            if (animation.animationDone()) {
                cancelledAnimations.add(animation);
                // Each finished animation lowers the counter exactly once, since it is removed
                // before the next tick can see it again.
                activeAnimations = activeAnimations - 1;
            }
        }

        for (ArrayList<AnimationCell>[] array : field) {
            for (ArrayList<AnimationCell> list : array) {
                for (AnimationCell animation : list) {
                    animation.tick(timeElapsed);
                    if (animation.animationDone()) {
                        cancelledAnimations.add(animation);
                        activeAnimations = activeAnimations - 1;
                    }
                }
            }
        }

        for (AnimationCell animation : cancelledAnimations) {
            cancelAnimation(animation);
        }
    }

    /**
     * Stays true for one frame after the last animation ends, so the view draws the final state.
     */
    public boolean isAnimationActive() {
        // Example: while one animation runs, each call returns true and sets the flag. After
        // tickAll drops the count to 0, the next call returns true and clears the flag, and the
        // call after that returns false.
        if (activeAnimations != 0) {
            oneMoreFrame = true;
            return true;
        } else if (oneMoreFrame) {
            oneMoreFrame = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the grid's own list, so a caller's changes alter the grid without touching
     * activeAnimations.
     */
    public ArrayList<AnimationCell> getAnimationCell(int x, int y) {
        return field[x][y];
    }

    public void cancelAnimations() {
        for (ArrayList<AnimationCell>[] array : field) {
            for (ArrayList<AnimationCell> list : array) {
                list.clear();
            }
        }
        globalAnimation.clear();
        activeAnimations = 0;
    }

    /**
     * remove matches by equals, which neither AnimationCell nor Cell overrides, so only this exact
     * object is removed.
     */
    private void cancelAnimation(AnimationCell animation) {
        if (animation.getX() == -1 && animation.getY() == -1) {
            globalAnimation.remove(animation);
        } else {
            field[animation.getX()][animation.getY()].remove(animation);
        }
    }
}
