// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), of which only the members
// the app calls are here. No build of it for the support-library era is served, and a real token
// comes only from Google's servers, which this machine can't reach: there is no token, as with
// the real library before its registration has finished.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // The device's push token, or null while there is none.
    public String getToken() {
        return null;
    }
}
