/*
 * Forms the root mirrorha object at depth 0; each of its three children, host, heart_beat and job,
 * is a nested struct class.
 */
package mha.json.struct;

import mha.json.JsonIo;

public class StructConfMirrorHA extends JsonIo{
	public StructConfMirrorHA(){
		m_conf = new JsonItem []{
			new JsonItem(0, "mirrorha", getClass()), 
			new JsonItem(1, "host", StructConfHost.class), 			
			new JsonItem(1, "heart_beat", StructConfHeartBeat.class),
			new JsonItem(1, "job", StructConfJob.class)
		};
	}
}
