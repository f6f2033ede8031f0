/*
 * Builds the sticker management grid: it scans the online effect directory once at creation, keeps
 * only subfolder names, sorts them and hands them to a four-column adapter.
 */
package com.velsarex.camera.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the downloaded stickers (the folders under the online effect directory); tapping one
 * offers to delete it.
 */
public class ManageStickerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_sticker);
        // The activity is the only click listener it registers, so its onClick acts solely as the
        // back button.
        findViewById(R.id.manage_sticker_back).setOnClickListener(this);
        ArrayList<String> stickerNames = new ArrayList<>();
        File[] folders = new File(EffectPaths.getOnlineEffectDir()).listFiles();
        // listFiles returns null when the directory is missing or unreadable; the grid is then
        // empty.
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) stickerNames.add(folder.getName());
            }
        }
        // Names sort in String order, which is case-sensitive, so uppercase names come before
        // lowercase.
        Collections.sort(stickerNames);
        RecyclerView stickerList = (RecyclerView) findViewById(R.id.rv_manage_sticker);
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        stickerList.setAdapter(new StickerAdapter(this, stickerNames));
    }

    @Override
    public void onClick(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
}
