/*
 * Describes the job object, the largest child of mirrorha. It holds a name, a type, an active
 * flag, probe and delay settings and plain string keys, plus nested active_ip, data, data_policy,
 * nt_service, agent and ext_app objects.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfJob extends JsonIo {	
	public StructConfJob() {		
		// Each nested class is listed at depth 2, the same depth at which that class opens its own
		// header; for example, StructConfData starts with (2, "data").
		m_conf = new JsonItem[] {
				new JsonItem(1, "job", getClass()), 
				new JsonItem(2, "name", ""), 
				new JsonItem(2, "type", ""), 
				new JsonItem(2, "active", "0"), 
				new JsonItem(2, "active_ip", StructConfActiveIp.class), 
				new JsonItem(2, "isolation_ip", ""),
				new JsonItem(2, "nic_error_delay", "0"),						
				new JsonItem(2, "probe_maxlost", "5"), 
				new JsonItem(2, "probe_timeout", "1"), 
				new JsonItem(2, "probe_ip", ""), 
				
				new JsonItem(2, "data", StructConfData.class), 								
				new JsonItem(2, "data_policy", StructConfDataPolicy.class), 								
				new JsonItem(2, "nt_service", StructConfNtService.class), 
				new JsonItem(2, "fileshared", ""),
				new JsonItem(2, "alias", ""), 
				new JsonItem(2, "agent", StructConfAgent.class), 
				new JsonItem(2, "ext_app", StructConfExtApp.class),
		};
	}
}
