// Stand-in for the store's billing SDK: its screen for extra pages (account binding), which only
// the store's own engine opens; it holds what the JS bridge asks of it.
package com.xiaomi.billingclient.ui;

import android.app.Activity;

import com.xiaomi.billingclient.util.SpHelper;

public class ClientExtraWebActivity extends Activity {

    public void saveBindInfo(String bindInfo) {
        SpHelper.putString(this, "bind_info", bindInfo);
    }
}
