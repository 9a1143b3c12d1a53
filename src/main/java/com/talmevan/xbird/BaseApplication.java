/*
 * Application entry point that keeps a static reference to itself, sets configured from the SIM
 * check, starts analytics and starts the background service.
 */
package com.talmevan.xbird;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.control.service.SunnyService;

import java.util.ArrayList;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	public boolean configured;

	public ArrayList<FragmentActivity> activities = new ArrayList<FragmentActivity>();
	
	private Intent serviceIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance is non-null for the code that runs after it.
		instance = this;
		loadConfig();
		AnalyticsHelper.init(this);
		serviceIntent = new Intent(this, SunnyService.class);
		startService(serviceIntent);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	private void loadConfig() {
	    configured = FormatUtils.isChinaSim(this);
	}

	public void exit() {
		stopService(serviceIntent);
		// The service is stopped before System.exit ends the process.
		System.exit(0);
	}

}
