/*
 * Describes the agent object as a nested script object plus sid, user and install keys, each empty
 * by default.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfAgent extends JsonIo {
	public StructConfAgent() {		
		m_conf = new JsonItem[] {
				new JsonItem(2, "agent", getClass()),
				new JsonItem(3, "script", StructConfScript.class), 
				new JsonItem(3, "sid", ""), 
				new JsonItem(3, "user", ""), 
				new JsonItem(3, "install", ""), 		
				};
	}		
}
