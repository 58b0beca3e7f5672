/*
 * Wraps a Play Billing client so callers can query SKU details and owned purchases, launch
 * purchase flows, and consume or acknowledge purchases through small callback interfaces. The
 * query, launch, consume and acknowledge methods wrap their billing call in a Runnable for
 * executeServiceRequest. That method runs the Runnable at once when the connected flag is set, and
 * otherwise starts a connection and runs it after a successful setup. Purchase results come back
 * through the one listener registered on the client. That listener reports to whichever purchase
 * listener and product id the latest launched flow stored.
 */
package me.dt.gpsub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.dt.gpsub.test.log.LLog;

public class GPManager {
    /**
     * Product id stored by the latest launchBillingFlow that actually ran; it is passed back with
     * every successful purchase update, whichever purchases that update carries.
     */
    String productId;
    /**
     * Listener from the latest launchBillingFlow that ran; it is null until then, and purchase
     * updates are only logged while it is null.
     */
    GpPurchaseListener purchaseListener;
    /**
     * True only between a successful setup and the next disconnect; executeServiceRequest reads it
     * to decide between running a request now and reconnecting first.
     */
    private boolean connected;
    final GpServiceConnectListener serviceConnectListener;
    public BillingClient billingClient;
    /**
     * The client sends every purchase update here. An OK code forwards the purchases with the
     * stored productId. Any other code, USER_CANCELED included, goes to onPurchaseError with the
     * debug message and the code, so only the code value tells a cancellation apart.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        LLog.debug("BillingManager", "onPurchasesUpdated,responseCode=" + billingResult.getResponseCode());
        if (purchaseListener != null) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                purchaseListener.onPurchasesUpdated(productId, purchases);
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                purchaseListener.onPurchaseError(billingResult.getDebugMessage(), billingResult.getResponseCode());
            } else {
                purchaseListener.onPurchaseError(billingResult.getDebugMessage(), billingResult.getResponseCode());
            }
        } else {
            LLog.debug("BillingManager", "onPurchasesUpdated, but purchasesUpdatedListener is null ");
        }
    };

    public GPManager(Context context, GpServiceConnectListener listener) {
        serviceConnectListener = listener;
        // The application context is taken so the client does not keep an Activity that was passed
        // as the context.
        BillingClient.Builder builder=BillingClient.newBuilder(context.getApplicationContext());
        builder.setListener(purchasesUpdatedListener);
        // The billing library requires pending purchases to be enabled before build, and build
        // throws without it.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // Connects at once with no queued request, so the setup outcome reaches only
        // serviceConnectListener.
        startConnection(null);
    }

    /**
     * On an OK setup this sets connected, runs onReady first and then reports success with code 0
     * and an empty message. On any other code onReady is dropped, connected is left unchanged, and
     * the listener gets the failing code and the debug message.
     */
    private void startConnection(Runnable onReady) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                LLog.debug("BillingManager",
                        "Setup finished. Response code: "
                                + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    connected = true;
                    if (onReady != null) {
                        onReady.run();
                    }
                    if (serviceConnectListener != null) {
                        serviceConnectListener.onSetupFinished(true, 0, "");
                    }
                } else {
                    if (serviceConnectListener != null) {
                        serviceConnectListener.onSetupFinished(false,
                                billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                // Clearing the flag sends the next request through startConnection instead of the
                // lost connection.
                connected = false;
                if (serviceConnectListener != null) {
                    serviceConnectListener.onServiceDisconnected();
                }
            }
        });
    }

    /**
     * The listener is called without a null check, so callers must pass one. On failure it gets
     * only the response code.
     */
    public final void querySkuDetails(final String skuType,
                                      final List<String> skus, final GpQueryListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                // The SKU list is copied into a new ArrayList; a null list throws
                // NullPointerException inside the Runnable.
                builder.setSkusList(new ArrayList<>(skus));
                builder.setType(skuType);
                SkuDetailsParams params = builder.build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public final void onSkuDetailsResponse(BillingResult billingResult,
                                                           List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            listener.onQueryResult(skuType, skuDetailsList);
                        } else {
                            listener.onQueryError(billingResult.getResponseCode());
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads owned purchases with the synchronous queryPurchases call and reports them to
     * historyListener, which may be null.
     */
    public final void queryPurchaseHistory(final String skuType,
                                           final GpQueryHistoryListener historyListener) {
        executeServiceRequest(new Runnable() {

            @Override
            public void run() {
                // For SUBS the feature check runs first; when it fails, error code 0 is reported
                // and no query runs. The check can itself start a reconnect.
                if (SkuType.SUBS.equals(skuType)
                        && !isSubscriptionSupported()) {
                    LLog.debug("BillingManager",
                            "Skipped subscription purchases query since they are not supported");
                    if (historyListener != null) {
                        historyListener.onHistoryError(0);
                    }
                    return;
                }
                Purchase.PurchasesResult purchasesResult = billingClient
                        .queryPurchases(skuType);
                // A null result reports nothing to the listener.
                if (purchasesResult != null) {
                    if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                        if (historyListener != null) {
                            historyListener.onHistoryResult(skuType, purchasesResult.getPurchasesList());
                        }
                    } else {
                        if (historyListener != null) {
                            historyListener.onHistoryError(purchasesResult.getResponseCode());
                        }
                    }
                }
            }
        });
    }

    /**
     * oldSku and prorationMode are passed through unchanged.
     */
    public final void launchBillingFlow(final Activity activity, final String productId, final SkuDetails skuDetails,
                                        final String oldSku,
                                        final int prorationMode,
                                        final GpPurchaseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Listener and productId are stored only when the Runnable runs, so a flow queued
                // behind a failed setup leaves the earlier ones in place. A later launch
                // overwrites them for every update that arrives after it.
                purchaseListener = listener;
                GPManager.this.productId=productId;
                BillingFlowParams.Builder builder=BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                builder.setOldSku(oldSku);
                builder.setReplaceSkusProrationMode(prorationMode);
                BillingFlowParams params = builder.build();
                // The returned BillingResult is discarded; the outcome is delivered through
                // purchasesUpdatedListener.
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * A null purchase or an empty purchase token fails at once with code 0 and "purchase invalid", without
     * connecting.
     */
    public final void consumePurchase(final Purchase purchase, final String developerPayload,
                                      final GpConsumeListener listener) {
        if (purchase == null || TextUtils.isEmpty(purchase.getPurchaseToken())) {
            listener.onConsumeError(0, "purchase invalid");
            return;
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder builder=ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                builder.setDeveloperPayload(developerPayload);
                ConsumeParams params = builder.build();
                // OK becomes onConsumeSuccess; any other code is passed on with its debug message.
                // A null listener is skipped here.
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onConsumeSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onConsumeError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports through the same GpConsumeListener as consumePurchase and rejects a null purchase or
     * an empty token with code 0 and "purchase invalid" before connecting.
     */
    public final void acknowledgePurchase(final Purchase purchase,
                                          final String developerPayload,
                                          final GpConsumeListener listener) {
        if (purchase == null || TextUtils.isEmpty(purchase.getPurchaseToken())) {
            listener.onConsumeError(0, "purchase invalid");
            return;
        }
        // When the purchase is already acknowledged, success is reported immediately and no service call is made.
        if (purchase.isAcknowledged()) {
            listener.onConsumeSuccess();
            return;
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams.Builder builder=AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                builder.setDeveloperPayload(developerPayload);
                AcknowledgePurchaseParams params = builder.build();
                billingClient.acknowledgePurchase(params,
                        new AcknowledgePurchaseResponseListener() {
                    @Override
                    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onConsumeSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.onConsumeError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Returns true only for an OK feature response and calls the client directly, without
     * executeServiceRequest. SERVICE_DISCONNECTED starts a reconnect with no queued request and
     * still returns false, so a caller must ask again after setup. Other codes are logged.
     */
    public final Boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient
                .isFeatureSupported(FeatureType.SUBSCRIPTIONS);
        boolean succeeded = false;
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                succeeded = true;
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                startConnection(null);
                break;
            default:
                LLog.debug("BillingManager", "isSubsSupported() error: "
                        + billingResult.getDebugMessage());
                break;
        }
        return succeeded;
    }

    // Runs the request right away when connected, otherwise once the connection is set up.
    private void executeServiceRequest(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * build returns null when the context is null. The connect listener is optional, because
     * GPManager checks it for null before each call.
     */
    public static class Builder {
        Context context;
        GpServiceConnectListener serviceConnectListener;

        public final Builder setServiceConnectListener(GpServiceConnectListener listener) {
            serviceConnectListener = listener;
            return this;
        }

        public Builder(Context context){
            this.context=context;
        }

        public final GPManager build(){
            if(context!=null){
                return new GPManager(context,serviceConnectListener);
            }
            return null;
        }
    }
}
