/*
 * Shows activation progress as a modal, undecorated list dialog and serves as the GreenActivation
 * callback. In the local run messages are added to the list with a local tag; on the peer side the
 * same calls forward them through ActTool.SendActivationInfo. The user dismisses the dialog, and
 * only after close has enabled the Close button.
 */
package sys;

import gui.GuiLang;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import mha.GreenActivation;

import rose.util.RoseTools;

class DlgCallback extends JDialog implements GreenActivation.ICallback, ActionListener, ListCellRenderer
{
	private static final long serialVersionUID = 1860874915926015506L;
	private JList list = new JList(new DefaultListModel());
	private JButton btnClose = new JButton("Close");

	/**
	 * True in the local run; chooses between showing a message here and forwarding it.
	 */
	private boolean m_isLocal = false;

	public DlgCallback(Window parent, boolean isLocal)
	{
		super(parent);
		
		m_isLocal = isLocal;
		
		setModal(true);
		setUndecorated(true);
		
		// 创建界面
		JScrollPane pnlSP = new JScrollPane();
		pnlSP.getViewport().setView(list);
		
		getContentPane().add(pnlSP, BorderLayout.CENTER);
		
		JPanel pnlBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlBtn.add(btnClose);
		pnlBtn.setOpaque(false);
		
		getContentPane().add(pnlBtn, BorderLayout.SOUTH);
		
		btnClose.setEnabled(false);
		btnClose.addActionListener(this);
		
		list.setCellRenderer(this);
		
		// Takes the parent's width and a fixed 180 pixel height, so parent must be non-null.
		setSize(parent.getWidth(), 180);
		RoseTools.toCenter(parent, this);
	}
	
	/**
	 * Does not hide the dialog; it enables and focuses Close so the user can read the messages
	 * before dismissing.
	 */
	public void close()
	{
		btnClose.setEnabled(true);
		btnClose.requestFocusInWindow();
	}
	
	public void InsertMessage(ShowItem item)
	{
		DefaultListModel model = (DefaultListModel)list.getModel();
		model.addElement(item);
		
		// Scrolls so the newest entry is visible.
		list.ensureIndexIsVisible(model.getSize() - 1);
	}
	
	/**
	 * Messages from ActTool itself use "*" after the local or remote tag, GreenActivation's own
	 * use "-", so the two sources can be told apart.
	 */
	public void ShowMessage(GreenActivation.MSG_TYPE type, String msg)
	{
		if (m_isLocal)
		{
			InsertMessage(new ShowItem(type, GuiLang.MSG_LOCAL.toString() + "*" + msg));
		}
		else
		{
			ActTool.SendActivationInfo(type, GuiLang.MSG_REMOTE.toString() + "*" + msg);
		}
	}

	@Override
	public void callback(GreenActivation.MSG_TYPE type, String msg)
	{
		if (m_isLocal)
		{
			InsertMessage(new ShowItem(type, GuiLang.MSG_LOCAL.toString() + "-" + msg));
		}
		else
		{
			ActTool.SendActivationInfo(type, GuiLang.MSG_REMOTE.toString() + "-" + msg);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		
		if (obj == btnClose)
		{
			setVisible(false);
			dispose();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// A new label for each cell, colored by message type; types outside the three listed show
		// gray.
		JLabel lb = new JLabel();
		lb.setOpaque(true);
		
		ShowItem item = (ShowItem)value;
		if (item != null)
		{
			lb.setText(item.msg);
			
			switch (item.type)
			{
			case GA_MSG_TYPE_ERROR:
				lb.setForeground(Color.RED);
				break;
				
			case GA_MSG_TYPE_WARN:
				lb.setForeground(Color.YELLOW);
				break;
				
			case GA_MSG_TYPE_INFO:
				lb.setForeground(Color.BLACK);
				break;
				
			default:
				lb.setForeground(Color.GRAY);
				break;
			}
		}
		
		if (isSelected)
		{
			lb.setBackground(list.getSelectionBackground());
		}
		else
		{
			lb.setBackground(list.getBackground());
		}
		
		return lb;
	}
}
