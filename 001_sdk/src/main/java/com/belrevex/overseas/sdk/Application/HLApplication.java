/*
 * Stores the application context, starts Adjust with lifecycle callbacks when its reflected helper
 * exists, then requests the Google advertising ID.
 */
package com.belrevex.overseas.sdk.Application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.belrevex.overseas.sdk.reflection.AdjustReflectUtil;
import com.belrevex.overseas.sdk.util.Util;

public class HLApplication extends Application {
	public static Context appContext;
	public static final Handler handel = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		HLApplication.onAppCreate(this);

	}

	/**
	 * Static so a host Application that does not extend this class can call it from its own
	 * onCreate.
	 */
	public static void onAppCreate(Application app) {
		appContext = app;
		if(AdjustReflectUtil.getInstance()!=null) {
			AdjustReflectUtil.getInstance().Adjust_OnCreate(appContext);
			app.registerActivityLifecycleCallbacks(new AdjustReflectUtil.AdjustLifecycleCallbacks());
		}
		Util.getGoogleAdid(appContext);
	}

}
