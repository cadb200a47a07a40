/*
 * Listener for an ending popup ad: load result, clicks as Key.ENDING_KEYCODE, opening, closing.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraEndingPopupCallback {
    void onLoadedAdInfo(boolean isSuccess, String message);

    void onClickEvent(Key.ENDING_KEYCODE code);

    void onOpened();

    void onClosed();
}
