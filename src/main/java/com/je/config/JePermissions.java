package com.je.config;

/**
 * Request codes of the runtime permission requests the activities make. Each is distinct and
 * clear of the other request codes the activities route (100, 1001, 1002, 1100, 2000, 5001,
 * 8001-8003, 9001-9003, 20001, 64206).
 */
public class JePermissions {
    public static final int REQUEST_CODE_PERMISSION_NOTAERT = 301;
    public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE_APPINSTALL = 302;
    public static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 303;
    public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 304;
    public static final int REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETPOI = 305;
    public static final int REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION_GETGPS = 306;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 307;
    public static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 308;
    public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO_MIC = 309;
}
