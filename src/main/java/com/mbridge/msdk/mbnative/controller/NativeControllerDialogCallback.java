/*
 * Connects a dialog's result to a native controller, which shares its tracker and unit id with
 * this callback; only confirming acts on the stored campaign.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.DialogListener;

final class NativeControllerDialogCallback implements DialogListener {
    final NativeController controller;
    final CampaignEx campaign;

    NativeControllerDialogCallback(NativeController controller, CampaignEx campaign) {
        this.controller = controller;
        this.campaign = campaign;
    }

    // On confirmation, track the campaign for this unit and then continue with it.
    @Override
    public final void onConfirm() {
        // Tracking runs before proceeding, so the campaign is recorded even if proceeding fails.
        this.controller.campaignTracker.track(this.campaign, this.controller.unitId);
        NativeController.proceedWithCampaign(this.controller, this.campaign);
    }

    /**
     * Cancelling or closing leaves the campaign untracked and not passed on.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onClose() {
    }
}
