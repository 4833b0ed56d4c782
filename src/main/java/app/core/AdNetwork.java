/*
 * Ad networks keyed by a lowercase config name. toString gives that name back, so fromString of it
 * returns the same network; a null or unknown name yields null.
 */
package app.core;

/**
 * The ad networks the app takes ads from, by the name that configurations use.
 */
public enum AdNetwork {
    DFP("dfp");

    private final String name;

    AdNetwork(String name) {
        this.name = name;
    }

    /** The network of that name (any case), null for a name of none. */
    public static AdNetwork fromString(String name) {
        for (AdNetwork network : values()) {
            if (network.name.equalsIgnoreCase(name)) {
                return network;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
