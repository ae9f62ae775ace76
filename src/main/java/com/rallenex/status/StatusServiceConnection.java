/*
 * Tracks the status socket service for its owning controller: the binder is converted to the
 * service interface on connect and dropped on disconnect, so a null service field means no live
 * binding.
 */
package com.rallenex.status;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rallenex.socket.IStatusSocketService;
import com.rallenex.socket.StatusSocketStub;

class StatusServiceConnection implements ServiceConnection {

    IStatusSocketService service;
    final StatusController controller;

    StatusServiceConnection(StatusController owner) {
        controller = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder boundService) {
        service = StatusSocketStub.asInterface(boundService);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        service = null;
    }


}
