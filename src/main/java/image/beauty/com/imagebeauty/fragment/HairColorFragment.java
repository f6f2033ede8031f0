/*
 * Puts the beauty screen into hair-coloring mode. onActivityCreated fills a horizontal swatch list
 * whose adapter receives this fragment. applyHairColor copies the activity's source bitmap, hides
 * the main image and shows the hair-and-lip drawing views with a preset brush and the first
 * swatch's color. If copying or loading fails, rollback hides the overlay, releases the view's
 * image and recycles the copy, and then showError runs. onDestroy recycles the copy and drops the
 * references this fragment holds.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UI.CompareButton;
import com.base.common.helper.SpeedLinearLayoutManager;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.HairColorAdapter;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.makeup.HairColors;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

public final class HairColorFragment extends BaseBeautyFragment {
    public RecyclerView recyclerView;
    public HairColorAdapter adapter;
    private View rootView;
    /**
     * Mutable copy of activity.sourceBitmap that is handed to the drawing view; rollback and
     * onDestroy recycle it.
     */
    private Bitmap bitmap;
    /**
     * Public and never assigned in this class; the owner must set it before applyHairColor, which
     * dereferences it throughout.
     */
    public BeautyActivity activity;

    public static HairColorFragment newInstance() {
        return new HairColorFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_hair_color, null);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = rootView.findViewById(R.id.rv_hair);
        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HairColorAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public final void applyHairColor() {
        activity.editMode = 1;
        try {
            // The copy is mutable, so strokes never touch the source. When the source is null or
            // recycled, no copy is made and bitmap keeps its previous value. OutOfMemoryError is
            // an Error, not an Exception, so it needs its own catch.
            if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
                bitmap = activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(), true);
            }
        } catch (Exception e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        } catch (OutOfMemoryError e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        }

        // Once a stroke finishes, this listener reveals the compare button if it is still hidden.
        if (activity.hairAndLipView != null) {
            activity.hairAndLipView.setOnFingerTouchListener(new HairAndLipColorView.OnTouchStrokeListener() {
                @Override
                public final void onStrokeFinished() {
                    if (activity.compareButton != null) {
                        if (!activity.compareButton.isShown()) {
                            activity.compareButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        // Resetting the selection to the first swatch matches the tint taken below from
        // hairColorIds[0].
        adapter.selectedPosition = 0;
        adapter.notifyDataSetChanged();
        // The slider, stroke width and radius start together: width 38 and radius 19, half the
        // width.
        activity.paintSizeBar.setProgress(38);
        activity.hairAndLipView.setPaintWidth(38);
        activity.hairAndLipView.setRadius(19);
        activity.mainImage.setVisibility(View.GONE);
        activity.contentContainer.setVisibility(View.GONE);
        activity.hairAndLipGestureView.setVisibility(View.VISIBLE);
        activity.hairAndLipView.setVisibility(View.VISIBLE);
        try {
            // Here loadImage gets mode 2 and false as its last argument; any failure takes the
            // same rollback path as the copy step.
            activity.hairAndLipView.loadImage(2, bitmap, false);
        } catch (Exception e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        } catch (OutOfMemoryError e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        }

        activity.hairAndLipView.setIsTeethWhite(false);
        activity.paintAdjustLayout.setVisibility(View.VISIBLE);
        activity.rootLayout.setVisibility(View.VISIBLE);
        // This local bitmap shadows the field and holds only the decoded swatch, so the recycle
        // below frees the swatch, not the copy.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), HairColors.hairColorIds[0]);
        // The tint is one pixel sampled at half the width and three quarters of the height. A 100
        // by 80 swatch gives x = 50 and y = 80 / 4 * 3 = 60, because the integer division runs
        // before the multiply.
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 4 * 3;
        int newTint = bitmap.getPixel(x, y);
        // The same tint goes to the color paint, the temporary paint and paintColor, with mode 1
        // set between them; alpha is fixed at 166.
        activity.hairAndLipView.setColorPaintColor(newTint);
        activity.hairAndLipView.mode = 1;
        activity.hairAndLipView.setTempPaintColor(newTint);
        activity.hairAndLipView.paintColor = newTint;
        activity.hairAndLipView.setAlpha(166);
        bitmap.recycle();
        activity.paintSizeText.setText(R.string.text_brush);
        activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
        activity.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
        activity.paintText.setTextColor(0xFFF7B935);
        activity.eraserText.setTextColor(0xffffffff);
        // While the button is held, the view draws the original image; on release it returns to
        // the edited one, and each change invalidates at once.
        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
            @Override
            public final void onCompareStart() {
                activity.hairAndLipView.setNeedShowOriginal(true);
                activity.hairAndLipView.invalidate();
            }

            @Override
            public final void onCompareEnd() {
                activity.hairAndLipView.setNeedShowOriginal(false);
                activity.hairAndLipView.invalidate();
            }
        });
    }

    public final void rollback() {
        activity.paintAdjustLayout.setVisibility(View.GONE);
        activity.hairAndLipGestureView.getController().resetState();
        activity.hairAndLipGestureView.setVisibility(View.GONE);
        activity.hairAndLipView.recycle();
        activity.hairAndLipView.setVisibility(View.GONE);
        BitmapUtils.recycleBitmap(bitmap);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The field copy is recycled here, then the adapter, activity and view references are
        // dropped.
        BitmapUtils.recycleBitmap(bitmap);
        adapter = null;
        activity = null;
        rootView = null;
    }
}
