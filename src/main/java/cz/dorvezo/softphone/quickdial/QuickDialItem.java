/*
 * A quick-dial entry: its values under QuickDialContract's keys and the account it is linked to.
 */
package cz.dorvezo.softphone.quickdial;

import static cz.dorvezo.softphone.quickdial.QuickDialContract.DISPLAY_NAME;
import static cz.dorvezo.softphone.quickdial.QuickDialContract.IMPORTED;
import static cz.dorvezo.softphone.quickdial.QuickDialContract.PORTRAIT_URL;
import static cz.dorvezo.softphone.quickdial.QuickDialContract.URI;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cz.dorvezo.libsoftphone.data.AssetRequest;
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QuickDialItem {

	/**
	 * All merged values by key; a key never merged reads as null.
	 */
	private final Map<String, String> mValues = new HashMap<>();
	private String mAssociatedAccount;
	private boolean mAssociatedAccountForBlf;
	private boolean mAssociatedAccountForCalls;

	/**
	 * Puts the value under its key, replacing any earlier one; attributes are not consulted, so
	 * the last merge of a key wins.
	 */
	public void mergeValue(String key, String value, MergeableNodeAttributes attributes) {
		mValues.put(key, value);
	}

	public String getValue(String key) {
		return mValues.get(key);
	}

	public String getUri() {
		return getValue(URI);
	}

	public String getDisplayName() {
		return getValue(DISPLAY_NAME);
	}

	/**
	 * Boolean.parseBoolean counts only the text true, in any letter case, so a missing or other
	 * value reads as false.
	 */
	public boolean isImported() {
		return Boolean.parseBoolean(getValue(IMPORTED));
	}

	public void setAssociatedAccount(String accountId) {
		mAssociatedAccount = accountId;
	}

	public String getAssociatedAccount() {
		return mAssociatedAccount;
	}

	/**
	 * Clears only the account id; the BLF and calls flags keep whatever they were set to.
	 */
	public void removeAssociatedAccount() {
		mAssociatedAccount = null;
	}

	public void useAssociatedAccountForBlf(boolean use) {
		mAssociatedAccountForBlf = use;
	}

	public void useAssociatedAccountForCalls(boolean use) {
		mAssociatedAccountForCalls = use;
	}

	public boolean usesAssociatedAccountForBlf() {
		return mAssociatedAccountForBlf;
	}

	public boolean usesAssociatedAccountForCalls() {
		return mAssociatedAccountForCalls;
	}

	/**
	 * The stored portrait file, else the portrait URL; null when there is neither.
	 */
	@Nullable
	public AssetRequest getAvatar() {
		// The stored file is preferred even when PORTRAIT_URL is set; getImageFile returns a path
		// whenever PORTRAIT is non-empty, without checking that the file exists.
		final File file = QuickDialUtil.getImageFile(this);
		final String url = (file != null) ? Uri.fromFile(file).toString() : getValue(PORTRAIT_URL);
		// Example: no PORTRAIT and an empty or absent PORTRAIT_URL give null; otherwise the file
		// Uri or the URL is wrapped as a URL asset request.
		return TextUtils.isEmpty(url) ? null : new AssetRequest(new AssetRequest.UrlAssetRequest(url));
	}
}
