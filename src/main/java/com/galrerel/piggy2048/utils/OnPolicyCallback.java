/*
 * Callback that reports either onSuccess or onCancle to its caller.
 */
package com.galrerel.piggy2048.utils;

public interface OnPolicyCallback {

    void onSuccess();

    void onCancle();
}
