/*
 * Describes the socket heartbeat channel as two ip and port pairs, with ports defaulting to 3000
 * and ips empty.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfHbtSocket extends JsonIo {
	public StructConfHbtSocket() {							
		m_conf = new JsonItem[] {
				new JsonItem(2, "socket", getClass()), 
				new JsonItem(3, "ip@1", ""), 
				new JsonItem(3, "port@1", "3000"), 
				new JsonItem(3, "ip@2", ""), 
				new JsonItem(3, "port@2", "3000"),				
				};
	}		
}
