/*
 * A logger tagged with a class's simple name, over android.util.Log.
 */
package cz.dorvezo.ali;

public class Log {

	private final String mTag;

	public Log(Class<?> cls) {
		mTag = cls.getSimpleName();
	}

	public void debug(String message) {
		android.util.Log.d(mTag, message);
	}

	public void info(String message) {
		android.util.Log.i(mTag, message);
	}

	public void warning(String message) {
		android.util.Log.w(mTag, message);
	}
}
