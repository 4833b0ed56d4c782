// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message.fromant;

/** The kinds of message the radio sends on a channel. */
public enum MessageFromAntType {
    /**
     * This stub has three of the ANT SDK's message types; the SDK defines more.
     */
    BROADCAST_DATA, ACKNOWLEDGED_DATA, CHANNEL_EVENT
}
