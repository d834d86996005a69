/*
 * Tests simple-password authentication when a ControllerContext connects to the ControllerStub
 * server. The password is either stored on the context before connect or supplied by a
 * PasswordFetch callback when the server asks for it. A refused login must leave the context
 * Disconnected, and a wrong password must also report one AUTHENTICATION_FAILURE through the error
 * callback. A stub restarted with optional authentication elements shows that a handler that
 * throws does not stop the next optional element from being tried.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NBInternalPB;
import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.ValuesPB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.junit.Test;

import stubs.ControllerStub;

/** Simple-password login against the stand-in, whose client "secured" must give "opensesame". */
public class LoginTest extends StandInFixture
{
    static final String CLIENT = "secured", PASSWORD = "opensesame";

    /**
     * Looks up the handler registered under AuthType_SimplePWD and casts it; the cast throws
     * ClassCastException if a handler of another class is registered there.
     */
    static SimplePasswordAuthentication passwords(ControllerContext context)
    {
        return (SimplePasswordAuthentication) context.getAuthenticationHandler(ControllerContext.AuthType_SimplePWD);
    }

    @Test(timeout = 30000)
    public void rightPasswordConnects()
    {
        ControllerContext stored = newContext(CLIENT);
        passwords(stored).setClientPasssword(PASSWORD);
        assertTrue(stored.connect(TIMEOUT));

        // Vector is synchronized, so the fetch callback can add to it and the test can read it
        // without extra locking.
        final List<String> asked = new Vector<String>();
        ControllerContext fetched = newContext(CLIENT);
        passwords(fetched).setPasswordFetch(new SimplePasswordAuthentication.PasswordFetch() {
            public String getClientPassword(String client_id, ValuesPB.ValuePB data, ControllerContext context) {
                asked.add(client_id);
                return PASSWORD;
            } });
        assertTrue(fetched.connect(TIMEOUT));
        // The fetch callback runs once, with the client id; passing the list as the message shows
        // every id if it ran more often.
        assertEquals(asked.toString(), 1, asked.size());
        assertEquals(CLIENT, asked.get(0));
        // Both successful contexts stay connected, so the stub counts two clients.
        assertEquals(2, stub.getClientCount());
    }

    @Test(timeout = 30000)
    public void refusedLogins() throws Exception
    {
        final List<MessagePB> errors = new Vector<MessagePB>();
        ControllerContext wrong = newContext(CLIENT);
        passwords(wrong).setClientPasssword(PASSWORD + "x");
        wrong.registerForErrorNotify(new ControllerContext.InternalErrorRecieved() {
            public boolean errorReceived(MessagePB error_message, ControllerContext context) {
                errors.add(error_message);
                return true;
            } });
        assertFalse(wrong.connect(TIMEOUT));
        assertEquals(ControllerContext.ConnectState.Disconnected, wrong.getConnectState());
        // The error callback can fire after connect has returned, so the test waits for it before
        // checking the count.
        within(() -> !errors.isEmpty());
        assertEquals(1, errors.size());
        assertEquals(NBInternalPB.ErrorMessagePB.ErrorType.AUTHENTICATION_FAILURE,
            errors.get(0).getNbInternal().getErrorMessage().getErrorType());

        // A mandatory element whose type has no handler ends the connection.
        ControllerContext unhandled = newContext(CLIENT);
        // With the SimplePWD handler removed, the password element that the server requires for
        // this client has no handler.
        unhandled.setAuthenticationHandler(ControllerContext.AuthType_SimplePWD, null);
        assertFalse(unhandled.connect(TIMEOUT));
        assertEquals(ControllerContext.ConnectState.Disconnected, unhandled.getConnectState());
        // Neither refused context is counted as a connected client.
        assertEquals(0, stub.getClientCount());
    }

    @Test(timeout = 30000)
    public void optionalElementFails() throws Exception
    {
        Properties settings = ControllerStub.Settings("stubs/stub.properties");
        settings.setProperty("port", "0");
        settings.setProperty("sslPort", "-1");
        // The authenOptional setting for this client names two optional elements, "broken" and
        // then "token".
        settings.setProperty("authenOptional." + CLIENT, "broken,token");
        // The fixture's stub is replaced, so the new settings apply to this connect and the
        // fixture later works with the new instance.
        stub.close();
        stub = new ControllerStub(settings);
        stub.start();

        final List<String> tried = new Vector<String>();
        ControllerContext context = newContext(CLIENT);
        passwords(context).setClientPasssword(PASSWORD);
        context.setAuthenticationHandler("broken", new ControllerContext.Authentication() {
            public boolean authenReply(NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB request, MessagePB.Builder reply, ControllerContext c) {
                tried.add(request.getAuthenType());
                // Throwing from an optional element's handler must not end the login: connect
                // still succeeds and the next element is offered.
                throw new IllegalStateException("no token here");
            }
            public void resetAuthenData(ControllerContext c) { } });
        context.setAuthenticationHandler("token", new ControllerContext.Authentication() {
            public boolean authenReply(NBInternalPB.AuthenRequestMessagePB.AuthenRequestPB request, MessagePB.Builder reply, ControllerContext c) {
                tried.add(request.getAuthenType());
                // Adds a reply element that answers this request, fills it with a string value,
                // and returns true to report the element as answered.
                ProtoUtil.AddAuthenReplyElementBuilder(reply, request).setAuthenData(ProtoUtil.GetValuePBForString("t"));
                return true;
            }
            public void resetAuthenData(ControllerContext c) { } });
        assertTrue(context.connect(TIMEOUT));
        // Each optional element was offered once, in the configured order.
        assertEquals("[broken, token]", tried.toString());
    }
}
