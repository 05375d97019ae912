/*
 * Replaces the local "promocion" table with the promotions in a JSON array, one row per element,
 * inside one transaction that rolls back on any failure. Each row's _id comes from the element's
 * "id" key, and its minimum quantity is converted with the unit factor before it is stored.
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

public class Promocion extends Modelo{

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONPromos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("promocion", "", null);

		    for (int i = 0; i < JSONPromos.length(); i++) {

		    	JSONObject promo = (JSONObject) JSONPromos.get(i);
		
				// The JSON key is "id", while the column is "_id".
				values.put("_id", promo.get("id").toString());
				values.put("codigo_producto", promo.get("codigo_producto").toString());
				values.put("idPromocion", promo.get("idPromocion").toString());
				values.put("idVendedor", promo.get("idVendedor").toString());
				values.put("idCliente", promo.get("idCliente").toString());
				values.put("idLista", promo.get("idLista").toString());
				values.put("hasta", promo.get("hasta").toString());
				// La cantidad mínima se guarda expresada en la unidad base
				Float cant = Float.parseFloat(promo.get("equivalencia").toString())*Float.parseFloat(promo.get("cantidad_minima").toString());
				values.put("cantidad_minima", cant);
				values.put("bonificacion", promo.get("bonificacion").toString());
				values.put("idZona", promo.get("idZona").toString());
				values.put("codigo_um", promo.get("codigo_um").toString());
				values.put("unidad_excluyente", promo.get("unidad_excluyente").toString());
				
				db.insertOrThrow("promocion", null, values);

		    }

		    db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			// Prints the stack trace and then rethrows as JSONException, which is the only checked
			// exception callers see.
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		finally {
		    db.endTransaction();
		    db.close();
		}
		
	}

}
