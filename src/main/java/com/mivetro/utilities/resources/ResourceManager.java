/*
 * Maps each file id to a file of that name in mivetro_resources under the app's files directory;
 * initialize must run before getFile or removeFile.
 */
package com.mivetro.utilities.resources;

import android.content.Context;

import java.io.File;

/**
 * The ad files, one a file id, under the app's files dir.
 */
public class ResourceManager
{
    private static ResourceManager instance;
    private File directory;

    public static synchronized ResourceManager getInstance()
    {
        if (instance == null) instance = new ResourceManager();
        return instance;
    }

    public void initialize(Context context)
    {
        directory = new File(context.getFilesDir(), "mivetro_resources");
        directory.mkdirs();
    }

    public File getFile(String fileId)
    {
        return new File(directory, fileId);
    }

    /**
     * Kept while a cached ad reserves the file.
     */
    public void removeFile(String fileId)
    {
        // A reserved id keeps both its file and its saved mark.
        if (ReserveManager.getInstance().isReserved(fileId)) return;
        // The mark is cleared first, so the id counts as unsaved even if the delete does not
        // happen.
        FileSavedValidator.getInstance().remove(fileId);
        getFile(fileId).delete();
    }
}
