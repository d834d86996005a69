package OpenFlow.NBAPI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBCtlServicesPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.util.NotifyList;
import org.galtanix.northboundapi.util.ProtoUtil;

/**
 * {@link ReceivedMessageCall} registrations based on {@link OFTypePB}
 * and {@link NBMatchFilter}.
 */
public class ReceivedMessageByTypeCalls {
	/**
	 * The object type used to record {@link ReceivedMessageCall} objects are
	 * permanent (i.e. non-marker) {@link ReceivedMessageEvent} listeners.
	 */
	public class CallList extends NotifyList<ReceivedMessageCall, ReceivedMessageEvent> {

		public CallList() {
			super(EmptyCallList);
		}

		/**
		 * Prep calls go to every ReceivedMessageCallPrep before super.notify issues any
		 * receivedMessage, so each can prepare for the event first. Markers skip the prep pass. A
		 * failing prep call is reported through error and does not stop the other prep calls.
		 */
		@Override
		public boolean notify(ReceivedMessageEvent event) {
			if (!(event instanceof ReceivedMessageEventMarker)) {
				ReceivedMessageCall[] list = getListArray();
				if (list != null) {
					for (ReceivedMessageCall cb : list) {
						if (cb instanceof ReceivedMessageCallPrep) {
							try {
								((ReceivedMessageCallPrep) cb).receivedMessagePrep(event);
							} catch (Throwable t) {
								error("Prep call for " + cb + " failed: " + t, t);
							}
						}
					}
				}
			}
			return super.notify(event);
		}

		/**
		 * No call is invoked for a marker. Reaching a call clears the marker instead, which tells
		 * a waiter that dispatch has got this far.
		 */
		@Override
		protected void issue_call(ReceivedMessageCall cb, ReceivedMessageEvent event) {
			if (event instanceof ReceivedMessageEventMarker) {
				((ReceivedMessageEventMarker) event).clearMarker();
			} else {
				cb.receivedMessage(event);
			}
		}

		/**
		 * Clearing again when dispatch completes means the marker does not depend on a call having
		 * been issued.
		 */
		@Override
		protected void dispatch_complete(ReceivedMessageEvent event, int ncb) {
			if (event instanceof ReceivedMessageEventMarker) {
				((ReceivedMessageEventMarker) event).clearMarker();
			}
		}

		/**
		 * Errors go to the enclosing object's error hook, which does nothing in this class.
		 */
		@Override
		protected void error(String txt, Throwable t) {
			ReceivedMessageByTypeCalls.this.error(txt, t);
		}
	}

	/**
	 * Empty array passed to each {@link CallList}.
	 */
	public final ReceivedMessageCall[] EmptyCallList = new ReceivedMessageCall[0];
	/**
	 * Map of {@link OFTypePB} values to registered {@link ReceivedMessageCall}
	 * objects. These are changed by the application threads thus access must be
	 * internally synchronized.
	 */
	protected final OFTypeCallMap oft_map = new OFTypeCallMap();
	/**
	 * Map of {@link OFTypePB#PACKET_IN} (match) filters to registered
	 * {@link ReceivedMessageCall} objects.
	 */
	protected final ShadowedPacketInFilterMap pin_map = new ShadowedPacketInFilterMap();

	/**
	 * Low level method for setting up {@link ReceivedMessageCall} registration
	 * based on {@link OFTypePB}.
	 * 
	 * @param for_type
	 *            the {@link OFTypePB} value that will cause callback to be
	 *            invoked.
	 * @param callback
	 *            the {@link ReceivedMessageCall} object with the
	 *            {@link ReceivedMessageCall#receivedMessage(ReceivedMessageEvent)}
	 *            method.
	 * @param timeout
	 *            is the maximum time in milliseconds to wait.
	 * @return 'true' if there were no errors and no redundant registrations,
	 *         'false' otherwise.
	 */
	public boolean registerForNotify(SBOFMessagesPB.OFMessagePB.OFTypePB for_type, ReceivedMessageCall callback,
			long timeout) {
		boolean ret_val = false;
		boolean state_updated = false;
		// A negative expiration refuses the change. The same value is handed on to the state hook.
		long expires = can_modify(timeout);
		// PACKET_IN is refused here because packet-in calls are registered by NBMatchFilter.
		if ((expires >= 0) && (for_type != null) && (for_type != SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN)
				&& (callback != null)) {
			CallList list = oft_map.getCallList(true, for_type);
			// Sampled before registering, so the hook fires only for the first call on a type.
			state_updated = list.isEmpty();
			ret_val = list.registerForNotify(callback);
		}
		if (state_updated) {
			handle_state_updated(true, for_type, expires);
		}
		return ret_val;
	}

	/**
	 * Unregister a {@link ReceivedMessageCall} registered previously for
	 * {@link OFTypePB}.
	 * 
	 * @param for_type
	 *            is the previously registered {@link OFTypePB} value to stop
	 *            sending notifications.
	 * @param callback
	 *            the method on the {@link ReceivedMessageCall} object
	 *            previously registered.
	 * @param timeout
	 *            maximum time in milliseconds a wait can last.
	 * @return is 'true' if {@link #registerForNotify(OFTypePB, ReceivedMessageCall, long)}
	 *         was previously called with the same parameters, 'false'
	 *         otherwise.
	 */
	public boolean unregisterForNotify(SBOFMessagesPB.OFMessagePB.OFTypePB for_type, ReceivedMessageCall callback,
			long timeout) {
		boolean ret_val = false;
		boolean state_updated = false;
		long expires = can_modify(timeout);
		if ((expires >= 0) && (for_type != null) && (for_type != SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN)
				&& (callback != null)) {
			// Looks up without creating, so unregistering an unknown type leaves the map
			// unchanged.
			CallList list = oft_map.getCallList(false, for_type);
			if (list != null) {
				ret_val = list.unregisterForNotify(callback);
				// The hook fires only when this removal left the list empty.
				state_updated = ret_val && list.isEmpty();
			}
		}
		if (state_updated) {
			// Don't call unless changed
			handle_state_updated(false, for_type, expires);
		}
		return ret_val;
	}

	/**
	 * Clear all {@link #registerForNotify(OFTypePB, ReceivedMessageCall, long)}
	 * calls for {@link OFTypePB} values.
	 * 
	 * @param for_type
	 *            is the OFTypePB to clear previously registered OFTypePB match.
	 * @param timeout
	 *            maximum time in milliseconds a wait can last.
	 * @return true if any valid clear requested, false otherwise.
	 */
	public boolean clearForNotify(SBOFMessagesPB.OFMessagePB.OFTypePB for_type, long timeout) {
		boolean ret_val = false;
		long expires = can_modify(timeout);
		if ((expires >= 0) && (for_type != null) && (for_type != SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN)) {
			CallList list = oft_map.getCallList(false, for_type);
			ret_val = (list != null) && !list.isEmpty();
			if (ret_val) {
				// The emptied list stays in the map, so getKnownOFTypeList still reports this
				// type.
				list.clearCalls();
			}
		}
		if (ret_val) {
			handle_state_updated(false, for_type, expires);
		}
		return ret_val;
	}

	/**
	 * Clear all {@link #registerForNotify(OFTypePB, ReceivedMessageCall, long)}
	 * calls.
	 * 
	 * @param timeout
	 *            maximum time in milliseconds a wait can last.
	 * @return true if any valid clear requested, false otherwise.
	 */
	public boolean clearOFTypeSelects(long timeout) {
		boolean ret_val = false;
		long expires = can_modify(timeout);
		if (expires >= 0) {
			ret_val = oft_map.clearCalls();
		}
		if (ret_val) {
			// Marker for clear all OF type filters.
			handle_state_updated(false, (SBOFMessagesPB.OFMessagePB.OFTypePB) null, expires);
		}
		return ret_val;
	}

	/**
	 * Register a {@link ReceivedMessageCall} for packet data that matches
	 * filter.
	 * 
	 * @param filter
	 *            is a {@link NBMatchFilter} containing the packet data fields.
	 * @param callback
	 *            is the object to issue the
	 *            {@link ReceivedMessageCall#receivedMessage(ReceivedMessageEvent)}
	 *            callback to when the filter matches.
	 * @param timeout
	 *            maximum time in milliseconds permitted for the call to
	 *            complete before a response or resource allocation error is
	 *            reported.
	 * @return the internal {@link NBMatchFilter} the callback was registered
	 *         with, 'null' otherwise.
	 */
	public NBMatchFilter registerForNotify(NBMatchFilter filter, ReceivedMessageCall callback, long timeout) {
		NBMatchFilter ret_val = null;
		boolean state_updated = false;
		long expires = can_modify(timeout);
		if ((expires >= 0) && (filter != null) && (callback != null)) {
			FilterCallList list = pin_map.getCallList(true, filter);
			// Sampled before registering, so the state changes only when the first call lands on
			// this filter.
			boolean was_empty = list.isEmpty();
			if (list.registerForNotify(callback)) {
				state_updated = was_empty;
				// Returns the internal filter, which may be a different object from the caller's
				// when newInternalFilter returns a new one.
				ret_val = list.filter;
			}
		}
		if (state_updated) {
			filter_state_updated(true, ret_val, expires);
		}
		return ret_val;
	}

	/**
	 * Unregister a {@link ReceivedMessageCall} registered previously for packet
	 * data that matches filter. If there are no more calls for the
	 * {@link NBMatchFilter} change the
	 * {@link NBMatchFilter#setHasCalls(boolean)} state to 'false'.
	 * 
	 * @param filter
	 *            is the filter that was previously registered with
	 *            {@link #registerForNotify(NBMatchFilter, ReceivedMessageCall, long)}
	 *            .
	 * @param callback
	 *            is the send message method on the object previously
	 *            registered.
	 * @param timeout
	 *            maximum time in milliseconds permitted for the call to
	 *            complete before a response or resource allocation error is
	 *            reported.
	 * @return 'true' if the previously registered request is being removed,
	 *         false if the unregister failed.
	 */
	public boolean unregisterForNotify(NBMatchFilter filter, ReceivedMessageCall callback, long timeout) {
		NBMatchFilter removed = null;
		boolean ret_val = false;
		long expires = can_modify(timeout);
		if ((expires >= 0) && (filter != null) && (callback != null)) {
			FilterCallList list = pin_map.getCallList(false, filter);
			if (list != null) {
				ret_val = list.unregisterForNotify(callback);
				// Only the removal that empties the list turns the filter's hasCalls off.
				if (ret_val && list.isEmpty()) {
					removed = list.filter;
				}
			}
		}
		if (removed != null) {
			filter_state_updated(false, removed, expires);
		}
		return ret_val;
	}

	/**
	 * Clear all matches for filter
	 * 
	 * @param filter
	 *            is the filter that was previously registered with
	 *            registerForNotify call.
	 * @param timeout
	 *            maximum time in milliseconds a wait can last.
	 * @return true if any valid cancels issued, false otherwise.
	 */
	public boolean clearForNotify(NBMatchFilter filter, long timeout) {
		NBMatchFilter removed = null;
		long expires = can_modify(timeout);
		if ((expires >= 0) && (filter != null)) {
			FilterCallList list = pin_map.getCallList(false, filter);
			if ((list != null) && !list.isEmpty()) {
				// The FilterCallList stays in the map and in the shadow. With no calls, notify and
				// activeFilterCount skip it.
				list.clearCalls();
				removed = list.filter;
			}
		}
		if (removed != null) {
			filter_state_updated(false, removed, expires);
		}
		return (removed != null);
	}

	/**
	 * Clear all packet-in filters.
	 * 
	 * @param timeout
	 *            is the maximum time in milliseconds to wait.
	 * @return 'true' if any {@link NBMatchFilter} filters are cleared, 'false'
	 *         if no filters were enabled.
	 */
	public boolean clearFilters(long timeout) {
		boolean ret_val = false;
		long expires = can_modify(timeout);
		if (expires >= 0) {
			// pin_map.clearCalls already turns hasCalls off per filter, so only the all-filters
			// hook with a null filter is called below.
			ret_val = pin_map.clearCalls();
		}
		if (ret_val) {
			// Marker for clear all filters
			handle_state_updated(false, (NBMatchFilter) null, expires);
		}
		return ret_val;
	}

	/**
	 * Clear all packet-in filters and {@link OFTypePB} selections.
	 * 
	 * @param timeout
	 *            is the maximum time in milliseconds to wait.
	 * @return 'true' if any filters or selections were cleared, 'false'
	 *         otherwise.
	 */
	public boolean clear(long timeout) {
		boolean ret_val = false;
		long expires = can_modify(timeout);
		if (expires >= 0) {
			// Both clears always run, and ret_val is true if either removed anything.
			if (clearFilters(expires)) {
				ret_val = true;
			}
			if (clearOFTypeSelects(expires)) {
				ret_val = true;
			}
		}
		return ret_val;
	}

	/**
	 * @return the expiration for a modification, negative if the modification
	 *         is not permitted.
	 */
	protected long can_modify(long timeout) {
		// The base version always permits and returns 0 as the expiration. A negative return
		// refuses every register, unregister and clear call.
		return 0;
	}

	/**
	 * Initial shadow for every ShadowedPacketInFilterMap. It is never modified here.
	 */
	private static final PacketInFilterMap EmptyMap = new PacketInFilterMap();
	protected void handle_state_updated(boolean is_add, SBOFMessagesPB.OFMessagePB.OFTypePB for_type, long expires) {
	}
	/**
	 * Notify of a change in the {@link NBMatchFilter#setHasCalls(boolean)}
	 * value state.
	 * 
	 * @param is_add
	 *            is 'true' if a {@link ReceivedMessageCall} was made and
	 *            'false' if it was removed.
	 * @param filter
	 *            is the filter whose state has been changed, or 'null' when
	 *            all filters were cleared.
	 * @param expires
	 *            is the expiration value from {@link #can_modify(long)}.
	 */
	protected void handle_state_updated(boolean is_add, NBMatchFilter filter, long expires) {
	}

	/**
	 * Hook that supplies the object stored as map key and handed to calls. The base keeps the
	 * caller's object.
	 */
	protected NBMatchFilter newInternalFilter(NBMatchFilter filter) {
		return filter;
	}

	protected void error(String txt, Throwable t) {
	}

	/**
	 * Call list bound to one packet-in filter. The filter is fixed at construction.
	 */
	public class FilterCallList extends CallList {
		public final NBMatchFilter filter;

		public FilterCallList(NBMatchFilter nbMatchFilter) {
			filter = newInternalFilter(nbMatchFilter);
		}
	}

	public static class PacketInFilterMap extends LinkedHashMap<NBMatchFilter, FilterCallList> {
		private static final long serialVersionUID = 8256353728334279470L;
	}

	public class OFTypeCallMap extends LinkedHashMap<SBOFMessagesPB.OFMessagePB.OFTypePB, CallList> {
		private static final long serialVersionUID = 4784903053928173692L;

		/**
		 * Entries are never removed, so a type keeps its possibly empty CallList after unregister
		 * or clear.
		 */
		public synchronized CallList getCallList(boolean create_if_missing, SBOFMessagesPB.OFMessagePB.OFTypePB list_key) {
			CallList ret_val = get(list_key);
			if ((ret_val == null) && create_if_missing) {
				ret_val = new CallList();
				put(list_key, ret_val);
			}
			return ret_val;
		}

		/**
		 * Clear all type
		 * 
		 * @return 'true' if any valid cancels issued, 'false' otherwise.
		 */
		public synchronized boolean clearCalls() {
			boolean ret_val = false;
			// Lists are emptied but the keys are kept.
			for (CallList list : values()) {
				if (list.clearCalls()) {
					ret_val = true;
				}
			}
			return ret_val;
		}
	}

	/**
	 * Writers lock this map. Readers take the shadow, an unlocked snapshot that is replaced, never
	 * modified, when a key is added. The shadow holds the same FilterCallList objects, so call
	 * changes inside a list show without a new snapshot.
	 */
	public class ShadowedPacketInFilterMap extends PacketInFilterMap {
		private static final long serialVersionUID = 4135281910285609288L;
		protected PacketInFilterMap shadow = EmptyMap;

		public synchronized PacketInFilterMap getShadow() {
			return shadow;
		}

		public synchronized FilterCallList getCallList(boolean create_if_missing, NBMatchFilter list_key) {
			FilterCallList ret_val = get(list_key);
			if ((ret_val == null) && create_if_missing) {
				ret_val = new FilterCallList(list_key);
				// Keyed by the internal filter, so later lookups with the caller's filter hit only
				// if the two are equal as keys.
				put(ret_val.filter, ret_val);
				// Each time the call map changes the shadow copy must be
				// replaced.
				shadow = new PacketInFilterMap();
				shadow.putAll(this);
			}
			return ret_val;
		}

		/**
		 * Clear all filters.
		 * 
		 * @return 'true' if any valid cancels issued, 'false' otherwise.
		 */
		public synchronized boolean clearCalls() {
			boolean ret_val = false;
			for (FilterCallList list : values()) {
				if (list.clearCalls()) {
					// Only filters that actually had calls get hasCalls turned off.
					list.filter.setHasCalls(false);
					ret_val = true;
				}
			}
			return ret_val;
		}
	}

	/**
	 * Get a list of {@link OFTypePB} values that have had a call list created,
	 * including those that are now empty.
	 * 
	 * @return the list of known {@link OFTypePB} values, or null if none.
	 */
	public ProtoUtil.OFTypePBList getKnownOFTypeList() {
		ProtoUtil.OFTypePBList ret_val = null;
		synchronized (oft_map) {
			if (!oft_map.isEmpty()) {
				ret_val = new ProtoUtil.OFTypePBList();
				ret_val.addAll(oft_map.keySet());
			}
		}
		return ret_val;
	}

	/**
	 * Get a list of non-empty {@link OFTypePB} values, i.e. those with
	 * {@link #registerForNotify(OFTypePB, ReceivedMessageCall, long)}
	 * calls still in force, plus {@link OFTypePB#PACKET_IN} if any filter is
	 * active.
	 * 
	 * @return the list of non-empty {@link OFTypePB} select lists, possibly
	 *         empty.
	 */
	public ProtoUtil.OFTypePBList getOFTypeList() {
		ProtoUtil.OFTypePBList ret_val = new ProtoUtil.OFTypePBList();
		// PACKET_IN comes from the filter side, since type registration refuses it.
		if (activeFilterCount() > 0) {
			ret_val.add(SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN);
		}
		synchronized (oft_map) {
			for (SBOFMessagesPB.OFMessagePB.OFTypePB key : oft_map.keySet()) {
				CallList list = oft_map.get(key);
				if ((list != null) && !list.isEmpty()) {
					ret_val.add(key);
				}
			}
		}
		return ret_val;
	}

	/**
	 * Counts filters with at least one call. It reads the shadow without taking the map lock.
	 */
	public int activeFilterCount() {
		int ret_val = 0;
		PacketInFilterMap shadow = pin_map.getShadow();
		for (CallList list : shadow.values()) {
			if (list.callCount() > 0) {
				ret_val++;
			}
		}
		return ret_val;
	}

	/**
	 * Get the match filters of all {@link NBMatchFilter} values with calls.
	 * 
	 * @return the list of active match filters, possibly empty.
	 */
	public List<NBCtlServicesPB.NBOFMatchPB> activeFilterList() {
		List<NBCtlServicesPB.NBOFMatchPB> ret_val = new Vector<NBCtlServicesPB.NBOFMatchPB>();
		PacketInFilterMap shadow = pin_map.getShadow();
		for (FilterCallList list : shadow.values()) {
			if (list.callCount() > 0) {
				ret_val.add(list.filter.getMatchFilter());
			}
		}
		return ret_val;
	}

	public boolean notify(ReceivedMessageEvent event) {
		boolean ret_val = false;
		// Only southbound OpenFlow messages with a type are dispatched.
		if ((event != null) && (event.message != null)
				&& (event.message.getMessageType() == NorthboundAPIPB.MessagePB.MessageType.SBOFMessageType)
				&& event.message.hasSbOFMessage() && event.message.getSbOFMessage().hasOfMessage()
				&& event.message.getSbOFMessage().getOfMessage().hasOfType()) {
			SBOFMessagesPB.OFMessagePB.OFTypePB of_type = event.message.getSbOFMessage().getOfMessage().getOfType();
			if (of_type == SBOFMessagesPB.OFMessagePB.OFTypePB.PACKET_IN) {
				// Check the attached match against each filter, each matching
				// filter gets its own ReceivedMessageEvent.
				if (event.packet_data != null) {
					// Iterate the shadow copy so no lock is held during the
					// notifications.
					PacketInFilterMap shadow = pin_map.getShadow();
					for (FilterCallList list : shadow.values()) {
						if ((list.callCount() > 0) && list.filter.matches(event.packet_data)) {
							// Each matching filter gets its own event copy naming that filter. All
							// copies share app_map.
							list.notify(new ReceivedMessageEvent(event, list.filter));
							ret_val = true;
						}
					}
				}
			} else if (of_type != null) {
				// Don't allocate a CallList for an unregistered type
				CallList list = oft_map.getCallList(false, of_type);
				if (list != null) {
					ret_val = list.notify(event);
				}
			}
			// The notifications to ReceivedMessageCall objects are complete,
			// start all the Threads in the application map.
			synchronized (event.app_map) {
				// Threads start only after every call for this event has returned, and they start
				// even when no call matched.
				for (Object element : event.app_map.values()) {
					if (element instanceof Thread) {
						((Thread) element).start();
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Send a marker notification through the calls for an {@link OFTypePB}.
	 * 
	 * @param for_type
	 *            is the {@link OFTypePB} for the select being withdrawn.
	 * @return the {@link ReceivedMessageEventMarker} if the marker
	 *         notification was sent, 'null' otherwise.
	 */
	public ReceivedMessageEventMarker markerNotify(SBOFMessagesPB.OFMessagePB.OFTypePB for_type) {
		ReceivedMessageEventMarker ret_val = null;
		if (for_type != null) {
			CallList list = oft_map.getCallList(false, for_type);
			if (list != null) {
				ReceivedMessageEventMarker marker = new ReceivedMessageEventMarker();
				// The caller can wait on the returned marker with waitForMarkerCleared to learn
				// when dispatch has reached the calls.
				if (list.notify(marker)) {
					ret_val = marker;
				}
			}
		}
		return ret_val;
	}

	/**
	 * Send a marker notification through the calls for a filter.
	 * 
	 * @param filter
	 *            is the filter being cleared.
	 * @return the {@link ReceivedMessageEventMarker} if the marker
	 *         notification was sent, 'null' otherwise.
	 */
	public ReceivedMessageEventMarker markerNotify(NBMatchFilter filter) {
		ReceivedMessageEventMarker ret_val = null;
		if (filter != null) {
			FilterCallList list = pin_map.getCallList(false, filter);
			if (list != null) {
				ReceivedMessageEventMarker marker = new ReceivedMessageEventMarker();
				if (list.notify(marker)) {
					ret_val = marker;
				}
			}
		}
		return ret_val;
	}

	/**
	 * Sets hasCalls before the hook runs, so the hook sees the new state.
	 */
	protected void filter_state_updated(boolean is_on, NBMatchFilter filter, long expires) {
		if (filter != null) {
			filter.setHasCalls(is_on);
		}
		handle_state_updated(is_on, filter, expires);
	}
}
