/*
 * Holds the ordered adapter list parsed from an ad response and walks it with the cursor mIndex.
 * LoadMediation resets the cursor and calls next, which skips names outside the built-in set and
 * posts the chosen adapter, with the saved response, to the callback on the main thread. A caller
 * calls next again to move past an adapter, and "No fill" is posted only when LoadMediation finds
 * no usable adapter at all. getCurMediationName reads the adapter under the cursor.
 */
package com.fennera.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the adapters that the ad response lists in client[0].mediation
 * ([{"name": "mbadapter", "unitId": "123"}, ...]) one after the other. A response without that
 * list has one "fennera" adapter. Each adapter gets the whole response as its ad data; results
 * reach the callback on the main thread.
 */
public class MediationManager {
    private static final String[] SDK_ADAPTERS = {"fennera", "mbadapter", "mbmixadapter", "appbacon"};

    private final String mAdType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdapterObject> mAdapters = new ArrayList<>();
    private String mAdData;
    private int mIndex = -1;
    private iFenneraMediationCallback mCallback;

    public MediationManager(Context context, JSONObject adResponse, String adType) {
        mAdType = adType;
        init(adResponse);
    }

    public void init(JSONObject adResponse) {
        mAdapters.clear();
        mIndex = -1;
        // The response is kept as a string, so every adapter gets the same text.
        mAdData = adResponse.toString();
        JSONObject client = adResponse.optJSONArray("client") == null ? null : adResponse.optJSONArray("client").optJSONObject(0);
        JSONArray list = client == null ? null : client.optJSONArray("mediation");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null)
                mAdapters.add(new AdapterObject(item.optString("name").toLowerCase(Locale.ROOT), item.optString("unitId")));
        }
        // Without a mediation list, or with one that has no objects, the single default adapter is
        // used.
        if (mAdapters.isEmpty())
            mAdapters.add(new AdapterObject("fennera", ""));
    }

    public void LoadMediation(iFenneraMediationCallback callback) {
        mCallback = callback;
        // Resetting the cursor makes a repeat load start again at the first adapter.
        mIndex = -1;
        if (!next())
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onAdFailedToLoad("No fill");
                }
            });
    }

    /** Starts the next adapter; false when none is left. */
    public boolean next() {
        // Pre-increment moves the cursor before it is read; for [x, fennera], x at 0 is skipped
        // and fennera at 1 is posted, and once the list is used up mIndex equals its size.
        while (++mIndex < mAdapters.size()) {
            final AdapterObject adapter = mAdapters.get(mIndex);
            if (!isSdkAdapter(adapter.getName())) {
                LogPrint.d("MediationManager", mAdType + ": no SDK bundled for adapter " + adapter.getName());
                continue;
            }
            LogPrint.d("MediationManager", mAdType + ": adapter " + adapter.getName());
            // Posting means the callback runs on the main thread after next has returned, with
            // mIndex already set.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onLoadedAdData(mAdData, adapter);
                }
            });
            return true;
        }
        return false;
    }

    public String getCurMediationName() {
        // Before a load (-1) or after the list is used up, this gives "".
        return mIndex >= 0 && mIndex < mAdapters.size() ? mAdapters.get(mIndex).getName() : "";
    }

    private static boolean isSdkAdapter(String name) {
        for (String sdkAdapter : SDK_ADAPTERS)
            if (sdkAdapter.equals(name))
                return true;
        return false;
    }
}
