/*
 * Describes the rs232 heartbeat channel: two com port keys, empty by default, and a baudrate of
 * 9600.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfHbtRs232 extends JsonIo {
	public StructConfHbtRs232() {							
		m_conf = new JsonItem[] {
				new JsonItem(2, "rs232", getClass()), 
				new JsonItem(3, "com@1", ""), 
				new JsonItem(3, "com@2", ""), 
				new JsonItem(3, "baudrate", "9600"),				
				};
	}		
}
