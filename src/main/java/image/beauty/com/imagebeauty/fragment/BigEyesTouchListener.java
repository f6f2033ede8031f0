/*
 * Callback from bigEyesView after an edit; its only effect is to reveal the activity's compare
 * button.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.view.BigEyesView;

/**
 * After a manual edit in bigEyesView, the compare button is shown so the result can be checked
 * against the original.
 */
final class BigEyesTouchListener implements BigEyesView.BigEyesTouchListener {
    final BigEyesFragment fragment;

    BigEyesTouchListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEdited() {
        // The check skips setVisibility when the button is already on screen.
        if (!fragment.activity.compareButton.isShown()) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
