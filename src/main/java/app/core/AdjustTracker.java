/*
 * Keeps one shared tracker that decides when to send app-session, core-activity, registration and
 * purchase events to the Adjust SDK, and counts activity lifecycle callbacks to tell a real trip
 * to the background from a screen rotation or a killed app. The lifecycle callbacks maintain
 * activityCount, createdActivityCount, appPaused and pausedTimestamp. AnalyticsTracker.trackScreen
 * reads those flags to choose whether to send an AppSession. activityStarted sends CoreActivity,
 * first opening a session that trackScreen deferred to it. trackEvent turns a CustomData snapshot
 * from buildCustomData into an AdjustEvent and carries the pro status forward from one sent event
 * to the next.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class AdjustTracker implements ActivityLifecycleListener {
   /**
    * Shared instance, created lazily here and by AnalyticsTracker whenever it is null, with no
    * synchronization.
    */
   public static AdjustTracker instance;
   /**
    * True from activityStarted until activityStopped; trackScreen sends no session while a
    * measurement runs.
    */
   public boolean activityRunning;
   /**
    * Set by activityStarted and cleared only when the app is detected as killed, so it outlives a
    * single measurement.
    */
   public boolean sessionRunning;
   /**
    * True once an AppSession has been sent; cleared by logout and app kill, and re-set by
    * trackScreen inside the five-minute window.
    */
   public boolean appSessionActive;
   /**
    * Limits CoreActivity to one send per session; every AppSession send resets it to false.
    */
   public boolean coreActivityTracked;
   String currentScreen;
   /**
    * Started minus stopped activities; zero or less after a stop means no activity of the app is
    * visible.
    */
   int activityCount;
   public Context context;
   /**
    * Set by trackScreen when the main screen returns after a pause during a running session, and
    * consumed by the next activityStarted.
    */
   public boolean nextCoreActivityNewSession;
   /**
    * While true the uidt parameter is left out, and the next main-screen visit forces a new
    * AppSession.
    */
   boolean userLoggedOut;
   /**
    * Created minus destroyed activities; reaching zero while paused is treated as the app being
    * killed.
    */
   private int createdActivityCount;
   // -1 until the pro status of a tracked event is known, then 1 for pro and 0 otherwise
   private int previousProStatus = -1;
   boolean appPaused = false;
   /**
    * Wall-clock milliseconds when the app went to the background with a session active, or -1 when
    * there is none.
    */
   public long pausedTimestamp = -1L;
   /**
    * Starts at 1, Android's portrait value, and follows each rotation seen in onActivityStopped.
    */
   private int lastOrientation = 1;
   /**
    * When true the next main-screen visit sends no AppSession; the register screen and an app kill
    * clear it.
    */
   boolean skipNextSession = false;
   /**
    * User id at the last AppSession; a different current id makes trackScreen force a new session.
    */
   String lastUserId;

   public AdjustTracker() {
      // Seeding from the current user means a first main-screen visit by that user goes through
      // the pause checks rather than forcing a session as a user switch.
      this.lastUserId = UserSession.getInstance().userId.get().toString();
   }

   public static AdjustTracker getInstance() {
      if(instance == null) {
         instance = new AdjustTracker();
      }

      return instance;
   }

   /**
    * A measurement, the app's core activity, starts: it is tracked once per session, and after a
    * pause that left a session running it opens a new session first.
    */
   public final void activityStarted() {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         this.activityRunning = true;
         this.sessionRunning = true;
         if(this.nextCoreActivityNewSession) {
            this.nextCoreActivityNewSession = false;
            // The session goes out before the CoreActivity, and resetting coreActivityTracked
            // keeps the CoreActivity below from being suppressed as a duplicate.
            this.trackEvent("AppSession", buildCustomData(this.context));
            this.coreActivityTracked = false;
         }

         this.trackEvent("CoreActivity", buildCustomData(this.context));
      }
   }

   /**
    * The measurement ended; the session it belongs to keeps running.
    */
   public final void activityStopped() {
      // sessionRunning stays true, so trackScreen still treats the session as running after the
      // measurement ends.
      this.activityRunning = false;
   }

   /**
    * Builds a fresh snapshot of user, time zone, app version, pro status, device and UTM values
    * for one event; purchase fields are filled in by the caller.
    */
   public static CustomData buildCustomData(Context context) {
      UserSession profile = UserSession.getInstance();
      CustomData data = new CustomData();
      data.schemaVersion = 1;
      String userId = profile.userId.get().toString();
      String userKey;
      // An empty user id is stored as null, so no empty id string is sent.
      if(userId.equals("")) {
         userKey = null;
      } else {
         userKey = userId;
      }

      data.userId = userKey;
      int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
      // negative offsets bring their own sign and need one more digit of width
      String format = rawOffset >= 0 ? "%s%02d:00" : "%s%03d:00";
      String sign = rawOffset < 0 ? "" : "+";
      // TimeUnit truncates toward zero: 3,600,000 ms gives "+01:00", -18,000,000 ms gives
      // "-05:00", and a +5:30 offset of 19,800,000 ms gives "+05:00".
      long hours = TimeUnit.HOURS.convert((long)rawOffset, TimeUnit.MILLISECONDS);
      data.timezoneOffset = String.format(format, sign, Long.valueOf(hours));
      String version = AppEnvironment.getInstance().version.versionName;
      int end;
      // Keeps the text before the first '@', so "3.2.1@beta" becomes "3.2.1"; a version without
      // '@' is kept whole.
      if(version.indexOf('@') == -1) {
         end = version.length();
      } else {
         end = version.indexOf('@');
      }

      data.appVersion = version.substring(0, end);
      data.isPro = AppEnvironment.getInstance().configuration.isPro();
      data.deviceName = Build.MODEL;
      // 9 = emulator, 2 = tablet, 1 = phone, 0 = device without telephony
      int deviceClass;
      // A model name containing "sdk" or "Emulator" wins over every other check, and the tablet
      // check wins over the telephony check.
      if(!Build.MODEL.contains("sdk") && !Build.MODEL.contains("Emulator")) {
         if(CommonUtils.isTablet(context)) {
            deviceClass = 2;
         } else {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, a device with no telephony radio.
            if(telephonyManager.getPhoneType() != 0) {
               deviceClass = 1;
            } else {
               deviceClass = 0;
            }
         }
      } else {
         deviceClass = 9;
      }

      data.deviceClassId = deviceClass;
      data.utmCampaign = UtmParameters.userCampaign.get();
      data.utmSource = UtmParameters.userSource.get();
      data.utmMedium = UtmParameters.userMedium.get();
      data.utmContent = UtmParameters.userContent.get();
      data.utmTerm = UtmParameters.userTerm.get();
      data.premiumTrigger = UtmParameters.premiumTrigger.get();
      return data;
   }

   /**
    * Sends one named event. CoreActivity goes out at most once until the next AppSession, and an
    * event whose name has no Adjust token is logged but not sent to Adjust.
    */
   public final void trackEvent(String eventName, CustomData data) {
      if(data == null) {
         Logger.forTag("AdjustTracker").log("no custom data field");
      }

      // Until an event carrying data has been sent, no php parameter is added; after that,
      // previousPro reports the pro status recorded when the last event was sent.
      if(data != null && this.previousProStatus == -1) {
         data.previousPro = null;
         int status = -1;
         if(data.previousPro != null) {
            if(data.previousPro.booleanValue()) {
               status = 1;
            } else {
               status = 0;
            }
         }

         this.previousProStatus = status;
      } else if(data != null) {
         data.previousPro = Boolean.valueOf(this.previousProStatus == 1);
      }

      // Passes every event except a CoreActivity that was already sent in this session.
      if(!"CoreActivity".equals(eventName) || !this.coreActivityTracked) {
         if("CoreActivity".equals(eventName) && !this.coreActivityTracked) {
            this.coreActivityTracked = true;
         }

         // An AppSession closes any pending pause window, marks the session active and records the
         // user, whom trackScreen compares against later.
         if("AppSession".equals(eventName)) {
            this.pausedTimestamp = -1L;
            this.appSessionActive = true;
            this.lastUserId = UserSession.getInstance().userId.get().toString();
         }

         String trackedMessage = "Tracked " + eventName;
         Logger.forTag("AdjustTracker").log(trackedMessage);
         // Each event name maps to its own Adjust token from configuration; null means the name is
         // not sent to Adjust.
         String eventToken = AppEnvironment.getInstance().configuration.getAdjustEventToken(eventName);
         if(eventToken != null) {
            AdjustEvent event = new AdjustEvent(eventToken);
            if(data != null) {
               event.addCallbackParameter("cv", String.valueOf(data.schemaVersion));
               if(!this.userLoggedOut) {
                  event.addCallbackParameter("uidt", data.userId);
               }

               event.addCallbackParameter("tzo", data.timezoneOffset);
               event.addCallbackParameter("appv", data.appVersion);
               event.addCallbackParameter("chp", String.valueOf(data.isPro));
               if(data.previousPro != null) {
                  event.addCallbackParameter("php", String.valueOf(data.previousPro));
               }

               event.addCallbackParameter("dna", data.deviceName);
               event.addCallbackParameter("dcid", String.valueOf(data.deviceClassId));
               // Purchases add the product id, and the premium trigger only when the product id
               // contains "gold".
               if("InAppPurchase".equals(eventName)) {
                  event.addCallbackParameter("iap", data.productId);
                  if(data.productId.contains("gold")) {
                     event.addCallbackParameter("ptr", data.premiumTrigger);
                  }
               }

               event.addCallbackParameter("ucam", data.utmCampaign);
               event.addCallbackParameter("usrc", data.utmSource);
               event.addCallbackParameter("umed", data.utmMedium);
               event.addCallbackParameter("ucon", data.utmContent);
               event.addCallbackParameter("uter", data.utmTerm);
            }

            // Purchase events take revenue and currency from data, so they need data filled in as
            // trackPurchase does.
            if("InAppPurchase".equals(eventName)) {
               event.setRevenue(data.revenue, data.currency);
            }

            if(event.isValid()) {
               // SDK exceptions are logged and not rethrown, so a tracking failure never
               // interrupts the caller.
               try {
                  Adjust.trackEvent(event);
               } catch (Exception e) {
                  String errorMessage = "Adjust-Tracking exception " + e.getMessage();
                  Logger.forTag("AdjustTracker").logError(errorMessage);
               }
            }
         }

         if(data != null) {
            // Recorded even when the name had no token, so the next event reports this status as
            // its previous pro status.
            this.previousProStatus = data.isPro ? 1 : 0;
         }

      }
   }

   /**
    * Clearing appSessionActive together with setting the flag lets the next main-screen visit send
    * a fresh session.
    */
   public final void onUserLoggedOut(boolean loggedOut) {
      this.userLoggedOut = loggedOut;
      this.appSessionActive = false;
      String message = "User logged out: " + loggedOut;
      Logger.forTag("AdjustTracker").log(message);
   }

   @Override
   public final void onActivityCreated(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         ++this.createdActivityCount;
      }
   }

   @Override
   public final void onActivityResumed(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         // Adjust's own session timing follows each resume and pause, independent of the
         // AppSession logic here.
         Adjust.onResume();
      }
   }

   @Override
   public final void onActivityPaused(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         Adjust.onPause();
      }
   }

   @Override
   public final void onActivityStopped(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         --this.activityCount;
         // A rotation stops and re-creates the activity; comparing orientation keeps that from
         // counting as a pause, for example portrait 1 changing to landscape 2 only updates
         // lastOrientation.
         int orientation = this.context.getResources().getConfiguration().orientation;
         String orientationMessage = "Orientation: " + orientation;
         Logger.forTag("AdjustTracker").log(orientationMessage);
         if(this.lastOrientation != orientation) {
            Logger.forTag("AdjustTracker").log("App not paused: Orientation changed");
            this.lastOrientation = orientation;
         } else if(this.activityCount <= 0) {
            if(this.appSessionActive) {
               this.pausedTimestamp = System.currentTimeMillis();
            }

            this.appPaused = true;
            String pausedMessage = "App paused, activityCount: " + this.activityCount;
            Logger.forTag("AdjustTracker").log(pausedMessage);
         } else {
            this.appPaused = false;
            String notPausedMessage = "App not paused, activityCount: " + this.activityCount;
            Logger.forTag("AdjustTracker").log(notPausedMessage);
         }
      }

   }

   @Override
   public final void onActivityStarted(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         ++this.activityCount;
         String message = "App started, activityCount: " + this.activityCount;
         Logger.forTag("AdjustTracker").log(message);
      }

   }

   @Override
   public final void onActivityDestroyed(Activity activity) {
      if(AppEnvironment.getInstance().configuration.isAppSessionTrackingEnabled()) {
         --this.createdActivityCount;
         // The last created activity being destroyed while paused counts as a kill, and all
         // session state is reset so the next launch starts fresh; remaining started activities
         // are logged as an error.
         if(this.appPaused && this.createdActivityCount <= 0) {
            if(this.activityCount > 0) {
               String message = "App killed, activitycount: " + this.activityCount;
               Logger.forTag("AdjustTracker").logError(message);
            } else {
               Logger.forTag("AdjustTracker").log("App killed");
            }

            this.pausedTimestamp = -1L;
            this.appSessionActive = false;
            this.sessionRunning = false;
            this.activityRunning = false;
            this.skipNextSession = false;
            this.currentScreen = "";
            this.appPaused = false;
         }
      }

   }

   public static final class AttributionListener implements OnAttributionChangedListener {
      final AdjustTracker adjustTracker;

      public AttributionListener(AdjustTracker tracker) {
         this.adjustTracker = tracker;
      }

      @Override
      public final void onAttributionChanged(AdjustAttribution attribution) {
      }
   }
}
