/*
 * Owns one TCP socket at a time, with a reader thread for each connection. connect opens the
 * socket using the subclass's host, port and timeout, starts run on a new thread, then asks
 * onConnected to accept the link. disconnect sends the disconnect message, closes both streams and
 * the socket, and clears them so connect may be called again. The reader thread passes each
 * message from readMessage to observers. When reading ends, it sends them getDefaultResult.
 * Outgoing messages are UTF-8 text ended by a newline.
 */
package com.rallenex.net.connection;

import com.rallenex.AppLog;
import com.rallenex.observer.ObservableBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public abstract class SocketConnection extends ObservableBase implements Runnable {
	protected static final Charset UTF8 = Charset.forName("UTF-8");
	protected static CharsetDecoder utf8Decoder = UTF8.newDecoder();
	
	private Socket mySocket = null;
	private OutputStream output;	
	protected BufferedInputStream input;
	
	protected abstract String getTag();
	protected abstract int getConnectTimeout();
	protected abstract int getReadTimeout();
	public abstract String getHost();
	public abstract int getPort();	
	public abstract Object readMessage();
	public abstract Object getDefaultResult();
	public abstract boolean onConnected();
	public abstract String getDisconnectMessage();
	
	private void finishSession() {
		Object result = getDefaultResult();
		this.close();
		notifyObservers(result);
		
	}

	protected SocketConnection() {
		
	}

	/**
	 * Returns true only after the text, its newline and the flush are all written. A missing
	 * socket or stream, null text or any write exception gives false.
	 */
	protected boolean sendMessage(String text) {
		AppLog.instance.log(getTag(),"sendMessage " + (mySocket != null) + " " + (output !=null)+ " " + text);
		if (mySocket == null) {
			return false;
		}
		else if (!mySocket.isConnected())
		{
			return false;
		}
		else if (output == null)
		{
			return false;
		}
		else if (text == null) {
			return false;
		}
		else {
			boolean result = false;
			try
			{
				if (output != null)
				{
					AppLog.instance.log(getTag(),"Sending: " + text);
					output.write(text.getBytes("UTF-8"));
					output.write('\n');
					output.flush();
					result = true;
				}
			} catch (SocketException e) {} catch (UnsupportedEncodingException e) { e.printStackTrace(); }  catch (IOException e) {e.printStackTrace();}
			return result;
		}		
	}
	
	boolean connect() {
		// A non-null socket means a session is still held, so disconnect must come before another
		// connect.
		if (this.mySocket != null){
			throw new IllegalArgumentException("Tried to Connect when already connected " + Thread.currentThread().getId());
		}
		try {
			InetSocketAddress host_inetsock = new InetSocketAddress(getHost(), getPort());
			mySocket = new Socket();
			AppLog.instance.log(getTag(),"Connecting " + host_inetsock.getHostName() + " " + host_inetsock.getPort());
			mySocket.connect(host_inetsock, getConnectTimeout());
			// The reader thread starts before onConnected runs, so messages may reach observers
			// while onConnected is still deciding.
			input = new BufferedInputStream(mySocket.getInputStream());
			output = mySocket.getOutputStream();
			(new Thread(this)).start();
        AppLog.instance.log(getTag(),"Successful Connect");
		} catch (UnknownHostException e) {	
			AppLog.instance.log(getTag(),"UnknownHostException: " + e.getMessage());
			// Each failure clears mySocket so that connect can be tried again.
			mySocket = null;
			return false;
		} catch (IOException e) {	
			AppLog.instance.log(getTag(),"IOException: " + e.getMessage());
			mySocket = null;
			return false;
		} catch (Exception e) {
			AppLog.instance.log(getTag(),"Exception: " + e.getMessage() + " " + e.getClass().getSimpleName());
			mySocket = null;
			return false;
		}
		if (onConnected()) {
			return true;
		}
		// A connection that onConnected refuses is closed, so connect can be called again.
		disconnect();
		return false;
	}
	
	protected void disconnect() {
		AppLog.instance.log(getTag(),"Disconnecting");
		if (mySocket != null) {
			// The disconnect message is tried first. Whatever happens, the finally block closes
			// input, output and the socket, ignores each close error, and nulls the fields so
			// isSocketConnected turns false.
			try {
				sendMessage(this.getDisconnectMessage());
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {}
				
				input = null;
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {}
				
				output = null;
				try {
					if (mySocket != null) {
						mySocket.close();
					}
				} catch (IOException e) {}
				
				mySocket = null;
			}
		}		
	}
	
	protected boolean isSocketConnected() {
		return  ((mySocket != null) && mySocket.isConnected());
	}
		   
	@Override
	public void run() {
		
		long id = Thread.currentThread().getId();
		
		try {
			AppLog.instance.log(getTag(),"Starting " + id);

			if (mySocket != null)
			{
				// The read timeout is set on the socket before the first readMessage call.
				mySocket.setSoTimeout(getReadTimeout());	
			}
			while (mySocket != null && mySocket.isConnected())
			{
			    Object message = readMessage();
			    
			    // A null message ends reading, and the finally block then reports
			    // getDefaultResult.
			    if (message == null) {
			    	break;
			    }
			    else
			    {
			  		// close() runs before each received message reaches observers.
			  		close();
			  		notifyObservers(message);			    	
			    }
			}
		} catch (SocketException e) {
	
			AppLog.instance.log(getTag(),"Running " + Thread.currentThread().getId() + " SocketException " + e.getMessage());
		} finally {
			// Runs on any exit, including exceptions other than SocketException, so observers get
			// the default result however reading ends.
			finishSession();
		}
AppLog.instance.log(getTag(),"Killed " + id);
	}
}
