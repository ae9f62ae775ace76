/*
 * Status binder whose updateStatus makes the owning service's monitor reconnect.
 */
package com.rallenex.socket;

class StatusSocketImpl extends StatusSocketStub
{
	final RallenexStatusSocketService service;

	StatusSocketImpl(RallenexStatusSocketService service)
	{
		this.service = service;
	}

	@Override
	public void updateStatus()
	{
		service.statusMonitor.reconnect();
	}

}
