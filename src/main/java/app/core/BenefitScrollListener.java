/*
 * Runs once after the list's next layout to scroll to a benefit found by baseKey and highlight its
 * row, at once when the row is on screen, otherwise later through the adapter's highlightPosition.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

final class BenefitScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BenefitListFragment f;
    final String benefitKey;

    BenefitScrollListener(BenefitListFragment f, String benefitKey) {
        this.f = f;
        this.benefitKey = benefitKey;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layouts do not scroll the list again.
        f.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        Benefit benefit = f.catalog.findBenefit(benefitKey);
        int position = f.adapter.getPosition(benefit);
        if (position != ListView.INVALID_POSITION) {
            // Header rows shift list positions, e.g. adapter position 4 with one header is list
            // position 5.
            int listPosition = position + f.listView.getHeaderViewsCount();
            f.listView.setSelection(listPosition);

            int firstVisiblePosition = f.listView.getFirstVisiblePosition();
            int lastVisiblePosition = f.listView.getLastVisiblePosition();
            if (listPosition >= firstVisiblePosition && listPosition <= lastVisiblePosition) {
                int offset = listPosition - firstVisiblePosition;
                View view = f.listView.getChildAt(offset);
                f.adapter.startHighlightAnimation(view);
            } else {
                // Off-screen rows get the highlight when getView binds them, which also uses
                // adapter positions.
                f.adapter.highlightPosition = position;
            }
        }
    }
}
