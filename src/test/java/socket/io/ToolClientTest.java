package socket.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.Ui;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ToolClientTest
{
	// the other tool ends its side of the session and sends nothing more: a command then fails, it does not wait forever
	@Test(timeout = 10000)
	public void CommandFailsWhenTheServerHasEndedTheSession() throws Exception
	{
		ServerSocket server = new ServerSocket(ToolClient.port = Ui.FreePort());
		ToolClient client = ToolClient.GetInstance();
		assertTrue(client.start("127.0.0.1"));
		Socket session = server.accept();
		// The client sees end of stream while the socket stays open.
		session.shutdownOutput();
		// Gives the client time to see the closed stream before the command is sent.
		Thread.sleep(500);

		ToolClient.CmdResult ret = client.ExecuteCommand(ToolCmd.TOOL_CMD_GET_SYS_INFO, null);
		// The command must return -1 rather than block; the timeout above enforces this.
		assertEquals(-1, ret.m_result);
		session.close();
		server.close();
	}
}
