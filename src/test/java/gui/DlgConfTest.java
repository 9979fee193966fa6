/*
 * Drives the configuration dialog end to end against two tools: this JVM and a child JVM on
 * loopback that sees a different COMPUTERNAME. Before each test the child is started on a free
 * port, the test waits for its listener, and a main window is shown; afterwards the client is
 * stopped, the child is killed and every window is disposed. Tests set fields on the event thread,
 * click as a user would, and read results back through the dialog's private fields by reflection.
 * Together they cover filling the dialog from both hosts, licence file import, OK validation, and
 * activation that succeeds or stops on a failed write.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import socket.io.ToolClient;
import socket.io.ToolCmd;
import socket.io.ToolServer;
import socket.struct.ClientNic;
import sys.ActTool;

// this JVM is the local tool; the other host's tool is a child JVM on loopback with another COMPUTERNAME
public class DlgConfTest
{
	/**
	 * Holds the licence file that one test writes; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The other host's tool; StopAll kills it so a failed test does not leave it listening.
	 */
	private Process remote;
	private GuiMain gui;
	private DlgConf dlg;

	@Before
	public void StartRemoteTool() throws Exception
	{
		// ToolClient.port is static, so the child is told to serve on the very port this JVM's
		// client will connect to.
		ToolClient.port = Ui.FreePort();
		// Uses the same Java and the same native library path as this JVM, running the compiled
		// classes through Main.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", "target/classes", "Main", "-port", "" + ToolClient.port);
		// The child sees its own host name, which the dialog must show as the remote name.
		pb.environment().put("COMPUTERNAME", "MHA-REMOTE");
		pb.redirectErrorStream(true);
		// Child output goes to a file rather than a pipe, so unread output cannot stall the child.
		pb.redirectOutput(new File("target/remote-tool.log"));
		remote = pb.start();
		// Starting the client before the child has bound its port would be refused.
		Ui.WaitForListener(ToolClient.port);
		// GuiMain is built and shown on the event thread; invokeAndWait makes gui set before the
		// test body runs.
		SwingUtilities.invokeAndWait(() ->
		{
			gui = new GuiMain();
			gui.setVisible(true);
		});
	}

	@After
	public void StopAll() throws Exception
	{
		// Client first, then the child, then every window, so a dialog left open by a failed test
		// is disposed as well.
		ToolClient.GetInstance().stop();
		remote.destroyForcibly().waitFor();
		for (Window w : Window.getWindows())
		{
			w.dispose();
		}
	}

	// what GuiMain does on Connect, without its exit after a successful activation
	private void OpenConf() throws Exception
	{
		// Opens the session to the child directly, so the test holds the dialog itself instead of
		// going through the Connect button.
		assertTrue(ToolClient.GetInstance().start("127.0.0.1"));
		dlg = new DlgConf(gui);
		// Init fills the dialog from both hosts before it is shown; showing goes through the event
		// thread so this thread can go on and wait for it.
		dlg.Init();
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		Ui.WaitFor("the config dialog", () -> dlg.isShowing());
	}

	private String Text(String field) throws Exception
	{
		Object comp = Ui.Get(dlg, field);
		// Labels and text components share no getText type, so the field is cast by what it
		// actually is.
		return (comp instanceof JLabel) ? ((JLabel)comp).getText() : ((JTextComponent)comp).getText();
	}

	private void Set(final String field, final String text) throws Exception
	{
		// Setting on the event thread and waiting makes the next click see the new text.
		final JTextField tf = (JTextField)Ui.Get(dlg, field);
		SwingUtilities.invokeAndWait(() -> tf.setText(text));
	}

	@Test
	public void ConnectFillsTheDialogFromBothHostsAndClosingServesAgain() throws Exception
	{
		// Closing the dialog must bring the main window's server back; a free port lets the test
		// wait for that listener.
		ToolServer.port = Ui.FreePort();
		Ui.Find(gui, JTextField.class, 0).setText("127.0.0.1");
		// Types the loopback address into the first text field and clicks the first button, which
		// is Connect.
		Ui.Click(Ui.Find(gui, JButton.class, 0));
		Ui.WaitFor("the config dialog", () -> DlgConf.GetInstance() != null && DlgConf.GetInstance().isShowing());
		dlg = DlgConf.GetInstance();

		// The local label comes from this JVM's environment and the remote one from the child's,
		// so the two labels show that both hosts answered.
		assertEquals(System.getenv("COMPUTERNAME"), Text("lbLocal"));
		assertEquals("MHA-REMOTE", Text("lbRemote"));
		int nics = Collections.list(ActTool.GetNicList()).size();
		assertTrue(nics > 0);
		// Both tools run on this machine, so each NIC combo holds the local NIC count.
		assertEquals(nics, ((JComboBox)Ui.Get(dlg, "cbNic1")).getItemCount());
		assertEquals(nics, ((JComboBox)Ui.Get(dlg, "cbNic2")).getItemCount());
		// One entry per host.
		assertEquals(2, ((JComboBox)Ui.Get(dlg, "cbHost")).getItemCount());
		// Host ids are 16 characters each and must differ between the two hosts.
		assertEquals(16, Text("tfHostId1").length());
		assertEquals(16, Text("tfHostId2").length());
		assertNotEquals(Text("tfHostId1"), Text("tfHostId2"));

		// Sends the same close event the title bar would.
		SwingUtilities.invokeAndWait(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		Ui.WaitForListener(ToolServer.port);
	}

	@Test
	public void LicenceFileFillsTheHostWhoseIdMatches() throws Exception
	{
		OpenConf();
		// Two licences of 160 characters each (10 copies of 16), each made of one letter so a
		// mix-up shows.
		String lic1 = String.join("", Collections.nCopies(10, "AAAAAAAAAAAAAAAA"));
		String lic2 = String.join("", Collections.nCopies(10, "BBBBBBBBBBBBBBBB"));
		File file = tmp.newFile("mirrorha.lic");
		PrintWriter out = new PrintWriter(file);
		// Host 2's block comes first in the file, so a correct fill proves matching goes by HostID
		// and not by order.
		out.println("HostID=" + Text("tfHostId2"));
		out.println("Serial=2222222222222222");
		out.println("Date=20271231");
		out.println("License=");
		// The licence is written as 16-character lines after License=, e.g. 160 characters as 10
		// lines, and the reader must join them back.
		out.println(lic2.replaceAll("(.{16})", "$1\n"));
		out.println("HostID=" + Text("tfHostId1"));
		out.println("Serial=1111111111111111");
		out.println("Date=20261231");
		out.println("License=");
		out.println(lic1.replaceAll("(.{16})", "$1\n"));
		out.close();

		// The file button opens a chooser; Showing waits for it, and the file is picked and
		// approved on the event thread.
		Ui.Click((JButton)Ui.Get(dlg, "btnFile"));
		final JFileChooser chooser = Ui.Find(Ui.Showing(JFileChooser.class), JFileChooser.class, 0);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Import runs after the chooser returns, so the test waits for a field to fill before
		// reading any of them.
		Ui.WaitFor("the licence of host 2", () -> Text("tfSerial2").length() > 0);

		// Each host gets the serial, date and joined licence from the block carrying its own
		// HostID.
		assertEquals("1111111111111111|20261231|" + lic1, Text("tfSerial1") + "|" + Text("tfDate1") + "|" + Text("tfLic1"));
		assertEquals("2222222222222222|20271231|" + lic2, Text("tfSerial2") + "|" + Text("tfDate2") + "|" + Text("tfLic2"));
	}

	@Test
	public void OkRefusesAnEmptyActiveIpABadNetmaskAndAnInvalidLicence() throws Exception
	{
		OpenConf();
		JButton ok = (JButton)Ui.Get(dlg, "btnOk");
		// Three checks in order, each one passed before the next is reached: empty active IP, a
		// netmask whose ones are not contiguous, then the licence fields as the dialog left them.
		Set("tfIp", "");
		Ui.Click(ok);
		// CloseMessageBox dismisses boxes until one starting with this message appears.
		Ui.CloseMessageBox(GuiLang.MSG_INPUT_ACTIVE_IP.toString());

		Set("tfIp", "10.64.46.46");
		Set("tfMask", "255.0.255.0");
		Ui.Click(ok);
		Ui.CloseMessageBox(GuiLang.MSG_INVALID_NETMASK.toString());

		Set("tfMask", "255.255.255.0");
		Ui.Click(ok);
		Ui.CloseMessageBox(GuiLang.MSG_INVALID_LICENSE.toString());
		// A refusal leaves OK enabled and the dialog not marked successful.
		assertTrue(ok.isEnabled());
		assertFalse(dlg.isSuccess());
	}

	@Test
	public void ActivateWritesTheConfAndRunsOnBothHostsThenTheOtherToolExits() throws Exception
	{
		// The conf path comes from ActTool; deleting first makes sure the file checked below is
		// the one this activation wrote.
		File conf = new File(ActTool.GetJsonFilePath());
		conf.delete();
		OpenConf();
		// Ticking this box lets OK go on without a licence, which the previous test shows is
		// otherwise refused.
		SwingUtilities.invokeAndWait(((JCheckBox)Ui.Get(dlg, "cbNotSetLic"))::doClick);
		Ui.Click((JButton)Ui.Get(dlg, "btnOk"));

		// The progress dialog is the showing one that holds a JList; its Close button stays
		// disabled until activation has ended on both hosts.
		final JDialog progress = Ui.Showing(JList.class);
		final JButton close = Ui.Button(progress, "Close");
		Ui.WaitFor("activation done on both hosts", () -> close.isEnabled());
		String messages = "";
		JList list = Ui.Find(progress, JList.class, 0);
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			// Reads each message through the list's own renderer, giving the text a user sees.
			messages += ((JLabel)list.getCellRenderer().getListCellRendererComponent(list, model.getElementAt(i), i, false, false)).getText() + "\n";
		}
		// Both hosts convert the same conf path, and the remote side starts its service.
		assertTrue(messages, messages.contains("Local-Convert " + conf.getPath() + ": "));
		assertTrue(messages, messages.contains("Remote-Convert " + conf.getPath() + ": "));
		assertTrue(messages, messages.contains("Remote-Start service"));

		Ui.Click(close);
		// Closing the progress dialog brings the success box; after it the dialog goes away and
		// reports success.
		Ui.CloseMessageBox(GuiLang.MSG_ACTIVATION_SUCCESS.toString());
		Ui.WaitFor("the dialog to go", () -> !dlg.isDisplayable());
		assertTrue(dlg.isSuccess());

		String text = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
		ClientNic nic1 = (ClientNic)((JComboBox)Ui.Get(dlg, "cbNic1")).getSelectedItem();
		// Looks for tab-indented lines: both host names, the first NIC's first address and its
		// name, the active IP, prefix 24 and active=1.
		for (String line : new String[]{"name=" + System.getenv("COMPUTERNAME"), "name=MHA-REMOTE",
				"ip=" + nic1.GetIp(0).GetIp(), "nic@1=" + nic1.GetName(), "ip=10.64.46.46", "prefix=24", "active=1"})
		{
			assertTrue(line + " in\n" + text, text.contains("\t" + line + "\n"));
		}

		// The exit command ends the child tool, which must then exit by itself with status 0
		// within 20 seconds.
		ToolClient.GetInstance().ExecuteCommand(ToolCmd.TOOL_CMD_EXIT, null);
		assertTrue(remote.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, remote.exitValue());
	}

	@Test
	public void ActivateStopsWhenTheConfCannotBeWritten() throws Exception
	{
		File conf = new File(ActTool.GetJsonFilePath());
		conf.delete();
		// A directory at the conf path makes writing the conf fail.
		assertTrue(conf.mkdir());
		try
		{
			OpenConf();
			SwingUtilities.invokeAndWait(((JCheckBox)Ui.Get(dlg, "cbNotSetLic"))::doClick);
			JButton ok = (JButton)Ui.Get(dlg, "btnOk");
			Ui.Click(ok);
			// The failure box shows its message followed by the code -1, and OK comes back
			// enabled.
			assertEquals(GuiLang.MSG_WRITE_TEMP_FILE_FAILD.toString() + "-1",
					Ui.CloseMessageBox(GuiLang.MSG_WRITE_TEMP_FILE_FAILD.toString()));
			Ui.WaitFor("OK back", () -> ok.isEnabled());
			assertFalse(dlg.isSuccess());
		}
		finally
		{
			// Removes the directory so later runs can write the conf.
			conf.delete();
		}
	}
}
