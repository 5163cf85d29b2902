/*
 * An immutable pair: the unit id, and whether the call asked to show the ad rather than only cache
 * it.
 */
package com.mivetro.utilities;

/**
 * A cache or show call made before initialization finished, replayed after the server reply.
 */
public class WaitInfo
{
    public final String unitId;
    public final boolean show;

    public WaitInfo(String unitId, boolean show)
    {
        this.unitId = unitId;
        this.show = show;
    }
}
