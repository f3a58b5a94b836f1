package com.solritra.closest.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * One geocoder key row of the new_here_keys table.
 */
public class ApiAccount {

    private int id;
    private String apiKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * No built-in keys ship with the app: the keys come from the service through the database,
     * so this list is always empty.
     */
    public static List<ApiAccount> getDefaults() {
        return new ArrayList<ApiAccount>();
    }
}
