/*
 * Lists sticker thumbnails in a RecyclerView and, on a tap, builds a StickerItem from the chosen
 * image and adds it to the fragment's StickerView at a random spot near the centre. loadStickers
 * fills the path list either from a fixed set of asset names or from the files in a directory, and
 * it sets useAssetFiles, which onBindViewHolder reads to choose how Glide loads each thumbnail.
 * The click handler loads the bitmap through the fragment and takes its offset range from the
 * activity's main image. It then sets up the item's matrix, help box and corner rects and
 * registers it as the current item.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Holds asset-relative paths when useAssetFiles is true and absolute file paths otherwise;
   * loadStickers replaces the contents wholesale.
   */
  private List<String> stickerPaths = (List<String>)new ArrayList();
  int selectedPosition = -1;
  StickerFragment fragment;
  public boolean useAssetFiles;
  
  public final class StickerViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    
    public StickerViewHolder(View view) {
      super(view);
      this.imageView = ((ImageView)view.findViewById(R.id.img));
    }
  }

  public StickerAdapter(StickerFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final int getItemCount() {
    return this.stickerPaths.size();
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false);
    return new StickerViewHolder(inflate);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    StickerViewHolder viewHolder = (StickerViewHolder)holder;
    final String path = stickerPaths.get(position);
    
    if (this.selectedPosition == position) {
      holder.itemView.setBackgroundResource(R.drawable.shape_fliter_item_bg);
    } else {
      holder.itemView.setBackgroundResource(0);
    }
    boolean useAsset = this.useAssetFiles;
    try {
      if (useAsset) {
        Glide.with(this.fragment).load(Uri.parse("file:///android_asset/" + path)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(viewHolder.imageView);
      } else {
        Glide.with(this.fragment).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.sticker_place_holder_icon).into(viewHolder.imageView);
      }
    } catch (Exception e) {}
    if (viewHolder.imageView != null) {
      viewHolder.imageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          StickerFragment frag;String stickerPath;
          try {
            // The selection is updated and the list refreshed before the null-fragment check, so
            // the row highlights even when no sticker can be added.
            selectedPosition = position;
            notifyDataSetChanged();
            if (fragment == null) {
              return;
            }
            frag = fragment;
            stickerPath = path;
          } catch (Exception e) {
            return;
          }
          try {
            if (frag.stickerView != null) {
              StickerView stickerView = frag.stickerView;
              Bitmap sticker = frag.loadStickerBitmap(stickerPath);
              float width = (float) frag.activity.mainImage.getBitmapRect().width();
              float height = (float) frag.activity.mainImage.getBitmapRect().height();
              stickerView.lastAddedItem = new StickerItem(stickerView.getContext());
              StickerItem newsticker2 = stickerView.lastAddedItem;
              newsticker2.bitmap = sticker;
              newsticker2.srcRect = new Rect(0, 0, sticker.getWidth(), sticker.getHeight());
              // The sticker is scaled to at most half the view's width, keeping its aspect ratio,
              // and centred. For an 800x400 bitmap in a 1000x800 view: stickerWidth = min(800,
              // 500) = 500, stickerHeight = 400*500/800 = 250, x = 500-250 = 250, y = 400-125 =
              // 275, so dstRect is (250, 275, 750, 525).
              int stickerWidth = Math.min(sticker.getWidth(), stickerView.getWidth() >> 1);
              int stickerHeight = (sticker.getHeight() * stickerWidth) / sticker.getWidth();
              int x = (stickerView.getWidth() >> 1) - (stickerWidth >> 1);
              int y = (stickerView.getHeight() >> 1) - (stickerHeight >> 1);
              newsticker2.dstRect = new RectF((float) x, (float) y, (float) (stickerWidth + x), (float) (y + stickerHeight));
              newsticker2.matrix = new Matrix();
              // Translating first and then scaling about the rect's top-left maps a bitmap point p
              // to left + p*scale, so the bitmap's origin lands on dstRect's corner; the reverse
              // order would move it away from that corner.
              newsticker2.matrix.postTranslate(newsticker2.dstRect.left, newsticker2.dstRect.top);
              newsticker2.matrix.postScale(((float) stickerWidth) / ((float) sticker.getWidth()), ((float) stickerHeight) / ((float) sticker.getHeight()), newsticker2.dstRect.left, newsticker2.dstRect.top);
              newsticker2.initWidth = newsticker2.dstRect.width();
              newsticker2.selected = true;
              newsticker2.helpBox = new RectF(newsticker2.dstRect);
              newsticker2.updateHelpBox();
              newsticker2.toolSrcRect = new Rect(0, 0, StickerItem.toolBitmap.getWidth(), StickerItem.toolBitmap.getHeight());
              float dx = 30.0f;
              float dy = 30.0f;
              // The handle rects are 60x60 squares centred on the help box's top-left and
              // bottom-right corners as they stand after updateHelpBox; the detect rects start as
              // copies of them.
              newsticker2.topLeftRect = new RectF(newsticker2.helpBox.left - dx, newsticker2.helpBox.top - dy, dx + newsticker2.helpBox.left, newsticker2.helpBox.top + dy);
              newsticker2.bottomRightRect = new RectF(newsticker2.helpBox.right - dx, newsticker2.helpBox.bottom - dy, newsticker2.helpBox.right + dx, newsticker2.helpBox.bottom + dy);
              newsticker2.bottomRightDetectRect = new RectF(newsticker2.bottomRightRect);
              newsticker2.topLeftDetectRect = new RectF(newsticker2.topLeftRect);
              // Random offset from the centre, pulled back when it comes too close to the image edges
              Random random = new Random();
              // nextInt(10) <= 5 holds for six of the ten outcomes, so each axis goes negative
              // slightly more often than it goes positive.
              int posXNeg = 1;
              if (random.nextInt(10) <= 5) {
                posXNeg = -1;
              }
              int posYNeg = 1;
              if (random.nextInt(10) <= 5) {
                posYNeg = -1;
              }
              // The magnitude runs from 0 to round(half the image size) - 1. If that half rounds
              // to 0, nextInt throws, the catch below swallows it, and no sticker is added.
              int offsetX = random.nextInt(Math.round(width / 2.0f)) * posXNeg;
              int offsetY = random.nextInt(Math.round(height / 2.0f)) * posYNeg;
              // Offsets near the edges are pulled back. With width 1000, an offsetX of 400 gives
              // right 720, which reaches 1000 - 320 = 680, so offsetX becomes 80; an offsetX of
              // -400 gives -560 <= -500, so it becomes -80.
              if (offsetX > 0) {
                float right = offsetX + 320;
                if (right >= width || right >= width - 320.0f) {
                  offsetX -= 320;
                }
              } else if (offsetX - 160 <= -width / 2.0f) {
                offsetX += 320;
              }
              // The vertical axis uses the same thresholds but moves by 200: with height 800, an
              // offsetY of 300 gives bottom 620 >= 480 and becomes 100.
              if (offsetY > 0) {
                float bottom = offsetY + 320;
                if (bottom >= height || bottom >= height - 320.0f) {
                  offsetY -= 200;
                }
              } else if (offsetY - 160 <= -height / 2.0f) {
                offsetY += 200;
              }
              dx = offsetX;
              dy = offsetY;
              // The same shift is applied to the matrix and to every rect, so drawing and touch
              // hit-testing stay aligned.
              newsticker2.matrix.postTranslate(dx, dy);
              newsticker2.dstRect.offset(dx, dy);
              newsticker2.helpBox.offset(dx, dy);
              newsticker2.topLeftRect.offset(dx, dy);
              newsticker2.bottomRightRect.offset(dx, dy);
              newsticker2.bottomRightDetectRect.offset(dx, dy);
              newsticker2.topLeftDetectRect.offset(dx, dy);
              if (stickerView.currentItem != null) {
                stickerView.currentItem.selected = false;
              }
              // Because of the pre-increment, the key is one more than the previous itemCount; the
              // earlier current item was deselected just above so it no longer draws as selected.
              stickerView.itemMap.put(++stickerView.itemCount, stickerView.lastAddedItem);
              stickerView.currentItem = stickerView.lastAddedItem;
              stickerView.itemAdded = true;
              stickerView.invalidate();
            }
            if (frag.activity.doneIcon != null) {
              frag.activity.doneIcon.setVisibility(View.VISIBLE);
            }
          } catch (Exception e) {
          }
        }
      });
    }
  }
  
  public final void loadStickers(String assetPath, int loadType) {
    this.stickerPaths.clear();
    if (loadType == 0) {
      this.useAssetFiles = true;
      // Asset mode always yields these twenty names under assetPath, whether or not those assets
      // exist.
      String[] stickers = { assetPath + "/A01.png", assetPath + "/A02.png", assetPath + "/A03.png", assetPath + "/A04.png", assetPath + "/A05.png", assetPath + "/A06.png", assetPath + "/A07.png", assetPath + "/A08.png", assetPath + "/A09.png", assetPath + "/A10.png", assetPath + "/B01.png", assetPath + "/B02.png", assetPath + "/B03.png", assetPath + "/B04.png", assetPath + "/B05.png", assetPath + "/C01.png", assetPath + "/C02.png", assetPath + "/C03.png", assetPath + "/C04.png", assetPath + "/C05.png" };
      Collections.addAll(this.stickerPaths, stickers);
    } else {
      this.useAssetFiles = false;
      try {
        File dir = new File(assetPath);
        if (dir.exists()) {
          if (dir.isDirectory()) {
            // Java does not define the order of listFiles, so row order may vary. If it returns
            // null, the exception is swallowed, the list stays empty, and notifyDataSetChanged
            // still runs.
            File[] stickerFiles = dir.listFiles();
            if (stickerFiles.length > 0) {
              for (File file : stickerFiles) {
                stickerPaths.add(file.getAbsolutePath());
              }
            }
          }
        }
      } catch (Exception e) {}
    }
    notifyDataSetChanged();
  }

  public final void clearSelection() {
    this.selectedPosition = -1;
    notifyDataSetChanged();
  }

  @Override
  public final int getItemViewType(int position) {
    return 1;
  }
}
