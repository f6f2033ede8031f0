/*
 * Lets the user hold the compare button to see the image without the active tool's changes, then
 * release it to return. What is hidden on press depends on editMode: a compare image view is
 * shown, the text sticker is hidden, tag stickers are told a compare started, or the doodle view
 * is told to draw its original. Each press branch has a matching release branch that undoes it.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.TextFragment;

/**
 * Touch listener for the compare button in the edit activity.
 * Shows original image on press, returns to edited image on release.
 */
final class CompareTouchListener implements View.OnTouchListener {

    private final EditImageActivity activity;

    CompareTouchListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only down and up are handled; moves and any other action leave the views as they are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In these modes, compareImage covers the edited image while the finger is down.
                if (activity.editMode == 2
                        || activity.editMode == 9
                        || activity.editMode == 11
                        || activity.editMode == 12
                        || activity.editMode == 13) {
                    activity.compareImage.setVisibility(View.VISIBLE);
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                } else if (activity.editMode == 5) {
                    // Text mode hides the sticker view instead of overlaying an image; the null
                    // check covers a fragment whose sticker view has not been created.
                    TextFragment fragment = activity.textFragment;
                    if (fragment.textStickerView != null) {
                        fragment.textStickerView.setVisibility(View.GONE);
                    }
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                } else if (activity.editMode == 7) {
                    // Tag mode lets the tag view decide what to hide, then swaps the icon like the
                    // other modes.
                    activity.tagStickerView.onComparePressed();
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare_pressed);
                } else if (activity.editMode == 6) {
                    // Doodle mode only flips the drawing flag and leaves the compare icon
                    // unchanged.
                    activity.doodleView.setIsNeedToShowOriginal(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (activity.editMode == 2
                        || activity.editMode == 9
                        || activity.editMode == 11
                        || activity.editMode == 12
                        || activity.editMode == 13) {
                    activity.compareImage.setVisibility(View.GONE);
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare);
                } else if (activity.editMode == 5) {
                    TextFragment fragment = activity.textFragment;
                    if (fragment.textStickerView != null) {
                        fragment.textStickerView.setVisibility(View.VISIBLE);
                    }
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare);
                } else if (activity.editMode == 7) {
                    activity.tagStickerView.onCompareReleased();
                    activity.compareIcon.setImageResource(R.drawable.ic_edit_compare);
                } else if (activity.editMode == 6) {
                    activity.doodleView.setIsNeedToShowOriginal(false);
                }
                break;
        }
        // Consuming every event keeps the listener receiving the gesture, so ACTION_UP arrives to
        // reverse the press state.
        return true;
    }
}
