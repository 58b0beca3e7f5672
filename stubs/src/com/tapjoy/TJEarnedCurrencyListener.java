// Stand-in for the Tapjoy SDK's earned currency listener (com.tapjoy.TJEarnedCurrencyListener).
package com.tapjoy;

public interface TJEarnedCurrencyListener {
}
