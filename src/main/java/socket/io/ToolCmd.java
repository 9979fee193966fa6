/*
 * Defines the command codes shared by client and server, and maps a command code to an empty body
 * object that the reader then fills from the stream. The high bit CMD_MASK_MID marks a progress
 * message sent while a command is still running.
 */
package socket.io;

import socket.base.SocketSerializable;
import socket.struct.ClientActInfo;
import socket.struct.ClientJsonInfo;
import socket.struct.ClientNicList;
import socket.struct.ClientSysInfo;

public class ToolCmd
{
	public static final int INVALID_CMD = 0;
	
	/**
	 * A single bit (0x1000) above every plain command code, so OR-ing it in and masking it out
	 * never clashes with them.
	 */
	public static final int CMD_MASK_MID = 4096;
	
	public static final int TOOL_CMD_EXIT = 1;
	public static final int TOOL_CMD_GET_SYS_INFO = 100;
	public static final int TOOL_CMD_GET_NIC_LIST = 101;
	public static final int TOOL_CMD_DO_ACTIVATION = 200;
	
	/**
	 * Throws for any code not listed, which ends the reading loop of whichever side called it.
	 */
	public static SocketSerializable GetStruct(int cmd) throws Exception
	{
		switch (cmd) {
		// The progress variant of activation (4096 | 200 = 4296) carries a ClientActInfo, while
		// the final activation reply carries a ClientJsonInfo.
		case ToolCmd.CMD_MASK_MID | ToolCmd.TOOL_CMD_DO_ACTIVATION:
			return new ClientActInfo();
		case ToolCmd.TOOL_CMD_EXIT:
			return null;
		case ToolCmd.TOOL_CMD_GET_SYS_INFO:
			return new ClientSysInfo();
		case ToolCmd.TOOL_CMD_GET_NIC_LIST:
			return new ClientNicList();
		case ToolCmd.TOOL_CMD_DO_ACTIVATION:
			return new ClientJsonInfo();
		default:
			throw new Exception("Unknow Command:" + cmd);
		}
	}
}
