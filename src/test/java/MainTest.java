/*
 * Runs Main with a free port and checks that the main window shows with its English title and that
 * the port accepts connections.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.GuiMain;
import gui.Ui;

import java.net.Socket;

import org.junit.Test;

public class MainTest
{
	@Test
	public void StartShowsTheWindowAndServesOnTheGivenPort() throws Exception
	{
		int port = Ui.FreePort();
		Main.main(new String[]{"-port", "" + port});

		assertTrue(GuiMain.GetInstance().isShowing());
		assertEquals("Config Tool", GuiMain.GetInstance().getTitle());
		// A refused connection throws here and fails the test, so opening and closing a socket is
		// the whole check.
		new Socket("127.0.0.1", port).close();
	}
}
