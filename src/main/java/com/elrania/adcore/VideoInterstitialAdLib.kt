package com.elrania.adcore

internal object VideoInterstitialAdLib
