// Stand-in for the Tapjoy SDK's placement video listener (com.tapjoy.TJPlacementVideoListener).
package com.tapjoy;

public interface TJPlacementVideoListener {
}
