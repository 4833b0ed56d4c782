// Stand-in for the ANT radio SDK (the ANT radio service and its channel API), which no registry
// serves: the radio is a device. It carries the messages a caller gives it.
package com.dsi.ant.message;

/** The radio's channel event codes (the third byte of a channel event message). */
public enum EventCode {
    /**
     * Only two of the ANT SDK's event codes exist here, so every other raw value gives UNKNOWN.
     */
    RX_SEARCH_TIMEOUT(0x01),
    RX_FAIL_GO_TO_SEARCH(0x08),
    UNKNOWN(-1);

    private final int rawValue;

    EventCode(int rawValue) {
        this.rawValue = rawValue;
    }

    public static EventCode create(int rawValue) {
        for (EventCode code : values()) {
            if (code.rawValue == rawValue) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
