package com.galrerel.piggy2048.original;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The dialogs the game has shown, found by a view id their layout holds. */
final class ShownDialogs {
    private ShownDialogs() {
    }

    /** The latest showing dialog that holds a view with this id. */
    static Dialog showing(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog, so the latest showing dialog wins when several hold the
        // same id. Dismissed dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        // Fails with the id in the message rather than returning null.
        throw new AssertionError("no dialog showing with id " + id);
    }

    static boolean anyShowing(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }
}
