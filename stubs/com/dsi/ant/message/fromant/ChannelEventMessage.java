// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ipc.AntMessageParcel;

/** A channel event: content is channel number, 1 (an RF event), event code. */
public class ChannelEventMessage {
    private final EventCode eventCode;

    public ChannelEventMessage(AntMessageParcel antParcel) {
        this.eventCode = EventCode.create(antParcel.getMessageContent()[2] & 0xFF);
    }

    public EventCode getEventCode() {
        return eventCode;
    }
}
