/*
 * Groups the SDK's shared values: the version string, asset paths for the banner background and
 * close button, numeric status codes for load outcomes, request timeouts, retry intervals,
 * inventory kinds and display modes. Most fields are final. The two config endpoints and the
 * interval array are plain static fields, so they can be reassigned at run time.
 */
package com.rentanix.adlib.platform;

/**
 * Constants shared across the SDK.
 */
public class AdlibConstants {
	public final static String ADLIB_SDK_VERSION = "5.1.2";
	
	public final static String BANNER_BG_IMG = "assets://adlib/adlib_banner_bg.png";
	public final static String INTERS_BTN_CLOSE_IMG = "assets://adlib/adlib_btn_close.png";

	/**
	 * Status codes are grouped by hundreds: 100 for an SDK error, the 200s for no ad, the 300s for
	 * network, 400 for data and 900 for internal. They are declared out of numeric order.
	 */
	public final static int AD_SDK_LOADING = 0;
	public final static int AD_SDK_ERROR = 100;	// AdLib internal exceptional error
	public final static int NO_AD = 200;	// no ad server error
	public final static int NO_QUERY = 201;	// no ad server error - 초기 광고쿼리가 완료되지 않음. 
	public final static int DATA_ERROR = 400;	// wrong data error
	public final static int NETWORK_ERROR = 300;	// network error
	public final static int NETWORK_TIMEOUT_ERROR = 301;	// network error
	public final static int INTERNAL_ERROR = 900;	// SDK internal error
	/**
	 * These are ad-source ids. The interstitial loaders store 21 as the string "21" in their
	 * source list and parse it back to choose the exchange request.
	 */
	public final static int REQ_BANNER_EXCHANGE_AD = 20;
	public final static int REQ_INTERSTITIAL_EXCHANGE_AD = 21;

	public final static String PREFERENCE_NAME = "com.adlibr";

	/**
	 * The sign carries the outcome: negative means the dialog failed to load, positive means it
	 * loaded.
	 */
	public final static int DIALOG_LOADING_FAILED = -4;
	public final static int DIALOG_LOADING_SUCCESS = 4;

	public final static int LIVE_MODE = 0;
	public final static int DEMO_MODE = 1;

	public static String CONFIG_URL = "http://gwk.adnetwork.example/ad/config/init";
	public static String CONFIG_URL_ALPHA = "http://alpha-gwx.adnetwork.example/ad/config/init";

	public final static int HTTP_CONNECTION_TIMEOUT = 1000;
	public final static int HTTP_READ_TIMEOUT = 1000;

	/**
	 * Resource loads share the connection timeout of 1000 but get a read timeout of 30000, against
	 * 1000 for plain calls.
	 */
	public final static int RESOURCE_CONNECTION_TIMEOUT = 1000;
	public final static int RESOURCE_READ_TIMEOUT = 30000;

	/**
	 * The array is not final, so both the reference and its four entries can be changed by any
	 * code.
	 */
	public static int[] NETWORK_INTERVAL = { 20, 40, 90, 150 };

	public final static int BANNER_INVENTORY = 1;
	public final static int INTERSTITIAL_INVENTORY = 2;
	public final static int HALF_INVENTORY = 3;

	/**
	 * Display modes are distinct ints from 0 to 6.
	 */
	public final static int FULL_MODE = 0;
	public final static int FULL_PADDING_MODE = 1;
	public final static int NORMAL_MODE = 2;
	public final static int NORMAL_DIALOG_MODE = 3;
	public final static int NORMAL_VIEWGROUP_MODE = 4;
	public final static int RTB_MODE = 5;
	public final static int MATCH_PARENT_MODE = 6;

	public final static int EXCHANGE_AD_TYPE = 1;
}
