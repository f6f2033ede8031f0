/*
 * Runs the text tool. Each edit in the input box is copied to the text sticker view and toggles
 * the done icon by whether the text is empty. applyEdit closes the keyboard and, for non-empty
 * text, starts a BaseCanvasCallback. That task draws the sticker into a copy of the source bitmap
 * through the inverse of the main image matrix, so the on-screen placement lands on the bitmap.
 * The result goes to the activity and the tool closes. activity must be assigned before
 * onActivityCreated.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.task.BaseCanvasCallback;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;

/**
 * Text: the typed text is shown on the text sticker view, where it can be dragged; apply draws it
 * into the image.
 */
public class TextFragment extends BaseEditFragment implements TextWatcher {
    public EditImageActivity activity;
    public TextStickerView textStickerView;
    public EditText inputText;
    public View optionsView;
    private View rootView;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_text, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the activity's sticker panel, so activity must already be assigned here.
        textStickerView = activity.textStickerPanel;
        inputText = rootView.findViewById(R.id.text_input);
        optionsView = rootView.findViewById(R.id.text_options);
        inputText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit replaces the whole sticker text, not just the changed part.
        textStickerView.setText(s.toString());
        // The done icon is shown only while the box holds text.
        activity.doneIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    /** Draws the text into the image, then leaves the tool. */
    public void applyEdit() {
        closeInput();
        // Empty text skips the drawing and only leaves the tool.
        if (TextUtils.isEmpty(textStickerView.getText())) {
            backToMain();
            return;
        }
        BaseCanvasCallback task = new BaseCanvasCallback() {
            @Override
            public void drawOverlay(Canvas canvas, Matrix matrix) {
                // The matrix is the inverse of the main image matrix, so text placed in screen
                // coordinates lands on the matching bitmap pixels.
                canvas.concat(matrix);
                textStickerView.drawText(canvas);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Null means the copy or the drawing failed in the background.
                if (bitmap != null) {
                    activity.onBitmapReady(bitmap);
                } else {
                    ToastUtil.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                // Runs on success and failure alike, so the tool always closes.
                backToMain();
            }
        };
        // Must be set before execute, because doInBackground reads it on the worker thread.
        task.imageMatrix = activity.mainImage.getImageViewMatrix();
        task.execute(activity.sourceBitmap);
    }

    public void closeInput() {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup can return null, and inputText stays null until onActivityCreated.
        if (manager != null && inputText != null) {
            manager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /** Leaves the text tool and drops the unapplied text. */
    public void backToMain() {
        closeInput();
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        // Clears the sticker text so unapplied text does not return on the next visit.
        textStickerView.resetText();
        textStickerView.setVisibility(View.GONE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
    }
}
