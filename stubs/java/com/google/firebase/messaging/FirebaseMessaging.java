// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), of which only
// the member the app calls is here. No build of it for the support-library era is served, and
// topic messages come only from Google's servers, which this machine can't reach: it keeps the
// topics the app subscribed to (getSubscribedTopics, which the real library has not) and
// delivers nothing.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
