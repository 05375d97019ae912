/*
 * Represents one product's price in one price list, and reloads the local precio table from a JSON
 * array. The reload deletes every existing row and inserts the new ones inside a single
 * transaction. The table therefore ends up either fully replaced or as it was before.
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

public class Precio extends Modelo {
    private String codigo_lista;
    private String codigo_producto;
    private String descripcion;
    private Float precio;

    public Precio(String codigo_lista, String codigo_producto, String descripcion, Float precio) {
        this.codigo_lista = codigo_lista;
        this.codigo_producto = codigo_producto;
        this.descripcion = descripcion;
        this.precio = precio;
    }

    public Precio() {

    }

    public String getCodigo_lista() {
        return codigo_lista;
    }

    public void setCodigo_lista(String codigo_lista) {
        this.codigo_lista = codigo_lista;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Float getPrecio() {
        return precio;
    }

    public void setPrecio(Float precio) {
        this.precio = precio;
    }

    @Override
    public void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException {

        FeedReaderDbHelper mDbHelper;
        mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();


        ContentValues values = new ContentValues();

        // inicializo transaccion
        try {
            db.beginTransaction();
            // An empty where clause deletes every row; because this runs inside the transaction,
            // the delete is undone if anything later fails.
            db.delete("precio", "", null);
        for (int i = 0; i < JSON.length(); i++) {
            JSONObject precio = (JSONObject) JSON.get(i);
            // The same ContentValues object is reused, and each pass overwrites all three keys.
            // Every element needs codigo_lista, codigo_producto and precio; descripcion is not
            // stored.
            values.put("codigo_lista", precio.get("codigo_lista").toString());
            values.put("codigo_producto", precio.get("codigo_producto").toString());
            // A missing key or an unparsable precio also stops before setTransactionSuccessful, so
            // it gets the same rollback.
            values.put("precio", Float.parseFloat(precio.get("precio").toString()));
                db.insertOrThrow("precio", null, values);
        }
        db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Database errors reach the caller as JSONException. setTransactionSuccessful was not
            // reached, so endTransaction rolls everything back, including the delete.
            throw new JSONException(e.toString());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public String toString() {
        return this.descripcion;
    }
}
