package OpenFlow.NBAPI;

/**
 * Interface implemented by clients to receive {@link NorthboundAPI} controller
 * OpenFlow messages.
 */
public interface ReceivedMessageCall {
	/**
	 * Report that a {@link NorthboundAPIPB.MessagePB} message has been received from
	 * one of the controllers.
	 * 
	 * @param event is the {@link ReceivedMessageEvent} describing the received message.
	 */
	public void receivedMessage(ReceivedMessageEvent event);
}
