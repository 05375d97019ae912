/*
 * Loads lista_precio_cliente with one codigo_lista/codigo_cliente pair per element of a JSON
 * array, in one transaction that rolls back whole if any element lacks a key or an insert fails.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaPrecioCliente extends Modelo {
    public ListaPrecioCliente() {
    }

    @Override
    public void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        JSONObject lista;
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            db.delete("lista_precio_cliente", "", null);
            for (int i = 0; i < JSON.length(); i++) {
                // A non-object element makes the cast throw ClassCastException. It is not caught
                // here but still passes through finally, so the transaction rolls back.
                lista = (JSONObject) JSON.get(i);
                values.put("codigo_lista", lista.get("codigo_lista").toString());
                values.put("codigo_cliente", lista.get("codigo_cliente").toString());
                db.insertOrThrow("lista_precio_cliente", null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new JSONException(e.toString());
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
