/*
 * Offers a fixed row of aspect-ratio icons and applies the tapped ratio to the editor. Each item's
 * icon is sized from a pair of dp values and drawn pressed when its position equals
 * selectedPosition. A tap stores the index through SelectionHelper and sets the fragment's ratioY.
 * When the fragment's activity has a layoutView, the tap also pushes the ratio into it and marks
 * it changed, then clears AppHelper.isOriginalRatio.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.helper.SelectionHelper;
import com.base.common.media.AppHelper;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.b.RatioFragment;

public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // x : y  W : H
    public float[] ratios = new float[]{
            1.f, 4.f / 5.f, 16.f / 9.f, 9.f / 16.f, 4.f / 3.f, 3.f / 4.f, 820.f / 312.f, 2.f / 3.f, 3.f / 2.f,
            2.f/1.f,1.f/2.f
    };

    private String[] ratioLabels = new String[]{"1 : 1", "4 : 5", "16 : 9", "9 : 16", "4 : 3", "3 : 4", "820 : 312", "2 : 3","3 : 2","2 : 1","1 : 2"};
    // icon width and height in dp, one pair per ratio
    private int[] ratioSizes = new int[] {65, 65, 58, 68, 73, 44, 49, 78, 65, 79, 79, 65, 85, 37, 59, 79, 77, 55, 80, 48, 48, 80};
    /**
     * ratios, ratioLabels, ratioIcons and ratioPressedIcons are indexed by the same position and
     * hold 11 entries each, while ratioSizes holds two per position. getItemCount uses
     * ratios.length, so adding a ratio means extending every array in step.
     */
    private int[] ratioIcons = new int[] {R.drawable.ratio_1_1, R.drawable.ratio_4_5, R.drawable.ratio_16_9, R.drawable.ratio_9_16, R.drawable.ratio_4_3, R.drawable.ratio_3_4, R.drawable.ratio_f, R.drawable.ratio_2_3
        ,R.drawable.ratio_3_2,R.drawable.ratio_2_1,R.drawable.ratio_1_2};
    private int[] ratioPressedIcons = new int[] {R.drawable.ratio_1_1_pressed, R.drawable.ratio_4_5_pressed, R.drawable.ratio_16_9_pressed, R.drawable.ratio_9_16_pressed, R.drawable.ratio_4_3_pressed, R.drawable.ratio_3_4_pressed, R.drawable.ratio_f_pressed, R.drawable.ratio_2_3_pressed
            ,R.drawable.ratio_3_2_pressed,R.drawable.ratio_2_1_pressed,R.drawable.ratio_1_2_pressed};

    /**
     * Starts at 0, so the 1 : 1 icon is drawn pressed before any tap.
     */
    public int selectedPosition = 0;
    public float currentRatio;

    private Context context;
    RatioFragment listener;

    public RatioAdapter(RatioFragment listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return ratios.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        RatioHolder holder = (RatioHolder) viewHolder;
        // Width is ratioSizes[2p] and height is ratioSizes[2p+1], both in dp, converted to pixels
        // and truncated. For position 2 (16 : 9) that is 73 by 44 dp, or 146 by 88 px at a density
        // of 2.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratioSizes[position * 2], context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratioSizes[position * 2 + 1], context.getResources().getDisplayMetrics());
        // The cast requires the icon's parent in item_ratio to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.ratioIcon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.ratioIcon.setLayoutParams(layoutParams);

        if (selectedPosition == position) {
            holder.ratioIcon.setImageResource(ratioPressedIcons[position]);
        } else {
            holder.ratioIcon.setImageResource(ratioIcons[position]);
        }
        holder.ratioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder("onClick: 点击了比例 ").append(ratios[position]);

                // Every item is rebound so the previously pressed icon returns to its normal
                // drawable.
                selectedPosition = position;
                notifyDataSetChanged();

                RatioFragment fragment = listener;
                float ratio = ratios[position];
                // listener is dereferenced here, outside the try, so it must be non-null when a
                // tap arrives.
                SelectionHelper.saveRatioIndex(fragment.getContext(), position);
                try {
                    // fragment.ratioY is set even when there is no square view to update.
                    fragment.ratioY = ratio;
                    if (fragment.activity != null && fragment.activity.layoutView != null) {
                        fragment.activity.layoutView.setRatio(ratio);
                        fragment.activity.layoutView.setIsChangeRatio(true);
                    }
                    // This line runs only if nothing above it threw; any exception in the block is
                    // caught and ignored, which leaves isOriginalRatio unchanged.
                    AppHelper.isOriginalRatio = false;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false);
        return new RatioHolder(view);
    }

    @Override
    public final int getItemViewType(int position) {
        // A single constant type means every holder can be reused for any position.
        return 1;
    }

    public final class RatioHolder extends RecyclerView.ViewHolder {
        public ImageView ratioIcon;
        public FrameLayout frame;

        public RatioHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView.findViewById(R.id.frame_item_layout);
            ratioIcon = (ImageView) itemView.findViewById(R.id.ratio);
        }
    }

}
