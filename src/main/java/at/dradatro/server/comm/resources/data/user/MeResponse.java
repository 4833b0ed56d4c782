/*
 * Read-only users/me answer: a nested UserInfo pairs profile data with settings, alongside the
 * notifications, promotion, products and an abilities map, none of them written by shown code.
 */
package at.dradatro.server.comm.resources.data.user;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.HashMap;
import java.util.List;

/**
 * Answer of users/me: the user's profile and settings, notifications, promotion, products and
 * abilities.
 */
public class MeResponse {
    private UserInfo userInfo;
    private List<Notification> notifications;
    /**
     * Same type as the promotion in the apps/me answer.
     */
    private RedeemPromoCodeResponse promotion;
    private ProductSettings products;
    /**
     * Declared as HashMap rather than Map; its values are Boolean wrappers, so get returns null
     * both for a missing key and for a key mapped to null.
     */
    private HashMap<String, Boolean> abilities;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public RedeemPromoCodeResponse getPromotion() {
        return promotion;
    }

    public ProductSettings getProducts() {
        return products;
    }

    public HashMap<String, Boolean> getAbilities() {
        return abilities;
    }

    /**
     * The user's profile and settings.
     */
    public static class UserInfo {
        /**
         * The profile data and the settings can each be null independently of the other.
         */
        private UserData userData;
        private UserSettings userSettings;

        public UserData getUserData() {
            return userData;
        }

        public UserSettings getUserSettings() {
            return userSettings;
        }
    }
}
