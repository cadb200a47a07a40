package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.SpManager;

/**
 * The HTML pages of the script ads. Each loads the ad's script from the ad server; when the
 * script cannot be loaded, or finds no ad (it then calls fenneraNoFill()), the page logs
 * "AdapterFailCallback_<no>", which the dialog takes as no fill.
 */
class SciptSource {

    /** A fennera script ad of unit unitId in size ("320_480"). */
    static String getFenneraScript(Context context, String unitId, String size) {
        // e.g. unitId "123" with size "320_480" gives AD_SCRIPT + "123/FENNERA?size=320_480".
        return page(context, unitId, Url.DOMAIN_PROTOCOL + Url.AD_SCRIPT + unitId + "/FENNERA?size=" + size);
    }

    /** A mixer (SSP) script ad; parts is unitId split at "_": media number, then zone. */
    static String getMobMixerScript(Context context, String unitId, String[] parts) {
        // parts needs at least two items; e.g. "55_7" gives AD_SCRIPT + "55/MIXER?zone=7".
        return page(context, parts[0], Url.DOMAIN_PROTOCOL + Url.AD_SCRIPT + parts[0] + "/MIXER?zone=" + parts[1]);
    }

    private static String page(Context context, String no, String scriptUrl) {
        String auid = SpManager.getString(context, "Key.AUID");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>html,body{margin:0;padding:0;width:100%;height:100%;}</style></head><body>"
                + "<div id=\"fennera_ad\"></div>"
                + "<script>var fenneraNo='" + no + "';var fenneraAuid='" + auid + "';"
                + "function fenneraNoFill(){console.log('AdapterFailCallback_'+fenneraNo);}</script>"
                + "<script src=\"" + scriptUrl + "&au_id=" + auid + "\" onerror=\"fenneraNoFill()\"></script>"
                + "</body></html>";
    }
}
