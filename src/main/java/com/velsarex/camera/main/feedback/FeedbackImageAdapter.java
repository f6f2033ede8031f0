/*
 * Shows a list of image paths in a RecyclerView, loading each one with Glide, and removes an image
 * when its cancel icon is tapped. The caller fills the package-visible imagePaths list directly. A
 * tap removes the entry from that same list, rebinds every row and sends a local
 * "refresh_image_path" broadcast, so listeners in the app can read the shorter list.
 */
package com.velsarex.camera.main.feedback;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velsarex.camera.R;

import java.util.ArrayList;

public final class FeedbackImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater inflater;
	/**
	 * Owned by the caller and changed in place by the cancel tap; null counts as zero items.
	 */
	ArrayList<String> imagePaths;
	Context context;

	public FeedbackImageAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.feedback_adapter_images_item,
				parent, false);
		ImageViewHolder viewHolder = new ImageViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder boundHolder, final int position) {
		// A failed image load is swallowed, so binding still goes on and the row still gets its
		// cancel listener.
		try {
			ImageViewHolder viewHolder = (ImageViewHolder) boundHolder;
			String item = imagePaths.get(position);

			// The image is center-cropped into the view with a half-size thumbnail shown first,
			// and animation is turned off so a recycled row switches image without a transition.
			Glide
					.with(context)
					.load(item)
					.centerCrop()
					.dontAnimate()
					.thumbnail(0.5f)
					.into(viewHolder.imageView);

		} catch (Exception e) {
		}
		// The holder is captured instead of the bound position, because a bound position goes
		// stale once an earlier item is removed.
		final RecyclerView.ViewHolder holder = boundHolder;
		((ImageViewHolder) boundHolder).cancelView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The position is read from the holder at tap time. Until the next layout
						// pass after a change it is NO_POSITION, and the tap is ignored.
						int currentPosition = holder.getAdapterPosition();
						if (currentPosition == RecyclerView.NO_POSITION) {
							return;
						}
						// notifyDataSetChanged rebinds every row, so the listeners of all rows are
						// attached again against the shifted list.
						FeedbackImageAdapter.this.imagePaths.remove(currentPosition);
						FeedbackImageAdapter.this.notifyDataSetChanged();
						Intent intent = new Intent("refresh_image_path");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

				});
	}

	@Override
	public int getItemCount() {
		if (this.imagePaths == null) {
		    return 0;
		} else {
		    return this.imagePaths.size();
		}
	}

	static final class ImageViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		ImageView cancelView;

		public ImageViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_image);
			cancelView = (ImageView) itemView.findViewById(R.id.cacel_image);

		}
	}

}
