package com.fennera.manager;

/**
 * One mediation adapter: its name (lower case: "fennera", "mbadapter", "mbmixadapter",
 * "appbacon") and unit id. These are served by the SDK itself, which draws their ads, so
 * isAdLoad() and show() stay false: only an adapter around another network's SDK would show its
 * own ad, and none is bundled.
 */
public class AdapterObject {
    private final String mName;
    private final String mUnitId;

    public AdapterObject(String name, String unitId) {
        mName = name;
        mUnitId = unitId;
    }

    public String getName() {
        return mName;
    }

    public String getUnitId() {
        return mUnitId;
    }

    /**
     * Always false here. The SDK draws these ads itself, so no caller gets a loaded or shown ad
     * from the adapter.
     */
    public boolean isAdLoad() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
