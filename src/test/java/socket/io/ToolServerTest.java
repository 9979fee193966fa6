/*
 * Runs a ToolServer and a ToolClient in this JVM on one free port and checks what the server
 * answers. System info carries this host's name and a 16-digit uppercase hex host id, and the NIC
 * list equals what ActTool reports locally. While a client is connected, the main window's IP
 * field and Connect button are greyed out, and they come back once the client stops.
 */
package socket.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.GuiMain;
import gui.Ui;

import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

import socket.struct.ClientNic;
import socket.struct.ClientNicList;
import socket.struct.ClientSysInfo;
import sys.ActTool;

public class ToolServerTest
{
	private String Describe(Enumeration<ClientNic> list)
	{
		String str = "";
		while (list.hasMoreElements())
		{
			ClientNic nic = list.nextElement();
			// Each NIC's name and all its addresses, so the comparison covers both the order and
			// the contents.
			str += nic.GetName() + "=" + nic.GetAllIp() + " ";
		}
		return str;
	}

	@Test
	public void ServeAnswersSysInfoAndNicsAndGreysConnectWhileAClientIsThere() throws Exception
	{
		GuiMain gui = new GuiMain();
		final JTextField ip = Ui.Find(gui, JTextField.class, 0);
		final JButton connect = Ui.Find(gui, JButton.class, 0);
		// One port for both, so the client reaches this server.
		ToolServer.port = ToolClient.port = Ui.FreePort();
		assertTrue(ToolServer.GetInstance().start());
		ToolClient client = ToolClient.GetInstance();
		assertTrue(client.start("127.0.0.1"));
		Ui.WaitFor("the IP field and Connect greyed", () -> !ip.isEnabled() && !connect.isEnabled());

		ToolClient.CmdResult ret = client.ExecuteCommand(ToolCmd.TOOL_CMD_GET_SYS_INFO, null);
		assertTrue(ret.isSuccess());
		ClientSysInfo info = (ClientSysInfo)ret.m_obj;
		assertEquals(System.getenv("COMPUTERNAME"), info.GetHostName());
		assertTrue(info.GetHostID(), info.GetHostID().matches("[0-9A-F]{16}"));

		ret = client.ExecuteCommand(ToolCmd.TOOL_CMD_GET_NIC_LIST, null);
		assertTrue(ret.isSuccess());
		String local = Describe(ActTool.GetNicList());
		String served = Describe(((ClientNicList)ret.m_obj).GetNicList());
		assertTrue(local, local.length() > 0);
		assertEquals(local, served);

		client.stop();
		Ui.WaitFor("the IP field and Connect back", () -> ip.isEnabled() && connect.isEnabled());
	}
}
