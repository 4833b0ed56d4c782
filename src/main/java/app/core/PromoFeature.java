package app.core;

public final class PromoFeature {
    public Boolean flag;
    public Long amount;

    /**
     * The primitive arguments are boxed, so both fields start out non-null.
     */
    public PromoFeature(boolean flag, long amount) {
        this.flag = flag;
        this.amount = amount;
    }
}
