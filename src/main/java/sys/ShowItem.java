/*
 * Pairs a message type with its text as one DlgCallback list row.
 */
package sys;

import mha.GreenActivation;

class ShowItem
{
	public GreenActivation.MSG_TYPE type;
	public String msg;
	
	public ShowItem(GreenActivation.MSG_TYPE type, String msg)
	{
		this.type = type;
		this.msg = msg;
	}
}
