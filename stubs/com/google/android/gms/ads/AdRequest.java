// Stand-in for the AdMob SDK, which no registry here serves: a request carries nothing.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The location and timeout are dropped, unlike AdMob's builder.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setHttpTimeoutMillis(int timeoutMillis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
