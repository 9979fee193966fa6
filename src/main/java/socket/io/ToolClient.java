/*
 * Connects to a command server over TCP and runs request/response commands over one socket.
 * start() opens the socket, wraps its streams and launches a daemon reader thread running run().
 * ExecuteCommand() records a pending CmdResult in m_cmdList, writes a ClientHeader plus an
 * optional body, then blocks until the reader thread finds a reply with the same tag and wakes it.
 * Replies whose command carries ToolCmd.CMD_MASK_MID are progress messages and are handed to the
 * callback set by SetCommandCallBack instead of ending a command.
 */
package socket.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import mha.GreenActivation;

import socket.base.SocketInputStream;
import socket.base.SocketOutputStream;
import socket.base.SocketSerializable;
import socket.struct.ClientActInfo;
import socket.struct.ClientHeader;

import sys.ActTool;

public class ToolClient implements Runnable
{
	/**
	 * Must equal the port ToolServer listens on; both default to 7380.
	 */
	public static int port = 7380;
	private static ToolClient instance = null;
	public static ToolClient GetInstance()
	{
		if (instance == null)
			instance = new ToolClient();
		return instance;
	}
	
	// thread
	private Thread m_thread = null;
	/**
	 * Returns false if the connect or stream setup fails, and true once the reader thread is
	 * running; calling it again first tears down any previous connection.
	 */
	public boolean start(String target)
	{
		// stop old first
		if (dis != null || dos != null)
			stop();
		
		// connect to server
		Socket sk = null;
		try {
			sk = new Socket();
			InetSocketAddress address = new InetSocketAddress(target, port);
			// The 5000 ms timeout bounds only the connect; later reads block with no timeout.
			sk.connect(address, 5000);	// timeout 5s
		} catch (Exception e) {
			ActTool.PrintException(e);
			if (sk != null) {
				try {
					sk.close();
				} catch (Exception ex) {
				}
			}
			return false;
		}
		// get stream
		try {
			dis = new SocketInputStream(sk.getInputStream());
			dos = new SocketOutputStream(sk.getOutputStream());
		} catch (IOException e) {
			ActTool.PrintException(e);
			return false;
		}
		
		// start thread
		Thread t = new Thread(this);
		t.setDaemon(true);
		// Set before the thread starts so that an ExecuteCommand issued right after start() is
		// queued instead of failing at once with -1.
		m_reading = true;
		t.start();
		m_thread = t;
		return true;
	}
	
	/**
	 * Closing the streams makes the reader thread's blocking read fail, which ends run(); the loop
	 * below then polls every 100 ms until that thread has exited.
	 */
	public void stop()
	{
	    // Exception printing is switched off so the expected read failure during shutdown is not
	    // reported; the previous setting is restored at the end.
	    boolean oldShow = ActTool.g_ShowException;
	    ActTool.g_ShowException = false;
	    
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
		
		ActTool.g_ShowException = oldShow;
	}
	
	/**
	 * One in-flight command: m_tag pairs it with its reply, m_event is the monitor the caller
	 * waits on, and m_done becomes true once m_result and m_obj are final.
	 */
	public class CmdResult
	{
		public int m_cmd;
		public int m_tag;
		public int m_result;
		public Object m_event;
		public boolean m_done = false;
		public SocketSerializable m_obj;
		public boolean isSuccess()
		{
			// Only 0 counts as success; -1 is used locally when no reply can ever arrive.
			if (m_result == 0)
				return true;
			return false;
		}
	}
	/**
	 * Commands sent but not yet answered; also the lock that serialises writes to dos and the
	 * matching of replies.
	 */
	private Vector<CmdResult> m_cmdList = new Vector<CmdResult>(0, 1);
	private boolean m_reading = false;	// the thread still reads results
	
	
	/**
	 * Returns the filled CmdResult after the reply arrives, an item with m_result -1 if the reader
	 * thread has stopped, or null if sending fails or the wait is interrupted.
	 */
	public CmdResult ExecuteCommand(int cmd, SocketSerializable obj)
	{
		ClientHeader head = new ClientHeader(cmd);
		CmdResult item = new CmdResult();	

		synchronized (m_cmdList) {
			// a new command
			item.m_cmd = cmd;
			item.m_tag = head.GetTag();
			item.m_event = new Object();
			// Checked under the same lock the reader takes when it fails, so no command is queued
			// after pending commands have been flushed.
			if (!m_reading) {
				item.m_result = -1;
				return item;
			}
			// Queued before anything is written, so a reply arriving immediately still finds its
			// entry.
			m_cmdList.add(item);
			
			// send command to server
			try {
				// The header's length must equal the body's sizeof, because the receiver rejects a
				// mismatch.
				head.SetDataLen((obj != null)? obj.sizeof(0) : 0);
				head.writeObject(dos, 0);
				if (obj != null)
					obj.writeObject(dos, 0);
			} catch (Exception e) {
				ActTool.PrintException(e);
				return null;
			}
			System.out.println("Send:" + head.GetCmd());
		}
		
		// waiting result
		try {
			synchronized (item.m_event) {
				// The m_done loop covers a notify that happens before this thread reaches wait(),
				// and spurious wakeups.
				while (!item.m_done)
					item.m_event.wait();
			}
		} catch (InterruptedException e) {
			ActTool.PrintException(e);
			return null;
		}
		return item;
	}
	
	
	// thread function
	private SocketInputStream dis = null;
	private SocketOutputStream dos = null;
	
	@Override
	public void run()
	{
		// waiting server results
		try {
			// Runs until any read or parse exception; the catch below then fails every pending
			// command.
			while (true) {
				SocketSerializable obj = null;
				
				ClientHeader head = new ClientHeader();
				head.readObject(dis, 0);
				
				// the data followed
				if (head.GetDataLen() > 0) {
					// get Struct
					obj = ToolCmd.GetStruct(head.GetCmd());
					// read it
					obj.readObject(dis, 0);
					
					// For example, a header announcing 40 bytes while the parsed struct reports 36
					// ends the connection here.
					if (head.GetDataLen() != obj.sizeof(0)) {
						throw new Exception("Cmd data length not match(cmd:" 
								+ head.GetCmd() 
								+ " head length:" + head.GetDataLen() 
								+ " struct:" + obj.getClass() 
								+ " length:" + obj.sizeof(0) + ")");
					}
				}
				
				System.out.println("Recv:" + head.GetCmd());
				
				// is mid result
				if ((head.GetCmd() & ToolCmd.CMD_MASK_MID) != 0) {
					DealCommandMid(head.GetCmd(), obj);
					continue;
				}
				
				// return result: find command and set result
				synchronized (m_cmdList) {
					// A reply whose tag matches no pending entry is dropped silently.
					for (CmdResult item :m_cmdList) {
						if (item.m_tag == head.GetTag()) {
							// set result
							item.m_result = head.GetResult();
							item.m_obj = obj;
							// Removing inside the for-each is followed at once by break, so
							// iteration never resumes on the changed list.
							m_cmdList.remove(item);
							// notify command finished
							synchronized (item.m_event) {
								item.m_done = true;
								item.m_event.notify();
							}
							break;
						}
					}		
				}
			}
		} catch (Exception e) {
			ActTool.PrintException(e);

			// With m_reading false, later ExecuteCommand calls return -1 at once; every waiting
			// caller is woken with result -1.
			synchronized (m_cmdList) {
				m_reading = false;
				for (CmdResult item :m_cmdList) {
					// set result
					item.m_result = -1;
					// notify command finished
					synchronized (item.m_event) {
						item.m_done = true;
						item.m_event.notify();
					}
				}
				m_cmdList.clear();
			}
		}
	}
	
	
	// set Activation info call back function
	private int m_cbCmd = -1;
	private GreenActivation.ICallback m_cbFunc = null;
	/**
	 * Only one command can have a progress callback at a time; a later call replaces the earlier
	 * one.
	 */
	public void SetCommandCallBack(int cmd, GreenActivation.ICallback callback)
	{
		m_cbCmd = cmd;
		m_cbFunc = callback;
	}
	private void DealCommandMid(int cmd, SocketSerializable obj)
	{
		// The mask bit is cleared before comparing, so a registration for TOOL_CMD_DO_ACTIVATION
		// (200) matches an incoming 4296 (4096 | 200).
		if (m_cbCmd != (cmd & ~ToolCmd.CMD_MASK_MID))
			return;
		if (m_cbFunc == null || obj == null)
			return;
		// Only activation progress bodies are forwarded; a message without a body or of any other
		// type is ignored.
		if (!(obj instanceof ClientActInfo))
			return;
		
		ClientActInfo act = (ClientActInfo)obj;
		m_cbFunc.callback(act.GetType(), act.GetMessage());
	}
}
