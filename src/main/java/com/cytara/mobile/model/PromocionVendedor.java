/*
 * Rebuilds the "promocion_vendedor" table, which links promotions to seller codes, from a JSON
 * array. Deleting the old rows and inserting one row per element share a single transaction, so
 * any failure keeps the previous rows; SQL errors are rethrown as JSONException.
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

public class PromocionVendedor extends Modelo{

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONPromos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("promocion_vendedor", "", null);

		    for (int i = 0; i < JSONPromos.length(); i++) {

		    	JSONObject promo = (JSONObject) JSONPromos.get(i);
		
				// The _id column is filled from "id"; each element needs all four keys, since get
				// throws on a missing one and the import then rolls back.
				values.put("_id", promo.get("id").toString());
				values.put("idPromocionVendedor", promo.get("idPromocionVendedor").toString());
				values.put("idPromocion", promo.get("idPromocion").toString());
				values.put("codigo_vendedor", promo.get("codigo_vendedor").toString());
				
				// A rejected row throws and the whole import rolls back.
				db.insertOrThrow("promocion_vendedor", null, values);

		    }

		    db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		finally {
		    db.endTransaction();
		    db.close();
		}
		
	}

}
