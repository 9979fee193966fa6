/*
 * Listens for one tool client at a time and feeds each incoming command to
 * ActTool.DoServerCommand. start() binds the port and runs run() on a daemon thread, which accepts
 * a client, reads header and body pairs in a loop, and on any error closes that client and goes
 * back to accepting. SendResult and SendMidResult write replies on the current client's output
 * stream; SendResult reuses the request header so the tag the client waits on is echoed back. The
 * GUI is told when a client session begins and ends.
 */
package socket.io;

import gui.GuiMain;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DataFormatException;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;
import socket.struct.ClientHeader;

import sys.ActTool;

public class ToolServer implements Runnable
{
	public static int port = 7380;
	private static ToolServer instance = null;
	public static ToolServer GetInstance()
	{
		if (instance == null)
			instance = new ToolServer();
		return instance;
	}
	
	// thread
	private Thread m_thread = null;
	/**
	 * Returns false if the port cannot be bound; any previous listener and client are shut down
	 * first.
	 */
	public boolean start()
	{
		// stop old first
		ServerSocket s = null;
		stop();
		
		// working
		ActTool.g_ShowException = false;
		
		// listening
		try {
			s = new ServerSocket();
			// Binds to the wildcard address, so clients on any interface can connect.
			s.bind(new InetSocketAddress(port));
		} catch (Exception e) {
			ActTool.PrintException(e);
			if (s != null) {
				try {
					s.close();
				} catch (Exception ex) {
				}
			}
			return false;
		}
		m_socket = s;
		
		// start thread
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		m_thread = t;
		return true;
	}
	
	/**
	 * Closing the listening socket makes accept() in run() throw, which ends the thread that the
	 * loop below waits for.
	 */
	public void stop()
	{
		ActTool.g_ShowException = false;
		
		// clear client first
		clearClient();
	
		// stop server
		if (m_socket != null) {
			try {
				m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_socket = null;
		}
		
		// waiting thread exit
		if (m_thread != null) {
			while (m_thread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			m_thread = null;
		}
		
		// Re-enables exception printing unconditionally, whatever the setting was before start().
		ActTool.g_ShowException = true;
	}

	private void clearClient()
	{
		// stop client
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
			}
			dis = null;
		}
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
			}
			dos = null;
		}
	}

	/**
	 * Reports whether a client is currently connected, not whether the listener is bound.
	 */
	public boolean isRunning()
	{
		if (dis != null && dos != null)
			return true;
		return false;
	}
	
	
	/**
	 * Adds the CMD_MASK_MID bit so the client routes this to its progress callback; it gets a
	 * fresh tag and result 0.
	 */
	public void SendMidResult(int cmd, SocketSerializable obj)
	{
		ClientHeader head = new ClientHeader(cmd | ToolCmd.CMD_MASK_MID);
		head.SetResult(0);
		if (obj != null)
			head.SetDataLen(obj.sizeof(0));
		else
			head.SetDataLen(0);
		try {
			// result header
			head.writeObject(dos, 0);
			// data needed
			if (obj != null)
				obj.writeObject(dos, 0);
			System.out.println("Send mid:" + head.GetCmd());
		} catch (IOException e) {
			ActTool.PrintException(e);
		} catch (DataFormatException e) {
			ActTool.PrintException(e);
		}
	}
	
	/**
	 * Overwrites result and length on the request's own header, which keeps its tag, so the client
	 * can match this reply to its pending command.
	 */
	public void SendResult(ClientHeader head, int result, SocketSerializable obj)
	{
		head.SetResult(result);
		if (obj != null)
			head.SetDataLen(obj.sizeof(0));
		else
			head.SetDataLen(0);
		try {
			// result header
			head.writeObject(dos, 0);
			// data needed
			if (obj != null)
				obj.writeObject(dos, 0);
			System.out.println("Send result:" + head.GetCmd());
		} catch (IOException e) {
			ActTool.PrintException(e);
		} catch (DataFormatException e) {
			ActTool.PrintException(e);
		}
	}
	

	// thread function
	private ServerSocket m_socket = null;
	private SocketInputStream dis = null;
	private SocketOutputStream dos = null;
	
	@Override
	public void run()
	{
		Socket s;
		// waiting Client
		try {
			while (true) {
				// Drops the streams of the previous session before blocking for the next client.
				clearClient();
				s = m_socket.accept();
				
				// get stream
				try {
					dis = new SocketInputStream(s.getInputStream());
					dos = new SocketOutputStream(s.getOutputStream());
				} catch (IOException e) {
					ActTool.PrintException(e);
					continue;
				}
				
				// Bracketed by ServerEnd below, which runs however the inner loop ends.
				GuiMain.GetInstance().ServerBegin();
								
				// handle
				try {
					// Any exception, such as the client closing the socket or an unknown command,
					// is swallowed and simply ends this session.
					while (true) {
						
						SocketSerializable struct = null;
						
						ClientHeader head = new ClientHeader();
						head.readObject(dis, 0);
						
						// the data followed
						if (head.GetDataLen() > 0) {
							// get Struct
							struct = ToolCmd.GetStruct(head.GetCmd());
							// read it
							struct.readObject(dis, 0);
							
							// A length mismatch means the stream is out of step, so the session is
							// dropped rather than resynchronised.
							if (head.GetDataLen() != struct.sizeof(0)) {
								ActTool.PrintException(new Exception("Cmd data length not match(cmd:" 
										+ head.GetCmd() 
										+ " head length:" + head.GetDataLen() 
										+ " struct:" + struct.getClass() 
										+ " length:" + struct.sizeof(0) + ")"));
								// Client Command format exception
								break;
							}
						}
						
						System.out.println("Recv:" + head.GetCmd());

						ActTool.DoServerCommand(head, struct);
					}
				} catch (Exception e) {
					
				}
				// close the client streams
				clearClient();
				
				GuiMain.GetInstance().ServerEnd();
			}
		} catch (Exception e) {
			ActTool.PrintException(e);
		}
	}
}
