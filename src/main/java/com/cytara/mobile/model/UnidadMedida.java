/*
 * Rebuilds the "unidad_medida" table of unit codes and names from a JSON array. Within one
 * transaction all rows are deleted and each element is inserted, so any failure leaves the earlier
 * units in place; SQL errors are rethrown as JSONException.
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

public class UnidadMedida extends Modelo {

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSON, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("unidad_medida", "", null);

		    for (int i = 0; i < JSON.length(); i++) {

		    	JSONObject json = (JSONObject) JSON.get(i);
		
				values.put("codigo_um", json.get("codigo_um").toString());
				values.put("nombre", json.get("nombre").toString());
				
				// A rejected row, such as one that breaks a table constraint, throws here and
				// skips setTransactionSuccessful, so the delete is undone as well.
				db.insertOrThrow("unidad_medida", null, values);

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
