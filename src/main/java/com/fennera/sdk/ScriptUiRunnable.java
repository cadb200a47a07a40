/*
 * Runs InterstitialDialog.UpdateScriptUI later for a script-based mediation adapter. The adapter's
 * name picks the script loader, and its unit id selects the script.
 */
package com.fennera.sdk;

import com.fennera.manager.AdapterObject;

class ScriptUiRunnable implements Runnable {
    final MediationCallback callback;
    final AdapterObject adapter;
    final String unitId;

    ScriptUiRunnable(MediationCallback callback, AdapterObject adapter, String unitId) {
        this.callback = callback;
        this.adapter = adapter;
        this.unitId = unitId;
    }

    @Override
    public void run() {
        callback.runnable.callback.dialog.UpdateScriptUI(adapter.getName(), unitId);
    }
}
