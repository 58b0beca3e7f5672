// Stand-in for the Vungle SDK's play configuration (com.vungle.warren.AdConfig).
package com.vungle.warren;

public class AdConfig {
}
