/*
 * Checks the main window on its own: switching language, the About box, Exit, and Connect when no
 * tool answers. Each test builds and shows a fresh GuiMain on the event thread and reads its texts
 * from the menu bar, the first label and the first button.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import socket.io.ToolClient;
import socket.io.ToolServer;

public class GuiMainTest
{
	private GuiMain gui;
	private JMenuBar menu;

	@Before
	public void Show() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			gui = new GuiMain();
			gui.setVisible(true);
		});
		menu = gui.getJMenuBar();
	}

	private String Texts()
	{
		// Title, the three menu titles, the IP label and the Connect button are joined with | so
		// that one assert covers them all.
		return gui.getTitle() + "|" + menu.getMenu(0).getText() + "|" + menu.getMenu(1).getText() + "|"
				+ menu.getMenu(2).getText() + "|" + Ui.Find(gui, JLabel.class, 0).getText() + "|"
				+ Ui.Find(gui, JButton.class, 0).getText();
	}

	@Test
	public void LanguageRelabelsWindowAndLaterDialogs() throws Exception
	{
		// The Tool menu's first item switches to Chinese and its second switches back; a DlgConf
		// built afterwards takes the current language too.
		SwingUtilities.invokeAndWait(() -> menu.getMenu(1).getItem(0).doClick());
		assertEquals("配置工具|文件|工具|帮助|对方主机IP:|连接(C)", Texts());
		assertEquals("配置", new DlgConf(gui).getTitle());

		SwingUtilities.invokeAndWait(() -> menu.getMenu(1).getItem(1).doClick());
		assertEquals("Config Tool|File|Tool|Help|Another Host IP:|Connect", Texts());
		assertEquals("configuration", new DlgConf(gui).getTitle());
	}

	@Test
	public void AboutShowsNameAndCopyrightAndGoesOnAClick() throws Exception
	{
		Ui.Click(menu.getMenu(2).getItem(0));
		// The About box is the showing dialog that holds a label; it has no frame, and one mouse
		// click on it disposes it.
		final JDialog about = Ui.Showing(JLabel.class);
		assertTrue(about.isUndecorated());
		assertEquals("Config Tool", Ui.Find(about, JLabel.class, 0).getText());
		assertTrue(Ui.Find(about, JLabel.class, 1).getText().startsWith("Copyright"));

		SwingUtilities.invokeAndWait(() -> about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 10, 10, 1, false)));
		assertFalse(about.isDisplayable());
	}

	@Test
	public void ExitClosesTheWindow() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> menu.getMenu(0).getItem(0).doClick());
		assertFalse(gui.isDisplayable());
	}

	@Test
	public void ConnectWithNoToolAnsweringShowsAnErrorAndServesAgain() throws Exception
	{
		// Client and server get separate free ports, so nothing is listening where Connect tries
		// to reach.
		ToolClient.port = Ui.FreePort();
		ToolServer.port = Ui.FreePort();
		ToolServer.GetInstance().start();
		Ui.Find(gui, JTextField.class, 0).setText("127.0.0.1");

		Ui.Click(Ui.Find(gui, JButton.class, 0));
		// The error box shows the exception text; after it, the main window serves again on
		// ToolServer.port.
		assertTrue(Ui.CloseMessageBox("java.net.ConnectException").contains("refused"));
		Ui.WaitForListener(ToolServer.port);
	}
}
