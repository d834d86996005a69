package OpenFlow.NBAPI;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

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
