/*
 * Holds one unit of measure as offered for a product, with its name and its equivalencia factor.
 * It also rebuilds the "unidad_medida_producto" table from a JSON array in one transaction that
 * rolls back on any failure. The import stores codigo_um, codigo_producto and equivalencia for
 * each row and does not write nombre.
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

public class UnidadMedidaProducto extends Modelo{

	private String codigo_um;
	private String codigo_producto;
	private String nombre;
	private Float equivalencia;

	public UnidadMedidaProducto(){
		
	}
	
	public UnidadMedidaProducto(String codigo_um, String nombre, Float equivalencia, String codigo_producto){
		this.codigo_um = codigo_um;
		this.nombre = nombre;
		this.equivalencia = equivalencia;
		this.codigo_producto = codigo_producto;
	}

	public String getCodigo_um() {
		return codigo_um;
	}

	public void setCodigo_um(String codigo_um) {
		this.codigo_um = codigo_um;
	}

	public String getCodigo_producto() {
		return codigo_producto;
	}

	public void setCodigo_producto(String codigo_producto) {
		this.codigo_producto = codigo_producto;
	}

	/**
	 * getCodigo and setCodigo are aliases of getCodigo_um and setCodigo_um and read and write the
	 * same codigo_um field.
	 */
	public String getCodigo() {
		return codigo_um;
	}

	public void setCodigo(String codigo_um) {
		this.codigo_um = codigo_um;
	}
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public Float getEquivalencia() {
		return equivalencia;
	}

	public void setEquivalencia(Float equivalencia) {
		this.equivalencia = equivalencia;
	}

	/**
	 * Returns nombre alone, so two units with the same name print identically.
	 */
	@Override
	public String toString() {
		return nombre;
	}

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("unidad_medida_producto", "", null);

		    for (int i = 0; i < JSON.length(); i++) {

		    	JSONObject json = (JSONObject) JSON.get(i);
		
				values.put("codigo_um", json.get("codigo_um").toString());
				values.put("codigo_producto", json.get("codigo_producto").toString());
				// Stored as JSON text, e.g. "12", so a JSON null becomes the text "null".
				values.put("equivalencia", json.get("equivalencia").toString());
				
				// A rejected row throws here and skips setTransactionSuccessful, so the earlier
				// delete is rolled back too.
				db.insertOrThrow("unidad_medida_producto", null, values);

		    }

		    db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			throw new JSONException(e.toString());
		}
		finally {
		    db.endTransaction();
		    db.close();
		}
		
	}
	
}
