/*
 * Writes the format read by SocketInputStream: big-endian values, UTF-16 strings with a
 * byte-length prefix, zero-terminated byte strings, and zero padding to 4-byte boundaries.
 * writeObject lets a SocketSerializable write itself.
 */
package socket.base;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

public class SocketOutputStream extends DataOutputStream
{
	public SocketOutputStream(OutputStream os)
	{
		super(os);
	}
	
	public void writeObject(SocketSerializable obj, int os)  throws IOException ,DataFormatException
	{
		obj.writeObject(this, os);
	}
	
	/**
	 * 填充字节
	 * @param len
	 * @throws IOException
	 */
	public void writePadBytes(int len) throws IOException
	{
		for (int i = 0; i < len; i++)
		{
			writeByte(0);
		}
	}
	
	/**
	 * 发送字符串 包含4字节长度描述 
	 * @param str
	 * @param isSendEndCode
	 * @throws IOException
	 */	
	public void writeUTFString(String str, boolean isSendEndCode) throws IOException
	{
		int len = 0;
		if (str == null)
		{
			writeInt(0);
		}
		else//创建字符串
		{
			len = str.length();
			len = isSendEndCode?(len+1):(len);
			// The prefix counts bytes, terminator included, and padding covers prefix plus text.
			// So "abc" with a terminator is 4+8 bytes and needs no padding, while without it 4+6
			// needs 2. A null string writes only a zero prefix.
			writeInt(len * 2); //字节长度
			for (int i = 0; i < str.length(); i++)
			{
				this.writeChar(str.charAt(i));
			}
			if(isSendEndCode)
			writeShort(0);
		}
		
		sendRedunData(len*2 + 4);
	}
	
	/**
	 * 发送字符串 不包含长度描述 
	 * @param data
	 * @throws IOException
	 */	
	public void writeUTFString(String data) throws IOException
	{
		if (data == null || data.equalsIgnoreCase(""))
		{
			return;
		}
		// No prefix, terminator or padding is written.
		for (int i = 0; i < data.length(); i++)
		{
			this.writeChar(data.charAt(i));
		}
	}
	
	/**
	 * 根据字节长度进行4字节对齐填充
	 * @param byteLen
	 * @throws IOException
	 */
	private void sendRedunData( int byteLen )throws IOException
	{
		int count = RoseTools.getPadCount(byteLen);
		writePadBytes(count);
	}
	
	/**
	 * 发送ANSI字符串，采用4字节对齐填充
	 * @param text
	 * @throws IOException
	 */
	public void writeANSIStringByPad(String text) throws IOException
	{
		int len = 0;
		if( RoseTools.IsNull(text) )
		{
			return;
		}
		
		// Uses the platform charset, and padding counts the zero terminator, so "ab" takes 3 bytes
		// plus 1. Null or empty text writes nothing, not even the terminator.
		byte[] value = text.getBytes();
		//*4对齐
		len = (value.length+1);
		for(int i=0; i<(value.length); i++)
		{
			 writeByte(value[i]);
		}
		writeByte(0);  //结束
		sendRedunData(len);
	}
}
