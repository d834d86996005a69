package OpenFlow.NBAPI;

/**
 * A ReceivedMessageCall that also implements this gets receivedMessagePrep before any call in its
 * list gets receivedMessage.
 */
public interface ReceivedMessageCallPrep {
	/**
	 * Called for an event before the
	 * {@link ReceivedMessageCall#receivedMessage(ReceivedMessageEvent)}
	 * notifications are issued.
	 * 
	 * @param event is the {@link ReceivedMessageEvent} describing the received message.
	 */
	public void receivedMessagePrep(ReceivedMessageEvent event);
}
