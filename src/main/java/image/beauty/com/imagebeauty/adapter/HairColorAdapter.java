/*
 * Shows the hair colour swatches from HairColors.hairColorIds in a RecyclerView and turns a tap
 * into the brush colour of the activity's hairAndLipView. Each bound item gets a click listener
 * that records the tapped index in selectedPosition and rebinds every row so only that index
 * carries the selection overlay. It then scrolls the fragment's list to the item and samples one
 * pixel of the swatch drawable as the colour. That colour is pushed to the view, which redraws its
 * strokes.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.common.helper.SelectionHelper;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.fragment.HairColorFragment;
import image.beauty.com.imagebeauty.makeup.HairColors;

/**
 * 头发颜色Adapter
 */

public final class HairColorAdapter extends RecyclerView.Adapter {
    HairColorFragment fragment;

    /**
     * Index of the highlighted swatch. It starts at 0, so the first swatch is marked before any
     * tap, and the fragment reads it back through its adapter field to scroll.
     */
    public int selectedPosition = 0;

    public HairColorAdapter(HairColorFragment parent) {
        fragment = parent;
    }

    @Override
    public final int getItemCount() {
        return HairColors.hairColorIds.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_hair_color, parent, false);
        HairViewHolder vh = new HairViewHolder(v);
        return vh;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final HairViewHolder hairColorViewHolder = (HairViewHolder) holder;
        hairColorViewHolder.imageView.setBackgroundResource(HairColors.hairColorIds[position]);
        hairColorViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selection is stored and all rows are rebound before the colour is read,
                    // so a decode failure caught below still moves the highlight.
                    selectedPosition = position;
                    notifyDataSetChanged();

                    if (fragment != null) {
                        Bitmap b = BitmapFactory.decodeResource(fragment.getActivity().getResources(), HairColors.hairColorIds[position]);
                        // Samples the swatch at its horizontal centre, three quarters of the way
                        // down. Integer division rounds the quarter first, so a 40x42 bitmap gives
                        // x = 20 and y = 10*3 = 30.
                        int color = b.getPixel(b.getWidth() / 2, b.getHeight() / 4 * 3);

                        SelectionHelper.scrollToPosition(fragment.recyclerView, fragment.adapter.selectedPosition);
                        //切换回画笔
                        if (fragment.activity.paintButton != null && !fragment.activity.paintButton.isClickable()
                                && fragment.activity.eraserButton != null && fragment.activity.eraserButton.isClickable()) {
                            fragment.activity.paintButton.performClick();
                        }
                        // The same colour goes to both the temporary paint and the stroke paint
                        // before the strokes are redrawn and the view is invalidated.
                        fragment.activity.hairAndLipView.setTempPaintColor(color);
                        fragment.activity.hairAndLipView.setColorPaintColor(color);
                        fragment.activity.hairAndLipView.redrawStrokes();
                        fragment.activity.hairAndLipView.invalidate();
                    }
                } catch (Exception e) {
                    // 忽略取色失败
                }
            }
        });

        // This runs on every bind, so a recycled holder loses a stale overlay. Resource 0 clears
        // only the foreground image and leaves the swatch as the background.
        if (position == selectedPosition) {
            hairColorViewHolder.imageView.setImageResource(R.drawable.lipandhair_selected);
        } else {
            hairColorViewHolder.imageView.setImageResource(0);
        }
    }

    static final class HairViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public HairViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.iv_hair_item);
        }
    }
}
