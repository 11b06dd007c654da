package com.applovin.mediation;

/*
 * Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward).
 */

public interface MaxReward {
    int getAmount();

    String getLabel();
}
