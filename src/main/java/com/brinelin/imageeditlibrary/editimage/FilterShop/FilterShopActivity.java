/*
 * Screen of filter packs built from FilterShop.FilterGroupLocalDirectory. Each row's tag holds its
 * group name. showState sets the state text and the action, choosing between download and apply by
 * checking the pack's files on disk. Downloads are chained one file after the next through OkGo
 * callbacks, each tagged with the group so onDestroy can cancel them. A finished download and an
 * apply both set the group's int preference to 1 and broadcast synchronously; only apply also sets
 * the static names and the result, and finishes.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.AppHelper;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;

/**
 * The filter store: lists the filter packs with their state. A missing pack is downloaded file by
 * file into its folder; a present one is applied: its int preference is set to 1, the editor's
 * filter list is told (all_download_successful, filter_apply) and the screen finishes with result
 * 1 and the pack's name as apply_filter.
 */
public class FilterShopActivity extends BaseActivity {
    /** The pack last applied, read by the editor's filter list. */
    public static String applyFilterName = "";
    /** The pack last applied, read (and reset) by the camera's filter list. */
    public static String selectedFilterCategory = "";

    /**
     * Holds one row per pack, in enum order.
     */
    private ViewGroup list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_shop);
        list = findViewById(R.id.filter_shop_list);
        findViewById(R.id.filter_shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (FilterShop.FilterGroupLocalDirectory group : FilterShop.FilterGroupLocalDirectory.values()) {
            View row = getLayoutInflater().inflate(R.layout.view_filter_shop_item, list, false);
            // The tag carries the group name to showState and download, which receive only the
            // row.
            row.setTag(group.toString());
            ((TextView) row.findViewById(R.id.filter_group_name)).setText(group.toString());
            list.addView(row);
            showState(row, isPresent(group.toString()) ? R.string.downloaded : R.string.not_downloaded);
        }
    }

    private boolean isPresent(String group) {
        // A pack counts as present only when every expected path is a regular file. One missing
        // file makes it absent, while an empty path list makes it present.
        for (String path : FilterShop.buildFilterPaths(getFilesDir().getAbsolutePath(), group)) {
            if (!new File(path).isFile()) {
                return false;
            }
        }
        return true;
    }

    private void showState(final View row, int state) {
        final String group = (String) row.getTag();
        ((TextView) row.findViewById(R.id.filter_group_state)).setText(state);
        TextView action = row.findViewById(R.id.filter_group_action);
        // Checked again on every call, so a row turns to apply once its last file is on disk.
        action.setText(isPresent(group) ? R.string.apply : R.string.download);
        // Replaces the row's previous listener, so each row has one at a time.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Present packs are applied without a network check; only a download needs the
                // network.
                if (isPresent(group)) {
                    apply(group);
                } else if (!AppHelper.isNetworkConnected(getApplicationContext())) {
                    ToastUtil.makeText(FilterShopActivity.this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } else {
                    showState(row, R.string.downloading);
                    download(row, FilterShop.getFilterPaths(new FilterGroupInfo(group)), 0);
                }
            }
        });
    }

    private void download(final View row, final ArrayList<String> urls, final int index) {
        final String group = (String) row.getTag();
        // Finish step: with six urls, files 0 to 5 are fetched and the call with index 6 ends
        // here.
        if (index == urls.size()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(group, 1).apply();
            notifyEditor("all_download_successful", group);
            showState(row, R.string.downloaded);
            return;
        }
        String url = urls.get(index);
        String dir = FilterShop.buildGroupDirectory(getFilesDir().getAbsolutePath(), group);
        // Each file is named by the url's last path segment inside the group's folder; the group
        // tag lets onDestroy cancel it.
        OkGo.<File>get(url).tag(group).execute(new FileCallback(dir, url.substring(url.lastIndexOf('/') + 1)) {
            @Override
            public void onSuccess(Response<File> response) {
                // The next file starts only after this one arrives, so files come one at a time
                // and in order.
                download(row, urls, index + 1);
            }

            @Override
            public void onError(Response<File> response) {
                // The chain stops here. Files already fetched remain, but the pack still counts as
                // absent, so the next tap starts again from the first url.
                showState(row, R.string.download_failed);
            }
        });
    }

    private void apply(String group) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(group, 1).apply();
        applyFilterName = group;
        selectedFilterCategory = group;
        notifyEditor("all_download_successful", group);
        notifyEditor("filter_apply", group);
        // Result set before finish so that the caller receives it.
        setResult(1, new Intent().putExtra("apply_filter", group));
        finish();
    }

    private void notifyEditor(String action, String group) {
        Intent intent = new Intent(action);
        intent.putExtra("urlGroupName", group);
        // Both extras carry the same group name.
        intent.putExtra("flag", group);
        // Synchronous: receivers have run before this returns, and so before finish.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels downloads still running for any pack when the screen is destroyed.
        for (FilterShop.FilterGroupLocalDirectory group : FilterShop.FilterGroupLocalDirectory.values()) {
            OkGo.getInstance().cancelTag(group.toString());
        }
    }
}
