/*
 * Carries the full activation data: two heartbeat and two replication addresses, two NICs, an
 * address with prefix, two names each paired with a license, and an active flag. readObject,
 * writeObject and sizeof all walk the fields in the same order, which is the wire order, so any
 * field added must be handled in all three at the same place.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientJsonInfo implements SocketSerializable
{
	public ClientIp hbt1	;
	public ClientIp hbt2	;
	public ClientIp rep1	;
	public ClientIp rep2	;
	public ClientNic nic1	;
	public ClientNic nic2	;
	public String ip	;
	public int prefix	;
	public String name1	;
	public ClientLicense lic1;
	public String name2	;
	public ClientLicense lic2;
					
	public int active	;
	
	/**
	 * Creates a fresh nested object for each part, so earlier contents are replaced rather than
	 * appended to.
	 */
	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{
		hbt1 = new ClientIp();
		hbt1.readObject(in, osType);
		hbt2 = new ClientIp();
		hbt2.readObject(in, osType);
		rep1 = new ClientIp();
		rep1.readObject(in, osType);
		rep2 = new ClientIp();
		rep2.readObject(in, osType);
		nic1 = new ClientNic();
		nic1.readObject(in, osType);
		nic2 = new ClientNic();
		nic2.readObject(in, osType);
		
		ip = in.readUTFString();
		prefix = in.readInt();
		
		name1 = in.readUTFString();
		lic1 = new ClientLicense();
		lic1.readObject(in, osType);
		
		name2 = in.readUTFString();
		lic2 = new ClientLicense();
		lic2.readObject(in, osType);
		active = in.readInt();
	}
	

	/**
	 * Every nested field must be set before this runs, since each is called without a null check.
	 */
	@Override
	public int sizeof(int osType)
	{
		// nested structures
		int size =  hbt1.sizeof(osType)
				+ hbt2.sizeof(osType)
				+ rep1.sizeof(osType)
				+ rep2.sizeof(osType)
				+ nic1.sizeof(osType)
				+ nic2.sizeof(osType)
				+ lic1.sizeof(osType)
				+ lic2.sizeof(osType)
				+ 4 + 4		// int prefix + int active;
				+ 4 * 3;	// length of ip, name1 and name2
		
		// extra string with pad
		if (ip != null) {
			// A null string adds no text bytes, but its 4 byte length field is already counted
			// above; e.g. "node1" adds (5+1)*2 = 12 bytes plus getPadCount(12).
			int len = (ip.length()+1)*2;
			len += RoseTools.getPadCount(len);
			size += len;
		}
		
		if (name1 != null) {
			int len = (name1.length()+1)*2;
			len += RoseTools.getPadCount(len);
			size += len;
		}
		
		if (name2 != null) {
			int len = (name2.length()+1)*2;
			len += RoseTools.getPadCount(len);
			size += len;
		}

		return size;
	}
	
	/**
	 * The same order readObject uses; ip is followed by its prefix, and each name by its license.
	 */
	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		hbt1.writeObject(out, osType);
		hbt2.writeObject(out, osType);
		rep1.writeObject(out, osType);
		rep2.writeObject(out, osType);
		nic1.writeObject(out, osType);
		nic2.writeObject(out, osType);
		
		out.writeUTFString(ip, true);
		out.writeInt(prefix);
		
		out.writeUTFString(name1, true);
		lic1.writeObject(out, osType);
		
		out.writeUTFString(name2, true);
		lic2.writeObject(out, osType);
		
		out.writeInt(active);
	}
	
}
