/*
 * Supplies static platform services for the app's shared code: device and OS facts, mapping of
 * locales to languages, install and version identifiers, key/value persistence, and launching
 * other apps, store pages, URLs and email. Methods that need a context look up the current
 * activity through ActivityLocator on each call, so an activity must be available when they run.
 * The only state the class shares is the static metadata bundle, which the constructor fills and
 * getBundleKeyValue reads, so an instance must be built before keys can be looked up. Persistent
 * values live in two private preference files, one for storeValue and getValue and a separate one
 * for the install identifier.
 */
package com.gallador.cocoskit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.gallador.ogk.ActivityExt;
import com.gallador.ogk.ActivityLocator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class PlatformAndroid
{
    /**
     * Callers receive these values as ordinals from getDevicePreferredLanguageList, so the
     * declaration order is part of the contract: eEnglish is 0 and eSpanish_Latin is 6, and
     * inserting or reordering constants changes the integers handed back.
     */
    public enum Language
    {
        eEnglish,
        eFrench,
        eGerman,
        ePortuguese,
        eItalian,
        eSpanish,
        eSpanish_Latin,
        eRussian,
        eJapanese,
        eKorean,
        eChinese_Simplified,
        eChinese_Traditional
    };
    
    private static final String LOG_TAG = "PLATFORM_ANDROID_JAVA";

    /**
     * Preferences file shared by storeValue and getValue; the install identifier is kept in a
     * different file.
     */
    private static final String PREFS_FILE = "IdolWordsPrefs";
    
    private static String GOOGLEPLAY_STORE_URL = "market://details?id=";

    private static String AMAZON_STORE_URL = "amzn://apps/android?p=";
    private static String CAFE_BAZAAR_STORE_URL = "bazaar://details?id=";
    private static String EPIC_STORE_URL = "https://store.epicgames.com/download/android";
    
    /**
     * Static so that the metadata read by a constructed instance stays available to the static
     * getBundleKeyValue; it is null until a constructor call finds metadata, and a later instance
     * replaces it only when its own metadata is non-null.
     */
    private static Bundle m_bundle;

    /**
     * Reads the meta-data entries declared on the given activity's manifest component; if the
     * component cannot be found the error is logged and any bundle captured earlier is kept.
     */
    public PlatformAndroid(Activity curActivity)
    {
        PackageManager pm = curActivity.getPackageManager();

        try
        {
            ComponentName cn = curActivity.getComponentName();

            // Get the information from the package manager for the specified activity.
            ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            if(bundle != null)
            {
                m_bundle = bundle;
            }
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            Log.e(LOG_TAG, "Exception throw: " + e.toString());
        }

        ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Maps one locale to zero, one or two Language entries by its language code, and checks the
     * country only for Chinese and Spanish. Unlisted languages add nothing, and nothing is
     * deduplicated, so two English locales yield eEnglish twice.
     */
    private static void addLocaleToLanguageList(Locale localeLanguage, ArrayList<Language> listToAppendTo)
    {
        String strLang = localeLanguage.getLanguage();
        String strCountry = localeLanguage.getCountry();
        
        if(strLang.equals("en"))
        {
            listToAppendTo.add(Language.eEnglish);
        }
        if(strLang.equals("zh"))
        {
            // Only Taiwan selects Traditional; zh with any other or empty country, such as zh-HK,
            // falls to Simplified.
            if (strCountry.equals("TW"))
            {
                listToAppendTo.add(Language.eChinese_Traditional);
            }
            else
            {
                listToAppendTo.add(Language.eChinese_Simplified);
            }
        }
        if(strLang.equals("es"))
        {
            // es-US adds eSpanish_Latin followed by eSpanish, so the Latin variant comes first
            // with generic Spanish after it; other Spanish countries add only eSpanish.
            if(strCountry.equals("US"))
            {
                listToAppendTo.add(Language.eSpanish_Latin);
            }
            listToAppendTo.add(Language.eSpanish);
        }
        if(strLang.equals("fr"))
        {
            listToAppendTo.add(Language.eFrench);
        }
        if(strLang.equals("de"))
        {
            listToAppendTo.add(Language.eGerman);
        }
        if(strLang.equals("pt"))
        {
            listToAppendTo.add(Language.ePortuguese);
        }
        if(strLang.equals("it"))
        {
            listToAppendTo.add(Language.eItalian);
        }
        if(strLang.equals("ru"))
        {
            listToAppendTo.add(Language.eRussian);
        }
        if(strLang.equals("ja"))
        {
            listToAppendTo.add(Language.eJapanese);
        }
        if(strLang.equals("ko"))
        {
            listToAppendTo.add(Language.eKorean);
        }
    }

    /**
     * Returns a fresh random UUID string on every call; unlike getInstallIdentifier, nothing is
     * stored.
     */
    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the versionName of the running package, or an empty string when the package lookup
     * fails.
     */
    public static String getAppVersionString()
    {
        Context ctx = ActivityLocator.getActivity();

        String strResult = "";

        try
        {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            strResult = pi.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            strResult = "";
        }

        return strResult;
    }

    /**
     * Returns null in two cases: when no metadata bundle has been captured, which is also logged,
     * and when the key is absent or its value is not a string.
     */
    public static String getBundleKeyValue(String key)
    {
        String value = null;
        if(m_bundle != null)
        {
            value = m_bundle.getString(key);
        }
        else
        {
            Log.e(LOG_TAG, "Bundle Returned NULL");
        }
        return value;
    }

    /**
     * Picks a readable device name in order of preference: the Wi-Fi Direct name from global
     * settings, then the global device name, then the literal "android" when neither is set, so
     * the result is never null.
     */
    public static String getChosenDeviceName()
    {
        Context context = ActivityLocator.getActivity();
        ContentResolver cr = context.getContentResolver();
        String deviceName = Settings.Global.getString(cr, "wifi_p2p_device_name");
        String chosenDeviceName = "";
        if(deviceName != null)
        {
            chosenDeviceName = deviceName;
        }
        else
        {
            deviceName = Settings.Global.getString(cr, Settings.Global.DEVICE_NAME);
            if(deviceName != null)
            {
                chosenDeviceName = deviceName;
            }
            else
            {
                chosenDeviceName = "android";
            }
        }

        return chosenDeviceName;
    }

    /**
     * Builds the user's preferred languages in priority order and returns them as Language
     * ordinals. From API 24 every locale in the system list is mapped; earlier versions have only
     * the single default locale. Example: a list of en-GB then es-US yields [0, 6, 5], and a list
     * with no recognised language yields an empty array.
     */
    public static int[] getDevicePreferredLanguageList()
    {
        ArrayList<Language> languages = new ArrayList<PlatformAndroid.Language>();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = LocaleList.getDefault();
            for(int loop = 0; loop < localeList.size(); ++loop)
            {
                Locale curLocale = localeList.get(loop);
                addLocaleToLanguageList(curLocale, languages);
            }
        }
        else
        {
            addLocaleToLanguageList(Locale.getDefault(), languages);
        }

        int[] ordinals = new int[languages.size()];
        int curIndex = 0;
        for (Language language : languages)
        {
          ordinals[curIndex] = language.ordinal();
          ++curIndex;
        }

        return ordinals;
    }

    /**
     * Manufacturer and model from the build constants, joined by a single space.
     */
    public static String getDeviceType()
    {
        return  Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Kept in its own "UUID" preferences file. The first call, or any call that finds an empty
     * value, generates a random UUID and commits it synchronously, and later calls return that
     * same value until the app's data is cleared.
     */
    public static String getInstallIdentifier()
    {
        Context ctx = ActivityLocator.getActivity();
        SharedPreferences p = ctx.getSharedPreferences("UUID", Context.MODE_PRIVATE);

        String returnString = p.getString("uuid", "");
        if (returnString.isEmpty())
        {
             UUID uuid = UUID.randomUUID();
             SharedPreferences.Editor editor = p.edit();
             editor.putString("uuid", uuid.toString());
             editor.commit();
             returnString = uuid.toString();
        }

        return returnString;
    }

    /**
     * Same lookup as getAppVersionString, but returns the integer versionCode as a decimal string,
     * so 42 becomes "42"; returns an empty string on lookup failure.
     */
    public static String getInternalAppVersionString()
    {
        Context ctx = ActivityLocator.getActivity();

        String strResult = "";

        try
        {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            strResult = Integer.toString(pi.versionCode);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            strResult = "";
        }

        return strResult;
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKInt()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Time since boot in whole seconds, counting deep sleep: elapsedRealtime's milliseconds are
     * divided by 1000.0 and truncated by the cast, so 90,999 ms gives 90.
     */
    public static int getSystemUptime()
    {
        return (int)(SystemClock.elapsedRealtime() / 1000.0);
    }

    // Returns the string value stored in the persistent storage on the target device
    public static String getValue(String key)
    {
        SharedPreferences prefs =
                ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Null marks a missing key, so callers can tell it apart from a stored empty string.
        return prefs.getString(key, null);
    }

    /**
     * The package counts as installed when the package manager can resolve its info;
     * NameNotFoundException is the only signal that it is not installed.
     */
    public static boolean isExternalAppInstalled(String packageName)
    {
        final PackageManager packageManager = ActivityLocator.getActivity().getPackageManager();

        try
        {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity. Any exception, including one for a package with no
     * launch intent, is caught and ignored, so the caller gets no sign of whether the app opened.
     */
    public static void launchExternalApp(String packageName)
    {
        final PackageManager packageManager = ActivityLocator.getActivity().getPackageManager();

        try 
        {
            final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityLocator.getActivity().startActivity(intent);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Opens the store's review target; returns false where the store has none or the link cannot
     * be opened.
     */
    public static boolean openReviewPage()
    {
        return openStorePage(true);
    }

    /**
     * Builds a store link from the variant reported by the ActivityExt activity and the running
     * package name, then opens it. Google Play and Gamebake share the market prefix. Epic uses a
     * fixed download page without the package name and has no review page. Any unlisted variant
     * returns false without opening anything. The cast requires the current activity to be an
     * ActivityExt.
     */
    private static boolean openStorePage(boolean isReview)
    {
        ActivityExt actExt = (ActivityExt)ActivityLocator.getActivity();
        
        // Append the package name so we can then open the store page for our application.
        String packageName = ActivityLocator.getActivity().getPackageName();
        String storeUrl = "";
        switch(actExt.getAndroidVariant())
        {
            case ActivityExt.ANDROID_VARIANT_AMAZON:
                storeUrl = AMAZON_STORE_URL + packageName;
                break;
            case ActivityExt.ANDROID_VARIANT_CAFEBAZAAR:
                storeUrl = CAFE_BAZAAR_STORE_URL + packageName;
                break;
            case ActivityExt.ANDROID_VARIANT_GOOGLEPLAY:
            case ActivityExt.ANDROID_VARIANT_GAMEBAKE:
                storeUrl = GOOGLEPLAY_STORE_URL + packageName;
                break;
            case ActivityExt.ANDROID_VARIANT_EPIC:
                if (isReview)
                {
                    // No review page on the Epic Store.
                    return false;
                }
                storeUrl = EPIC_STORE_URL;
                break;
            default:
                return false;
        }

        return openUrl(storeUrl);
    }
    
    /**
     * Same store link as openReviewPage, except that the Epic variant opens its download page
     * instead of returning false.
     */
    public static boolean openUpdatePage()
    {
        return openStorePage(false);
    }
    
    /**
     * Views any URI through ACTION_VIEW and returns false when startActivity throws, for example
     * when no installed app handles the scheme, as with a store scheme whose store app is absent.
     */
    public static boolean openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            ActivityLocator.getActivity().startActivity(httpIntent);
        }
        catch(Exception e)
        {
            return false;
        }
        return true;
    }

    public static void sendUserEmail(String recipient, String subject, String htmlBody)
    {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser is
        // shown every time; the body goes into the plain EXTRA_TEXT extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+recipient));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, htmlBody);

        ActivityLocator.getActivity().startActivity(Intent.createChooser(intent, "Send Invite by..."));
    }

    // Creates and modifies an internal string table to store variables on the device in a persistent
    // nature so that storage remains across different iterations of launching an application.
    public static void storeValue(String key, String value)
    {
        SharedPreferences prefs =
                ActivityLocator.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // commit writes to disk before returning, and its boolean result is discarded; a null
        // value removes the key, after which getValue returns null.
        prefs.edit().putString(key, value).commit();
    }
}
