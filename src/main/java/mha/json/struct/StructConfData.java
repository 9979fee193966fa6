/*
 * Describes the data object: two ip keys, transmit timeouts, target locking, and nested snapshot
 * and rule objects. Which key list is used depends on ActTool.IsForWindows() when the object is
 * constructed.
 */
package mha.json.struct;

import mha.json.JsonIo;

import sys.ActTool;

public class StructConfData extends JsonIo {
	public StructConfData() {
		// When the check is true, sync_transmit and sync_transmit_timeout are left out.
		if (ActTool.IsForWindows()) {
			m_conf = new JsonItem[] { 
					new JsonItem(2, "data", getClass()), 
					new JsonItem(3, "ip@1", ""), 
					new JsonItem(3, "ip@2", ""), 
					new JsonItem(3, "async_transmit_timeout", "50"),
					new JsonItem(3, "lock_target_data", "yes"), 
					new JsonItem(3, "snapshot", StructConfSnapshot.class), 
					new JsonItem(3, "rule", StructJobDataRule.class), 
					};
		} else {
			// This list adds sync_transmit (default "no") and an empty sync_transmit_timeout ahead
			// of the shared async timeout; all other entries match the Windows list.
			m_conf = new JsonItem[] { 
					new JsonItem(2, "data", getClass()), 
					new JsonItem(3, "ip@1", ""), 
					new JsonItem(3, "ip@2", ""), 
					new JsonItem(3, "sync_transmit", "no"), 
					new JsonItem(3, "sync_transmit_timeout", ""), 					
					new JsonItem(3, "async_transmit_timeout", "50"), 
					new JsonItem(3, "lock_target_data", "yes"), 
					new JsonItem(3, "snapshot", StructConfSnapshot.class), 
					new JsonItem(3, "rule", StructJobDataRule.class), 
					};
		}
	}		
}
