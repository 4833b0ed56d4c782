/*
 * Holds the membership values as PreferenceFields next to the gold stores; the public static
 * instance starts null and is assigned from outside.
 */
package app.core;

/**
 * The user's gold membership as the app keeps it: whether the user is gold (set once a purchase
 * is verified), whether that happened just now, and the stores of the gold screens.
 */
public final class GoldUserState {
    public static GoldUserState instance;

    public PreferenceField<Boolean> isGoldUser = new PreferenceField<Boolean>(Boolean.class, "isGoldUser", false);
    public PreferenceField<Boolean> isNewGoldUser = new PreferenceField<Boolean>(Boolean.class, "isNewGoldUser", false);
    public PurchasedGoldStore purchasedGoldStore;
    public GoldTracking tracking;
    public GoldTracking pageCountStore;

    public void setGoldUser(boolean goldUser) {
        // Writes only isGoldUser; isNewGoldUser is left as it is.
        isGoldUser.set(goldUser);
    }
}
