/*
 * Holds one address with its prefix length, serialised as a string followed by an int. GetSubnet
 * turns the pair into a network number as an int.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientIp implements SocketSerializable
{
	private String m_ip;
	private int m_prefix;
	
	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{
		m_ip = in.readUTFString();
		m_prefix = in.readInt();
	}

	@Override
	public int sizeof(int osType)
	{
		int size =  8;
		if (!RoseTools.IsNull(m_ip)) {
			int len = 2 * (m_ip.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		return size;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		// Order must match readObject: address first, prefix second.
		out.writeUTFString(m_ip, true);
		out.writeInt(m_prefix);
	}
	
	public void SetIp(String ip, int prefix)
	{
		m_ip = ip;
		m_prefix = prefix;
	}

	public String GetIp()
	{
		return m_ip;
	}
	
	public int GetPrefix()
	{
		return m_prefix;
	}
	
	public int GetSubnet()
	{
		// With prefix 0 or less the address comes back unmasked; with 24 it is ANDed with
		// prefix2mask(24).
		int subnet = RoseTools.toIPInt(m_ip);
		if (m_prefix > 0)
			subnet &= RoseTools.prefix2mask((byte)m_prefix);
		return subnet;
	}
	
	public String toString()
	{
		return m_ip + "/" + m_prefix;
	}
}
