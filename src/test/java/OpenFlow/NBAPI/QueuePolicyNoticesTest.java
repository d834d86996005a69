/*
 * Tests the server queue policy, dropped-message notices and internal extensions against
 * ControllerStub. A policy set on a context before connect travels in the hello. Later setLimits
 * and setDropSequence changes show up in the policy after the connection is made, while invalid
 * ones are refused and leave the earlier values. Dropped-message notices from the stub are added
 * up in one DroppedMsgSummary that is passed to registered callbacks. Extensions hear of opening
 * and closing and receive messages only for the IDs still registered on the context.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBInternalPB.ExtensionMessagePB;
import org.galtanix.northboundapi.proto.NBInternalPB.SetQueuePolicyMessagePB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.junit.Test;

import stubs.ControllerStub;

/** Issue 15: queue policy, dropped-message and error notices, internal extensions. */
public class QueuePolicyNoticesTest extends StandInFixture
{
    /** Waits until the policy reports this limit and drop sequence. */
    static boolean awaitPolicy(NBServerQueuePolicy policy, int limit, String drops) throws Exception
    {
        // Returns what within returns, so callers can assert that both values matched in time.
        return within(() -> policy.getLimit() == limit && drops.equals(policy.getDropSequenceString()));
    }

    @Test(timeout = 60000)
    public void queuePolicyFromHelloWelcomeAndReplies() throws Exception
    {
        Properties settings = ControllerStub.Settings("stubs/stub.properties");
        // A context that sets no policy ends up with the limit, drop-to value and drop order from
        // the stub's properties file.
        NBServerQueuePolicy plain = connected("plain").getServerQueuePolicy();
        assertEquals(Integer.parseInt(settings.getProperty("queueDropTo")), plain.getDropTo());
        assertTrue(awaitPolicy(plain, Integer.parseInt(settings.getProperty("queueLimit")),
            ProtoUtil.ParseOFTypePBList(settings.getProperty("queueDropOrder")).toString()));

        ControllerContext c = newContext("policy");
        NBServerQueuePolicy policy = c.getServerQueuePolicy();
        // A limit of 300 above a drop-to of 200 is accepted; a limit of 10 below a drop-to of 20
        // is refused later on.
        assertTrue(policy.setLimits(300, 200));
        // "packet_in" reaches the hello as PACKET_IN, so names are matched without regard to case
        // and surrounding spaces.
        assertTrue(policy.setDropSequence("FLOW_MOD, packet_in"));
        assertTrue(c.connect(TIMEOUT));
        SetQueuePolicyMessagePB initial = stub.getLastHello().getInitialPolicy();
        assertEquals(300, initial.getQueueLimit());
        assertEquals(200, initial.getDropTo());
        assertEquals(Arrays.asList(OFTypePB.FLOW_MOD, OFTypePB.PACKET_IN), initial.getDropPolicy().getDropOrderList());
        // The reported policy can change after connect returns, so it is polled rather than read
        // once.
        assertTrue(awaitPolicy(policy, 300, "FLOW_MOD,PACKET_IN"));

        assertTrue(policy.setLimits(600, 500));
        assertTrue(awaitPolicy(policy, 600, "FLOW_MOD,PACKET_IN"));
        assertEquals(500, policy.getDropTo());
        assertTrue(policy.setDropSequence("ECHO_REPLY,PACKET_IN"));
        assertTrue(awaitPolicy(policy, 600, "ECHO_REPLY,PACKET_IN"));
        // An unknown type name makes the whole sequence fail.
        assertFalse(policy.setLimits(10, 20));
        assertFalse(policy.setDropSequence("ECHO_REPLY,NO_SUCH_TYPE"));
        assertTrue(c.waitForPing(TIMEOUT) >= 0);   // anything sent would have been answered by now
        // The refused calls left the previous sequence and limit in place.
        assertEquals("ECHO_REPLY,PACKET_IN", policy.getDropSequenceString());
        assertEquals(600, policy.getLimit());
    }

    @Test
    public void dropSequenceParsing()
    {
        ProtoUtil.OFTypePBList list = new ProtoUtil.OFTypePBList();
        // Names are trimmed and matched regardless of case, and toString output parses back to the
        // same list.
        assertTrue(ProtoUtil.ParseOFTypePBList(" packet_in , Echo_Reply ", list));
        assertEquals(Arrays.asList(OFTypePB.PACKET_IN, OFTypePB.ECHO_REPLY), list);
        assertEquals(list, ProtoUtil.ParseOFTypePBList(list.toString()));
        // An unknown name or a repeat makes the parse fail; the other names are kept in order.
        assertFalse(ProtoUtil.ParseOFTypePBList("FLOW_MOD,NO_SUCH_TYPE,PORT_MOD,FLOW_MOD", list));
        assertEquals(Arrays.asList(OFTypePB.FLOW_MOD, OFTypePB.PORT_MOD), list);
        // The one-argument form returns null when the parse fails.
        assertNull(ProtoUtil.ParseOFTypePBList("NO_SUCH_TYPE"));
        // The spec for an empty sequence parses to an empty list, but blank text fails.
        assertTrue(ProtoUtil.ParseOFTypePBList(ProtoUtil.EmptyQueueDropSequenceSpec, list));
        assertTrue(list.isEmpty());
        assertFalse(ProtoUtil.ParseOFTypePBList("  ", list));

        NBServerQueuePolicy policy = new NBServerQueuePolicy();
        assertTrue(policy.setDropSequence("PACKET_IN"));
        // When the parse fails, setDropSequence keeps the previous sequence, unlike the list
        // overload, which keeps the valid names.
        assertFalse(policy.setDropSequence("PACKET_IN,NO_SUCH_TYPE"));
        assertEquals("PACKET_IN", policy.getDropSequenceString());
    }

    @Test(timeout = 60000)
    public void droppedMessageNotices() throws Exception
    {
        ControllerContext c = connected("drops");
        final List<ControllerContext.DroppedMsgSummary> heard = new Vector<ControllerContext.DroppedMsgSummary>();
        final List<MessagePB> errors = new Vector<MessagePB>();
        ControllerContext.DroppedMsgNotification cb = new ControllerContext.DroppedMsgNotification() {
            public void droppedMsgNotify(ControllerContext.DroppedMsgSummary summary) { heard.add(summary); }
        };
        assertTrue(c.registerForDroppedMsgNotify(cb));
        assertTrue(c.registerForErrorNotify(new ControllerContext.InternalErrorRecieved() {
            public boolean errorReceived(MessagePB message, ControllerContext context) { return errors.add(message); }
        }));
        Map<OFTypePB, Integer> first = new EnumMap<OFTypePB, Integer>(OFTypePB.class), second = new EnumMap<OFTypePB, Integer>(OFTypePB.class);
        first.put(OFTypePB.PACKET_IN, 5);
        first.put(OFTypePB.ECHO_REPLY, 2);
        second.put(OFTypePB.PACKET_IN, 1);
        // FLOW_MOD is reported with a count of zero; the summary still shows only two detail
        // entries for the three named types.
        second.put(OFTypePB.FLOW_MOD, 0);
        // Two notices are sent, so the callback runs twice.
        stub.dropped(first);
        stub.dropped(second);
        within(() -> heard.size() >= 2);
        assertEquals(2, heard.size());
        // The summary adds up across notices: PACKET_IN 5 + 1 = 6, total 5 + 2 + 1 = 8, and two
        // updates.
        ControllerContext.DroppedMsgSummary summary = heard.get(1);
        assertSame(c, summary.getContext());
        assertEquals(5 + 1, summary.getCount(OFTypePB.PACKET_IN));
        assertEquals(2, summary.getCount(OFTypePB.ECHO_REPLY));
        assertEquals(0, summary.getCount(OFTypePB.FLOW_MOD));
        assertEquals(5 + 2 + 1, summary.getTotalCount());
        assertEquals(2, summary.getUpdateCount());
        assertEquals(2, summary.getDetails().size());

        // After unregistering, a third notice still updates the same summary object, so its update
        // count reaches 3, while no new callback is recorded.
        assertTrue(c.unregisterForDroppedMsgNotify(cb));
        stub.dropped(second);
        assertTrue(c.waitForPing(TIMEOUT) >= 0);
        assertEquals(3, summary.getUpdateCount());
        assertEquals(2, heard.size());
        assertTrue(errors.isEmpty());   // dropped-message errors go to the drop handlers only
    }

    @Test(timeout = 60000)
    public void internalExtensionMessagesAndEvents() throws Exception
    {
        final List<String> events = new Vector<String>();
        class Recorder implements ControllerContext.InternalExtension {
            final String name;
            Recorder(String name) { this.name = name; }
            public void receivedMessage(ExtensionMessagePB ext, MessagePB message, ControllerContext context) {
                events.add(name + " message " + ext.getExtensionID());
            }
            public void connectionEvent(boolean supported, boolean opening, ControllerContext context) {
                events.add(name + (opening ? " open " + supported : " close"));
            }
        }
        // The stub's properties name the extension ID that the stub offers.
        String offered = ControllerStub.Settings("stubs/stub.properties").getProperty("internalExtensions");
        ControllerContext c = newContext("extensions");
        assertTrue(c.registerExtension(offered, new Recorder("a")));
        // Registering an ID that the server does not offer still succeeds; that extension is told
        // supported = false when the connection opens.
        assertTrue(c.registerExtension("NotOffered", new Recorder("b")));
        assertTrue(c.connect(TIMEOUT));
        assertTrue(c.supportedInternalExtension(offered));
        assertFalse(c.supportedInternalExtension("NotOffered"));
        stub.extensionMessage(offered);
        stub.extensionMessage("NotOffered");
        // No extension is registered for "Unregistered", so that message adds no event.
        stub.extensionMessage("Unregistered");
        assertTrue(c.waitForPing(TIMEOUT) >= 0);   // extension messages are handled as they are read
        assertTrue(events.containsAll(Arrays.asList("a open true", "b open false")));
        // The two open events come first but in no fixed order, so they are checked as a set and
        // the messages from index 2 on.
        assertEquals(Arrays.asList("a message " + offered, "b message NotOffered"), events.subList(2, events.size()));

        events.clear();
        // unregisterExtension returns the removed extension, and "b" then hears nothing more.
        assertNotNull(c.unregisterExtension("NotOffered"));
        stub.extensionMessage("NotOffered");
        stub.extensionMessage(offered);
        assertTrue(c.waitForPing(TIMEOUT) >= 0);
        assertEquals(Arrays.asList("a message " + offered), events);
        c.close(1000);
        // The close event can arrive after close returns, so the test waits for it; only the
        // remaining extension "a" is told.
        within(() -> events.size() >= 2);
        assertEquals(Arrays.asList("a message " + offered, "a close"), events);
    }
}
