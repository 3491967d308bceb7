// Stand-in for the ad SDK's AdSize: the banner helpers take one; no ad is ever sized.
package com.google.android.gms.ads;

public class AdSize {
}
