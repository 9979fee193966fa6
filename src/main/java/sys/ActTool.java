/*
 * Gathers local host facts and runs the activation flow. Install paths, host name and license are
 * looked up lazily and cached in static fields, the license by running the service executable.
 * DoServerCommand answers commands arriving through ToolServer, while DoActivation fills the JSON
 * template, drives GreenActivation with a DlgCallback and, in the local run, also starts the same
 * command on the peer through ToolClient.
 */
package sys;

import gui.DlgConf;
import gui.GuiLang;
import gui.GuiMain;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mha.GreenActivation;
import mha.json.JsonFile;

import rose.util.RoseTools;

import socket.base.SocketSerializable;
import socket.io.ToolClient;
import socket.io.ToolCmd;
import socket.io.ToolServer;
import socket.struct.ClientActInfo;
import socket.struct.ClientHeader;
import socket.struct.ClientIp;
import socket.struct.ClientJsonInfo;
import socket.struct.ClientLicense;
import socket.struct.ClientNic;
import socket.struct.ClientNicList;
import socket.struct.ClientSysInfo;

public class ActTool
{
	/**
	 * When false, PrintException prints and shows nothing.
	 */
	public static boolean g_ShowException = true;
	private static boolean g_ShowExceptionStack = false;
	public static boolean g_SupportIpv6 = false;
	
	private static final String BinServiceExe = "Replicator.exe";

	private static String g_InstallDir = "";
	private static String g_RccInstallDir = "";
	
	/**
	 * Cached by GetHostLicense; stays null after an IOException, so the next call runs the
	 * commands again.
	 */
	private static ClientLicense g_License = null;
	private static String g_HostName = ""; 
	
	public static boolean IsForWindows()
	{
		return true;
	}
	
	public static String GetJsonTemplatePath()
	{
		return GetInstallDir() + "lib\\conf.template";
	}
	
	public static String GetJsonFilePath()
	{
		return GetInstallDir() + "lib\\temp.conf";
	}

	public static String GetMirrorDir()
	{
		// Called only to fill g_InstallDir; its own return value is the RCC directory.
		GetInstallDir();
		
		return g_InstallDir;
	}
	
	/**
	 * Returns the RCC directory, not g_InstallDir. The registry value is appended to as it is, so
	 * C:\App\ gives C:\App\ and C:\App\RCC\; with no value and a working directory of C:\App\RCC
	 * it gives C:\App\RCC\..\ and C:\App\RCC\.
	 */
	public static String GetInstallDir()
	{
		String str = "";
		
		if (RoseTools.IsNull(g_InstallDir)) 
		{
			// 尝试读注册表
			if (IsForWindows())
			{
				str = RoseTools.GetRegValue("SOFTWARE\\Enterprise\\MirrorHA\\CurrentVersion", "home");
			}
			
			if (RoseTools.IsNull(str))
			{
				// 获取当前路径
				str = System.getProperty("user.dir");
				g_InstallDir = str + "\\..\\";
				g_RccInstallDir = str + "\\";
			}
			else
			{
				g_InstallDir = str;
				g_RccInstallDir = str + "RCC\\";
			}
		}
		
		return g_RccInstallDir;
	}
	
	public static String GetHostName()
	{
		if (RoseTools.IsNull(g_HostName))
		{
			// System.getenv returns null when the variable is unset, so the lookup repeats on each
			// call.
			g_HostName = System.getenv("COMPUTERNAME");
		}
		
		return g_HostName;
	}
	
	public static String GetHostId()
	{
		GetHostLicense();
		
		return g_License.GetHostId();
	}
	
	public static ClientLicense GetHostLicense()
	{
		if (null == g_License)
		{
			// 执行命令获取当前序列号
			GetInstallDir();
			
			try
			{
				// Runs the executable under g_InstallDir's bin folder, not the RCC directory, and
				// reads its standard output.
				Process p = Runtime.getRuntime().exec(new String[]{g_InstallDir + "bin\\" + BinServiceExe, "-lic"});
				
				// 读取
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				
				// Each line keeps the text after its first colon; with no colon indexOf gives -1,
				// so the whole line is kept and both "Serial:AB12" and "AB12" yield "AB12".
				String s1 = in.readLine();
		        if (!RoseTools.IsNull(s1))
		        	s1 = s1.substring(s1.indexOf(":") + 1);
		        String s2 = in.readLine();
		        if (!RoseTools.IsNull(s2))
		        	s2 = s2.substring(s2.indexOf(":") + 1);
		        String s3 = in.readLine();
		        if (!RoseTools.IsNull(s3))
		        	s3 = s3.substring(s3.indexOf(":") + 1);
		        String s4 = in.readLine();
		        if (!RoseTools.IsNull(s4))
		        	s4 = s4.substring(s4.indexOf(":") + 1);
		        
		        in.close();
		        p.destroy();
		        
		        ClientLicense lic = new ClientLicense(s1, s2, s3, s4);
		        // A failing license check falls back to the -hostid switch and keeps only a host
		        // id, with the other three fields empty.
		        if (lic.CheckLicense())
		        {
		        	g_License = lic;
		        }
		        else
		        {
		        	p = Runtime.getRuntime().exec(new String[]{g_InstallDir + "bin\\" + BinServiceExe, "-hostid"});
					
					// 读取
					in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String id = in.readLine();
					
					in.close();
			        p.destroy();
			        
			        // The id is everything from character 9 of the first output line on.
			        g_License = new ClientLicense(id.substring(9), "", "", "");
		        }
			}
			catch (IOException e)
			{
				PrintException(e);
			}
		}
		
		return g_License;
	}
	
	public static void PrintException(Throwable e)
	{
		if (!g_ShowException) return;
		
		e.printStackTrace();
		Window[] wlist = Window.getWindows();
		if (wlist.length <= 0) return;
		
		Component parent = null;
		
		// Takes the last active window in Window.getWindows() as parent; with none active it stays
		// null and JOptionPane uses its default frame.
		for (int i = wlist.length - 1; i >= 0; i--)
		{
			if (wlist[i].isActive())
			{
				parent = wlist[i];
				break;
			}
		}
		
		String info = e.toString() + "\n";
		if (g_ShowExceptionStack)
		{
			StackTraceElement[] stack = e.getStackTrace();
			if (null != stack)
			{
				for (int i = 0; i < stack.length; i++)
				{
					info += stack[i].toString() + "\n";
				}
			}
		}
		
		JOptionPane.showMessageDialog(parent, 
				info, 
				GuiLang.MSG_TITLE_ERROR.toString(), 
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Walks the Tcpip interface keys by index until no name comes back, and returns the first key
	 * whose IPAddress value lists any given address, or null when none does.
	 */
	private static String GetNicInnerName(Vector<ClientIp> ipList)
	{
		final String tcpip = "SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters\\Interfaces";
		String name, ipStr;
		int i = 0;
		List<String> list;
		
		while (true)
		{
			name = RoseTools.GetRegEnumKey(tcpip, i);
			
			if (RoseTools.IsNull(name))
			{
				break;
			}
			
			ipStr = RoseTools.GetRegValue(tcpip + "\\" + name, "IPAddress");
			if (!RoseTools.IsNull(ipStr))
			{
				// The value is split on the literal two characters backslash and zero, and
				// addresses must equal ClientIp.GetIp() exactly.
				list = Arrays.asList(ipStr.split("\\\\0"));
				
				for (ClientIp ip : ipList)
				{
					if (list.contains(ip.GetIp()))
					{
						// 找到
						return name;
					}
				}
			}
			
			i++;
		}
		
		return null;
	}
	
	public static Enumeration<ClientIp> GetIpList()
	{
		Vector<ClientIp> ipList = new Vector<ClientIp>();
		
		Enumeration<ClientNic> nicList = GetNicList();
		while (nicList.hasMoreElements())
		{
			ClientNic nic = nicList.nextElement();
			ipList.addAll(nic.GetAllIp());
		}
		
		return ipList.elements();
	}
	
	/**
	 * Rebuilt on every call. A card is kept only when it is not loopback, point-to-point or
	 * virtual, holds at least one address and GetNicInnerName finds a registry key for it, whose
	 * name then replaces the Java name. On SocketException the cards gathered so far are returned.
	 */
	public static Enumeration<ClientNic> GetNicList()
	{
		Vector<ClientNic> nicList = new Vector<ClientNic>();
		
		try
		{
			Enumeration<NetworkInterface> enNetWorkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while (enNetWorkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = enNetWorkInterfaces.nextElement();
				
				// 排除掉回环网卡与虚拟网卡
				if (!networkInterface.isLoopback() && !networkInterface.isPointToPoint()
						&& !networkInterface.isVirtual())
				{
					// 是有效的网卡，添加网卡接口信息
					ClientNic nic = new ClientNic();
					
					nic.SetName(networkInterface.getName());
					
					List<InterfaceAddress> lia = networkInterface.getInterfaceAddresses(); 
					Iterator<InterfaceAddress> iia = lia.iterator(); 
					
						while (iia.hasNext())
						{ 
						InterfaceAddress ia = iia.next(); 
							InetAddress inetAddr = ia.getAddress(); 
						
							String  ipAddr = "";
							short prefixLen = ia.getNetworkPrefixLength();
							
							if (inetAddr instanceof Inet4Address)
						{ 
								ipAddr = inetAddr.getHostAddress(); 
								
								// An IPv4 prefix of 32 or more, or negative, is replaced by
								// RoseTools.getPreferredPrefixLen for the address.
								if (prefixLen >= 32 || prefixLen < 0)
								{
									// 计算掩码
									prefixLen = RoseTools.getPreferredPrefixLen(ipAddr);
								}
							}
							else if(inetAddr instanceof Inet6Address)
							{ 
								// With IPv6 off, a card holding only IPv6 addresses ends with none
								// and is dropped below.
								if (!g_SupportIpv6)
								{
									// 不支持IPV6,直接满足下一个
									continue;
								}
								
								ipAddr = inetAddr.getHostAddress();
								
								if (prefixLen >= 128 || prefixLen < 0)
								{
									// 默认为64
									prefixLen = 64;
								}
							} 
							
							ClientIp ip = new ClientIp();
							ip.SetIp(ipAddr, prefixLen);
							
							nic.AddIp(ip);
						} 
						
						if (nic.GetIpCount() > 0)
					{
							String innerName = GetNicInnerName(nic.GetAllIp());
							if (!RoseTools.IsNull(innerName))
							{
								nic.SetName(innerName);
						nicList.add(nic); 
					}
				}
			}
		}
		}
		catch (SocketException e)
		{
			PrintException(e);
		}
		
		return nicList.elements();
	}
	
	private static Component GetDlgParent()
	{
		if (null != DlgConf.GetInstance())
		{
			return DlgConf.GetInstance();
		}
		else
	{
			return GuiMain.GetInstance();
		}
	}
	
	/**
	 * Sends progress text to the peer as an interim result of the activation command; does nothing
	 * when the server is not running, and reports rather than throws a failure.
	 */
	static void SendActivationInfo(GreenActivation.MSG_TYPE type, String info)
	{
		try
		{
			ToolServer srv = ToolServer.GetInstance();
			if (srv.isRunning())
			{
				srv.SendMidResult(ToolCmd.TOOL_CMD_DO_ACTIVATION, new ClientActInfo(type, info));
			}
		}
		catch (Exception e)
		{
			PrintException(e);
		}
	}
	
	/**
	 * showBox true is the local run, with message boxes, a visible dialog and a peer request;
	 * false is the peer side from DoServerCommand, which shows nothing and sends every message
	 * back through SendActivationInfo. Returns 0, a template, write or GreenActivation code, or -1
	 * on an exception.
	 */
	public static int DoActivation(ClientJsonInfo info, boolean showBox)
	{
		String actFile;
		
		try
		{
			JsonFile json = new JsonFile(GetJsonTemplatePath());
			int ret = json.ReadFile();
			
			if (0 != ret)
			{
				if (showBox)
				{
					JOptionPane.showMessageDialog(GetDlgParent(), 
							GuiLang.MSG_READ_TEMP_FILE_FAILD.toString() + ret, 
							GuiLang.MSG_TITLE_ERROR.toString(), 
							JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					SendActivationInfo(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, 
							GuiLang.MSG_READ_TEMP_FILE_FAILD.toString() + ret);
				}
				
				return ret;
			}
			
			// 写入参数
			json.SetValue("heart_beat.socket.ip@1", info.hbt1.GetIp());
			json.SetValue("heart_beat.socket.ip@2", info.hbt2.GetIp());
			
			json.SetValue("job.data.ip@1", info.rep1.GetIp());
			json.SetValue("job.data.ip@2", info.rep2.GetIp());
			
			json.SetValue("job.active_ip.nic@1", info.nic1.GetName());
			json.SetValue("job.active_ip.nic@2", info.nic2.GetName());
			
			json.SetValue("job.active_ip.ip_res.ip", info.ip);
			json.SetValue("job.active_ip.ip_res.prefix", "" + info.prefix);
			
			json.SetValue("host:0.name", info.name1);
			// Each host's address is the first address of its card, so nic1 and nic2 must each
			// hold one.
			json.SetValue("host:0.ip", info.nic1.GetIp(0).GetIp());
			
			// License fields are written only when a serial is present; otherwise the template's
			// values stay.
			if (!RoseTools.IsNull(info.lic1.GetSerial()))
			{
				json.SetValue("host:0.license.HostID", info.lic1.GetHostId());
				json.SetValue("host:0.license.Serial", info.lic1.GetSerial());
				json.SetValue("host:0.license.Date", info.lic1.GetDate());
				json.SetValue("host:0.license.License", info.lic1.GetLicense());
			}
			
			json.SetValue("host:1.name", info.name2);
			json.SetValue("host:1.ip", info.nic2.GetIp(0).GetIp());
			
			if (!RoseTools.IsNull(info.lic2.GetSerial()))
			{
				json.SetValue("host:1.license.HostID", info.lic2.GetHostId());
				json.SetValue("host:1.license.Serial", info.lic2.GetSerial());
				json.SetValue("host:1.license.Date", info.lic2.GetDate());
				json.SetValue("host:1.license.License", info.lic2.GetLicense());
			}
			
			// 更换是否启动参数
			json.SetValue("job.active", "" + info.active);
			actFile = GetJsonFilePath();
			
			ret = json.WriteFile(actFile);
			if (0 != ret)
			{
				if (showBox)
				{
					JOptionPane.showMessageDialog(GetDlgParent(), 
							GuiLang.MSG_WRITE_TEMP_FILE_FAILD.toString() + ret, 
							GuiLang.MSG_TITLE_ERROR.toString(), 
							JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					SendActivationInfo(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, 
							GuiLang.MSG_WRITE_TEMP_FILE_FAILD.toString() + ret);
				}
				
				return ret;
			}
		}
		catch (Exception e)
		{
			if (showBox) PrintException(e); 
			return -1;
		}
		
		
		// Created in both modes; on the peer side it is never shown and only forwards
		// GreenActivation messages.
		final DlgCallback dlg = new DlgCallback((Window)GetDlgParent(), showBox);
		
		if (showBox)
		{
			// The dialog is modal, so off the event thread it is shown from a new thread and this
			// method carries on while it is open.
			if (SwingUtilities.isEventDispatchThread())
			{
				dlg.setVisible(true);
			}
			else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
				{
						dlg.setVisible(true);
					}
				}).start();
		}
		}
		
		try
		{
			int ret = GreenActivation.initial(1, dlg, GetMirrorDir());
			
			if (0 != ret)
			{
				dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, GuiLang.MSG_INIT_ACT_FAILD.toString() + ret);
				
				dlg.close();
				return ret;
			}
			
			// Converts the temp.conf written above; from here on every failure path calls destory
			// except an Error.
			ret = GreenActivation.convert(actFile);
			
			if (0 != ret)
			{
				dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, GuiLang.MSG_CONVERT_ACT_FAILD.toString() + ret);
				
				GreenActivation.destory();
				
				dlg.close();
				return ret;
			}
			
			// 将回调改到客户端
			if (showBox)
			{
				ToolClient client = ToolClient.GetInstance();
				// Peer interim messages arrive through this callback into the local list; it is
				// reset once ExecuteCommand returns.
				client.SetCommandCallBack(ToolCmd.TOOL_CMD_DO_ACTIVATION, new GreenActivation.ICallback()
				{
					@Override
					public void callback(GreenActivation.MSG_TYPE type, String msg)
					{
						dlg.InsertMessage(new ShowItem(type, msg));
		}
				});
				
				// 执行命令
				ToolClient.CmdResult out = client.ExecuteCommand(ToolCmd.TOOL_CMD_DO_ACTIVATION, info);
				
				client.SetCommandCallBack(ToolCmd.INVALID_CMD, null);
				
				// A failed peer run returns the peer's code without starting the local service.
				if (!out.isSuccess())
				{
					GreenActivation.destory();
					dlg.close();
					return out.m_result;
				}
				
				// A service start failure is only a warning; the method still returns 0.
				if (0 != GreenActivation.startService())
				{
					dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_WARN, GuiLang.MSG_START_SERVICE_FAILD.toString());
				}
				
				// close only enables the Close button; off the event thread this then polls every
				// 100 ms until the user dismisses the dialog.
				dlg.close();
				
				if (!SwingUtilities.isEventDispatchThread())
				{
					while (dlg.isShowing()) Thread.sleep(100);
				}
			}
			else
			{
				if (0 != GreenActivation.startService())
				{
					dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_WARN, GuiLang.MSG_START_SERVICE_FAILD.toString());
				}
			}
			
			GreenActivation.destory();
		}
		catch (Error e)
		{
			dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, e.toString());
			
			dlg.close();
			return -1;
		}
		catch (Exception e)
		{
			dlg.ShowMessage(GreenActivation.MSG_TYPE.GA_MSG_TYPE_ERROR, e.toString());
			GreenActivation.destory();
			
			dlg.close();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Dispatches one command from ToolServer; unknown commands get no reply.
	 */
	public static void DoServerCommand(ClientHeader head, SocketSerializable struct)
	{
		switch (head.GetCmd())
		{
		case ToolCmd.TOOL_CMD_EXIT:
			{
				// Cleared first so no error dialog appears while the process exits.
				g_ShowException = false;
				System.exit(0);
			}
			break;
			
		case ToolCmd.TOOL_CMD_GET_SYS_INFO:
			{
				DoGetSysInfo(head);
			}
			break;
			
		case ToolCmd.TOOL_CMD_GET_NIC_LIST:
			{
				DoGetNicList(head);
			}
			break;
			
		case ToolCmd.TOOL_CMD_DO_ACTIVATION:
			{
				// Peer side of activation; interim messages went out through SendActivationInfo,
				// and this sends the final code.
				int ret = DoActivation((ClientJsonInfo)struct, false);
				ToolServer.GetInstance().SendResult(head, ret, null);
			}
			break;
		}
	}
	
	private static void DoGetSysInfo(ClientHeader head)
	{
		ClientSysInfo sysInfo = new ClientSysInfo();
		
		sysInfo.SetHostName(GetHostName());
		// SetLicense needs a non-null license, so GetHostLicense must have succeeded.
		sysInfo.SetLicense(GetHostLicense());
		
		ToolServer.GetInstance().SendResult(head, 0, sysInfo);
	}
	
	private static void DoGetNicList(ClientHeader head)
	{
		ClientNicList nicList = new ClientNicList();
		
		Enumeration<ClientNic> list = GetNicList();
		
		while (list.hasMoreElements())
		{
			nicList.AddNic(list.nextElement());
		}
		
		ToolServer.GetInstance().SendResult(head, 0, nicList);
	}
}
