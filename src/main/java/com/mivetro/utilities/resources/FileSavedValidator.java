/*
 * Keeps one boolean per file id in app-private SharedPreferences: CacheManager sets it after a
 * full download, and ResourceManager clears it before deleting the file. initialize must run
 * first, since every other method reads preferences.
 */
package com.mivetro.utilities.resources;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Marks the files that were written whole; a file without the mark is fetched again.
 */
public class FileSavedValidator
{
    private static FileSavedValidator instance;
    private SharedPreferences preferences;

    public static synchronized FileSavedValidator getInstance()
    {
        if (instance == null) instance = new FileSavedValidator();
        return instance;
    }

    public void initialize(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("com.mivetro.saved_files", Context.MODE_PRIVATE);
    }

    public boolean isSaved(String fileId)
    {
        // The mark alone is not enough: a file missing on disk counts as unsaved and is fetched
        // again.
        return preferences.getBoolean(fileId, false) && ResourceManager.getInstance().getFile(fileId).exists();
    }

    public void setSaved(String fileId)
    {
        preferences.edit().putBoolean(fileId, true).commit();
    }

    public void remove(String fileId)
    {
        preferences.edit().remove(fileId).commit();
    }
}
