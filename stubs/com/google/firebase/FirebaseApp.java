// Stand-in for Firebase's FirebaseApp (Firebase Cloud Messaging needs Google's servers): the default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp defaultApp = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return defaultApp;
    }
}
