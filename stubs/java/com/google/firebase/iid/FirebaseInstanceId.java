// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), of which only the members
// the app calls are here. No build of it for the support-library era is served, and a real token
// comes only from Google's servers, which this machine can't reach. In their place this stand-in
// hands out a token of its own, made once and then kept for the life of the app's process (the
// real one is kept per install; this class has no Context to store it in), so that the app's own
// push registration (PushRegistrationTask) sends it to the SOAP stand-in. Nothing is ever pushed
// to it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // The device's push token.
    public synchronized String getToken() {
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
        }
        return token;
    }
}
