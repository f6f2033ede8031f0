/*
 * Feeds a RecyclerView of image buttons, one per drawable in a set chosen by request code, and
 * turns a tap into a selection. The constructor fixes resIds, onCreateViewHolder inflates a row,
 * and ItemViewHolder caches the row's two views. onBindViewHolder paints the row's drawable and
 * shows a marker only on the selected row. A tap records the position, rebinds every row, notifies
 * the listener, decodes the tapped drawable into abdominalView, reveals confirmButton and then
 * scrolls the list. abdominalView, confirmButton, recyclerView and listener are assigned from
 * outside and must be set before any tap, because the click handler uses all four.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.base.common.helper.SelectionHelper;

/**
 * 选取肌肉RecyclerView的适配器
 */

public final class MuscleSelectAdapter extends RecyclerView.Adapter {
    /**
     * Made once from the constructor's context and reused for every row that is inflated.
     */
    private LayoutInflater inflater;
    /**
     * Drawable ids shown in order, where the index equals the adapter position; request codes 0 to
     * 3 select 12, 24, 20 or 18 entries.
     */
    int[] resIds;
    Context context;
    AbdominalMusclesView abdominalView;
    ImageButton confirmButton;
    /**
     * Adapter position of the tapped row, or -1 before any tap; since no position equals -1, every
     * marker starts hidden.
     */
    int selectedPosition = -1;
    RecyclerView recyclerView;
    SlimerWaistView.WaistChangeListener listener;

    public MuscleSelectAdapter(Context context, int requestCode) {
        inflater = LayoutInflater.from(context);
        // 传递引用到内部类
        this.context = context;
        if (requestCode == 0) {
            resIds = new int[]{
                    R.drawable.skull_tattoo_1,
                    R.drawable.skull_tattoo_2,
                    R.drawable.skull_tattoo_3,
                    R.drawable.skull_tattoo_4,
                    R.drawable.skull_tattoo_5,
                    R.drawable.skull_tattoo_6,
                    R.drawable.skull_tattoo_7,
                    R.drawable.skull_tattoo_8,
                    R.drawable.skull_tattoo_9,
                    R.drawable.skull_tattoo_10,
                    R.drawable.skull_tattoo_11,
                    R.drawable.skull_tattoo_12,
            };
        } else if (requestCode == 1) {
            resIds = new int[]{
                    R.drawable.constellation1_0,
                    R.drawable.constellation1_02,
                    R.drawable.constellation1_03,
                    R.drawable.constellation1_04,
                    R.drawable.constellation1_05,
                    R.drawable.constellation1_06,
                    R.drawable.constellation1_07,
                    R.drawable.constellation1_08,
                    R.drawable.constellation1_09,
                    R.drawable.constellation1_10,
                    R.drawable.constellation1_11,
                    R.drawable.constellation1_12,
                    R.drawable.constellation2_01,
                    R.drawable.constellation2_02,
                    R.drawable.constellation2_03,
                    R.drawable.constellation2_04,
                    R.drawable.constellation2_05,
                    R.drawable.constellation2_06,
                    R.drawable.constellation2_07,
                    R.drawable.constellation2_08,
                    R.drawable.constellation2_09,
                    R.drawable.constellation2_10,
                    R.drawable.constellation2_11,
                    R.drawable.constellation2_12

            };
        } else if (requestCode == 2) {
            resIds = new int[]{
                    R.drawable.coloredtattoo_01,
                    R.drawable.coloredtattoo_02,
                    R.drawable.coloredtattoo_03,
                    R.drawable.coloredtattoo_04,
                    R.drawable.coloredtattoo_05,
                    R.drawable.coloredtattoo_06,
                    R.drawable.coloredtattoo_07,
                    R.drawable.coloredtattoo_08,
                    R.drawable.coloredtattoo_09,
                    R.drawable.coloredtattoo_10,
                    R.drawable.coloredtattoo_11,
                    R.drawable.coloredtattoo_12,
                    R.drawable.coloredtattoo_13,
                    R.drawable.coloredtattoo_14,
                    R.drawable.coloredtattoo_15,
                    R.drawable.coloredtattoo_16,
                    R.drawable.coloredtattoo_17,
                    R.drawable.coloredtattoo_18,
                    R.drawable.coloredtattoo_19,
                    R.drawable.coloredtattoo_20,
            };
        } else if (requestCode == 3) {
            resIds = new int[]{
                    R.drawable.body_abs01,
                    R.drawable.body_abs02,
                    R.drawable.body_abs03,
                    R.drawable.body_abs04,
                    R.drawable.body_abs05,
                    R.drawable.body_abs06,
                    R.drawable.body_abs07,
                    R.drawable.body_abs08,
                    R.drawable.body_abs09,
                    R.drawable.body_abs10,
                    R.drawable.body_abs11,
                    R.drawable.body_abs12,
                    R.drawable.body_abs13,
                    R.drawable.body_abs14,
                    R.drawable.body_abs15,
                    R.drawable.body_abs16,
                    R.drawable.body_abs17,
                    R.drawable.body_abs18,
            };
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the chosen drawable set, for example 24 rows for request code 1.
        return resIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to parent;
        // parent is still passed so the layout params from the row's XML apply.
        return new ItemViewHolder(inflater
                .inflate(R.layout.item_muscle_select, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder h = (ItemViewHolder) holder;
        //判断选中的视图
        if (position == selectedPosition) {
            h.chosenPicture.setVisibility(View.VISIBLE);
        } else {
            h.chosenPicture.setVisibility(View.INVISIBLE);
        }
        h.selectButton.setBackgroundResource(resIds[position]);
        h.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新选中位置
                selectedPosition = position;
                // Rebinding every row is what clears the marker on the previously selected row and
                // shows it on this one.
                notifyDataSetChanged();
                listener.onWaistChanged();
                // The same drawable id that backs the button is decoded again on each tap to
                // become the overlay bitmap.
                Bitmap abdominalMuscles = BitmapFactory.decodeResource(context.getResources(), resIds[position]);
                abdominalView.setVisibility(View.VISIBLE);
                abdominalView.setBitmap(abdominalMuscles);
                abdominalView.setDrawOutside(true);
                confirmButton.setVisibility(View.VISIBLE);

                // The scroll is posted 50 ms later instead of running inside the click; position
                // is the bind-time value, which stays valid because resIds never changes after
                // construction.
                h.selectButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SelectionHelper.scrollToPosition(recyclerView, position);
                    }
                }, 50);
            }
        });
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageButton selectButton;
        ImageView chosenPicture;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated row, so binding a recycled row does no
            // lookups.
            selectButton = (ImageButton) itemView.findViewById(R.id.muscle_select_IB);
            chosenPicture = (ImageView) itemView.findViewById(R.id.chosen_picture);
        }
    }
}
