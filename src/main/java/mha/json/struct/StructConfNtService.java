/*
 * Describes the nt_service object: a service name, start and stop timeouts of 120 and 150, and
 * start_after_script defaulting to yes.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfNtService extends JsonIo {
	public StructConfNtService() {
		m_conf = new JsonItem[] {
				new JsonItem(2, "nt_service", getClass()), 
				new JsonItem(3, "name", ""), 
				new JsonItem(3, "start_timeout", "120"), 
				new JsonItem(3, "stop_timeout", "150"), 
				new JsonItem(3, "start_after_script", "yes"), 
				};
	}		
}
