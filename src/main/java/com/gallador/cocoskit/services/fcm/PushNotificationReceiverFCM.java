/*
 * Connects Firebase Cloud Messaging to PushNotificationDelegate. tryGetFCMToken fetches the
 * current registration token and stores it through the static setPushNotificationToken. The token
 * can arrive later, from a completion listener that may run after a Firebase executor finishes.
 * The service callbacks pass incoming notification payloads and token refreshes to the delegate
 * singleton, and do nothing when no delegate instance exists.
 */
package com.gallador.cocoskit.services.fcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gallador.cocoskit.services.pushnotifications.PushNotificationDelegate;

public class PushNotificationReceiverFCM extends FirebaseMessagingService {
    private static final String LOG_TAG = "NotificationReceiverFCM";


    public static void tryGetFCMToken(){
        FirebaseMessaging firebaseMessaging;
        synchronized (FirebaseMessaging.class) {
            firebaseMessaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }

        Task<String> task = null;

        // With v1 registration enabled, the task fails at once. The listener below then logs a
        // warning and no token is stored.
        if(firebaseMessaging.gmsRegistrationClient.isV1RegistrationEnabled()) {
            task = Tasks.forException(new IllegalStateException(
                    "API disabled. Please use {@link #register()} instead or enable this API by "
                            + "removing {@code <meta-data "
                            + "android:name=\"firebase_messaging_installation_id_enabled\" "
                            + "android:value=\"true\" />} from your app's manifest."));
        } else {
            // An existing iid supplies the token task directly. Otherwise the token is fetched
            // with a blocking call that runs off the calling thread.
            FirebaseInstanceIdInternal iid = firebaseMessaging.iid;
            if (iid != null) {
                task = iid.getTokenTask();
            } else {
                // The completion source turns the blocking call into a Task, so both branches end
                // with the same listener.
                TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
                // Fetch the token on the init executor and complete the task with the outcome
                firebaseMessaging
                        .initExecutor
                        .execute(() -> {
                            try {
                                taskCompletionSource.setResult(firebaseMessaging.blockingGetToken());
                            } catch (Exception e) {
                                taskCompletionSource.setException(e);
                            }
                        });
                task = taskCompletionSource.getTask();
            }
        }

        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Both a failed task and a successful task with a null token are only logged. In
                // the null-token case getException returns null, so the warning has no throwable.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Log.w(LOG_TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // This is a static setter, so the token is stored even when no delegate instance
                // exists, unlike in the callbacks below.
                PushNotificationDelegate.setPushNotificationToken(token);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "onReceive");

        PushNotificationDelegate pnDelegate = PushNotificationDelegate.getInstance();
        // Messages without a notification section are ignored. Only the title, body and sound are
        // passed on, with an empty string and the fixed value 1 in the remaining arguments.
        if(pnDelegate != null &&  remoteMessage.getNotification() != null) {
            pnDelegate.handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), "", remoteMessage.getNotification().getSound(), 1);
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d(LOG_TAG, "Refreshed token");
        PushNotificationDelegate pnDelegate = PushNotificationDelegate.getInstance();
        // A refreshed token is dropped if no delegate instance exists at that moment.
        if(pnDelegate != null)
             pnDelegate.onTokenRefresh(token);
    }
}
