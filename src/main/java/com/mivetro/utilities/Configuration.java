/*
 * A singleton that reads and writes each setting straight through one private SharedPreferences
 * file. Nothing is cached in fields, so any caller sees a change on its next get. initialize must
 * run first, since every getter and setter uses the preferences it opens. Setters commit
 * synchronously.
 */
package com.mivetro.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.constants.Constants;

import java.util.UUID;

/**
 * The SDK's settings, kept in SharedPreferences. serverURL is the setting that points the SDK at
 * another server, such as a stand-in on this machine.
 */
public class Configuration
{
    private static final String PREFERENCES = "com.mivetro.configuration";
    private static final String APP_ID = "appId";
    private static final String RANDOM_UID = "randomUID";
    private static final String APP_USER_ID = "appUserId";
    private static final String SERVER_URL = "serverURL";
    private static final String CLOSE_BUTTON_URL = "closeButtonURL";

    private static Configuration instance;
    private SharedPreferences preferences;

    public static synchronized Configuration getInstance()
    {
        if (instance == null) instance = new Configuration();
        return instance;
    }

    /**
     * The random UID is made once, on the first run, and kept.
     */
    public void initialize(Context context)
    {
        // The application context is used, so the preferences aren't tied to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The UID is kept across runs; a new one is made only when the key is absent, for example
        // after app data is cleared.
        if (!preferences.contains(RANDOM_UID))
        {
            preferences.edit().putString(RANDOM_UID, UUID.randomUUID().toString()).commit();
        }
    }

    public String getAppID()
    {
        return preferences.getString(APP_ID, null);
    }

    public void setAppId(String appId)
    {
        preferences.edit().putString(APP_ID, appId).commit();
    }

    public String getRandomUID()
    {
        return preferences.getString(RANDOM_UID, null);
    }

    public String getAppUserId()
    {
        return preferences.getString(APP_USER_ID, null);
    }

    public void setAppUserId(String appUserId)
    {
        preferences.edit().putString(APP_USER_ID, appUserId).commit();
    }

    public String getServerURL()
    {
        // Falls back to the default in Constants when no URL has been set.
        return preferences.getString(SERVER_URL, Constants.DefaultServerURL);
    }

    public void setServerURL(String serverURL)
    {
        preferences.edit().putString(SERVER_URL, serverURL).commit();
    }

    public String getCloseButtonURL()
    {
        // Null until set, and AdController fails a load without it.
        return preferences.getString(CLOSE_BUTTON_URL, null);
    }

    public void setCloseButtonURL(String closeButtonURL)
    {
        preferences.edit().putString(CLOSE_BUTTON_URL, closeButtonURL).commit();
    }
}
