package com.galrerel.piggy2048;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a swipe on the board into one move: 0 up, 1 right, 2 down, 3 left, along the longer side
 * of the swipe. Swipes are ignored until game.ready is set (after the intro logo has gone).
 */
public class InputListener implements View.OnTouchListener {

    /** True until the hardware-acceleration choice has been made once (MainActivity sets it). */
    public static boolean first_init_rapid;
    /** When the last move started (ms); MainView times its first draws from it. */
    public static long starttime;

    private final MainView mView;
    private final int minDistance;
    private float startingX;
    private float startingY;
    private boolean moved;

    public InputListener(MainView view) {
        super();
        this.mView = view;
        // Touch slop: the smallest movement the system treats as a drag on this device.
        minDistance = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startingX = event.getX();
                startingY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // One move per touch. After a swipe fires, later MOVE and UP events of the gesture
                // are ignored until the next DOWN.
                if (!moved) {
                    swipe(event.getX() - startingX, event.getY() - startingY);
                }
                return true;
        }
        return true;
    }

    private void swipe(float dx, float dy) {
        if (!mView.game.ready) {
            return;
        }
        // A short swipe leaves moved false, so the same gesture can still become a move as it
        // grows.
        if (Math.max(Math.abs(dx), Math.abs(dy)) < minDistance) {
            return;
        }
        int direction;
        // Ties go horizontal. Screen y grows downward, so a positive dy means down (2).
        if (Math.abs(dx) >= Math.abs(dy)) {
            direction = dx > 0 ? 1 : 3;
        } else {
            direction = dy > 0 ? 2 : 0;
        }
        moved = true;
        starttime = System.currentTimeMillis();
        mView.game.move(direction);
    }
}
