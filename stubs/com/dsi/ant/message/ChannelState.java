// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message;

public enum ChannelState {
    UNASSIGNED, ASSIGNED, SEARCHING, TRACKING
}
