package com.sollavo.core.clients;

import com.sollavo.core.models.ClientFeaturesModel;

/**
 * Holds what the app fetched from the server for the whole run.
 */
public class SollavoDataStore {
    private static SollavoDataStore instance;

    /**
     * Set only when the features request at start succeeds; after a failure it stays null for the
     * run.
     */
    private ClientFeaturesModel clientFeatures;

    public static SollavoDataStore getInstance() {
        if (instance == null) {
            instance = new SollavoDataStore();
        }
        return instance;
    }

    /**
     * Null until the features request at start has answered.
     */
    public ClientFeaturesModel getClientFeatures() {
        return clientFeatures;
    }

    public void setClientFeatures(ClientFeaturesModel clientFeatures) {
        this.clientFeatures = clientFeatures;
    }
}
