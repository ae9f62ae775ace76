/*
 * Runs one command on a bound command socket service and reports the outcome through an Android
 * Message. When the binding comes up, onServiceConnected converts the binder to the service
 * interface and calls runCommand with this object as the result listener. onCommandResult then
 * unbinds and fills arg1 and obj before sending the reply. A failed remote call or a lost
 * connection sends it with arg1 -1 instead. Every path clears the reply after sending, so each
 * instance sends it at most once.
 */
package com.rallenex.status;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.rallenex.AppLog;
import com.rallenex.socket.CommandSocketStub;
import com.rallenex.socket.ICommandSocketService;
import com.rallenex.socket.RallenexCommandListenerStub;

import java.lang.ref.WeakReference;

class MessageServiceConnection extends RallenexCommandListenerStub
        implements ServiceConnection {

    private String command;
    private Message replyMessage;
    private ICommandSocketService service;
    /**
     * Held weakly so this connection does not keep the context alive; once the context is
     * collected, unbinding is skipped.
     */
    private WeakReference contextRef;
    final StatusController controller;

    public MessageServiceConnection(StatusController owner, Context context, String command,
                                    Message reply) {
        controller = owner;
        this.command = command;
        replyMessage = reply;
        contextRef = new WeakReference(context);
    }

    @Override
    public void onCommandResult(int resultCode, String result) {
        AppLog.instance.log(StatusController.TAG, "Message Completed: " + resultCode + " " + result);
        // service is set only in onServiceConnected, so a result with no live binding skips
        // unbinding, and an IllegalArgumentException from unbinding an already released connection
        // is swallowed.
        if (service != null) {
            try {
                Context _context = (Context) contextRef.get();
                if (_context != null) {
                    _context.unbindService(this);
                }
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        if (replyMessage != null) {
            // Result codes map to arg1 as follows: -2 becomes 0, -1 stays -1, and any other code
            // such as 5 is copied unchanged; obj always carries the result text.
            switch (resultCode) {
                case -2:
                    replyMessage.arg1 = 0;
                    replyMessage.obj = result;
                    break;

                case -1:
                    replyMessage.arg1 = -1;
                    replyMessage.obj = result;
                    break;

                default:
                    replyMessage.arg1 = resultCode;
                    replyMessage.obj = result;
                    break;
            }

            replyMessage.sendToTarget();
            // Clearing the reply means a later disconnect cannot send the same message a second
            // time.
            replyMessage = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        AppLog.instance.log(StatusController.TAG, "Message Connection is UP!");
        this.service = CommandSocketStub.asInterface(service);
        try {
            this.service.runCommand(command, this);
        } catch (RemoteException e) {
            if (replyMessage != null) {
                replyMessage.arg1 = -1;
                replyMessage.sendToTarget();
                replyMessage = null;
            }
            Context _context = (Context) contextRef.get();
            if (_context != null) {
                _context.unbindService(this);
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        AppLog.instance.log(StatusController.TAG, "Message Connection is DOWN!");
        service = null;
        if (replyMessage != null) {
            replyMessage.arg1 = -1;
            replyMessage.sendToTarget();
            replyMessage = null;
        }
    }
}
