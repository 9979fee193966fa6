/*
 * Carries a host name and then its license over the socket stream, as the reply to the system-info
 * command that ActTool builds from the local host.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientSysInfo implements SocketSerializable
{
	private String m_hostName;
	private ClientLicense m_license = new ClientLicense();
	

	@SuppressWarnings("deprecation")
	@Override
	public void readObject(SocketInputStream in, int osType) 
			throws IOException, DataFormatException
	{
		m_hostName = in.readUTFString();
		m_license.readObject(in, osType);
	}

	@Override
	public int sizeof(int osType)
	{
		// 4 bytes are counted even when the name is null; a name adds two bytes per character plus
		// two more, then RoseTools padding, so "HOST" adds (4 + 1) * 2 = 10 before padding.
		int len = 4;
		
		if (null != m_hostName)
		{
			int size = (m_hostName.length() + 1) * 2;
			size += RoseTools.getPadCount(size);
			
			len += size;
		}
		
		len += m_license.sizeof(osType);
		
		return len;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) 
			throws IOException, DataFormatException
	{
		out.writeUTFString(m_hostName, true);
		m_license.writeObject(out, osType);
	}
	
	public String GetHostName()
	{
		return m_hostName;
	}
	
	public void SetHostName(String name)
	{
		m_hostName = name;
	}
	
	public String GetHostID()
	{
		return m_license.GetHostId();
	}
	
	public ClientLicense GetLicense()
	{
		return m_license;
	}
	
	/**
	 * Copies the four fields into the owned license instead of keeping lic, so lic must be
	 * non-null and later changes to lic are not seen here.
	 */
	public void SetLicense(ClientLicense lic)
	{
		m_license.SetHostId(lic.GetHostId());
		m_license.SetSerial(lic.GetSerial());
		m_license.SetDate(lic.GetDate());
		m_license.SetLicense(lic.GetLicense());
	}
}
