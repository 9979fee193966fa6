/*
 * Holds English/Chinese UI texts as LangObj constants whose toString picks the text for the
 * language kept in one shared static field. ReloadLanguage switches that field and the default
 * locale. Callers then pass {component, text} rows to LoadComponent, which reads each text through
 * toString and sets it as a title or label. The choice is made at toString time, so text already
 * set on a component changes only when LoadComponent runs again.
 */
package gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class GuiLang
{
	public static LangObj BTN_OK=new LangObj("OK","确定(O)");
	public static LangObj BTN_CANCEL=new LangObj("Cancel","取消(C)");
	public static LangObj BTN_FILE=new LangObj("Open File","打开文件(F)");
	public static LangObj BTN_CONNECT=new LangObj("Connect","连接(C)");

	public static LangObj DLG_TITLE_MAIN=new LangObj("Config Tool","配置工具");
	public static LangObj DLG_TITLE_CONF=new LangObj("configuration","配置");
	
	public static LangObj MENU_SYS=new LangObj("File","文件");
	public static LangObj MENU_ITEM_EXIT=new LangObj("Exit","退出(E)");
	public static LangObj MENU_TOOL=new LangObj("Tool","工具");
	public static LangObj MENU_HELP=new LangObj("Help","帮助");
	public static LangObj MENU_ITEM_ABOUT=new LangObj("About","关于(A)");
	
	public static LangObj LB_OTHER_IP=new LangObj("Another Host IP:","对方主机IP:");
	public static LangObj LB_LOCAL=new LangObj("Local","本地");
	public static LangObj LB_REMOTE=new LangObj("Remote","远程");
	public static LangObj CB_NOT_SET_LIC=new LangObj("Not Set License","不设置注册码");
	
	public static LangObj LB_IP_HBT=new LangObj("HeartBeat IP","心跳IP");
	public static LangObj LB_IP_REP=new LangObj("Replicate IP","复制IP");
	public static LangObj LB_NIC=new LangObj("NIC","网卡");
	public static LangObj LB_ACTIVE_IP=new LangObj("Active IP","活动IP");
	public static LangObj LB_NETMASK=new LangObj("Netmask","掩码");
	public static LangObj LB_ACTIVE_HOST=new LangObj("Active Host","活动主机");
	public static LangObj LB_HOSTID=new LangObj("HostID","主机ID号");
	public static LangObj LB_SERIAL=new LangObj("Serial","序列号");
	public static LangObj LB_DATE=new LangObj("Date","有效期");
	public static LangObj LB_LICENSE=new LangObj("License","注册码");
	
	public static LangObj TP_CONFIG=new LangObj("IP Config","IP配置");
	public static LangObj TP_LICENSE=new LangObj("License","注册码");
	
	public static LangObj MSG_TITLE_ERROR=new LangObj("Error","错误");
	public static LangObj MSG_TITLE_WARNING=new LangObj("Warning","警告");
	public static LangObj MSG_TITLE_INFORMATION=new LangObj("Information","信息");
	public static LangObj MSG_INVALID_LICENSE=new LangObj("Invalid License","无效注册码");
	public static LangObj MSG_INPUT_ACTIVE_IP=new LangObj("Please input active IP Address","请输入活动IP");
	public static LangObj MSG_INPUT_NETMASK=new LangObj("Please input active IP netmask","请输入活动IP掩码");
	public static LangObj MSG_INVALID_IP=new LangObj("Invalid IP Address","无效的IP地址");
	public static LangObj MSG_INVALID_IP6_PREFIX=new LangObj("Invalid Ipv6 prefix length","无效的IPv6子网前缀");
	public static LangObj MSG_INVALID_NETMASK=new LangObj("Invalid NetMask","无效的掩码");
	public static LangObj MSG_LOCAL=new LangObj("Local","本地");
	public static LangObj MSG_REMOTE=new LangObj("Remote","远程");
	public static LangObj MSG_READ_TEMP_FILE_FAILD=new LangObj("Read conf template file faild.","读取模板文件失败.");
	public static LangObj MSG_WRITE_TEMP_FILE_FAILD=new LangObj("Write conf file faild.","写配置文件失败.");
	public static LangObj MSG_INIT_ACT_FAILD=new LangObj("Init Activation file faild.","初始化激活文件失败.");
	public static LangObj MSG_CONVERT_ACT_FAILD=new LangObj("Convert Activation file faild.","转换激活文件失败.");
	
	public static LangObj MSG_START_SERVICE_FAILD=new LangObj("Start Service faild. Please manual start.","启动服务失败.请手动启动.");
	public static LangObj MSG_ACTIVATION_SUCCESS=new LangObj("Do Activation successful.","执行激活成功.");
	
	public static LangObj LB_COPY_RIGHT=new LangObj("Copyright Sample Software Ltd. All Rights Reserved.","Copyright Sample Software Ltd. 保留所有权利。");
	
	/**
	 * Codes accepted by ReloadLanguage; any other value falls back to English both there and in
	 * LangObj.toString.
	 */
	public static final int LANG_TYPE_ENGLISH=0;
	public static final int LANG_TYPE_CHINESE=1;
	/**
	 * Read by every LangObj on each toString call; it starts as English until ReloadLanguage runs.
	 */
	static int LANG_TYPE=LANG_TYPE_ENGLISH;
	/**
	 * Sets the language type and the JVM-wide default Locale (Locale.CHINA for Chinese,
	 * Locale.ENGLISH otherwise), then hands that locale to JOptionPane so its own button captions
	 * follow. Components are not relabeled here; LoadComponent must run afterwards.
	 */
	public static void ReloadLanguage(int type)
	{
		LANG_TYPE=type;
		switch(type)
		{
		case LANG_TYPE_CHINESE:
			Locale.setDefault(Locale.CHINA);
			break;
		default:
			Locale.setDefault(Locale.ENGLISH);
		break;
		}
		JOptionPane.setDefaultLocale(Locale.getDefault());
	}
	/**
	 * Each row must be {component, text}; a null list does nothing, and null rows, rows not of
	 * length two or rows with a null entry are skipped. Dialog and Frame get a title, JLabel and
	 * AbstractButton (which covers buttons, menu items and menus) get text. Any other component
	 * type throws an Error, leaving later rows unset.
	 */
	public static void LoadComponent(Object[][] list)
	{
		if(list==null) return;
		for(int i=0;i<list.length;i++)
		{
			Object[] item=list[i];
			if(item==null || item.length !=2 || item[0] ==null || item[1] ==null) continue;
			Object comp=item[0];
			
			String str=item[1].toString();
			
			// JDialog and JFrame reach these first two branches through their AWT superclasses.
			if(comp instanceof Dialog)
			{
				((Dialog)comp).setTitle(str);
			}
			else if(comp instanceof Frame)
			{
				((Frame)comp).setTitle(str);
			}
			else if(comp instanceof JLabel)
			{
				((JLabel)comp).setText(str);
			}
			else if(comp instanceof AbstractButton)
			{
				((AbstractButton)comp).setText(str);
			}
			else
			{
				throw new Error("Load component error." + comp.getClass().toString());
			}
		}
	}
	
	/**
	 * A string pair resolved at each toString: after ReloadLanguage(LANG_TYPE_CHINESE),
	 * BTN_OK.toString() gives the Chinese text, and after ReloadLanguage(5) the English one.
	 */
	public static class LangObj
	{
		private String m_en="";
		private String m_ch="";
		
		public LangObj(String en,String ch)
		{
			m_en=en;
			m_ch=ch;
		}
		
		public String toString()
		{
			String str="";
			switch(LANG_TYPE)
			{
			case LANG_TYPE_CHINESE:
				str=m_ch;
				break;
			default:
				str=m_en;
				break;
			}
			return str;
		}
	}
}
