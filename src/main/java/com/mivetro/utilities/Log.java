/*
 * log writes debug lines only while enableLogs is true; warning always writes. Both use the one
 * tag.
 */
package com.mivetro.utilities;

public class Log
{
    private static final String TAG = "MiveTro";

    public static boolean enableLogs = false;

    public static void log(String message)
    {
        if (enableLogs) android.util.Log.d(TAG, message);
    }

    public static void warning(String message)
    {
        android.util.Log.w(TAG, message);
    }
}
