/*
 * The application base: hands the application context to AndroidUtil before anything else runs.
 */
package cz.dorvezo.startup;

import android.app.Application;

import cz.dorvezo.ali.AndroidUtil;

public class Embryo extends Application {

	@Override
	public void onCreate() {
		AndroidUtil.init(this);
		super.onCreate();
	}
}
