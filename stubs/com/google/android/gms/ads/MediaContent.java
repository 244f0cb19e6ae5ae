// Stand-in for the AdMob SDK, which no registry here serves: the media of a native ad.
package com.google.android.gms.ads;

/**
 * Has none of AdMob's MediaContent methods.
 */
public interface MediaContent {
}
