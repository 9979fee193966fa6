/*
 * Describes the active_ip object: two nic keys, mac_addr and replace, defaulting to empty or "no",
 * plus a nested ip_res object.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfActiveIp extends JsonIo {
	public StructConfActiveIp() {		
		m_conf = new JsonItem[] {
				new JsonItem(2, "active_ip", getClass()), 
				new JsonItem(3, "nic@1", ""), 
				new JsonItem(3, "nic@2", ""), 
				new JsonItem(3, "mac_addr", ""), 
				new JsonItem(3, "replace", "no"), 
				new JsonItem(3, "ip_res", StructConfIpRes.class),
				};
	}		
}
