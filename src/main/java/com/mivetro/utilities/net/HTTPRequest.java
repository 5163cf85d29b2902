/*
 * sendRequest opens a connection to the configured URL, posts the JSON body as UTF-8, reads the
 * status code and the body, and parses a non-empty body as a JSON object. Every failure is caught
 * and logged, so the caller looks only at the returned fields. A failure after the code is read
 * keeps that code, and data stays null when the body was empty or wasn't JSON. The connection is
 * disconnected in every case.
 */
package com.mivetro.utilities.net;

import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Every call to the server is a POST of one JSON object to Configuration's server URL.
 */
public class HTTPRequest
{
    /**
     * 15 seconds, set both for connecting and for reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Blocks until the server answers; call it off the main thread. A failed connection gives code 0.
     */
    public static ResponceEntity sendRequest(String json)
    {
        ResponceEntity responce = new ResponceEntity();
        HttpURLConnection connection = null;
        try
        {
            Log.log("[HTTPRequest][sendRequest] " + json);
            connection = (HttpURLConnection) new URL(Configuration.getInstance().getServerURL()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            responce.code = connection.getResponseCode();
            // 4xx and 5xx bodies come from the error stream, because getInputStream throws for
            // those codes; getErrorStream can return null, which gives an empty body.
            InputStream in = responce.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8").trim();
            // A body that isn't JSON throws here, leaving the code set but data null; for example,
            // a 500 with an HTML page gives code 500 and no data.
            if (body.length() > 0) responce.data = new JSONObject(body);
        }
        catch(Exception e)
        {
            Log.log("[HTTPRequest][sendRequest] Error: " + e);
        }
        finally
        {
            if (connection != null) connection.disconnect();
        }
        return responce;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
        finally
        {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
