/*
 * Describes the license object under host, with HostID, Serial, Date and License keys, all empty
 * by default.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfLicense extends JsonIo {
	public StructConfLicense() {		
		m_conf = new JsonItem[] {
				new JsonItem(2, "license", getClass()), 
				new JsonItem(3, "HostID", ""), 				
				new JsonItem(3, "Serial", ""), 
				new JsonItem(3, "Date", ""), 
				new JsonItem(3, "License", ""), 
				};		
	}		
}
