package OpenFlow.NBAPI;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import stubs.ControllerStub;

/**
 * Base of the job tests: starts the controller stand-in on a free loopback port before each test,
 * hands out contexts pointed at it, and closes both afterwards.
 */
public abstract class StandInFixture
{
    protected static final int TIMEOUT = 10000;

    protected ControllerStub stub;
    protected final List<ControllerContext> contexts = new Vector<ControllerContext>();

    @Before
    public void startStandIn() throws Exception
    {
        stub = new ControllerStub("stubs/topology.txt", 0, -1, null);
        stub.start();
    }

    @After
    public void stopStandIn()
    {
        for (ControllerContext context : contexts)
        {
            context.close(1000);
        }
        stub.close();
    }

    /** The lines of stubs/topology.txt that start with kind, split into words. */
    static List<String[]> lines(String kind) throws Exception
    {
        List<String[]> ret_val = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/topology.txt"))) {
            for (String line; (line = in.readLine()) != null; )
                if (line.trim().split("\\s+")[0].equals(kind)) ret_val.add(line.trim().split("\\s+"));
        }
        return ret_val;
    }

    /** Whether check comes true within TIMEOUT. */
    static boolean within(Callable<Boolean> check) throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!check.call()) { if (System.currentTimeMillis() > end) return false; Thread.sleep(20); }
        return true;
    }

    /** A context for client_id, set to reach the stand-in, not yet connected. */
    protected ControllerContext newContext(String client_id)
    {
        ControllerContext context = new ControllerContext();
        context.setControllerAddress("127.0.0.1:" + stub.getPort());
        context.setClientID(client_id);
        context.setDefaultTimeout(TIMEOUT);
        contexts.add(context);
        return context;
    }

    /** A context for client_id, connected to the stand-in. */
    protected ControllerContext connected(String client_id)
    {
        ControllerContext context = newContext(client_id);
        assertTrue(context.connect(TIMEOUT));
        return context;
    }
}
