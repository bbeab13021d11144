/*
 * Stand-in for the softphone SDK's Event (outside code): an id, given at creation, and a date.
 */
package cz.dorvezo.libsoftphone.event;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class Event {

	private static final AtomicLong sNextId = new AtomicLong(1);

	private final long mEventId = sNextId.getAndIncrement();
	private final Date mDate;

	public Event(Date date) {
		mDate = date;
	}

	public long getEventId() {
		return mEventId;
	}

	public Date getDate() {
		return mDate;
	}
}
