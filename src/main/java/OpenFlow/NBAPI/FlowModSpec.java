/*
 * Collects the fields of an OpenFlow flow-modification request for one switch, an ordered list of
 * actions, and the match criteria kept by the superclass, then turns them into a northbound
 * MessagePB or an NBMatchFilter. Callers fill the object through setters and the add*OFAction
 * helpers, then call getRequest or getMatchFilter. Both return null until valid sees a datapath ID
 * and a command. Optional fields left null are left out of the built message. Accessors lock the
 * instance, and loops over the action list also lock the list itself, so one object can be filled
 * and read from several threads; reset empties it for reuse.
 */
package OpenFlow.NBAPI;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import org.galtanix.northboundapi.proto.NorthboundAPIPB.MessagePB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionOutputPB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB;
import org.galtanix.northboundapi.proto.SBOFActionsPB.OFActionPB.OFActionTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFFlowModCommandPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFFlowModPB.OFPFlowModFlagsPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFMessagePB.OFTypePB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPacketInReasonPB;
import org.galtanix.northboundapi.proto.SBOFMessagesPB.OFPortPB;
import org.galtanix.northboundapi.proto.ValuesPB.ValuePB;
import org.galtanix.northboundapi.util.ProtoUtil;
import org.galtanix.northboundapi.util.Utilities;

public class FlowModSpec extends SBMatchFilterSpec
  {
   /**
    * Reserved port numbers are read from the protobuf enum so that output actions and outPort use
    * the same wire values the message carries.
    */
   public  static final        int         OFPP_ALL        = OFPortPB                  .OFPP_ALL       .getNumber();
   public  static final        int         OFPP_CONTROLLER = OFPortPB                  .OFPP_CONTROLLER.getNumber();
   public  static final        int         OFPP_FLOOD      = OFPortPB                  .OFPP_FLOOD     .getNumber();
   public  static final        int         OFPP_NORMAL     = OFPortPB                  .OFPP_NORMAL    .getNumber();
   public  static final        int         OFPP_TABLE      = OFPortPB                  .OFPP_TABLE     .getNumber();

   /**
    * Each field stays null until set, and getRequest and toString skip null fields, so null means
    * "not sent" rather than zero.
    */
   protected                   Long                        datapathID      =  null;
   protected                   OFFlowModCommandPB          command         =  null;
   protected                   Long                        cookie          =  null;
   protected                   Integer                     idleTimeout     =  null;
   protected                   Integer                     hardTimeout     =  null;
   protected                   Integer                     priority        =  null;
   protected                   Integer                     bufferId        =  null;
   protected                   Integer                     outPort         =  null;
   protected                   Integer                     flags           =  null;
   protected                   Integer                     version         =  null;
   protected                   Integer                     xid             =  null;
   /**
    * The list is final, so reset and clearActions empty this one instance instead of replacing it.
    * Insertion order is kept and is the order in which actions are copied into the request.
    */
   protected final             OFActionList                actions         = new OFActionList();

   @Override
   public synchronized void    reset()
     { command         =  null;
       datapathID      =  null;
       cookie          =  null;
       idleTimeout     =  null;
       hardTimeout     =  null;
       priority        =  null;
       bufferId        =  null;
       outPort         =  null;
       flags           =  null;
       version         =  null;
       xid             =  null;
       actions.clear();
       super.reset();
     }

   public synchronized OFFlowModCommandPB     getCommand()                    { return command; }
   public synchronized void                   setCommand(OFFlowModCommandPB new_value) { command = new_value; }
   public synchronized Long                   getCookie()                     { return cookie; }
   public synchronized void                   setCookie(Long new_value)       { cookie = new_value; }

   public synchronized Long                   getDatapathID()                 { return datapathID; }
   public synchronized void                   setDatapathID(Long new_value)   { datapathID = new_value; }
   /**
    * A null SwitchInfo is ignored, which leaves any earlier datapath ID in place.
    */
   public              void                   setDatapathID(final SwitchInfo sw_info)
     { if (sw_info != null)
            setDatapathID(sw_info.datapathID);
     }

   public synchronized Integer                getIdleTimeout()                { return idleTimeout; }
   /**
    * The range check runs outside the lock and only the assignment is synchronized. When
    * ProtoUtil.InRange_Uint16 rejects the value, the method returns false and the previous timeout
    * is kept.
    */
   public              boolean                setIdleTimeout(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
       if (ret_val)
       synchronized (this)
       { idleTimeout = new_value;
       }
       return ret_val;
     }

   public synchronized Integer                getHardTimeout()                { return hardTimeout; }
   /**
    * Same check-then-assign pattern as setIdleTimeout: a rejected value returns false and keeps
    * the old one.
    */
   public              boolean                setHardTimeout(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
       if (ret_val)
       synchronized (this)
       { hardTimeout = new_value;
       }
       return ret_val;
     }

   public synchronized Integer                getPriority()                   { return priority; }
   /**
    * Priority uses the same 16-bit range check, and a failed check leaves the stored priority
    * unchanged.
    */
   public              boolean                setPriority(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
       if (ret_val)
       synchronized (this)
       { priority = new_value;
       }
       return ret_val;
     }

   public synchronized Integer                getBufferId()                   { return bufferId; }
   public synchronized void                   setBufferId(Integer new_value)  { bufferId = new_value; }

   public synchronized Integer                getOutPort()                    { return outPort; }
   /**
    * Validated with the 16-bit check like the timeouts, which the reserved OFPP_* values must also
    * pass to be stored here.
    */
   public              boolean                setOutPort(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
       if (ret_val)
       synchronized (this)
       { outPort = new_value;
       }
       return ret_val;
     }

   public synchronized Integer                getFlags()                      { return flags; }
   /**
    * Replaces the whole bit set after a 16-bit range check. addFlag and removeFlag change it
    * without going through this check.
    */
   public              boolean                setFlags(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint16(new_value);
       if (ret_val)
       synchronized (this)
       { flags = new_value;
       }
       return ret_val;
     }

   /**
    * True only when every bit of the flag's number is set. For example, flags 0x3 and a flag
    * numbered 0x2 give 0x3 & 0x2 == 0x2, so the result is true. A flag numbered 0, or an unset
    * flags field, always gives false.
    */
   public synchronized boolean    isFlagSet(OFPFlowModFlagsPB flag)
     { boolean ret_val = false;
       if ((flag  != null)
        && (flags != null)
          )
       { int  flag_value = flag.getNumber();
         if (flag_value != 0)
             ret_val  =  (flags.intValue() & flag_value)
                      == (                   flag_value)
                      ;
       }
       return ret_val;
     }

   /**
    * ORs the flag's bits into the current set, treating an unset field as 0. For example, null
    * flags plus a flag numbered 0x4 gives 4.
    */
   public synchronized void   addFlag(OFPFlowModFlagsPB flag)
     { if (flag != null)
       { int flags_new = flag.getNumber()
                       | ((flags != null)
                         ? flags .intValue()
                         : 0
                         )
                       ;
         flags = flags_new;
       }
     }

   /**
    * Clears only the flag's bits, and does nothing when flags is unset. For example, 0x4 with 0x4
    * removed becomes 0, which is stored as null so no flags field is sent.
    */
   public synchronized void   removeFlag(OFPFlowModFlagsPB flag)
     { if ((flag  != null)
        && (flags != null)
          )
       { int flags_new = flags.intValue()
                       & ~(flag.getNumber())
                       ;
         // no flags left => unset
         flags = (flags_new != 0) ? Integer.valueOf(flags_new)
                                  : null
                                  ;
       }
     }

   public synchronized Integer  getVersion()         { return version; }
   /**
    * Version uses the 8-bit range check, unlike the 16-bit fields above.
    */
   public              boolean  setVersion(Integer new_value)
     { boolean ret_val = ProtoUtil.InRange_Uint8(new_value);
       if (ret_val)
       synchronized (this)
       { version = new_value;
       }
       return ret_val;
     }

   public synchronized Integer getXid()              { return xid; }
   public synchronized void    setXid(Integer new_value) { xid = new_value; }

   //************************************************************************************************************ actions

   public synchronized void   clearActions()  { actions.clear(); }

   /**
    * Checks for an output action whose port is the reserved controller port.
    */
   public boolean hasOutputToControllerOFAction() { return hasOutputToPortOFAction(OFPP_CONTROLLER); }
   /**
    * Only entries with type OUTPUT, an output record and a port are compared, and the scan stops
    * at the first match. Holding the list's lock keeps Vector methods called elsewhere from
    * changing the list during the loop.
    */
   public synchronized boolean hasOutputToPortOFAction(int sw_port)
     { boolean ret_val    = false;
       synchronized (actions)
       {
       // examine each list element...
       for (OFActionPB element : actions)
         // only interested in 'output' actions
         if (  element.hasActionType()
            && (element.getActionType() == OFActionTypePB.OUTPUT)
            // content of 'output' action is an action-specific record (message)...
            && (element.hasActionOutput())
            )
         { OFActionOutputPB act_out = element.getActionOutput();
           if (act_out.hasPort() && (act_out.getPort() == sw_port))
             { ret_val = true;
               break; // => done, found match
             }
         }
       return ret_val;
       }
     }
   /**
    * Removes only the first matching output action. Removal goes through the iterator so the loop
    * can keep going without a ConcurrentModificationException. Other outputs to the same port stay
    * in the list.
    */
   public synchronized boolean removeOutputToPortOFAction(int sw_port)
     { boolean ret_val    = false;
       synchronized (actions)
       {
       // examine each list element...
       Iterator<OFActionPB> iter = actions.iterator();
       while (iter.hasNext())
            { final OFActionPB element = iter.next();
              // only interested in 'output' actions
              if (  element.hasActionType()
                 && (element.getActionType() == OFActionTypePB.OUTPUT)
                 // content of 'output' action is an action-specific record (message)...
                 && (element.hasActionOutput())
                 )
              { OFActionOutputPB act_out = element.getActionOutput();
                if (act_out.hasPort() && (act_out.getPort() == sw_port))
                  { iter.remove();
                    // ...done, found match
                    ret_val = true;
                    break;
                  }
              }
            }
       return ret_val;
       }
     }
   /**
    * Returns how many OUTPUT actions were removed, whatever their port.
    */
   public int removeOutputOFActions()
     { return removeActionsByType(OFActionTypePB.OUTPUT);
     }

   /**
    * Removes every action whose type equals action_type and returns the count. Entries with no
    * action type never match and are kept.
    */
   public synchronized int    removeActionsByType(OFActionTypePB action_type)
     { int ret_val = 0;
       synchronized (actions)
       {
       // examine each list element...
       Iterator<OFActionPB> iter = actions.iterator();
       while (iter.hasNext())
            { final OFActionPB element = iter.next();
              // only interested in actions of the given type
              if (  element.hasActionType()
                 && (element.getActionType() == action_type)
                 )
              { iter.remove();
                // count removed actions
                 ++ret_val;
              }
            }
       return ret_val;
       }
     }

   /**
    * A null element is dropped instead of being stored in the list.
    */
   public synchronized void   addAction(OFActionPB element)
     { if (element != null)
           actions.add(element);
     }

   /**
    * Output to the controller with no maxLength, through the two-argument overload.
    */
   public void addOutputToControllerOFAction()
     { addOutputOFAction(OFPP_CONTROLLER
                        ,null
                        );
     }
   public void addOutputOFAction(int port)
     { addOutputOFAction(port
                        ,null
                        );
     }
   /**
    * maxLength may be null, as the one-argument overloads pass it. The built action goes through
    * addAction, so a null result is not added.
    */
   public void addOutputOFAction(int     port
                       , final Integer maxLength
                       )
     {
       addAction(ProtoUtil.GetOutputOFAction(port
                                       ,maxLength
                                       )
                );
     }

   public void addSetVlanIDOFAction(int vlan_id)
     { addAction
              (ProtoUtil.GetSetVlanIDOFAction(vlan_id)
              );
     }

   public void addSetVlanPCPOFAction(int vlan_pcp)
     { addAction
              (ProtoUtil.GetSetVlanPCPOFAction(vlan_pcp)
              );
     }

   public void addStripVlanOFAction()
     { addAction(ProtoUtil.GetStripVlanOFAction());
     }

   public void addSetDataLayerSourceOFAction(long dl_addr)
     { addAction
              (ProtoUtil.GetSetDataLayerSourceOFAction(dl_addr)
              );
     }
   /**
    * link_addr must not be null, because its asLong field is read directly.
    */
   public void addSetDataLayerSourceOFAction(LinkLayerAddress link_addr)
     { addAction
              (ProtoUtil.GetSetDataLayerSourceOFAction(link_addr.asLong)
              );
     }

   public void addSetDataLayerDestinationOFAction(long dl_addr)
     { addAction(ProtoUtil.GetSetDataLayerDestinationOFAction(dl_addr));
     }
   public void addSetDataLayerDestinationOFAction(LinkLayerAddress link_addr)
     { addAction(ProtoUtil.GetSetDataLayerDestinationOFAction(link_addr.asLong));
     }

   public void addSetNetworkLayerSourceOFAction(int ipv4addr)
     { addAction(ProtoUtil.GetSetNetworkLayerSourceOFAction(ipv4addr));
     }
   /**
    * The address is first turned into an integer by Utilities.GetIPv4AddressInteger and then
    * handled like the int overload.
    */
   public void addSetNetworkLayerSourceOFAction(InetAddress inet_addr)
     { int ipv4addr = Utilities.GetIPv4AddressInteger(inet_addr);
       addAction(ProtoUtil.GetSetNetworkLayerSourceOFAction(ipv4addr));
     }

   public void addSetNetworkLayerDestinationOFAction(int ipv4addr)
     { addAction(ProtoUtil.GetSetNetworkLayerDestinationOFAction(ipv4addr));
     }
   /**
    * Converts the address the same way as the source variant before building the destination
    * action.
    */
   public void addSetNetworkLayerDestinationOFAction(InetAddress inet_addr)
     { int ipv4addr = Utilities.GetIPv4AddressInteger(inet_addr);
       addAction(ProtoUtil.GetSetNetworkLayerDestinationOFAction(ipv4addr));
     }

   public void addSetNetworkTypeOfServiceOFAction(int nw_tos)
     { addAction(ProtoUtil.GetSetNetworkTypeOfServiceOFAction(nw_tos));
     }

   public void addSetTransportLayerSourceOFAction(int tl_port)
     { addAction(ProtoUtil.GetSetTransportLayerSourceOFAction(tl_port));
     }

   public void addSetTransportLayerDestinationOFAction(int tl_port)
     { addAction(ProtoUtil.GetSetTransportLayerDestinationOFAction(tl_port));
     }

   public void addOpaqueEnqueueOFAction(int port, int queueId)
     { addAction(ProtoUtil.GetOpaqueEnqueueOFAction(port, queueId));
     }

   public void addVendorOFAction(int vendor)
     { addAction(ProtoUtil.GetVendorOFAction(vendor));
     }

   /**
    * Only the datapath ID and the command are required. Every other field is optional and is
    * omitted when null.
    */
   public synchronized boolean valid()
     {
       if (  (datapathID != null)
          && (command    != null)
          )
         return true;
       // else
       return false;
     }

   /**
    * Starts from the base message that ProtoUtil.GetSBOFMessage builds for this datapath and the
    * FLOW_MOD type. It then fills the flow-mod through nested builders, which protobuf links to
    * their parent, so each set call lands in ret_val.
    */
   public synchronized MessagePB getRequest()
     { if (!valid())
         return null;
       // else
       MessagePB.Builder ret_val =
       ProtoUtil.GetSBOFMessage(
                      datapathID
                   , OFTypePB.FLOW_MOD
                   );
       OFMessagePB.Builder ofMessage = ret_val
                                      .getSbOFMessageBuilder()
                                      .getOfMessageBuilder();
       OFFlowModPB.Builder ofFlowMod = ofMessage
                                      .getOfFlowModBuilder();

       // The match is built from the superclass's current criteria at call time. Later changes to
       // the match do not alter a message that was already returned.
       ofFlowMod.setMatch(sbOFMatch.build()
                         );
       // Only the command's numeric value goes into the flow-mod.
       ofFlowMod.setCommand(command.getNumber()
                         );

       if (cookie   != null)
         ofFlowMod.setCookie      (cookie     );
       if (idleTimeout!= null)
         ofFlowMod.setIdleTimeout (idleTimeout);
       if (hardTimeout!= null)
         ofFlowMod.setHardTimeout (hardTimeout);
       if (priority   != null)
         ofFlowMod.setPriority    (priority   );
       if (bufferId   != null)
         ofFlowMod.setBufferId    (bufferId   );
       if (outPort    != null)
         ofFlowMod.setOutPort     (outPort    );
       if (flags      != null)
         ofFlowMod.setFlags       (flags      );
       // Version and xid belong to the enclosing OpenFlow message header, not to the flow-mod
       // body.
       if (version    != null)
       { ofMessage.setVersion     (version    );
       }
       if (xid        != null)
       { ofMessage.setXid         (xid        );
       }

       // Actions are appended in list order while holding the list lock, so the message sees one
       // consistent snapshot of the list.
       synchronized (actions)
       {
       for(OFActionPB  element : actions)
          ofFlowMod.addActions(element);
       }

       return ret_val.build();
     }

   /**
    * Wraps newActionStop into the aux data through ProtoUtil.GetNBOFMatchAuxData and delegates to
    * the overload below.
    */
   public NBMatchFilter  getMatchFilter(
                           final OFPacketInReasonPB pInReason
                   ,final boolean newActionStop
                   )
     { return getMatchFilter(pInReason
                      ,ProtoUtil.GetNBOFMatchAuxData(newActionStop)
                      );
     }
   /**
    * Returns null under the same condition as getRequest. Otherwise the filter pairs the current
    * match and datapath with the given packet-in reason and aux data.
    */
   public synchronized NBMatchFilter  getMatchFilter(
                             final OFPacketInReasonPB pInReason
                     ,final ValuePB auxData
                     )
     { if (!valid())
         return null;
       // else
       return new NBMatchFilter(
                                      sbOFMatch.build()
                               ,datapathID
                               ,pInReason
                               ,auxData
                               );
     }

   /**
    * Datapath IDs are compared first with Utilities.Equal. The cast selects the superclass
    * overload taking SBMatchFilterSpec; without it, the call would resolve back to this method and
    * recurse.
    */
   public boolean sameMatchCriteria(FlowModSpec other)
     { boolean ret_val = false;
       if (other != null)
       {
       // same datapath ID
       ret_val = Utilities.Equal(getDatapathID(),
                                 other.getDatapathID());
       if (ret_val)
       // same match criteria
       ret_val = sameMatchCriteria(
                   (SBMatchFilterSpec)other
                 );
       }
       return ret_val;
     }

   @Override
   public String  toString()
     { String ret_val  = getClass().getSimpleName() + "@" + hashCode() + "(";
       if (command != null)
           ret_val += " command=" + command;
       if (cookie  != null)
           ret_val += " cookie=0x" + Long.toHexString(cookie);
       if (datapathID != null)
           ret_val += " dpid=0x" + Long.toHexString(datapathID);
       if (idleTimeout != null)
           ret_val += " idleTimeout=" + idleTimeout;
       if (hardTimeout != null)
           ret_val += " hardTimeout=" + hardTimeout;
       if (priority != null)
           ret_val += " priority=" + priority;
       if (bufferId != null)
           ret_val += " bufferId=" + bufferId;
       if (outPort != null)
           ret_val += " outPort=" + outPort;
       if (flags != null)
           ret_val += " flags=" + flags;
       if (version != null)
           ret_val += " version=" + version;
       if (xid != null)
           ret_val += " xid=" + xid;
       // Protobuf text output spans several lines. Runs of whitespace are collapsed to single
       // spaces so the whole description stays on one line.
       ret_val += " match=<" + sbOFMatch.build().toString().replaceAll("\\s+", " ").trim() + ">";
       synchronized(actions)
       {
       // The actions section is left out entirely when the list is empty.
       if (!actions.isEmpty())
          { ret_val += " actions=[";
            for(OFActionPB  element : actions)
               { ret_val += " <" + element.toString().replaceAll("\\s+", " ").trim() + ">";
               }
            ret_val += " ]";
          }
       }
       ret_val += " )";

       return ret_val;
     }

   //************************************************************************************************************ actions
   //                         actions list class
   public static class OFActionList extends Vector<OFActionPB> {
                       /**
                        * Vector is Serializable, so this subclass declares its own serialization
                        * version id.
                        */
                       private static final long  serialVersionUID = 8682984085978873329L;
     }

  }
