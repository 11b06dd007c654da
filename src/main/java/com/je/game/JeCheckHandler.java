/*
 * Offers dialog and launch-check helpers through a lazily created shared instance returned by
 * Instence(). showNetworkError builds its message from a string resource and routes it through
 * requestUI, which wraps optional Runnables as button listeners for JeCustomDialog.
 * testMemorySpace only logs available RAM, the VM heap limit and external storage figures; it
 * returns nothing and changes no state.
 */
package com.je.game;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;

import com.je.natives.LogHelper;
import com.je.natives.ui.dialog.JeCustomDialog;
import com.je.util.HardwareUtils;
import com.je.util.SystemUtils;
import com.unity3d.player.R;

public class JeCheckHandler {
    // minimum available RAM in bytes
    private static final int minRAM = 1024 * 1024 * 1;
    
    private static JeCheckHandler s_Instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static JeCheckHandler Instence() {
        if(s_Instance == null) {
            s_Instance = new JeCheckHandler();
        }
        
        return s_Instance;
    }

    /**
     * Returns true for any activity, including null, without inspecting it.
     */
    public boolean checkLaunchValid(Activity activity) {
        return true;
    }

    public void showNetworkError(Activity activity) {
        // The title is empty, the confirm action does nothing and the cancel action is null, so
        // neither button adds work beyond what the dialog itself does.
        requestUI(activity, "", activity.getString(R.string.je_network_open_error_tips), () -> {
            //Do Nothing
        }, null);
    }

    public void showSpacekError(Activity activity) {


    }

    public void showMemoryError(Activity activity) {

    }

    private static void testMemorySpace(Activity activity) {
        long availRAM = SystemUtils.getAvailMemory(activity);
        // minRAM is 1024 * 1024 = 1,048,576 bytes, so a device reporting 900,000 bytes free logs
        // isEnoughRAM as false; the flag is only logged, never returned.
        boolean isEnoughRAM = availRAM >= minRAM;
        LogHelper.logD(String.format("剩余可用内存 isEnoughRAM : %s availRAMS: %s   minRAM : %d   availRAM:%d", isEnoughRAM, Formatter.formatFileSize(activity, availRAM), minRAM, availRAM));
        // maxMemory is divided to KiB for the first figure and multiplied back to bytes for
        // formatting; a 268,435,456-byte limit logs as 262144.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        LogHelper.logD(String.format("虚拟机最大内存 maxMemory : %s maxMemory: %s", maxMemory, Formatter.formatFileSize(activity, maxMemory * 1024)));
        long space = HardwareUtils.getFreeExternalMemory();
        LogHelper.logD(String.format("磁盘可用内存 space : %s space: %s", space, Formatter.formatFileSize(activity, space)));
        long availableSpace = HardwareUtils.getFreeExternalMemory();
        long totalSpace = HardwareUtils.getTotalExternalMemory();
        // Threshold is 1024 * 512 = 524,288.
        boolean isEnoughSpace = availableSpace >= 1024 * 512;
        LogHelper.logD(String.format("剩余可用存储 isEnoughSpace : %s avalidSpace: %s", isEnoughSpace, HardwareUtils.formatSize(availableSpace)));
        LogHelper.logD(String.format("外部可用存储 totalSpace : %s totalSpace: %s", totalSpace, HardwareUtils.formatSize(totalSpace)));
    }

    /**
     * A null activity returns before anything is shown; otherwise either Runnable may be null
     * because each listener checks before running it.
     */
    private void requestUI(Activity activity, String title, String msgTips, Runnable confirm, Runnable cancel) {
        if(activity == null) {
            return;
        }

        JeCustomDialog.showTipDialog(activity, title, msgTips, activity.getString(R.string.je_confirm_known), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(confirm != null) {
                            confirm.run();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cancel != null) {
                            cancel.run();
                        }
                    }
                });
    }
}
