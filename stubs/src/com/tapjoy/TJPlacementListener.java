// Stand-in for the Tapjoy SDK's placement listener (com.tapjoy.TJPlacementListener).
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess();

    void onRequestFailure(TJError error);

    void onContentReady();

    void onContentShow();

    void onContentDismiss();

    void onPurchaseRequest();

    void onRewardRequest();
}
