/*
 * Purchases and profiling events are each built as a JSON object, stamped with the app id and
 * random UID, wrapped under their name, and passed as a string to the controller. For example,
 * sendPurchase(0.99, "USD", "coins", "t1") yields
 * {"purchase":{"amount":0.99,"currency":"USD","productId":"coins","transactionId":"t1","appId":…,"randomUID":…}}.
 * Configuration must be initialized first, since every event reads it.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's events and hands them to the one EventController, which keeps and sends them.
 * Each event is one JSON object whose top key names it.
 */
public class EventSender
{
    private static EventSender instance;
    /**
     * Created with the singleton, so every event from the SDK goes through this one controller.
     */
    private final EventController controller = new EventController();

    public static synchronized EventSender getInstance()
    {
        if (instance == null) instance = new EventSender();
        return instance;
    }

    public void initialize(Context context)
    {
        controller.initialize(context);
    }

    public void serverConnected()
    {
        controller.serverConnected();
    }

    /**
     * The JSONException comes from put, which rejects a NaN or infinite amount.
     */
    public void sendPurchase(double amount, String currency, String productId, String transactionId) throws JSONException
    {
        JSONObject purchase = new JSONObject();
        purchase.put("amount", amount);
        purchase.put("currency", currency);
        purchase.put("productId", productId);
        purchase.put("transactionId", transactionId);
        send("purchase", purchase);
    }

    public void sendProfilingEvent(String category, String className, String method, String message) throws JSONException
    {
        JSONObject event = new JSONObject();
        event.put("category", category);
        event.put("class", className);
        event.put("method", method);
        event.put("message", message);
        send("profiling", event);
    }

    // A null value leaves its key out.
    private void send(String name, JSONObject event) throws JSONException
    {
        event.put("appId", Configuration.getInstance().getAppID());
        event.put("randomUID", Configuration.getInstance().getRandomUID());
        controller.sendEvent(new JSONObject().put(name, event).toString());
    }
}
