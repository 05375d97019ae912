package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Sucursal;

import java.util.ArrayList;
import java.util.List;

/**
 * Servicio local de sucursales
 *
 */

public class SucursalService {


	public static ArrayAdapter<Sucursal> getSucursalesCliente(Context appContext,String codigoCliente){

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {

				"codigo_cliente",
				"codigo_sucursal",
				"razon_social",
				"telefono",
				"localidad",
				"direccion",
				"cuit"

		};

		// Filter results by client code
		String selection = "codigo_cliente = ?";
		String[] selectionArgs = { String.valueOf(codigoCliente) };


		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				"razon_social DESC";

		Cursor cursor = db.query(
				"sucursal",   // The table to query
				projection,             // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		List<Sucursal> spinnerArray =  new ArrayList<>();
		if(cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				spinnerArray.add(new Sucursal(cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
						cursor.getString(cursor.getColumnIndexOrThrow("codigo_sucursal")),
						cursor.getString(cursor.getColumnIndexOrThrow("razon_social")),
						cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
						cursor.getString(cursor.getColumnIndexOrThrow("localidad")),
						cursor.getString(cursor.getColumnIndexOrThrow("telefono")),
						cursor.getString(cursor.getColumnIndexOrThrow("cuit"))
				));
			}
		}else{
			spinnerArray.add(new Sucursal(codigoCliente,"0","(SIN SUCURSALES)","","","",""));
		}
			cursor.close();
		ArrayAdapter<Sucursal> adapter = new ArrayAdapter<Sucursal>(appContext, android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		db.close();
		return adapter;
	}

}
