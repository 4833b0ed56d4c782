/*
 * Applies the server's profile response to local state. onSuccess first checks that the response
 * belongs to the user already stored in UserSession. It then copies profile data and settings into
 * the session and queues server notifications and any promotion welcome text in the shared
 * MessageQueue. Promotion and product data go to the app configuration, and the device account is
 * updated. onPostSuccess is the hook run after all of that; onError only logs, and on 401, 402 or
 * 403 it flags the device account for a pending update.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;
import at.dradatro.server.comm.resources.data.user.UserSettings;

import com.dradatro.android.common.util.DradatroBaseApplication;

import java.util.List;

public class MeResponseListener implements RequestCallback {
    private final Context context;
    private final UserSession session;

    /**
     * The ContextWrapper is kept for the DeviceAccountHandler lookups, and the session singleton
     * is captured once at construction.
     */
    public MeResponseListener(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.session = UserSession.getInstance();
    }

    @Override
    public void onSuccess(int i, Object obj) {
        String str = "SSO MRL";
        Logger.tag(str).debug("MeResponseListener > onSuccess");
        // Anything other than a MeResponse leaves state untouched and is only logged as an error
        // in the else branch.
        if (obj instanceof MeResponse) {
            MeResponse meResponse = (MeResponse) obj;
            // The response must carry user info, since both user data and settings are read from
            // it without a check.
            UserData userData = meResponse.getUserInfo().getUserData();
            UserSettings userSettings = meResponse.getUserInfo().getUserSettings();
            RedeemPromoCodeResponse promotion = meResponse.getPromotion();
            ProductSettings products = meResponse.getProducts();
            // The response is applied only if the stored id is set, is not -1, and equals the
            // response id widened from int to long. For example, stored 42L against response 42
            // passes, while stored -1 fails. A mismatch is logged and everything below is skipped,
            // onPostSuccess included.
            Long userId = this.session.userId.get();
            if (userId == null || userId.longValue() == -1 || !userId.equals(Long.valueOf((long) userData.getId().intValue()))) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("MeResponseListener > loggedInUserId does not match to the one from response! ");
                stringBuilder.append(userId);
                stringBuilder.append(" != ");
                stringBuilder.append(userData.getId());
                String stringBuilder2 = stringBuilder.toString();
                Logger.tag(str).error(stringBuilder2);
                return;
            }
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("MeResponseListener > userData: ");
            stringBuilder3.append(userData.toString());
            Logger.tag(str).debug(stringBuilder3.toString());
            // Session fields are overwritten from the response before any notification is
            // processed.
            this.session.updateFromUserData(userData);
            this.session.uidt.set(userData.getUidt());
            // A null list is skipped, and each entry becomes at most one queued message.
            List<Notification> notifications = meResponse.getNotifications();
            if (notifications != null) {
                for (Notification notification : notifications) {
                    String notificationTitle;
                    // HTML notifications become link items whose URL is first passed through
                    // processMobileUrl; the item is queued only when that URL is non-null and
                    // non-empty.
                    if ("text/html".equals(notification.getNotificationType())) {
                        String processMobileUrl = CommonUtils.processMobileUrl(DradatroBaseApplication.getInstance(), notification.getNotificationUrl());
                        // The shared queue is created lazily at each use, so whichever block runs
                        // first creates it.
                        if (MessageQueue.instance == null) {
                            MessageQueue.instance = new MessageQueue();
                        }
                        MessageQueue messageQueue = MessageQueue.instance;
                        notificationTitle = notification.getNotificationTitle();
                        boolean z = processMobileUrl == null || processMobileUrl.length() == 0;
                        if (!z) {
                            // LinkItem is an inner class, so it is created through the queue
                            // instance it belongs to.
                            MessageQueue.LinkItem linkItem = messageQueue.new LinkItem(notificationTitle, processMobileUrl);
                            messageQueue.items.add(linkItem);
                        }
                    } else {
                        // Any other type becomes a full message with title, text, action link
                        // name, action link and the image fetched from the notification image URL.
                        Drawable downloadDrawable = CommonUtils.downloadDrawable(notification.getNotificationImageUrl());
                        if (MessageQueue.instance == null) {
                            MessageQueue.instance = new MessageQueue();
                        }
                        MessageQueue messageQueue2 = MessageQueue.instance;
                        String notificationTitle2 = notification.getNotificationTitle();
                        String notificationText = notification.getNotificationText();
                        String actionLinkName = notification.getActionLinkName();
                        // notificationTitle is reused here to hold the action link, which is
                        // passed as the fourth argument.
                        notificationTitle = notification.getActionLink();
                        DradatroBaseApplication.getInstance();
                        messageQueue2.addMessage(notificationTitle2, notificationText, actionLinkName, notificationTitle, downloadDrawable);
                    }
                }
            }
            // A missing or null connection flag is stored as false, so a null in the response
            // clears an earlier true.
            if (userSettings != null) {
                this.session.myFitnessPalConnected.set(Boolean.valueOf(userSettings.getMyFitnessPalConnected() != null && userSettings.getMyFitnessPalConnected().booleanValue()));
                this.session.isJawboneConnected.set(Boolean.valueOf(userSettings.getJawboneConnected() != null && userSettings.getJawboneConnected().booleanValue()));
            }
            // Promotion features are set before the welcome text is queued; a null or empty
            // welcome message queues nothing, even when a title is present.
            if (promotion != null) {
                AppEnvironment.getInstance().configuration.validateAndSetPromoFeatures(promotion);
                if (MessageQueue.instance == null) {
                    MessageQueue.instance = new MessageQueue();
                }
                MessageQueue messageQueue3 = MessageQueue.instance;
                String welcomeTitle = promotion.getWelcomeTitle();
                String welcomeMessage = promotion.getWelcomeMessage();
                if (!(welcomeMessage == null || welcomeMessage.equals(""))) {
                    MessageQueue.TextItem textItem = messageQueue3.new TextItem(welcomeTitle, welcomeMessage);
                    messageQueue3.items.add(textItem);
                }
            }
            // Called for every matching response, including one whose products value is null.
            AppEnvironment.getInstance().configuration.validateAndSetProductFeatures(products);
            // Default flags are cleared only after all session fields are set; then the device
            // account is updated and onPostSuccess runs last, so an override sees the fully
            // updated state.
            this.session.clearDefaultFlags();
            DeviceAccountHandler.getInstance(this.context).updateUserData(userData);
            onPostSuccess();
        } else {
            Logger.tag(str).error("MeResponseListener > response NOT instanceof MeResponse");
        }
    }

    /**
     * Only logs at debug level; the exception argument is not logged.
     */
    @Override
    public void onError(int i, Exception exception, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MeResponseListener > getUsersMe onError: ");
        stringBuilder.append(str);
        stringBuilder.append(" status: ");
        stringBuilder.append(i);
        Logger.tag("SSO MRL").debug(stringBuilder.toString());
        // Statuses 401, 402 and 403 set hasPendingUpdate on the device account; any other status
        // only logs.
        if (i == 402 || i == 401 || i == 403) {
            DeviceAccountHandler.getInstance(this.context).hasPendingUpdate = true;
        }
    }

    /**
     * Extension point run last in a successful, matching onSuccess; the base version only logs.
     */
    public void onPostSuccess() {
        Logger.tag("SSO MRL").debug("MeResponseListener > onPostSuccess");
    }
}
