package com.galrerel.piggy2048.original;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.galrerel.piggy2048.common.Common;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.db.DB_error;
import com.fennera.sdk.FenneraSDK;
import com.starstudio.frame.net.OkGo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * mInstance is set in onCreate, so getInstance returns null before the application has been
 * created.
 */
public class BaseApplication extends MultiDexApplication {

	private static final String TAG = BaseApplication.class.getSimpleName();

	// 앱 실행 시 생성한 Application 객체 (성질 - static)

	private static BaseApplication mInstance = null;

	// Google Analytics 트래커 종류

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	/**
	 * Application 인스턴스 반환
	 *
	 * @return Application 객체
	 */
	public static synchronized BaseApplication getInstance() {
		return mInstance;
	}

	private Thread.UncaughtExceptionHandler mExceptionHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;

		OkGo.getInstance().init(this);

		// Common.is_debug picks which server_url goes into Config; it is chosen once per process
		// start.
		if (Common.is_debug)
			Config.put(this, "server_url",
					"https://dev.api.example:444");
		else
			Config.put(this, "server_url",
					"https://kr.api.example");

		// The previous handler is kept so a crash still reaches it after logging, keeping the
		// normal crash behaviour.
		mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

				String errorLog = getStackTrace(ex);

				// The crash is written to DB_error before delegating. A line with model, OS
				// release and version code comes first. The database is closed and the crash
				// delegated even if the write fails.
				DB_error db_error = new DB_error(getApplicationContext());
				try {
					db_error.openDB();
					String devInfo = Build.MODEL + " / " + Build.VERSION.RELEASE + " / "
							+ Common.VERSION_CODE + "\n";

					db_error.insertData(devInfo + errorLog);
				} finally {
					db_error.closeDB();

					mExceptionHandler.uncaughtException(thread, ex);
				}
			}
		});
		
		new FenneraSDK(this, "YOUR_FENNERA_MEDIA_CODE");
	}

	private String getStackTrace(Throwable th) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		Throwable cause = th;
		// Appends the trace of th, then of each nested cause in turn.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String stacktraceAsString = result.toString();
		printWriter.close();
		return stacktraceAsString;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
