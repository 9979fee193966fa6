/*
 * Holds one progress message for an activation: a message type stored as an int plus a text. It is
 * sent by the server through SendMidResult and, on the client, passed to the callback as a
 * GreenActivation.MSG_TYPE and string.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import mha.GreenActivation;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientActInfo implements SocketSerializable
{
	private int type = 0;
	private String msg = null;
	
	public ClientActInfo()
	{
	}
	
	public ClientActInfo(GreenActivation.MSG_TYPE type, String msg)
	{
		this.type = type.value();
		this.msg = msg;
	}
	

	/**
	 * Reads fields in the same order writeObject writes them: type, then msg.
	 */
	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{
		type = in.readInt();
		msg = in.readUTFString();
	}

	@Override
	public int sizeof(int osType)
	{
		// The 8 fixed bytes are the int type plus the 4 byte string length field; text takes two
		// bytes per character plus one terminator, so "abc" adds 8 bytes plus getPadCount(8).
		int size =  8;
		if (!RoseTools.IsNull(msg)) {
			int len = 2 * (msg.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		return size;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		out.writeInt(type);
		out.writeUTFString(msg, true);
	}

	public GreenActivation.MSG_TYPE GetType()
	{
		// Any stored value that matches none of the three known types maps to GA_MSG_TYPE_UNKNOWN
		// instead of failing.
		if (type == GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR.value())
			return GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR;
		else if (type == GreenActivation.MSG_TYPE.GA_MSG_TYPE_INFO.value())
			return GreenActivation.MSG_TYPE.GA_MSG_TYPE_INFO;
		else if (type == GreenActivation.MSG_TYPE.GA_MSG_TYPE_WARN.value())
			return GreenActivation.MSG_TYPE.GA_MSG_TYPE_WARN;
		else
			return GreenActivation.MSG_TYPE.GA_MSG_TYPE_UNKNOWN;
	}
	
	public String GetMessage()
	{
		return msg;
	}
	
}
