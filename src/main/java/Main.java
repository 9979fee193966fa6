/*
 * Starts the tool: applies an optional port override, then the system look and feel with one
 * 12-point plain Dialog font for all font entries, shows the main window, and starts the tool
 * server last.
 */
import gui.GuiMain;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

import socket.io.ToolClient;
import socket.io.ToolServer;

public class Main
{
	public static void ParseParam(String[] args)
	{
		// Only "-port N" as the first two arguments counts; a non-numeric N is swallowed and both
		// ports keep their prior values.
		if(args.length>1 && args[0].equals("-port"))
		{
			try
			{
				int port=Integer.valueOf(args[1]).intValue();
				ToolClient.port=port;
				ToolServer.port=port;
			}
			catch(Exception e){}
		}
	}
	public static void main(String args[])
	{
		ParseParam(args);
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// use one uniform font for every font entry of the look and feel
			Enumeration<Object> keys=UIManager.getLookAndFeelDefaults().keys();
			while(keys.hasMoreElements())
			{
				Object key=keys.nextElement();
				if(UIManager.get (key) instanceof Font)
					UIManager.put (key, new Font("Dialog", Font.PLAIN, 12));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		GuiMain dlg=new GuiMain();
		dlg.setVisible(true);
		
		ToolServer.GetInstance().start();
	}
}
