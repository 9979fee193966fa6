/*
 * Checks RoseTools on IPv4 addresses and netmasks, on IPv6 text parsed into a 16-byte array, and
 * on registry reads. In this environment the MirrorHA home read from the registry is expected to
 * end in /stubs/MirrorHA/, and the Tcpip interface key has at least one subkey with dotted
 * addresses.
 */
package rose.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoseToolsTest
{
	@Test
	public void Ipv4AddressesAndNetmasks()
	{
		assertTrue(RoseTools.isValidIPAddress("192.168.1.254"));
		assertFalse(RoseTools.isValidIPAddress("192.168.1.256"));
		assertFalse(RoseTools.isValidIPAddress("192.168.1"));
		assertFalse(RoseTools.isValidIPAddress("192.168.x.1"));

		assertTrue(RoseTools.isValidIPMask("255.255.254.0"));
		assertTrue(RoseTools.isValidIPMask("255.255.255.255"));
		assertFalse(RoseTools.isValidIPMask("255.0.255.0"));
		assertFalse(RoseTools.isValidIPMask("0.255.255.255"));
		assertFalse(RoseTools.isValidIPMask("255.255.255"));

		assertEquals(24, RoseTools.maskToPrefix("255.255.255.0"));
		assertEquals(32, RoseTools.maskToPrefix("255.255.255.255"));

		// The preferred prefix follows the first octet's class: 10 gives 8, 172 gives 16 and 192
		// gives 24.
		assertEquals(8, RoseTools.getPreferredPrefixLen("10.64.46.46"));
		assertEquals(16, RoseTools.getPreferredPrefixLen("172.16.0.1"));
		assertEquals(24, RoseTools.getPreferredPrefixLen("192.168.0.1"));
	}

	@Test
	public void Ipv6AddressesParse()
	{
		byte[] ip6 = new byte[16];
		// The :: expands to zero groups, and each group takes two bytes, so 12 becomes 0x00 0x12.
		assertEquals(0, RoseTools.toIPInt("fe80::12:ab", ip6));
		assertArrayEquals(new byte[]{(byte)0xfe, (byte)0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12, 0, (byte)0xab}, ip6);
		// A trailing dotted IPv4 takes the last four bytes; ffff fills bytes 10 and 11 with -1.
		assertEquals(0, RoseTools.toIPInt("::ffff:10.1.2.3", ip6));
		assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 10, 1, 2, 3}, ip6);
		assertEquals(0, RoseTools.toIPInt("1:2:3:4:5:6:7:8", ip6));

		// Refused: two ::, a group over four hex digits, seven or nine groups with no ::, a lone
		// leading colon and a non-hex digit.
		assertEquals(-1, RoseTools.toIPInt("1::2::3", new byte[16]));
		assertEquals(-1, RoseTools.toIPInt("12345::1", new byte[16]));
		assertEquals(-1, RoseTools.toIPInt("1:2:3:4:5:6:7", new byte[16]));
		assertEquals(-1, RoseTools.toIPInt("1:2:3:4:5:6:7:8:9", new byte[16]));
		assertEquals(-1, RoseTools.toIPInt(":1", new byte[16]));
		assertEquals(-1, RoseTools.toIPInt("fe80::g", new byte[16]));
	}

	@Test
	public void RegistryGivesTheMirrorHAHomeAndTheInterfacesAndNothingElse()
	{
		String tcpip = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters\\Interfaces";
		assertTrue(RoseTools.GetRegValue("SOFTWARE\\Enterprise\\MirrorHA\\CurrentVersion", "home").endsWith("/stubs/MirrorHA/"));
		assertEquals("", RoseTools.GetRegValue("SOFTWARE\\Enterprise\\MirrorHA\\CurrentVersion", "none"));
		assertEquals("", RoseTools.GetRegValue("SOFTWARE\\Enterprise\\Other", "home"));

		String first = RoseTools.GetRegEnumKey(tcpip, 0);
		assertFalse(first.isEmpty());
		// IPAddress holds dotted addresses; several are joined by a backslash-zero, as for a
		// multi-string value.
		assertTrue(RoseTools.GetRegValue(tcpip + "\\" + first, "IPAddress").matches("[0-9.]+(\\\\0[0-9.]+)*"));
		// An index past the last subkey gives an empty string.
		assertEquals("", RoseTools.GetRegEnumKey(tcpip, 1000));
	}
}
