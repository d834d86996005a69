/*
 * Checks the connection lifecycle of ControllerContext against the ControllerStub in stub. Every
 * state change is recorded into seen through registerForStateChangeNotify, and the tests compare
 * that recorded sequence with the expected one. connectWorkClose runs 50 connect and close cycles
 * on a single context. Along the way it checks the welcome and extension data, the client ID sent
 * in the Hello, that the reader, writer and initializer threads end, and how many Goodbyes arrive.
 * The other two tests cover connecting with nothing listening and disconnects started by the
 * server.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.galtanix.northboundapi.util.ProtoUtil;
import org.junit.Test;

import OpenFlow.NBAPI.ControllerContext.ConnectState;

/** Connect, follow the connection state and close, against the stand-in; and the ways a connection ends. */
public class ConnectTest extends StandInFixture
{
    /**
     * This is a synchronized list because the listener appends to it while the test thread reads
     * its size and contents through await.
     */
    final List<ConnectState> seen = new Vector<ConnectState>();

    /**
     * Adds a listener that appends each event's new_state to seen, and returns the same context so
     * the call can wrap newContext.
     */
    ControllerContext watched(ControllerContext context)
    {
        context.registerForStateChangeNotify(new ControllerContext.ConnectStateChange() {
            public void connectStateChanged(ControllerContext.ConnectStateChangeEvent event) { seen.add(event.new_state); } });
        return context;
    }

    /**
     * Fails with the given description unless within reports that the condition became true.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception
    {
        assertTrue("timed out waiting for " + what, within(condition));
    }

    /**
     * First waits for at least as many recorded states as expected, then requires the whole list
     * to equal them exactly; an extra, missing or reordered state therefore fails, which the size
     * check alone would not catch.
     */
    void awaitSeen(final ConnectState... states) throws Exception
    {
        await("states " + Arrays.toString(states), new Callable<Boolean>() {
            public Boolean call() { return seen.size() >= states.length; } });
        assertEquals(Arrays.asList(states), seen);
    }

    /** Threads alive before a test's connect are another test's: only the rest are counted. */
    static boolean ioThreadsAlive(Set<Thread> earlier)
    {
        // Only the three ControllerContext thread classes count, and any thread found in the
        // earlier snapshot is ignored.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && !earlier.contains(t) && (t instanceof ControllerContext.ReaderThread || t instanceof ControllerContext.WriterThread
                    || t instanceof ControllerContext.InitializerThread)) return true;
        return false;
    }

    @Test(timeout = 60000)
    public void connectWorkClose() throws Exception
    {
        final ControllerContext context = watched(newContext("conn"));
        // The snapshot is taken before connect, so I/O threads still ending from an earlier test
        // are not counted against this one.
        final Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        assertTrue(context.connect(TIMEOUT));
        assertNotNull(context.getWelcome());
        assertTrue(context.supportedCtlService("SwitchStatus"));
        assertEquals(Arrays.asList(ProtoUtil.NBCtlExt_ControllerSupport), context.getControllerExtensionList());
        assertTrue(context.supportedCtlExtensionFunction(ProtoUtil.NBCtlExt_ControllerSupport, "PriorityRange"));
        assertEquals("conn", stub.getLastHello().getClientID());
        // A successful connect passes through these four states, in this order.
        awaitSeen(ConnectState.Connecting, ConnectState.Authenticating, ConnectState.Initializing, ConnectState.Connected);
        context.close();
        awaitSeen(ConnectState.Connecting, ConnectState.Authenticating, ConnectState.Initializing, ConnectState.Connected,
            ConnectState.Closing, ConnectState.Disconnected);
        // After close the welcome data is gone.
        assertNull(context.getWelcome());
        await("threads to end", new Callable<Boolean>() { public Boolean call() { return !ioThreadsAlive(earlier); } });

        // Each later connect works too, each close's Goodbye reaches the stand-in, and each cycle
        // is announced in order.
        final int cycles = 50;
        for (int i = 1; i < cycles; i++) {
            assertTrue(context.connect(TIMEOUT));
            context.close();
            assertEquals(ConnectState.Disconnected, context.getConnectState());
            // Each cycle adds six states, Connecting through Disconnected. After loop pass i, the
            // first cycle included, 6 * (i + 1) states are due: for example, i = 1 waits for 12.
            final int count = 6 * (i + 1);
            await("state changes", new Callable<Boolean>() { public Boolean call() { return seen.size() >= count; } });
        }
        // Every block of six, one per cycle, must start with the three connect states in order.
        for (int i = 0; i < seen.size(); i += 6)
            assertEquals(seen.toString(), Arrays.asList(ConnectState.Connecting, ConnectState.Authenticating,
                ConnectState.Initializing), seen.subList(i, i + 3));
        // One Goodbye is expected per close: the first close plus 49 in the loop make exactly 50.
        await("goodbyes", new Callable<Boolean>() { public Boolean call() { return stub.getGoodbyeCount() >= cycles; } });
        assertEquals(cycles, stub.getGoodbyeCount());
    }

    @Test(timeout = 30000)
    public void nothingListening() throws Exception
    {
        ControllerContext context = watched(newContext("conn"));
        stub.close();
        long started = System.currentTimeMillis();
        assertFalse(context.connect(TIMEOUT));
        // A refused connection must fail fast rather than wait out TIMEOUT.
        assertTrue(System.currentTimeMillis() - started < TIMEOUT);
        assertEquals(ConnectState.Disconnected, context.getConnectState());
        // A failed connect reports only Connecting and then Disconnected; it never reaches
        // Authenticating.
        awaitSeen(ConnectState.Connecting, ConnectState.Disconnected);
    }

    @Test(timeout = 30000)
    public void serverEndsConnection() throws Exception
    {
        final ControllerContext context = newContext("conn");
        // The same context must reconnect after each way of ending, first a Close and then a cut
        // socket, going by the wait message.
        for (boolean with_close : new boolean[] { true, false }) {
            assertTrue(context.connect(TIMEOUT));
            stub.closeClients(with_close);
            await("Disconnected after " + (with_close ? "Close" : "a cut socket"), new Callable<Boolean>() {
                public Boolean call() { return context.isDisconnected(); } });
        }
    }
}
