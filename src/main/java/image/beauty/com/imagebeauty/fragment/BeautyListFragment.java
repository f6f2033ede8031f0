/*
 * Switches the host editor screen into and out of this filter list. hideEditorViews enters the
 * mode and restoreEditorViews leaves it, each setting editMode, hiding controls, toggling image
 * scaling, and moving the compare button's margin and the bottom pager height between paired
 * values (70 dp vs 5 dp margin, 118 dp vs 70 dp height). While entering, the compare button shows
 * the activity's sourceBitmap while pressed and the inherited currentBitmap on release.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.base.common.UI.CompareButton;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import image.beauty.com.imagebeauty.BeautyActivity;

public final class BeautyListFragment extends FilterListFragment {
		public static BeautyListFragment setupOutsideRTab() {
				return new BeautyListFragment();
		}

		@Override
		public final void hideEditorViews() {
				activity.editMode = 9;
				activity.contentContainer.setVisibility(View.GONE);
				activity.undoButton.setVisibility(View.GONE);
				activity.redoButton.setVisibility(View.GONE);
				activity.rootLayout.setVisibility(View.VISIBLE);
				activity.mainImage.setScaleEnabled(false);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.compareButton.getLayoutParams();
				layoutParams.bottomMargin = SizeUtils.dp2px(70.0f);
				activity.compareButton.setLayoutParams(layoutParams);
				activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
						@Override
						public final void onCompareStart() {
								activity.mainImage.setImageBitmap(activity.sourceBitmap);
						}

						@Override
						public final void onCompareEnd() {
								activity.mainImage.setImageBitmap(currentBitmap);
						}
				});
				// The cast needs the host to be a BeautyActivity. Width -1 is MATCH_PARENT, so the
				// pager spans the row while its height grows to fit the list.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((BeautyActivity) activity).bottomViewPager.getLayoutParams();
				lp.width = -1;
				lp.height = SizeUtils.dp2px(118.0f);
				((BeautyActivity) activity).bottomViewPager.setLayoutParams(lp);
				// Posted to run on the UI thread 200 ms later, so the tab selection happens after
				// the view and size changes above have been requested.
				activity.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public final void run() {
								selectTabFromState();
						}
				}, 200L);
		}

		@Override
		public final void restoreEditorViews() {
				// Any exception, including a failed BeautyActivity cast, is swallowed and leaves
				// the layout partly restored.
				try {
						activity.editMode = 0;
						activity.undoButton.setVisibility(View.GONE);
						activity.redoButton.setVisibility(View.GONE);
						activity.mainImage.setImageBitmap(activity.sourceBitmap);
						activity.mainImage.setScaleEnabled(true);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.compareButton.getLayoutParams();
						layoutParams.bottomMargin = SizeUtils.dp2px(5.0f);
						activity.compareButton.setLayoutParams(layoutParams);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((BeautyActivity) activity).bottomViewPager.getLayoutParams();
						lp.width = -1;
						lp.height = SizeUtils.dp2px(70.0f);
						((BeautyActivity) activity).bottomViewPager.setLayoutParams(lp);
				} catch (Exception e) {
				}
		}
}
