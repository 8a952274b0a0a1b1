/*
 * Stand-in for the more-games ad SDK: the events of a more-games ad.
 */
package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

public interface AdListener {
    void onDismissScreen();

    void onFailedToReceiveAd(PBException e);

    void onPresentScreen();

    void onReceiveAd();
}
