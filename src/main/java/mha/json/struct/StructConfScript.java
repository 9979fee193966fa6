/*
 * Describes the script object: start, stop and agent commands, each with its own timeout, plus
 * check_interval 5 and restart_count 3. Windows builds add background-execution and user flags.
 */
package mha.json.struct;

import mha.json.JsonIo;

import sys.ActTool;

public class StructConfScript extends JsonIo {
	public StructConfScript() {
		// After the nine shared entries, the Windows list adds a bg_exec and a user flag for each
		// of start, stop and agent, all defaulting to "no".
		if (ActTool.IsForWindows()) {		
			m_conf = new JsonItem[] {
					new JsonItem(3, "script", getClass()), 
					new JsonItem(4, "start", ""), 
					new JsonItem(4, "start_timeout", ""), 
					new JsonItem(4, "stop", ""), 
					new JsonItem(4, "stop_timeout", ""), 
					new JsonItem(4, "agent", ""), 
					new JsonItem(4, "agent_timeout", ""), 
					new JsonItem(4, "check_interval", "5"), 
					new JsonItem(4, "restart_count", "3"), 
					new JsonItem(4, "start_bg_exec", "no"),
					new JsonItem(4, "start_user", "no"),
					new JsonItem(4, "stop_bg_exec", "no"),
					new JsonItem(4, "stop_user", "no"),
					new JsonItem(4, "agent_bg_exec", "no"),
					new JsonItem(4, "agent_user", "no"),
					};
		} else {		
			// Other platforms stop after restart_count, so the six flag keys are absent here.
			m_conf = new JsonItem[] {
					new JsonItem(3, "script", getClass()), 
					new JsonItem(4, "start", ""), 
					new JsonItem(4, "start_timeout", ""), 
					new JsonItem(4, "stop", ""), 
					new JsonItem(4, "stop_timeout", ""), 
					new JsonItem(4, "agent", ""), 
					new JsonItem(4, "agent_timeout", ""), 
					new JsonItem(4, "check_interval", "5"), 
					new JsonItem(4, "restart_count", "3"), 
					};
		}
	}		
}
