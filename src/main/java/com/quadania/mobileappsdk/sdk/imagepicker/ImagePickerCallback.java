/*
 * Outcome of a pick: the copied image paths, an error code and message, or a cancel.
 */
package com.quadania.mobileappsdk.sdk.imagepicker;

import java.util.List;

public interface ImagePickerCallback {
    void onSuccess(List<String> imagePaths);

    void onError(String errorCode, String message);

    void onCancel();
}
