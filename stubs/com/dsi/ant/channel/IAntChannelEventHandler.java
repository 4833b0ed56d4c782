// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.channel;

import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

/** Receives what the channel gets from the radio. */
public interface IAntChannelEventHandler {
    void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antParcel);

    void onChannelDeath();
}
