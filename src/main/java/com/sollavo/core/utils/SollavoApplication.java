/*
 * Sets the static application context that other helpers read through getAppContext, initializes
 * Fresco, and starts the client features request whose result goes to SollavoDataStore.
 */
package com.sollavo.core.utils;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.models.Model;
import com.sollavo.core.requests.ClientFeaturesRequest;
import com.sollavo.core.requests.ModelRequest;

/**
 * The app: sets up images and fetches the client features once at start.
 */
public class SollavoApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because ModelRequest.send below reads the API base URL through getAppContext.
        appContext = this;
        Fresco.initialize(this);
        new ClientFeaturesRequest().send(new ModelRequest.ResponseHandler() {
            @Override
            public void onSuccess(ModelRequest request, Model response) {
                // Runs on the main thread; until it does, SollavoDataStore.getClientFeatures
                // returns null.
                SollavoDataStore.getInstance().setClientFeatures((ClientFeaturesModel) response);
            }

            @Override
            public void onFailure(ModelRequest request, Throwable error, String response) {
                // On failure nothing is stored and no retry is made here, so the features stay
                // null for the run.
                Logger.logE("Client features request failed: " + error);
            }
        });
    }
}
