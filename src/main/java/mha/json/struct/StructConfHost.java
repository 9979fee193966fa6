/*
 * Describes the host object by name and ip. On Windows it also carries user_account, built with an
 * extra true argument, and a nested license object.
 */
package mha.json.struct;

import mha.json.JsonIo;

import sys.ActTool;

public class StructConfHost extends JsonIo {
	public StructConfHost() {		
		if (ActTool.IsForWindows()) {
			m_conf = new JsonItem[] {
					new JsonItem(1, "host", getClass()), 
					new JsonItem(2, "name", ""), 
					new JsonItem(2, "ip", ""),		
					new JsonItem(2, "user_account", "", true), 	// user account for windows.				
					new JsonItem(2, "license", StructConfLicense.class),				
					};
		} else {
			// Other platforms keep only name and ip, so no license object is nested under host.
			m_conf = new JsonItem[] {
					new JsonItem(1, "host", getClass()), 
					new JsonItem(2, "name", ""), 
					new JsonItem(2, "ip", ""),		
					};
		}
	}		
}
