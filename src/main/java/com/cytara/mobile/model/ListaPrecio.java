/*
 * Holds a codigo_lista/descripcion pair and loads the lista_precios table from a JSON array, one
 * row per element, inside a single transaction.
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

public class ListaPrecio extends Modelo {
    private String codigo_lista;
    private String descripcion;

    public ListaPrecio(String codigo_lista, String descripcion) {
        this.codigo_lista = codigo_lista;
        this.descripcion = descripcion;
    }

    public ListaPrecio() {
    }

    public String getCodigo_lista() {
        return codigo_lista;
    }

    public void setCodigo_lista(String codigo_lista) {
        this.codigo_lista = codigo_lista;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @Override
    public String toString() {
        // Only descripcion is returned, so wherever this object is shown as text the code does not
        // appear; a null descripcion yields null.
        return (this.descripcion);
    }

    public void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        JSONObject lista;
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            // The delete sits inside the transaction, so if a later insert fails the rollback
            // restores the earlier contents.
            db.delete("lista_precios", "", null);
            for (int i = 0; i < JSON.length(); i++) {
                lista = (JSONObject) JSON.get(i);
                // get throws JSONException when a key is missing, and toString turns a numeric
                // value such as 7 into the text "7".
                values.put("codigo_lista", lista.get("codigo_lista").toString());
                values.put("descripcion", lista.get("descripcion").toString());
                db.insertOrThrow("lista_precios", null, values);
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
