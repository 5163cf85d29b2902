/*
 * Stores analytics events through FileSaver and sends them one at a time over HTTPRequest on a
 * single background thread, in stored order, once serverConnected has been called. initialize must
 * run first: before it saver is null, so sendEvent ends in its catch and trySendEvent does
 * nothing. A failed send leaves the event stored and queues a delayed retry.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventController
{
    private static final int DELAY_RESEND_EVENT = 1000;
    private static final int MAX_DELAY_RESEND_EVENT = 100 * 1000;
    /**
     * Retry wait in milliseconds, doubled after each failed wait: 1000, 2000, 4000 up to 64000,
     * after which 128000 is cut to 100000. A success resets it to 1000.
     */
    private volatile int delaySendOffline = DELAY_RESEND_EVENT;
    private ExecutorService service;
    private FileSaver saver;
    private boolean isServerConnected;
    /**
     * True while a send task is queued or running, so repeated trySendEvent calls add at most one
     * send task at a time.
     */
    private volatile boolean hasThread;

    public void initialize(Context context)
    {
        saver = new FileSaver(context);
        service = Executors.newSingleThreadExecutor();
    }

    public void sendEvent(String event)
    {
        try
        {
            if (event != null)
            {
                saver.save(event);
                trySendEvent();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void serverConnected()
    {
        isServerConnected = true;
        trySendEvent();
    }

    // Sends the oldest saved event; on success it is removed and the next one is tried.
    private synchronized void trySendEvent()
    {
        if (!hasThread && isServerConnected && saver != null && saver.hasSavedEvents())
        {
            hasThread = true;
            service.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    String event = saver.getFirstEvent();
                    if (event == null)
                    {
                        Log.log("[EventController][trySendEvent] getFirstEvent equals null");
                        hasThread = false;
                        return;
                    }
                    ResponceEntity responce = HTTPRequest.sendRequest(event);
                    // Cleared before the follow-up call so that the trySendEvent below passes the
                    // guard.
                    hasThread = false;
                    if (responce != null && responce.code == 200)
                    {
                        saver.removeFirstLine();
                        delaySendOffline = DELAY_RESEND_EVENT;
                        trySendEvent();
                    }
                    else
                    {
                        // The sleep is queued on the same single thread, so it delays every later
                        // task on that executor.
                        sleepResendThread();
                    }
                }
            });
        }
    }

    // Waits before retrying, doubling the delay each time up to MAX_DELAY_RESEND_EVENT.
    private void sleepResendThread()
    {
        service.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.log("[sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);
                    delaySendOffline = delaySendOffline * 2;
                    if (delaySendOffline > MAX_DELAY_RESEND_EVENT)
                    {
                        delaySendOffline = MAX_DELAY_RESEND_EVENT;
                    }
                    trySendEvent();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
