/*
 * Read-only answer object: it exposes a notification list and a promotion through getters only,
 * and no shown code writes either field.
 */
package at.dradatro.server.comm.resources.data.apps;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.List;

/**
 * Answer of apps/me: the user's notifications and promotion.
 */
public class MeResponse {
    private List<Notification> notifications;
    private RedeemPromoCodeResponse promotion;

    /**
     * Returns null, not an empty list, when the field was never filled.
     */
    public List<Notification> getNotifications() {
        return notifications;
    }

    public RedeemPromoCodeResponse getPromotion() {
        return promotion;
    }
}
