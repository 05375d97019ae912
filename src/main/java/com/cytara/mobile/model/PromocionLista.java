/*
 * Rebuilds the "promocion_lista" table, which links promotions to list codes, from a JSON array.
 * All rows are deleted and each element is inserted within one transaction, so an error on any
 * element restores the earlier contents; SQL errors are rethrown as JSONException.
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

public class PromocionLista extends Modelo{

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONPromos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("promocion_lista", "", null);

		    for (int i = 0; i < JSONPromos.length(); i++) {

		    	JSONObject promo = (JSONObject) JSONPromos.get(i);
		
				// The _id column takes the element's "id" key; a missing key among these four
				// throws JSONException and rolls the whole import back.
				values.put("_id", promo.get("id").toString());
				values.put("idPromocionLista", promo.get("idPromocionLista").toString());
				values.put("idPromocion", promo.get("idPromocion").toString());
				values.put("codigo_lista", promo.get("codigo_lista").toString());
				
				// A rejected row throws and the whole import rolls back.
				db.insertOrThrow("promocion_lista", null, values);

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
