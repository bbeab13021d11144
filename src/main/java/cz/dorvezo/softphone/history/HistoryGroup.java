/*
 * The call events of one history group, in the order they are shown.
 */
package cz.dorvezo.softphone.history;

import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.ArrayList;
import java.util.List;

public class HistoryGroup {

	private final List<CallEvent> mEvents;

	public HistoryGroup(List<CallEvent> events) {
		mEvents = new ArrayList<>(events);
	}

	public int size() {
		return mEvents.size();
	}

	public CallEvent get(int index) {
		return mEvents.get(index);
	}

	public void remove(int index) {
		mEvents.remove(index);
	}
}
