/*
 * Saving appends an event at the end, reading takes the first line, and removing rewrites the file
 * with every line except the first. All public methods lock the instance, so a save can't
 * interleave with a rewrite. Reading skips empty lines, so a blank line never becomes an event.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The queue of unsent events: one event a line in a file of the app, oldest first.
 */
public class FileSaver
{
    private final File file;

    public FileSaver(Context context)
    {
        file = new File(context.getFilesDir(), "mivetro_events");
    }

    public synchronized void save(String event) throws IOException
    {
        // true opens the file in append mode, so earlier events are kept.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try
        {
            // The newline is the separator, so each event must be a single line, like the JSON
            // strings EventSender builds.
            writer.write(event + "\n");
        }
        finally
        {
            writer.close();
        }
    }

    public synchronized boolean hasSavedEvents()
    {
        return file.length() > 0;
    }

    /**
     * Null when the queue is empty or can't be read.
     */
    public synchronized String getFirstEvent()
    {
        List<String> lines = readLines();
        return lines.isEmpty() ? null : lines.get(0);
    }

    public synchronized void removeFirstLine()
    {
        // Each removal reads and rewrites the whole file.
        List<String> lines = readLines();
        // An empty or unreadable queue leaves the file as it is.
        if (lines.isEmpty()) return;
        try
        {
            // Without the append flag the file is truncated first and the remaining lines written
            // back; for example, three events become the last two.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try
            {
                for (String line : lines.subList(1, lines.size())) writer.write(line + "\n");
            }
            finally
            {
                writer.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private List<String> readLines()
    {
        List<String> lines = new ArrayList<String>();
        // A missing file counts as an empty queue.
        if (!file.exists()) return lines;
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try
            {
                for (String line; (line = reader.readLine()) != null; )
                {
                    if (line.length() > 0) lines.add(line);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch(IOException e)
        {
            // A read error returns whatever lines were read before it, which may be none.
            e.printStackTrace();
        }
        return lines;
    }
}
