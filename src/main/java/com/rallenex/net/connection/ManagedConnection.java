/*
 * Wraps a ReconnectLoop and subscribes to it in the constructor, so each status the loop publishes
 * passes through update and onStatusChanged to the subclass's setConnected. start runs the loop on
 * a new thread. stop only asks the loop to end; it does not wait for the thread.
 */
package com.rallenex.net.connection;

import com.rallenex.AppLog;
import com.rallenex.observer.Observable;
import com.rallenex.observer.ObservableBase;
import com.rallenex.observer.Observer;

public abstract class ManagedConnection extends ObservableBase implements Observer {
	protected ReconnectLoop runner;
	
	protected ManagedConnection(ReconnectLoop newRunner) {
		runner = newRunner;
		runner.addObserver(this);
	}
	
	protected abstract String getTag();	
	protected abstract void setConnected(boolean c);
	
	//When the runner is notified of a state change
	public void onStatusChanged(Observable observable, Boolean status) {
		setConnected(status);		
	}
	
	//This is the Observer interface
	@Override
	public void update(Observable observable, Object data) {
		// The cast holds because ReconnectLoop only publishes boolean statuses.
		onStatusChanged(observable, (Boolean) data);
	}
	
	
	public void start() {
		AppLog.instance.log(getTag(),"Starting Thread: " + getTag());
		Thread myThread = new Thread(runner);
		myThread.start();		
	}
	
	public void stop() {
		AppLog.instance.log(getTag(),"Killing Thread: " + getTag());
		runner.stop();
		
	}
}
