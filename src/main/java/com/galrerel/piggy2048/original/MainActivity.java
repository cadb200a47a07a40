/*
 * Runs the game's main screen: it hosts the MainView board, shows score and rank labels, and opens
 * the settings, replay and share dialogs. At creation it binds the store's install-referrer
 * service and sets up ads. On every resume a timer adds seconds to Config counters and re-queries
 * the score server after 300 accumulated seconds. Each server answer runs the same chain:
 * check_reset_score, then the root and abuse checks, then doapi_when_success, which prompts for
 * updates and uploads the score. Game state is written to Config in pause() and read back in
 * load() on every resume, with DB_score as a fallback. The game talks back to the activity through
 * the MainGame.Manage object `manage`.
 */
package com.galrerel.piggy2048.original;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrerel.piggy2048.InputListener;
import com.galrerel.piggy2048.MainGame;
import com.galrerel.piggy2048.MainView;
import com.galrerel.piggy2048.R;
import com.galrerel.piggy2048.Tile;
import com.galrerel.piggy2048.api.abstra.AppInfo;
import com.galrerel.piggy2048.api.abstra.BaseAPI;
import com.galrerel.piggy2048.api.abstra.SaveState;
import com.galrerel.piggy2048.apis.Abusing;
import com.galrerel.piggy2048.apis.PC_score;
import com.galrerel.piggy2048.apis.SetError;
import com.galrerel.piggy2048.apis.User_info;
import com.galrerel.piggy2048.bean.Country;
import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Common_Adapter;
import com.galrerel.piggy2048.common.Common_Viewholder;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.common.LogUtils;
import com.galrerel.piggy2048.dao.Piggy_manager;
import com.galrerel.piggy2048.db.DB_country;
import com.galrerel.piggy2048.db.DB_error;
import com.galrerel.piggy2048.db.DB_score;
import com.galrerel.piggy2048.utils.AdController;
import com.galrerel.piggy2048.utils.AdLoadCallback;
import com.galrerel.piggy2048.utils.MyProgressDialog;
import com.galrerel.piggy2048.utils.Utils_Alert;
import com.galrerel.piggy2048.view.AutofitTextView;
import com.galrerel.piggy2048.view.RuleActivity;
import com.onestore.android.external.installreferrer.IGetInstallReferrerService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Result codes read from the referrer bundle's "result_code". ReferrerDetail throws one
	 * exception per nonzero code it handles; any code without its own branch, including -3, ends
	 * in UnknownException.
	 */
	private static final int DB_ACCESS_FAIL = -1;
	private static final int NOT_FOUND_REFERRER = -2;
	private static final int NOT_ALLOWED_PACKAGE = -3;
	private static final int INVALID_PACKAGE_NAME = -4;
	private static final int SUCCESS = 0;
	/**
	 * onCreate builds the bind intent from this action and service class name, trying each package
	 * in SERVICE_PACKAGE_NAMES in array order.
	 */
	private static final String SERVICE_ACTION_NAME = "com.onestore.android.external.BIND_GET_INSTALL_REFERRER_SERVICE";
	private static final String SERVICE_NAME = "com.onestore.android.external.installreferrer.GetInstallReferrerService";
	private static final String[] SERVICE_PACKAGE_NAMES = new String[] { "com.skt.skaf.A000Z00040", "com.kt.olleh.storefront", "com.kt.olleh.istore", "com.lguplus.appstore", "android.lgt.appstore" };
	/**
	 * Minimum store app versionCode, compared with >=: 60700 passes and 60699 does not.
	 */
	private static final int ONESTORE_MIN_APP_VER = 60700;

	/**
	 * Assigned when the connection is made and set back to null when the service disconnects.
	 */
	private IGetInstallReferrerService mService;
	/**
	 * Set only when the bundle's result code is SUCCESS; every other code makes the constructor
	 * throw, so the field stays null.
	 */
	private ReferrerDetail mReferrerDetails;
	/**
	 * True when onCreate bound the store's referrer service; onDestroy unbinds it.
	 */
	private boolean isServiceBound;

	/**
	 * Called back once the bind from onCreate connects. It asks for this app's referrer bundle and
	 * wraps it in ReferrerDetail. Each failure is only logged, so a broken or missing referrer
	 * never stops the game.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IGetInstallReferrerService.Stub.asInterface(service);
			Bundle referrerInfo = null;

			try {
				referrerInfo = mService.getInstallReferrer(getApplicationContext().getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e("ONESTORE", "RemoteException");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ONESTORE", "Exception1");
			}

			// A RemoteException or other failure above leaves referrerInfo null, and parsing is
			// skipped.
			if (referrerInfo != null) {
				try {
					mReferrerDetails = new ReferrerDetail(referrerInfo);
				} catch (DbAccessFailException e) {
					e.printStackTrace();
					Log.e("ONESTORE", "DbAccessFailException");
				} catch (NotFoundReferrerException e) {
					e.printStackTrace();
					Log.e("ONESTORE", "NotFoundReferrerException");
				} catch (InvalidPackageNameException e) {
					e.printStackTrace();
					Log.e("ONESTORE", "InvalidPackageNameException");
				} catch (UnknownException e) {
					e.printStackTrace();
					Log.e("ONESTORE", "UnknownException");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ONESTORE", "Exception");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * Returns true only when the package is installed and its versionCode is at least
	 * ONESTORE_MIN_APP_VER. A missing package throws NameNotFoundException, which is swallowed and
	 * gives false.
	 */
	private boolean isOneStoreCompatible(String packageName) {
		PackageManager packageManager = getApplicationContext().getPackageManager();
		boolean isCompatible = false;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

			if (packageInfo.versionCode >= ONESTORE_MIN_APP_VER) {
				isCompatible = true;
			}
		} catch (PackageManager.NameNotFoundException e) {}

		return isCompatible;
	}


	protected static final String TAG = "MainActivity";

	/**
	 * True from onResume until onPause. It is public and static, so it can be read without a
	 * reference to the activity instance.
	 */
	public static boolean isResume = true;

	/**
	 * Callback object handed to MainView in onCreate. Through it the game updates the score
	 * labels, pauses and saves, shows ads, toggles hardware acceleration, refreshes the ranking
	 * and shares screenshots.
	 */
	private MainGame.Manage manage = new MainGame.Manage() {

		@Override
		public void updateScore(long high,long current) {
			// Both values are formatted with the "###,###" pattern, so 12345 shows as "12,345". A
			// label is rewritten and animated only when its formatted text changes. score_up is
			// null unless hardware acceleration was enabled, and then the text changes without
			// animation.
			String _high_score = format.format(high);
			String _current_score = format.format(current);
			LogUtils.i("data", "", "current_score:" + current + "  high_score:" + high);
			if (!current_score.getText().toString().equalsIgnoreCase(_current_score)) {
				current_score.setText(_current_score);
				if (score_up != null)
					current_score.startAnimation(score_up);
			}
			if (!high_score.getText().toString().equalsIgnoreCase(_high_score)) {
				high_score.setText(_high_score);
				if (score_up != null)
					high_score.startAnimation(score_up);
			}

		}

		@Override
		public void pause_game() {
			pause();
		}

		@Override
		public void showAd(boolean finishapp, AdLoadCallback callback) {
			if(finishapp){
				adController.finishAppAd(MainActivity.this,callback);
			}else{
				adController.showLevelupInterstitial(MainActivity.this, callback);
			}
		}

		@Override
		public void showRewardAd(AdLoadCallback callback) {
			adController.showRewardVideo(MainActivity.this,callback);
		}

		@Override
		public void setHardA(boolean set) {
			if(set){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				score_up = AnimationUtils.loadAnimation(MainActivity.this, R.anim.score_up);
				Config.put(MainActivity.this, "hard_accelerate", true);
			}else{
				/* 关闭硬件加速需要确认，并重启页面才能生效 */
				try {
					final Dialog dialog = new Dialog(MainActivity.this, R.style.mydialog);
					View dialog_view = View.inflate(MainActivity.this, R.layout.hard_accele, null);
					AutofitTextView message = dialog_view.findViewById(R.id.message);

					message.setTypeface(typeFace);
					message.setText(R.string.dialog_setting_hard_message);
					message.setLines(3);
					dialog_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The first dialog closes before the second opens, so only one
							// confirmation dialog is on screen at a time.
							dialog.cancel();

							// 继续显示需要重启的对话框
							final Dialog sub_dialog = new Dialog(MainActivity.this, R.style.mydialog);
							View sub_dialog_view = View.inflate(MainActivity.this, R.layout.hard_accele, null);
							TextView message = sub_dialog_view.findViewById(R.id.message);
							message.setText(R.string.dialog_setting_hard_message_step2);
							message.setTypeface(typeFace);

							// The step-two dialog has no cancel button. Its confirm button, the
							// back key or an outside tap all cancel it, and each of these reaches
							// the restart in onCancel.
							sub_dialog_view.findViewById(R.id.cancle).setVisibility(View.GONE);
							sub_dialog_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									sub_dialog.cancel();
								}

							});
							sub_dialog.setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									/* 重新启动当前页面 */
									Config.put(MainActivity.this, "hard_accelerate", false);
									// NEW_TASK with CLEAR_TASK starts a fresh task holding a new
									// instance. Its onCreate reads "hard_accelerate" as false and
									// skips setting the window flag.
									Intent intent=new Intent(MainActivity.this,MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									MainActivity.this.finish();
								}
							});
							sub_dialog.setContentView(sub_dialog_view);
							sub_dialog.show();
						}
					});
					dialog_view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(dialog_view);
					dialog.show();
					LogUtils.i("data", "onCreate", " first_init_rapid:" + InputListener.first_init_rapid);
				} catch (Exception e) {
					e.printStackTrace();
					Common.getError2DB(MainActivity.this, e,0);
				}
			}
			Config.put(MainActivity.this, "first_hard_sett", false);
			InputListener.first_init_rapid = false;
		}

		@Override
		public void updateRank(final boolean mark_continue) {
			//重新更新排行榜
			try {
				final MyProgressDialog progress = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
				progress.show();
				Piggy_manager.checkScore_info(MainActivity.this,new Piggy_manager.GetScoreListener() {
					@Override
					public void getResult(PC_score pc_score) {
						check_reset_score(pc_score);
						String nick_name = Config.getString(MainActivity.this, "donpush_nickname", "");
						String country_code = Config.getString(MainActivity.this, "country_code", Locale.getDefault().getCountry());
						Piggy_manager.uploadMyScore(MainActivity.this, Config.getString(MainActivity.this, "score_str", ""), Config.getString(MainActivity.this,"high_score_temp_str", ""), nick_name, country_code, new Piggy_manager.UpdateRankingListener() {
							@Override
							public void UpdataRandking(String mr, String wb) {
								updateScore_View();
								progress.cancel();
								view.game.show_losedialog(mark_continue);
								worldBest_failed.setVisibility(View.GONE);
								ranking_failed.setVisibility(View.GONE);
							}

							@Override
							public void updateFailed() {
								progress.cancel();
								Piggy_manager.connection_state_error = true;
								view.game.show_losedialog(mark_continue);
								worldBest_failed.setVisibility(View.VISIBLE);
								ranking_failed.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			} catch (Exception e) {
			    e.printStackTrace();
				Common.getError2DB(MainActivity.this, e,0);
			}	
		}

		@Override
		public void updateView(boolean isFresh) {
			try {
				update_btn_donpush(isFresh);
			} catch (Exception e) {
				e.printStackTrace();
				Common.getError2DB(MainActivity.this, e,0);
			}
		}

		@Override
		public void captureAndShare(final View view) {
			try {
				Toast.makeText(MainActivity.this, R.string.captureing, Toast.LENGTH_LONG).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 以背景为画布，把游戏界面和传入的界面画在上面后分享
						try {

							view.setDrawingCacheEnabled(true);
							View container = findViewById(R.id.id_main);
							View background = findViewById(R.id.background); // 背景区域
							View capture = findViewById(R.id.capture);
							View foot = findViewById(R.id.bottom);

							LogUtils.v("data", "MainActivity", (capture.getHeight() + "," + capture.getWidth()));
							LogUtils.v("data", "MainActivity", (container.getHeight() + "," + container.getWidth()));

							container.setDrawingCacheEnabled(true);
							capture.setDrawingCacheEnabled(true);
							background.setDrawingCacheEnabled(true);

							Bitmap backgroundBitmap = background.getDrawingCache();
							Bitmap bitmap = container.getDrawingCache();
							Bitmap overlay = view.getDrawingCache();
							Bitmap screenshot = capture.getDrawingCache();

							// The canvas draws straight into the background's cached bitmap, so
							// that bitmap becomes the composed image that is saved.
							Canvas canvas = new Canvas(backgroundBitmap);
							Paint paint = new Paint();
							paint.setColor(Color.BLACK);
							paint.setAlpha(135);
							canvas.drawBitmap(bitmap, 0, 0, null);

							canvas.drawRect(0, 0, container.getWidth(), container.getHeight(), paint);

							int footerheight = foot.getHeight();
							// A negative y moves the bitmap up. With a 150 px footer, the top 150
							// rows of the overlay fall above the canvas and are clipped.
							canvas.drawBitmap(overlay, 0, -footerheight, null);
							canvas.drawBitmap(screenshot, 0, -foot.getHeight(), null);
							Uri imageUri = null;
							try {
								// insertImage returns the new image's content URI as a string. Any
								// failure here is caught and leaves imageUri null.
								String url = MediaStore.Images.Media.insertImage(getContentResolver(), backgroundBitmap, null, null);
								Log.v("data", "url:" + url);
								imageUri = Uri.parse(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT, "http://share.example");
							intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							intent.setType("image/jpeg");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));

							// 回收缓存
							view.destroyDrawingCache();
							view.setDrawingCacheEnabled(false);
							background.destroyDrawingCache();
							background.setDrawingCacheEnabled(false);
							container.destroyDrawingCache();
							container.setDrawingCacheEnabled(false);
							capture.destroyDrawingCache();
							capture.setDrawingCacheEnabled(false);

							bitmap.recycle();
							backgroundBitmap.recycle();
							overlay.recycle();
							screenshot.recycle();

						} catch (Exception e) {
							Toast.makeText(MainActivity.this, R.string.error_capture, Toast.LENGTH_LONG).show();
						}

					}
				}, 200);
			} catch (Exception e) {
				e.printStackTrace();
				Common.getError2DB(MainActivity.this, e,0);
			}
		}
	};

	/**
	 * Copy of Config's "first_boot", read when the logo animation ends.
	 */
	private boolean first_boot = true;
	/**
	 * Owns the banner, interstitial, exit and reward-video ads. The activity forwards its
	 * onCreate, onResume, onPause and onDestroy calls to it.
	 */
	public AdController adController = new AdController();
	/**
	 * Not read or written anywhere.
	 */
	private long last_time = 0;
	/**
	 * Game surface. Its `game` field holds the grid, the music player and the score state, which
	 * this activity reads and writes directly.
	 */
	MainView view;
	private String APK_VERSION;
	private int APK_VERSION_CODE;
	/**
	 * Groups thousands for the score, high score, rank and world-best labels, for example 1234567
	 * → "1,234,567".
	 */
	DecimalFormat format = new DecimalFormat("###,###");
	private Typeface typeFace;
	/**
	 * Made anew in each onPostResume and cancelled in pause() and onDestroy.
	 */
	public Timer online_timer = null;
	private ImageView donpush;
	private TextView current_score, high_score, myranking, worldBest, mMoney;
	private LinearLayout moneyLayout;
	/**
	 * Found only when Common.is_log is set. The handler writes to them only under the same flag,
	 * so they are never touched while null.
	 */
	private TextView ad_level, high_level, before_high, timer_count, api_call_time, ad_delay_time;
	private TextView nx_s;
	private RelativeLayout bottom_ad;
	/**
	 * Shown when a rank upload fails and hidden when one succeeds.
	 */
	private View worldBest_failed, ranking_failed;
	/**
	 * Splash overlay. Once it is GONE, key input and background music are allowed.
	 */
	private View id_logo_main;
	private View logo_main, logo_main2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent serviceIntent = new Intent(SERVICE_ACTION_NAME);

		// 只检查第一个提供该服务的商店
		for (String pkgName : SERVICE_PACKAGE_NAMES) {
			serviceIntent.setComponent(new ComponentName(pkgName, SERVICE_NAME));

			List<ResolveInfo> queryIntentServices = getPackageManager().queryIntentServices(serviceIntent, 0);
			if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
				if (isOneStoreCompatible(pkgName)) {
					isServiceBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
				}
				break;
			}
		}

		if (isServiceBound) {
			Log.i(TAG, "Service connected!");
		} else {
			Log.e(TAG, "Service not connected!");
		}

		adController.onCreate(this);
		//显示底部广告
		adController.showBanner(findViewById(R.id.bottom));

		// Only the exact value 86400 is reset to 0; 86399 or 86401 are kept as they are.
		if (86400 == Config.getInt(this, "nx_s",0)) {
			Config.put(this, "nx_s", 0);
		}
		// While this activity has focus, the hardware volume keys adjust the music stream that
		// game audio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/*监测是否有root权限*/
		Config.put(MainActivity.this, "key_root_new", Common.checkroot());

		try {
			// Common.VERSION_CODE is later added to the terms and privacy page URLs. If the lookup
			// fails, APK_VERSION_CODE keeps its default of 0.
			PackageInfo _info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			APK_VERSION = _info.versionName;
			APK_VERSION_CODE = _info.versionCode;
			Common.VERSION_CODE=""+APK_VERSION_CODE;
			LogUtils.v("pos", "공통 디바이스버전 : " + APK_VERSION + ", " + APK_VERSION_CODE);
			Config.put(this, "apk_version", "" + APK_VERSION);
			Config.put(this, "apk_version_code", "" + APK_VERSION_CODE);
		} catch (PackageManager.NameNotFoundException e) {

		}
		current_score = findViewById(R.id.id_myscore);
		high_score = findViewById(R.id.id_mybest);
		worldBest = findViewById(R.id.id_worldBest);
		myranking = findViewById(R.id.id_ranking);
		moneyLayout = findViewById(R.id.money_layout);
		moneyLayout.setOnClickListener(this);
		mMoney = findViewById(R.id.main_money);
		worldBest_failed = findViewById(R.id.id_worldBest_getfiled);
		ranking_failed = findViewById(R.id.id_ranking_getfiled);
		bottom_ad = findViewById(R.id.bottom);
		typeFace = Typeface.createFromAsset(getAssets(), "BPreplayBold.otf");
		myranking.setTypeface(typeFace);
		current_score.setTypeface(typeFace);
		mMoney.setTypeface(typeFace);
		high_score.setTypeface(typeFace);
		worldBest.setTypeface(typeFace);
		current_score.setOnClickListener(this);
		high_score.setOnClickListener(this);
		worldBest.setOnClickListener(this);
		myranking.setOnClickListener(this);
		((TextView) findViewById(R.id.id_mybest_txt)).setTypeface(typeFace);
		((TextView) findViewById(R.id.id_ranking_txt)).setTypeface(typeFace);
		((TextView) findViewById(R.id.id_score_txt)).setTypeface(typeFace);
		((TextView) findViewById(R.id.id_worldBest_txt)).setTypeface(typeFace);
		if (Common.is_log) {
			ad_level = findViewById(R.id.ad_level);
			ad_delay_time = findViewById(R.id.ad_delay_time);
			high_level = findViewById(R.id.high_level);
			before_high = findViewById(R.id.before_high_level);
			timer_count = findViewById(R.id.timer_count);
			api_call_time = findViewById(R.id.api_call_time);
			nx_s = findViewById(R.id.nx_s);
		}

		findViewById(R.id.id_replay).setOnClickListener(this);
		findViewById(R.id.id_set).setOnClickListener(this);
		findViewById(R.id.id_share).setOnClickListener(this);
		donpush = findViewById(R.id.id_donpush);
		donpush.setOnClickListener(this);

		view = new MainView(MainActivity.this, manage);
		((RelativeLayout) findViewById(R.id.id_game_content)).addView(view);
		// first_init_rapid stays true from the first launch until setHardA writes
		// "first_hard_sett" as false.
		view.hasSaveState = Config.getBoolean(MainActivity.this, "save_state", false);
		InputListener.first_init_rapid = Config.getBoolean(this, "first_hard_sett", true);

		// This check uses SDK_INT > ICE_CREAM_SANDWICH, which is stricter than the >= in
		// openHardAcce. When it fails, score_up stays null and the score labels change without
		// animation.
		if (Config.getBoolean(MainActivity.this, "hard_accelerate", true)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				score_up = AnimationUtils.loadAnimation(MainActivity.this, R.anim.score_up);
			}
		}
		LogUtils.i("data", "onCreate", " first_init_rapid:" + InputListener.first_init_rapid);

		// onSaveInstanceState always writes save_state true, so a recreated activity loads here.
		// onResume calls load() again in any case.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("save_state")) {
				load();
			}
		}

		// With false, only the effect volume is applied; the background music is left alone until
		// the logo animation ends.
		initial_mute(false);
		id_logo_main = findViewById(R.id.id_logo_main);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		DB_country db_con = new DB_country(MainActivity.this);
		db_con.openDB();
		db_con.insertAll();
		db_con.closeDB();

		// 上传之前保存的错误记录
		DB_error db = new DB_error(this);
		db.openDB();
		String error = db.getData();
		// Rows are deleted as soon as they are read, before the SetError request finishes.
		if (!TextUtils.isEmpty(error)) {
			db.deleteAll();
			new SetError(this, error).request(this,null);
		}
		db.closeDB();

		logo_main = findViewById(R.id.id_logo_main);
		logo_main2 = findViewById(R.id.id_logo_main2);
		// After 1500 ms the second logo is hidden and the first one animates. The game accepts
		// input only when that animation ends.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				logo_main2.setVisibility(View.GONE);
				final Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.logo1);
				logo_main.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hiding the splash and setting `ready` come first: the first-boot branch
						// and onKeyDown both depend on the game being playable.
						id_logo_main.setVisibility(View.GONE);
						view.game.ready = true;//控制游戏触发按钮
						first_boot = Config.getBoolean(MainActivity.this, "first_boot", true);
						// On the first launch a new board is dealt and the guide is shown. The
						// flag is then stored false, so this runs only once per install.
						if (first_boot) {
							view.game.newGame();//如果第一次启动需要new一个
							view.game.check_dangerous();
							show_guide();
							Config.put(MainActivity.this, "first_boot", false);
						}

						try {
							// Music starts only if a player exists, is not already playing, and
							// background music is not muted.
							if (null != view.game.player && !view.game.player.isPlaying() && !view.game.getMute_bg()) {
								view.game.player.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On a retry or a full board, a score below 1 means nothing is worth
						// keeping, so a clean game starts. A positive score refreshes the ranking,
						// and through it the lose dialog, only when the game says that dialog
						// should show.
						if (view.game.getRetry_flag() || view.game.grid.getAvailableCells().size() < 1) {
							try {
								if (view.game.getScore() < 1) {
									view.game.grid.clearGrid();
									view.game.grid.clearUndoGrid();
									view.game.newGame();
									view.game.check_dangerous();
								}else{
									/*当游戏结束的时候重新更新排行榜*/
									if(view.game.getShow_lose_dialog()){
										manage.updateRank(false);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				});
			}
		}, 1500);
		LogUtils.v(TAG, "data", Locale.getDefault().getCountry());
		LogUtils.v(TAG, "data", Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
		LogUtils.v(TAG, "data", Locale.getDefault().getDisplayLanguage());
		LogUtils.v(TAG, "data", Locale.getDefault().getDisplayLanguage(Locale.KOREA));
		LogUtils.v(TAG, "data", Locale.getDefault().getDisplayCountry(Locale.ENGLISH));
		LogUtils.v(TAG, "data", Locale.getDefault().getLanguage());

		doAPI();

	}



	/**
	 * After 200 ms it requests score info with the device IMEI and type 1. If the server disallows
	 * root (alw_rt false) and the device is rooted, the chain stops at the blocking alert. If the
	 * server disallows abuse (alw_ab false), the package check runs next; otherwise the success
	 * path runs. A false api.status does nothing beyond the reset check.
	 */
	private void doAPI() {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final String imei = Piggy_manager.getIMEI(MainActivity.this);
				final PC_score pc_score=new PC_score(MainActivity.this,imei,null,null,null,null,null, 1);
				pc_score.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
					@Override
					public void onResult() {
						check_reset_score(pc_score);
						if(pc_score.api.status){
							if(!pc_score.alw_rt){
								if(check_root()){
									return;
								}
							}
							if(!pc_score.alw_ab){
								check_abusing(pc_score);
							}else{
								doapi_when_success(pc_score);
							}
						}
					}
				});
			}
		},200);

	}

	/**
	 * Compares the stored "reset_timeta" with the server's reset_time. If stored is 100 and the
	 * server sends 200, the new time is saved. The one-shot "reset_flagta" is set, and the alert
	 * shown, only when "start_resetta" is true. A later answer with 200 again changes nothing.
	 * Returns true only when the alert was shown.
	 */
	private boolean check_reset_score(PC_score pc_score) {
		long timeta=Config.getLong(MainActivity.this,"reset_timeta",0);
		boolean isReset = false;
		if(timeta<pc_score.reset_time){
			if(Config.getBoolean(MainActivity.this,"start_resetta",false)){
				Config.put(MainActivity.this,"reset_flagta",true);//이번 1회만 reset 필요
				Utils_Alert.showAlertDialog(MainActivity.this, android.R.string.dialog_alert_title, R.string.reset_score, false, android.R.string.ok, null,0,null, null);
				isReset = true;
			}
			Config.put(MainActivity.this,"reset_timeta",pc_score.reset_time);
		}
		return isReset;
	}

	/**
	 * Fetches a package list and checks each entry with Common.check_unsupportfile. The first
	 * match shows an alert whose OK button or back key closes the app, and the success path is
	 * skipped. With no match, or a failed request, the success path runs when pc_score is
	 * non-null.
	 */
	private void check_abusing(final PC_score pc_score){
		final Abusing abusing=new Abusing(this);
		abusing.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
			@Override
			public void onResult() {
				if(abusing.api.status){
					for(AppInfo appInfo:abusing.package_list){
						if(Common.check_unsupportfile(MainActivity.this,appInfo.pk,appInfo.name)){
							Utils_Alert.showAlertDialog(MainActivity.this,android.R.string.dialog_alert_title,R.string.abusing_error,false, android.R.string.ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finishApp();
								}
							},0,null,new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
										finishApp();
										return true;
									}
									return false;
								}
							});
							return ;
						}
					}
				}
				if (pc_score!=null){
					doapi_when_success(pc_score);
				}
			}
		});
	}

	/**
	 * Checks root again and stores the result under "key_root_new". If the device is rooted, it
	 * shows an alert that only closes the app. The returned result lets callers stop their chain.
	 */
	public boolean check_root() {
		boolean is_root=Common.checkroot();
		Config.put(MainActivity.this,"key_root_new",is_root);
		if(is_root){
			Utils_Alert.showAlertDialog(MainActivity.this,android.R.string.dialog_alert_title,R.string.root_error,false, android.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishApp();
				}
			},0,null,new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
						finishApp();
						return true;
					}
					return false;
				}
			});
		}
		return is_root;
	}


	/**
	 * Same as the acceleration branch in onCreate, but this one also accepts ICE_CREAM_SANDWICH
	 * itself.
	 */
	private void openHardAcce(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			score_up = AnimationUtils.loadAnimation(MainActivity.this, R.anim.score_up);
		}
	}

	/**
	 * Copies the display's full pixel size, for example 1080×1920, into the dialog window's layout
	 * params. Both callers run it before show().
	 */
	public static void match_dialog_size(Context mContext, Dialog dialog) {
		WindowManager.LayoutParams dialog_params = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		dialog_params.width = dm.widthPixels;
		dialog_params.height = dm.heightPixels;
	}

	/**
	 * Stays null until hardware acceleration is turned on. updateScore checks for null before
	 * animating.
	 */
	private Animation score_up = null;

	/**
	 * Refreshes the labels and reads the ad start level from "ad_level" (default 7). It re-reads
	 * the version and compares it with the server's ver_low and ver_now. Finally it uploads the
	 * score with null score strings, showing or hiding the failure markers by the result.
	 */
	private void doapi_when_success(PC_score pc_score) {
		// score 동기화
		updateScore_View();
		view.game.start_ad = Config.getInt(MainActivity.this, "ad_level", 7);

		try {
			PackageInfo _info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			APK_VERSION = _info.versionName;
			APK_VERSION_CODE = _info.versionCode;
			LogUtils.v("pos", "공통 디바이스버전 : " + APK_VERSION + ", " + APK_VERSION_CODE);
			Config.put(this, "apk_version", "" + APK_VERSION);
			Config.put(this, "apk_version_code", "" + APK_VERSION_CODE);
		} catch (PackageManager.NameNotFoundException e) {

		}


		// Both server values go through Integer.parseInt. With version code 10: ver_low 12 forces
		// an update; ver_low 8 with ver_now 12 offers one; values of 10 or less show nothing.
		if (APK_VERSION_CODE < Integer.parseInt(pc_score.ver_low)) {
			//so we need to force update
			AlertDialog.Builder builder = Utils_Alert.getDialogBuilder(MainActivity.this, R.string.update_title, R.string.update_must_message, false, android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.galrerel.piggy2048"));
					startActivity(intent);
					finishApp();
				}
			}, 0, null);
			// The back key on the forced dialog also closes the app, so the game can't continue on
			// an old build through the back key.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
						finishApp();
						return true;
					}
					return false;
				}
			});
			builder.show();
		} else if (APK_VERSION_CODE < Integer.parseInt(pc_score.ver_now)) {
			// optional update
			Utils_Alert.showAlertDialog(MainActivity.this, R.string.update_title, R.string.update_message, false, android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.galrerel.piggy2048"));
					startActivity(intent);
				}
			}, android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}, null);

		}

		// Unlike updateRank and the settings upload, this passes null for both score strings.
		Piggy_manager.uploadMyScore(MainActivity.this, null, null, Config.getString(this, "donpush_nickname", ""), Config.getString(this, "country_code", Locale.getDefault().getCountry()), new Piggy_manager.UpdateRankingListener() {
			@Override
			public void UpdataRandking(String mr, String wb) {
				updateScore_View();
				worldBest_failed.setVisibility(View.GONE);
				ranking_failed.setVisibility(View.GONE);
			}

			@Override
			public void updateFailed() {
				Piggy_manager.connection_state_error = true;
				worldBest_failed.setVisibility(View.VISIBLE);
				ranking_failed.setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * Full-screen guide dialog. The music pauses while it shows and resumes on dismiss if it is
	 * idle and not muted.
	 */
	private void show_guide() {
		try {
			final Dialog dialog = new Dialog(MainActivity.this, R.style.mydialog);

			View view = View.inflate(MainActivity.this, R.layout.guide_dialog, null);
			view.findViewById(R.id.play).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					try {
						if (null != MainActivity.this.view.game.player) {
							MainActivity.this.view.game.player.pause();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						if (null != MainActivity.this.view.game.player && !MainActivity.this.view.game.player.isPlaying() && !MainActivity.this.view.game.getMute_bg()) {
							MainActivity.this.view.game.player.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			match_dialog_size(this, dialog);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Common.getError2DB(MainActivity.this, e, 0);
		}
	}

	/**
	 * @param isUpdateBg 是否同时按设置更新背景音乐
	 */
	private void initial_mute(boolean isUpdateBg) {
		CheckBox action_sound_box = view.findViewById(R.id.action_sound);
		CheckBox hardware_acc_box = view.findViewById(R.id.hardware_acc);
		if (isUpdateBg) {
			if (Config.getBoolean(this, "back_sound", true)) {
				view.game.setMute_bg(false);
				try {
					if (null != view.game.player) {
						view.game.player.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Common.getError2DB(MainActivity.this, e, R.string.error_happend_message_mediaplayer);
				}
			} else {
				view.game.setMute_bg(true);
				if (null != view.game.player && view.game.player.isPlaying()) {
					try {
						view.game.player.pause();
					} catch (Exception e) {
						e.printStackTrace();
						Common.getError2DB(MainActivity.this, e, R.string.error_happend_message_mediaplayer);
					}
				}
			}
		}
		if (Config.getBoolean(this, "action_sound", true)) {
			view.game.setVolume(0.25f);
		} else {
			view.game.setVolume(0.0f);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		adController.onResume(this);
		isResume = true;
		LogUtils.v(TAG, "data", "onResume");
		load();
		try {
			if (!MainGame.mark_ad_shoing && null != view.game.player && !view.game.player.isPlaying() && !view.game.getMute_bg() && id_logo_main.getVisibility() == View.GONE) {
				view.game.player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.getError2DB(MainActivity.this, e, -1);
		}
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// A new timer is created on every resume and cancelled in pause(), so at most one runs at
		// a time. The task is scheduled on the timer this resume made, not on a later one.
		online_timer = new Timer();
		final Timer timer = online_timer;
		try {
			new AsyncTask<String, String, String>() {
				protected String doInBackground(String... params) {
					try {
						// First tick after 1000 ms, then every 5000 ms, on the Timer's own thread
						// rather than the UI thread.
						timer.schedule(online_task = new TimerTask() {
							@Override
							public void run() {
								// 每隔5秒执行一次
								timer_action();
							}
						}, 1000, 5000);
					} catch (IllegalStateException e) {
						// pause() cancelled the timer before this ran; the next resume makes a new one.
					}
					return null;
				}
			}.execute("");
		} catch (Exception e) {
			Common.getError2DB(MainActivity.this, e,-1);
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						online_timer.schedule(new TimerTask() {
							@Override
							public void run() {
								timer_action();
							}
						}, 5000, 5000);
					}
				}).start();
			} catch (Exception e_) {
				e_.printStackTrace();
				Common.timer_error = true;
				Common.getError2DB(MainActivity.this, e,-1);
			}

		}
	}

	/**
	 * Each tick adds 5 to "timer_count", matching the 5 s period: 0 → 5 → 10. While no API call is
	 * running, it also adds 5 to "call_api". At 300 or more that counter goes back to 0 and the
	 * server check runs as in doAPI, which is every 60 ticks. Both counters live in Config, so a
	 * count left at 250 carries over to the next session.
	 */
	private void timer_action() {
		int count = Config.getInt(this, "timer_count", 0) + 5;
		Config.put(this, "timer_count", count);
		if (Common.is_log) {
			// A message with what 0 only refreshes the debug labels, and the handler runs it on
			// its own looper instead of this timer thread.
			handler.sendEmptyMessage(0);
		}
		LogUtils.v("MainActivity", "data", "count:" + count);
		if (!Common.calling_api) {
			int _apicount = Config.getInt(MainActivity.this, "call_api",0) + 5;
			LogUtils.v("MainActivity", "pos", "apicount:" + _apicount);
			Config.put(this, "call_api", _apicount);
			if (_apicount >= calling_api_time_limit) {
				LogUtils.v("MainActivity", "pos", "startcall api and reset count");
				Config.put(this, "call_api", 0);
				Piggy_manager.checkScore_info(MainActivity.this,new Piggy_manager.GetScoreListener() {
					@Override
					public void getResult(PC_score pc_score) {
						check_reset_score(pc_score);
						if(pc_score.api.status){
							if(!pc_score.alw_rt){
								if(check_root()){
									return;
								}
							}
							if(!pc_score.alw_ab){
								check_abusing(pc_score);
							}else{
								doapi_when_success(pc_score);
							}
						}
					}
				});
			}
		}
	}

	// 单位为秒，累计到此值时重新调用接口
	private int calling_api_time_limit = 300;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 方向键移动方块
		if (id_logo_main != null) {
			if (id_logo_main.getVisibility() == View.GONE) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					view.game.move(2);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					view.game.move(0);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					view.game.move(3);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					view.game.move(1);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);


	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("save_state", true);
	}

	@Override
	public void onPause() {
		isResume = false;

		//广告的暂停动作进行处理
		adController.onPause(this);
		pause();
		super.onPause();
	}

	/**
	 * Pauses the music, saves the game and stops the timer. Each step has its own try, so a
	 * failure in one does not skip the rest. The game also calls this through manage.pause_game().
	 */
	private void pause() {
		try {
			if (null != view.game.player && view.game.player.isPlaying()) {
				view.game.player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		//状态保存

		try {

			save();
		} catch (Exception e) {
			e.printStackTrace();
			Common.getError2DB(MainActivity.this, e,-1);
		}

		try {
			// online_task is null until the first onPostResume task is scheduled; the timer is
			// cancelled either way.
			if (online_task != null) {
				online_task.cancel();
			}
			// If no onPostResume has run yet, online_timer is null; the exception is caught, so
			// pause still finishes.
			online_timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		adController.onDestroy(this);
		MainGame.mark_ad_shoing = false;
		try {
			if (null != view.game.player) {
				view.game.player.release();
			}
			if (online_task != null) {
				online_task.cancel();
			}
			online_timer.cancel();
			online_timer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isServiceBound) {
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Task from the latest schedule in onPostResume, cancelled together with its timer.
	 */
	private TimerTask online_task;

	/**
	 * Stores each cell under the key "x y" (for example "1 2") and each undo cell under "undox y"
	 * (for example "undo1 2"), with 0 for an empty cell. The undo score, undo flag, game states
	 * and high level follow. A copy of the scores goes to DB_score, then a server refresh updates
	 * the donpush button once user info returns.
	 */
	private void save() {
		Tile[][] field = view.game.grid.field;
		Tile[][] undoField = view.game.grid.undoField;
		Config.put(this, "width", field.length);
		Config.put(this, "height", field.length);
		// 0 marks an empty cell; load() turns 0 back into null.
		Integer empty = 0;
		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					Config.put(MainActivity.this, "" + xx + " " + yy, field[xx][yy].getValue());
				} else {
					Config.put(MainActivity.this, "" + xx + " " + yy, empty);
				}
				if (undoField[xx][yy] != null) {
					Config.put(MainActivity.this, "undo" + xx + " " + yy, undoField[xx][yy].getValue());
				} else {
					Config.put(MainActivity.this, "undo" + xx + " " + yy, empty);
				}
			}
		}

		view.game.setScore(view.game.getScore());
		view.game.setHighScore(view.game.getHigh_Score());
		Config.put(MainActivity.this, "undo_score", view.game.lastScore);
		Config.put(MainActivity.this, "can undo", view.game.canUndo);
		Config.put(MainActivity.this, "game_state", view.game.gameState);
		Config.put(MainActivity.this, "undo_game_state", view.game.lastGameState);
		Config.put(MainActivity.this, "current_high", view.game.current_high_level);

		// 分数同时保存在数据库里
		DB_score db = new DB_score(MainActivity.this);
		db.openDB();
		SaveState save = new SaveState();
		save.SCORE = "" + view.game.getScore();
		save.HIGHSCORE = "" + view.game.getHigh_Score();
		save.LASTSCORE = "" + view.game.lastScore;
		save.CANUNDO = "" + view.game.canUndo;
		save.GAMESTATE = "" + view.game.gameState;
		save.LASTGAMESTATE = "" + view.game.lastGameState;
		db.insertData(save);
		db.closeDB();

		new Piggy_manager().getPiggy_info(MainActivity.this);
		Piggy_manager.checkScore_info(MainActivity.this,new Piggy_manager.GetScoreListener() {

			@Override
			public void getResult(PC_score pc_score) {
				final User_info user_info = new User_info(MainActivity.this);
				user_info.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
					@Override
					public void onResult() {
						update_btn_donpush(false);
					}
				});
			}
		});
	}

	/**
	 * Pending tile animations are cancelled first, then every cell is rebuilt from the keys
	 * written by save(). A value above 0 makes a tile and 0 clears the cell; a negative value
	 * leaves the cell unchanged.
	 */
	private void load() {
		view.game.aGrid.cancelAnimations();
		for (int xx = 0; xx < view.game.grid.field.length; xx++) {
			for (int yy = 0; yy < view.game.grid.field[0].length; yy++) {
				int num = Config.getInt(MainActivity.this, "" + xx + " " + yy, 0);
				if (num > 0) {
					view.game.grid.field[xx][yy] = new Tile(xx, yy, num);
				} else if (num == 0) {
					view.game.grid.field[xx][yy] = null;
				}

				int undonum = Config.getInt(MainActivity.this, "undo" + xx + " " + yy, 0);
				if (undonum > 0) {
					view.game.grid.undoField[xx][yy] = new Tile(xx, yy, undonum);
				} else if (undonum == 0) {
					view.game.grid.undoField[xx][yy] = null;
				}
			}
		}

		view.game.before_high_level = Config.getInt(MainActivity.this, "before_high", 1);
		view.game.current_high_level = Config.getInt(MainActivity.this, "current_high", 1);

		// The DB is used when either string is "0", which is also the default when the key is
		// missing. score_str "1200" with high_score_temp_str "0" still reads from the DB.
		String score_str_load = Config.getString(this,"score_str", "0");
		String high_score_str_load = Config.getString(this,"high_score_temp_str", "0");
		boolean isLoadFromDB = false;
		if ("0".equalsIgnoreCase(score_str_load)) {
			isLoadFromDB = true;
		} else {
			if ("0".equalsIgnoreCase(high_score_str_load)) {
				isLoadFromDB = true;
			}
		}
		if (isLoadFromDB) {
			// 配置里没有分数时从数据库恢复
			final DB_score db = new DB_score(MainActivity.this);
			db.openDB();
			SaveState state = db.getData();
			db.closeDB();

			// The restore happens only when the stored row has a SCORE. Numbers are parsed with
			// Long, Integer and Boolean parsing, and the results are written back into Config for
			// the reads below.
			if (!TextUtils.isEmpty(state.SCORE)) {

				if (!TextUtils.isEmpty(state.SCORE)) {
					view.game.setScore(Long.parseLong(state.SCORE));
				}
				if (!TextUtils.isEmpty(state.HIGHSCORE)) {
					view.game.setHighScore(Long.parseLong(state.HIGHSCORE));
				}
				if (!TextUtils.isEmpty(state.LASTSCORE)) {
					Config.put(MainActivity.this, "undo_score", Long.parseLong(state.LASTSCORE));
				}
				if (!TextUtils.isEmpty(state.CANUNDO)) {
					Config.put(MainActivity.this, "can undo", Boolean.parseBoolean(state.CANUNDO));
				}
				if (!TextUtils.isEmpty(state.GAMESTATE)) {
					Config.put(MainActivity.this, "game_state", Integer.parseInt(state.GAMESTATE));
				}
				if (!TextUtils.isEmpty(state.LASTGAMESTATE)) {
					Config.put(MainActivity.this, "undo_game_state", Integer.parseInt(state.LASTGAMESTATE));
				}
				if (!TextUtils.isEmpty(state.MYRANK)) {
					Config.put(MainActivity.this, "mr", state.MYRANK);
				}
				if (!TextUtils.isEmpty(state.WORLDBEST)) {
					Config.put(MainActivity.this, "wb", state.WORLDBEST);
				}

			}
		}

		// These reads come after the DB restore, which wrote into the same Config keys.
		view.game.lastScore = Config.getLong(MainActivity.this, "undo_score", 0);
		view.game.canUndo = Config.getBoolean(MainActivity.this, "can undo", false);
		view.game.gameState = Config.getInt(MainActivity.this, "game_state", 0);
		view.game.lastGameState = Config.getInt(MainActivity.this, "undo_game_state", 0);
		try {
			current_score.setText(format.format(view.game.getScore()));
			high_score.setText(format.format(view.game.getHigh_Score()));
			// "-" is shown as is. A numeric rank is formatted, so "1234" shows "1,234". Any other
			// text fails parseInt, and the catch shows the raw strings.
			if ("-".equalsIgnoreCase(Config.getString(this,"mr", "-"))) {
				myranking.setText(Config.getString(this,"mr", "-"));
			} else {
				myranking.setText(format.format(Integer.parseInt(Config.getString(this,"mr", "-"))));
			}
			if ("-".equalsIgnoreCase(Config.getString(this,"wb", "-"))) {
				worldBest.setText(Config.getString(this,"wb", "-"));
			} else {
				worldBest.setText(format.format(Integer.parseInt(Config.getString(this,"wb", "-"))));
			}
		} catch (Exception e) {
			myranking.setText(Config.getString(this,"mr", "-"));
			worldBest.setText(Config.getString(this,"wb", "-"));
		}

		new Piggy_manager().getPiggy_info(this);
		update_btn_donpush(false);
	}

	/**
	 * The money string is read on the calling thread, and the view changes are posted to the
	 * handler's looper. A rooted device hides both controls and shows the root notice. With no
	 * money value the donpush button shows; otherwise the amount shows, with a shake when isAnim
	 * is set.
	 */
	private void update_btn_donpush(boolean isAnim) {
		final String donpush_money = Config.getString(this, "donpush_money", "");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Config.getBoolean(MainActivity.this, "key_root_new", false)) {
					moneyLayout.setVisibility(View.GONE);
					donpush.setVisibility(View.GONE);
					findViewById(R.id.id_donpush_root).setVisibility(View.VISIBLE);
				} else {
					if (TextUtils.isEmpty(donpush_money)) {
						moneyLayout.setVisibility(View.GONE);
						donpush.setVisibility(View.VISIBLE);
					} else {
						moneyLayout.setVisibility(View.VISIBLE);
						donpush.setVisibility(View.GONE);
						mMoney.setText(donpush_money);
						if (isAnim) {
							mMoney.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.piggy_shake));
						}
					}
				}
			}
		});
	}

	/**
	 * Same label logic as in load(), but the text "null" is also shown as is. It hides the failure
	 * markers first.
	 */
	private void updateScore_View() {
		try {
			worldBest_failed.setVisibility(View.GONE);
			ranking_failed.setVisibility(View.GONE);
			current_score.setText(format.format(view.game.getScore()));
			high_score.setText(format.format(view.game.getHigh_Score()));
			if ("-".equalsIgnoreCase(Config.getString(this, "mr", "-")) || "null".equalsIgnoreCase(Config.getString(this, "mr", "-"))) {
				myranking.setText(Config.getString(this, "mr", "-"));
			} else {
				myranking.setText(format.format(Integer.parseInt(Config.getString(this, "mr", "-"))));
			}
			if ("-".equalsIgnoreCase(Config.getString(this, "wb", "-")) || "null".equalsIgnoreCase(Config.getString(this, "wb", "-"))) {
				worldBest.setText(Config.getString(this, "wb", "-"));
			} else {
				worldBest.setText(format.format(Integer.parseInt(Config.getString(this, "wb", "-"))));
			}
		} catch (Exception e) {
			myranking.setText(Config.getString(this, "mr", "-"));
			worldBest.setText(Config.getString(this, "wb", "-"));
		}
	}

	/**
	 * Returns the default display's metrics, with sizes in pixels.
	 */
	private DisplayMetrics getScreenMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_myscore:
			case R.id.id_mybest:
			case R.id.id_worldBest:
			case R.id.id_ranking:
				// Tapping any score or rank label uploads the score and then shows the lose dialog
				// with mark_continue = true.
				manage.updateRank(true);
				break;
			case R.id.money_layout:
			case R.id.id_donpush:
				// Starts the donpush flow in non-launch mode. When its action fires, it refreshes
				// the info and asks for user info. If a money value is now stored, it starts again
				// in launch mode; otherwise a login prompt opens the app on confirm. If building
				// the prompt fails, the app is opened straight away with a toast.
				final Piggy_manager _manager = new Piggy_manager();
				_manager.start(this, false, new Piggy_manager.ActionListener() {
					@Override
					public void action() {
						LogUtils.v("pos", "MainActivity", "action called");
						_manager.getPiggy_info(MainActivity.this);
						update_btn_donpush(false);
						final MyProgressDialog dialog = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
						dialog.show();

						final User_info user_info = new User_info(MainActivity.this);
						user_info.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
							@Override
							public void onResult() {
								dialog.cancel();
								//成功后直接开启程序否则弹出登录提示
								if (!TextUtils.isEmpty(Config.getString(MainActivity.this, "donpush_money", ""))) {
									update_btn_donpush(false);
									new Piggy_manager().start(MainActivity.this, true, null);
								} else {
									try {
										final Dialog connect = new Dialog(MainActivity.this, R.style.mydialog);
										View connect_view = View.inflate(MainActivity.this, R.layout.hard_accele, null);
										AutofitTextView message = connect_view.findViewById(R.id.message);
										message.setTypeface(typeFace);
										message.setText(R.string.login_donpush);
										message.setLines(5);
										connect_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												connect.cancel();
												_manager.startApp(MainActivity.this);
											}
										});
										connect_view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												connect.cancel();
											}
										});
										connect.setContentView(connect_view);
										connect.show();
									} catch (Exception e) {
										Toast.makeText(MainActivity.this, R.string.need_login, Toast.LENGTH_LONG).show();
										_manager.startApp(MainActivity.this);
										Common.getError2DB(MainActivity.this, e, -1);
									}
								}
							}
						});
					}
				});
				break;
			// Two restart choices. Both run check_reset, set the retry flag, show the reward
			// video, clear both grids and deal a new game.
			case R.id.id_replay:
				try {
					final Dialog _dialog = new Dialog(MainActivity.this, R.style.mydialog);
					View replay_view = View.inflate(MainActivity.this, R.layout.replay, null);
					AutofitTextView _message = ((AutofitTextView) replay_view.findViewById(R.id.replay_message));
					_message.setTypeface(typeFace);
					_message.setLines(1);
					replay_view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							_dialog.cancel();
						}
					});
					replay_view.findViewById(R.id.restart).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							_dialog.cancel();
							check_reset();
							// Only this button resets "before_high" to 1; restart_high keeps the
							// stored value.
							Config.put(MainActivity.this, "before_high", 1);
							view.game.setRetry_flag(true);
							view.game.show_rewardvideo();


							final MyProgressDialog progress = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
							progress.show();
							LogUtils.v(TAG, "data", "delaying ");
							progress.cancel();

							view.game.grid.clearGrid();
							view.game.grid.clearUndoGrid();
							view.game.newGame();
							view.game.check_dangerous();

						}
					});
					replay_view.findViewById(R.id.restart_high).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							_dialog.cancel();

							view.game.setRetry_flag(true);

							check_reset();

							view.game.show_rewardvideo();

							final MyProgressDialog progress = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
							progress.show();
							progress.cancel();
							view.game.grid.clearGrid();
							view.game.grid.clearUndoGrid();
							view.game.newGame();
							view.game.check_dangerous();

						}
					});
					_dialog.setContentView(replay_view);
					_dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					Common.getError2DB(MainActivity.this, e,0);
				}

				break;
			case R.id.id_set:
				/*设置按钮事件*/
				show_setting_dialog();
				break;
			// Builds the same kind of composition as captureAndShare, but without the dim layer
			// and without an extra overlay view.
			case R.id.id_share:
				/*share*/
				Toast.makeText(this, R.string.captureing, Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 以背景为画布合成截图
						try {

							View container = findViewById(R.id.id_main);
							View capture = findViewById(R.id.capture);
							View foot = findViewById(R.id.bottom);

							View background = findViewById(R.id.background); // 背景区域
							background.setDrawingCacheEnabled(true);
							container.setDrawingCacheEnabled(true);
							capture.setDrawingCacheEnabled(true);


							Bitmap backgroundBitmap = background.getDrawingCache();
							Bitmap bitmap = container.getDrawingCache();
							Bitmap screenshot = capture.getDrawingCache();

							Canvas canvas = new Canvas(backgroundBitmap);

							Paint paint = new Paint();
							canvas.drawBitmap(bitmap, 0, 0, paint);
							canvas.drawBitmap(screenshot, 0, -foot.getHeight(), paint);
							if (bitmap != null) {
								Log.v("data", "not null");
							}
							Uri imageUri = null;
							try {
								String url = MediaStore.Images.Media.insertImage(getContentResolver(), backgroundBitmap, null, null);
								Log.v("data", "url:" + url);
								imageUri = Uri.parse(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							//截屏的时候一并把url添加
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra(Intent.EXTRA_TEXT, "http://share.example");
							intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							intent.setType("image/jpeg");
							startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));

							// 回收缓存
							container.destroyDrawingCache();
							container.setDrawingCacheEnabled(false);

							bitmap.recycle();


							background.destroyDrawingCache();
							background.setDrawingCacheEnabled(false);
							backgroundBitmap.recycle();

							capture.destroyDrawingCache();
							capture.setDrawingCacheEnabled(false);

							screenshot.recycle();


						} catch (Exception e) {
							Toast.makeText(MainActivity.this, R.string.error_capture, Toast.LENGTH_LONG).show();
						}
					}
				}, 200);

				break;
			default:
				break;
		}
	}

	/**
	 * Kept in a field so the adapter's row clicks can cancel the country dialog.
	 */
	private Dialog settting_country;

	/**
	 * Opening settings from the button always refreshes user info from the server.
	 */
	private void show_setting_dialog() {
		show_setting_dialog_sub(true);
	}

	/**
	 * @param isUpdate 是否向服务器刷新用户信息
	 */
	protected void show_setting_dialog_sub(final boolean isUpdate) {
		final Dialog setting_dialog = new Dialog(MainActivity.this, R.style.mydialog);
		final View setting_dialog_view = View.inflate(MainActivity.this, R.layout.settings, null);
		final CheckBox background_sound = setting_dialog_view.findViewById(R.id.background_sound);
		final CheckBox action_sound = setting_dialog_view.findViewById(R.id.action_sound);
		final CheckBox hardware_acc = setting_dialog_view.findViewById(R.id.hardware_acc);
		CheckBox reduce = setting_dialog_view.findViewById(R.id.reduce_checkbox);
		if (Config.getBoolean(MainActivity.this, "back_sound", true)) {
			background_sound.setChecked(true);
		} else {
			background_sound.setChecked(false);
		}
		if (Config.getBoolean(MainActivity.this, "action_sound", true)) {
			action_sound.setChecked(true);
		} else {
			action_sound.setChecked(false);
		}
		if (Config.getBoolean(MainActivity.this, "hard_accelerate", true)) {
			hardware_acc.setChecked(true);
		} else {
			hardware_acc.setChecked(false);
		}
		if (Config.getBoolean(MainActivity.this, "reduce", false)) {
			reduce.setChecked(true);
		} else {
			reduce.setChecked(false);
		}
		// "apk_version_code" is written in onCreate and doapi_when_success; "1" is only the
		// fallback.
		String versionnumStr = Config.getString(MainActivity.this, "apk_version_code", "1");
		((TextView) setting_dialog_view.findViewById(R.id.background_sound_str)).setTypeface(typeFace);
		((TextView) setting_dialog_view.findViewById(R.id.action_sound_str)).setTypeface(typeFace);
		((TextView) setting_dialog_view.findViewById(R.id.action_sound_str)).setTypeface(typeFace);
		((TextView) setting_dialog_view.findViewById(R.id.country_str)).setTypeface(typeFace);
		final TextView donpush_str = setting_dialog_view.findViewById(R.id.donpush_str);
		donpush_str.setTypeface(typeFace);
		((TextView) setting_dialog_view.findViewById(R.id.hreduce_str)).setTypeface(typeFace);
		((TextView) setting_dialog_view.findViewById(R.id.nickname_str)).setTypeface(typeFace);

		final TextView nickname = setting_dialog_view.findViewById(R.id.nickname);
		nickname.setTypeface(typeFace);

		final TextView version = setting_dialog_view.findViewById(R.id.version);
		version.setTypeface(typeFace);
		version.setText("Ver." + versionnumStr);

		final String latestVersionCode = Config.getString(MainActivity.this, "ver_now", "1");
		final TextView version_state = setting_dialog_view.findViewById(R.id.version_state);
		final ImageView store = setting_dialog_view.findViewById(R.id.store);

		version_state.setTypeface(typeFace);
		// Both strings go through parseInt. With ver_now "15" and version "12", the needupdate
		// text is filled with "15" and shown at 12sp.
		if (Integer.parseInt(latestVersionCode) > Integer.parseInt(versionnumStr)) {
			version_state.setText(String.format(getResources().getString(R.string.needupdate), latestVersionCode));
			version_state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			version_state.setText(R.string.setting_ver);
		}

		// 跳转到条款页面
		setting_dialog_view.findViewById(R.id.id_pricivy_click1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent href = new Intent(MainActivity.this, RuleActivity.class);
				String title = MainActivity.this.getResources().getString(R.string.rule_msg);
				href.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				href.putExtra("rule_title", title);
				href.putExtra("url", Config.getString(getApplicationContext(), "server_url", "") + "/web/user/2048terms?ver=" + Common.VERSION_CODE);
				startActivity(href);
			}
		});


		// 跳转到隐私条款页面
		setting_dialog_view.findViewById(R.id.id_pricivy_click2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent href = new Intent(MainActivity.this, RuleActivity.class);
				String title = MainActivity.this.getResources().getString(R.string.privacy_rule);
				href.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				href.putExtra("rule_title", title);
				href.putExtra("url", Config.getString(getApplicationContext(), "server_url", "") + "/web/user/2048privacy?ver=" + Common.VERSION_CODE);
				startActivity(href);
			}
		});

		// nick_name
		nickname.setText(Config.getString(MainActivity.this, "donpush_nickname", "Anonymous"));
		/*version layout click*/
		setting_dialog_view.findViewById(R.id.version_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.galrerel.piggy2048"));
				startActivity(intent);
			}
		});
		setting_dialog_view.findViewById(R.id.setttings_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setting_dialog.cancel();
			}
		});

		// On rooted devices the login row is hidden, matching update_btn_donpush.
		if (Config.getBoolean(MainActivity.this, "key_root_new", false)) {
			setting_dialog_view.findViewById(R.id.login_layout).setVisibility(View.GONE);
		}

		// Same donpush flow as the main screen button. On success the login row is switched to
		// open the app directly, and the money and email texts are refreshed on the handler. On
		// failure the login prompt replaces the settings dialog.
		setting_dialog_view.findViewById(R.id.login_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Piggy_manager _manager = new Piggy_manager();
				_manager.start(MainActivity.this, false, new Piggy_manager.ActionListener() {
					@Override
					public void action() {
						LogUtils.v("pos", "MainActivity", "action called");
						_manager.getPiggy_info(MainActivity.this);
						update_btn_donpush(false);
						final MyProgressDialog dialog = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
						dialog.show();

						final User_info user_info = new User_info(MainActivity.this);
						user_info.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
							@Override
							public void onResult() {
								dialog.cancel();
								//成功后更新显示，否则弹出登录提示
								if (user_info.api.status) {
									update_btn_donpush(false);
									setting_dialog_view.findViewById(R.id.login_layout).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											new Piggy_manager().start(MainActivity.this, true, null);

										}
									});
									update_btn_donpush(false);

									handler.post(new Runnable() {
										@Override
										public void run() {
											TextView _donpush_str = setting_dialog_view.findViewById(R.id.donpush_str);
											TextView money = setting_dialog_view.findViewById(R.id.id_donpush_mney);
											TextView email = setting_dialog_view.findViewById(R.id.id_donpush_email);
											if (TextUtils.isEmpty(Config.getString(MainActivity.this, "donpush_money", ""))) {
												money.setVisibility(View.GONE);
												_donpush_str.setText(R.string.donpush_str);
											} else {
												_donpush_str.setText(Config.getString(MainActivity.this, "donpush_nickname", ""));
												money.setVisibility(View.VISIBLE);
												money.setText(Config.getString(MainActivity.this, "donpush_money", ""));
												if (!TextUtils.isEmpty(Config.getString(MainActivity.this, "donpush_email", ""))) {
													email.setText(Config.getString(MainActivity.this, "donpush_email", ""));
												} else {
													email.setText(R.string.donpush_email_or_guide);
												}
											}
										}
									});
								} else {
									try {
										final Dialog connect = new Dialog(MainActivity.this, R.style.mydialog);
										View connect_view = View.inflate(MainActivity.this, R.layout.hard_accele, null);
										AutofitTextView message = connect_view.findViewById(R.id.message);
										message.setTypeface(typeFace);
										message.setText(R.string.login_donpush);
										connect_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												connect.cancel();
												_manager.startApp(MainActivity.this);
											}
										});
										connect_view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												connect.cancel();
											}
										});
										connect.setContentView(connect_view);
										connect.setOnCancelListener(new OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												//return to show dialog
												show_setting_dialog_sub(false);
											}
										});
										connect.show();
										setting_dialog.cancel();
									} catch (Exception e) {
										Toast.makeText(MainActivity.this, R.string.need_login, Toast.LENGTH_LONG).show();
										_manager.startApp(MainActivity.this);
										Common.getError2DB(MainActivity.this, e,-1);
									}
								}
							}
						});
					}
				});

			}
		});
		//昵称设置
		((ImageView) setting_dialog_view.findViewById(R.id.nickname_)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setting_dialog.cancel();
				final Dialog nickname_change = new Dialog(MainActivity.this, R.style.mydialog);
				View nickname_change_view = View.inflate(MainActivity.this, R.layout.edit_nickname, null);
				final EditText nickname_edit = nickname_change_view.findViewById(R.id.nickname_edit);
				TextView textView = nickname_change_view.findViewById(R.id.nicname_change_intro);
				textView.setTypeface(typeFace);
				nickname_edit.setTypeface(typeFace);
				nickname_edit.setText(nickname.getText().toString());
				nickname_change_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Config.put(MainActivity.this, "donpush_nickname", nickname_edit.getText().toString());
						nickname_change.cancel();
					}
				});
				nickname_change_view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						nickname_change.cancel();
					}
				});
				nickname_change.setContentView(nickname_change_view);
				nickname_change.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						show_setting_dialog_sub(false);
					}
				});
				nickname_change.show();
			}
		});


		// 国家图标设置
		((ImageView) setting_dialog_view.findViewById(R.id.country_)).setImageResource(view.game.getCountrySource(Config.getString(MainActivity.this, "country_code", Locale.getDefault().getCountry())));
		((ImageView) setting_dialog_view.findViewById(R.id.country_)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_setttingCountry();
				setting_dialog.cancel();
			}
		});
		// Until the user-info request succeeds, the login row keeps the donpush-flow click set
		// above.
		if (isUpdate) {
			final MyProgressDialog dialog = new MyProgressDialog(MainActivity.this, R.style.NewDialog2);
			dialog.show();
			final User_info user_info = new User_info(MainActivity.this);
			user_info.request(MainActivity.this, new BaseAPI.NetworkCallbackListener() {
				@Override
				public void onResult() {
					dialog.cancel();
					if (user_info.api.status) {
						setting_dialog_view.findViewById(R.id.login_layout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								new Piggy_manager().start(MainActivity.this, true, null);
							}
						});
					}
				}
			});
		}


		TextView money = setting_dialog_view.findViewById(R.id.id_donpush_mney);
		TextView email = setting_dialog_view.findViewById(R.id.id_donpush_email);
		money.setTypeface(typeFace);
		email.setTypeface(typeFace);
		// With no money value, the generic donpush label is shown and the amount is hidden.
		// Otherwise the nickname, the amount and the email (or a guide text) are shown.
		if (TextUtils.isEmpty(Config.getString(MainActivity.this, "donpush_money", ""))) {
			money.setVisibility(View.GONE);
			donpush_str.setText(R.string.donpush_str);
		} else {
			donpush_str.setText(Config.getString(MainActivity.this, "donpush_nickname", ""));
			money.setVisibility(View.VISIBLE);
			money.setText(Config.getString(MainActivity.this, "donpush_money", ""));

			if (!TextUtils.isEmpty(Config.getString(MainActivity.this, "donpush_email", ""))) {
				email.setText(Config.getString(MainActivity.this, "donpush_email", ""));
			} else {
				email.setText(R.string.donpush_email_or_guide);
			}
		}

		setting_dialog.setContentView(setting_dialog_view);
		// This runs on every cancel, including when a sub-dialog cancels settings. Each time, the
		// sound and reduce settings are saved and applied, and the score is uploaded again.
		setting_dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 关闭时保存设置并上传分数

				Config.put(MainActivity.this, "back_sound", background_sound.isChecked());
				Config.put(MainActivity.this, "action_sound", action_sound.isChecked());
				Config.put(MainActivity.this, "reduce", reduce.isChecked());

				LogUtils.i("data", "", "background_sound:" + background_sound.isChecked() + ",action_sound" + action_sound.isChecked() + ",hardware_acc" + hardware_acc.isChecked());
				initial_mute(true);
				// setHardA runs only when the checkbox differs from the stored value. Turning it
				// off writes false only after the restart dialog, so backing out leaves the stored
				// value true.
				if (Config.getBoolean(MainActivity.this, "hard_accelerate", true) != hardware_acc.isChecked()) {
					manage.setHardA(hardware_acc.isChecked());
				}
				Piggy_manager.checkScore_info(MainActivity.this,new Piggy_manager.GetScoreListener() {
					@Override
					public void getResult(PC_score pc_score) {
						check_reset_score(pc_score);
						String nick_name = Config.getString(MainActivity.this, "donpush_nickname", "");
						String country_code = Config.getString(MainActivity.this, "country_code", Locale.getDefault().getCountry());
						Piggy_manager.uploadMyScore(MainActivity.this, Config.getString(MainActivity.this, "score_str", ""), Config.getString(MainActivity.this, "high_score_temp_str", ""), nick_name, country_code, new Piggy_manager.UpdateRankingListener() {
							@Override
							public void UpdataRandking(String mr, String wb) {
								updateScore_View();
								worldBest_failed.setVisibility(View.GONE);
								ranking_failed.setVisibility(View.GONE);
							}

							@Override
							public void updateFailed() {
								Piggy_manager.connection_state_error = true;
								worldBest_failed.setVisibility(View.VISIBLE);
								ranking_failed.setVisibility(View.VISIBLE);
							}
						});
					}
				});

			}
		});

		setting_dialog.show();
	}

	/**
	 * Lists the countries from DB_country, which onPostCreate fills on every start. Cancelling
	 * reopens the settings dialog.
	 */
	private void show_setttingCountry() {
		settting_country = new Dialog(MainActivity.this, R.style.mydialog);
		View country_view = View.inflate(MainActivity.this, R.layout.setting_country, null);
		ListView country_listview = country_view.findViewById(R.id.county_listview);
		Setting_Country_Aapter adapter = new Setting_Country_Aapter(MainActivity.this, R.layout.country_item);
		DB_country db = new DB_country(MainActivity.this);
		db.openDB();
		ArrayList<Country> mData = db.getData();
		db.closeDB();
		adapter.setmDatas(mData);
		country_listview.setAdapter(adapter);
		country_view.findViewById(R.id.setttings_county_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settting_country.cancel();
			}
		});
		settting_country.setContentView(country_view);

		settting_country.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				show_setting_dialog_sub(false);
			}
		});
		settting_country.show();
	}

	/**
	 * Row adapter for the country list. Tapping a row stores its code and cancels the dialog, and
	 * that cancel reopens settings with the new flag.
	 */
	private class Setting_Country_Aapter extends Common_Adapter<Country> {

		public Setting_Country_Aapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void getDefaultView(Common_Viewholder viewholder, int position, final Country data) {
			viewholder.setImageResource(R.id.country_icon, view.game.getCountrySource_filename(data.file_name));
			TextView country_name = viewholder.getView(R.id.country_name);
			country_name.setText(data.name);
			country_name.setTypeface(typeFace);
			viewholder.getView(R.id.country_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Config.put(MainActivity.this, "country_code", data.code);
					settting_country.cancel();
				}
			});

		}

		@Override
		public View getOtherView(View convertView, int position, ViewGroup parent) {
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		adController.finishAppAd(this, new AdLoadCallback() {
			@Override
			public void onAdClose() {
				finishApp();
			}
			@Override
			public void onAdOpen() {
				showCloseDialog();
			}
		});
	}

	/**
	 * Full-screen exit dialog with an ad area. Confirm clears the ads, sets exitapp and finishes;
	 * cancel only dismisses. Every dismiss empties ad_layout.
	 */
	private void showCloseDialog() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.mydialog);
		View close_view = View.inflate(MainActivity.this, R.layout.linear_ad_300, null);
		final LinearLayout ad_layout = close_view.findViewById(R.id.ad_layout);
		final View cancle_view = close_view.findViewById(R.id.cancle);
		close_view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad_layout.removeAllViews();
				dialog.dismiss();
				exitapp = true;
				finishApp();
			}
		});
		cancle_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(close_view);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ad_layout.removeAllViews();
			}
		});
		match_dialog_size(MainActivity.this, dialog);
		dialog.show();
	}

	private boolean exitapp = false;

	private void finishApp() {
		this.finish();
	}


	/**
	 * Clears the preferences file named after Config. commit() writes it to disk before
	 * System.exit ends the process.
	 */
	public void logout(View v) {
		SharedPreferences settings = getSharedPreferences(Config.class.getSimpleName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		System.exit(0);
	}

	/**
	 * Bound to the looper of the thread that builds the activity. A message with what 123 deals a
	 * fresh game. Every message refreshes the debug labels when logging is on, and the timer sends
	 * 0 only for that refresh.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 123) {
				try {
					view.game.grid.clearGrid();
					view.game.grid.clearUndoGrid();
					view.game.newGame();
					view.game.check_dangerous();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(Common.is_log){
				nx_s.setText("nx_s:" + Config.getInt(MainActivity.this,"nx_s",0));
				timer_count.setText("timer_count:" + Config.getInt(MainActivity.this, "timer_count", 0));
				ad_level.setText("ad_level:" + view.game.start_ad);
				high_level.setText("high_level:" + view.game.current_high_level);
				before_high.setText("before_high:" + view.game.before_high_level);
				api_call_time.setText("api_call_time:" + Config.getInt(MainActivity.this, "call_api", 0));
				ad_delay_time.setText("적립delay_time:" + Config.getInt(MainActivity.this, "delay_time", 0));
			}

		}
	};

	/**
	 * Uses up the one-shot "reset_flagta" from check_reset_score. The flag is cleared first, so
	 * the scores are zeroed, and the labels updated, only once per server reset.
	 */
	public void check_reset() {
		if (Config.getBoolean(MainActivity.this,"reset_flagta",false)){
			Config.put(MainActivity.this,"reset_flagta",false);
			view.game.setScore(0);
			view.game.setHighScore(0);
			manage.updateScore(view.game.getScore(), view.game.getHigh_Score());
		}
	}

	/**
	 * Parses the referrer bundle. A missing "result_code" defaults to -10, which ends in
	 * UnknownException. On success, missing strings become "" and missing timestamps -1.
	 */
	private class ReferrerDetail {
		private final String installReferrer;
		private final String onestorePid;
		private final long referrerClickTimeStampSeconds;
		private final long installBeginTimeStampSeconds;


		public ReferrerDetail(Bundle referrerInfo) throws DbAccessFailException, NotFoundReferrerException, InvalidPackageNameException, UnknownException {
			int resultCode = referrerInfo.getInt("result_code", -10);

			// On API 24 and later, each key is logged with its value's class, before the result
			// code decides between storing fields and throwing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				referrerInfo.keySet().forEach(new Consumer<String>() {
					@Override
					public void accept(String key) {
						Log.e("ONESTORE", referrerInfo.get(key).getClass() + "," + key + "=" + referrerInfo.get(key));
					}
				});
			}
			Log.e("ONESTORE", referrerInfo.toString());
			if (resultCode == SUCCESS) {
				installReferrer = referrerInfo.getString("install_referrer","");
				onestorePid = referrerInfo.getString("onestore_pid","");
				referrerClickTimeStampSeconds = referrerInfo.getLong("referrer_click_timestamp_seconds", -1);
				installBeginTimeStampSeconds = referrerInfo.getLong("install_begin_timestamp_seconds", -1);
			} else if (resultCode == DB_ACCESS_FAIL) {
				/*
				 * DB 접근 도중 에러가 발생함
				 */
				throw new DbAccessFailException(referrerInfo.getString("description", "DB_ACCESS_FAIL"));
			} else if (resultCode == NOT_FOUND_REFERRER) {
				/*
				 * install_referrer 가 없음
				 */
				throw new NotFoundReferrerException(referrerInfo.getString("description", "NOT_FOUND_REFERRER"));
			} else if (resultCode == INVALID_PACKAGE_NAME) {
				/*
				 * 인자로 넘어온 packageName 이 잘못된 형식
				 */
				throw new InvalidPackageNameException(referrerInfo.getString("description", "INVALID_PACKAGE_NAME"));
			} else {
				/*
				 * 정의되어 있지 않은 결과
				 */
				throw new UnknownException("resultCode is " + resultCode);
			}


		}

		/**
		 * Text summary of the pid, the referrer and the click time; the install-begin time is left
		 * out.
		 */
		public String toInfo() {
			return "onestorePid:" + onestorePid + ",installReferrer:" + installReferrer + ",referrerClickTimeStampSeconds=" + referrerClickTimeStampSeconds;
		}
	}

	/**
	 * Each exception below wraps the bundle's "description" text, or a fixed code name when that
	 * text is missing.
	 */
	private class DbAccessFailException extends Exception {
		public DbAccessFailException(String msg) {
			super(msg);
		}
	}

	private class NotFoundReferrerException extends Exception {
		public NotFoundReferrerException(String msg) {
			super(msg);
		}
	}

	private class NotAllowedPackageException extends Exception {
		public NotAllowedPackageException(String msg) {
			super(msg);
		}
	}

	private class InvalidPackageNameException extends Exception {
		public InvalidPackageNameException(String msg) {
			super(msg);
		}
	}

	private class UnknownException extends Exception {
		public UnknownException(String msg) {
			super(msg);
		}
	}
}
