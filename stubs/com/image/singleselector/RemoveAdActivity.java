// Stand-in for the remove-ads purchase screen: no billing service here, so every purchase answers unpaid.
package com.image.singleselector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;

/**
 * Offers the purchase that removes ads. With no billing service the purchase is never completed:
 * the tap answers unpaid and "is_remove_ad" stays unset.
 */
public class RemoveAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ad);
        findViewById(R.id.remove_ad_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeText(RemoveAdActivity.this, R.string.remove_ad_unpaid, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
