/*
 * Relays ad lifecycle callbacks for banners, interstitials and videos to a listener given through
 * setListener, and moves each call onto the main thread. Every callback first reports its own
 * method name to Profiling. Then, only if a listener is set, it posts a Runnable to a Handler
 * bound to the main Looper. That Runnable calls the same method on the listener with the same
 * arguments and prints any exception it throws. Because every call is posted, even callers already
 * on the main thread get the listener call later, and calls posted from one thread reach the
 * listener in posting order.
 */
package com.mivetro.utilities;

import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.IMiveTroListener;
import com.mivetro.profiling.Profiling;

// Forwards every callback to the wrapped listener on the main thread.
public class InvokeListenerMethods implements IMiveTroListener
{
    /**
     * Target of every forwarded call; while it is null, callbacks are still profiled but nothing
     * is posted. Each Runnable reads this field when it runs, not when it is posted, so a listener
     * swapped in between receives the pending call.
     */
    private IMiveTroListener listener;
    /**
     * Bound to the main Looper in the constructor and never reassigned, so every posted Runnable
     * runs on the main thread whatever thread raised the callback.
     */
    private Handler uiHandler;

    /**
     * Can be called from any thread, because the Handler is tied to the main Looper rather than to
     * the caller's Looper; the instance starts with no listener.
     */
    public InvokeListenerMethods()
    {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the listener as stored, which is null until setListener is given one.
     */
    public IMiveTroListener getListener()
    {
        return listener;
    }

    /**
     * Takes effect for later callbacks and also for Runnables already posted but not yet run;
     * passing null stops further posting.
     */
    public void setListener(IMiveTroListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void shouldRequestBanner(final String unitId)
    {
        // Profiling gets the method name before the null check, so the event is counted even when
        // no listener will receive it.
        Profiling.sendInvokeDelegate("shouldRequestBanner");
        // Checked on the calling thread at call time; with no listener the call is dropped, not
        // queued, so a listener attached later never sees it.
        if (listener != null)
        {
            // post returns at once and the listener runs after the main thread finishes its
            // current message, so this method never blocks and never calls the listener
            // synchronously.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // unitId is captured as a final parameter, so the Runnable forwards the
                        // value passed at call time.
                        listener.shouldRequestBanner(unitId);
                    }
                    catch(Exception e)
                    {
                        // Exceptions from the listener are printed and swallowed here, so a
                        // failing listener neither crashes the main thread nor stops later posted
                        // callbacks.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The banner failure carries a plain Exception, while the interstitial and video failures
     * carry an AdError; each is passed through unchanged.
     */
    @Override
    public void didFailToLoadBanner(final String unitId, final Exception exception)
    {
        Profiling.sendInvokeDelegate("didFailToLoadBanner");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        listener.didFailToLoadBanner(unitId, exception);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The string given to Profiling matches the method name, as in every callback here, so
     * renaming a callback means changing its string too.
     */
    @Override
    public void shouldDisplayBanner(final String unitId)
    {
        Profiling.sendInvokeDelegate("shouldDisplayBanner");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.shouldDisplayBanner(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Order between callbacks is kept when they come from one thread: a didDisplayBanner raised
     * after shouldDisplayBanner on that thread also runs after it on the main thread.
     */
    @Override
    public void didDisplayBanner(final String unitId)
    {
        Profiling.sendInvokeDelegate("didDisplayBanner");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.didDisplayBanner(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void didCloseBanner(final String unitId)
    {
        Profiling.sendInvokeDelegate("didCloseBanner");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.didCloseBanner(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * No state is kept about earlier callbacks, so a click is forwarded even if no display was
     * reported for this unitId.
     */
    @Override
    public void didClickBanner(final String unitId)
    {
        Profiling.sendInvokeDelegate("didClickBanner");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.didClickBanner(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only listener is tested for null; the AdError, null or not, is forwarded without any check.
     */
    @Override
    public void interstitialDidFailToLoad(final String unitId, final AdError exception)
    {
        Profiling.sendInvokeDelegate("interstitialDidFailToLoad");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialDidFailToLoad(unitId, exception);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * unitId is not validated either; a null or empty id is forwarded as given.
     */
    @Override
    public void interstitialDidCache(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialDidCache");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialDidCache(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each callback posts its own Runnable, so a burst of callbacks produces one main-thread
     * message per call, with nothing merged.
     */
    @Override
    public void interstitialWindowWillDisplay(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialWindowWillDisplay");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialWindowWillDisplay(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowDidDisplay(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialWindowDidDisplay");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialWindowDidDisplay(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowWillClose(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialWindowWillClose");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialWindowWillClose(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowDidClose(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialWindowDidClose");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialWindowDidClose(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDidClick(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialDidClick");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialDidClick(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rewards take the same path as every other callback; if the listener throws, the reward is
     * only printed by the catch and never retried.
     */
    @Override
    public void interstitialReceiveReward(final String unitId)
    {
        Profiling.sendInvokeDelegate("interstitialReceiveReward");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.interstitialReceiveReward(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoDidCache(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoDidCache");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoDidCache(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * As in interstitialDidFailToLoad, the AdError reference is captured into the Runnable, so the
     * listener receives the same object the caller passed.
     */
    @Override
    public void videoDidFailToLoad(final String unitId, final AdError exception)
    {
        Profiling.sendInvokeDelegate("videoDidFailToLoad");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoDidFailToLoad(unitId, exception);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowWillDisplay(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoWindowWillDisplay");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoWindowWillDisplay(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowDidDisplay(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoWindowDidDisplay");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoWindowDidDisplay(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * videoDidDismiss exists alongside videoWindowWillClose and videoWindowDidClose; each is
     * relayed as raised, and none is derived from another.
     */
    @Override
    public void videoDidDismiss(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoDidDismiss");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoDidDismiss(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowWillClose(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoWindowWillClose");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoWindowWillClose(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowDidClose(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoWindowDidClose");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoWindowDidClose(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoPostViewDidClick(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoPostViewDidClick");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoPostViewDidClick(unitId);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * As with every method here, the listener has not been called when this returns, so callers
     * cannot rely on the reward being handled synchronously.
     */
    @Override
    public void videoReceiveReward(final String unitId)
    {
        Profiling.sendInvokeDelegate("videoReceiveReward");
        if (listener != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        listener.videoReceiveReward(unitId);
                    }
                    catch(Exception e)
                    {
                        // printStackTrace writes to standard error; the failure is not reported to
                        // Profiling or returned to the caller.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
