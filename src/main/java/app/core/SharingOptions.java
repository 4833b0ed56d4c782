/*
 * Only public fields with defaults and no methods, so nothing checks that the flags agree with
 * each other. Being Serializable, the whole set of choices can be handed on as one value.
 */
package app.core;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * What the share sheet offers and what the user chose in it (providers, emotion, message,
 * image); the sharing service reads the same options when it posts.
 */
public final class SharingOptions implements Serializable {
    public boolean facebookEnabled;
    public boolean twitterEnabled;
    public boolean showEmotions;
    public int emotionId;
    public boolean showPredefinedMessage;
    public String predefinedMessageText;
    public boolean showUserMessage;
    /**
     * The user message is the only option that starts switched on.
     */
    public boolean userMessageEnabled = true;
    public String userMessageText;
    public String userMessageHint;
    public boolean focusMessage;
    public boolean imageSharing;
    public boolean showImageDivider;
    public boolean hasImage;
    /**
     * Images are center-cropped unless a caller picks another scale type.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public int maxHeight;
    /** 16777215 means no image resource: the image is loaded from imageUrl. */
    public int imageResource = 16777215;
    public String imageUrl;
    public boolean isPhotoPost;
    public boolean needsLinkShareUrl;
    public boolean linkShareUrlFetched;
    public String linkShareData;
    public int iconResId;
}
