package com.quadania.mobileappsdk.sdk.permission;

/**
 * The privacy agreement of the overseas build: the same dialog with the overseas text.
 */
public class GAOverseasPrivacyDialog extends GAPrivacyDialog {

    @Override
    protected String messageName() {
        return "evvenia_base_string_privacy_content_overseas";
    }
}
