/*
 * Checks JsonFile on the shipped template. Values are set by dotted path with :n section indexes,
 * output is written as tab-indented bracketed sections, and reading then writing again gives the
 * same text. A missing file and failed writes give -1, and an unknown key throws.
 */
package mha.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import mha.json.struct.StructConfMirrorHA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String Read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void TemplateTakesValuesByPathAndReadsBackTheSame() throws Exception
	{
		JsonFile json = new JsonFile("lib/conf.template");
		assertEquals(0, json.ReadFile());
		// host:1 names the second host section; the output below shows a first host, a second host
		// with its name, then the remaining host.
		json.SetValue("host:0.name", "HOSTA");
		json.SetValue("host:1.name", "HOSTB");
		json.SetValue("host:1.license.Serial", "1234567890ABCDEF");
		json.SetValue("job.active_ip.ip_res.ip", "10.1.2.3");
		File out = tmp.newFile("temp.conf");
		assertEquals(0, json.WriteFile(out.getPath()));

		String text = Read(out);
		// Each section opens and closes with its bracketed name, indented one tab per level; a
		// section set to nothing, like the second license, is only its two bracket lines.
		assertTrue(text, text.startsWith("[mirrorha]\n\t[host]\n\t\tname=HOSTA\n\t[host]\n\t[host]\n\t\tname=HOSTB\n"
				+ "\t\t[license]\n\t\t\tSerial=1234567890ABCDEF\n\t\t[license]\n\t[host]\n"));
		assertTrue(text, text.contains("\t\t\t[ip_res]\n\t\t\t\tip=10.1.2.3\n\t\t\t[ip_res]\n"));
		assertTrue(text, text.endsWith("\t[job]\n[mirrorha]\n"));

		JsonFile back = new JsonFile(out.getPath());
		assertEquals(0, back.ReadFile());
		File again = tmp.newFile("again.conf");
		// A file read back and written again must match the first output exactly.
		assertEquals(0, back.WriteFile(again.getPath()));
		assertEquals(text, Read(again));
	}

	@Test
	public void MissingFileAndUnknownKeyAreRefused() throws Exception
	{
		assertEquals(-1, new JsonFile(new File(tmp.getRoot(), "none.template").getPath()).ReadFile());
		try
		{
			// An unknown path throws, and the message carries the path and the value.
			new JsonFile("lib/conf.template").SetValue("job.no_such_key", "x");
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Set conf value faild.[job.no_such_key=x]", e.getMessage());
		}
	}

	@Test
	public void FailedWriteIsReported() throws Exception
	{
		JsonFile json = new JsonFile("lib/conf.template");
		assertEquals(0, json.ReadFile());
		// a full disk: the conf is written out when the file is closed
		assertEquals(-1, json.WriteFile("/dev/full"));

		// A writer closed in advance makes the struct's own write return -1.
		BufferedWriter closed = new BufferedWriter(new StringWriter());
		closed.close();
		assertEquals(-1, new StructConfMirrorHA().WriteToFile(closed));
	}
}
