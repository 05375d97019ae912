package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.UnidadMedidaProducto;

import java.util.ArrayList;
import java.util.List;

/**
 * Servicio local de unidades de medida
 *
 */

public class UnidadMedidaService {

	public static ArrayAdapter<UnidadMedidaProducto> getUnidadesProducto(Context appContext, String codigo_producto){

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("unidad_medida inner join unidad_medida_producto on unidad_medida.codigo_um = unidad_medida_producto.codigo_um");
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				"unidad_medida.codigo_um",
				"nombre",
				"equivalencia",
				"codigo_producto"

		};

		// Filter results by product code
		String selection = "codigo_producto = ?";
		String[] selectionArgs = { codigo_producto };

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				"nombre DESC";

		Cursor cursor = qb.query(
				db,                    // The database to query
				projection,            // The array of columns to return (pass null to get all)
				selection,             // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                  // don't group the rows
				null,                  // don't filter by row groups
				sortOrder             // The sort order
		);

		List<UnidadMedidaProducto> spinnerArray =  new ArrayList<>();

		while(cursor.moveToNext()) {
			spinnerArray.add(new UnidadMedidaProducto(
					cursor.getString(cursor.getColumnIndexOrThrow("codigo_um")),
					cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
					cursor.getFloat(cursor.getColumnIndexOrThrow("equivalencia")),
					cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto"))

			));
		}
		cursor.close();
		ArrayAdapter<UnidadMedidaProducto> adapter = new ArrayAdapter<UnidadMedidaProducto>(appContext, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		db.close();
		return adapter;

	}
}
