/*
 * Runs one session against a controller from start to end. The properties file named by the first
 * argument, or example/example.properties when there is none, configures a ControllerContext, and
 * that context's default timeout bounds every blocking call that follows. After connecting, it
 * waits for switches and prints each one with its ports, then prints a ping round trip. On the
 * first switch it adds a flow and prints the flows that match it. The context is closed both when
 * connect fails and at the normal end.
 */
package example;

import java.util.List;

import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFFlowModCommandPB;
import org.galtanix.northboundapi.proto.SBOFStatisticsPB;
import org.galtanix.northboundapi.util.ConfigParameters;
import org.slf4j.LoggerFactory;

import OpenFlow.NBAPI.ControllerContext;
import OpenFlow.NBAPI.FlowModSpec;
import OpenFlow.NBAPI.SwitchInfo;
import OpenFlow.NBAPI.SwitchPortInfo;

/**
 * Example caller of the library: reads its settings from a properties file, connects to the
 * controller, lists the switches and their ports, pings the controller, adds a flow on the first
 * switch, lists that switch's matching flows and closes.
 */
public class ControllerExample
{
    public static void main(String[] args)
    {
        String path = args.length > 0 ? args[0] : "example/example.properties";
        ControllerContext context = new ControllerContext();
        context.setFromParameters(new ConfigParameters(path, LoggerFactory.getLogger(ControllerExample.class)));
        int timeout = context.getDefaultTimeout();

        if (!context.connect(timeout))
        {
            System.out.println("Could not connect to " + context.getControllerAddress());
            context.close();
            return;
        }
        System.out.println("Connected to " + context.getControllerAddress());

        // The result of waitForSwitches is not checked, so getPathIDs lists whatever switches are
        // known, which may be none; the isEmpty test below covers that case.
        context.waitForSwitches(timeout);
        List<SwitchInfo> switches = context.getPathIDs();
        for (SwitchInfo sw : switches)
        {
            System.out.println("Switch " + sw.datapathIDString);
            for (SwitchPortInfo port : sw.portList)
            {
                System.out.println("  " + port);
            }
        }

        System.out.println("Ping round trip: " + context.waitForPing(timeout) + " ms");

        if (!switches.isEmpty())
        {
            SwitchInfo first = switches.get(0);
            FlowModSpec spec = new FlowModSpec();
            spec.setDatapathID(first);
            spec.setCommand(OFFlowModCommandPB.OFPFC_ADD);
            // The flow takes the middle value of the priority range the controller reports, which
            // places it between flows that use either end of that range.
            spec.setPriority(Integer.valueOf(context.getPriorityRange().midPriority));
            spec.setIdleTimeout(Integer.valueOf(60));
            // get(0) needs the first switch to list at least one port; the flow sends matching
            // traffic out of that port.
            spec.addOutputOFAction(first.portList.get(0).port_number);
            // getNextTransactionID must come first because it gives the spec its xid, and it
            // returns false for a spec that is not valid; the && then skips send, so nothing goes
            // out.
            if (context.getNextTransactionID(spec) && context.send(spec.getRequest()))
            {
                // The same spec serves as the query, so the reply holds that switch's flows
                // matching its fields; a null reply is printed as 0 flows and then skipped.
                List<SBOFStatisticsPB.OFFlowStatisticsReplyPB> flows = context.waitForMatchingFlowMods(spec, timeout);
                System.out.println("Flows on switch " + first.datapathIDString + ": " + (flows == null ? 0 : flows.size()));
                if (flows != null)
                {
                    for (SBOFStatisticsPB.OFFlowStatisticsReplyPB flow : flows)
                    {
                        // Each flow's multi-line text form is joined into one line per flow.
                        System.out.println("  " + flow.toString().replace('\n', ' '));
                    }
                }
            }
            else
            {
                System.out.println("Could not add a flow on switch " + first.datapathIDString);
            }
        }

        context.close();
        System.out.println("Closed");
    }
}
