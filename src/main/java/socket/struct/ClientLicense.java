/*
 * Holds a license record of four strings: host id, serial, date and license text, with the exact
 * lengths a complete record must have. Serialisation writes the four strings in order;
 * CheckLicense tests only their lengths, not their content.
 */
package socket.struct;

import java.io.IOException;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;

public class ClientLicense implements SocketSerializable
{
	/**
	 * Exact character counts that CheckLicense requires of each field.
	 */
	public final static int HOST_ID_LEN = 16;
	public final static int SERIAL_LEN = 16;
	public final static int DATE_LEN = 8;
	public final static int LICENSE_LEN = 160;

	/**
	 * Empty rather than null by default, so a new record serialises and sizes without special
	 * cases.
	 */
	private String hostid = "";
	private String serial = "";
	private String date = "";
	private String license = "";
	
	public ClientLicense(String id, String num, String d, String lic)
	{
		this.hostid = id;
		this.serial = num;
		this.date = d;
		this.license = lic;
	}
	public ClientLicense()
	{
		this("", "", "", "");
	}

	
	@Override
	public void readObject(SocketInputStream in, int osType) throws IOException, DataFormatException
	{
		hostid = in.readUTFString();
		serial = in.readUTFString();
		date = in.readUTFString();
		license = in.readUTFString();
	}

	@Override
	public int sizeof(int osType)
	{
		// The 16 fixed bytes are the four 4 byte string length fields; each string then adds two
		// bytes per character plus a terminator, e.g. an 8 character date adds 18 bytes plus
		// getPadCount(18).
		int size =  16;
		if (hostid != null) {
			int len = 2 * (hostid.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		if (serial != null) {
			int len = 2 * (serial.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		if (date != null) {
			int len = 2 * (date.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		if (license != null) {
			int len = 2 * (license.length()+1);
			size += len + RoseTools.getPadCount(len);
		}
		return size;
	}

	@Override
	public void writeObject(SocketOutputStream out, int osType) throws IOException, DataFormatException
	{
		out.writeUTFString(hostid, true);
		out.writeUTFString(serial, true);
		out.writeUTFString(date, true);
		out.writeUTFString(license, true);
	}

	/**
	 * True only if all four lengths match exactly, e.g. a 160 character license with a 7 character
	 * date still fails.
	 */
	public boolean CheckLicense()
	{
		if (hostid.length() == HOST_ID_LEN
			&& serial.length() == SERIAL_LEN
			&& date.length() == DATE_LEN
			&& license.length() == LICENSE_LEN)
			return true;
		return false;
	}

	public String GetHostId()
	{
		return hostid;
	}
	public void SetHostId(String id)
	{
		hostid = id;
	}

	public String GetSerial()
	{
		return serial;
	}
	public void SetSerial(String s)
	{
		serial = s;
	}

	public String GetDate()
	{
		return date;
	}
	public void SetDate(String d)
	{
		date = d;
	}

	public String GetLicense()
	{
		return license;
	}
	public void SetLicense(String lic)
	{
		license = lic;
	}
}
