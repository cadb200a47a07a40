package com.galrerel.piggy2048;

/**
 * One animation on a cell (or on the whole board when x = y = -1). It waits delayTime nanoseconds,
 * then runs for animationTime nanoseconds. extras carries what the drawing needs, e.g. the cell a
 * moving tile came from.
 */
public class AnimationCell extends Cell {
    public final int[] extras;
    private final int animationType;
    private final long animationTime;
    private final long delayTime;
    private long timeElapsed;

    public AnimationCell(int x, int y, int animationType, long length, long delay, int[] extras) {
        super(x, y);
        this.animationType = animationType;
        animationTime = length;
        delayTime = delay;
        this.extras = extras;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void tick(long timeElapsed) {
        this.timeElapsed = this.timeElapsed + timeElapsed;
    }

    public boolean animationDone() {
        // Strictly greater, so the animation is still kept on the tick where elapsed equals delay
        // plus length. With a 100 ns delay and a 200 ns length, it is done only past 300 ns.
        return animationTime + delayTime < timeElapsed;
    }

    public double getPercentageDone() {
        // Negative during the delay, so it is clamped to 0. It is not capped at 1, so the last
        // tick can pass 1.0. With a 100 ns delay, a 200 ns length and 250 ns elapsed, this gives
        // 0.75.
        return Math.max(0, 1.0 * (timeElapsed - delayTime) / animationTime);
    }

    /**
     * False while the delay is still running.
     */
    public boolean isActive() {
        return (timeElapsed >= delayTime);
    }
}
