package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// what the tests share: waiting for the windows of the tool and working them as a user would
public class Ui
{
	public static int FreePort() throws IOException
	{
		// Port 0 lets the system pick a free port. It is closed again so the caller can bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static void WaitFor(String what, Callable<Boolean> cond) throws Exception
	{
		// Waits 20 seconds in all, polling every 50 ms. An exception from cond ends the wait.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static void WaitForListener(final int port) throws Exception
	{
		WaitFor("a listener on " + port, () ->
		{
			try
			{
				// A connection that opens means something is listening. A refused one means keep
				// waiting.
				new Socket("127.0.0.1", port).close();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		});
	}

	// the n-th component of that type below root, in the order they were added
	public static <T> T Find(Container root, Class<T> type, int n)
	{
		List<T> all = All(root, type, new ArrayList<T>());
		// Gives null rather than throwing when there are fewer than n+1 matches.
		return (n < all.size()) ? all.get(n) : null;
	}

	public static JButton Button(Container root, String text)
	{
		for (JButton b : All(root, JButton.class, new ArrayList<JButton>()))
		{
			if (text.equals(b.getText()))
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Depth first: a container counts before the components inside it.
	 */
	private static <T> List<T> All(Container root, Class<T> type, List<T> found)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container)
			{
				All((Container)c, type, found);
			}
		}
		return found;
	}

	public static Object Get(Object obj, String name) throws Exception
	{
		Field f = obj.getClass().getDeclaredField(name);
		// Tests read the dialog's private fields by name, so renaming a field breaks them.
		f.setAccessible(true);
		return f.get(obj);
	}

	// a click from the user: the button's listeners run on the event thread, which may then block in a modal dialog
	public static void Click(final AbstractButton button)
	{
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	// the showing dialog that holds a component of that type
	public static JDialog Showing(final Class<?> content) throws Exception
	{
		// The array lets the lambda hand out the dialog it found.
		final JDialog[] found = new JDialog[1];
		WaitFor("a dialog with a " + content.getSimpleName(), () ->
		{
			for (Window w : Window.getWindows())
			{
				// The first match in Window.getWindows order wins.
				if (w instanceof JDialog && w.isShowing() && Find((Container)w, content, 0) != null)
				{
					found[0] = (JDialog)w;
					return true;
				}
			}
			return false;
		});
		// the tool shows its modal dialogs from worker threads; like a person, give the show time to finish
		// before acting on the dialog, or a hide that comes first leaves that thread blocked
		Thread.sleep(500);
		return found[0];
	}

	// closes the message boxes that come up until one starts with text, and gives back that one's message
	public static String CloseMessageBox(String text) throws Exception
	{
		while (true)
		{
			final JDialog box = Showing(JOptionPane.class);
			final JOptionPane pane = Find(box, JOptionPane.class, 0);
			// The message is read before the box is closed.
			String msg = String.valueOf(pane.getMessage());
			// Setting the value makes JOptionPane close its dialog as if OK were pressed.
			SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
			WaitFor("the box to close", () -> !box.isShowing());
			// Boxes that don't match are closed and skipped. If none matches, Showing times out.
			if (msg.startsWith(text))
			{
				return msg;
			}
		}
	}
}
