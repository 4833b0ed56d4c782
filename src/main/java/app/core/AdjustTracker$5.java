package app.core;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

public final class AdjustTracker$5 implements OnAttributionChangedListener {
   final AdjustTracker adjustTracker;

   public AdjustTracker$5(AdjustTracker tracker) {
      this.adjustTracker = tracker;
   }

   /**
    * Attribution changes are received but ignored.
    */
   @Override
   public final void onAttributionChanged(AdjustAttribution attribution) {
   }
}
