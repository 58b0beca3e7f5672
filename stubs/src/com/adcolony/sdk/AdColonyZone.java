// Stand-in for the AdColony SDK's zone (com.adcolony.sdk.AdColonyZone).
package com.adcolony.sdk;

public class AdColonyZone {
}
