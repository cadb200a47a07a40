/*
 * Receives the open and close events of ads shown through AdController.
 */
package com.galrerel.piggy2048.utils;

public interface AdLoadCallback {
    void onAdClose();

    void onAdOpen();
}
