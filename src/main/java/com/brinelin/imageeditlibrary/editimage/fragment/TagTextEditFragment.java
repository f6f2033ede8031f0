/*
 * Drives the tag-sticker editing panel. It adds image or text tags to the TagStickerView shared
 * with the host activity, binds an EditText, a color list and a font list to the selected tag, and
 * paints the tags onto an output canvas. Sticker picks arrive through onOptimize (built-in image
 * tags for positions 0–3, text tags above that) or through onItemSelected, which downloads the
 * asset first. Typing feeds the current tag through afterTextChanged, and updatePanel pulls a
 * tag's text, color and font back into the controls. onActivityCreated must run before any of
 * these callbacks, since they all use the sticker view it fetches. clearAllTags drops unapplied
 * tags and returns the activity to edit mode 0, and SaveTagsTask draws each captured tag through
 * its transform and hands the result to the activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.base.common.helper.SelectionHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.media.AppHelper;
import com.base.common.media.DebugLog;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.PaintColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.sticker.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.task.BaseCanvasCallback;
import com.brinelin.imageeditlibrary.editimage.util.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;
import com.brinelin.imageeditlibrary.editimage.asset.StickerHelper;
import com.brinelin.imageeditlibrary.editimage.util.asset.TypefaceHelper;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 标签贴纸的编辑界面，可设置标签文字、颜色和字体。
 */
public final class TagTextEditFragment extends BaseCommonFragment
        implements PaintColorAdapter.ColorListener, TextWatcher, FontAdapter.FontListener, EditFragmentListener {

    final String logTag = getClass().getSimpleName();
    /**
     * Taken from activity.tagStickerView in onActivityCreated, and every tag is a child of it;
     * onDestroy releases its references and children before dropping this field.
     */
    TagStickerView tagStickerView;
    public EditText textInput;
    /**
     * showPrevious is used when leaving text input (the Enter key and the back-to-select button),
     * and onReset calls showNext.
     */
    public ViewFlipper textFlipper;
    ImageView clearTextButton;
    private View backToSelectTagButton, backToMainButton;
    private ImageView textFontButton, textColorButton, dismissColorListButton, dismissFontListButton;
    private CurrentColorView currentColorView;
    private LinearLayout fontListLayout, colorListLayout;
    private CheckBox autoNewlineCheck;
    private RecyclerView paintColorList, paintFontList;
    private PaintColorAdapter colorAdapter;
    FontAdapter fontAdapter;
    /**
     * Backgrounds for the built-in image tags; onOptimize maps sticker positions 0 to 3 directly
     * onto these four entries.
     */
    private int[] tagResIds = new int[]{R.drawable.tag1, R.drawable.tag2, R.drawable.tag4, R.drawable.tag6};
    private RecyclerView stickerRecycler;
    private StickerAdapter stickerAdapter;

    private InputMethodManager inputMethodManager;
    /**
     * Static, so the last chosen text color is shared by every instance of this fragment and
     * outlives it; it starts as black.
     */
    public static int currentTextColor = Color.BLACK;
    private SaveTagsTask saveTask;
    private View rootView;
    /**
     * paint and drawFilter are built in onCreateView and used by SaveTagsTask to draw transformed
     * tag bitmaps.
     */
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    public static TagTextEditFragment newInstance() {
        TagTextEditFragment f = new TagTextEditFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The input method service and the inflated root are created once and kept, so a recreated
        // view reuses the same root view.
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_edit_image_tag_sticker_type, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Clears no flags and sets anti-aliasing and bitmap filtering, so rotated or scaled tag
        // bitmaps are drawn smoothed whatever flags the canvas paint carries.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every callback below dereferences this field, so they depend on this method having run
        // first.
        tagStickerView = activity.tagStickerView;

        textFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        textFlipper.setInAnimation(getContext(), R.anim.in_bottom_to_top);
        textFlipper.setOutAnimation(getContext(), R.anim.out_bottom_to_top);
        backToMainButton = rootView.findViewById(R.id.back_to_main);
        backToMainButton.setOnClickListener(new BackClickListener());
        stickerRecycler = (RecyclerView) rootView.findViewById(R.id.stickers_list);
        LinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(linearLayoutManager);
        Context appContext = getContext().getApplicationContext();
        stickerAdapter = new StickerAdapter(appContext, TagTextEditFragment.this);
        stickerRecycler.setAdapter(stickerAdapter);

        backToSelectTagButton = rootView.findViewById(R.id.back_to_select_tag);
        textInput = (EditText) rootView.findViewById(R.id.text_input);
        textColorButton = (ImageView) rootView.findViewById(R.id.text_color);
        autoNewlineCheck = (CheckBox) rootView.findViewById(R.id.check_auto_newline);

        textColorButton.setOnClickListener(new ShowColorListListener());
        // This watcher is also attached through afterTagAdded, which removes it first so it is
        // never attached twice; resetEditState detaches it.
        textInput.addTextChangedListener(this);
        textInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard, drops focus and rebinds the field to the sticker view;
                // returning true consumes the key, so the field gets no newline.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String input = textInput.getText().toString();
                    input = input.trim();
                    onClose();
                    textInput.clearFocus();
                    tagStickerView.setEditText(textInput);
                    // The flip back happens only while the sticker view reports the input panel as
                    // shown, and the flag is cleared so a later Enter does not flip again.
                    if (tagStickerView.showInputText) {
                        textFlipper.showPrevious();
                        tagStickerView.setShowInputText(false);
                    }
                    return true;
                }
                return false;
            }
        });
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DebugLog.print();
                    // Gaining focus with no selected tag selects the top tag and draws its border,
                    // so typing has a target whenever a top tag exists.
                    if (tagStickerView.getCurrentTag() == null) {
                        Tag topTag = tagStickerView.getTopTag();
                        DebugLog.print();
                        if (topTag != null) {
                            tagStickerView.setCurrentTag(topTag);
                            tagStickerView.getCurrentTag().setNeedDrawBorder(true);
                            tagStickerView.invalidate();
                        }
                    }
                    textInput.setSelection(textInput.getText().toString().length());
                } else {
                    DebugLog.print();
                }
            }
        });
        tagStickerView.setEditText(textInput);

        colorListLayout = (LinearLayout) rootView.findViewById(R.id.colorlist_layout);
        fontListLayout = (LinearLayout) rootView.findViewById(R.id.fontlist_layout);
        dismissColorListButton = (ImageView) rootView.findViewById(R.id.dismiss_colorlist);
        dismissColorListButton.setOnClickListener(new HideColorListListener());
        dismissFontListButton = (ImageView) rootView.findViewById(R.id.dismiss_fontlist);
        dismissFontListButton.setOnClickListener(new HideFontListListener());

        currentColorView = (CurrentColorView) rootView.findViewById(R.id.current_color);

        textFontButton = (ImageView) rootView.findViewById(R.id.text_font);
        textFontButton.setOnClickListener(new ShowFontListListener());
        paintColorList = (RecyclerView) rootView.findViewById(R.id.paint_color_list);
        paintFontList = (RecyclerView) rootView.findViewById(R.id.paint_font_list);

        // Returns from text input to the pick panel, hiding the keyboard first.
        backToSelectTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
                textFlipper.showPrevious();
                tagStickerView.setShowInputText(false);
            }
        });
        paintColorList.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintColorList.setLayoutManager(layoutManager);
        // The adapters survive view recreation: they are created only when null and then rebound
        // to the new RecyclerViews.
        if (colorAdapter == null)
            colorAdapter = new PaintColorAdapter(getContext(), TagTextEditFragment.this);
        paintColorList.setAdapter(colorAdapter);

        paintFontList.setHasFixedSize(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintFontList.setLayoutManager(layoutManager1);
        if (fontAdapter == null) {
            // Uses the activity as the adapter's context when attached and falls back to
            // getContext otherwise; the adapter's activity field is reassigned on every attach.
            fontAdapter = getActivity() != null ?
                    new FontAdapter(getActivity(), TagTextEditFragment.this) :
                    new FontAdapter(getContext(), TagTextEditFragment.this);
        }
        fontAdapter.activity = getActivity();
        paintFontList.setAdapter(fontAdapter);
        clearTextButton = (ImageView) rootView.findViewById(R.id.text_clear);
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the watcher is attached, emptying the field also fires afterTextChanged,
                // which blanks the tag text through the sticker view.
                if (textInput != null) {
                    textInput.setText("");
                    clearTextButton.setVisibility(View.GONE);
                }
            }
        });
        // The layout is not clickable and its touch listener returns false, so it does not itself
        // consume touches that miss its children.
        colorListLayout.setClickable(false);
        colorListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void showTagStickerView() {
        if (tagStickerView != null) tagStickerView.setVisibility(View.VISIBLE);
    }

    public void hideTagStickerView() {
        if (tagStickerView != null) tagStickerView.setVisibility(View.GONE);
    }

    @Override
    public void onFontSelected(final int position, String name) {
        // Positions 0 and 1 are applied by font name; any higher position loads a typeface from
        // TypefaceHelper by index, which onFontDownloaded also does once the font file arrives.
        if (position < 2)
            tagStickerView.setTagFont(name);
        else
            applyTypeface(position);
    }

    @Override
    public void onFontDownloaded(int position) {
        applyTypeface(position);
    }

    private void applyTypeface(int position) {
        if (tagStickerView != null) {
            tagStickerView.setTextTypeface(TypefaceHelper.getTypeface(
                    getContext().getApplicationContext(),
                    position));
        }
    }

    /**
     * The swatch, the tag color on the sticker view and the static currentTextColor are updated
     * together.
     */
    @Override
    public void onTextColorChanged(int color) {
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        tagStickerView.setTagTextColor(color);
        currentTextColor = color;
    }

    @Override
    public void onOptimize(int position) {
        // Positions 0–3 build an image tag from tagResIds, larger positions build a text tag from
        // StickerHelper text, and a negative position returns after scrolling.
        SelectionHelper.scrollToPosition(stickerRecycler, position);
        if (position < 4) {
            if (position < 0) return;
            try {
                int resId = tagResIds[position];
                // tagCount is raised before the visibility check, so the first tag added to a
                // hidden sticker view makes it visible again.
                tagStickerView.tagCount++;
                if (tagStickerView.tagCount > 0 && tagStickerView.getVisibility() == View.GONE) {
                    tagStickerView.setVisibility(View.VISIBLE);
                }
                Tag tag = new Tag(tagStickerView.getContext());
                // A single TagTouchListener is created lazily on the sticker view and shared by
                // every tag.
                if (tagStickerView.tagTouchListener == null) {
                    tagStickerView.tagTouchListener = tagStickerView.new TagTouchListener();
                }
                tag.setOnTagTouchListener(tagStickerView.tagTouchListener);
                // The size is measured once, from the first resource decoded, with 10 dp added to
                // each side, and cached on the sticker view for all later tags.
                if (tagStickerView.tagWidth == 0 || tagStickerView.tagHeight == 0) {
                    // 只读取图片尺寸，不加载位图
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(tagStickerView.getResources(), resId, options);
                    tagStickerView.tagWidth = options.outWidth;
                    tagStickerView.tagHeight = options.outHeight;
                    tagStickerView.tagWidth = (int) (tagStickerView.tagWidth
                            + DensityUtils.dpToPx(tagStickerView.context, 10.0F));
                    tagStickerView.tagHeight = (int) (tagStickerView.tagHeight
                            + DensityUtils.dpToPx(tagStickerView.context, 10.0F));
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                // Shift binds looser than minus, so this is (width - tagWidth) / 2: a 1080 px view
                // and a 200 px tag give a 440 px left margin, which centres the tag.
                params.leftMargin = tagStickerView.getWidth() - tagStickerView.tagWidth >> 1;
                params.topMargin = tagStickerView.getHeight() - tagStickerView.tagHeight >> 1;
                tag.setLayoutParams(params);
                tagStickerView.addView(tag);
                tagStickerView.onTagAdded(tag);

                // 在视图中心附近随机偏移新标签的位置
                int width = tagStickerView.getWidth();
                int height = tagStickerView.getHeight();
                Random random = new Random();
                int xSign = random.nextInt(10) > 5 ? 1 : -1;
                int ySign = random.nextInt(10) <= 5 ? -1 : 1;
                // The bound is kept at least 1, so a view narrower or shorter than 2 px gives no
                // random offset instead of making nextInt throw.
                int offsetX = random.nextInt(Math.max(1, Math.round(width / 2))) * xSign;
                int offsetY = random.nextInt(Math.max(1, Math.round(height / 2))) * ySign;
                // A positive offset that would put two tag widths past the right side is pulled
                // back by two tag widths: width 1080, tagWidth 200, offsetX 500 gives 400 + 500 =
                // 900 ≥ 680, so offsetX becomes 100.
                if (offsetX > 0) {
                    if (tagStickerView.tagWidth * 2 + offsetX >= width
                            || tagStickerView.tagWidth * 2 + offsetX >= width - tagStickerView.tagWidth * 2) {
                        offsetX -= tagStickerView.tagWidth * 2;
                    }
                } else if (offsetX - tagStickerView.tagWidth <= -width / 2) {
                    offsetX += tagStickerView.tagWidth * 2;
                }
                // Vertical correction moves by one tag height, not two: height 600, tagHeight 100,
                // offsetY 250 gives 450 ≥ 400, so offsetY becomes 150; offsetY -250 gives -350 ≤
                // -300, so it becomes -150.
                if (offsetY > 0) {
                    if (tagStickerView.tagHeight * 2 + offsetY >= height
                            || tagStickerView.tagHeight * 2 + offsetY >= height - tagStickerView.tagHeight * 2) {
                        offsetY -= tagStickerView.tagHeight;
                    }
                } else if (offsetY - tagStickerView.tagHeight <= -height / 2) {
                    offsetY += tagStickerView.tagHeight;
                }
                // The offsets are added on top of the centring margins set above.
                tag.setX(tag.getX() + offsetX);
                tag.setY(tag.getY() + offsetY);
                tag.textView.setBackgroundResource(resId);
                tag.textView.setHint(R.string.input_hint);
                // Empties the shared input so typing starts fresh for the new tag.
                tagStickerView.editText.setText("");
                activity.doneIcon.setVisibility(View.VISIBLE);
                if (activity.stickerContainer != null)
                    activity.stickerContainer.setVisibility(View.VISIBLE);
                afterTagAdded(position);
            } catch (Exception e) {
            }
        } else {
            try {
                // A text tag takes its starting text from StickerHelper for this position and is
                // added through showTextTag.
                String welcome = StickerHelper.getTagText(getContext().getApplicationContext(), position);
                showTextTag(welcome, position);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStickerDismiss() {
    }

    /**
     * Downloadable stickers: with no network only a toast is shown; otherwise the asset at
     * StickerHelper.urls[position] is fetched into the download directory, and the listener
     * toggles the holder's label and spinner.
     */
    @Override
    public void onItemSelected(final StickerAdapter.ItemHolder holder, final int position) {
        SelectionHelper.scrollToPosition(stickerRecycler, position);
        final Context context = getContext().getApplicationContext();
        if (!AppHelper.isNetworkConnected(context)) {
            if (getActivity() != null) {
                try {
                    ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            return;
        }
        ResourceDownloadDialog.showResourceDownloadDialog(
                context,
                StickerHelper.urls[position],
                StickerHelper.getDownloadDir(context),
                StickerHelper.names[position],
                StickerHelper.names[position],
                new DownloadListener() {
                    @Override
                    public void onStart() {
                        holder.labelView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.loadingView.start();
                    }

                    @Override
                    public void onSuccess() {
                        holder.labelView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.stop();
                        // The spinner is reset first, but the tag is added only if the fragment is
                        // still visible when the download ends.
                        if (!isVisible()) return;
                        stickerAdapter.select(position);
                        String welcome = StickerHelper.getTagText(context, position);
                        showTextTag(welcome, position);
                    }

                    @Override
                    public void onFailure() {
                        // Failure shows the label again and leaves the selection and the tags
                        // unchanged.
                        holder.labelView.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.stop();
                    }
                }, getActivity());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text is trimmed before use, so "  hi " sets "hi" and whitespace-only input counts as
        // empty.
        String text = s.toString();
        text = text.trim();
        DebugLog.print();
        if (text != null && text.length() > 0) {
            tagStickerView.setTagText(text);
            clearTextButton.setVisibility(View.VISIBLE);
            activity.doneIcon.setVisibility(View.VISIBLE);
            // The sticker container is shown from here only in edit mode 7.
            if (activity.editMode == 7 && activity.stickerContainer != null)
                activity.stickerContainer.setVisibility(View.VISIBLE);
        }
        // Empty input clears the tag text and hides the clear button, but leaves the done icon as
        // it was.
        if (text != null && text.length() == 0) {
            tagStickerView.setTagText("");
            clearTextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClose() {
        // The keyboard is hidden only when the activity has a focused view to give a window token
        // and the input method is active; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED
        // open.
        if (activity != null && activity.getCurrentFocus() != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        // Every child is cast to Tag here, so the sticker view must hold only Tag children.
        super.onDestroy();
        if (stickerAdapter != null) {
            stickerAdapter = null;
        }
        if (tagStickerView != null) {
            tagStickerView.context = null;
            tagStickerView.currentTag = null;
            tagStickerView.topTag = null;
            tagStickerView.textWatcher = null;
            tagStickerView.editText = null;
            int childCount = tagStickerView.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    Tag child = (Tag) tagStickerView.getChildAt(i);
                    if (child != null) {
                        child.removeAllViews();
                    }
                }
            }
            tagStickerView.removeAllViews();
            tagStickerView = null;
        }
        // Any pending save is cancelled before its field is dropped.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        colorAdapter = null;
        fontAdapter = null;
        currentColorView = null;
        tagResIds = null;
        paint = null;
        drawFilter = null;
    }

    /**
     * Removing before adding keeps exactly one registration of this watcher, whether or not
     * resetEditState detached it earlier.
     */
    private void afterTagAdded(int position) {
        if (textInput != null) {
            textInput.removeTextChangedListener(this);
            textInput.addTextChangedListener(this);
        }
    }

    /**
     * Back-to-main discards the unapplied tags and resets the editor through clearAllTags.
     */
    final class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clearAllTags();
        }
    }

    /**
     * This listener and the three below only toggle the visibility of the font and color list
     * layouts.
     */
    final class ShowFontListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            fontListLayout.setVisibility(View.VISIBLE);

        }
    }

    final class HideFontListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            fontListLayout.setVisibility(View.GONE);
        }
    }

    final class ShowColorListListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            colorListLayout.setVisibility(View.VISIBLE);
        }

    }

    final class HideColorListListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            colorListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a text tag through the sticker view, shows the done icon and the sticker container, and
     * reattaches the text watcher; local and downloaded text stickers both end up here.
     */
    public void showTextTag(String text, int position) {
        tagStickerView.addTag(text);
        activity.doneIcon.setVisibility(View.VISIBLE);
        if (activity.stickerContainer != null)
            activity.stickerContainer.setVisibility(View.VISIBLE);
        afterTagAdded(position);
    }

    /**
     * The keyboard is hidden and the current tag cleared before the input is emptied, because
     * emptying fires afterTextChanged while the watcher is still attached; resetEditState detaches
     * it only at the end.
     */
    public void clearAllTags() {
        onClose();
        tagStickerView.clearCurrentTag();
        textInput.setText("");
        tagStickerView.resetSelection();
        // 移除未应用的标签
        List<Tag> removedTags = new ArrayList<>();
        int childCount = tagStickerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Tag child = (Tag) tagStickerView.getChildAt(i);
            if (!child.applied) {
                removedTags.add(child);
            }
        }
        for (int i = 0; i < removedTags.size(); i++) {
            tagStickerView.removeView(removedTags.get(i));
        }
        tagStickerView.tagCount -= removedTags.size();
        // Hides the edit controls, clears the font and sticker selections and moves the bottom
        // gallery back to its first item.
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        activity.doneIcon.setVisibility(View.GONE);
        fontAdapter.clearSelection();
        stickerAdapter.select(-1);
        activity.bottomGallery.setCurrentItem(0);
        resetEditState();
        if (activity.stickerContainer != null)
            activity.stickerContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the activity to edit mode 0 with the source bitmap and zooming enabled, then moves
     * every remaining tag down by 25 dp through its top margin and lays the view out again.
     */
    private void resetEditState() {
        activity.editMode = 0;
        activity.mainImage.setImageBitmap(activity.sourceBitmap);
        activity.mainImage.setScaleEnabled(true);
        float topMargin = DensityUtils.dpToPx(getActivity().getApplicationContext(), 25.0F);
        for (int i = 0; i < tagStickerView.getChildCount(); i++) {
            Tag child = (Tag) tagStickerView.getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            layoutParams.topMargin += topMargin;
        }
        tagStickerView.requestLayout();
        tagStickerView.invalidate();
        if (textInput != null)
            textInput.removeTextChangedListener(this);
    }

    @Override
    public void onRefresh() {
        Tag tag = null;
        if (tagStickerView != null) tag = tagStickerView.getCurrentTag();
        updatePanel(tag);
    }

    @Override
    public void onReset() {
        if (textFlipper != null)
            textFlipper.showNext();
    }

    @Override
    public boolean isActive() {
        // Reports false when detached or visible; while hidden it is true only if the activity is
        // back in edit mode 0.
        if (activity == null) return false;
        return isVisible() ? false : activity.editMode == 0;
    }

    /**
     * Setting the field fires afterTextChanged while the watcher is attached, so the trimmed text
     * is written back to the sticker view.
     */
    private void updatePanel(Tag tag) {
        if (tag == null) return;
        String text = tag.getText();
        int textColor = tag.getTextColor();
        String textFont = tag.getTextFont();
        DebugLog.print();
        if (textInput != null && text != null) {
            textInput.setText(text);
            // The cursor uses the trimmed length: for "hi " it lands at 2, inside the untrimmed
            // text.
            textInput.setSelection(text.trim().length());
        }
        // 更新颜色
        colorAdapter.selectColor(textColor);
        paintColorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
        currentColorView.setCurrentColor(textColor);
        currentColorView.postInvalidate();
        // 更新字体：先按字体名称查找，再按字体序号 2-11 查找
        if (textFont != null) {
            int fontIndex = -1;
            for (int i = 0; i < fontAdapter.fontPaths.length; i++) {
                if (textFont.equals(fontAdapter.fontPaths[i])) {
                    fontIndex = i;
                    break;
                }
            }
            // After a failed name match, indexes 2 to 11 are compared through TypefaceHelper; if
            // neither search matches, selectedPosition becomes -1 and no font is marked.
            if (fontIndex == -1) {
                for (int i = 2; i < 12; i++) {
                    if (TypefaceHelper.getTypeface(fontAdapter.context.getApplicationContext(), i)
                            .equals(textFont)) {
                        fontIndex = i;
                        break;
                    }
                }
            }
            fontAdapter.selectedPosition = fontIndex;
            fontAdapter.notifyDataSetChanged();
        }
        // When the tag has no font, the list still scrolls to the previous selection.
        paintFontList.getLayoutManager().scrollToPosition(fontAdapter.selectedPosition);
    }

    /**
     * Canvas callback for saving: drawOverlay paints each tag onto the output, and onBitmapReady
     * passes the result to the activity and resets the editor. It reaches the sticker view, paint
     * and activity through its fragment field.
     */
    final class SaveTagsTask extends BaseCanvasCallback {
        TagTextEditFragment fragment;

        SaveTagsTask() {
        }

        @Override
        public void drawOverlay(Canvas canvas, Matrix parentMatrix) {
            // The matrix for each tag is the view's own transform, then its layout offset, then
            // parentMatrix mapping sticker-view coordinates onto the output; e.g. a tag at left
            // 100, top 50 with no transform lands at (100, 50) before parentMatrix.
            Matrix matrix = new Matrix();
            int childCount = fragment.tagStickerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Tag child = (Tag) fragment.tagStickerView.getChildAt(i);
                if (child == null) continue;
                matrix.reset();
                Matrix tmpMatrix = child.getMatrix();
                matrix.set(tmpMatrix);
                matrix.postTranslate(child.getLeft(), child.getTop());
                matrix.postConcat(parentMatrix);
                Bitmap bitmap = BitmapUtils.captureView(child);
                // A tag that cannot be captured is skipped, and the loop goes on to the next
                // child.
                if (bitmap == null) {
                    continue;
                }
                canvas.setDrawFilter(fragment.drawFilter);
                canvas.drawBitmap(bitmap, matrix, fragment.paint);
            }
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // On success the current tag is cleared before the input is emptied; then the bitmap
            // goes to the activity and the unapplied tags are cleared.
            if (bitmap != null) {
                fragment.tagStickerView.clearCurrentTag();
                fragment.textInput.setText("");
                fragment.activity.onBitmapReady(bitmap);
                DebugLog.print();
                fragment.clearAllTags();
            } else {
                fragment.activity.onBitmapReady(fragment.activity.sourceBitmap);
                fragment.clearAllTags();
                if (fragment.getActivity() != null) {
                    try {
                        ToastUtil.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
