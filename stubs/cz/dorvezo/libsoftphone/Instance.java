/*
 * Stand-in for the softphone SDK's Instance (outside code): an in-memory store of call events and
 * registered accounts, filled through post and saveAccount as the engine would.
 */
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Instance {

	private Instance() {
	}

	public static final class Events {

		private static final List<Event> sEvents = new ArrayList<>();

		public static final class Result {
			public final Event[] events;

			Result(Event[] events) {
				this.events = events;
			}
		}

		public static synchronized void post(Event event) {
			sEvents.add(event);
		}

		/**
		 * Newest first; eventIds and withRecordingProtected narrow the result when set.
		 */
		public static synchronized Result fetch(CallEventQuery query) {
			final List<Event> found = new ArrayList<>();
			for (Event event : sEvents) {
				if (query.eventIds != null && !Arrays.asList(query.eventIds).contains(event.getEventId()))
					continue;
				if (query.withRecordingProtected != null && (!(event instanceof CallEvent)
						|| ((CallEvent) event).hasRecordingProtected() != query.withRecordingProtected))
					continue;
				found.add(event);
			}
			found.sort(Comparator.comparing(Event::getDate).reversed());
			return new Result(found.toArray(new Event[0]));
		}

		public static synchronized void remove(long[] eventIds) {
			for (long eventId : eventIds)
				sEvents.removeIf(event -> event.getEventId() == eventId);
		}
	}

	public static final class Registration {

		private static final Map<String, Map<String, String>> sAccounts = new LinkedHashMap<>();

		public static synchronized void saveAccount(String accountId, Map<String, String> settings) {
			sAccounts.put(accountId, new HashMap<>(settings));
		}

		public static synchronized String[] getAccounts() {
			return sAccounts.keySet().toArray(new String[0]);
		}

		/**
		 * The first registered account, or null when there is none.
		 */
		public static synchronized String getDefaultAccountId() {
			return sAccounts.isEmpty() ? null : sAccounts.keySet().iterator().next();
		}

		public static synchronized String getAccountValue(String accountId, String key) {
			final Map<String, String> settings = sAccounts.get(accountId);
			return (settings != null) ? settings.get(key) : null;
		}
	}
}
