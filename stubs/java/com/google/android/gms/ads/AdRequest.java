// Stand-in for Google Mobile Ads' AdRequest: a request for an ad (the app only passes it to AdView.loadAd).
package com.google.android.gms.ads;

public class AdRequest {
}
