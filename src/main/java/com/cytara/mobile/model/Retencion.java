/*
 * Holds a retention as an id and description pair whose string form is the description alone. It
 * also rebuilds the "retencion" table from a JSON array in one transaction: all rows are deleted,
 * each element is inserted, and a failure anywhere restores the previous contents.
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

public class Retencion extends Modelo{

	private String descripcion;
	private Integer _id;

	/**
	 * There is no no-argument constructor, so every instance must be built with an id and a
	 * description.
	 */
	public Retencion(Integer _id, String descripcion){
		this._id = _id;
		this.descripcion = descripcion;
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

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONRetenciones, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("retencion", "", null);

		    for (int i = 0; i < JSONRetenciones.length(); i++) {

		    	JSONObject retencion = (JSONObject) JSONRetenciones.get(i);
		
				// The "_id" text is parsed to an Integer, so "7" is stored as the number 7.
				// Non-numeric text throws NumberFormatException, which escapes uncaught but still
				// triggers the rollback in the finally block.
				values.put("_id", Integer.valueOf(retencion.get("_id").toString()));
				values.put("descripcion", retencion.get("descripcion").toString());
				
				db.insertOrThrow("retencion", null, values);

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

	/**
	 * Returns only descripcion, so an instance with a null description prints as null.
	 */
	@Override
	public String toString() {
		return descripcion;
	}
}
