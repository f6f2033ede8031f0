/*
 * Sticker-picking panel for the image editor. show2 switches the activity into sticker mode,
 * enlarges the bottom gallery, and wires a horizontal category list and a five-column sticker grid
 * whose adapters receive this fragment. loadSticker fills the grid for a category path, and
 * loadStickerBitmap decodes one sticker from assets or from a file. SaveStickersTask draws every
 * placed sticker onto a canvas and passes the result to the activity, after which hideStickerPanel
 * undoes the mode, the layout changes and the placed stickers. The activity field must be assigned
 * before show2 runs, since its views are reached directly.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.task.BaseCanvasCallback;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * 贴图
 */
public class StickerFragment extends BaseEditFragment {
	public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.o";

	public static StickerFragment newInstance(){
		StickerFragment fragment = new StickerFragment();
		return  fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);

		// The inflated view is cached, so later onCreateView calls return the same hierarchy and
		// the lookups in show2 keep pointing at it.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private RecyclerView stickerList;      //贴图列表
	private RecyclerView typeList;        //类型列表
	private StickerAdapter stickerAdapter;
	private StickerAdapter2 typeAdapter;
	private LinearLayoutManager typeLayoutManager;
	private StaggeredGridLayoutManager stickerLayoutManager;

	private PaintFlagsDrawFilter drawFilter = null;
	private Paint paint;
	private BitmapFactory.Options decodeOptions;
	private Bitmap bitmap;
	private AssetManager assetManager;
	private InputStream inputStream;

	//初始化贴图列表
	public final void show2() {
		// This must come before the loadSticker call at the end of this method, which returns
		// early unless editMode is 1.
		activity.editMode = 1;

		if(activity != null) {
			// RGB_565 uses two bytes per pixel; these options only apply to stickers read from
			// assets in loadStickerBitmap.
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

			//抗锯齿
			paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);

			//抗锯齿
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);

			//设置底部贴图尺寸
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(150.0F);
			activity.bottomGallery.setLayoutParams(layoutParams);

			stickerView = activity.stickerPanel;
			stickerList = (RecyclerView) rootView.findViewById(R.id.stickers_list);
			typeList = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);

			getContext();
			typeLayoutManager = new LinearLayoutManager(getContext());
			// 水平方向
			typeLayoutManager.setOrientation(0);
			typeList.setLayoutManager(typeLayoutManager);
			typeAdapter = new StickerAdapter2(this);
			typeList.setAdapter(typeAdapter);

			// Five columns, scrolling vertically.
			stickerLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
			stickerList.setLayoutManager(stickerLayoutManager);
			stickerAdapter = new StickerAdapter(this);
			stickerList.setAdapter(stickerAdapter);
		} else if(getActivity() != null) {
			try {
				ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}
		}

		if(stickerView != null) {
			stickerView.setVisibility(View.VISIBLE);
		}

		activity.doneIcon.setVisibility(View.GONE);
		activity.compareBtn.setVisibility(View.GONE);

		// Preselects the first category to match the load on the next line, so the highlighted tab
		// and the grid agree.
		if(typeAdapter != null) {
			typeAdapter.selectedIndex = 0;
			typeAdapter.selectedPath = "stickers/watermark";
			typeAdapter.notifyDataSetChanged();
		}
		loadSticker("stickers/watermark", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public final void loadSticker(String path, int index) {
		// Calls that arrive after hideStickerPanel has set editMode back to 0 are ignored; with no
		// activity set, the load goes ahead.
		if(activity != null && activity.editMode != 1) return;

		if(stickerAdapter != null) {
			stickerAdapter.loadStickers(path, index);
			stickerAdapter.clearSelection();
		}
	}

	/**
	 * The decoded image is kept in the bitmap field, which hideStickerPanel recycles. If decoding
	 * throws, the exception is swallowed and the field's previous value is returned.
	 */
	public final Bitmap loadStickerBitmap(String filePath) {
		try {
			// The adapter decides the source: asset paths are opened through the AssetManager and
			// decoded with the RGB_565 options, while file paths are decoded with default options.
			if(stickerAdapter.useAssetFiles) {
				assetManager = getResources().getAssets();
				inputStream = assetManager.open(filePath);
				bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
				inputStream.close();
			} else {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} catch(Exception e) {

		}

		return bitmap;
	}

	public final class SaveStickersTask extends BaseCanvasCallback {

		@Override
		public final void drawOverlay(Canvas canvas, Matrix concat) {
			if(stickerView != null) {
				LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
				StickerItem item;

				for(Integer id : bank.keySet()) {
					item = bank.get(id);
					item.matrix.postConcat(concat);
					canvas.setDrawFilter(drawFilter);
					canvas.drawBitmap(item.bitmap, item.matrix, paint);
				}
			}
		}

		@Override
		public final void onBitmapReady(Bitmap bitmap) {
			// On a null result the activity gets back its unchanged source bitmap and an error
			// toast is shown; both paths close the panel.
			if(null != bitmap) {
				activity.onBitmapReady(bitmap);
				hideStickerPanel();
			} else {
				activity.onBitmapReady(activity.sourceBitmap);
				hideStickerPanel();
				if(getActivity() != null) {
					try {
						ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Resets to the same first category that show2 selects, so the next opening starts there.
	 */
	public final void hideStickerPanel(){
		activity.editMode = 0;
		activity.bottomGallery.setCurrentItem(0);
		activity.rootLayout.setVisibility(View.GONE);
		activity.cancelText.setText("");
		if(typeAdapter != null) {
			typeAdapter.selectedIndex = 0;
			typeAdapter.selectedPath = "stickers/watermark";
			typeAdapter.notifyDataSetChanged();
		}
		if(stickerAdapter != null) {
			stickerAdapter.clearSelection();
		}
		activity.doneIcon.setVisibility(View.GONE);
		if(stickerView != null) {
			// Removes placed stickers so they don't reappear the next time the panel opens.
			stickerView.clearStickers();
			stickerView.setVisibility(View.GONE);
		}

		// Frees the last sticker decoded by loadStickerBitmap.
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		//恢复底部贴图尺寸
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = com.blankj.utilcode.util.ConvertUtils.dp2px(70.0F);
		activity.bottomGallery.setLayoutParams(params);
	}

	public EditImageActivity activity;
	public StickerView stickerView;
	public SaveStickersTask saveTask;

}
