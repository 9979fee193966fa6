/*
 * Describes the snapshot object under data: an interval defaulting to 60 and an empty
 * started_time.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfSnapshot extends JsonIo {
	public StructConfSnapshot() {
		m_conf = new JsonItem[] { 
				new JsonItem(3, "snapshot", getClass()), 
				new JsonItem(4, "interval", "60"), 
				new JsonItem(4, "started_time", ""), 
				};
	}
}
