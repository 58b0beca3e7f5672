/*
 * Kotlin singleton whose getInstance returns the object itself for Java-style callers.
 */
package com.elrania.adcore

internal object VideoInterstitialAdLib {
    fun getInstance(): VideoInterstitialAdLib = this
}
