/*
 * Backs a RecyclerView strip of fill-color swatches for a border editor: each entry of a hex
 * string table becomes a swatch, and tapping one highlights it and pushes the color into the
 * BorderView taken from the owning fragment. The adapter reads that view once, at construction, so
 * the fragment must already hold its borderView by then. A listener registered through
 * setOnColorChangeListener hears about picks, except the first swatch.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment2;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private BorderFragment2 fragment;
  BorderView borderView;
  /**
   * Six-digit RGB hex strings without the leading '#', which onBindViewHolder and the click
   * handler prepend before Color.parseColor; the item count is this array's length.
   */
  public String[] colors = { "ffffff", "6c3a00", "925617", "bd8a56", "dcb292", "38302b", "594a40", "a6937d", "ddd1c2", "fededc", "fbd1f0", "ffadce", "ff94ff", "eb73d4", "ff4aa4", "fe01f3", "cb0090", "a0017c", "6c015c", "5e0212", "6c0223", "85020f", "ad012a", "fe0200", "fc3a43", "fd6404", "fe9d00", "fdcc49", "fef201", "fbfa98", "000001", "333233", "626262", "aaaba8", "cdcdcd", "e9ffb0", "beea86", "97ce28", "8dde00", "4a9102", "226200", "1f4300", "003200", "002a29", "003200", "002a29", "003d2e", "016e61", "01b16c", "02c67f", "0ac0ad", "00e6c8", "0afdfe", "99fcfc", "d3edfe", "00c7fd", "019dfd", "0081fe", "0035b0", "050191", "0d0050", "13013a", "2a066b", "5327ad", "8971cc", "d8c5f5" };
  /**
   * Index of the highlighted swatch; it starts at 0, so the first swatch shows as selected before
   * any tap.
   */
  public int selectedPosition = 0;
	ColorChangeListener colorChangeListener;
	
	public final class ColorViewHolder extends RecyclerView.ViewHolder
	{
	  public LinearLayout frameLayout;
	  public View icon;
	  public ColorViewHolder(View view)
      {
        super(view);
        this.frameLayout = ((LinearLayout)view.findViewById(R.id.frame_item_layout));
        this.icon = view.findViewById(R.id.icon);
      }
	}
	
	@Override
	public final int getItemCount()
	{
	  return this.colors.length;
	}

	public ColorAdapter(BorderFragment2 fragment)
	{
	  this.fragment = fragment;
	  // Read once here, so a borderView that the fragment creates or replaces later is not seen by
	  // this adapter.
	  this.borderView = this.fragment.borderView;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
	  ColorViewHolder viewHolder = (ColorViewHolder)holder;
	  int color = Color.parseColor("#" + this.colors[position]);
	  viewHolder.icon.setBackgroundColor(color);
	  viewHolder.icon.setOnClickListener(new View.OnClickListener()
	  {
        @Override
        public final void onClick(View v)
        {
          ColorAdapter.this.notifyDataSetChanged();
          ColorAdapter.this.selectedPosition = position;
          ColorAdapter.this.notifyDataSetChanged();
          // Position 0 passes -1 as the fill color directly instead of parsing its string, and it
          // skips the listener, so listeners only learn of picks at positions 1 and up.
          if (position == 0)
          {
            ColorAdapter.this.borderView.setIsFillColor(true);
            ColorAdapter.this.borderView.setFillColor(-1);
          }
          else
          {
            ColorAdapter.this.borderView.setIsFillColor(true);
            int color = Color.parseColor("#" + ColorAdapter.this.colors[position]);
            ColorAdapter.this.borderView.setFillColor(color);
            if (ColorAdapter.this.colorChangeListener != null) {
              ColorAdapter.this.colorChangeListener.onColorSelected(position);
            }
          }
        }
      });
	  // Both branches must set the background because holders are recycled; a holder last bound to
	  // the selected row would otherwise keep its highlight.
	  if (this.selectedPosition == position) {
	    viewHolder.frameLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
	  } else {
	    viewHolder.frameLayout.setBackgroundResource(0);
	  }
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
	  View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_border_bg_fill_item, parent, false);
	  return new ColorViewHolder(view);
	}

	public final void setOnColorChangeListener(ColorChangeListener listener)
	{
	  this.colorChangeListener = listener;
	}
	
	public  interface ColorChangeListener {
		public void onColorSelected(int position);
	}
}
