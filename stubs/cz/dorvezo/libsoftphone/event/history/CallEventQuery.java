/*
 * Stand-in for the softphone SDK's CallEventQuery (outside code): a field left null doesn't filter.
 */
package cz.dorvezo.libsoftphone.event.history;

public class CallEventQuery {
	public Long[] eventIds;
	public Boolean withRecordingProtected;
}
