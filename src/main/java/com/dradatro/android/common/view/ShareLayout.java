/*
 * A bottom sheet built on SlideBottomLayout that hosts a SharingFragment, wires the floating
 * action button to that fragment's share flow, and optionally shows a header image.
 * setShareDetails creates the fragment that the button's listener casts and uses, so it must run
 * before the button is clicked. The header image comes from a resource or from a URL, and the URL
 * load uses a time-based signature so the cached copy is bypassed.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.signature.StringSignature;
import com.dradatro.android.common.ui.view.FloatingActionButton;

import app.core.BitmapRequestBuilder;
import app.core.AppState;
import app.core.AppSession;
import app.core.AsyncLauncher;
import app.core.FacebookHelper;
import app.core.Glide;
import app.core.GlideRequest;
import app.core.RequestManager;
import app.core.SharingFragment;
import app.core.SharingOptions;
import app.core.UserSession;
import com.dradatro.android.heartrate.R;

public class ShareLayout extends SlideBottomLayout {

	public ShareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareLayout(Context context) {
		super(context);
	}

	@Override
	protected final int getCollapsedOffset(int containerHeight) {
		// Integer division: a container 900px high collapses to an offset of 300, and one 1000px
		// high to 333.
		return (containerHeight / 3);
	}

	@Override
	protected final OnClickListener createFabClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharingFragment fragment = (SharingFragment) ShareLayout.this.fragment;
				// With neither network switch on, only a toast is shown.
				if (fragment.twitterSwitch.isChecked() || fragment.facebookSwitch.isChecked()) {
					// The sharing flag blocks new shares while one is in progress.
					if (!fragment.sharing) {
						fragment.applyMessage();
						// AppSession.instance is created lazily before its flag is read.
						if (AppSession.instance == null) {
							AppSession.instance = new AppState();
						}
						boolean askForFriendsPermission = AppSession.instance.askForFriendsPermission.get().booleanValue();
						// ask once for the friends permission when sharing to Facebook
						if (fragment.facebookSwitch.isChecked() && askForFriendsPermission
								&& !FacebookHelper.getInstance(fragment.getActivity()).hasPermission("user_friends")) {
							FacebookHelper.getInstance(fragment.getActivity())
									.requestExtendedPermission(fragment.getActivity(), "user_friends", true, fragment.reloginListener);
							if (AppSession.instance == null) {
								AppSession.instance = new AppState();
							}
							AppSession.instance.askForFriendsPermission.set(Boolean.valueOf(false));
						}
						// A missing publish permission is requested instead of sharing now;
						// otherwise sharing starts at once. The launch below runs in either case.
						if (fragment.facebookSwitch.isChecked() && !FacebookHelper.getInstance(fragment.getActivity()).hasPermission("publish_actions")) {
							FacebookHelper.getInstance(fragment.getActivity())
									.requestExtendedPermission(fragment.getActivity(), "publish_actions", false, fragment.reloginListener);
						} else {
							fragment.shareInBackground();
						}
						AsyncLauncher.launch(1027L, fragment.getActivity());
					}
				} else {
					Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.sharing_no_account_selected), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	protected final void initViews() {
		sheetView = findViewById(R.id.fragment_session_detail_sharing);
		actionButton = (FloatingActionButton) findViewById(R.id.fragment_session_detail_sharing_floating_action_button);
		dimView = findViewById(R.id.fragment_session_detail_sharing_content_overlay);
		headerImage = (ImageView) findViewById(R.id.fragment_session_detail_sharing_image);
	}

	public void setShareDetails(FragmentManager fragmentManager, Bundle sharingOptions) {
		// Reset on every call so an image from an earlier call does not carry over.
		useImageHeight = false;

		fragment = SharingFragment.newInstance(sharingOptions);
		// Replaces whatever fragment the container held before.
		fragmentManager.beginTransaction().replace(R.id.fragment_session_detail_sharing, fragment).commit();

		if (sharingOptions != null && sharingOptions.containsKey("sharingOptions")) {
			SharingOptions options = (SharingOptions) sharingOptions.getSerializable("sharingOptions");
			if (options.hasImage) {
				useImageHeight = true;
				headerImage.setVisibility(View.VISIBLE);
				headerImage.setScaleType(options.scaleType);

				// Only a positive maxHeight limits the image.
				if (options.maxHeight > 0) {
					setMaxImageHeight(options.maxHeight);
				}

				// Any other value is treated as a drawable resource; that value instead loads the
				// image from imageUrl.
				if (options.imageResource != 16777215) {
					headerImage.setImageResource(options.imageResource);
				} else {
					UserSession.getInstance().avatarUpdatedAt.get();
					RequestManager requestManager = Glide.withContext(getContext());
					String imageUrl = options.imageUrl;
					GlideRequest request = (GlideRequest) requestManager.from(String.class).load(imageUrl);
					// The signature built from the current time gives each load a new cache key,
					// so the image is fetched fresh rather than reused.
					new BitmapRequestBuilder<>(request, request.streamModelLoader, request.fileDescriptorModelLoader, request.optionsApplier)
					.signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
					.into(headerImage);
				}
			}
		}
	}

}
