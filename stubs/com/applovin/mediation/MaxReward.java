// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): a reward: its label and amount.
package com.applovin.mediation;

public interface MaxReward {
    String DEFAULT_LABEL = "";
    int DEFAULT_AMOUNT = 0;

    String getLabel();

    int getAmount();
}
