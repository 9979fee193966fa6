/*
 * Describes the rule object under data: recurse and include flags defaulting to yes, and an empty
 * path.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructJobDataRule extends JsonIo {
	public StructJobDataRule() {
		m_conf = new JsonItem[] { 
				new JsonItem(3, "rule", getClass()), 
				new JsonItem(4, "recurse", "yes"), 
				new JsonItem(4, "include", "yes"), 				
				new JsonItem(4, "path", ""),
				};
	}
}
