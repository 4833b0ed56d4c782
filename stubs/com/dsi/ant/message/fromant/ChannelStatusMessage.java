// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.ChannelState;

/** The radio's answer to a channel status request. */
public class ChannelStatusMessage {
    private final ChannelState channelState;

    public ChannelStatusMessage(ChannelState channelState) {
        this.channelState = channelState;
    }

    public ChannelState getChannelState() {
        return channelState;
    }
}
