/*
 * Shows one onboarding page from a LoginPage argument, with title, image and description, and
 * slides and fades those views as the page is swiped. newInstance stores the page in the
 * arguments, onCreate reads it back and onCreateView binds it; onProgress does nothing until the
 * views exist.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dradatro.android.heartrate.R;

public final class WelcomeFragment extends BaseDialogFragment implements ProgressCallback {
   private boolean animationStarted = false;
   private ImageView imageView;
   private LoginPage item;
   private TextView item_welcome_description;
   private TextView item_welcome_title;

   /**
    * Creating the fragment through this method matters because onCreate expects the welcomeItem
    * argument.
    */
   public static WelcomeFragment newInstance(LoginPage page) {
      WelcomeFragment fragment = new WelcomeFragment();
      Bundle arguments = new Bundle();
      arguments.putSerializable("welcomeItem", page);
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.item = (LoginPage)this.getArguments().getSerializable("welcomeItem");
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_welcome, container, false);
      this.item_welcome_title = (TextView)view.findViewById(R.id.fragment_welcome_title);
      this.imageView = (ImageView)view.findViewById(R.id.fragment_welcome_image);
      this.item_welcome_description = (TextView)view.findViewById(R.id.fragment_welcome_description);
      this.item_welcome_title.setText(this.item.title);
      this.imageView.setImageResource(this.item.imageResource);
      this.item_welcome_description.setText(this.item.description);
      return view;
   }

   @Override
   public final void onFinish() {
      if(!this.animationStarted) {
         this.animationStarted = true;
      }
   }

   @Override
   public final void onProgress(float progress) {
      // Skips updates that arrive before onCreateView has found the views.
      if(this.imageView != null && this.item_welcome_title != null && this.item_welcome_description != null) {
         // Both shifts scale with the image width, and the description moves three times as far:
         // at progress 0.5 and width 400 the title shifts 200 px and the description 600 px.
         this.item_welcome_title.setTranslationX((float)this.imageView.getWidth() * progress);
         this.item_welcome_description.setTranslationX((float)this.imageView.getWidth() * progress * 3.0F);
         // fades out quickly as the page moves away from the center
         float alpha = (float)Math.pow((double)(1.0F - Math.min(1.0F, Math.abs(progress))), 8.0);
         this.imageView.setAlpha(alpha);
         this.item_welcome_title.setAlpha(alpha);
         this.item_welcome_description.setAlpha(alpha);
      } else {
         return;
      }
   }
}
