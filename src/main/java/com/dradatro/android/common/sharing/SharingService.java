/*
 * Runs social sharing to Twitter and Facebook on an IntentService worker and reports the outcome
 * in one notification slot. A first intent (task 0) obtains the combined post texts, from the
 * server or built locally, and publishes them as a sticky SocialPostLoadedEvent. A task 2 intent
 * carries the job's response, options, status and data back into onHandleIntent, which posts to
 * each pending provider. Twitter is posted within the same call and Facebook through
 * FacebookPostListener. Both paths end in onSharingDone, which shows a success notification or an
 * error notification whose retry action resends the whole job as a new task 2 intent. The mutable
 * SharingStatus inside each SharingJob is the state these steps share and carry across retries.
 */
package com.dradatro.android.common.sharing;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dradatro.android.heartrate.R;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;

import com.dradatro.android.heartrate.activities.base.HeartRateBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.ApiPath;
import app.core.AdvertisingIdStore;
import app.core.AppEnvironment;
import app.core.FacebookHelper;
import app.core.FacebookSetup;
import app.core.HeartRateSummaryRequest;
import app.core.Logger;
import app.core.MessageFormatter;
import app.core.NotificationHelper;
import app.core.RequestCallback;
import app.core.ServerApi;
import app.core.SharingErrorEvent;
import app.core.SharingInfo;
import app.core.SharingOptions;
import app.core.SharingRequest;
import app.core.SharingStatus;
import app.core.SocialLoginFactory;
import app.core.SocialLoginHelper;
import app.core.SocialPostLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SharingService extends IntentService
{

    /**
     * Serves as the log tag and, through the constructor, as the name of the IntentService worker
     * thread.
     */
    protected static final String TAG = SharingService.class.getSimpleName();

    /**
     * Creates the intent that starts a new sharing.
     */
    public static Intent createIntent(HeartRateBaseActivity activity, HeartRateSummaryRequest intentObject)
    {
        // Task 0 marks the initial request: with no response extra, onHandleIntent fetches the
        // post texts instead of posting.
        Intent intent = new Intent(activity, SharingService.class);
        intent.putExtra("intent_extra_sharing_data", intentObject);
        intent.putExtra("intent_extra_task", 0);
        return intent;
    }

    public SharingService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A missing task defaults to 0, so only intents built by createJobIntent (task 2) turn
        // server answers into posts and error notifications.
        int task = intent.getIntExtra("intent_extra_task", 0);
        SharingInfo data = (SharingInfo) intent.getSerializableExtra("intent_extra_sharing_data");
        SharingOptions options = (SharingOptions) intent.getSerializableExtra("intent_extra_sharing_options");
        SharingStatus status;
        // A status extra means a resumed or retried job; providers that already succeeded have
        // pending false and are not posted again.
        if (intent.hasExtra("intent_extra_sharing_status"))
        {
            status = (SharingStatus) intent.getSerializableExtra("intent_extra_sharing_status");
            // The failed attempt's network and server errors are not this attempt's.
            status.networkError = false;
            status.notCompleted = false;
        }
        else
        {
            // a new sharing starts with every enabled provider pending
            status = new SharingStatus();
            // With no options, neither provider is marked pending.
            if (options != null)
            {
                status.facebookPending = options.facebookEnabled;
                status.twitterPending = options.twitterEnabled;
            }
        }
        // This extra picks the branch below: present means post now, absent means fetch the texts
        // first.
        CombinedSocialMediaPostResponse response = intent.hasExtra("intent_extra_combined_social_media_response")
                ? (CombinedSocialMediaPostResponse) intent.getSerializableExtra("intent_extra_combined_social_media_response")
                : null;
        SharingJob job = new SharingJob(task, status, options, data, response);

        // An intent with neither a response nor data does nothing.
        if (job.response != null)
        {
            checkConnectivityAndShare(job);
        }
        else if (job.data != null)
        {
            shareToFacebook(job);
        }
    }

    private void shareToFacebook(@NonNull final SharingJob job)
    {
        // Posts nothing itself: it obtains the post texts, and the answer arrives in
        // SharingNetworkListener, which publishes it for task 0 or resubmits the job for task 2.
        SharingRequest request = new SharingRequest(job.data);
        // Without an API path the post response is built locally
        if (job.data.apiPath == null)
        {
            // Calling the listener directly with status 200 sends the local response down the same
            // path as a server answer, including the startService step for task 2.
            final CombinedSocialMediaPostResponse response = buildFallbackResponse( job );
            SharingService.SharingNetworkListener listener = new SharingService.SharingNetworkListener(job);
            listener.onSuccess( 200, response );
            return;
        }

        ServerApi.sendRequest(new ApiPath(job.data.apiPath), request, new SharingNetworkListener(job));
    }

    @NonNull
    private static CombinedSocialMediaPostResponse buildFallbackResponse( final SharingJob job )
    {
        // Photo posts target the photos endpoint and others the feed endpoint; the chosen URL is
        // embedded in the raw JSON that postOnFacebook later sends.
        final String smartUrl = job.options != null && job.options.isPhotoPost ?
                "https://graph.facebook.com/v2.2/me/photos/" : "https://graph.facebook.com/v2.2/me/feed/";

        CombinedSocialMediaPostResponse response = new CombinedSocialMediaPostResponse();
        response.setGeneralShareMessage("");
        // The raw JSON holds an empty message for each provider and a single-space post name.
        response.setRawResponse("{\"facebook\":{\"url\":\"" + smartUrl
                + "\",\"post\":{\"name\":\" \"}},\"twitter\":{\"message\":\"\"},\"gplus\":{\"message\":\"\"},\"generalShareMessage\":\"\"}");

        SocialMediaPostResponse gplus = new SocialMediaPostResponse();
        gplus.setMessage("");
        gplus.setUrl(smartUrl);

        SocialMediaPostResponse postResponse = new SocialMediaPostResponse();
        gplus.setMessage("");
        gplus.setUrl("");
        response.setGplus(postResponse);
        // Facebook and Twitter share one object here, so shareOnTwitter reads the empty message
        // set on it.
        response.setFacebook(gplus);
        response.setTwitter(gplus);

        return response;
    }

    private void checkConnectivityAndShare(SharingJob job)
    {
        boolean networkAvailable = false;
        // A missing ConnectivityManager or no active network counts as offline.
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMan!=null && conMan.getActiveNetworkInfo()!=null) {
            networkAvailable = conMan.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        if(networkAvailable){
            // Twitter runs first and finishes inside this call, so its result is in the status
            // before Facebook starts or onSharingDone reads it.
            if (job.status.twitterPending)
            {
                Logger.forTag(TAG).info("Begin sharing twitter");
                showProgressNotification(job, getString(R.string.sharing_in_progress_for_provider, getString(R.string.twitter)));
                shareOnTwitter(job);
            }

            if (job.status.facebookPending)
            {
                Logger.forTag(TAG).info("Begin sharing facebook");
                showProgressNotification(job, getString(R.string.sharing_in_progress_for_provider, getString(R.string.facebook)));
                // options must be non-null here. The link-share URL is fetched at most once per
                // job, because linkShareUrlFetched is carried into the resubmitted intent and
                // sends that run straight to postOnFacebook.
                if (job.options.needsLinkShareUrl && !job.options.linkShareUrlFetched)
                {
                    fetchLinkShareUrlAndShare(job);
                }
                else
                {
                    postOnFacebook(job);
                }
            }
            //without a pending Facebook post the sharing is finished here
            else
            {
                onSharingDone(job);
            }
        } else {
            // Offline: no provider is attempted, the pending flags stay set, and the retry action
            // resends the job unchanged.
            job.status.networkError = true;
            onSharingDone(job);
        }
    }

    private void fetchLinkShareUrlAndShare(final SharingJob job)
    {
        // The callback changes the job in place and calls shareToFacebook, which asks for the post
        // texts again with the new pictureUrl parameter. For a task 2 job, a successful answer
        // restarts the service with linkShareUrlFetched true, so that run posts directly.
        AppEnvironment.getInstance().configuration.getLinkShareUrl(new LinkShareUrlCallback()
        {
            @Override
            public void onUrlReceived(String linkShareUrl)
            {
                // An empty URL ends the job as a Facebook failure; a null one would throw here.
                if (!linkShareUrl.isEmpty())
                {
                    job.data.parameters.put("pictureUrl", linkShareUrl);
                    job.options.linkShareUrlFetched = true;
                    shareToFacebook(job);
                }
                else
                {
                    job.status.facebookFailed = true;
                    onSharingDone(job);
                }
            }
        }, job.options.imageUrl, job.options.linkShareData);
    }

    /**
     * Reached from the worker thread and from the Facebook and link-share callbacks. It reads only
     * the four failure flags, so a provider that is still pending but not failed does not by
     * itself produce an error notification.
     */
    final void onSharingDone(SharingJob job)
    {
        SharingStatus status = job.status;

        if (status.facebookFailed || status.twitterFailed || status.notCompleted || status.networkError)
        {
            Logger.forTag(TAG).info("onSharingDone, an error occured");

            showErrorNotification(job, createJobIntent(job));
        }
        else if (!status.facebookFailed && !status.twitterFailed && !status.notCompleted && !status.networkError)
        {
            Logger.forTag(TAG).info("onSharingDone, all succeded");

            showSuccessNotification(job);
        }
    }

    /**
     * Serializes the whole job with its current status, so a retry skips providers whose pending
     * flag was cleared by a success.
     */
    private Intent createJobIntent(SharingJob job)
    {
        final Intent intent = new Intent(this, SharingService.class);
        intent.putExtra("intent_extra_combined_social_media_response", job.response);
        intent.putExtra("intent_extra_sharing_options", job.options);
        intent.putExtra("intent_extra_sharing_status", job.status);
        intent.putExtra("intent_extra_sharing_data", job.data);
        // Task 2 makes the intent reuse the stored response and status, skipping the initial
        // share-event path.
        intent.putExtra("intent_extra_task", 2);
        return intent;
    }

    private void shareOnTwitter(SharingJob job)
    {
        // Only a photo post without a link-share URL uploads the image; a link-share photo post
        // tweets the text alone.
        if (job.options.isPhotoPost && !job.options.needsLinkShareUrl)
        {
            postImageOnTwitter(job);
        }
        else
        {
            final SocialLoginHelper socialLoginHelper = SocialLoginFactory.getInstance(this);

            Exception exception = null;
            // Marked failed before the attempt, so any exception leaves twitterFailed true and
            // twitterPending set, and the retry posts again.
            job.status.twitterFailed = true;

            try
            {
                // Any exception from reading the message or posting is caught below.
                String tweetMessage = job.response.getTwitter().getMessage();
                final String twitterPostUrl = socialLoginHelper.postTweet(tweetMessage);

                job.status.twitterFailed = false;
                job.status.twitterPending = false;
                job.status.twitterPostUrl = twitterPostUrl;

                Logger.forTag(TAG).info("TwitterPost successful");
            }
            catch (Exception e)
            {
                exception = e;
            }

            if (exception != null)
            {
                // The failure is only tracked here; the flag set above is what reaches the
                // notification.
                AdvertisingIdStore.track("Share.Twitter.Error", exception);
            }
        }
    }

    private void postImageOnTwitter(SharingJob job)
    {
        final SocialLoginHelper socialLoginHelper = SocialLoginFactory.getInstance(this);

        Exception exception = null;
        job.status.twitterFailed = true;

        try
        {
            // options[0] is the image URL from the sharing options and options[1] the tweet text
            // from the server's Twitter part.
            String options[] = {job.options.imageUrl, job.response.getTwitter().getMessage()};

            final String twitterPostUrl = socialLoginHelper.postTweetWithImage(options[0], options[1]);

            job.status.twitterFailed = false;
            job.status.twitterPending = false;
            job.status.twitterPostUrl = twitterPostUrl;

            Logger.forTag(TAG).info("TwitterPost successful");
        }
        catch (Exception e)
        {
            exception = e;
        }

        if (exception != null)
        {
            AdvertisingIdStore.track("Share.Twitter.Error", exception);
            Logger.forTag(TAG).error("postImageOnTwitter", exception);
        }
    }

    private void postOnFacebook(SharingJob job)
    {
        FacebookSetup.ensureInitialized();
        // Without a Facebook token nothing is sent and the job ends at once as a Facebook failure.
        if (TextUtils.isEmpty(FacebookHelper.getInstance(this).getToken()))
        {
            job.status.facebookFailed = true;
            onSharingDone(job);
        }
        else if (job.options.isPhotoPost && !job.options.needsLinkShareUrl)
        {
            // The image URL from the options is sent as the photo; the link variant below passes
            // null instead.
            Uri uri = Uri.parse(job.options.imageUrl);

            FacebookSetup.ensureInitialized();
            // The post completes asynchronously; FacebookPostListener records the result and calls
            // onSharingDone.
            ServerApi.shareToFacebook(job.response.getRawResponse(), uri, FacebookHelper.getInstance(this).getToken(), new FacebookPostListener(job));
        }
        else
        {
            FacebookSetup.ensureInitialized();
            ServerApi.shareToFacebook(job.response.getRawResponse(), null, FacebookHelper.getInstance(this).getToken(), new FacebookPostListener(job));
        }
    }

    private void showProgressNotification(SharingJob job, String detailText)
    {
        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setColor(getResources().getColor(R.color.primary));
        // Indeterminate progress (max 0, progress 0); the icon falls back to the default when
        // iconResId is 0.
        builder.setSmallIcon(job.options.iconResId != 0 ? job.options.iconResId : R.drawable.ic_stat_notification)
                .setProgress(0, 0, true)
                .setContentTitle(getString(R.string.sharing_in_progress));
        if (!TextUtils.isEmpty(detailText))
        {
            builder.setContentText(detailText);
        }
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress, error and success notifications share id 2049, so each replaces the one
        // before.
        mNotifyMgr.notify(2049, builder.build());
    }

    private void showErrorNotification(SharingJob job, Intent intentToRetry)
    {
        SharingStatus status = job.status;

        NotificationHelper notificationHelper = new NotificationHelper(this);
        int iconResId = job.options.iconResId != 0 ? job.options.iconResId : R.drawable.ic_stat_notification;
        notificationHelper.builder.setSmallIcon(iconResId);
        notificationHelper.strategy.setIconResource(iconResId);

        final List<String> failedProviders = new ArrayList<String>(2);
        final List<String> successfulProviders = new ArrayList<String>(2);

        // A provider counts as successful only when it is enabled and not failed. Example:
        // Facebook failed and Twitter enabled without failure gives failed "Facebook" and
        // successful "Twitter".
        if (status.facebookFailed)
        {
            failedProviders.add(getString(R.string.facebook));
        }
        else
        {
            if (job.options.facebookEnabled)
            {
                successfulProviders.add(getString(R.string.facebook));
            }
        }

        if (status.twitterFailed)
        {
            failedProviders.add(getString(R.string.twitter));
        }
        else
        {
            if (job.options.twitterEnabled)
            {
                successfulProviders.add(getString(R.string.twitter));
            }
        }

        final String joinedFailedProvidersString = TextUtils.join(", ", failedProviders);
        final String joinedSuccessfulProvidersString = TextUtils.join(", ", successfulProviders);

        // A network error takes precedence over notCompleted, which takes precedence over the
        // per-provider results.
        if (status.networkError)
        {
            String title = getString(R.string.sharing_error_title);
            notificationHelper.strategy.setTitle(title);
            String text = getString(R.string.network_error_occured);
            notificationHelper.strategy.setContentText(text);
        }
        else if (status.notCompleted)
        {
            String title = getString(R.string.sharing_error_title);
            notificationHelper.strategy.setTitle(title);
            String text = getString(R.string.sharing_not_completed);
            notificationHelper.strategy.setContentText(text);
        }
        else
        {
            // With no successes the title is the generic error title; in the example above the
            // title names Facebook as failed and the text names Twitter as succeeded.
            if (successfulProviders.isEmpty())
            {
                String title = getString(R.string.sharing_error_title);
                notificationHelper.strategy.setTitle(title);
                String text = getString(R.string.sharing_failed_for_provider, joinedFailedProvidersString);
                notificationHelper.strategy.setContentText(text);
            }
            else
            {
                String title = getString(R.string.sharing_failed_for_provider, joinedFailedProvidersString);
                notificationHelper.strategy.setTitle(title);
                String text = getString(R.string.sharing_succeeded_for_provider, joinedSuccessfulProvidersString);
                notificationHelper.strategy.setContentText(text);
            }
        }

        final int requestCode = 0;
        // FLAG_UPDATE_CURRENT with the fixed request code 0 replaces the extras of any earlier
        // retry PendingIntent for this service, so the button resends the latest job state.
        final PendingIntent pendingRetryIntent = PendingIntent.getService(this, requestCode, intentToRetry, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationHelper.strategy.addAction(R.drawable.ic_action_reload, getString(R.string.retry), pendingRetryIntent);

        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.strategy.applyStyle();
        mNotifyMgr.notify(2049, notificationHelper.builder.build());
    }

    private void showSuccessNotification(SharingJob job)
    {
        NotificationHelper notificationHelper = new NotificationHelper(this);
        int iconResId = job.options.iconResId != 0 ? job.options.iconResId : R.drawable.ic_stat_notification;
        notificationHelper.builder.setSmallIcon(iconResId);
        notificationHelper.strategy.setIconResource(iconResId);

        String title = getString(R.string.sharing_success);
        notificationHelper.strategy.setTitle(title);

        // Every enabled provider is listed, since no failure flag is set when this runs.
        final List<String> successfulProviders = new ArrayList<String>(2);

        if (job.options.facebookEnabled)
        {
            successfulProviders.add(getString(R.string.facebook));
        }

        if (job.options.twitterEnabled)
        {
            successfulProviders.add(getString(R.string.twitter));
        }

        final String joinedSuccessfulProvidersString = TextUtils.join(", ", successfulProviders);

        String text = getString(R.string.sharing_succeeded_for_provider, joinedSuccessfulProvidersString);
        notificationHelper.strategy.setContentText(text);

        // add action if we have a deeplink to the post
        if (!TextUtils.isEmpty(job.status.twitterPostUrl))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Their different data URIs keep the Twitter and Facebook view intents separate
            // PendingIntents despite both using request code 0.
            intent.setData(Uri.parse(job.status.twitterPostUrl));
            int requestCode = 0;
            PendingIntent pendingSuccessIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationHelper.strategy.addAction(R.drawable.ic_action_twitter, getString(R.string.open_post), pendingSuccessIntent);
        }
        if (!TextUtils.isEmpty(job.status.facebookPostUrl))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(job.status.facebookPostUrl));
            int requestCode = 0;
            PendingIntent pendingSuccessIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationHelper.strategy.addAction(R.drawable.ic_action_facebook, getString(R.string.open_post), pendingSuccessIntent);
        }

        // Creates an explicit intent for the main activity of the app
        Intent resultIntent = new Intent(this, AppEnvironment.getInstance().configuration.getMainActivityClass());
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationHelper.strategy.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelper.strategy.applyStyle();

        // Builds the notification and issues it.
        Notification notification = notificationHelper.builder.build();
        // Auto-cancel removes the success notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyMgr.notify(2049, notification);
    }

    /**
     * Mutable state for one run. The listeners change status and response in place, and
     * createJobIntent copies every field except task into the next intent, setting task to 2.
     */
    public final class SharingJob
    {
        int task;
        public SharingStatus status;
        SharingOptions options;
        SharingInfo data;
        public CombinedSocialMediaPostResponse response;

        SharingJob(int task, SharingStatus status, SharingOptions options, SharingInfo data, CombinedSocialMediaPostResponse response)
        {
            this.task = task;
            this.status = status;
            this.options = options;
            this.data = data;
            this.response = response;
        }
    }

    public final class SharingNetworkListener implements RequestCallback
    {
        private final SharingJob job;

        public SharingNetworkListener(SharingJob job)
        {
            this.job = job;
        }

        @Override
        public void onError(int status, Exception e, String response)
        {
            // A sticky SharingErrorEvent is posted for every failure; only task 2 also records it
            // in the status and shows a notification.
            Logger.forTag(TAG).error("CombinedSocialMediaService::SharingNetworkListener onError!", e);
            EventBus.getDefault().postSticky(new SharingErrorEvent(e));
            if (job.task == 2)
            {
                // Status -500 marks a network error; any other status, including one routed here
                // from a rejected success, marks the job not completed.
                if (-500 == status)
                {
                    job.status.networkError = true;
                }
                else
                {
                    job.status.notCompleted = true;
                }
                onSharingDone(job);
            }
        }

        @Override
        public void onSuccess(int status, Object object)
        {
            Logger.forTag(TAG).info("CombinedSocialMediaService::SharingNetworkListener onSuccess status " + status);
            // A non-200 status or an object of another type goes to onError with that status and
            // no exception.
            if (status == 200 && object != null && object instanceof CombinedSocialMediaPostResponse)
            {
                job.response = (CombinedSocialMediaPostResponse) object;
                if (job.task == 2)
                {
                    // The answer comes on the main thread: the posts run on the service's worker,
                    // which handles the response as it handles a retry.
                    startService(createJobIntent(job));
                }
                else
                {
                    // Task 0: the general message is formatted with the job's locale and
                    // published, with the full response, as a sticky event.
                    String generalShareMessage = job.response.getGeneralShareMessage();
                    generalShareMessage = MessageFormatter.format(generalShareMessage, job.data.locale);
                    SocialPostLoadedEvent event = new SocialPostLoadedEvent(generalShareMessage, job.response);
                    EventBus.getDefault().postSticky(event);
                }
            }
            else
            {
                onError(status, null, null);
            }
        }
    }

    public final class FacebookPostListener implements RequestCallback
    {
        private final SharingJob job;

        FacebookPostListener(SharingJob job)
        {
            this.job = job;
        }

        @Override
        public final void onSuccess(int status, Object result)
        {
            Logger.forTag(TAG).info("postOnFacebook, onSuccess");
            // The result's string form is parsed as JSON; a missing id or invalid JSON gives null.
            String postId = parseFacebookPostId(result.toString());
            String userId = FacebookHelper.getInstance(SharingService.this).getUserId();
            this.job.status.facebookFailed = false;
            this.job.status.facebookPending = false;
            // The post URL is built only when both ids are known; otherwise the success
            // notification has no open-post action for Facebook.
            if ((postId != null) && (userId != null)) {
                this.job.status.facebookPostUrl = String.format("https://www.facebook.com/n/?%s/posts/%s", new Object[] { userId, postId });
            }
            onSharingDone(this.job);
        }

        @Override
        public final void onError(int status, Exception error, String message)
        {
            Logger.forTag(TAG).info("postOnFacebook, onError", error);
            AdvertisingIdStore.track("Share.Facebook.Error", error);
            // facebookPending stays true, so a retry posts to Facebook again.
            this.job.status.facebookFailed = true;
            onSharingDone(this.job);
        }
    }

    private static String parseFacebookPostId(String json)
    {
        try
        {
            // optString with a null fallback returns null when there is no id key; invalid JSON is
            // logged and also yields null.
            return JSONObjectInstrumentation.init(json).optString("id", null);
        }
        catch (JSONException e)
        {
            Logger.forTag(TAG).error("Failed to get post id", e);
        }
        return null;
    }

    /**
     * Delivers the link-share URL; fetchLinkShareUrlAndShare treats an empty string as a Facebook
     * failure.
     */
    public interface LinkShareUrlCallback
    {
        void onUrlReceived(final String linkShareUrl);
    }
}
