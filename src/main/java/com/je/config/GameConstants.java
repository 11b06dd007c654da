/*
 * Collects shared constants: a log tag, three policy page addresses opened by PolicyDiaglog,
 * preference key names and a default timeout. JeGameUtility reads and writes stored entries under
 * several of these keys, so changing a key string makes existing installs lose the value saved
 * under the old one.
 */
package com.je.config;

public class GameConstants {
    public static final String TAG = "Unity [JeNative]";
    //服务协议
    public static final String URL_PRIVACY_USER_AGREEMENT = "https://www.game-studio.example/en/others/service";
    //隐私协议
    public static final String URL_PRIVACY_POLICY = "https://www.game-studio.example/en/others/policy";
    //数据删除说明
    public static final String URL_PRIVACY_POLICY_DATA = "https://www.game-studio.example/en/others/instructions";

    /**
     * CheckUnityShaderCache stores the current app version name under this key after clearing the
     * shader cache.
     */
    public static final String PREFKEY_REMOVE_SHADER_APPVERSION = "Remove_Shader_AppVersion";
    public static final String PREFKEY_IS_SHOW_INIT_PERMISSION = "Is_Show_Init_Permission";
    public static final String PREFKEY_PERMISSIONS_CLICKED = "permissions_clicked";
    public static final String PREFKEY_VERSIONUPDATESTATE = "VersionUpdateState";

    public static final String PREFKEY_INSTALLED_UPDATETIME_KEY = "installed_updatetime_key";
    public static final String PREFKEY_USER_FIRST_INSTALLED = "user_first_installed";
    public static final String PREFKEY_USER_LANUCH_TIMES = "user_launch_times";

    public static final long DEFAULT_NODE_DETECT_TIMEOUT = 8 * 1000;

    public static final String PREFKEY_SHOWVIDEO_ERROR = "ShowVideo_Error";

}
