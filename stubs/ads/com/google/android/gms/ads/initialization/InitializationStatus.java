// Stand-in for the ad SDK's InitializationStatus (see README).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
