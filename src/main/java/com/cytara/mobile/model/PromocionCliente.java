/*
 * Replaces every row of the "promocion_cliente" table with the JSON array's elements, each linking
 * a promotion to a client code. The work runs inside one transaction, so a failure on any element
 * leaves the previous rows in place, and database errors reach callers as JSONException.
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

public class PromocionCliente extends Modelo{

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONPromos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("promocion_cliente", "", null);

		    for (int i = 0; i < JSONPromos.length(); i++) {

		    	JSONObject promo = (JSONObject) JSONPromos.get(i);
		
				// Each element must supply all four keys, or get throws JSONException and the
				// import rolls back; the _id column is filled from the key "id".
				values.put("_id", promo.get("id").toString());
				values.put("idPromocionCliente", promo.get("idPromocionCliente").toString());
				values.put("idPromocion", promo.get("idPromocion").toString());
				values.put("codigo_cliente", promo.get("codigo_cliente").toString());
				
				// A rejected row throws and the whole import rolls back.
				db.insertOrThrow("promocion_cliente", null, values);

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
