/*
 * Static helpers for hex encoding, string checks, IPv4 and IPv6 conversion between text, int and
 * 16-byte forms, mask checks, window centering and Windows registry reads. isValidIPMask,
 * maskToPrefix and getPreferredPrefixLen parse through toIPInt, and the IPv6 parser reuses
 * isValidIPAddress for a dotted tail. getPadCount gives the 4-byte alignment the socket streams
 * use. No state is kept between calls.
 */
package rose.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import sys.ActTool;

public class RoseTools
{
	/**
	 * 字节数组转字符串
	 * @param array
	 * @return String
	 */
	public static String encodeHex(byte[] array)
	{
		// Each byte becomes two lowercase hex digits, high nibble first, so 0xA5 gives "a5". The
		// masks drop the sign extension of negative bytes, and an empty array gives "".
		String result="";
		for( int i=0; i<array.length; i++)
		{
			byte b=array[i];
			result = result+ Integer.toHexString((b&0xf0)>>4);
			result = result+ Integer.toHexString((b&0x0f)>>0);
		}
		return result;
	}
	
	/**
	 * 字符串转字节数组
	 * @param hex
	 * @return byte[]
	 */
	public static byte[] decodeHex(String hex)
	{
		// A bad pair or an odd trailing digit ends decoding through the catch, and bytes not
		// reached stay zero.
		byte[] array=new byte[hex.length()>>1];
		
		try
		{
			for(int i=0; i<hex.length(); i+=2 )
			{
				array[i/2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return array;
	}  
	
	/**
	 * 判断字符串是否为空
	 * @param s
	 * @return bool
	 */
	public static boolean IsNull(String s)
	{
		return (s==null)||(s.equals(""));
	}

	/**
	 * 判断字符串是否相同
	 * @param s1
	 * @param s2
	 * @return bool
	 */	
	public static boolean IsEqual(String s1,String s2)
	{
		return (s1==null)? (s2==null): (s2!=null)&&s1.equals(s2);
	}
	
	/**
	 * 根据字节长度获取4字节对齐后需要添加的空字节数
	 * @param byteLen
	 * @return 需要空字节数
	 */
	public static int getPadCount(int byteLen)
	{
		// For example, 5 leaves remainder 1 and needs 3 pad bytes, while 8 needs none.
		int pad = (byteLen) & 3;
		return (pad==0)?pad:(4-pad);
	}
	
	/**
	 * 掩码计算网络前缀
	 * 
	 * @param mask
	 * @return prefix
	 */
	public static int maskToPrefix(String mask)
	{
		int len = 0;
		int v = ~(toIPInt(mask));
		while (0 != v)
		{
			len++;
			v >>>= 1;
		}
		return 32 - len;
	}
	
	/**
	 * 网络前缀计算掩码
	 * 
	 * @param prefix
	 * @return mask
	 */
	public static int prefix2mask(byte prefix)
	{
		// Prefix 24 shifts 0xFFFFFFFF down to 0xFF, and inverting leaves 0xFFFFFF00 in the low 32
		// bits. Prefix 0 gives 0.
		return (int) ~((0xffffffffL & (-1)) >> prefix);
	}

	/**
	 * <p>
	 * 将ipv4整形转换为点分十进制IP地址
	 * </p>
	 * 
	 * @param ip
	 * @return toIPString
	 **/

	public static String toIPString(int ip)
	{
		return (ip >> 24 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 0 & 0xFF);
	}

	/**
	 * <p>
	 * 将点分十进制IP地址转换为ipv4整形
	 * </p>
	 * 
	 * @param ip
	 * @return toIPInt
	 **/

	public static int toIPInt(String ip)
	{
		int index = ip.indexOf('.');
		int ipvalue = Integer.parseInt(ip.substring(0, index));
		ipvalue <<= 8;
		ip = ip.substring(index + 1);

		index = ip.indexOf('.');
		ipvalue |= Integer.parseInt(ip.substring(0, index));
		ipvalue <<= 8;
		ip = ip.substring(index + 1);

		index = ip.indexOf('.');
		ipvalue |= Integer.parseInt(ip.substring(0, index));
		ipvalue <<= 8;
		ip = ip.substring(index + 1);

		ipvalue |= Integer.parseInt(ip.substring(0));

		return ipvalue;
	}

	/**
	 * <p>
	 * 将16位字节地址转换为字符串
	 * </p>
	 * 
	 * @param ip6
	 *            16字节数组
	 * @return 字符串
	 */
	public static String toIPString(byte [] ip6)
	{
		// beg is where the current zero run starts in buff, and cnt grows by 2 per zero group, the
		// length of "0:". preBeg and preCnt keep the longest run, and the first one wins on ties.
		String buff = "";
		int beg = 0;
		int preBeg=0;
		int cnt = 0;
		int preCnt = 0;
		int offset = 0;
		for (int i = 0; i < 16; i+=2)
		{
			int a = ip6[i] < 0 ? 256+ip6[i] : ip6[i];
			int b = ip6[i+1] < 0 ? 256 + ip6[i+1] : ip6[i+1];
			int value = (a << 8 )| b ;
			
			if (0 == value)
			{
				if (0 == cnt)
				{
					beg = offset;
				}
				cnt+=2;
			}
			else
			{
				if (preCnt < cnt)
				{
					preCnt = cnt;
					preBeg = beg;
				}
				cnt = 0;
			}
			String temp = Integer.toHexString(value);
			offset+=temp.length();
			buff += temp;
			
			buff += ':';
			offset++;
		}
		offset--;
		buff = buff.substring(0, offset);
		if (preCnt < cnt)
		{
			preCnt = cnt;
			preBeg = beg;
		}
		if (preCnt > 1)
		{
			
			// Five leading zero groups followed by ffff are printed as an IPv4-mapped address.
			if (0 == preBeg && 10 == preCnt && 0xffff == ((ip6[10]&0xff)<<8|(ip6[11]&0xff)) )
			{
				return String.format("::ffff:%d.%d.%d.%d", ip6[12]&0xff, ip6[13]&0xff, ip6[14]&0xff, ip6[15]&0xff);
			}
			
			// For 2001:db8:0:0:0:0:0:1, preBeg is 9 and preCnt is 10, so beg is 18, the colon
			// before "1". Joining buff up to 9 with ":1" gives 2001:db8::1. A leading run produces
			// text like ::1, and a run at the end gains a colon so the text ends in "::".
			beg = preBeg + preCnt -1; //最后一个:
			if( 0==preBeg ) {buff = ':' + buff.substring( preBeg+1 ); preBeg++;}
			if( beg==offset ){ String pre=buff.substring(0, preBeg), back=buff.substring( preBeg+1 ); buff = pre+':'+back; preBeg++;}
			String temp1 = buff.substring(beg, offset);	
			if(preBeg == 1 )
				buff = ":"+temp1;	
			else
			{
				String  temp2 = buff.substring(0, preBeg);
				buff = temp2+temp1;
			}						
		}
		return buff;
	}
	
	/**
	 * <p>
	 * 检查掩码是否合法
	 * </p>
	 * 
	 * @param mask
	 * @return boolean
	 **/
	public static boolean isValidIPMask(String mask)
	{
	
		if(!isValidIPAddress(mask)) return false;
		int v = ~(toIPInt(mask));
		/*
		 * 1、掩码非负数必须是 1111111111111如果连续
		 * 2、非负数取反后再取反+1等于自己
		 * */
		return !((v < 0 && v != -1) || (v > 0 && ((v ^ (v << 1)) - 1) != (v + 1))) ;
	}
	
	public static boolean isValidIPAddress(String ip)
	{
		 // split drops trailing empty parts, so "1.2.3." fails. Parts are trimmed, and text Short
		 // cannot parse fails, including numbers above 32767.
		 String[] values = ip.split("\\.");     
		 if(values.length != 4)      return false;   
		 for(int i = 0; i < 4; i++)     
		 {     
			 short value;        
			 try      
			 {        
		 //如果不是数字       
				 value = Short.valueOf(values[i].trim());    
		 }catch(NumberFormatException e)    
		 {  
			 return false;     
		 }       
		 //不在IP范围中       
			 if(value > 255 || value < 0)    
			 {     
				 return false;        
			 }  
		 }   
		 return true;
	}

	/**
	 * <p>
	 * 将点分十进制Ipv6/IPv4地址转换为字节数组
	 * </p>
	 * 
	 * @param strIp6Buf
	 * @param ip6
	 *            
	 * @return 0:成功 -1:失败
	 */
	public static int toIPInt(String strIp6Buf, byte [] ip6)
	{
		// ip6 needs room for 16 bytes. Any exception returns -1, such as a non-hex letter reaching
		// parseInt.
		String endptr = "";
		try
		{
			if(':' == strIp6Buf.toCharArray()[0] &&  ':' != strIp6Buf.toCharArray()[1])
				return -1;

			int j = 0;
			int offset=-1;
			int value =0;
			String begptr = strIp6Buf;
			while( true )
			{
				char[] ch = begptr.toCharArray();
				int i;
				for( i=0; i<ch.length&&( Character.isDigit(ch[i])||Character.isLetter(ch[i]) ); ++i );
	
				endptr= begptr.substring(i);
				String valueStr = begptr.substring(0,i);
				// An empty group, as at the start of "::1", counts as zero, and a group of more
				// than four characters fails.
				if( valueStr.length()==0 )
					value = 0 ;
				else
					value = Integer.parseInt(valueStr, 16);
				
				
				if( begptr.length()-endptr.length() > 4 )
					return -1;
	
				ip6[j++] = (byte)(value>>8 );
				ip6[j++] = (byte)(value) ;
				
				if( endptr.length() > 0 && ':' == endptr.charAt(0))
				{
					endptr=endptr.substring(1);
					if( endptr.length() > 0 && ':' == endptr.charAt(0) )
					{
						endptr =endptr.substring(1);
						if( -1 != offset )
							return -1;
	
						// offset is the byte index right after "::". A second "::" or a ":::"
						// fails.
						offset=j;
						if( endptr.length() ==0 )
							break;
						else if( ':' == endptr.charAt(0) )
							return -1;
					}
					else if( endptr.length() == 0 )	
						return -1;
	
					if( j >= 16 )
						return -1;
	
					begptr = endptr;
					continue;
				}
				else if( endptr.length() != 0 )
				{
					if( '.' != endptr.charAt(0) )
						return -1;
	
					// The group just stored was really the first IPv4 octet, so its two bytes are
					// taken back before the four IPv4 bytes are written.
					j -= 2;
					if( j+4 > 16  )
						return -1;
	
					value =0;										
					if(!isValidIPAddress(begptr) ) return -1;										
					
					String[] values = begptr.split("\\."); 
					value = value|(Integer.valueOf(values[0].trim())<<24);
					value = value|(Integer.valueOf(values[1].trim())<<16);
					value = value|(Integer.valueOf(values[2].trim())<<8);
					value = value|Integer.valueOf(values[3].trim());
								
					ip6[j++] = (byte)( value>>24 );
					ip6[j++] = (byte)( value>>16 );
					ip6[j++] = (byte)( value>>8 );
					ip6[j++] = (byte)( value );
				}
				break;
			}
		
			// For fe80::1, j is 4 and offset is 2: bytes 2–3 move to 14–15, and the 12 bytes from
			// index 2 are zeroed.
			if( -1 != offset )
			{
				// 将"::"之后的部分移到末尾，中间补零
				System.arraycopy(ip6,offset, ip6, 16-(j-offset), (j-offset));
				int temp =offset;
				for(int k=0; k<(16-j);k++)
					ip6[temp++]=0;	
			}
			else if( j != 16 )
				return -1;
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	/**
	 * 获取默认掩码长度

	 * @param ipAddr
	 * @return byte
	 */
	public static byte getPreferredPrefixLen(String ipAddr)
	{
		int ip = toIPInt(ipAddr);
		if (ip > 0)
		{
			return 8;
		}
		else
		{
			ip&=0x7fffffff;
			ip=(ip>>24)+128;
			if (ip < 192)
				return 16;
			else
				return 24;
		}
	}
	
	//窗口居中
	public static void toCenter(Component comp)
	{
		//窗口任务栏状态
		java.awt.Insets inset = Toolkit.getDefaultToolkit().getScreenInsets(comp.getGraphicsConfiguration());
		//有效屏幕大小
		java.awt.Dimension ssize = Toolkit.getDefaultToolkit().getScreenSize();
		//刨除非屏幕部分大小
		ssize.width -= (inset.left + inset.right);
		ssize.height -= (inset.top + inset.bottom);
		
		// A component larger than the usable area is pinned at the edge instead of going negative.
		// The insets then move it past a left or top taskbar.
		int x = ssize.width - comp.getSize().width;
		x = (x > 0)? x/2 : 0;
		int y = ssize.height - comp.getSize().height;
		y = (y > 0)? y/2 : 0;
		
		//屏幕占用坐标
		x += inset.left;
		y += inset.top;
		
		comp.setLocation(x, y);
	}
	
	//子窗口相对父窗口居中
	public static void toCenter(Component parentComp, Component childComp)
	{
		Dimension psize = parentComp.getSize();
		Dimension csize = childComp.getSize();
		
		// There is no clamping, so a child larger than its parent gets a negative offset past the
		// parent's edge.
		int x = (psize.width - csize.width)/2;
		int y = (psize.height - csize.height)/2;
		
		//坐标偏移至父窗口
		x += parentComp.getX();
		y += parentComp.getY();
		
		childComp.setLocation(x, y);
	}
	
	//读注册表信息
	public static String GetRegValue(String path, String key)
	{
		// Returns "" unless ActTool.IsForWindows() is true. When WindowRegistry gives null or
		// empty, reg.exe is queried under HKLM.
		String value = "";
		if(ActTool.IsForWindows())
		{
			value = WindowRegistry.QueryKeyValue(path, key);
			
			if( IsNull(value) )
			{
				try
				{
					Process p = Runtime.getRuntime().exec(new String[]{"reg.exe", "QUERY", "HKLM\\"+path, "/v", key});
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// The third output line is taken as the value line. After skipping empty
					// tokens, the third word, following name and type, starts the data, and
					// joining from there keeps its inner spaces.
					String line = in.readLine();
					line = in.readLine();
					line = in.readLine();
					
					if( !IsNull(line) )
	    			{
	    				int index = 0;
	    				String[] list = line.split(" ");
	    			
	    				for(int i=0; i<list.length; i++)
	    				{
	    					if( !IsNull(list[i]) )
	    					{
	    						index++;
	    						if( index==3 )
	    						{
	    							value = String.join(" ", Arrays.copyOfRange(list, i, list.length));
	    							break;
	    						}
	    					}
	    				}
	    			}
	    			in.close();
					p.destroy();
				}
				catch(IOException e)
				{
					
				}
			}
		}
		return value;
	}
	
	public static String GetRegEnumKey(String path, int index)
	{
		String key = "";
		if(ActTool.IsForWindows())
		{
			key = WindowRegistry.EnumKey(path, index);
		}
		return key;
	}
}
