/*
 * Backs a RecyclerView of typeface preview images, where each row is either usable at once or must
 * first be downloaded. Binding asks FontAssets whether the font at that position is available and
 * shows a download badge when it is not. A tap either selects the row and reports it through
 * FontListener, or, when online, opens ResourceDownloadDialog and drives a per-row spinner from
 * the DownloadListener callbacks. Selection is a single index shared by binding and clicks, and
 * every change is followed by a full notifyDataSetChanged so the highlights redraw.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.download.FontAssets;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;

public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  public Activity activity;
  public Context context;
  FontListener listener;
  /**
   * Indexed in parallel with typefaceIds and the FontAssets url and name arrays; the entry at the
   * tapped position is what onFontSelected receives as its path.
   */
  public String[] fontPaths = { "fonts/brookes8.ttf", "fonts/firstcrush.ttf", "", "", "", "", "", "", "", "", "", "" };
  public int[] typefaceIds = { R.drawable.typeface_brookes8, R.drawable.typeface_firstcrush, R.drawable.typeface_agentletouch, R.drawable.typeface_agnezlovely, R.drawable.typeface_beneathyourbeautiful, R.drawable.typeface_bpilialena, R.drawable.typeface_cool, R.drawable.typeface_crusogp, R.drawable.typeface_cutiepatootiehollow, R.drawable.typeface_cutiepatootieskinny, R.drawable.typeface_deltahey, R.drawable.typeface_eutemia };
  /**
   * -1 means no row is highlighted.
   */
  public int selectedPosition = -1;
  
  public final class FontViewHolder extends RecyclerView.ViewHolder {
    public ImageView downloadIcon;
    public ImageView fontImage;
    public RotateLoading loadingView;
    
    public FontViewHolder(View itemView) {
      super(itemView);
      this.fontImage = ((ImageView)itemView.findViewById(R.id.font_panel_view));
      this.downloadIcon = ((ImageView)itemView.findViewById(R.id.download_icon));
      this.loadingView = ((RotateLoading)itemView.findViewById(R.id.loading));
    }
  }

  public FontAdapter(Context context, FontListener listener) {
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public final int getItemCount() {
    // The row count comes from the preview images, so fontPaths and the FontAssets arrays need at
    // least this many entries or a tap will index past their end.
    return this.typefaceIds.length;
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_font_panel, parent, false);
    return new FontViewHolder(inflate);
  }
  
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final FontViewHolder viewHolder = (FontViewHolder)holder;
    viewHolder.fontImage.setImageResource(typefaceIds[position]);
    // The badge is shown only for positions above 1, so the first two rows never show it, even
    // when FontAssets reports them unavailable.
    if (!FontAssets.isFontAvailable(this.context.getApplicationContext(), position) && position > 1) {
      viewHolder.downloadIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.downloadIcon.setVisibility(View.GONE);
    }
    viewHolder.fontImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (FontAssets.isFontAvailable(context.getApplicationContext(), position)) {
          selectedPosition = position;
          notifyDataSetChanged();
          if (listener != null) {
            listener.onFontSelected(position, fontPaths[position]);
          }
        }
        else {
          // An offline tap only shows a toast; any exception raised while showing it is ignored,
          // and nothing else changes.
          if (!AppHelper.isNetworkConnected(context.getApplicationContext())) {
            try {
              ToastUtil.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {}
            return;
          }
          ResourceDownloadDialog.showResourceDownloadDialog(context.getApplicationContext(), FontAssets.fontUrls[position],
              FontAssets.getFontDir(context.getApplicationContext()), FontAssets.fontNames[position], 
              FontAssets.fontNames[position], new DownloadListener() {
                @Override
                public final void onStart() {
                  viewHolder.loadingView.setVisibility(View.VISIBLE);
                  viewHolder.loadingView.start();
                  viewHolder.downloadIcon.setVisibility(View.GONE);
                }
                
                @Override
                public final void onSuccess() {
                  // A successful download selects the row but reports onFontDownloaded rather than
                  // onFontSelected, so the listener gets the position without a path.
                  viewHolder.loadingView.setVisibility(View.GONE);
                  viewHolder.loadingView.stop();
                  viewHolder.downloadIcon.setVisibility(View.GONE);
                  selectedPosition = position;
                  notifyDataSetChanged();
                  if (listener != null) {
                    listener.onFontDownloaded(position);
                  }
                }
                
                @Override
                public final void onFailure() {
                  // On failure the badge returns; the font is still unavailable, so another tap
                  // goes back through the download path.
                  viewHolder.loadingView.setVisibility(View.GONE);
                  viewHolder.loadingView.stop();
                  viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
              }, activity);
        }
      }
    });
    if (this.selectedPosition == position) {
      viewHolder.fontImage.setBackgroundResource(R.drawable.shape_fliter_item_bg);
    } else {
      viewHolder.fontImage.setBackgroundResource(0);
    }
  }

  public final void clearSelection() {
    if (this.typefaceIds == null) {
      return;
    }
    if (-1 > this.typefaceIds.length - 1) {
      return;
    }
    // Refreshes only when something was selected, which avoids a full rebind when the list is
    // already clear.
    if (this.selectedPosition != -1) {
      this.selectedPosition = -1;
      notifyDataSetChanged();
    }
  }
  
  public interface FontListener {
    void onFontSelected(int position, String path);
    
    void onFontDownloaded(int position);
  }
}
