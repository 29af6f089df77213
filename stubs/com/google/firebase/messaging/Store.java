// Stand-in for Firebase Messaging's token Store (Firebase Cloud Messaging needs Google's servers):
// keeps this install's registration token.
package com.google.firebase.messaging;

import java.util.UUID;

public class Store {
    private String token;

    synchronized String getOrCreateToken() {
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
