/*
 * Static access to the application context that Embryo hands over at start.
 */
package cz.dorvezo.ali;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class AndroidUtil {

	/**
	 * Null until init runs, and every getter below dereferences it unchecked; Embryo.onCreate
	 * calls init before super.onCreate so it is set before the rest of the app runs.
	 */
	private static Context sContext;

	private AndroidUtil() {
	}

	public static void init(Context context) {
		// Keeps the application context rather than the one passed in, so an activity handed to
		// init is not held alive by this static field.
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static Context getApplicationContext() {
		return sContext.getApplicationContext();
	}

	public static Resources getResources() {
		return sContext.getResources();
	}

	public static Drawable getDrawable(int resId) {
		return sContext.getDrawable(resId);
	}
}
