/*
 * Holds the network cards sent in a NIC-list reply and moves them over the socket stream.
 * readObject and writeObject both use a 4-byte count followed by each ClientNic in list order, and
 * sizeof reports that same layout. ActTool fills it through AddNic before sending it.
 */
package socket.struct;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.DataFormatException;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientNicList implements SocketSerializable
{
	/**
	 * Count written ahead of the cards; AddNic raises it by one per card, and readObject sets it
	 * from the stream before reading that many cards.
	 */
	private int m_nicCount = 0;
	private Vector<ClientNic> m_nicList = new Vector<ClientNic>(0, 1);

	@Override
	public void readObject(SocketInputStream in, int osType) 
			throws IOException, DataFormatException
	{
		m_nicCount = in.readInt();
		for (int i = 0; i < m_nicCount; i++)
		{
			ClientNic nic = new ClientNic();
			nic.readObject(in, osType);
			m_nicList.add(nic);
		}
	}

	@Override
	public int sizeof(int osType)
	{
		// The 4 bytes of the count prefix; two cards of 40 bytes each give 4 + 40 + 40 = 84.
		int size  = 4;
		
		for (ClientNic nic : m_nicList)
		{
			size += nic.sizeof(osType);
		}
		
		return size;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) 
			throws IOException, DataFormatException
	{
		out.writeInt(m_nicCount);
		
		for (ClientNic nic : m_nicList)
		{
			nic.writeObject(out, osType);
		}
	}
	
	public void AddNic(ClientNic nic)
	{
		m_nicList.add(nic);
		m_nicCount++;
	}
	
	public int GetNicCount()
	{
		return m_nicCount;
	}
	
	public ClientNic GetNic(int index)
	{
		// Indexes at or past the count give null instead of an exception.
		if (index >= m_nicCount) return null;
		
		return m_nicList.get(index);
	}
	
	public Enumeration<ClientNic> GetNicList()
	{
		return m_nicList.elements();
	}
	
	public Enumeration<ClientIp> GetIpList()
	{
		Vector<ClientIp> list = new Vector<ClientIp>();
		
		for (ClientNic nic : m_nicList)
		{
			list.addAll(nic.GetAllIp());
		}
		
		return list.elements();
	}
}
