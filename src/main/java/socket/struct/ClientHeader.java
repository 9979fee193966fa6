/*
 * Frames every message in both directions: a fixed 20 byte header of five ints giving a sign, a
 * tag, the command, a result code and the length of the body that follows.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientHeader implements SocketSerializable
{
	/**
	 * Shared by all headers in the process; the first command header gets tag 3001, the next 3002,
	 * and so on.
	 */
	private static int ClientCmdTag = 3000;
	
	private int m_sign		= -126686;
	private int m_tag		= 0;
	private int m_op		= 0;
	private int m_result	= 0;
	private int m_dataLen	= 0;
	
	/**
	 * Leaves the tag at 0; used for headers that are about to be filled by readObject.
	 */
	public ClientHeader()
	{
	}
	public ClientHeader(int op)
	{
		m_op = op;
		ClientCmdTag++;
		m_tag = ClientCmdTag;
	}

	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{
		// A sign that differs from m_sign aborts the read with DataFormatException, which ends the
		// reading loop of either side.
		int sign = in.readInt();
		if (m_sign != sign)
			throw new DataFormatException("Read Error data sign");
		m_tag = in.readInt();
		m_op = in.readInt();
		m_result = in.readInt();
		m_dataLen = in.readInt();
	}

	@Override
	public int sizeof(int osType)
	{
		// Five ints of 4 bytes each, independent of content.
		return 20;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		out.writeInt(m_sign);
		out.writeInt(m_tag);
		out.writeInt(m_op);
		out.writeInt(m_result);
		out.writeInt(m_dataLen);
	}

	public int GetTag()
	{
		return m_tag;
	}
	
	public void SetResult(int ret)
	{
		m_result = ret;
	}
	
	public int GetResult()
	{
		return m_result;
	}
	
	public void SetDataLen(int len)
	{
		m_dataLen = len;
	}
	
	public int GetDataLen()
	{
		return m_dataLen;
	}
	
	public int GetCmd()
	{
		return m_op;
	}
		
	
	
}
