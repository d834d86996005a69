/*
 * Callback taking a link-layer address, switch port number and host info.
 */
package OpenFlow.NBAPI;

public interface SwitchPortChange {
	public void switchPortChanged(LinkLayerAddress mac_addr, int sw_port, HostInfo host_info);
}
