/*
 * Lists the data_policy settings: switch-back and verify flags as yes/no strings, a shutdown mode
 * defaulting to "C", and deviation thresholds defaulting to 1024 and 30.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfDataPolicy extends JsonIo {
	public StructConfDataPolicy() {		
		m_conf = new JsonItem[] {
				new JsonItem(2, "data_policy", getClass()), 
				new JsonItem(3, "switch_back", "yes"), 
				new JsonItem(3, "bring_verify", "yes"), 
				new JsonItem(3, "take_verify", "no"), 
				new JsonItem(3, "shutdown_take_start_connection", "no"), 
				new JsonItem(3, "shutdown_take_mode", "C"), 
				new JsonItem(3, "deviation_value", "1024"), 
				new JsonItem(3, "deviation_time", "30"), 				
				};
	}		
}
