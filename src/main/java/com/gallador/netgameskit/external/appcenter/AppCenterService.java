/*
 * Connects the app to App Center crash reporting and reads back details of the previous session's
 * crash. init starts the SDK with the Crashes module and installs a listener that sends every
 * report without asking the user. That listener attaches logs fetched from native code. Once the
 * SDK reports a minidump directory, init hands it to native code so native crashes are captured
 * there. The query methods call get() on the SDK's futures, so they block the calling thread until
 * the answer is ready.
 */
package com.gallador.netgameskit.external.appcenter;

import android.app.Application;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;
import com.gallador.ogk.ActivityLocator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AppCenterService
{
    private static final String LOG_TAG = "AppCenterService_java";

    /**
     * Plain holder returned to callers. Each field starts as an empty string and stays empty when
     * the report lacks that value.
     */
    public static class AppCenterServiceCrashInfo {
        public String crashReason         = "";
        public String appStartTime        = "";
        public String crashTime           = "";
    }

    public static void crash() { Crashes.generateTestCrash(); }

    public static boolean didCrashLastSession() {
        // get() blocks until the SDK has finished checking the last session.
        return Crashes.hasCrashedInLastSession().get();
    }

    public static AppCenterServiceCrashInfo getLastSessionCrashDetails()
    {
        AppCenterServiceCrashInfo crashInfo = new AppCenterServiceCrashInfo();
        // Blocks like didCrashLastSession; the start and error times are copied only when the
        // report has them.
        ErrorReport report = Crashes.getLastSessionCrashReport().get();
        crashInfo.crashReason = report.getStackTrace();
        if ( report.getAppStartTime() != null) {
            crashInfo.appStartTime = report.getAppStartTime().toString();
        }
        if ( report.getAppErrorTime() != null) {
            crashInfo.crashTime = report.getAppErrorTime().toString();
        }
        return crashInfo;
    }

    public static void init(String appSecret) {

        // ActivityLocator must already hold an activity, since the Application is taken from it.
        final Application activityApplication = ActivityLocator.getActivity().getApplication();

        AppCenter.start(activityApplication, appSecret, Crashes.class);

        // Register to receive Java crash callbacks and add attachments to the reports
        Crashes.setListener(new CrashesListener() {
            @Override
            public boolean shouldProcess(ErrorReport report) {
                return true;
            }

            @Override
            public boolean shouldAwaitUserConfirmation() {
                return false;
            }

            // Attach the Java exception log (if any) and the native crash log
            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {

                ArrayList<ErrorAttachmentLog> attachments = new ArrayList<ErrorAttachmentLog>();
                String javaExceptionLog = getJavaExceptionLog();
                // The Java exception log is attached only when native code returns one.
                if (javaExceptionLog != null) {
                    byte[] javaBytes = javaExceptionLog.getBytes(StandardCharsets.UTF_8);
                    ErrorAttachmentLog javaAttachment = ErrorAttachmentLog.attachmentWithBinary(javaBytes, "javaExceptionLog.txt", "text/plain");
                    attachments.add(javaAttachment);
                }

                String crashLog = AppCenterService.getCrashLog();
                // Unlike the Java log, the native crash log is always attached, as an empty file
                // when native code returns null.
                String crashLogString = "";
                if (crashLog != null) {
                    crashLogString = crashLog;
                }
                byte[] nativeBytes = crashLogString.getBytes(StandardCharsets.UTF_8);
                ErrorAttachmentLog attachment = ErrorAttachmentLog.attachmentWithBinary(nativeBytes, "crashLog.txt", "text/plain");
                attachments.add(attachment);

                return attachments;
            }

            @Override
            public void onBeforeSending(ErrorReport report) {}
            @Override
            public void onSendingSucceeded(ErrorReport report) {}
            @Override
            public void onSendingFailed(ErrorReport report, Exception e) {}
        });

        // The directory arrives asynchronously, and the native listener is set up only when a
        // directory is given.
        Crashes.getMinidumpDirectory().thenAccept(new AppCenterConsumer<String>() {
            @Override
            public void accept(String minidumpDirectory) {
                if (minidumpDirectory != null) {
                    AppCenterService.setupNativeCrashesListener(minidumpDirectory);
                }
            }
        });
    }

    public static void setPlayerId(String id)
    {
        Log.d(LOG_TAG, "Setting player id: " + id);
        AppCenter.setUserId(id);
    }

    //================================== External JNI methods ======================================
    private static native void setupNativeCrashesListener(String minidumpDirectory);
    private static native String getCrashLog();
    private static native String getJavaExceptionLog();
}
