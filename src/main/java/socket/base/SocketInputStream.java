/*
 * Reads the big-endian format that SocketOutputStream writes: length-prefixed UTF-16 strings,
 * zero-terminated byte strings and raw bytes. Padding to 4-byte boundaries comes from
 * RoseTools.getPadCount. readObject hands the stream to a SocketSerializable, which reads its own
 * fields with these methods.
 */
package socket.base;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

import rose.util.RoseTools;

public class SocketInputStream extends DataInputStream
{
	public SocketInputStream(InputStream is)
	{
		super(is);
	}
	
	public void readObject( SocketSerializable obj, int os ) throws IOException ,DataFormatException
	{
		obj.readObject(this, os);
	}
	
	/**
	 * 跳过指定长度字节
	 * @param len
	 * @throws IOException
	 */
	public void readSkipLen(int len) throws IOException	
	{
		skipBytes(len);
	}
	
	/**
	 * 读取字符串，包含4字节长度 
	 * @return String
	 * @throws IOException
	 */
	public String readUTFString() throws IOException
	{
		String buff = null;
		// len counts bytes and excludes the 4-byte prefix. The writer pads on len plus 4, which
		// leaves the same remainder mod 4, so skipping by len matches. A zero length returns null.
		int len = readInt();
		if (len != 0)
			buff = readUTFString(len / 2);
		
		readPadData(len);
		
		return buff;
	}
	
	/**
	 * 读取宽字节字符串
	 * @param len
	 * @return String
	 * @throws IOException
	 */
	public String readUTFString(int len) throws IOException
	{
		int validLen = len;
		if (len <= 0)
			return "";
		// All len chars are consumed even when a NUL ends the text early, which keeps later reads
		// aligned.
		char[] buff = new char[len];
		for (int i = 0; i < len; i++)
		{
			buff[i] = this.readChar();
			if (buff[i] == 0 && validLen == len)
			{
				validLen = i;
			}
		}
		return new String(buff, 0, validLen);
	}
	
	
	/**
	 * 读取ANSI字符串
	 * @param len
	 * @return String
	 * @throws IOException
	 */
	public String readAnsiString(int len) throws IOException
	{
		boolean flag = true;
		if (len <= 0)
			return "";
		// Reads len bytes, cuts at the first zero byte and skips padding for len. It then decodes
		// with the platform charset and trims.
		byte[] value = new byte[len];
		int index = len;
		for (int i = 0; i < len; i++)
		{
			value[i] = readByte();
			if (value[i] == 0 && flag)
			{
				index = i;
				flag = false;
			}
		}
		readPadData(len);
		String string = new String(value, 0, index);
		string = string.trim();
		return string;
	}
		
	/**
	 * 读取字符串
	 * @param len
	 * @return String
	 * @throws IOException
	 */
	public String readStringToBytes(int len) throws IOException
	{
		boolean flag = true;
		if (len <= 0)
			return "";
		// Works like readAnsiString but skips no padding.
		byte[] value = new byte[len];
		int index = len;
		for (int i = 0; i < len; i++)
		{
			value[i] = readByte();
			if (value[i] == 0 && flag)
			{
				index = i;
				flag = false;
			}
		}
		String string = new String(value, 0, index);
		string = string.trim();
		return string;
	}
	
	public byte[] readBytes(int len) throws IOException
	{
		byte[] array = new byte[len];
		readFully(array);
		return array;
	}
	
	/**
	 * 根据字节长度进行4字节对齐读取
	 * @param byteLen
	 * @throws IOException
	 */
	private void readPadData(int byteLen) throws IOException
	{
		int count = RoseTools.getPadCount(byteLen);
		skipBytes(count );	
	}
	
}
