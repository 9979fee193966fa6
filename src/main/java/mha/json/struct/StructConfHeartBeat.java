/*
 * Describes the heart_beat object at depth 1 with type, name, priority 99, interval 5 and maxmiss
 * 3, plus nested socket and rs232 channels. Numeric defaults are kept as strings.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfHeartBeat extends JsonIo {
	public StructConfHeartBeat() {		
		m_conf = new JsonItem[] {
				new JsonItem(1, "heart_beat", getClass()), 
				new JsonItem(2, "type", ""), 
				new JsonItem(2, "name", ""), 
				new JsonItem(2, "priority", "99"), 
				new JsonItem(2, "interval", "5"), 
				new JsonItem(2, "maxmiss", "3"), 
				new JsonItem(2, "socket", StructConfHbtSocket.class), 
				new JsonItem(2, "rs232", StructConfHbtRs232.class),
				};
	}		
}
