/*
 * Sends login, registration, purchase, screen and generic events to Google Analytics, Firebase
 * Analytics, Adjust through AdjustTracker, and the ApptimizeUtil and PushWooshHelper helpers, each
 * gated by configuration flags that are read once in the constructor or checked again per call.
 * ensureGaTracker and ensureFirebase create their clients on first use and push user identity and
 * profile values, and Google Analytics gets them again whenever the membership status changes.
 * trackScreen also runs the app-session decision for AdjustTracker, using the pause, user and
 * session flags that its lifecycle callbacks keep, before dropping repeated screens for the other
 * back ends.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.Toast;

import com.dradatro.android.heartrate.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradatro.android.common.ProjectConfiguration;

import gueei.binding.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsTracker implements OnboardingTracker {
   /**
    * Last screen passed on to PushWooshHelper, Google Analytics and Firebase; a repeat of it is
    * not sent again.
    */
   public String currentScreen;
   /**
    * Membership status at the last Google Analytics app view; a change makes ensureGaTracker send
    * a new one.
    */
   private String lastUserStatus;
   protected Tracker gaTracker;
   protected FirebaseAnalytics firebaseAnalytics;
   /**
    * Only when true does showDebugToast display anything.
    */
   protected boolean debugToastsEnabled = false;
   protected boolean appSessionTrackingEnabled = true;
   protected boolean googleAnalyticsEnabled = false;
   protected boolean firebaseEnabled = false;
   protected boolean developerVersion = false;

   /**
    * The flags are copied once here; methods that call the configuration directly see later
    * changes, these fields do not.
    */
   public AnalyticsTracker() {
      ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
      this.appSessionTrackingEnabled = configuration.isAppSessionTrackingEnabled();
      this.googleAnalyticsEnabled = configuration.isGoogleAnalyticsTrackingEnabled();
      this.firebaseEnabled = configuration.isFirebaseAnalyticsEnabled();
      this.developerVersion = configuration.isDeveloperVersion();
   }

   @Override
   public final void trackLogin(Activity activity, int loginType, String label) {
      // ensureGaTracker runs first and may create the tracker and send an app view even when
      // loginType is -1. This mapping differs from loginMethodName: type 5 has its own name here,
      // and unknown types give "none" rather than "skip".
      if(this.ensureGaTracker(activity) && loginType != -1) {
         String method;
         switch(loginType) {
         case 1:
            method = "dradatro";
            break;
         case 2:
            method = "facebook";
            break;
         case 3:
            method = "gplus";
            break;
         case 4:
            method = "skip";
            break;
         case 5:
            method = "docomo";
            break;
         default:
            method = "none";
         }

         this.trackEvent(activity, "login", method, label, null);
      }

      // Every login sends the two general events; only types 1 to 3 add a provider-specific one.
      if(AppEnvironment.getInstance().configuration.isApptimizeEnabled()) {
         if(ApptimizeUtil.instance == null) {
            ApptimizeUtil.instance = new ApptimizeUtil();
         }

         ApptimizeUtil apptimize = ApptimizeUtil.instance;
         apptimize.sendEvent("login_registration_done");
         apptimize.sendEvent("existing_user_login_done");
         switch(loginType) {
         case 1:
            apptimize.sendEvent("existing_user_login_done_email");
            break;
         case 2:
            apptimize.sendEvent("existing_user_login_done_facebook");
            break;
         case 3:
            apptimize.sendEvent("existing_user_login_done_google");
         }
      }

      // Runs whatever the flags are.
      PushWooshHelper.trackUserSwitch();
   }

   @Override
   public final void trackLoginConflict(Activity activity, int loginType) {
      // Every conflict, whenever Google Analytics is ready, sends an event labelled
      // conflicting_user.
      if(this.ensureGaTracker(activity)) {
         this.trackEvent(activity, "login", loginMethodName(loginType), "conflicting_user", null);
      }

      if(this.ensureGaTracker(activity) && loginType != -1) {
         if(AppSession.settings == null) {
            AppSession.settings = new SessionSettings();
         }

         Observable conflictingUserLogin = AppSession.settings.conflictingUserLogin;
         // The error event with the conflicting user id goes out only while the flag is false, and
         // setting it means later conflicts send only the event above.
         if(!((Boolean)conflictingUserLogin.get()).booleanValue()) {
            conflictingUserLogin.set(Boolean.valueOf(true));
            if(AppSession.settings == null) {
               AppSession.settings = new SessionSettings();
            }

            // The stored int id is widened to long to serve as the event value.
            Long value = (long)AppSession.settings.conflictingUserId.get().intValue();
            this.trackEvent(activity, "login", loginMethodName(loginType), "error.conflicting_user", value);
         }
      }

   }

   @Override
   public final void trackRegistration(Activity activity, int loginType) {
      // The snapshot is built even when session tracking is off; Adjust failures are swallowed so
      // registration continues.
      CustomData data = AdjustTracker.buildCustomData((Context)activity);
      if(this.appSessionTrackingEnabled) {
         try {
            if(AdjustTracker.instance == null) {
               AdjustTracker.instance = new AdjustTracker();
            }

            AdjustTracker.instance.trackEvent("Registration", data);
         } catch (Exception e) {
            ;
         }
      }

      if(AppEnvironment.getInstance().configuration.isApptimizeEnabled()) {
         if(ApptimizeUtil.instance == null) {
            ApptimizeUtil.instance = new ApptimizeUtil();
         }

         ApptimizeUtil apptimize = ApptimizeUtil.instance;
         // Events add up by day: day 0 sends two, day 1 adds the _ex0 pair, and day 2 or later
         // adds the _ex1 pair too, so day 3 sends six; a negative count sends none.
         int daysSinceStart = CommonUtils.getDaysSinceStart();
         if(daysSinceStart == 0) {
            apptimize.sendEvent("login_registration_done");
            apptimize.sendEvent("new_user_registration_done");
         } else if(daysSinceStart == 1) {
            apptimize.sendEvent("login_registration_done");
            apptimize.sendEvent("new_user_registration_done");
            apptimize.sendEvent("login_registration_done_ex0");
            apptimize.sendEvent("new_user_registration_done_ex0");
         } else if(daysSinceStart >= 2) {
            apptimize.sendEvent("login_registration_done");
            apptimize.sendEvent("new_user_registration_done");
            apptimize.sendEvent("login_registration_done_ex0");
            apptimize.sendEvent("new_user_registration_done_ex0");
            apptimize.sendEvent("login_registration_done_ex1");
            apptimize.sendEvent("new_user_registration_done_ex1");
         }

         switch(loginType) {
         case 1:
            apptimize.sendEvent("new_user_registration_done_email");
            break;
         case 2:
            apptimize.sendEvent("new_user_registration_done_facebook");
            break;
         case 3:
            apptimize.sendEvent("new_user_registration_done_google");
         }
      }

      PushWooshHelper.trackUserSwitch();
   }

   /**
    * Returns whether Google Analytics can be used, false when it is disabled or the context is
    * null. The first use picks the staging or live id by developerVersion, creates the tracker and
    * sends an identity app view; later calls send another view only when the membership status has
    * changed.
    */
   protected final boolean ensureGaTracker(Context context) {
      boolean ready;
      if(this.googleAnalyticsEnabled && context != null) {
         if(this.gaTracker == null) {
            String trackingId;
            if(this.developerVersion) {
               trackingId = context.getString(R.string.flavor_google_analytics_id_staging);
            } else {
               trackingId = context.getString(R.string.flavor_google_analytics_id_live);
            }

            String appName = context.getString(R.string.flavor_google_analytics_app_name);
            if(trackingId == null) {
               ready = false;
            } else {
               this.gaTracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
               this.gaTracker.setAppName(appName);
               this.sendGaAppView();
               ready = true;
            }
         } else if(!UserSession.getInstance().membershipStatus.get().equals(this.lastUserStatus)) {
            this.sendGaAppView();
            ready = true;
         } else {
            ready = true;
         }
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Creates the Firebase client once and sets the user id and profile properties only at that
    * moment; unlike Google Analytics, later status changes are not pushed.
    */
   private boolean ensureFirebase(ContextWrapper contextWrapper) {
      boolean ready;
      if(this.firebaseEnabled && contextWrapper != null) {
         if(this.firebaseAnalytics == null) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(contextWrapper);
            if(this.firebaseEnabled) {
               UserSession profile = UserSession.getInstance();
               String userId = null;
               if(profile.isLoggedIn()) {
                  userId = profile.userId.get().toString();
                  this.firebaseAnalytics.setUserId(userId);
               }

               if(profile.isLoggedIn()) {
                  Date firstLogin = new Date(profile.userLoginDate.get().longValue());
                  // The login timestamp is in milliseconds and is formatted as yyyy-MM-dd in the
                  // US locale.
                  String firstLoginDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(firstLogin);
                  this.firebaseAnalytics.setUserProperty("dradatro_first_login", firstLoginDate);
                  this.firebaseAnalytics.setUserProperty("dradatro_age", String.valueOf(profile.getAge()));
                  this.firebaseAnalytics.setUserProperty("dradatro_gender", profile.gender.get());
                  this.firebaseAnalytics.setUserProperty("dradatro_status", profile.membershipStatus.get());
                  if(userId != null) {
                     this.firebaseAnalytics.setUserProperty("dradatro_user_id", userId);
                  }
               } else {
                  this.firebaseAnalytics.setUserProperty("dradatro_status", "logged_out");
               }
            }
         }

         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Attaches the user id and custom dimensions 1 to 4 and 7 to an app view, or only dimension 4
    * as "logged_out"; it needs gaTracker already created, as ensureGaTracker ensures, and records
    * lastUserStatus for change detection.
    */
   private void sendGaAppView() {
      if(!this.googleAnalyticsEnabled) {
         return;
      }

      UserSession profile = UserSession.getInstance();
      String userId = null;
      if(profile.isLoggedIn()) {
         userId = profile.userId.get().toString();
      }

      this.gaTracker.set("&uid", userId);
      this.lastUserStatus = profile.membershipStatus.get();
      if(profile.isLoggedIn()) {
         Date firstLogin = new Date(profile.userLoginDate.get().longValue());
         HitBuilders.AppViewBuilder builder = (new HitBuilders.AppViewBuilder()).setCustomDimension(1, (new SimpleDateFormat("yyyy-MM-dd")).format(firstLogin)).setCustomDimension(2, String.valueOf(profile.getAge())).setCustomDimension(3, profile.gender.get()).setCustomDimension(4, profile.membershipStatus.get());
         if(userId != null) {
            builder.setCustomDimension(7, userId);
         }

         this.gaTracker.send(builder.build());
      } else {
         this.gaTracker.send((new HitBuilders.AppViewBuilder()).setCustomDimension(4, "logged_out").build());
      }
   }

   /**
    * Type 4 and every unknown type map to "skip".
    */
   private static String loginMethodName(int loginType) {
      switch(loginType) {
      case 1:
         return "dradatro";
      case 2:
         return "facebook";
      case 3:
         return "gplus";
      case 4:
         return "skip";
      default:
         return "skip";
      }
   }

   /**
    * Needs AdjustTracker's context to be set; otherwise it logs an error and sends nothing. The
    * purchase fields are added to a fresh snapshot before the InAppPurchase event.
    */
   public void trackPurchase(Context context, String currency, double revenue, String productId, String orderId) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         if(AdjustTracker.instance == null) {
            AdjustTracker.instance = new AdjustTracker();
         }

         AdjustTracker tracker = AdjustTracker.instance;
         if(tracker.context == null) {
            Logger.forTag("AdjustTracker").logError("AdjustTracker not initialized");
            return;
         }

         CustomData data = AdjustTracker.buildCustomData(tracker.context);
         data.productId = productId;
         data.currency = currency;
         data.revenue = revenue;
         if(AdjustTracker.instance == null) {
            AdjustTracker.instance = new AdjustTracker();
         }

         AdjustTracker.instance.trackEvent("InAppPurchase", data);
      }

   }

   @Override
   public final void trackScreen(Activity activity, String screen) {
      if(this.appSessionTrackingEnabled) {
         if(AdjustTracker.instance == null) {
            AdjustTracker.instance = new AdjustTracker();
         }

         AdjustTracker tracker = AdjustTracker.instance;
         tracker.currentScreen = screen;
         String screenMessage = "Current screen: " + screen;
         Logger.forTag("AdjustTracker").log(screenMessage);
         String userId = UserSession.getInstance().userId.get().toString();
         // decides whether showing this screen starts a new app session
         boolean trackSession;
         // Checks run in order: only the main screen can start a session; then a pending skip, a
         // logout, or a different user since the last session decide it; for the same user the
         // running-session and pause flags decide.
         if(!"main".equals(tracker.currentScreen)) {
            // The register screen clears a pending skip, so the main screen after registration can
            // start a session.
            if("register".equals(tracker.currentScreen)) {
               tracker.skipNextSession = false;
            }

            String notMainMessage = "No Session tracked: Not on mainscreen: " + tracker.currentScreen;
            Logger.forTag("AdjustTracker").log(notMainMessage);
            trackSession = false;
         } else if(tracker.skipNextSession) {
            tracker.skipNextSession = false;
            trackSession = false;
         } else if(tracker.userLoggedOut) {
            tracker.userLoggedOut = false;
            tracker.appPaused = false;
            trackSession = true;
         } else if(tracker.lastUserId.equals(userId)) {
            // While a measurement session is running, a pause does not send now; the next
            // activityStarted opens the new session before its CoreActivity.
            if(tracker.sessionRunning) {
               if(tracker.activityRunning) {
                  Logger.forTag("AdjustTracker").log("No Session tracked: Activity running");
                  trackSession = false;
               } else if(tracker.appPaused) {
                  tracker.nextCoreActivityNewSession = true;
                  tracker.appPaused = false;
                  Logger.forTag("AdjustTracker").log("No Session tracked: Next CoreActivity will track new Session");
                  trackSession = false;
               } else if(tracker.appSessionActive) {
                  Logger.forTag("AdjustTracker").log("No Session tracked: AppSession active");
                  trackSession = false;
               } else {
                  trackSession = false;
               }
            } else if(tracker.appPaused) {
               // Example: paused 2 minutes ago, 120,000 ms, so the 300,000 ms window is still
               // open, no session is sent and the old one stays active; after 6 minutes with one
               // activity open, a new session goes out.
               if(tracker.pausedTimestamp != -1L && tracker.pausedTimestamp + 300000L > System.currentTimeMillis()) {
                  Logger.forTag("AdjustTracker").log("No Session tracked: 5 minutes not passed");
                  tracker.appSessionActive = true;
                  trackSession = false;
               } else if(tracker.activityCount > 1) {
                  Logger.forTag("AdjustTracker").log("No Session tracked: multiple screens open");
                  trackSession = false;
               } else {
                  tracker.appSessionActive = false;
                  tracker.appPaused = false;
                  trackSession = true;
               }
            } else if(tracker.appSessionActive) {
               Logger.forTag("AdjustTracker").log("No Session tracked: AppSession active");
               trackSession = false;
            } else {
               trackSession = true;
            }
         } else {
            trackSession = true;
         }

         // Each new session resets coreActivityTracked so its first CoreActivity is sent.
         if(trackSession) {
            tracker.trackEvent("AppSession", AdjustTracker.buildCustomData(tracker.context));
            tracker.coreActivityTracked = false;
         }
      }

      // The Adjust session logic above runs even for a repeated screen; only the other back ends
      // skip repeats.
      if(this.currentScreen != null && this.currentScreen.equals(screen)) {
         return;
      }

      this.currentScreen = screen;
      if(PushWooshHelper.isEnabled()) {
         PushWooshHelper.trackScreenOpen(activity, screen);
      }

      String message = "screen:" + screen;
      this.showDebugToast(activity, message);
      // This flag gates both Google Analytics and Firebase here, so Firebase screen views also
      // need Google Analytics enabled.
      if(!this.googleAnalyticsEnabled) {
         return;
      }

      Logger.forTag("DradatroCommonTracker").log(message);
      if(this.ensureGaTracker(activity)) {
         this.gaTracker.setScreenName(screen);
         this.gaTracker.send((new HitBuilders.AppViewBuilder()).build());
      }

      if(this.ensureFirebase(activity)) {
         Bundle params = new Bundle();
         params.putString("screen_name", screen);
         this.firebaseAnalytics.logEvent("screen_view", params);
      }
   }

   @Override
   public final void trackScreenEvent(Activity activity, RequestOptions options) {
      if(PushWooshHelper.isEnabled()) {
         if(options.enabled) {
            PushWooshHelper.postEvent(activity, options.label, options.extras);
            return;
         }

         PushWooshHelper.sendTags(options.extras);
      }

   }

   @Override
   public final void trackEvent(ContextWrapper contextWrapper, String category, String action, String label, Long value) {
      String message = "event: category:" + category + "   action: " + action + "  label: " + label + " value:" + value;
      this.showDebugToast(contextWrapper, message);
      if(!this.googleAnalyticsEnabled && !this.firebaseEnabled) {
         return;
      }

      Logger.forTag("DradatroCommonTracker").log(message);
      if(this.ensureGaTracker(contextWrapper)) {
         HitBuilders.EventBuilder builder = (new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(label);
         if(value != null) {
            builder.setValue(value.longValue());
         }

         this.gaTracker.send(builder.build());
      }

      if(this.ensureFirebase(contextWrapper)) {
         Bundle params = new Bundle();
         if(value != null) {
            params.putLong("value", value.longValue());
         }

         params.putString("label", label);
         params.putString("action", action);
         this.firebaseAnalytics.logEvent(category, params);
      }
   }

   @Override
   public final void trackTamperDetection(Application application) {
      // ensureGaTracker runs again inside trackEvent; the Application is not an Activity, so no
      // debug toast appears.
      if(this.ensureGaTracker(application)) {
         this.trackEvent(application, "tamper_detection", "", "", null);
      }

   }

   /**
    * Only Activity contexts can show a toast, posted to their UI thread; other contexts show
    * nothing, and scheduling errors are logged.
    */
   protected final void showDebugToast(final Context context, final String message) {
      if(this.debugToastsEnabled) {
         if(context instanceof Activity) {
            try {
               ((Activity)context).runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                  }
               });
            } catch (Exception e) {
               String errorMessage = e.getMessage();
               Logger.forTag("DradatroCommonTracker").log(errorMessage);
               return;
            }
         }

      }
   }
}
