package com.evvenia.gup.payment.bean;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

/**
 * A pay request: the order the game is paying for now.
 */
public class GiantPayReq {
    private final ZTPayInfo payInfo;

    public GiantPayReq() {
        payInfo = IZTLibBase.getPayInfo();
    }

    public ZTPayInfo getPayInfo() {
        return payInfo;
    }
}
