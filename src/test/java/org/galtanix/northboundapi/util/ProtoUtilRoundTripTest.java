/*
 * Writes three ProtoUtil-built requests to one stream with protobuf's length-delimited framing and
 * checks that each parses back equal, with a null read once the stream is used up. It then decodes
 * the type selection carried by the ReceiveMessage request.
 */
package org.galtanix.northboundapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.junit.Test;

import com.google.protobuf.ByteString;

public class ProtoUtilRoundTripTest {

	@Test
	public void messagesReadBackEqualFromADelimitedStream() throws Exception {

		List<OFTypePB> selection = Arrays.asList(OFTypePB.PACKET_IN, OFTypePB.SWITCH_STATUS, OFTypePB.ECHO_REPLY);
		MessagePB[] sent = { ProtoUtil.GetSwitchStatusRequest(ProtoUtil.SwitchStatusSelect.PortChanged, 1).build(),
				ProtoUtil.GetReceiveMessageRequest(selection, 2).build(), ProtoUtil.GetPingRequestMessageBuilder(3).build() };

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (MessagePB message : sent) {
			message.writeDelimitedTo(out);
		}
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		MessagePB[] received = new MessagePB[sent.length];
		for (int i = 0; i < sent.length; ++i) {
			received[i] = MessagePB.parseDelimitedFrom(in);
			assertEquals(sent[i], received[i]);
		}
		// parseDelimitedFrom gives null when the stream ends cleanly where the next message would
		// start.
		assertNull(MessagePB.parseDelimitedFrom(in));

		// The selected OpenFlow types travel as a byte array in the function request's value, one
		// byte per type number in the order given, so mapping each byte back restores the list.
		ByteString type_bytes = received[1].getNbCtlService().getFunctionRequest().getValue().getByteArray();
		List<OFTypePB> read_back = new Vector<OFTypePB>();
		for (byte type_number : type_bytes.toByteArray()) {
			read_back.add(OFTypePB.valueOf(type_number));
		}
		assertEquals(selection, read_back);
	}
}
