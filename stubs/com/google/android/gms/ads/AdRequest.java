// Stand-in for the ad SDK's AdRequest: no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {
    /** Test device id that callers add for emulators. */
    public static final String DEVICE_ID_EMULATOR = "emulator";
    /** The error code every load reports: there is no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
