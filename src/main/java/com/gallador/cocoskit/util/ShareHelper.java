/*
 * Launches Android share flows for a text message with an optional image, and reports the outcome
 * to native code through onShareLaunched and onShareFailed. An image is decoded from its path,
 * re-encoded as PNG or JPEG into the public Pictures directory, and exposed through the app's
 * FileProvider so the receiving app can read it. share lets the user pick any app from a chooser.
 * shareOnChannel resolves the intent against installed activities and pins it to a matching
 * TWITTER or FACEBOOK component, showing a toast when none is found.
 */
package com.gallador.cocoskit.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareHelper {

    /**
     * shareOnChannel matches these names with valueOf, so callers must pass them exactly as
     * written here, in upper case.
     */
    public enum TargetChannel {
        TWITTER,
        FACEBOOK
    }

    private static final String LOG_TAG = "SHARE_HELPER_JAVA";

    /**
     * Implemented natively; they report a started or a failed share back to the caller.
     */
    public static native void onShareLaunched();
    public static native void onShareFailed(String message);


    private static String getFileExtension(String filePath)
    {
        // Takes the text after the last dot: "shots/a.png" gives "png", while a path with no dot,
        // or only a leading one, gives "".
        int dotPos = filePath.lastIndexOf('.');
        if (dotPos > 0)
        {
            return filePath.substring(dotPos + 1);
        }
        else
            return "";
    }

    private static String getImageNameFromFilePath(String filePath)
    {
        // Takes the text after the last slash: "/sdcard/a.png" gives "a.png", while a path with no
        // slash, or only a leading one, gives "".
        int slashPos = filePath.lastIndexOf('/');
        if (slashPos > 0)
        {
            return filePath.substring(slashPos + 1);
        }
        else
            return "";
    }

    private static Uri getUriForImagePath(String imgPath)
    {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        // decodeFile gives null for a missing or undecodable file, which makes the share fail.
        bmp = BitmapFactory.decodeFile(imgPath, options);
        if (bmp == null)
            return null;

        String fileName = getImageNameFromFilePath(imgPath);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdir's result is ignored; if the directory is still absent, opening the stream throws
        // FileNotFoundException and null is returned.
        file.mkdir();
        // A picture already there under the same name is overwritten.
        File pictureFile = new File(file + File.separator + fileName);

        try {
            FileOutputStream outStream = new FileOutputStream(pictureFile);

            String fileExtension = getFileExtension(imgPath);
            // Only the lowercase extension "png" keeps PNG; anything else, "PNG" included, is
            // written as JPEG.
            boolean isPNG = fileExtension.equals("png");

            Bitmap.CompressFormat compressionFormat = isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 100 is the maximum for JPEG and is ignored for PNG.
            bmp.compress(compressionFormat, 100, outStream);

            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return null;
        }

        // From Android 7 a file:// Uri may not leave the app; the file provider grants the reader access
        return FileProvider.getUriForFile(ActivityLocator.getActivity(), ActivityLocator.getActivity().getPackageName() + ".fileprovider", pictureFile);
    }

    private static Intent getShareIntent(String message, String imgPath)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The text goes along in both the text-only and the image case.
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // A null or empty imgPath shares text only.
        if (imgPath == null || imgPath.length() <= 0 )
        {
            shareIntent.setType("text/plain");
        }

        else
        {
            String fileExtension = getFileExtension(imgPath);
            if (fileExtension.length() <= 0)
                throw new IllegalArgumentException("Wrong image file format passed to getShareIntent");

            // The MIME type uses the extension as given, e.g. "a.jpg" gives "image/jpg".
            shareIntent.setType("image/" + fileExtension);

            // In order to share an image file, we must pass a Uri pointing to a real file on the device
            // That file must be publicly discoverable (i.e. Not inside our app Assets folder)
            Uri imageUri = getUriForImagePath(imgPath);
            if (imageUri == null)
                return null;
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the app that receives the intent read the FileProvider Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return shareIntent;
    }

    public static void share(String message, String imgPath)
    {
        Intent shareIntent = getShareIntent(message, imgPath);
        if (shareIntent == null)
        {
            onShareFailed("Could not share image " + imgPath);
            return;
        }
        try
        {
            // The chooser title is the activity title followed by " Share".
            ActivityLocator.getActivity().startActivity(Intent.createChooser(shareIntent, ActivityLocator.getActivity().getTitle() + " Share"));
            // Reported as soon as the chooser starts; whether the user completes the share isn't
            // known here.
            onShareLaunched();
        }
        catch (ActivityNotFoundException ex)
        {
            ex.printStackTrace();
            onShareFailed("No Activity found to handle share intent");
        }
    }

    private static boolean customiseIntentForChannel(Intent intent, TargetChannel targetChannel)
    {
        PackageManager pm = ActivityLocator.getActivity().getPackageManager();
        // Lists the activities that can handle the send intent, and the first one whose package
        // matches the channel wins.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo: resolveInfos)
        {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String packageName = activityInfo.applicationInfo.packageName;
            switch (targetChannel)
            {
                // The TWITTER package must start with its name, while the other three checks
                // accept the name anywhere in the package name.
                case TWITTER:
                    // Vanilla Android
                    if (packageName.startsWith("com.twitter.android")
                    // Amazon Android
                    || packageName.contains("com.amazon.unifiedsharetwitter"))
                    {
                        // Pinning the intent to this component opens that app directly, without a
                        // chooser.
                        intent.setClassName(activityInfo.packageName, activityInfo.name);
                        return true;
                    }
                    break;

                // As the last case it ends the switch without needing a break.
                case FACEBOOK:
                    // Vanilla Android
                    if (packageName.contains("com.facebook.katana")
                    // Amazon Android
                    || packageName.contains("com.amazon.unifiedsharefacebook"))
                    {
                        intent.setClassName(activityInfo.packageName, activityInfo.name);
                        return true;
                    }
            }
        }

        Log.d(LOG_TAG, "No suitable app component found for channel " + targetChannel.toString());

        return false;
    }

    private static void displayErrorToastForChannel(final TargetChannel targetChannel)
    {
        // Toasts must be shown on the UI thread, so the message is built and shown there.
        ThreadHelper.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                switch (targetChannel)
                {
                    case TWITTER:
                        errorMessage = "Twitter application not found on device.";
                        break;

                    case FACEBOOK:
                        errorMessage = "Facebook application not found on device.";
                        break;
                }
                Toast.makeText(ActivityLocator.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void shareOnChannel(String message, String imgPath, String targetChannel)
    {
        TargetChannel channel;
        try
        {
            // valueOf is case-sensitive and throws for unknown names, e.g. "twitter" fails while
            // "TWITTER" passes; a null name also lands in the catch.
            channel = TargetChannel.valueOf(targetChannel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onShareFailed("Share channel: " + targetChannel + " not available");
            return;
        }


        Intent intent = getShareIntent(message, imgPath);
        if (intent == null)
            onShareFailed("Could not share image " + imgPath);
        else if (customiseIntentForChannel(intent, channel))
        {
            // Unlike share, this call is not wrapped in a catch for ActivityNotFoundException.
            ActivityLocator.getActivity().startActivity(intent);
            onShareLaunched();
        }
        else
        {
            onShareFailed("Share channel: " + targetChannel + " not available");
            // Native code gets the failure and the user also sees a toast naming the missing app.
            displayErrorToastForChannel(channel);
        }
    }

}
