/*
 * Plain holder for one reply, with public fields that callers set and read directly.
 */
package com.mivetro.utilities.net;

import org.json.JSONObject;

/**
 * A server answer: the HTTP status (0 when no answer came) and the body, or null when it had none.
 */
public class ResponceEntity
{
    public int code;
    public JSONObject data;
}
