/*
 * Holds one novedad record with its two dates and a read flag, and connects it to the novedad
 * table. saveToDBfromJSON adds each array element as a new unread row, and saveLeidoToDB later
 * marks one stored row read by matching its _id. The object must therefore carry the same _id that
 * was written from JSON for the mark to reach the right row.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Novedad extends Modelo{
    private Integer _id;
    private String codigo_novedad;
    private String titulo;
    private String descripcion;
    private Date vigenciaDesde;
    private Date vigenciaHasta;
    private Boolean leido;

    public Novedad() {
    }

    /**
     * The codigo argument fills codigo_novedad.
     */
    public Novedad(Integer _id, String codigo, String titulo, String descripcion, Date vigenciaDesde, Date vigenciaHasta, Boolean leido) {
        this._id = _id;
        this.codigo_novedad = codigo;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.vigenciaDesde = vigenciaDesde;
        this.vigenciaHasta = vigenciaHasta;
        this.leido = leido;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getCodigo_novedad() {
        return codigo_novedad;
    }

    public void setCodigo_novedad(String codigo_novedad) {
        this.codigo_novedad = codigo_novedad;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Date getVigenciaDesde() {
        return vigenciaDesde;
    }

    public void setVigenciaDesde(Date vigenciaDesde) {
        this.vigenciaDesde = vigenciaDesde;
    }

    public Date getVigenciaHasta() {
        return vigenciaHasta;
    }

    public void setVigenciaHasta(Date vigenciaHasta) {
        this.vigenciaHasta = vigenciaHasta;
    }

    public Boolean getLeido() {
        return leido;
    }

    public void setLeido(Boolean leido) {
        this.leido = leido;
    }

    public void saveLeidoToDB(Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The in-memory flag is set before the update runs, so the object reports read even if
        // execSQL throws.
        this.setLeido(true);
        // The id is concatenated into the SQL: _id 42 gives "Update novedad set leido = 1 where
        // _id=42". A null _id gives "_id=null", which matches no row, so nothing changes.
        String updateQuery = "Update novedad set leido = 1 where _id="+ this.get_id();
        Log.d("query",updateQuery);
        db.execSQL(updateQuery);
        db.close();
    }

    public void saveToDBfromJSON(Context appContext, JSONArray JSONNovedades, String codigo_vendedor) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        JSONObject novedad;
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            // Unlike the two price-list loaders, nothing is deleted first, so rows accumulate
            // across calls.
            for (int i = 0; i < JSONNovedades.length(); i++) {
                novedad = (JSONObject) JSONNovedades.get(i);
                values.put("_id", novedad.get("_id").toString());
                values.put("codigo_novedad", novedad.get("codigo_novedad").toString());
                values.put("titulo", novedad.get("titulo").toString());
                values.put("descripcion", novedad.get("descripcion").toString());
                values.put("vigencia_desde", novedad.get("vigencia_desde").toString());
                // Both dates are stored as the JSON value's text, unparsed; the vigenciaDesde and
                // vigenciaHasta fields of this object are not touched by loading.
                values.put("vigencia_hasta", novedad.get("vigencia_hasta").toString());
                // Every loaded row starts unread, whatever the JSON holds.
                values.put("leido", 0);
                // insert, unlike insertOrThrow, handles its own SQL errors and returns -1. A
                // rejected row is therefore skipped while the others still commit, and the catch
                // below mostly covers the transaction calls.
                db.insert("novedad", null, values);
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
