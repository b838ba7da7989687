// Stand-in for Google Play services (com.google.android.gms: play-services-base and
// play-services-places), of which only the members the app calls are here. The Places API
// (Places.GEO_DATA_API, PLACE_DETECTION_API) comes only in play-services-places, which is not
// served here (not on Maven Central; Google's repository can't be reached), and the served
// play-services-base GoogleApiClient takes only real Api objects, whose clients bind to the Google
// Play services app: there is none under Robolectric, so it would only report SERVICE_MISSING and
// put up its "get Google Play services" dialog over the payment screens. The app builds a
// client with the two Places APIs and never uses it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // As in the library, an activity manages one auto-managed client (client id 0) at a time.
    private static final Map<FragmentActivity, GoogleApiClient> AUTO_MANAGED = new WeakHashMap<>();

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    // Nothing here needs Google Play services, so connecting always succeeds at once.
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        synchronized (AUTO_MANAGED) {
            if (AUTO_MANAGED.get(activity) == this) {
                AUTO_MANAGED.remove(activity);
            }
        }
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(new ArrayList<>(apis));
            if (autoManageActivity != null) {
                synchronized (AUTO_MANAGED) {
                    if (AUTO_MANAGED.containsKey(autoManageActivity)) {
                        throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
                    }
                    AUTO_MANAGED.put(autoManageActivity, client);
                }
            }
            return client;
        }
    }
}
