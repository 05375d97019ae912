/*
 * Holds one third-party bank record (code, branch, description, postal code) and rebuilds the
 * whole banco_terceros table from a JSON array. saveToDBfromJSON opens a writable database, clears
 * the table and inserts one row per array element inside a single transaction, so a failure leaves
 * the previous rows in place. toString yields the description, so the object renders as that text.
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

public class BancoTerceros extends Modelo
{
    private Integer _id;
    private Integer codigo;
    private Integer sucursal;
    private String descripcion;
    private String codigo_postal;

    public BancoTerceros(Integer _id, Integer codigo, Integer sucursal, String descripcion, String codigo_postal) {
        this._id = _id;
        this.codigo = codigo;
        this.sucursal = sucursal;
        this.descripcion = descripcion;
        this.codigo_postal = codigo_postal;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getSucursal() {
        return sucursal;
    }

    public void setSucursal(Integer sucursal) {
        this.sucursal = sucursal;
    }

    public String getCodigo_postal() {
        return codigo_postal;
    }

    public void setCodigo_postal(String codigo_postal) {
        this.codigo_postal = codigo_postal;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * The codigo_vendedor argument is not used here. A SQLException is rethrown as JSONException,
     * while a missing key, a non-object element or a non-numeric number field throws directly; in
     * every case endTransaction runs without setTransactionSuccessful, so the delete is rolled
     * back too.
     */
    @Override
    public void saveToDBfromJSON(Context appContext, JSONArray JSONBancos, String codigo_vendedor) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper (appContext);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // One ContentValues is reused for every row; each iteration puts all five keys, so no
        // value from the previous row carries into the next insert.
        ContentValues values = new ContentValues();

        try {
            db.beginTransaction();
            // An empty where clause deletes every row, so after success the table holds exactly
            // the array's contents.
            db.delete("banco_terceros", "", null);

            for (int i = 0; i < JSONBancos.length(); i++)
            {
                JSONObject row = (JSONObject) JSONBancos.get(i);

                // Values go through toString before parsing, so JSON numbers and numeric strings
                // both work; a JSON null becomes the text "null", which fails to parse for the
                // numeric columns and is stored as that text for the string ones.
                values.put("_id", Integer.valueOf(row.get("_id").toString()));
                values.put("codigo", Long.valueOf(row.get("codigo").toString()));
                values.put("sucursal", Long.valueOf(row.get("sucursal").toString()));
                values.put("codigo_postal", row.get("codigo_postal").toString());
                values.put("descripcion",  row.get("descripcion").toString());

                db.insertOrThrow("banco_terceros", null, values);
            }

            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new JSONException(e.toString());
        } finally {

            db.endTransaction();
            db.close();
        }

    }

    /**
     * Returns null when descripcion was never set.
     */
    @Override
    public String toString() {
        return this.descripcion;
    }

}
