/*
 * Texts about calls.
 */
package cz.dorvezo.softphone.call.util;

import android.content.res.Resources;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.event.CallEvent;

public final class CallUtil {

	private CallUtil() {
	}

	/**
	 * The result's label, with the error code added when there is one.
	 */
	public static String getResultLabel(CallEvent.Result result, String errorCode) {
		final Resources resources = AndroidUtil.getResources();
		final String label = resources.getStringArray(R.array.call_results)[result.ordinal()];
		return TextUtils.isEmpty(errorCode) ? label : resources.getString(R.string.call_result_with_error, label, errorCode);
	}
}
