/*
 * Picks the base address for service calls. A non-empty custom address in the session wins while
 * expert mode is on; otherwise the configured environment chooses the production or staging
 * address.
 */
package app.core;

import android.text.TextUtils;

import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;
import com.dradatro.android.common.util.DradatroBaseApplication;

public final class ApiUrls {
   public static String getApiBaseUrl() {
      // Creates the shared session on first use so the custom address can be read.
      if(AppSession.instance == null) {
         AppSession.instance = new AppState();
      }

      String customUrl = AppSession.instance.apiBaseUrl.get();
      String baseUrl;
      if(!TextUtils.isEmpty(customUrl) && ExpertModeProviderActivity.isExpertModeEnabled(DradatroBaseApplication.getInstance())) {
         baseUrl = customUrl;
      } else if(AppEnvironment.getInstance().configuration.useProductionEnvironment()) {
         baseUrl = "https://production.service.example/webapps/services";
      } else {
         baseUrl = "https://staging.service.example/webapps/services";
      }

      return baseUrl;
   }
}
