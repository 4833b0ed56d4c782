/*
 * Inflates the drawer header layout into this frame and fills it from the UserSession singleton.
 * While attached, it subscribes observers to first name, avatar address, gender and avatar update
 * time, and on each change it re-renders the name, the stats line and the friend-request badge, or
 * reloads the avatar. Rendering is posted to a Handler made at construction, so text updates run
 * on that handler's thread after the current message and read the fields as they are at that
 * moment. The hosting code supplies stats text, gold status and the request count through setters,
 * and receives taps through OnAvatarClickListener. Subscriptions made in onAttachedToWindow are
 * undone in onDetachedFromWindow, which also drops pending posts.
 */
package com.dradatro.android.common.ui.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.StringSignature;

import com.dradatro.android.heartrate.R;
import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.io.FileNotFoundException;
import java.util.Collection;

import app.core.BitmapRequestBuilder;
import app.core.GlideRequest;
import app.core.Glide;
import app.core.LoadListener;
import app.core.UserSession;

/**
 * Drawer header showing the user's avatar, first name, stats line and open friend-request count,
 * kept in sync with UserSession while attached to a window.
 */
public class AvatarView extends FrameLayout implements View.OnClickListener{

    /**
     * Read once at construction. imageUrlObserver replaces it on each avatar change, and
     * onAttachedToWindow loads from it.
     */
    private String imageUrl = UserSession.getInstance().avatarUrl.get();
    private boolean imageLoaded = false;

    private boolean goldUser;
    /**
     * statsText, firstName, openFriendRequests and loggedIn are written by setters and observers
     * and read later inside posted runnables, so a render shows the values current when it runs,
     * not when it was posted.
     */
    String statsText;
    String firstName;
    private boolean hasFriendRequests = false;
    int openFriendRequests;
    /**
     * Set only by userDataObserver. While it is false, every render shows the log-in prompt and
     * setImage shows the placeholder.
     */
    boolean loggedIn;

    protected TextView firstNameView;
    protected TextView statsView;
    protected TextView friendRequestsView;
    protected ImageView avatarImageView;
    protected FrameLayout avatarView;
    protected ImageView goldStarView;
    protected FrameLayout contentLayout;

    public static interface OnAvatarClickListener {
        void onAvatarClicked(View view);
    }
    /**
     * Optional; onClick ignores taps while it is null.
     */
    OnAvatarClickListener avatarClickListener;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true this frame becomes the parent and the returned view is this
        // frame, so the lookups that follow search the inflated children.
        View view = inflater.inflate(R.layout.view_avatar, this, true);
        bindViews(view);
        // The avatar frame and the stats area both report to the same onClick, so the listener
        // tells which child was tapped by its view argument.
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.view_avatar_stats_root).setOnClickListener(this);

        // goldUser is still false at this point, so the star starts INVISIBLE.
        updateGoldStarVisibility();
        // Bound to the looper of the constructing thread. Every text render is posted here, so it
        // must exist before any setter or observer runs.
        handler = new Handler();
    }

    private void bindViews(View view) {
        firstNameView = (TextView) view.findViewById(R.id.view_avatar_first_name);
        statsView = (TextView) view.findViewById(R.id.view_avatar_stats);
        friendRequestsView = (TextView) view.findViewById(R.id.view_avatar_friend_requests);
        avatarImageView = (ImageView) view.findViewById(R.id.view_avatar_image);
        avatarView = (FrameLayout) view.findViewById(R.id.view_avatar_avatar);
        goldStarView = (ImageView) view.findViewById(R.id.view_avatar_gold_star);
        contentLayout = (FrameLayout) view.findViewById(R.id.view_avatar_content);
    }

    public void setContentMarginTop(int top) {
        // The cast assumes contentLayout sits directly in a FrameLayout; setting the params back
        // requests a new layout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.topMargin = top;
        contentLayout.setLayoutParams(lp);
    }


    /**
     * Stores the text and re-renders. The text appears only when logged in with no open requests.
     * Example: with openFriendRequests 2 the badge shows "2" and the stats line shows the
     * new-requests string instead of statsData; at 0 the badge is hidden and statsData shows.
     */
    public void setStatsData(String statsData) {
        this.statsText = statsData;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    if (openFriendRequests > 0) {
                        friendRequestsView.setVisibility(VISIBLE);
                        friendRequestsView.setText(String.valueOf(openFriendRequests));
                        statsView.setText(getResources().getString(R.string.friends_new_requests));
                    } else {
                        friendRequestsView.setVisibility(GONE);
                        statsView.setText(statsText);
                    }

                    firstNameView.setText(firstName);
                }
                else {
                    firstNameView.setText(R.string.tap_to_log_in_drawer);
                    statsView.setText(R.string.not_logged_in_drawer);
                    friendRequestsView.setVisibility(GONE);
                }
            }
        });
    }

    public void setGoldUser(boolean goldUser) {
        this.goldUser = goldUser;
        updateGoldStarVisibility();
    }

    /**
     * A count above zero takes over the stats line. The render is the same as in setStatsData.
     */
    public void setOpenFriendRequests(int openRequests) {
        this.openFriendRequests = openRequests;
        if (openRequests > 0) {
            this.hasFriendRequests = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    if (openFriendRequests > 0) {
                        friendRequestsView.setVisibility(VISIBLE);
                        friendRequestsView.setText(String.valueOf(openFriendRequests));
                        statsView.setText(getResources().getString(R.string.friends_new_requests));
                    } else {
                        friendRequestsView.setVisibility(GONE);
                        statsView.setText(statsText);
                    }

                    firstNameView.setText(firstName);
                }
                else {
                    firstNameView.setText(R.string.tap_to_log_in_drawer);
                    statsView.setText(R.string.not_logged_in_drawer);
                    friendRequestsView.setVisibility(GONE);
                }
            }
        });
    }


    private void updateGoldStarVisibility() {
        // findViewById gives null when the layout has no such id, and the update is then skipped.
        if (goldStarView == null) {
            return;
        }
        if (goldUser) {
            goldStarView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the star's space in the layout for users who are
            // not gold.
            goldStarView.setVisibility(INVISIBLE);
        }
    }


    /**
     * Loads the avatar for a logged-in user and counts attempts in retries; a general failure or a
     * null bitmap calls again with retries + 1. Trace: failures at 0, 1 and 2 lead to a call with
     * 3, which shows the placeholder, so a chain runs at most three loads.
     */
    public void setImage(final String imageUrl, final int retries) {
        // Being logged out, an empty address or reaching the retry limit all end at the gender
        // placeholder.
        if (!loggedIn || TextUtils.isEmpty(imageUrl) || retries >= 3) {
            final int drawableResId;
            // Any gender value other than M, in any letter case, picks the female image.
            if (UserSession.getInstance().gender.get().equalsIgnoreCase("M")) {
                drawableResId = R.drawable.img_user_male;
            } else {
                drawableResId = R.drawable.img_user_female;
            }
            // Posted to the image view so the drawable is set on its thread even when this runs
            // from a load callback.
            avatarImageView.post(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = getResources().getDrawable(drawableResId);
                    avatarImageView.setImageDrawable(drawable);
                }
            });
            return;
        }
        // Used as the request signature. Glide keys its cache on the signature, so a changed
        // timestamp misses the cached bitmap.
        final String imageLastUpdatedAt = String.valueOf(UserSession.getInstance().avatarUpdatedAt.get());
        Context context = getContext();
        boolean isActivityRunning = false;
        // A null context leaves isActivityRunning false, so nothing is loaded and the current
        // image stays.
        if (context != null) {
            if (context instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) context;
                // A finishing activity skips the load altogether.
                isActivityRunning = !activity.isFinishing();
            }
            else {
                // a context that is not an activity cannot be finishing
                isActivityRunning = true;
            }
        }
        if (isActivityRunning) {
            Context applicationContext = context.getApplicationContext();
            GlideRequest<String> request = Glide.withContext(applicationContext).from(String.class).load(imageUrl);
            BitmapRequestBuilder<String, Bitmap> bitmapRequest = new BitmapRequestBuilder<>(request, request.streamModelLoader, request.fileDescriptorModelLoader, request.optionsApplier);
            bitmapRequest.signature(new StringSignature(imageLastUpdatedAt)).listener(new LoadListener<Bitmap, Bitmap>() {
                @Override
                public final boolean onLoadFailed(Exception e) {
                    // A failure with no exception, or one caused by FileNotFoundException, goes
                    // straight to the placeholder, since retrying would find nothing. Other errors
                    // try again.
                    if (e != null && !(e.getCause() instanceof FileNotFoundException)) {
                        setImage(imageUrl, retries + 1);
                    }
                    else {
                        final int drawableResId;
                        if (UserSession.getInstance().gender.get().equalsIgnoreCase("M")) {
                            drawableResId = R.drawable.img_user_male;
                        } else {
                            drawableResId = R.drawable.img_user_female;
                        }
                        avatarImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                final Drawable drawable = getResources().getDrawable(drawableResId);
                                avatarImageView.setImageDrawable(drawable);
                            }
                        });
                    }
                    return true;
                }

                @Override
                public final boolean onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageLoaded = true;
                        avatarImageView.setImageBitmap(bitmap);
                    }
                    else {
                        setImage(imageUrl, retries + 1);
                    }
                    return true;
                }
            }).into(avatarImageView);
        }
    }


    private Handler handler;

    /**
     * Also subscribed to gender changes, so the placeholder image is re-picked when gender
     * changes, and to the avatar's update time. It always restarts the retry count at 0.
     */
    Observer imageUrlObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
            final String url = UserSession.getInstance().avatarUrl.get();
            // Stored before posting so later reads of imageUrl see the new address. setImage
            // itself runs afterwards on the handler, starting again from 0 retries.
            imageUrl = url;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setImage(url, 0);
                }
            });
        }
    };

    /**
     * Subscribed only to firstName, yet it also reads the login state. loggedIn is therefore
     * refreshed only on first-name changes and on attach.
     */
    Observer userDataObserver = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
            firstName = UserSession.getInstance().firstName.get();
            // Set synchronously, before the post, so a setImage call made right after this
            // observer sees the new state.
            loggedIn = UserSession.getInstance().isAnyLoginConnected();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loggedIn) {
                        if (openFriendRequests > 0) {
                            friendRequestsView.setVisibility(VISIBLE);
                            friendRequestsView.setText(String.valueOf(openFriendRequests));
                            statsView.setText(getResources().getString(R.string.friends_new_requests));
                        } else {
                            friendRequestsView.setVisibility(GONE);
                            statsView.setText(statsText);
                        }

                        firstNameView.setText(firstName);
                    }
                    else {
                        firstNameView.setText(R.string.tap_to_log_in_drawer);
                        statsView.setText(R.string.not_logged_in_drawer);
                        friendRequestsView.setVisibility(GONE);
                    }
                }
            });

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any request still bound to the image view before new loads start.
        Glide.clear(avatarImageView);

        // The layout editor's preview stops here, with no subscriptions and no loads.
        if (isInEditMode()) {
            return;
        }

        UserSession userProfile = UserSession.getInstance();
        userProfile.firstName.subscribe(userDataObserver);
        // Called directly with null arguments, which the observers ignore, to render the current
        // state at once. It runs before the image observer so that loggedIn is set by the time
        // setImage checks it.
        userDataObserver.onPropertyChanged(null, null);

        userProfile.avatarUrl.subscribe(imageUrlObserver);
        imageUrlObserver.onPropertyChanged(null, null);

        userProfile.gender.subscribe(imageUrlObserver);
        // A new photo under the same address loads again.
        userProfile.avatarUpdatedAt.subscribe(imageUrlObserver);

        // Loads at once from the address set just above. The observer's posted setImage loads the
        // same address again from the handler.
        setImage(imageUrl, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Glide.clear(avatarImageView);

        if (isInEditMode()) {
            return;
        }

        // Drops posted renders and setImage calls so none of them touches the view after detach.
        // Runnables posted through avatarImageView are not on this handler.
        handler.removeCallbacksAndMessages(null);

        UserSession userProfile = UserSession.getInstance();
        // Mirrors each subscribe in onAttachedToWindow. imageUrlObserver is removed from all three
        // properties it was added to.
        userProfile.firstName.unsubscribe(userDataObserver);

        userProfile.avatarUrl.unsubscribe(imageUrlObserver);
        userProfile.gender.unsubscribe(imageUrlObserver);
        userProfile.avatarUpdatedAt.unsubscribe(imageUrlObserver);
    }

    public void setOnAvatarClickListener(AvatarView.OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    public void onClick(View view) {
        if (avatarClickListener != null) {
            avatarClickListener.onAvatarClicked(view);
        }
    }
}
