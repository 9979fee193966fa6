/*
 * Checks the client structs. A licence passes only when each part has its expected length. A
 * ClientJsonInfo written through SocketOutputStream takes exactly sizeof bytes and reads back
 * through SocketInputStream with every field unchanged.
 */
package socket.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;

public class ClientStructTest
{
	/**
	 * 160 characters, 16 copies of ten digits, which is the licence length CheckLicense accepts.
	 */
	private static final String LIC = String.join("", Collections.nCopies(16, "0123456789"));

	@Test
	public void LicenceNeedsEachPartAtItsLength()
	{
		// Host id 16, serial 16, date 8 and licence 160; one character short in the host id or
		// date, or one over in the licence, fails.
		assertTrue(new ClientLicense("0123456789ABCDEF", "SERIAL0123456789", "20261231", LIC).CheckLicense());
		assertFalse(new ClientLicense("0123456789ABCDE", "SERIAL0123456789", "20261231", LIC).CheckLicense());
		assertFalse(new ClientLicense("0123456789ABCDEF", "SERIAL0123456789", "2026123", LIC).CheckLicense());
		assertFalse(new ClientLicense("0123456789ABCDEF", "SERIAL0123456789", "20261231", LIC + "0").CheckLicense());
	}

	private ClientIp Ip(String ip, int prefix)
	{
		ClientIp ret = new ClientIp();
		ret.SetIp(ip, prefix);
		return ret;
	}

	@Test
	public void JsonInfoCrossesTheSocketStreamsUnchanged() throws Exception
	{
		ClientJsonInfo info = new ClientJsonInfo();
		info.hbt1 = Ip("12.12.12.1", 24);
		info.hbt2 = Ip("12.12.12.2", 24);
		info.rep1 = Ip("13.13.13.1", 16);
		info.rep2 = Ip("13.13.13.2", 16);
		info.nic1 = new ClientNic();
		info.nic1.SetName("{4D36E972-E325}");
		info.nic1.AddIp(Ip("10.64.46.1", 24));
		// An IPv6 address on the NIC checks that both address families cross the streams.
		info.nic1.AddIp(Ip("fe80::1", 64));
		info.nic2 = new ClientNic();
		info.nic2.SetName("eth0");
		info.nic2.AddIp(Ip("10.64.46.2", 24));
		info.ip = "10.64.46.46";
		info.prefix = 24;
		info.name1 = "HOSTA";
		info.lic1 = new ClientLicense("0123456789ABCDEF", "SERIAL0123456789", "20261231", LIC);
		// A non-ASCII name checks how strings are encoded.
		info.name2 = "主机B";
		// Empty serial, date and licence must come back as empty strings, which the joined text
		// below would show as null otherwise.
		info.lic2 = new ClientLicense("FEDCBA9876543210", "", "", "");
		info.active = 2;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SocketOutputStream out = new SocketOutputStream(bytes);
		out.writeObject(info, 0);
		out.flush();
		// sizeof must equal the bytes actually written, and reading must use them all, leaving
		// nothing in the stream.
		assertEquals(bytes.size(), info.sizeof(0));
		SocketInputStream in = new SocketInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ClientJsonInfo back = new ClientJsonInfo();
		in.readObject(back, 0);

		assertEquals(0, in.available());
		assertEquals(info.sizeof(0), back.sizeof(0));
		// A ClientIp prints as address/prefix.
		assertEquals("12.12.12.1/24 12.12.12.2/24 13.13.13.1/16 13.13.13.2/16",
				back.hbt1 + " " + back.hbt2 + " " + back.rep1 + " " + back.rep2);
		assertEquals("{4D36E972-E325} [10.64.46.1/24, fe80::1/64] eth0 [10.64.46.2/24]",
				back.nic1.GetName() + " " + back.nic1.GetAllIp() + " " + back.nic2.GetName() + " " + back.nic2.GetAllIp());
		assertEquals("10.64.46.46/24 HOSTA 主机B 2", back.ip + "/" + back.prefix + " " + back.name1 + " " + back.name2 + " " + back.active);
		assertEquals("0123456789ABCDEF SERIAL0123456789 20261231 " + LIC,
				back.lic1.GetHostId() + " " + back.lic1.GetSerial() + " " + back.lic1.GetDate() + " " + back.lic1.GetLicense());
		assertEquals("FEDCBA9876543210|||", back.lic2.GetHostId() + "|" + back.lic2.GetSerial() + "|" + back.lic2.GetDate() + "|" + back.lic2.GetLicense());
	}
}
