package com.dradatro.android.common.sharing;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import app.core.AdvertisingIdStore;
import app.core.FacebookHelper;
import app.core.Logger;
import app.core.RequestCallback;

import org.json.JSONException;

/**
 * Facebook post callback. Both outcomes update the job status and then finish the job through
 * onSharingDone.
 */
public final class SharingService$1 implements RequestCallback
{
    final SharingService service;
    final SharingService.SharingJob job;

    SharingService$1(SharingService sharingService, SharingService.SharingJob job)
    {
        this.service = sharingService;
        this.job = job;
    }

    @Override
    public final void onSuccess(int status, Object result)
    {
        Logger.forTag(SharingService.TAG).info("postOnFacebook, onSuccess");
        // The result's string form is parsed as JSON; a null result throws here.
        String postId = parseFacebookPostId(result.toString());
        String userId = FacebookHelper.getInstance(this.service).getUserId();
        this.job.status.facebookFailed = false;
        this.job.status.facebookPending = false;
        // The post link is built only when both ids are known; otherwise the success notification
        // shows no Facebook action.
        if ((postId != null) && (userId != null)) {
            this.job.status.facebookPostUrl = String.format("https://www.facebook.com/n/?%s/posts/%s", new Object[] { userId, postId });
        }
        this.service.onSharingDone(this.job);
    }

    @Override
    public final void onError(int status, Exception error, String message)
    {
        Logger.forTag(SharingService.TAG).info("postOnFacebook, onError", error);
        AdvertisingIdStore.track("Share.Facebook.Error", error);
        this.job.status.facebookFailed = true;
        this.service.onSharingDone(this.job);
    }

    private static String parseFacebookPostId(String json)
    {
        try
        {
            String postId = JSONObjectInstrumentation.init(json).optString("id", null);
            return postId;
        }
        catch (JSONException e)
        {
            Logger.forTag(SharingService.TAG).error("Failed to get post id", e);
        }
        return null;
    }
}
