/*
 * Groups one ext_app entry, named App1 by default, with a nested script object and a nested
 * nt_service object.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfExtApp extends JsonIo {
	public StructConfExtApp() {		
		m_conf = new JsonItem[] {
				new JsonItem(2, "ext_app", getClass()),
				new JsonItem(3, "name", "App1"), 				
				new JsonItem(3, "script", StructConfScript.class), 
				new JsonItem(3, "nt_service", StructConfNtService.class), 		
				};
	}		
}
