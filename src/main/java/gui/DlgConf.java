/*
 * Shows a modal dialog that gathers settings for activating a pair of hosts and then hands them to
 * ActTool.DoActivation. The settings are Hbt and Rep addresses, a NIC on each side, an active IP
 * with a netmask or IPv6 prefix, and which host is active, plus license data for both hosts. The
 * caller constructs the dialog and must call Init before showing it. Init pulls local data from
 * ActTool and peer data through ToolClient, fills the combos and preselects defaults. OK validates
 * the IP tab, then the license tab, and runs doCommand on a background thread; on success the
 * dialog disposes itself and isSuccess turns true. Two inner components cap input length; the
 * license area keeps its text wrapped at 16 characters per row, while its getText returns the text
 * unwrapped.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;

import rose.util.RoseTools;

import socket.io.ToolClient;
import socket.io.ToolCmd;
import socket.struct.ClientIp;
import socket.struct.ClientJsonInfo;
import socket.struct.ClientLicense;
import socket.struct.ClientNic;
import socket.struct.ClientNicList;
import socket.struct.ClientSysInfo;

import sys.ActTool;

/**
 * Acts as its own listener for both button clicks and the checkbox; each handler dispatches on the
 * event source by identity, so a new control needs its own branch there.
 */
public class DlgConf extends JDialog  implements ActionListener,ItemListener
{
    private static final long                   serialVersionUID    = 8990847888105511961L;
    /**
     * Tab 0 is the config panel and tab 1 the license panel; the validators switch to these
     * indexes when they show an error, so inserting a tab in front would send the user to the
     * wrong page.
     */
    private JTabbedPane                         tpMain              = new JTabbedPane();
    /**
     * These label texts are data as well as display: Init puts the host names here, doCommand
     * sends them as name1/name2, and it compares the cbHost selection against lbLocal to choose
     * the active side.
     */
    private JLabel                              lbLocal             = new JLabel(GuiLang.LB_LOCAL.toString());
    private JLabel                              lbRemote            = new JLabel(GuiLang.LB_REMOTE.toString());
    /**
     * Controls ending in 1 hold the local side (filled from ActTool), those ending in 2 the peer
     * (filled from ToolClient results); the Hbt and Rep combos hold ClientIp objects, which
     * doCommand casts back.
     */
    private JComboBox                           cbHbt1              = new JComboBox();
    private JComboBox                           cbHbt2              = new JComboBox();
    private JComboBox                           cbRep1              = new JComboBox();
    private JComboBox                           cbRep2              = new JComboBox();
    private JTextField                          tfIp                = new JTextField();
    private JTextField                          tfMask              = new JTextField();
    /**
     * NIC combos hold ClientNic objects; selectMatchText and selectMatchSubnet look inside them at
     * every IP from GetAllIp.
     */
    private JComboBox                           cbNic1              = new JComboBox();
    private JComboBox                           cbNic2              = new JComboBox();
    /**
     * Holds exactly the two host names after Init, local at index 0 and peer at index 1.
     */
    private JComboBox                           cbHost              = new JComboBox();
    /**
     * When checked, CheckValidLicense accepts without looking at the fields, and doCommand sends
     * empty licenses for both hosts.
     */
    private JCheckBox                           cbNotSetLic         = new JCheckBox(GuiLang.CB_NOT_SET_LIC.toString(),false);
    /**
     * The width passed here is also the hard length cap RTextField enforces, so each field can
     * never hold more characters than the matching ClientLicense constant.
     */
    private RTextField                          tfHostId1           = new RTextField(ClientLicense.HOST_ID_LEN);
    private RTextField                          tfHostId2           = new RTextField(ClientLicense.HOST_ID_LEN);
    private RTextField                          tfSerial1           = new RTextField(ClientLicense.SERIAL_LEN);
    private RTextField                          tfSerial2           = new RTextField(ClientLicense.SERIAL_LEN);
    private RTextField                          tfDate1             = new RTextField(ClientLicense.DATE_LEN);
    private RTextField                          tfDate2             = new RTextField(ClientLicense.DATE_LEN);
    /**
     * License text areas that wrap their content into 16-character rows, with at most 10 rows.
     */
    private RTextLicense                        tfLic1              = new RTextLicense();
    private RTextLicense                        tfLic2              = new RTextLicense();
    private JButton                             btnFile             = new JButton(GuiLang.BTN_FILE.toString());
    private JButton                             btnOk               = new JButton(GuiLang.BTN_OK.toString());

    /**
     * Points at the most recently constructed dialog; stays null until the first constructor call,
     * and is never cleared on dispose.
     */
    private static DlgConf m_instance                = null;
    /**
     * Set only after DoActivation returns 0 in doCommand; it stays false on cancel, on validation
     * failure and on any exception.
     */
    private boolean m_isSuccess           = false;
    /**
     * May return null if no dialog has been built yet.
     */
    public static DlgConf GetInstance()
    {
        return(m_instance);
    }

    /**
     * Modal dialog (third argument true), so the setVisible call that shows it blocks until
     * dispose. Listeners are attached after putComponent so every control already exists. OK is
     * the root pane's default button, so Enter triggers validation and activation.
     */
    public DlgConf(Frame parent)
    {
        super(parent, GuiLang.DLG_TITLE_CONF.toString(),true);
        m_instance = this;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        putComponent();

        btnOk.addActionListener(this);
        btnFile.addActionListener(this);
        cbNotSetLic.addItemListener(this);

        // License inputs start enabled; Init may disable them again once it finds both current
        // licenses valid.
        SetLicenseEnable(true);
        RoseTools.toCenter(parent,this);
        this.getRootPane().setDefaultButton(btnOk);
        this.btnOk.setText(GuiLang.BTN_OK.toString());
    }

    /**
     * Fixed 500x450 dialog. The config tab uses a four-column grid: column 0 holds labels, column
     * 1 the local side, column 3 the peer, and column 2 is used only by the netmask label. The
     * license tab puts local in column 1 and peer in column 2.
     */
    private void putComponent()
    {
        this.setSize(500,450);
        JPanel pnlConf = new JPanel(new GridBagLayout());
        pnlConf.add(this.lbLocal,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(10,10,2,10),0,0));
        pnlConf.add(this.lbRemote,new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(10,10,2,10),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_IP_HBT.toString()),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlConf.add(this.cbHbt1,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        pnlConf.add(this.cbHbt2,new GridBagConstraints(3,1,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_IP_REP.toString()),new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0));
        pnlConf.add(this.cbRep1,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        pnlConf.add(this.cbRep2,new GridBagConstraints(3,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_NIC.toString()),new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlConf.add(this.cbNic1,new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        pnlConf.add(this.cbNic2,new GridBagConstraints(3,3,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_ACTIVE_IP.toString()),new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlConf.add(this.tfIp         ,new GridBagConstraints(1,4,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_NETMASK.toString()),new GridBagConstraints(2,4,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        pnlConf.add(this.tfMask       ,new GridBagConstraints(3,4,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlConf.add(new JLabel(GuiLang.LB_ACTIVE_HOST.toString()),new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlConf.add(this.cbHost       ,new GridBagConstraints(1,5,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,2),0,0));
        // An empty panel spanning all four columns with weighty 1.0 soaks up spare height, so the
        // input rows stay packed at the top.
        pnlConf.add(new JPanel(new BorderLayout())    ,new GridBagConstraints(0,6,4,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        this.tpMain.addTab(GuiLang.TP_CONFIG.toString(), pnlConf);

        JPanel pnlLic = new JPanel(new GridBagLayout());
        pnlLic.add(cbNotSetLic,new GridBagConstraints(0,0,3,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,new Insets(2,8,2,2),0,0));
        pnlLic.add(new JLabel(GuiLang.LB_HOSTID.toString())  ,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        // Host IDs are only ever written by Init and serve as the key FillLicenseFromFile matches
        // against, so users cannot edit them.
        this.tfHostId1.setEditable(false);
        pnlLic.add(this.tfHostId1,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        tfHostId2.setEditable(false);
        pnlLic.add(this.tfHostId2,new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlLic.add(new JLabel(GuiLang.LB_SERIAL.toString()),new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlLic.add(this.tfSerial1 ,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlLic.add(this.tfSerial2,new GridBagConstraints(2,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlLic.add(new JLabel(GuiLang.LB_DATE.toString()),new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
        pnlLic.add(this.tfDate1,new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlLic.add(this.tfDate2,new GridBagConstraints(2,3,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(2,2,2,10),0,0));
        pnlLic.add(new JLabel(GuiLang.LB_LICENSE.toString()),new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(2,10,10,2),0,0));
        // Text areas get the text field border so both license columns look alike.
        tfLic1.setBorder(tfHostId1.getBorder());
        pnlLic.add(this.tfLic1,new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(2,2,2,10),0,0));
        tfLic2.setBorder(tfHostId2.getBorder());
        pnlLic.add(this.tfLic2,new GridBagConstraints(2,4,1,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(2,2,2,10),0,0));
        this.btnFile.setMnemonic('F');
        pnlLic.add(this.btnFile,new GridBagConstraints(2,5,1,1,0.0,0.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,new Insets(2,2,10,10),0,0));
        this.tpMain.addTab(GuiLang.TP_LICENSE.toString(), pnlLic);

        JPanel pnlMain = new JPanel(new GridBagLayout());
        this.btnOk.setMnemonic('O');
        // The tab pane takes all extra space; the OK button sits at the bottom-right below it.
        pnlMain.add(this.tpMain,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(10,10,2,10),0,0));
        pnlMain.add(this.btnOk,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,new Insets(2,10,2,10),0,0));
        this.getContentPane().add(pnlMain);
    }

    /**
     * Meaningful after the modal setVisible call returns; true only if activation succeeded.
     */
    public boolean isSuccess()
    {
        return(m_isSuccess);
    }

    /**
     * Must run before the dialog is shown, otherwise every combo stays empty and CheckValidIp
     * fails. Two ToolClient commands fetch the peer's system info and NIC list; either failure
     * aborts with an Exception carrying the command result, before any control is touched. Then
     * both columns are filled, licenses are checked silently, and defaults are selected.
     */
    public void Init() throws Exception
    {
        ToolClient client = ToolClient.GetInstance();
        ToolClient.CmdResult ret;
        ret = client.ExecuteCommand(ToolCmd.TOOL_CMD_GET_SYS_INFO,null);
        if(!ret.isSuccess())
        {
            throw new Exception("Get Sys info faild." + ret.m_result);
        }
        // The result object of each command is cast to the type that command returns; a different
        // payload would fail here with ClassCastException.
        ClientSysInfo sysInfo = (ClientSysInfo)ret.m_obj;

        ret = client.ExecuteCommand(ToolCmd.TOOL_CMD_GET_NIC_LIST,null);
        if(!ret.isSuccess())
        {
            throw new Exception("Get NIC list faild." + ret.m_result);
        }
        ClientNicList nicList = (ClientNicList)ret.m_obj;

        this.lbLocal.setText(ActTool.GetHostName());
        this.lbRemote.setText(sysInfo.GetHostName());

        // Local name goes first so index 0 (the default) means the local host is active, matching
        // doCommand's comparison against lbLocal.
        this.cbHost.addItem(ActTool.GetHostName());
        this.cbHost.addItem(sysInfo.GetHostName());
        this.cbHost.setSelectedIndex(0);

        // Local NICs go to the left combo and peer NICs to the right.
        Enumeration<ClientNic> list = ActTool.GetNicList();
        while(list.hasMoreElements())
        {
            ClientNic n = list.nextElement();
            this.cbNic1.addItem(n);
        }

        list = nicList.GetNicList();
        while (list.hasMoreElements())
        {
            ClientNic n = list.nextElement();
            this.cbNic2.addItem(n);
        }

        // The same ClientIp object is added to both the Hbt and Rep combos, so the two lists offer
        // identical choices per side.
        Enumeration<ClientIp> ipList = ActTool.GetIpList();
        while(ipList.hasMoreElements())
        {
            ClientIp ip = ipList.nextElement();
            this.cbHbt1.addItem(ip);
            this.cbRep1.addItem(ip);
        }

        ipList = nicList.GetIpList();
        while(ipList.hasMoreElements())
        {
            ClientIp ip = ipList.nextElement();
            this.cbHbt2.addItem(ip);
            this.cbRep2.addItem(ip);
        }

        // Local license comes from ActTool, the peer's from the system info fetched above.
        ClientLicense lic1 = ActTool.GetHostLicense();
        ClientLicense lic2 = sysInfo.GetLicense();

        this.tfHostId1.setText(lic1.GetHostId());
        this.tfSerial1.setText(lic1.GetSerial());
        this.tfDate1.setText(lic1.GetDate());
        this.tfLic1.setText(lic1.GetLicense());
        this.tfHostId2.setText(lic2.GetHostId());
        this.tfSerial2.setText(lic2.GetSerial());
        this.tfDate2.setText(lic2.GetDate());
        this.tfLic2.setText(lic2.GetLicense());

        // If both current licenses pass CheckLicense, license entry is locked: the checkbox is
        // checked and disabled, and setSelected also fires itemStateChanged, which disables the
        // fields. Activation will then send empty licenses.
        if(this.CheckValidLicense(false))
        {
            cbNotSetLic.setSelected(true);
            cbNotSetLic.setEnabled(false);
            this.SetLicenseEnable(false);
        }

        this.selectDefaultValue();
    }

    /**
     * Selects the first item whose text contains matchStr. A ClientIp item is tested through
     * toString; a ClientNic item matches if any of its IPs does. Other item types never match.
     * Returns false when nothing matched, leaving the current selection as it was.
     */
    private boolean selectMatchText(JComboBox cb,String matchStr)
    {
        for(int i = 0 ; i < cb.getItemCount() ; i++)
        {
            Object obj = cb.getItemAt(i);
            if(obj != null)
            {
                if(obj instanceof ClientIp)
                {
                    if(obj.toString().indexOf(matchStr) >= 0)
                    {
                        cb.setSelectedIndex(i);
                        return(true);
                    }
                }
                else if (obj instanceof ClientNic)
                {
                    for (ClientIp ip : ((ClientNic) obj).GetAllIp())
                    {
                        if (ip.toString().indexOf(matchStr) >= 0)
                        {
                            cb.setSelectedIndex(i);
                            return (true);
                        }
                    }
                }
            }
        }
        return(false);
    }
    
    /**
     * Selects the first item in cb on the same subnet as selObj. Two ClientIp values match when
     * GetSubnet compares equal with ==; two ClientNic values match when any IP pair across them
     * does. A null selObj or mixed types never match.
     */
    private boolean selectMatchSubnet(Object selObj,JComboBox cb)
    {
        if(selObj == null)
        {
            return(false);
        }
        
        for(int i =0 ; i < cb.getItemCount() ; i++)
        {
            Object obj = cb.getItemAt(i);
            if(obj != null)
            {
                if((selObj instanceof ClientIp) && (obj instanceof ClientIp))
                {
                    if(((ClientIp)obj).GetSubnet() == ((ClientIp)selObj).GetSubnet())
                    {
                        cb.setSelectedIndex(i);
                        return(true);
                    }
                }
                else if((selObj instanceof ClientNic) && (obj instanceof ClientNic))
                {
                    ClientNic nic1 = (ClientNic)selObj;
                    ClientNic nic2 = (ClientNic)obj;

                    for (ClientIp ip1 : nic1.GetAllIp())
                    {
                        for (ClientIp ip2 : nic2.GetAllIp())
                        {
                            if (ip1.GetSubnet() == ip2.GetSubnet())
                            {
                                cb.setSelectedIndex(i);
                                return (true);
                            }
                        }
                    }
                }
            }
        }
        return(false);
    }
    
    /**
     * Local combos are chosen by address text alone. Each peer combo first tries the same text
     * and, failing that, falls back to the subnet of whatever the local combo now shows. Hbt and
     * Rep search for the same text, so they can end up on the same address. The active IP and mask
     * fields are always prefilled.
     */
    private void selectDefaultValue()
    {        
        selectMatchText(this.cbNic1,"10.64.46");
        if(!selectMatchText(this.cbNic2,"10.64.46"))
        {
            selectMatchSubnet(this.cbNic1.getSelectedItem(),this.cbNic2);
        }
        
        selectMatchText(this.cbHbt1,"12.12.12");
        if(!selectMatchText(this.cbHbt2,"12.12.12"))
        {
            selectMatchSubnet(this.cbHbt1.getSelectedItem(),this.cbHbt2);
        }
        
        selectMatchText(this.cbRep1,"12.12.12");
        if(!selectMatchText(this.cbRep2,"12.12.12"))
        {
            selectMatchSubnet(this.cbRep1.getSelectedItem(),this.cbRep2);
        }
        
        this.tfIp.setText("10.64.46.46");
        this.tfMask.setText("255.255.255.0");
    }

    /**
     * Host ID fields are left out on purpose; they stay read-only whatever the state.
     */
    private void SetLicenseEnable(boolean enable)
    {
        this.tfSerial1.setEnabled(enable);
        this.tfSerial2.setEnabled(enable);
        this.tfDate1.setEnabled(enable);
        this.tfDate2.setEnabled(enable);
        this.tfLic1.setEnabled(enable);
        this.tfLic2.setEnabled(enable);
        this.btnFile.setEnabled(enable);
    }

    /**
     * Called only after a successful activation, so the settings that were sent can no longer be
     * changed in the open dialog.
     */
    private void SetIpPanelEnable(boolean enable)
    {
        this.cbHbt1.setEnabled(enable);
        this.cbHbt2.setEnabled(enable);
        this.cbRep1.setEnabled(enable);
        this.cbRep2.setEnabled(enable);
        this.tfIp.setEnabled(enable);
        this.tfMask.setEnabled(enable);
        this.cbNic1.setEnabled(enable);
        this.cbNic2.setEnabled(enable);
    }

    /**
     * Returns true at once when the skip checkbox is checked. Otherwise it rebuilds each license
     * from the current field texts, checking local first and then the peer, and stops at the first
     * failure. With showBox it reports the error, switches to the license tab and focuses that
     * side's serial field.
     */
    private boolean CheckValidLicense(boolean showBox)
    {
        if(this.cbNotSetLic.isSelected())
        {
            return(true);
        }

        ClientLicense lic1 = new ClientLicense(tfHostId1.getText(),tfSerial1.getText(),tfDate1.getText(),tfLic1.getText());
        if(!lic1.CheckLicense())
        {
            if(showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_LICENSE,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(1);
                tfSerial1.requestFocusInWindow();
            }
            return(false);
        }

        ClientLicense lic2 = new ClientLicense(tfHostId2.getText(),tfSerial2.getText(),tfDate2.getText(),tfLic2.getText());
        if(!lic2.CheckLicense())
        {
            if(showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_LICENSE,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(1);
                tfSerial2.requestFocusInWindow();
            }
            return(false);
        }

        return(true);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty IP, empty mask, address
     * format, mask or prefix format, then that all six combos have a selection. Each failure with
     * showBox shows its own message, switches to tab 0 and focuses the offending field.
     */
    private boolean CheckValidIp(boolean showBox)
    {
        String ip = this.tfIp.getText();
        if (RoseTools.IsNull(ip))
        {
            if (showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INPUT_ACTIVE_IP,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(0);
                tfIp.requestFocusInWindow();
            }
            return (false);
        }
        
        String mask = this.tfMask.getText();
        if (RoseTools.IsNull(mask))
        {
            if (showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INPUT_NETMASK,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(0);
                tfMask.requestFocusInWindow();
            }
            return (false);
        }

        // an IPv6 address takes a prefix length as mask, an IPv4 address a dotted netmask
        if(ip.indexOf(":") >= 0)
        {
            // A nonzero return from toIPInt is treated as an unparseable IPv6 address.
            if(RoseTools.toIPInt(ip,new byte[16]) != 0)
            {
                if (showBox)
                {
                    JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_IP,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                    this.tpMain.setSelectedIndex(0);
                    tfIp.requestFocusInWindow();
                }
                return(false);
            }
            
            int prefixLen;
            try
            {
                // The mask field must hold a plain integer from 0 to 128: "64" passes, while "abc"
                // parses to -1 and "129" is out of range, so both are rejected.
                prefixLen = Integer.valueOf(mask);
            }
            catch (NumberFormatException e)
            {
                prefixLen = -1;
            }
            if( prefixLen < 0 || prefixLen > 128 )
            {
                if (showBox)
                {
                    JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_IP6_PREFIX,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                    this.tpMain.setSelectedIndex(0);
                    tfMask.requestFocusInWindow();
                }
                return(false);
            }
        }
        else if(!RoseTools.isValidIPAddress(ip))
        {
            if(showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_IP,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(0);
                tfIp.requestFocusInWindow();
            }
            return(false);
        }
        else if(!RoseTools.isValidIPMask(mask))
        {
            if (showBox)
            {
                JOptionPane.showMessageDialog(this, GuiLang.MSG_INVALID_NETMASK,GuiLang.MSG_TITLE_ERROR.toString(), JOptionPane.ERROR_MESSAGE);
                this.tpMain.setSelectedIndex(0);
                tfMask.requestFocusInWindow();
            }
            return(false);
        }
        
        // An empty combo (for example if Init found no NIC or IP) yields a null selection. This
        // case shows no message; it only switches to tab 0.
        if( this.cbHbt1.getSelectedItem() == null    || 
            this.cbHbt2.getSelectedItem() == null    ||
            this.cbRep1.getSelectedItem() == null    ||
            this.cbRep2.getSelectedItem() == null    ||
            this.cbNic1.getSelectedItem() == null    ||
            this.cbNic2.getSelectedItem() == null )
        {
            if(showBox)
            {
                this.tpMain.setSelectedIndex(0);
            }
            return(false);
        }

        return(true);
    }

    /**
     * Builds a ClientJsonInfo from the current selections and fields and passes it to
     * ActTool.DoActivation. A nonzero return means failure. On success it records the result,
     * disables every input and shows a confirmation. Any exception is printed and also returns
     * false. Runs off the event thread, started by btnOk_actionPerformed.
     */
    private boolean doCommand()
    {
        try
        {
            ClientJsonInfo json = new ClientJsonInfo();
            json.hbt1      = (ClientIp)this.cbHbt1.getSelectedItem();
            json.hbt2      = (ClientIp)this.cbHbt2.getSelectedItem();
            json.rep1      = (ClientIp)this.cbRep1.getSelectedItem();
            json.rep2      = (ClientIp)this.cbRep2.getSelectedItem();
            json.nic1      = (ClientNic)this.cbNic1.getSelectedItem();
            json.nic2      = (ClientNic)this.cbNic2.getSelectedItem();
            json.ip        = this.tfIp.getText();
            // Uses the same colon test as CheckValidIp: an IPv6 address sends the mask text parsed
            // as the prefix, while an IPv4 dotted mask is converted by RoseTools.maskToPrefix.
            if(json.ip.indexOf(":") >= 0)
            {
                json.prefix = Integer.valueOf(this.tfMask.getText());
            }
            else
            {
                json.prefix    = RoseTools.maskToPrefix(this.tfMask.getText());
            }
            // With the skip checkbox checked, both licenses are sent as four empty strings instead
            // of the field contents.
            boolean setLic = !this.cbNotSetLic.isSelected();
            json.name1     = this.lbLocal.getText();
            if(setLic)
            {
                json.lic1  = new ClientLicense(this.tfHostId1.getText(),tfSerial1.getText(),tfDate1.getText(),tfLic1.getText());
            }
            else
            {
                json.lic1  = new ClientLicense("","","","");
            }
            json.name2     = this.lbRemote.getText();
            if(setLic)
            {
                json.lic2  = new ClientLicense(this.tfHostId2.getText(),tfSerial2.getText(),tfDate2.getText(),tfLic2.getText());
            }
            else
            {
                json.lic2  = new ClientLicense("", "", "", "");
            }
            // active is 1 when the chosen host equals the local label, otherwise 2 (the peer).
            if(RoseTools.IsEqual(json.name1, (String)this.cbHost.getSelectedItem()))
            {
                json.active = 1;
            }
            else
            {
                json.active = 2;
            }
            
            if(ActTool.DoActivation(json,true) != 0)
            {
                return(false);
            }

            this.m_isSuccess     = true;
            // Clears ActTool's global g_ShowException flag once activation has succeeded; this
            // state is shared with ActTool beyond this dialog.
            ActTool.g_ShowException = false;

            //disable all option
            this.SetLicenseEnable(false);
            this.SetIpPanelEnable(false);
            JOptionPane.showMessageDialog(this,GuiLang.MSG_ACTIVATION_SUCCESS,GuiLang.MSG_TITLE_INFORMATION.toString(),JOptionPane.INFORMATION_MESSAGE);
            return(true);
        }
        catch (Exception e)
        {
            ActTool.PrintException(e);
        }
        return(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();
        if(obj == btnOk)
        {
            this.btnOk_actionPerformed();
        }
        else if(obj == btnFile)
        {
            this.btnFile_actionPerformed();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        Object obj = e.getSource();
        if(obj == cbNotSetLic)
        {
            this.cbNotSetLic_itemStateChanged();
        }
    }

    private void cbNotSetLic_itemStateChanged()
    {
        boolean selected = this.cbNotSetLic.isSelected();
        this.SetLicenseEnable(!selected);
    }

    /**
     * Runs the IP check before the license check, so at most one error box appears per click. OK
     * is disabled before the worker starts so repeated clicks cannot start a second activation.
     * The worker re-enables it on failure and closes the dialog on success.
     */
    private void btnOk_actionPerformed()
    {
        //check ip and license is valid
        if (!this.CheckValidIp(true))
        {
            return;
        }

        if (!this.CheckValidLicense(true))
        {
            return;
        }

        // run the activation command
        this.btnOk.setEnabled(false);

        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                if (!doCommand())
                {
                    btnOk.setEnabled(true);
                    return;
                }

                //close window
                dispose();
            }
        });
        // A daemon thread does not keep the JVM alive if the application exits while activation is
        // still running.
        t.setDaemon(true);
        t.start();
        
    }

    /**
     * Offers only .txt and .lic files and single-file selection. The file is read with the
     * platform default charset, and read errors are printed rather than shown.
     */
    private void btnFile_actionPerformed()
    {
        JFileChooser fDlg = new JFileChooser(FileSystemView.getFileSystemView());
        FileNameExtensionFilter ef = new FileNameExtensionFilter("License File","txt","lic");
        fDlg.setFileFilter(ef);
        fDlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (fDlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File f = fDlg.getSelectedFile();
            if (f.isFile() && f.exists())
            {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                    this.FillLicenseFromFile(in);
                    in.close();
                }
                catch (IOException e)
                {
                    ActTool.PrintException(e);
                }
            }
        }
    }

    /**
     * Parses key/value lines, splitting at the first '=' or, if there is none, at the first ':'.
     * Keys HostID, Serial and Date are matched case-insensitively and remembered. A License key
     * triggers the fill, so a block must list those three before License. Lines without a
     * separator are skipped, and a host ID that matches neither field is dropped.
     */
    private void FillLicenseFromFile(BufferedReader in)
    {
        String hostid = "";
        String serial = "";
        String date   = "";
        String license= "";
        try
        {
            while(true)
            {
                String line = in.readLine();
                if(line == null)
                {
                    break;
                }
                line = line.trim();

                // '=' wins over ':' anywhere in the line: "Serial: A=B" splits into key "Serial:
                // A" and value "B", and that key matches nothing.
                int index = line.indexOf("=");
                if(index < 0)
                {
                    index = line.indexOf(":");
                }
                if(index < 0)
                {
                    continue;
                }

                String key   = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                if(key.equalsIgnoreCase("HostID"))
                {
                    hostid = value;
                }
                else if(key.equalsIgnoreCase("Serial"))
                {
                    serial = value;
                }
                else if(key.equalsIgnoreCase("Date"))
                {
                    date = value;
                }
                else if(key.equalsIgnoreCase("License"))
                {
                    // The value after the License key is ignored; the license is read from up to
                    // 10 following lines, stopping at end of file or at a line RoseTools.IsNull
                    // reports. The added '\n' separators are later stripped and rewrapped by
                    // RTextLicense.setText.
                    license = "";
                    for(int i = 0 ; i < 10 ; i++)
                    {
                        line = in.readLine();
                        if(RoseTools.IsNull(line))
                        {
                            break;
                        }
                        license += line.trim() + "\n";
                    }

                    // The block goes to the side whose host ID equals the file's HostID, ignoring
                    // case; local is tried first.
                    if(hostid.equalsIgnoreCase(this.tfHostId1.getText()))
                    {
                        this.tfSerial1.setText(serial);
                        this.tfDate1.setText(date);
                        this.tfLic1.setText(license);
                    }
                    else if(hostid.equalsIgnoreCase(this.tfHostId2.getText()))
                    {
                        this.tfSerial2.setText(serial);
                        this.tfDate2.setText(date);
                        this.tfLic2.setText(license);
                    }
                    
                    // All four values are reset so fields from one block cannot leak into the next
                    // host's block.
                    license = "";
                    date    = "";
                    serial  = "";
                    hostid  = "";
                }
            }
        }
        catch (IOException e)
        {
            ActTool.PrintException(e);
        }
        catch(Exception e)
        {
            ActTool.PrintException(e);
        }
    }
    
    /**
     * Single-line field capped at m_column characters; a column count of 0 or less turns off the
     * cap. setText truncates, and replaceSelection, which typed and pasted text pass through,
     * trims input to the space left.
     */
    private class RTextField extends JTextField
    {
        private static final long serialVersionUID = 2389966482707041757L;
        /**
         * Stores the cap separately from getColumns, since a non-positive value is never passed to
         * setColumns.
         */
        private int               m_column         = 0;

        public RTextField(int column)
        {
            if (column > 0)
            {
                setColumns(column);
            }
            m_column = column;
        }

        /**
         * Maps an insert position plus the inserted text to a caret position, counting a break
         * every col characters in rows of col+1. With col 8, pos 6 and "XY": mod 6, breaks (2+6)/8
         * = 1, result 9, which the caller clamps to the text length.
         */
        int adjustCaretPosition(int pos, String str)
        {
            int col    = getColumns();
            int mod    = pos % (col + 1);
            int breaks = (str.length() + mod) / col;
            return (pos + breaks + str.length());
        }

        /**
         * Text longer than the cap is cut, so with a cap of 8, "ABCDEFGHIJ" becomes "ABCDEFGH".
         */
        @Override
        public void setText(String text)
        {
            String str = text;
            if (m_column > 0 && str.length() > m_column)
            {
                str = str.substring(0, m_column);
            }
            super.setText(str);
        }

        /**
         * True only for printable ASCII, codes 32 through 126.
         */
        boolean isVisibleChar(int code)
        {
            if (code >= ' ' && code < 127)
            {
                return (true);
            }
            return (false);
        }

        /**
         * Only keys pressed without Shift, Alt, Ctrl or an action key go through the length check;
         * anything else passes straight to the default handling.
         */
        @Override
        protected void processKeyEvent(KeyEvent e)
        {
            if (!e.isActionKey() && !e.isShiftDown() && !e.isAltDown() && !e.isControlDown())
            {
                switch (e.getID())
                {
                case KeyEvent.KEY_TYPED:
                    super.processKeyEvent(e);
                    break;
                case KeyEvent.KEY_PRESSED:
                    if (m_column == 0)
                    {
                        super.processKeyEvent(e);
                        break;
                    }

                    // When the field is already full and a printable key is pressed, the event
                    // beeps and is consumed. The replaceSelection cap still limits what is
                    // inserted.
                    if ((getText().length() + 1) > (m_column) && this.isVisibleChar(e.getKeyChar()))
                    {
                        if (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK)
                        {
                            Toolkit.getDefaultToolkit().beep();
                            e.consume();
                        }
                    }
                    super.processKeyEvent(e);
                    break;
                case KeyEvent.KEY_RELEASED:
                    super.processKeyEvent(e);
                    break;
                }
            }
            else
            {
                super.processKeyEvent(e);
            }
        }

        /**
         * Removes the selected range first, so replacing a selection frees its space before the
         * cap is measured. With a cap of 8, text "ABCDEF" and pasted "XYZ", only "XY" is inserted.
         */
        @Override
        public void replaceSelection(String content)
        {
            if (m_column == 0)
            {
                super.replaceSelection(content);
                return;
            }

            Document doc    = getDocument();
            String   oldstr = getText();
            if (doc != null)
            {
                try
                {
                    Caret caret = getCaret();
                    int start = Math.min(caret.getDot(), caret.getMark());
                    int end   = Math.max(caret.getDot(), caret.getMark());
                    if (start != end)
                    {
                        doc.remove(start, (end - start));
                    }
                    
                    oldstr  = getText();
                    int length = oldstr.length();
                    // The space left is floored at 0, so a field that is already full inserts
                    // nothing instead of calling substring with a negative end.
                    if(length + content.length() > m_column)
                    {
                        int max = Math.max(0, m_column - length);
                        content = content.substring(0,max);
                    }
                    if (content != null && content.length() > 0)
                    {
                        doc.insertString(start, content, null);
                    }
                    oldstr = getText();

                    // Passing the text back through setText applies the cap once more. The caret
                    // is then placed explicitly, clamped to the text length; in the example above,
                    // adjustCaretPosition gives 9 and the caret lands at 8.
                    setText(oldstr);
                    super.setCaretPosition(Math.min(oldstr.length(), adjustCaretPosition(start, content)));
                }
                catch (BadLocationException e)
                {
                    getToolkit().beep();
                }
            }
        }
    }
	
    /**
     * License area whose document always holds the text wrapped into rows of getColumns characters
     * joined by '\n', while getText returns it with every '\n' removed. Every editing path
     * (setText, insert, replaceSelection, cut and the backspace/delete callback) strips and
     * rewraps, so the breaks always fall every 16 characters.
     */
    private class RTextLicense extends JTextArea
    {
         private static final long serialVersionUID = 1287070362584667194L;

        public RTextLicense()
        {
            this.setColumns(16);
            this.setRows(10);
        }

        /**
         * Splits into rows of getColumns characters. With 16 columns, 20 characters become 16 +
         * "\n" + 4, and exactly 32 become 16 + "\n" + 16 with no trailing break. Text of 16 or
         * fewer characters is returned unchanged, and a column count of 0 stops the loop.
         */
        public String addKeyEnter(String str)
        {
            int length = str.length();
            String tmp = "";
            if(length <= getColumns())
            {
                return(str);
            }
            
            while(length > getColumns() && getColumns() > 0)
            {
                tmp += str.substring(0,getColumns()) + "\n";
                str = str.substring(getColumns());
                length = str.length();
            }
            
            if(length > 0)
            {
                tmp += str;
            }
            return(tmp);
        }
        
        /**
         * Same arithmetic as the field's version, applied to wrapped text. With 16 columns,
         * inserting "ABCDEFGH" at pos 10 gives mod 10, breaks (8+10)/16 = 1 and caret 19: logical
         * position 18 lies past the break after character 16.
         */
        int adjustCaretPosition(int pos, String str)
        {
            int col    = getColumns();
            int mod    = pos % (col + 1);
            int breaks = (str.length() + mod) / col;
            return (pos + breaks + str.length());
        }
        
        @Override
        public void cut() // re-wrap the remaining text
        {
            super.cut();
            String oldstr = getText();
            oldstr  = this.discardKeyEnter(oldstr);
            oldstr  = this.addKeyEnter(oldstr);
            this.setText(oldstr);
        }
        
        /**
         * Removes every '\n' and maps null to ""; stepping i back after each deletion keeps
         * consecutive breaks from being skipped.
         */
        public String discardKeyEnter(String license)
        {
            if (license == null)
            {
                return ("");
            }

            StringBuilder builder = new StringBuilder(license);
            for (int i = 0; i < builder.length(); i++)
            {
                if (builder.charAt(i) == '\n')
                {
                    builder.deleteCharAt(i);
                    i--;
                }
            }
            return (builder.toString());
        }

        /**
         * Any text, including the multi-line text from FillLicenseFromFile, is flattened and
         * rewrapped before being stored.
         */
        @Override
        public void setText(String text)
        {
            text = this.delKeyEnter(text);
            text = this.addKeyEnter(text);
            super.setText(text);
        }
        
        /**
         * Same result as discardKeyEnter: all '\n' removed, and null becomes "".
         */
        private String delKeyEnter(String str)
        {
            if(str == null)
            {
                return("");
            }
            
            while(true)
            {
                int off = str.indexOf("\n");
                if(off < 0)
                {
                    break;
                }
                str = str.substring(0,off) + str.substring(off + 1);
            }
            return(str);
        }
        
        /**
         * Callers, ClientLicense construction among them, see the license as one unbroken string
         * with no line breaks.
         */
        @Override
        public String getText()
        {
            String str = super.getText();  
            str = this.delKeyEnter(str);
            return(str);
        }

        /**
         * Falls back to plain insertion when there are no columns or rows. Otherwise it inserts at
         * pos and rewraps the whole text, then places the caret with adjustCaretPosition. A
         * document error becomes IllegalArgumentException.
         */
        @Override
        public void insert(String str, int pos)
        {
            if(this.getColumns() == 0 || this.getRows() == 0 || str == null)
            {
                super.insert(str,pos);
                return;
            }
                       
            String oldstr = this.getText();
            oldstr  = this.discardKeyEnter(oldstr);
            int length = oldstr.length();
            // The cap is columns*rows + rows - 1, which is 169 for 16x10 and counts the 9 breaks,
            // compared with the unwrapped length. With 165 characters present, a 10-character
            // insert is cut to 4.
            if(length + str.length() > this.getColumns() * this.getRows() + this.getRows() - 1)
            {
                str = str.substring(0,this.getColumns()*this.getRows() + this.getRows() - 1 - length);
            }
            
            Document doc = getDocument();
            if(doc != null)
            {
                try
                {
                    doc.insertString(pos, str, null);
                    oldstr = this.getText();
                    oldstr = this.discardKeyEnter(oldstr);
                    oldstr = this.addKeyEnter(oldstr);
                    
                    this.setText(oldstr);
                    pos = Math.max(pos, 0);
                    super.setCaretPosition(this.adjustCaretPosition(pos, str));
                }
                catch(BadLocationException e)
                {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        }

        boolean isVisibleChar(int code)
        {
            if (code >= ' ' && code < 127)
            {
                return (true);
            }
            return (false);
        }

        /**
         * Repairs the text after Backspace or Delete. The positions treat the text as rows of
         * col+1 characters, col characters plus one break. KEY_TYPED events carry VK_UNDEFINED as
         * key code, so the switch acts only on the KEY_RELEASED call. The text is then rewrapped
         * and the caret clamped to its length.
         */
        private void processKeyCallBack(KeyEvent e)
        {
            int col = this.getColumns();
            int pos;
            if (this.getColumns() == 0 || this.getRows() == 0)
            {
                return;
            }

            pos = super.getCaretPosition();
            String before = "";
            String after  = "";
            String text   = this.getText();
            switch (e.getKeyCode())
            {
            case KeyEvent.VK_BACK_SPACE:
                // With col 16, a caret at 17 (17 % 17 == 0) or at 16 (16 % 17 == 16) sits on a row
                // boundary. In that case one more character before the caret is removed and the
                // caret moves back one; pos 0 is excluded, so substring never gets -1.
                if ((pos % (col + 1)) == 0 && pos != 0 || (pos % (col + 1)) == col)
                {
                    before = text.substring(0, pos - 1);
                    after  = text.substring(pos);
                    pos    = pos - 1;
                    text   = before + after;
                }

                text = this.discardKeyEnter(text);
                text = this.addKeyEnter(text);

                this.setText(text);
                pos = Math.max(pos, 0);
                super.setCaretPosition(Math.min(pos, text.length()));
                break;
            case KeyEvent.VK_DELETE:
                // With col 16, a caret at 16 is on a row boundary, so the character after it is
                // removed as well, unless the caret is at the very end.
                if ((pos % (col + 1)) == col && pos != text.length())
                {
                    before = text.substring(0, pos);
                    after  = text.substring(pos + 1);
                    text   = before + after;
                }
                text = this.discardKeyEnter(text);
                text = this.addKeyEnter(text);

                this.setText(text);
                pos = Math.max(pos, 0);
                super.setCaretPosition(Math.min(pos, text.length()));
                break;
            }
        }

        /**
         * Uses the same modifier filter as RTextField. Typed and released keys run
         * processKeyCallBack after the default handling, so the rewrap sees the text after the
         * edit.
         */
        @Override
        protected void processKeyEvent(KeyEvent e)
        {
            if (!e.isActionKey() && !e.isShiftDown() && !e.isAltDown() && !e.isControlDown())
            {
                switch (e.getID())
                {
                case KeyEvent.KEY_TYPED:
                    super.processKeyEvent(e);
                    this.processKeyCallBack(e);
                    break;
                case KeyEvent.KEY_PRESSED:
                    {
                        if(this.getColumns() == 0 || this.getRows() == 0)
                        {
                            super.processKeyEvent(e);
                            break;
                        }
                        
                        // Beeps and consumes a printable key once the unwrapped text has reached
                        // 169 characters (16x10 plus 9).
                        if ((getText().length() + 1) > (this.getColumns() * this.getRows() + this.getRows() - 1) && this.isVisibleChar(e.getKeyChar()))
                        {
                            if (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK)
                            {
                                Toolkit.getDefaultToolkit().beep();
                                e.consume();
                            }
                        }
                        super.processKeyEvent(e);
                    }
                    break;
                case KeyEvent.KEY_RELEASED:
                    super.processKeyEvent(e);
                    this.processKeyCallBack(e);
                    break;
                }
            }
            else
            {
                super.processKeyEvent(e);
            }
        }

        /**
         * Strips breaks from the incoming content, removes the selected range, trims the content
         * to the space left and inserts it. Then it rewraps the whole text and places the caret,
         * clamped to the text length. A document error only beeps.
         */
        @Override
        public void replaceSelection(String content)
        {
            int start, end;
            if(this.getColumns() == 0 || this.getRows() == 0 || content == null)
            {
                super.replaceSelection(content);
                return;
            }
            
            content     = this.discardKeyEnter(content);
            Document doc    = getDocument();
            String   oldstr = this.getText();
            if (doc != null)
            {
                try
                {
                    Caret caret = getCaret();
                    start = Math.min(caret.getDot(), caret.getMark());
                    end   = Math.max(caret.getDot(), caret.getMark());
                    if (start != end)
                    {
                        doc.remove(start, (end - start));
                    }
                    
                    oldstr = this.getText();
                    oldstr = this.discardKeyEnter(oldstr);
                    int length = oldstr.length();
                    // This path caps the unwrapped text at columns*rows, 160 for 16x10, without
                    // counting breaks. With 150 characters present, pasting 20 inserts only the
                    // first 10.
                    if(length + content.length() > this.getColumns() * this.getRows())
                    {
                        int max = Math.max(0, this.getColumns() * this.getRows() - length);
                        content = content.substring(0,max);
                    }
                    if (content != null && content.length() > 0)
                    {
                        doc.insertString(start, content, null);
                    }
                    oldstr = this.getText();
                    oldstr = this.discardKeyEnter(oldstr);
                    oldstr = this.addKeyEnter(oldstr);
                    
                    this.setText(oldstr);
                    super.setCaretPosition(Math.min(oldstr.length(), adjustCaretPosition(start, content)));
                }
                catch (BadLocationException e)
                {
                    getToolkit().beep();
                }
            }
        }
    }	
}
