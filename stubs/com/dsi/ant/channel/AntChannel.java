// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.channel;

import android.os.RemoteException;

import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

/**
 * One ANT channel: assigned when made, searching once opened, unassigned once released. Commands
 * on a released channel fail. {@link #receive} hands a message from the radio to the channel's
 * event handler, as the radio service does.
 */
public class AntChannel {
    private ChannelState state = ChannelState.ASSIGNED;
    private IAntChannelEventHandler eventHandler;

    public void setChannelEventHandler(IAntChannelEventHandler eventHandler) throws RemoteException {
        this.eventHandler = eventHandler;
    }

    /**
     * The timeout is ignored here: only the assigned check runs, whereas the ANT SDK sends the
     * timeout to the radio.
     */
    public void setSearchTimeout(LowPrioritySearchTimeout searchTimeout) throws RemoteException, AntCommandFailedException {
        checkAssigned("set search timeout");
    }

    /**
     * This answers the state the stub holds and asks no radio, unlike the ANT SDK.
     */
    public ChannelStatusMessage requestChannelStatus() throws RemoteException, AntCommandFailedException {
        return new ChannelStatusMessage(state);
    }

    public void open() throws RemoteException, AntCommandFailedException {
        checkAssigned("open");
        state = ChannelState.SEARCHING;
    }

    public void release() {
        state = ChannelState.UNASSIGNED;
        eventHandler = null;
    }

    /** A message from the radio on this channel; a released channel passes nothing on. */
    public void receive(MessageFromAntType messageType, AntMessageParcel antParcel) {
        if (eventHandler != null) {
            eventHandler.onReceiveMessage(messageType, antParcel);
        }
    }

    private void checkAssigned(String command) throws AntCommandFailedException {
        if (state == ChannelState.UNASSIGNED) {
            throw new AntCommandFailedException(command + ": channel is not assigned");
        }
    }
}
