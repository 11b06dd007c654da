/*
 * An Application subclass that, when created, reads its own process name from the kernel and then
 * tries to start an optional push plugin by reflection, logging and carrying on if that plugin
 * cannot be loaded or called.
 */
package com.quadania.ztgameframework;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ZTApplication extends ZTBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getGiantProcessName();
        if (!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName())) {
        }
        try {
            // The douyin push plugin is optional; it is initialised only when present
            ReflectUtils reflectUtils = ReflectUtils.reflect("com.galbevel.channel.douyin.ZTLibDouYinPushInit");
            reflectUtils.method("InitTTPush", this.getInstance());
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no init douyin  push plugin");

        }
    }
    private static String getGiantProcessName() {
        try {
            // The cmdline entry for this process holds its command line, whose first part is the
            // process name; trim removes trailing NUL bytes because they sort below space.
            File file = new File("/proc/"+ android.os.Process.myPid()+"/"+ "cmdline");
            BufferedReader reader = new BufferedReader(
                    new FileReader(file));
            String s = "";
            s= reader.readLine().trim();
            reader.close();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
