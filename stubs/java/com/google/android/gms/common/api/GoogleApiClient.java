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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // As in the library, an activity manages one auto-managed client per client id (0 unless given) at a time.
    private static final Map<FragmentActivity, Map<Integer, GoogleApiClient>> AUTO_MANAGED = new WeakHashMap<>();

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
            if (AUTO_MANAGED.containsKey(activity)) {
                AUTO_MANAGED.get(activity).values().remove(this);
            }
        }
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private FragmentActivity autoManageActivity;
        private int autoManageId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return enableAutoManage(activity, 0, listener);
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            autoManageId = clientId;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(new ArrayList<>(apis));
            if (autoManageActivity != null) {
                synchronized (AUTO_MANAGED) {
                    Map<Integer, GoogleApiClient> managed = AUTO_MANAGED.computeIfAbsent(autoManageActivity, a -> new HashMap<>());
                    if (managed.containsKey(autoManageId)) {
                        throw new IllegalStateException("Already managing a GoogleApiClient with id " + autoManageId);
                    }
                    managed.put(autoManageId, client);
                }
            }
            return client;
        }
    }
}
