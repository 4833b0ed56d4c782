/*
 * Read-only holder of one untyped gold value; callers must cast the Object it returns.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * The products a promotion or the user holds.
 */
public class ProductSettings {
    private Object gold;

    public Object getGold() {
        return gold;
    }
}
