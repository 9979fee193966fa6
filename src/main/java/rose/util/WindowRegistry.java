package rose.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过 reg.exe 读取 HKEY_LOCAL_MACHINE 下的注册表
 */
public class WindowRegistry
{
	// reg.exe 输出的值行: 名称    类型    值
	private static final Pattern VALUE_LINE = Pattern.compile("^\\s+(.*?)\\s{4}(REG_[A-Z_]+)(?:\\s{4}(.*))?$");
	
	/**
	 * 读取键值
	 * @param path HKLM下的路径
	 * @param key 值名称
	 * @return 值(REG_MULTI_SZ 以 \0 连接), 没有时返回 ""
	 */
	public static String QueryKeyValue(String path, String key)
	{
		for (String line : Query(new String[]{"reg.exe", "QUERY", "HKLM\\" + path, "/v", key}))
		{
			Matcher m = VALUE_LINE.matcher(line);
			if (m.matches() && m.group(1).equalsIgnoreCase(key))
			{
				return (m.group(3) == null) ? "" : m.group(3);
			}
		}
		return "";
	}
	
	/**
	 * 枚举子键
	 * @param path HKLM下的路径
	 * @param index 子键序号
	 * @return 第index个子键名, 没有时返回 ""
	 */
	public static String EnumKey(String path, int index)
	{
		String prefix = "HKEY_LOCAL_MACHINE\\" + path + "\\";
		int i = 0;
		for (String line : Query(new String[]{"reg.exe", "QUERY", "HKLM\\" + path}))
		{
			if (line.length() > prefix.length() && line.regionMatches(true, 0, prefix, 0, prefix.length()))
			{
				if (i == index)
				{
					return line.substring(prefix.length());
				}
				i++;
			}
		}
		return "";
	}
	
	// 执行 reg.exe, 失败时没有输出行
	private static Vector<String> Query(String[] cmd)
	{
		Vector<String> lines = new Vector<String>();
		try
		{
			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				lines.add(line);
			}
			in.close();
			if (p.waitFor() != 0)
			{
				lines.clear();
			}
		}
		catch (Exception e)
		{
			lines.clear();
		}
		return lines;
	}
}
