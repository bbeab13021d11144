/*
 * Stand-in for the softphone SDK's CallEvent (outside code): one call in the history, with its
 * attributes, account and an optional recording file that can be protected from deletion.
 */
package cz.dorvezo.libsoftphone.event;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallEvent extends Event {

	public enum Result {
		ANSWERED, MISSED, BUSY, FAILED
	}

	private final int mDuration;
	private final Result mResult;
	private final String mAccountId;
	private final String mAccountName;
	private final Map<String, String> mAttributes;
	private File mRecording;
	private boolean mRecordingProtected;

	/**
	 * The duration is in seconds; recording may be null.
	 */
	public CallEvent(Date date, int duration, Result result, String accountId, String accountName,
			Map<String, String> attributes, File recording) {
		super(date);
		mDuration = duration;
		mResult = result;
		mAccountId = accountId;
		mAccountName = accountName;
		mAttributes = new HashMap<>(attributes);
		mRecording = recording;
	}

	public int getDuration() {
		return mDuration;
	}

	public Result getResult() {
		return mResult;
	}

	public String getAttribute(String name) {
		return mAttributes.get(name);
	}

	public String getAccountId() {
		return mAccountId;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public File getRecording() {
		return mRecording;
	}

	public boolean hasRecording() {
		return mRecording != null;
	}

	public void removeRecording() {
		if (mRecording != null)
			mRecording.delete();
		mRecording = null;
	}

	public boolean hasRecordingProtected() {
		return mRecordingProtected;
	}

	public void setRecordingProtected(boolean recordingProtected) {
		mRecordingProtected = recordingProtected;
	}
}
