// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message.ipc;

/**
 * One message from the radio. For data messages the content is the channel number followed by
 * the 8 payload bytes, so an ANT+ page number is at index 1.
 */
public class AntMessageParcel {
    private final byte[] messageContent;

    public AntMessageParcel(byte[] messageContent) {
        this.messageContent = messageContent;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }
}
