/*
 * Feeds a RecyclerView with filter tiles, built from two parts. The built-in types passed to the
 * constructor come first, followed by the types of each downloadable category whose preference
 * value is exactly 1, in a fixed category order. reloadFilters rebuilds that list, records each
 * category's start index and fills two parallel path lists. onBindViewHolder finds a LUT tile's
 * thumbnail by subtracting FilterHelper.BUILT_IN_COUNT from its position. A tap can first pass
 * through a rate-dialog gate, kept in the default SharedPreferences and the static
 * RateDialogs.shownCount, before it moves the highlighted tile and calls the listener.
 */
package com.velsarex.camera.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.media.RateDialogs;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.velsarex.camera.R;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    /**
     * Used for inflation and resources, and to read the default SharedPreferences again on every
     * bind and tap.
     */
    Context context;

    /**
     * Position whose name is drawn in the primary colour. It starts at 2, and any value that
     * matches no position, such as the -1 from clearSelection, leaves every name white.
     */
    int selectedPosition = 2;
    /**
     * Held by reference and copied to the front of filters on every reload, so changes to this
     * list appear only after reloadFilters runs.
     */
    private List<FilterType> sourceFilters;
    /**
     * The list actually shown; reloadFilters clears and refills this same instance rather than
     * replacing it.
     */
    List<FilterType> filters;

    /**
     * May stay null, in which case a tap only moves the highlight.
     */
    OnFilterChangeListener listener;

    /**
     * Set once in the constructor to 0 or 1.
     */
    private int	randomStart;
    /**
     * LUT file paths from FilterShop.buildFilterPaths, appended category by category in the same
     * order as the types in filters.
     */
    private List<String> filterNames;
    /**
     * Each start field holds the index in filters where that category's types begin. It is only
     * written when the category is enabled, so a disabled category keeps its value from an earlier
     * reload, or 0 if it was never set.
     */
    private int outsideRStart;
    private int blackWhiteStart;
    private int lifeStart;
    private int portraitBStart;
    private int portraitMStart;
    private int seasideAStart;
    private int foodieAStart;
    private int stillLifeStart;
    private int architectureStart;
    private int outsideVStart;
    private int seasonStart;
    /**
     * Thumbnail paths parallel to filterNames; reloadFilters throws if the two lists differ in
     * size.
     */
    private ArrayList<String> lutPaths;

    /**
     * On each tap both methods are called, the two-argument one first.
     */
    public interface OnFilterChangeListener {
        /**
         * Called when the position of the selected filter changes.
         *
         * @param position Selected filter position
         */
        void onFilterChanged(int position);

        /**
         * Receives the FilterType taken from filters at the tapped position.
         */
        void onFilterChanged(int position, FilterType type);
    }
    
    /**
     * Used only to pick randomStart.
     */
    private Random random = new Random();

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The child
        // views are looked up once here and kept in the holder.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
    	ViewHolder holder = new ViewHolder(view);
    	// A lookup returns null when the layout lacks that id, which is why binding null-checks
    	// every holder field.
    	holder.thumbImage = (ImageView) view.findViewById(R.id.filter_thumb_image);
    	holder.nameText = (TextView) view.findViewById(R.id.filter_thumb_name);
    	holder.rootView = (FrameLayout) view.findViewById(R.id.filter_root);
    	holder.primeIcon = (ImageView) view.findViewById(R.id.prime_icon);
    	return holder;
    }

    // 设置值
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The final position is also captured by the tap listener below, so a tap acts on the
        // position this bind saw.
        final FilterType type = filters.get(position);
        // The store tile shows only an icon, with no name, no prime icon and no highlight colour.
        if (type == FilterType.STORE) {
            
        	if (viewHolder.thumbImage != null)
        	   if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false) ||
                       PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                	viewHolder.thumbImage.setImageResource(R.drawable.ic_filter_store_free);
               }
               else
                	viewHolder.thumbImage.setImageResource(R.drawable.ic_filter_store_free);
            // INVISIBLE keeps the text's layout space. The other branch sets it back to VISIBLE
            // because holders are recycled between store and filter tiles.
            if (viewHolder.nameText != null)
               viewHolder.nameText.setVisibility(View.INVISIBLE);
            
            if (viewHolder.primeIcon != null)
            	viewHolder.primeIcon.setVisibility(View.GONE);
        } else {

            // The prime icon is hidden for every filter tile as well.
            if (viewHolder.primeIcon != null){
                viewHolder.primeIcon.setVisibility(View.GONE);
            }

            if (viewHolder.thumbImage != null)
            	if (FilterHelper.isLutFilter(type))
            		viewHolder.thumbImage.setImageBitmap(
            			BitmapFactory.decodeFile(lutPaths.get(position - FilterHelper.BUILT_IN_COUNT)));
            	else
            		viewHolder.thumbImage.setImageBitmap(FilterHelper.loadThumbnail(context, type));
            
            if (viewHolder.nameText != null) {
                viewHolder.nameText.setVisibility(View.VISIBLE);
            	viewHolder.nameText.setText(FilterHelper.getFilterName(type));
            }
            
            // Both colours are set explicitly, since a recycled holder may still carry the
            // highlight from another position.
            if (position == selectedPosition) {
                if (viewHolder.nameText != null) {
                    viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.primary_color));
                }
            } else {
                if (viewHolder.nameText != null) {
                    viewHolder.nameText.setTextColor(Color.WHITE);
                }
            }
        }
        
        if (viewHolder.rootView != null) {
            viewHolder. rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The rate gate only runs when neither is_remove_ad nor is_prime_month is
                    // true; otherwise the tap goes straight to selection.
                    if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false)) {
                        String filterName = FilterHelper.getFilterName(type);
                        // Tiles named "Store" or "Original" never count towards the rate dialog.
                        if (filterName.equals("Store") || filterName.equals("Original")) {
                            // 商店和原图不计入评分弹窗
                        } else if (PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("prime_is_need_to_show_rate_dialog", true)) {

                            // The first counted tap only stores the flag and a timestamp, then
                            // returns, so that tap neither moves the highlight nor calls the
                            // listener.
                            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            } else {
                                // shownCount is static in RateDialogs, so every adapter shares it.
                                // The time check runs on each second counted tap, and afterwards
                                // the counter is back at 0 whichever way the check goes.
                                RateDialogs.shownCount++;
                                if (RateDialogs.shownCount == 2) {
                                    long showTime = System.currentTimeMillis();
                                    long showPrimeDialogTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("show_prime_rate_dialog_time", 0);
                                    // Converts milliseconds to seconds against a limit of 8 * 60 *
                                    // 60 = 28800 s. A timestamp stored 9 hours earlier gives 32400
                                    // and opens the dialog; one stored 2 hours earlier gives 7200
                                    // and lets the tap continue.
                                    long showDialogGap = (showTime - showPrimeDialogTime) / 1000;
                                    if (showDialogGap > (8 * 60 * 60)) {
                                        RateDialogs.shownCount = 0;
                                        // After the dialog shows, the new timestamp restarts the
                                        // 8-hour window, and the tap returns without selecting or
                                        // notifying.
                                        RateDialogs.showPrimeRateDialog(context);
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .edit().putBoolean("prime_other_show_mix_rate_dialog", true)
                                                .apply();
                                        PreferenceManager.getDefaultSharedPreferences(context)
                                                .edit().putLong("show_prime_rate_dialog_time",
                                                System.currentTimeMillis()).apply();
                                        return;
                                    }
                                    RateDialogs.shownCount = 0;
                                }
                            }
                        }
                    }

                    // Position 0 is never highlighted, though the listener still hears about it.
                    if (position != 0){
                        selectedPosition = position;
                        // A full rebind is what turns the previously highlighted name back to
                        // white.
                        FilterAdapter.this.notifyDataSetChanged();
                    }

                    if (listener != null) {
                        listener.onFilterChanged(position, filters.get(position));
                        listener.onFilterChanged(position);
                    }
                }
            });
        }
    	
    }

    /**
     * Both fields must be assigned before reloadFilters, which reads sourceFilters and reads the
     * preferences through context.
     */
    public FilterAdapter(Context context, List<FilterType> sourceFilters) {
        this.sourceFilters = sourceFilters;
        this.context = context;
        reloadFilters();

        randomStart = random.nextInt(2);
    }

    @Override
    public int getItemCount() {
        // Reports zero while filters is still null.
        return filters == null ? 0 : filters.size();
    }

    public void setOnFilterChangeListener(OnFilterChangeListener l) {
        listener = l;
    }

    /**
     * Update the index of the selected filter.
     *
     * @param position 要设置为选中项的位置
     */
    public void setSelectedPosition(int position) {
        // There is no range check here, and a full rebind repaints every name colour.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** No filter is highlighted until the next selection. */
    public void clearSelection() {
        setSelectedPosition(-1);
    }

    /**
     * Reload all filters.
     */
    public void reloadFilters() {
        // The same list instance is kept across reloads; only the first call creates it.
        if (filters == null) {
            filters = new ArrayList<>();
        } else {
            filters.clear();
        }

        filters.addAll(sourceFilters);

        // Each category counts as enabled only when its stored int is exactly 1; a missing key
        // reads as 0.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int outsideR = sp.getInt("outside_r", 0);
        int blackwhite = sp.getInt("blackwhite", 0);
        int life = sp.getInt("life", 0);
        int portrait_b = sp.getInt("portrait_b", 0);
        int portrait_m = sp.getInt("portrait_m", 0);
        int seaside_a = sp.getInt("seaside_a", 0);
        int foodie_a = sp.getInt("foodie_a", 0);
        int stilllife_c = sp.getInt("stilllife_c", 0);
        int architecture_m = sp.getInt("architecture_m", 0);
        int outside_v = sp.getInt("outside_v", 0);
        int season = sp.getInt("season", 0);
        ArrayList<FilterType> outsideRTypes = null;
	    ArrayList<FilterType> blackWhiteTypes = null;
	    ArrayList<FilterType> lifeTypes = null;
	    ArrayList<FilterType> portraitBTypes = null;
	    ArrayList<FilterType> portraitMTypes = null;
	    ArrayList<FilterType> seasideATypes = null;
	    ArrayList<FilterType> foodieATypes = null;
	    ArrayList<FilterType> stillLifeTypes = null;
	    ArrayList<FilterType> architectureTypes = null;
	    ArrayList<FilterType> outsideVTypes = null;
        ArrayList<FilterType> seasonTypes = null;

   	// Type lists are fetched only for enabled categories; the rest stay null and are skipped
   	// below.
   	if (outsideR == 1){
   		outsideRTypes = FilterHelper.getFilterTypes("outside_r");
   	}
		if (blackwhite == 1){
			blackWhiteTypes = FilterHelper.getFilterTypes("blackwhite");
		}
		if (life == 1){
			lifeTypes = FilterHelper.getFilterTypes("life");
		}
		if (portrait_b == 1){
			portraitBTypes = FilterHelper.getFilterTypes("portrait_b");
		}
		if (portrait_m == 1){
			portraitMTypes = FilterHelper.getFilterTypes("portrait_m");
		}
		if (seaside_a == 1){
			seasideATypes = FilterHelper.getFilterTypes("seaside_a");
		}
		if (foodie_a == 1){
			foodieATypes = FilterHelper.getFilterTypes("foodie_a");
		}
		if (stilllife_c == 1){
			stillLifeTypes = FilterHelper.getFilterTypes("stilllife_c");
		}
		if (architecture_m == 1){
			architectureTypes = FilterHelper.getFilterTypes("architecture_m");
		}
		if (outside_v == 1){
			outsideVTypes = FilterHelper.getFilterTypes("outside_v");
		}
        if (season == 1){
            seasonTypes = FilterHelper.getFilterTypes("season");
        }

		// Each start is the list size just before its types are appended. With 20 built-in
		// entries, 8 outside_r types and 6 blackwhite types, outsideRStart is 20, blackWhiteStart
		// is 28 and filters ends with 34 entries.
		if (outsideRTypes != null) {
			outsideRStart = filters.size();
			filters.addAll(outsideRTypes);
		}
		if (blackWhiteTypes != null) {
			blackWhiteStart = filters.size();
			filters.addAll(blackWhiteTypes);
		}
		if (lifeTypes != null) {
			lifeStart = filters.size();
			filters.addAll(lifeTypes);
		}
		if (portraitBTypes != null) {
			portraitBStart = filters.size();
			filters.addAll(portraitBTypes);
		}
		if (portraitMTypes != null) {
			portraitMStart = filters.size();
			filters.addAll(portraitMTypes);
		}
		if (seasideATypes != null) {
			seasideAStart = filters.size();
			filters.addAll(seasideATypes);
		}
		if (foodieATypes != null) {
			foodieAStart = filters.size();
			filters.addAll(foodieATypes);
		}
		if (stillLifeTypes != null) {
			stillLifeStart = filters.size();
			filters.addAll(stillLifeTypes);
		}
		if (architectureTypes != null) {
			architectureStart = filters.size();
			filters.addAll(architectureTypes);
		}
		if (outsideVTypes != null) {
			outsideVStart = filters.size();
			filters.addAll(outsideVTypes);
		}
        if (seasonTypes != null) {
            seasonStart = filters.size();
            filters.addAll(seasonTypes);
        }
		
		// Unlike filters, these two lists are replaced by new instances on every reload.
		filterNames = new ArrayList<>();
		lutPaths = new ArrayList<>();
		// All LUT and thumbnail paths are built under the app's internal files directory.
		File dir = context.getFilesDir();
		String[] outsideRNames = null;
		String[] blackWhiteNames = null;
		String[] lifeNames = null;
		String[] portraitBNames = null;
		String[] portraitMNames = null;
		String[] seasideANames = null;
		String[] foodieANames = null;
		String[] stilllifeNames = null;
		String[] architectureNames = null;
		String[] outsideVNames = null;
        String[] seasonNames = null;

		String[] outsideRThumbsPaths = null;
		String[] blackWhiteThumbsPaths = null;
		String[] lifeThumbsPaths = null;
		String[] portraitBThumbsPaths = null;
		String[] portraitMThumbsPaths = null;
		String[] seasideAThumbsPaths = null;
		String[] foodieAThumbsPaths = null;
		String[] stilllifeThumbsPaths = null;
		String[] architectureThumbsPaths = null;
		String[] outsideVThumbsPaths = null;
        String[] seasonThumbsPaths = null;

		// The same flags gate the path arrays, so paths are gathered for exactly the categories
		// whose types were appended.
		if(outsideR == 1){
			outsideRNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "outside_r");
			outsideRThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "outside_r");
		}
		if(blackwhite == 1){
			blackWhiteNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "blackwhite");
			blackWhiteThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "blackwhite");
		}
		if(life == 1){
			lifeNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "life");
			lifeThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "life");
		}
		if(portrait_b == 1){
			portraitBNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "portrait_b");
			portraitBThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "portrait_b");
		}
		if(portrait_m == 1){
			portraitMNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "portrait_m");
			portraitMThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "portrait_m");
		}
		if(seaside_a == 1){
			seasideANames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "seaside_a");
			seasideAThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "seaside_a");
		}
		if(foodie_a == 1){
			foodieANames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "foodie_a");
			foodieAThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "foodie_a");
		}
		if(stilllife_c == 1){
			stilllifeNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "stilllife_c");
			stilllifeThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "stilllife_c");
		}
		if(architecture_m == 1){
			architectureNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "architecture_m");
			architectureThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "architecture_m");
		}
		if(outside_v == 1){
			outsideVNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "outside_v");
			outsideVThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "outside_v");
		}
        if(season == 1){
            seasonNames = FilterShop.buildFilterPaths(dir.getAbsolutePath(), "season");
            seasonThumbsPaths = FilterShop.buildThumbPaths(dir.getAbsolutePath(), "season");
        }

		// Appending in the same category order as the types is what lets onBindViewHolder map a
		// position onto lutPaths by offset.
		if (outsideRNames != null) {
			Collections.addAll(filterNames, outsideRNames);
			Collections.addAll(lutPaths, outsideRThumbsPaths);
		}
		if (blackWhiteNames != null) {
			Collections.addAll(filterNames, blackWhiteNames);
			Collections.addAll(lutPaths, blackWhiteThumbsPaths);
		}
		if (lifeNames != null) {
			Collections.addAll(filterNames, lifeNames);
			Collections.addAll(lutPaths, lifeThumbsPaths);
		}
		if (portraitBNames != null) {
			Collections.addAll(filterNames, portraitBNames);
			Collections.addAll(lutPaths, portraitBThumbsPaths);
		}
		if (portraitMNames != null) {
			Collections.addAll(filterNames, portraitMNames);
			Collections.addAll(lutPaths, portraitMThumbsPaths);
		}
		if (seasideANames != null) {
			Collections.addAll(filterNames, seasideANames);
			Collections.addAll(lutPaths, seasideAThumbsPaths);
		}
		if (foodieANames != null) {
			Collections.addAll(filterNames, foodieANames);
			Collections.addAll(lutPaths, foodieAThumbsPaths);
		}
		if (stilllifeNames != null) {
			Collections.addAll(filterNames, stilllifeNames);
			Collections.addAll(lutPaths, stilllifeThumbsPaths);
		}
		if (architectureNames != null) {
			Collections.addAll(filterNames , architectureNames);
			Collections.addAll(lutPaths, architectureThumbsPaths);
		}
		if (outsideVNames != null) {
			Collections.addAll(filterNames, outsideVNames);
			Collections.addAll(lutPaths, outsideVThumbsPaths);
		}
        if (seasonNames != null) {
            Collections.addAll(filterNames, seasonNames);
            Collections.addAll(lutPaths, seasonThumbsPaths);
        }

		// Only the two path lists are compared, not the type list. A mismatch throws out of
		// reloadFilters, and so out of the constructor too.
		if (filterNames.size() != lutPaths.size())
        	throw new RuntimeException("Lut filter count exception!");
    }
    
    /**
     * Returns the start index from the last reload; an unrecognised category returns 0.
     */
    public int indexOfCategory(String category) {
    	if ("outside_r".equals(category))
			return outsideRStart;
		else if ("blackwhite".equals(category))
			return blackWhiteStart;
		else if ("life".equals(category))
			return lifeStart;
		else if("portrait_b".equals(category))
			return portraitBStart;
		else if("portrait_m".equals(category))
			return portraitMStart;
		else if("seaside_a".equals(category))
			return seasideAStart;
		else if ("foodie_a".equals(category))
			return foodieAStart;
		else if ("stilllife_c".equals(category))
			return stillLifeStart;
		else if ("architecture_m".equals(category))
			return architectureStart;
		else if ("outside_v".equals(category))
			return outsideVStart;
        else if ("season".equals(category))
            return seasonStart;

		else return 0;
    }
   

    public String getLutName(int position) {
    	// Indexes filterNames directly, without the BUILT_IN_COUNT offset used for thumbnails; an
    	// index outside the list throws IndexOutOfBoundsException.
    	return filterNames.get(position);
    }

    public FilterType getFilterType(int position) {
    	// Takes an adapter position, the same index space that onBindViewHolder uses.
    	return filters.get(position);
    }

    /**
     * Its fields are filled in by onCreateViewHolder, not by the constructor.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView thumbImage;
        FrameLayout rootView;
        ImageView primeIcon;
       public ViewHolder(View view) {
            super(view);

       }
    }
}
