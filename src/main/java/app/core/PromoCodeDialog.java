/*
 * Lets the user redeem a promo code. The dialog lists the promo features that are currently valid
 * and prefills any pending code stored in AppSession.preferences. On submit it checks connectivity
 * and input, then either accepts a special code that the configuration validates itself or sends
 * the code to the server. The server callback clears the stored code, then either shows an error
 * dialog chosen by the returned id or hands the response to validatePromoFeatures. That method
 * stores the features, closes both dialogs and shows a summary, and showPendingPromo runs the same
 * submission without showing the dialog.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.heartrate.R;
import com.dradatro.android.heartrate.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** [UI]: PromoCodeDialog */
public final class PromoCodeDialog extends CustomDialog implements View.OnClickListener {

   /**
    * Created only when a server submission starts, so it stays null before then. It is dismissed
    * on the UI thread by either the error path or validatePromoFeatures.
    */
   private ProgressDialog progressDialog;

   /**
    * Prefills the code field when a pending code is stored, and forces the soft keyboard visible
    * so the code can be edited at once.
    */
   @Override
   public final void show() {
      super.show();

      if (AppSession.preferences == null) {
         AppSession.preferences = new AppState();
      }
      if (AppSession.preferences.promoCode.get().isEmpty() == false) {
         String promoCode;

         if (AppSession.preferences == null) {
            AppSession.preferences = new AppState();
         }
         promoCode = AppSession.preferences.promoCode.get();

         ((EditText) contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setText(promoCode);
      }

      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
   }

   public PromoCodeDialog(Activity a) {
      super(a);
   }

   /**
    * Inflates the layout, wires the submit button to this listener and writes one bullet per
    * feature that is enabled and either has validUntil of -1 or expires later than now.
    */
   @Override
   protected final View createView() {
      View view;
      TextView featureView;
      StringBuilder stringBuilder;
      String featureName;
      PromoFeature feature;
      Map<String, PromoFeature> promoFeatures;

      view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_redeem_promo, null);
      view.findViewById(R.id.popup_redeem_promo_submit).setOnClickListener(this);

      featureView = (TextView) view.findViewById(R.id.popup_redeem_promo_active_features_txt);
      stringBuilder = new StringBuilder();
      promoFeatures = PromoFeatureHelper.getInstance(activity).features;
      for (String key : promoFeatures.keySet()) {
         feature = promoFeatures.get(key);
         if (feature.enabled && (feature.validUntil == -1 || feature.validUntil > System.currentTimeMillis())) {
            featureName = PromoFeatureHelper.getFeatureName(activity, key);
            stringBuilder.append("* "+featureName);

            // The outer check already requires enabled, so this suffix is added exactly when
            // validUntil is not -1. It appends the valid_until resource text and the expiry millis
            // formatted as day.month.year.
            if (!(feature.enabled && feature.validUntil == -1)) {
               stringBuilder.append(" ("+activity.getString(R.string.valid_until)+" "+new SimpleDateFormat("dd.MM.yyyy").format(feature.validUntil)+")");
            }
            stringBuilder.append("\n");
         }
      }
      // The dash is written only for an empty map. A map whose entries are all disabled or expired
      // leaves the text empty.
      if (promoFeatures.isEmpty()) {
         stringBuilder.append("-\n");
      }

      featureView.setText(stringBuilder.toString());

      return view;
   }

   /**
    * Only the submit button is registered in createView, so any other id falls through with no
    * action.
    */
   @Override
   public final void onClick(View view) {
      Logger.forTag("dradatro").debug("promo::onclick");
      switch (view.getId()) {
         case R.id.popup_redeem_promo_submit:
            submitPromoCode();
            break;
      }
   }

   /**
    * Runs its checks in order, and each can end the call early: connectivity, a non-empty code,
    * then the special-promo check. Only after all three does it send the server request.
    */
   private void submitPromoCode() {
      NetworkInfo networkInfo;
      boolean hasNetworkConnection;

      hasNetworkConnection = false;

      // A null active network leaves hasNetworkConnection false, and a connecting network counts
      // as connected.
      networkInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (networkInfo != null) {
         hasNetworkConnection = networkInfo.isConnectedOrConnecting();
      }

      if (!hasNetworkConnection) {
         Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
         return;
      }

      final String token;

      token = ((EditText) contentView.findViewById(R.id.popup_redeem_promo_edt_code)).getText().toString();

      if (token == null || token.equals("")) {
         Toast.makeText(getContext(), R.string.promocode_invalid, Toast.LENGTH_SHORT).show();
         return;
      }

      ProjectConfiguration configuration = AppEnvironment.getInstance().configuration;
      // A code accepted here is handled locally: the dialog closes if it is still showing, and no
      // progress dialog or server call follows. The stored pending code is not cleared on this
      // path.
      if (configuration.checkAndValidateSpecialPromo(token)) {
         if (activity != null && activity.isFinishing() != true && this != null && this.isShowing()) {
            try {
               // dismiss can throw IllegalArgumentException when the window is already detached,
               // so it is swallowed.
               this.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
         }
         return;
      }

      // It is not cancelable, so the user cannot back out while the request runs. Only the
      // callback paths close it.
      progressDialog = new ProgressDialog(activity);
      progressDialog.setMessage(activity.getString(R.string.promocode_validating));
      progressDialog.setCancelable(false);
      progressDialog.show();

      // The callback posts every view change through runOnUiThread, so it does not depend on which
      // thread delivers the result.
      ServerApi.redeemPromoCode(new RedeemPromoRequest(token, activity), new RequestCallback() {
         @Override
          public final void onSuccess(int requestId, Object data) {
            RedeemPromoCodeResponse promoCodeResponse;
            promoCodeResponse = null;

            // The stored pending code is cleared only for a response of the expected type. Any
            // other response is handled as a generic server error.
            if (data != null && data instanceof RedeemPromoCodeResponse) {
               promoCodeResponse = (RedeemPromoCodeResponse)data;

               if (AppSession.preferences == null) {
                  AppSession.preferences = new AppState();
               }
               // Clearing the stored code stops show and showPendingPromo from offering or
               // resubmitting it later.
               AppSession.preferences.promoCode.set("");

               activity.runOnUiThread(new Runnable() {
                  @Override
                   public final void run() {
                     setPromoCodeText("");
                     ((EditText) contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setHint(activity.getString(R.string.promocode_input_hint));
                  }
               });
            }

            // A null response or one of another type is handled like an error.
            if (promoCodeResponse == null) {
               // requestId 0 matches no named case in onError, so the generic server-error dialog
               // is shown. That path also clears the field and dismisses the progress dialog.
               onError(0, null, null);
               return;
            }
            // No caller set is passed, so the summary lists the newly set features plus gold
            // membership when the response carries it.
            validatePromoFeatures(promoCodeResponse, null);
         }

         @Override
          public final void onError(final int requestId, Exception exception, String response) {
            Logger.forTag("PromoCodeDialog").debug("promoCodeDialog::onError!");
            activity.runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  AppState prefs;
                  Dialog dialog;

                  prefs = AppSession.preferences;
                  if (prefs == null) {
                     prefs = AppSession.preferences = new AppState();
                  }
                  // The stored code is cleared on every failure too, so a rejected code is not
                  // resubmitted by showPendingPromo.
                  AppSession.preferences.promoCode.set("");
                  setPromoCodeText("");
                  ((EditText) contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setHint(activity.getString(R.string.promocode_input_hint));

                  // Dismiss the progress dialog
                  if (activity != null && activity.isFinishing() != true && progressDialog != null && progressDialog.isShowing()) {
                     try {
                        progressDialog.dismiss();
                     } catch (IllegalArgumentException e) {}
                  }

                  // Only the default branch assigns a dialog here, because the named codes already
                  // showed theirs inside the switch.
                  dialog = null;
                  switch (requestId) {
                     case -500:
                         DialogHelper.createDialogFromResources(activity, R.string.error_redeem_promocode_title, R.string.network_error, R.string.ok).show();
                         break;
                     case 1:
                         DialogHelper.createDialogFromResources(activity, R.string.error_redeem_promocode_title, R.string.promocode_unknown, R.string.ok).show();
                         break;
                     case 2:
                         DialogHelper.createDialogFromResources(activity, R.string.error_redeem_promocode_title, R.string.promocode_used, R.string.ok).show();
                         break;
                     case 3:
                         DialogHelper.createDialogFromResources(activity, R.string.error_redeem_promocode_title, R.string.promocode_invalid, R.string.ok).show();
                         break;
                     default:
                         dialog = DialogHelper.createDialogFromResources(activity, R.string.error_redeem_promocode_title, R.string.network_error_server, R.string.ok);
                         break;
                   }

                   if (dialog != null) {
                     dialog.show();
                   }
               }
            });
         }
      });
   }

   /**
    * Builds the summary on the calling thread: a header, one bullet per feature name returned by
    * validateAndSetPromoFeatures, then the activeFeatures entries, then a footer.
    */
   public final void validatePromoFeatures(RedeemPromoCodeResponse promoCodeResponse, Set<String> activeFeatures) {
      Logger.forTag("PromoCodeDialog").info("PromoCodeDialog::validatePromoFeatures!");

      String title;
      String message;
      StringBuffer features;
      PromoFeatureHelper promoFeatureHelper;

      promoFeatureHelper = PromoFeatureHelper.getInstance(activity);

      features = new StringBuffer();
      Set<String> newFeatures = promoFeatureHelper.validateAndSetPromoFeatures(promoCodeResponse).keySet();
      title = activity.getString(R.string.dialog_promocode_top);
      features.append(title+"\n\n");
      for (String s : newFeatures) {
        String s2 = promoFeatureHelper.getFeatureName(activity, s);
        features.append("* "+s2+"\n");
      }

      // A gold product replaces any caller-supplied activeFeatures with a single gold-membership
      // entry, so a passed set is dropped in that case.
      if (promoCodeResponse.getProducts() != null && promoCodeResponse.getProducts().getGold() != null) {
         activeFeatures = new HashSet<String>();
         activeFeatures.add(getContext().getString(R.string.settings_gold_membership));
      }
      if (activeFeatures != null) {
         for (String s : activeFeatures) {
            features.append("* " + s + "\n");
         }
      }

      message = features.append("\n"+activity.getString(R.string.dialog_promocode_bot)).toString();
      // Runs after validateAndSetPromoFeatures has stored the features, on the caller's thread
      // rather than through runOnUiThread.
      AppEnvironment.getInstance().configuration.updateUi(getContext());

      // The progress dialog and this dialog are both closed before the summary appears. The
      // summary is skipped when the activity is null or finishing.
      activity.runOnUiThread(new Runnable() {
         @Override
          public final void run() {
            Dialog prompt;

            // Dismiss the progress dialog
            if (activity != null && activity.isFinishing() != true && progressDialog != null && progressDialog.isShowing()) {
               try {
                  progressDialog.dismiss();
               } catch (IllegalArgumentException e) {}
            }

            // Dismiss this dialog
            if (activity != null && activity.isFinishing() != true && PromoCodeDialog.this != null && PromoCodeDialog.this.isShowing()) {
               try {
                  PromoCodeDialog.this.dismiss();
               } catch (IllegalArgumentException e) {}
            }

            // Show
            if (activity == null) {
               prompt = null;
            } else {
               prompt = DialogHelper.createDialog(activity, activity.getString(R.string.settings_promocode), message, activity.getString(R.string.ok), new PromoCodeDismissListener());
            }
            if (prompt != null && !activity.isFinishing()) {
               prompt.show();
            }
         }
      });
   }

   /** Mutator: Set the promo-code text */
   public final void setPromoCodeText(String str) {
      ((EditText) contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setText(str);
   }

   /**
    * Resubmits a pending stored code. The instance is never shown and only carries the code field
    * for submitPromoCode, so any prompts come from the submission paths. Nothing happens when no
    * code is stored.
    */
   public static void showPendingPromo(MainActivity activity) {
      PromoCodeDialog promoCodeDialog;

      if (AppSession.preferences == null) {
         AppSession.preferences = new AppState();
      }

      if (AppSession.preferences.promoCode.get().isEmpty() == false) {
         promoCodeDialog = new PromoCodeDialog(activity);

         if (AppSession.preferences == null) {
            AppSession.preferences = new AppState();
         }
         String code = AppSession.preferences.promoCode.get();

         ((EditText) promoCodeDialog.contentView.findViewById(R.id.popup_redeem_promo_edt_code)).setText(code);

         // Once the server answers, both callback paths clear the stored code, so a later call
         // finds it empty and does nothing.
         promoCodeDialog.submitPromoCode();
         return;
      }
   }
}
