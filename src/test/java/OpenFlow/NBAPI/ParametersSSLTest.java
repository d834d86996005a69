/*
 * Covers loading ControllerContext settings from a key=value file through ConfigParameters, and
 * connecting to the ControllerStub over SSL. The first test writes every key with values that
 * differ from the defaults, compares all fifteen getters at once, then feeds malformed values and
 * expects nothing to change. The SSL test builds contexts from trust, identity and protocol
 * parameters and points them at the stub's SSL port. A trusted certificate must connect, an
 * untrusted one must be refused, and trust files that are missing or hold no certificate must set
 * no SSL context.
 */
package OpenFlow.NBAPI;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.galtanix.northboundapi.util.ConfigParameters;
import org.galtanix.northboundapi.util.NBAPICommonConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import stubs.ControllerStub;

/** setFromParameters from a properties file, and a connect over SSL to the stand-in's SSL port. */
public class ParametersSSLTest extends StandInFixture
{
    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one key=value per line to a new file in the folder and closes it before
     * ConfigParameters reads it.
     */
    ConfigParameters params(String... lines) throws IOException
    {
        File file = folder.newFile();
        FileWriter out = new FileWriter(file);
        for (String line : lines) out.write(line + "\n");
        out.close();
        return new ConfigParameters(file.getPath(), LoggerFactory.getLogger(ParametersSSLTest.class));
    }

    /**
     * Gathering the getters in one list lets a single assertEquals compare every setting and print
     * any difference.
     */
    static List<Object> values(ControllerContext c)
    {
        return Arrays.<Object>asList(c.getControllerAddress(), c.getClientID(), c.getVersionNB(), c.getVersionSB(),
            c.getBufferSizeInput(), c.getBufferSizeOutput(), c.getDefaultTimeout(), c.getHostEntryTTL(),
            c.getHostLearnFromPktIn(), c.getNoMatchPktIn(), c.getPingReplyOn(), c.getARPSourceLinkAddrAsLong(),
            c.getARPSupressTime(), c.getXIDListCount(), c.getXIDListStale());
    }

    @Test(timeout = 10000)
    public void setFromParametersFile() throws Exception
    {
        ControllerContext context = new ControllerContext();
        // Each boolean is the opposite of its default, so the check proves the file's value took
        // effect.
        boolean learn = !context.getHostLearnFromPktIn(), no_match = !context.getNoMatchPktIn(), ping = !context.getPingReplyOn();
        context.setFromParameters(params("ControllerAddress=127.0.0.1", "ClientID=alpha", "VersionNB=7", "VersionSB=3",
            "BufferSizeInput=5000", "BufferSizeOutput=6000", "DefaultTimeout=7000", "HostEntryTTL=8000",
            "HostLearnFromPktIn=" + learn, "NoMatchPktIn=" + no_match, "PingReplyOn=" + ping,
            "ARPSourceLinkAddr=02:00:00:00:00:99", "ARPSupressTime=900", "XIDListCount=12", "XIDListStale=1234"));
        // With no port in ControllerAddress and no SSL settings, the plain default port is used
        // and joined to the host.
        assertEquals(NBAPICommonConstants.DefaultNBServerPort, context.getDefaultPort());
        List<Object> expected = Arrays.<Object>asList(new java.net.InetSocketAddress("127.0.0.1", context.getDefaultPort()),
            "alpha", 7L, 3L, 5000, 6000, 7000, 8000L, learn, no_match, ping, 0x020000000099L, 900, 12, 1234L);
        assertEquals(expected, values(context));

        // Malformed values, and the keys left out, keep what is set.
        context.setFromParameters(params("VersionNB=seven", "VersionSB=", "BufferSizeInput=-5", "BufferSizeOutput=6k",
            "DefaultTimeout=abc", "HostEntryTTL=1.5", "HostLearnFromPktIn=maybe", "PingReplyOn=2",
            "ARPSourceLinkAddr=02:00:00:00:99", "ARPSupressTime=0x", "XIDListCount=x12", "XIDListStale=soon"));
        assertEquals(expected, values(context));
    }

    ControllerContext sslContext(String trust) throws Exception
    {
        ControllerContext context = newContext("ssl");
        // SSL parameters switch the default port to the SSL one, and the controller address takes
        // that port.
        context.setFromParameters(params("SSLTrustPath=" + new File(trust).getAbsolutePath(), "ControllerAddress=127.0.0.1",
            "SSLIdentityPath=stubs/ssl/server.p12", "SSLIdentityPwd=text:stubpass", "SSLProtocol=TLSv1.2"));
        assertEquals("TLSv1.2", context.getControllerSSLContext().getProtocol());
        assertEquals(NBAPICommonConstants.DefaultNBServerPortSSL, context.getDefaultPort());
        assertEquals(context.getDefaultPort(), context.getControllerAddress().getPort());
        // The address is then replaced with the host and port of the stub's SSL listener.
        assertTrue(context.setControllerAddress("127.0.0.1:" + stub.getSSLPort()));
        return context;
    }

    @Test(timeout = 30000)
    public void sslConnect() throws Exception
    {
        stub.close();
        stub = new ControllerStub("stubs/topology.txt", 0, 0, null);
        stub.start();
        assertTrue(sslContext("stubs/ssl/server-cert.pem").connect(TIMEOUT));
        // The stub's last hello carries the client id "ssl", which shows the SSL connect went
        // through.
        assertEquals("ssl", stub.getLastHello().getClientID());

        ControllerContext untrusting = sslContext("stubs/ssl/untrusted-cert.pem");
        // Trusting a different certificate makes the connect fail, so the stub still counts only
        // the first client.
        assertFalse(untrusting.connect(TIMEOUT));
        assertEquals(ControllerContext.ConnectState.Disconnected, untrusting.getConnectState());
        assertEquals(1, stub.getClientCount());

        // a trust path that is missing, or holds no certificate, sets no SSL context
        ControllerContext no_trust = newContext("no-trust");
        // Both a missing file and a file without a certificate make setControllerSSLContext return
        // false.
        assertFalse(no_trust.setControllerSSLContext(null, null, "stubs/ssl/missing-cert.pem"));
        assertFalse(no_trust.setControllerSSLContext(null, null, "stubs/topology.txt"));
        assertNull(no_trust.getControllerSSLContext());
    }
}
