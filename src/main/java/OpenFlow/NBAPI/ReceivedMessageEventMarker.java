/*
 * Event with no message, type or context that call lists clear as it passes through them;
 * waitForMarkerCleared blocks until clearMarker signals it or the timeout ends.
 */
package OpenFlow.NBAPI;

import org.galtanix.northboundapi.util.IOThread;

public class ReceivedMessageEventMarker extends ReceivedMessageEvent {
	protected boolean marker_cleared = false;

	public ReceivedMessageEventMarker() {
		super(null, null, false, null);
	}

	public synchronized boolean markerCleared() {
		return marker_cleared;
	}

	public synchronized boolean waitForMarkerCleared(long timeout) {
		long expires = IOThread.ExpirationTime(timeout);
		// Re-checks the flag after each wait, so it ends once cleared or once ObjectWait returns
		// true.
		while (!marker_cleared && !IOThread.ObjectWait(this, expires)) {
		}
		return marker_cleared;
	}

	public synchronized void clearMarker() {
		marker_cleared = true;
		notifyAll();
	}
}
