/*
 * Service-side command binder: each runCommand call hands the command and its listener, which may
 * be null, to a new SocketTask.
 */
package com.rallenex.socket;

import com.rallenex.socketclient.SocketTask;

class CommandSocketImpl extends CommandSocketStub
{
	final RallenexCommandSocketService service;

	CommandSocketImpl(RallenexCommandSocketService service)
	{
		this.service = service;
	}

	@Override
	public void runCommand(String command, IRallenexCommandListener cb)
	{
		new SocketTask(command, cb).start();
	}

}
