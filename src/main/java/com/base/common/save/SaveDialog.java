/*
 * Builds a size and format dialog from a list of Resolution entries, with one radio button per
 * entry tagged by its list index. The confirm button uses that tag to map the checked button back
 * to its Resolution. A confirm click closes the dialog and passes a SaveConfig and the show-again
 * flag to the SaveCallback, or calls onError when no size is checked.
 */
package com.base.common.save;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.R;

import java.util.ArrayList;

/**
 * Lets the user pick one of the offered sizes and the format before an image is saved. The
 * dialog starts on the size named by qualityLabel (a Resolution name, or a width such as "1080"
 * as ResolutionPicker.getSaveOptionLabel writes it) and on format. It is built in the
 * constructor, so confirmButton.performClick() saves with those presets without showing it.
 */
public class SaveDialog {
    public Button confirmButton;
    private final Dialog dialog;
    /**
     * Read by index on confirm; the caller's list is kept as given.
     */
    private final ArrayList<Resolution> resolutions;
    private final RadioGroup sizeGroup;
    private final RadioButton pngButton;
    private final CheckBox notShowAgain;

    public SaveDialog(Activity activity, String qualityLabel, String format, String outputPath,
                      ArrayList<Resolution> resolutions, final SaveCallback callback) {
        this.resolutions = resolutions;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_save);
        View view = dialog.getWindow().getDecorView();
        ((TextView) view.findViewById(R.id.save_path)).setText(outputPath);
        sizeGroup = (RadioGroup) view.findViewById(R.id.save_sizes);
        int checked = -1;
        for (int i = 0; i < resolutions.size(); i++) {
            Resolution resolution = resolutions.get(i);
            RadioButton button = new RadioButton(activity);
            // Generated ids let RadioGroup.check select each button; the tag keeps the list index.
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(resolution.name + "  " + resolution.width + " x " + resolution.height);
            sizeGroup.addView(button);
            // First pass: takes the first entry whose name equals qualityLabel.
            if (checked == -1 && resolution.name.equals(qualityLabel)) {
                checked = button.getId();
            }
        }
        // Second pass, run only without a name match: takes the first entry whose width, written
        // in decimal, equals qualityLabel, so "1080" picks an entry 1080 wide.
        for (int i = 0; checked == -1 && i < resolutions.size(); i++) {
            if (String.valueOf(resolutions.get(i).width).equals(qualityLabel)) {
                checked = sizeGroup.getChildAt(i).getId();
            }
        }
        // With no match no size is checked, and confirming then ends in onError.
        if (checked != -1) {
            sizeGroup.check(checked);
        }
        // The format group presets PNG only for exactly ".png"; any other format, null included,
        // presets JPEG.
        pngButton = (RadioButton) view.findViewById(R.id.save_png);
        ((RadioGroup) view.findViewById(R.id.save_formats)).check(".png".equals(format) ? R.id.save_png : R.id.save_jpg);
        notShowAgain = (CheckBox) view.findViewById(R.id.save_not_show);
        confirmButton = (Button) view.findViewById(R.id.save_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is closed whichever callback follows.
                dialog.dismiss();
                View size = sizeGroup.findViewById(sizeGroup.getCheckedRadioButtonId());
                if (size == null) {
                    callback.onError();
                    return;
                }
                Resolution resolution = SaveDialog.this.resolutions.get((Integer) size.getTag());
                String chosenFormat = pngButton.isChecked() ? ".png" : ".jpg";
                // showAgain is the inverse of the tick box.
                callback.onSave(new SaveConfig(resolution, chosenFormat), !notShowAgain.isChecked());
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
