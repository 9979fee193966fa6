/*
 * Main window where the user types another host's IP and connects. Connect stops the local tool
 * server and starts the client. If the client fails to start, the server restarts. Otherwise a
 * daemon thread opens the configuration dialog: on success it sends the exit command and ends the
 * process, and on any other outcome it stops the client and restarts the server. ServerBegin and
 * ServerEnd lock and unlock the IP field and button. The Tool menu switches language by reloading
 * GuiLang and relabeling the components.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rose.util.RoseTools;

import socket.io.ToolClient;
import socket.io.ToolCmd;
import socket.io.ToolServer;

import sys.ActTool;

public class GuiMain extends JFrame implements ActionListener
{
	private static final long serialVersionUID=-8060446426272175068L;
	/**
	 * The initial English captions are replaced by LoadLanguage; the two language items are not in
	 * its list and keep their fixed captions.
	 */
	private JMenu msys=new JMenu("File");	
	private JMenuItem miExit=new JMenuItem("Exit",KeyEvent.VK_E);
	private JMenu mTool=new JMenu("Tool");
	private JRadioButtonMenuItem miLangCH=new JRadioButtonMenuItem("中文");
	private JRadioButtonMenuItem miLangEN=new JRadioButtonMenuItem("English");
	private JMenu mHelp=new JMenu("Help");
	private JMenuItem miAbout=new JMenuItem("About",KeyEvent.VK_A);
	
	private JLabel lbIP=new JLabel("Another Host IP:");
	private JTextField tfIP=new JTextField();
	private JButton btnConnect=new JButton("Connect");
	
	/**
	 * Set by the constructor to the most recently built window; null before any is constructed.
	 */
	private static GuiMain instance=null;
	
	public static GuiMain GetInstance()
	{
		return instance;
	}
	
	public GuiMain()
	{
		instance=this;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		putComponent();
		JMenuBar menuBar=new JMenuBar();
		setJMenuBar(menuBar);
		msys.setMnemonic('F');
		menuBar.add(msys);
		mTool.add(miLangCH);
		mTool.add(miLangEN);
		menuBar.add(mTool);
		msys.add(miExit);
		mHelp.add(miAbout);
		mHelp.setMnemonic('H');
		menuBar.add(mHelp);		
		RoseTools.toCenter(this);
		// Pressing Enter in the window triggers Connect.
		getRootPane().setDefaultButton(btnConnect);
		{
			// Grouping keeps at most one language item selected.
			ButtonGroup btnGroup=new ButtonGroup();
			btnGroup.add(miLangCH);
			btnGroup.add(miLangEN);
		}
		miExit.addActionListener(this);
		miAbout.addActionListener(this);
		miLangCH.addActionListener(this);
		miLangEN.addActionListener(this);
		// The initial radio choice and GuiLang's language follow the default locale; anything
		// other than Chinese selects English.
		if(Locale.getDefault().getLanguage()==Locale.CHINESE.getLanguage())
		{
			miLangCH.setSelected(true);
			GuiLang.ReloadLanguage(GuiLang.LANG_TYPE_CHINESE);
		}
		else
		{
			miLangEN.setSelected(true);
			GuiLang.ReloadLanguage(GuiLang.LANG_TYPE_ENGLISH);
		}
		// Must follow ReloadLanguage so each LangObj resolves to the chosen language.
		LoadLanguage();
	}
	private void LoadLanguage()
	{
		Object[][] list={{this,GuiLang.DLG_TITLE_MAIN},
				{msys,GuiLang.MENU_SYS},{miExit,GuiLang.MENU_ITEM_EXIT},
				{mTool,GuiLang.MENU_TOOL},
				{mHelp,GuiLang.MENU_HELP},{miAbout,GuiLang.MENU_ITEM_ABOUT},
				{btnConnect,GuiLang.BTN_CONNECT},
				{lbIP,GuiLang.LB_OTHER_IP},
		};
		GuiLang.LoadComponent(list);
	}
	
	private void putComponent()
	{
		setSize(350, 220);
		JPanel pnlMain=new JPanel(new GridBagLayout());
		// Two-column grid: the label and the text field sit on row 0, and the field takes all
		// extra width through weightx 1. The Connect button sits on row 1, under the field,
		// anchored bottom-right.
		pnlMain.add(lbIP,new GridBagConstraints(0,0, 1,1, 0,0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20,20,20,2), 0, 0));
		pnlMain.add(tfIP,new GridBagConstraints(1,0, 1,1, 1,0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20,2,20,50), 0, 0));		
		btnConnect.setMnemonic('C');
		btnConnect.addActionListener(this);
		pnlMain.add(btnConnect,new GridBagConstraints(1,1, 1,1, 0,0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5,20,20,50), 0, 0));
		getContentPane().add(pnlMain);
	}
	/**
	 * Disables the field and Connect so no outgoing connection can be started; ServerEnd
	 * re-enables both.
	 */
	public void ServerBegin()
	{
		tfIP.setEnabled(false);
		btnConnect.setEnabled(false);
	}
	public void ServerEnd()
	{
		tfIP.setEnabled(true);
		btnConnect.setEnabled(true);
	}
	public void actionPerformed(ActionEvent e)
	{
		Object obj=e.getSource();
		if(obj==miExit)
		{
			dispose();
		}
		else if(obj==miAbout)
		{
			DlgAbout dlg=new DlgAbout(this);
			dlg.setVisible(true);
		}
		else if(obj==miLangCH)
		{
			// Acts only while the item is selected, so a deselect event does not reload.
			if(miLangCH.isSelected())
			{
				GuiLang.ReloadLanguage(GuiLang.LANG_TYPE_CHINESE);
				LoadLanguage();
			}
		}
		else if(obj==miLangEN)
		{
			if(miLangEN.isSelected())
			{
				GuiLang.ReloadLanguage(GuiLang.LANG_TYPE_ENGLISH);
				LoadLanguage();
			}
		}
		else if(obj==btnConnect)
		{
			String ip=tfIP.getText();
			
			// The server is stopped before the client starts; a false from start restarts it and
			// leaves the window usable.
			ToolServer.GetInstance().stop();			
			if(!ToolClient.GetInstance().start(ip))
			{
				ToolServer.GetInstance().start();
				return;
			}
			// The dialog work runs off the event thread, so this handler returns at once; as a
			// daemon, the thread does not keep the JVM alive.
			Thread t=new Thread(new Runnable()
			{
				public void run()
				{
					DlgConf dlg=new DlgConf(GuiMain.this);
					try
					{
						dlg.Init();
						
						dlg.setVisible(true);
						// isSuccess is read right after setVisible returns.
						if(dlg.isSuccess())
						{
							tfIP.setEnabled(false);
							btnConnect.setEnabled(false);
							// On success the inputs are locked, the exit command goes through the
							// client, and the whole process ends.
							ToolClient.GetInstance().ExecuteCommand(ToolCmd.TOOL_CMD_EXIT, null);
							System.exit(0);
						}
						else
						{
							// A failed or cancelled dialog, or an exception from Init or the
							// dialog, stops the client and restarts the server.
							ToolClient.GetInstance().stop();
							ToolServer.GetInstance().start();
						}
					}
					catch(Exception ex)
					{
						ActTool.PrintException(ex);
						ToolClient.GetInstance().stop();
						ToolServer.GetInstance().start();
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}
	
	private class DlgAbout extends JDialog
	{
		private static final long serialVersionUID=2676709779640843366L;
		/**
		 * Texts are resolved once at construction, so a language switch shows on the next About
		 * box.
		 */
		private JLabel lbName=new JLabel(GuiLang.DLG_TITLE_MAIN.toString());
		private JLabel lbCopyright=new JLabel(GuiLang.LB_COPY_RIGHT.toString());
		
		public DlgAbout(Frame parent)
		{
			super(parent,"",true);
			setUndecorated(true);
			
			setSize(330,50);
			JPanel pnlMain=new JPanel(new GridBagLayout());
			
			lbName.setFont(new Font("Dialog",Font.BOLD,15));
			
			pnlMain.add(lbName,new GridBagConstraints(0,0, 1,1, 0,1,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,10,10), 0, 0));
			
			pnlMain.add(lbCopyright,new GridBagConstraints(0,1, 1,1, 0,1,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,10,0,10), 0, 0));
			getContentPane().add(pnlMain);
			
			// One listener object handles both window and mouse events.
			WindowClose l=new WindowClose();
			addWindowListener(l);
			addMouseListener(l);
			
			RoseTools.toCenter(parent,this);
		}
		
		public void paint(Graphics g)
		{
			super.paint(g);
			Graphics g2=g.create();
			g2.setColor(Color.GREEN);
			// drawRect covers width+1 by height+1 pixels, so this outlines columns 0 to 328 and
			// rows 0 to 49 of the 330x50 dialog.
			g2.drawRect(0,0,328,49);
			g2.dispose();
		}
		
		private class WindowClose extends WindowAdapter implements MouseListener
		{
			@Override
			public void windowDeactivated(WindowEvent e)
			{
				dispose();
			}
			@Override
			public void windowDeiconified(WindowEvent e)
			{
				dispose();
			}
			@Override
			public void windowIconified(WindowEvent e)
			{
				dispose();
			}
			@Override
			public void mouseClicked(MouseEvent e)
			{
				dispose();
			}
			@Override
			public void mouseEntered(MouseEvent e){}
			@Override
			public void mouseExited(MouseEvent e){}
			@Override
			public void mousePressed(MouseEvent e)
			{
				dispose();
			}
			@Override
			public void mouseReleased(MouseEvent e)
			{
				dispose();
			}
		}
	}	
}
