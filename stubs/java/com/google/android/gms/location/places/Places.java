// Stand-in for Google Play services (com.google.android.gms: play-services-base and
// play-services-places), of which only the members the app calls are here. The Places API
// (Places.GEO_DATA_API, PLACE_DETECTION_API) comes only in play-services-places, which is not
// served here (not on Maven Central; Google's repository can't be reached), and the served
// play-services-base GoogleApiClient takes only real Api objects, whose clients bind to the Google
// Play services app: there is none under Robolectric, so it would only report SERVICE_MISSING and
// put up its "get Google Play services" dialog over the payment screens. The app builds a
// client with the two Places APIs and never uses it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
