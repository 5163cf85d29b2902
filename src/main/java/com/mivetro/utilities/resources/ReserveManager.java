/*
 * Keeps a count per file id in a map, and every method is synchronized on the shared instance.
 * ResourceManager.removeFile skips any id that has a count.
 */
package com.mivetro.utilities.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the holds that cached ads have on their files; a held file is not removed.
 */
public class ReserveManager
{
    private static ReserveManager instance;
    private final Map<String, Integer> reserves = new HashMap<String, Integer>();

    public static synchronized ReserveManager getInstance()
    {
        if (instance == null) instance = new ReserveManager();
        return instance;
    }

    public synchronized void reserve(String fileId)
    {
        Integer count = reserves.get(fileId);
        reserves.put(fileId, count == null ? 1 : count + 1);
    }

    public synchronized void unReserve(String fileId)
    {
        Integer count = reserves.get(fileId);
        if (count == null) return;
        // A count of 2 drops to 1; at 1 the entry is removed, so isReserved turns false; an
        // unknown id is left alone.
        if (count > 1) reserves.put(fileId, count - 1);
        else reserves.remove(fileId);
    }

    public synchronized void unReserveAll(String fileId)
    {
        // Drops every hold at once, whatever the count.
        reserves.remove(fileId);
    }

    public synchronized boolean isReserved(String fileId)
    {
        return reserves.containsKey(fileId);
    }
}
