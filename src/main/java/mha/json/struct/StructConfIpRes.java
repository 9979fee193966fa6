/*
 * Describes ip_res as an ip and its prefix, both empty by default; its header sits at depth 3,
 * where active_ip lists it.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfIpRes extends JsonIo {
	public StructConfIpRes() {		
		m_conf = new JsonItem[] {
				new JsonItem(3, "ip_res", getClass()), 
				new JsonItem(4, "ip", ""),		
				new JsonItem(4, "prefix", ""),		
				};
	}		
}
