// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), of which only
// the member the app calls is here. No build of it for the support-library era is served, and
// topic messages come only from Google's servers, which this machine can't reach.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    // Nothing is ever delivered for a topic here, so there is nothing to subscribe to.
    public void subscribeToTopic(String topic) {
    }
}
