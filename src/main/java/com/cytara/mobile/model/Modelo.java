package com.cytara.mobile.model;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Modelo implements Serializable {
    /**
     * Each subclass writes the array's rows into its own table. A row it cannot store ends in
     * JSONException, the failure Sincronizador records for the table.
     */
    public abstract void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException;
}
