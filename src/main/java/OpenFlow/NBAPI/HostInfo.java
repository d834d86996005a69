/*
 * Holds an immutable record of where a host was seen: its IP and link-layer addresses, the switch
 * and port, and creation and expiry times. The constructor derives the IPv4 integer and the
 * display text once, so toString returns a cached string. The matches overloads, portChanged and
 * supersedes compare entries by identity (host, hardware address, switch, optionally port) and by
 * expiry. expired compares the expiry with thread time. An expires value of zero or less means the
 * entry never expires.
 */
package OpenFlow.NBAPI;

import java.net.InetAddress;
import java.util.Date;

import org.galtanix.northboundapi.proto.SBOFMessagesPB;
import org.galtanix.northboundapi.util.IOThread;
import org.galtanix.northboundapi.util.Utilities;

public class HostInfo
  {
   /**
    * Upper bound that valid accepts for switch_port.
    */
   public static final int SwitchPortMax = SBOFMessagesPB.OFPortPB.OFPP_MAX.getNumber();
   //
   public final InetAddress       host;
   /**
    * Derived from host by Utilities.GetIPv4AddressInteger in the constructor.
    */
   public final Integer           ipv4_addr;
   public final LinkLayerAddress  hw_addr;
   public final SwitchInfo        datapath;
   public final int               switch_port;
   public final long              created;
   public final long              expires;
                                 // special processing information
   public final int               for_gateway;
   // cached
   public final String            text;
   //
   public HostInfo(final InetAddress       host
                  ,final LinkLayerAddress  hw_addr
                  ,final SwitchInfo        datapath
                  ,final int               switch_port
                  ,final long              created
                  ,final long              expires
                  )
     { this(host
           ,hw_addr
                  ,datapath
           ,switch_port
           ,created
           ,expires
           ,0
           );
     }
   /**
    * A created value of zero or less is replaced with IOThread.ThreadTime(). text must be assigned
    * last, because getText reads the other final fields, and any field assigned later would print
    * as its default.
    */
   public HostInfo(final InetAddress       host
                  ,final LinkLayerAddress  hw_addr
                  ,final SwitchInfo        datapath
                  ,final int               switch_port
                  ,final long              created
                  ,final long              expires
                  ,final int               for_gateway
                  )
     {
       this.host        = host;
       this.ipv4_addr   = Utilities.GetIPv4AddressInteger(host);
       this.hw_addr     = hw_addr;
       this.datapath    = datapath;
       this.switch_port = switch_port;
       this.created     = (created > 0)
                        ? created
                        : IOThread.ThreadTime()
                        ;
       this.expires     = expires;
       this.for_gateway = for_gateway;
       this.text        = getText();
     }

   /**
    * The port must lie in 1..SwitchPortMax, so port 0 and reserved ports above the maximum make
    * the entry invalid.
    */
   public final boolean valid()
     {
       if (  (host != null)
          && (hw_addr  != null)
          && (datapath != null)
          && ( (switch_port > 0)
            && (switch_port <= SwitchPortMax)
             )
          )
         return true;
       else
         return false;
     }

   @Override
   public String toString()
     {
       return text;
     }

   /**
    * True only if both entries match including port, other can expire, and this either never
    * expires or expires later. For example, this 2000 and other 1000 gives true. If other.expires
    * is 0 the result is false, whatever this.expires is.
    */
   public boolean supersedes(HostInfo other)
     { // order semantics
       // which of these entries is newer,
       // or age-out later?

       if (  this.matches(other)
          &&      (other.expires > 0)
          && (  (this .expires  <= 0)
             || (  (this.expires > 0)
                &&  (this.expires > other.expires)
                )
             )
          )
         // this  expiration risk outweighs
         // other expiration risk
         return true;
       // else
         return false;
     }

   public boolean matches(HostInfo other)
     { return matches(other, true);
     }

   /**
    * A null other never matches. Host, datapath and hardware address go through Utilities.Equal,
    * and the port is compared only when match_port is set.
    */
   public boolean matches(HostInfo other, boolean match_port)
     { // equivalently correspond
       // as host+hw_addr+switch
       boolean ret_val = false
             ;
       if (other != null)
       { ret_val = (  (  Utilities.Equal(host
                                        ,other.host
                                        )
                      &&Utilities.Equal(datapath
                                        ,other.datapath
                                        )
                      &&Utilities.Equal(hw_addr
                                        ,other.hw_addr
                                        )
                      )
                   )
                 ;
         if (ret_val && match_port)
         // same port
             ret_val = switch_port == other.switch_port
                     ;
       }
       return ret_val;
     }

   /**
    * True when host, hardware address and switch match but the port differs, meaning the same host
    * was seen on another port.
    */
   public boolean portChanged(HostInfo other)
     { // perform identity match,
       // but without port
       if (  matches(other, false)
          // !identity match
          && (switch_port != other.switch_port)
          )
         // indicate this, to simplify calling code
         return true;
       else
         return false;
     }

   /**
    * The hardware address must be equal. A null test_switch_info accepts any switch.
    */
   public boolean matches(final LinkLayerAddress test_hw_addr
                         ,final SwitchInfo       test_switch_info
                         )
     { boolean ret_val = Utilities.Equal(hw_addr
                                        ,test_hw_addr
                                        )
             ;
       if (ret_val)
       { // restrict to the given datapath (any port), if one is given
         if (  (test_switch_info != null)
            )
         ret_val = Utilities.Equal(datapath
                                  ,test_switch_info
                                  )
                 ;
       }
       return ret_val;
     }

   /**
    * The port filters apply only when test_switch_info is given. For example, a null switch and
    * port 3 compare the host alone. When both port arguments are set, both must hold.
    */
   public boolean matches(final InetAddress test_host
                         ,final SwitchInfo  test_switch_info
                         ,final Integer     test_switch_port
                         ,final Integer     test_exclude_port
                         )
     { boolean ret_val = Utilities.Equal(host
                                        ,test_host
                                        )
             ;
       if (  (ret_val)
          && (test_switch_info != null)
          )
       { ret_val = Utilities.Equal(datapath
                                  ,test_switch_info
                                  )
                 ;
         if (  (ret_val)
            && (test_switch_port != null)
            )
         // must be on given switch port
           ret_val = test_switch_port.intValue() == switch_port
                   ;
         if (  (ret_val)
            && (test_exclude_port != null)
            )
         { // must not be on the excluded port
           ret_val = test_exclude_port.intValue() != switch_port
                   ;
         }
       }
       return ret_val;
     }

   public boolean expired()
     { return expired(0);
     }

   /**
    * An argument of 0 means "use the current thread time". The comparison is strict, so now ==
    * expires is not yet expired.
    */
   public boolean expired(long now)
     { boolean ret_val = false
             ;
       if (expires > 0)
       { // entry has an expiration time
         if (now == 0)
             now = IOThread.ThreadTime();
         ret_val = now > expires
                 ;
       }
       return ret_val;
     }

   /**
    * HostInfo does not override hashCode, so the id uses Object's hashCode.
    */
   private String  objectID()
     { return getClass().getSimpleName() + "@" + hashCode();
     }

   /**
    * A null host prints as "null", and a negative port is left out. The expiry is shown as a Date,
    * and for_gateway is shown as eight hex digits only when nonzero.
    */
   private String  getText()
     { String  ret_val = objectID() + "(";
       if (host != null)
           ret_val += host.getHostAddress();
       else
           ret_val += "null";
       if (hw_addr != null)
           ret_val += ",hw_addr=" + hw_addr;
       if (datapath != null)
           ret_val += ",dpid=" + datapath.datapathIDString;
       // Ports above SwitchPortMax (0xff00) are printed in hex as well, for example 65533 prints as
       // "port=65533(0xFFFD)".
       if (switch_port >= 0)
         {
           ret_val += ",port=" + switch_port;
           if (switch_port > SwitchPortMax)
               ret_val += String.format("(0x%X)", switch_port);
         }
       if (expires > 0)
           ret_val += ",expires=" + new Date(expires);
       if (for_gateway != 0)
           ret_val += String.format(",forGateway=0x%08X", for_gateway);
       ret_val += ")";

       return ret_val
                    ;
     }

  }
