package app.core;

import java.io.Serializable;

public abstract class IntArraySource implements Serializable {
    public abstract int[] getIndices();

    public abstract IndexCursor getCursor();
}
