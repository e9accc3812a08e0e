/*
 * Stand-in for the B&N application-control service of a NOOK device, a licence server that
 * cannot be had here. Registered as the device would have it, it answers each
 * APP_AUTHORIZATION_CHECK_REQUEST with the response broadcast for the asking class, always
 * refusing (APP_AUTHORIZATION 0).
 */
package com.vellafen.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NookAuthorisationService extends BroadcastReceiver {
    public static final String REQUEST = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST";
    public static final String RESPONSE = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE.";

    /** The requests received, as EAN/package/class. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static NookAuthorisationService register(Context context) {
        NookAuthorisationService service = new NookAuthorisationService();
        context.registerReceiver(service, new IntentFilter(REQUEST), Context.RECEIVER_EXPORTED);
        return service;
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String appClass = request.getStringExtra("com.bn.nook.intent.extra.APP_CLASS");
        requests.add(request.getStringExtra("com.bn.nook.intent.extra.APP_EAN") + "/"
                + request.getStringExtra("com.bn.nook.intent.extra.APP_PACKAGE") + "/" + appClass);
        context.sendBroadcast(new Intent(RESPONSE + appClass)
                .putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0)
                .putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 1));
    }
}
