/*
 * Describes one network interface: a name and a list of ClientIp entries, sent as the name, a
 * count, then each address. m_ipCount is kept alongside m_ipList and is the count that gets
 * written and that GetIp checks.
 */
package socket.struct;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientNic implements SocketSerializable
{
	private String m_name = ""; 
	private int m_ipCount = 0;
	private Vector<ClientIp> m_ipList = new Vector<ClientIp>(0, 1);

	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{		
		m_name = in.readUTFString();

		// The count decides how many ClientIp records follow; read addresses are appended to
		// m_ipList.
		m_ipCount = in.readInt();
		for (int i=0; i<m_ipCount; i++) {
			ClientIp ip = new ClientIp();
			ip.readObject(in, osType);
			m_ipList.add(ip);
		}
	}

	@Override
	public int sizeof(int osType)
	{
		// 4 bytes for the name's length field and 4 for the count, plus the name text and each
		// address's own sizeof.
		int size =  8;
		if (!RoseTools.IsNull(m_name)) {
			int len = 2 * (m_name.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		
		for (ClientIp ip : m_ipList) {
			size += ip.sizeof(osType);
		}
		
		return size;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		out.writeUTFString(m_name, true);

		out.writeInt(m_ipCount);
		for (ClientIp ip : m_ipList) {
			ip.writeObject(out, osType);
		}
	}
	
	public void SetName(String name)
	{
		m_name = name;
	}
	
	/**
	 * Updates list and count together so the count written on the wire matches the addresses
	 * written.
	 */
	public void AddIp(ClientIp ip)
	{
		m_ipList.add(ip);
		m_ipCount++;
	}
	
	public int GetIpCount()
	{
		return m_ipCount;
	}

	public ClientIp GetIp(int index)
	{
		// Indexes past the count return null instead of throwing.
		if (index >= m_ipCount)
			return null;
		return m_ipList.get(index);
	}

	/**
	 * Returns a copy, so changes to the returned vector do not affect this NIC.
	 */
	public Vector<ClientIp> GetAllIp()
	{
		return new Vector<ClientIp>(m_ipList);
	}
	
	public String GetName()
	{
		return m_name;
	}
	
	public String toString()
	{
		String str;
		
		// the first IPv4 address, otherwise the first address
		str = (m_ipCount > 0) ? GetIp(0).GetIp() : "";
		// An address with no colon is taken as IPv4; if every address has a colon, the first
		// address set above is kept.
		for (ClientIp ip : m_ipList) {
			if (ip.GetIp().indexOf(":") < 0) {
				str = ip.GetIp();
				break;
			}
		}
		return str;
	}
}
