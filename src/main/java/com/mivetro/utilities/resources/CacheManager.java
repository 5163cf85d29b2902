/*
 * Downloads an ad file by GET into the path ResourceManager gives for its id. The download is
 * skipped when FileSavedValidator holds a mark for that id and the file exists. The mark is
 * written only after the whole body is copied and the streams are closed, so a failure part way
 * leaves the file unmarked and the next call fetches it again. ResourceManager and
 * FileSavedValidator must be initialized before the first call.
 */
package com.mivetro.utilities.resources;

import com.mivetro.utilities.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads ad files into ResourceManager's store.
 */
public class CacheManager
{
    private static CacheManager instance;

    /**
     * There is one shared instance, and cache is synchronized on it, so downloads run one at a
     * time.
     */
    public static synchronized CacheManager getInstance()
    {
        if (instance == null) instance = new CacheManager();
        return instance;
    }

    /**
     * Fetches the file with GET unless it was saved whole before, and marks it once written.
     * Blocks; call it off the main thread.
     */
    public synchronized File cache(String fileId, String url) throws IOException
    {
        File file = ResourceManager.getInstance().getFile(fileId);
        if (FileSavedValidator.getInstance().isSaved(fileId)) return file;
        Log.log("[CacheManager][cache] " + fileId + " from " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try
        {
            // Any status but 200, such as 404, throws before the file is opened.
            if (connection.getResponseCode() != 200) throw new IOException("Download failed with status " + connection.getResponseCode() + ": " + url);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            finally
            {
                out.close();
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
        FileSavedValidator.getInstance().setSaved(fileId);
        return file;
    }
}
