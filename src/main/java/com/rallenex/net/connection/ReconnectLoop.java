/*
 * Keeps a SocketConnection connected on its own thread. run connects with graded retry delays,
 * sends the connect message and waits until the link drops. It then pauses for the restore delay,
 * calls restore and starts again, until stop clears running. The client's reader thread delivers
 * each server message to update, which publishes status changes to this loop's observers and lets
 * the subclass handle the response. On a down status, update disconnects the client and wakes the
 * waiting run thread. Observers get false at the start of each connection cycle and after the loop
 * halts.
 */
package com.rallenex.net.connection;

import com.rallenex.AppLog;
import com.rallenex.observer.Observable;
import com.rallenex.observer.ObservableBase;
import com.rallenex.observer.Observer;

public abstract class ReconnectLoop extends ObservableBase implements Observer, Runnable {
	protected ConnectionState state;
	private volatile boolean running;
	/**
	 * True from the start of run until it halts; update only wakes the run thread while it is set.
	 */
	private boolean connected;
	private int retryCount = 0;
	private SocketConnection client;
	/**
	 * Last status sent to observers; it is null until the first message, so the first status is
	 * always published.
	 */
	private Boolean lastStatus;
	
	
	protected ReconnectLoop(SocketConnection client) {
		this.client =  client;
		lastStatus = null;
	}
	
	protected void setState(ConnectionState newState) {
		state = newState;
	}
	
	protected abstract String getConnectMessage();
	protected abstract String getTag();
	protected abstract boolean checkStatus(Object response);
	protected abstract void handleResponse(Object response);
	protected abstract int getRestoreDelay();
	protected abstract void restore();
	protected abstract int[] getRetryLimits();
	protected abstract int[] getRetryDelays();

	
	//When client receives a message from server
	@Override
	public void update(Observable observable, Object data) {
		synchronized (this) {
			boolean status = checkStatus(data);
			if(lastStatus == null || lastStatus != status) {
				notifyObservers(status);
				lastStatus = status;
			}
			handleResponse(data);
			// Status is read again because handleResponse may change what checkStatus reports for
			// the same response.
			status = checkStatus(data);
			if(!status) {
				// Disconnecting makes isSocketConnected false, which is what the wait loop in run
				// tests after it wakes.
				if (this.client.isSocketConnected())
				{
					this.client.disconnect();
				}
				
				if (connected )
				{
					AppLog.instance.log(getTag(), "Status Down, Notify");
					synchronized (this) {
						notify();
					}
				}
			}
		}
	}
	
	public void stop() {
		AppLog.instance.log(getTag(),"Stop");
		running = false;
		client.disconnect();
		
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	@Override
	public void run() {
		AppLog.instance.log(getTag(),"Run " + Thread.currentThread().getId());
		running = true;
		this.client.addObserver(this);
		this.connected = true;
		while (running)
		{
			notifyObservers(false);
			AppLog.instance.log(this.getTag(),"Connecting " + Thread.currentThread().getId());
		    setState(ConnectionState.CONNECTING);
		    
		    while(running) {	    
		    	if(client.connect()) {
		    		break;
		    	} else {
		    		// Example with limits {3, 10} and delays {1000, 5000}: retryCount 2 matches
		    		// both, and index 0, scanned last, gives 1000 ms. retryCount 5 matches only
		    		// index 1, giving 5000 ms. retryCount 10 matches none and leaves -1.
		    		int time = -1;
		    		// The last matching retry limit, scanning backwards, picks the delay
		    		for (int i = getRetryLimits().length -1; i >= 0; i--)
		    	    	if (retryCount < getRetryLimits()[i])
		    	    	{
		    	    		time = getRetryDelays()[i];
		    	    	}

		    		// Once every limit is passed, retrying stops: the send below fails on the
		    		// unconnected client, retryCount is reset, and the cycle moves on to the
		    		// restore delay and restore().
		    		if (time == -1)
		    		{
		    			
		    			break;
		    		}
	    			if (running) {
	    				try {
	    					AppLog.instance.log(getTag(),"Reconnect Timer: " + time + " " + retryCount + " " + Thread.currentThread().getId());
	    					Thread.sleep(time);
	    				} catch (java.lang.InterruptedException e) {}
	    				// An interrupted sleep is ignored and still counts as a retry.
	    				retryCount++;
	    			}
		    	}
		    }
		      
		    if (running) {
		    	// After a connect, the next outage starts again from the first retry delay.
		    	retryCount = 0;
	    	    if (client.sendMessage(this.getConnectMessage())) {
	    		    setState(ConnectionState.CONNECTED);
	    		    try {
	    		    	synchronized (this) {
	    		    		AppLog.instance.log(getTag(),"Wait " + Thread.currentThread().getId());
	    		    		// Blocks until update() sees a down status, disconnects the client and notifies;
	    		    		// a down status seen before this point leaves nothing to wait for.
	    		    		while (client.isSocketConnected()) {
	    		    			wait();
	    		    		}
	    		    		AppLog.instance.log(getTag(),"Notified " + Thread.currentThread().getId());
						}
	    		    } catch (java.lang.InterruptedException e) {}
	    	    } else {
	    	    	AppLog.instance.log(getTag(),"Connect Message Failed " + Thread.currentThread().getId());
	    	    }			    		    
	    	    
	    		// The restore delay applies both after the link drops and after a failed connect
	    		// message, and it is skipped when it is not positive.
	    		int delay = getRestoreDelay();
	    	    setState(ConnectionState.DISCONNECTED);
	    	    if (running) {
	    	    	
	    	    
						if ( delay > 0) {
							try {
							Thread.sleep(delay);
							} catch (java.lang.InterruptedException e) {}
						}
						AppLog.instance.log(getTag(),"Restoring " + Thread.currentThread().getId());
						restore();
	
	    	    }
		    }
		}
		setState(ConnectionState.DISCONNECTED);
		AppLog.instance.log(getTag(),"Halt " + Thread.currentThread().getId());

		// connected is cleared before the final false, so a late update no longer notifies a
		// halted loop.
		connected = false;
		notifyObservers(false);
	}
}
