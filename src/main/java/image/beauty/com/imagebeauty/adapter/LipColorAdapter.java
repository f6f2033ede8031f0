/*
 * Lists the lipstick swatches from LipColors.lipColorIds and applies a tapped swatch's colour to
 * the activity's hairAndLipView. The drawable is taken from lipColorIds, but the colour itself is
 * parsed from the parallel lipColorHexes array at the same index, so that array must be at least
 * as long. A tap records selectedPosition, rebinds all rows to move the overlay and scrolls the
 * list to the item. It then hands the colour to the view in a way that depends on the view's
 * current mode.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.helper.SelectionHelper;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.fragment.LipColorFragment;
import image.beauty.com.imagebeauty.makeup.LipColors;

/**
 * [口红颜色Adapter]
 */

public final class LipColorAdapter extends RecyclerView.Adapter {
    LipColorFragment fragment;

    public int selectedPosition = 0;

    public LipColorAdapter(LipColorFragment parent) {
        fragment = parent;
    }

    @Override
    public final int getItemCount() {
        return LipColors.lipColorIds.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_lip_color, parent, false);
        LipViewHolder vh = new LipViewHolder(v);
        return vh;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LipViewHolder lipViewHolder = (LipViewHolder) holder;
        lipViewHolder.imageView.setBackgroundResource(LipColors.lipColorIds[position]);
        lipViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();

                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything it cannot parse.
                int color = Color.parseColor(LipColors.lipColorHexes[position]);

                SelectionHelper.scrollToPosition(fragment.recyclerView, fragment.adapter.selectedPosition);
                //切换回画笔
                if (fragment.activity.paintButton != null && !fragment.activity.paintButton.isClickable()
                        && fragment.activity.eraserButton != null && fragment.activity.eraserButton.isClickable()) {
                    fragment.activity.paintButton.performClick();
                }
                // In mosaic mode the colour goes to the temporary paint and the brush tint is
                // reapplied. When the view's mode field is 2, the view is switched to paint mode
                // instead. In every case the stroke colour is then set, the strokes are redrawn
                // and paintColor is stored.
                if (fragment.activity.hairAndLipView.isMosaicMode()) {
                    fragment.activity.hairAndLipView.setTempPaintColor(color);
                    fragment.activity.hairAndLipView.applyBrushTint();
                } else if (fragment.activity.hairAndLipView.mode == 2) {
                    fragment.activity.hairAndLipView.setIsPaintMode(true);
                }
                fragment.activity.hairAndLipView.setColorPaintColor(color);
                fragment.activity.hairAndLipView.redrawStrokes();
                fragment.activity.hairAndLipView.invalidate();
                fragment.activity.hairAndLipView.paintColor = color;
            }
        });
        // This is reapplied on each bind so recycled rows drop an old overlay. Resource 0 clears
        // the foreground image.
        if (position == selectedPosition) {
            lipViewHolder.imageView.setImageResource(R.drawable.lipandhair_selected);
        } else {
            lipViewHolder.imageView.setImageResource(0);
        }
    }

    static final class LipViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public LipViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_lip_item);
        }
    }
}
