package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's own bank, where transfers are received. toString gives the description, which the
 * bank spinner shows.
 */
public class BancoPropio extends Modelo{

	private String descripcion;
	private Integer _id;

	public BancoPropio(Integer _id, String descripcion){
		this._id = _id;
		this.descripcion = descripcion;
	}

	public Integer get_id() {
		return _id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Replaces the banco_propio table in one transaction. A missing key or a bad id rolls the
	 * delete back, so the earlier rows stay.
	 */
	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONBancos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {

		    db.beginTransaction();
		    db.delete("banco_propio", "", null);

		    for (int i = 0; i < JSONBancos.length(); i++) {

		    	JSONObject banco = (JSONObject) JSONBancos.get(i);

				values.put("_id", Integer.valueOf(banco.get("_id").toString()));
				values.put("descripcion", banco.get("descripcion").toString());

				db.insertOrThrow("banco_propio", null, values);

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

	@Override
	public String toString() {
		return descripcion;
	}
}
