/*
 * Shows one onboarding or tutorial page from three int arguments set by newInstance. Each page is
 * an image and a text resource. onCreateView reads the arguments back, hides the image when its id
 * is 0, and sets the text from its string resource.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardiio.cardiio.iphone.R;

/**
 * One page of the onboarding overlay or the tutorial: an image over a text. Image 0 shows no image.
 */
public final class OnboardingPageFragment extends Fragment {
    private static final String ARG_IMAGE = "image";
    private static final String ARG_POSITION = "position";
    private static final String ARG_TEXT = "text";

    /**
     * The values go into the fragment's arguments, which the framework restores when it recreates
     * the fragment, so pages should be built through this factory.
     */
    public static OnboardingPageFragment newInstance(int image, int position, int text) {
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TEXT, text);
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.fragment_onboarding_page_image);
        // getArguments is only non-null when the fragment was made by newInstance.
        int imageResId = getArguments().getInt(ARG_IMAGE);
        if (imageResId == 0) {
            // GONE rather than INVISIBLE, so the text takes the image's space.
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(imageResId);
        }
        ((TextView) view.findViewById(R.id.fragment_onboarding_page_text)).setText(getArguments().getInt(ARG_TEXT));
        return view;
    }
}
