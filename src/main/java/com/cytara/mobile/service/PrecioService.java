/*
 * Builds a spinner adapter listing one product's price in each price list that has at least one
 * cliente assigned. The inner joins through lista_precio_cliente and cliente drop any list that
 * has no client assignment. The database is opened and closed inside the single method.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Precio;

import java.util.ArrayList;
import java.util.List;

public class PrecioService {
    public static ArrayAdapter<Precio> getPreciosForProduct(Context appContext, String codigo_producto) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        qb.setTables("lista_precios inner join precio on lista_precios.codigo_lista = precio.codigo_lista" +
                "   inner join lista_precio_cliente on lista_precios.codigo_lista = lista_precio_cliente.codigo_lista" +
                "    inner join cliente on cliente.codigo_cliente = lista_precio_cliente.codigo_cliente");

        // A single string holding four comma-separated columns; SQLiteQueryBuilder joins array
        // entries with commas, so the SQL is the same as four separate entries.
        String[] projection = {
                "precio.precio, lista_precios.codigo_lista, descripcion, codigo_producto"
        };

        String selection = "codigo_producto = ?";
        String[] selectionArgs = {codigo_producto};

        String sortOrder =
                "descripcion DESC";

        // A list assigned to three clients gives three joined rows; grouping by codigo_lista folds
        // them into one row, so each list appears once.
        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                "lista_precios.codigo_lista",            // one row per price list
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        List preciosList = new ArrayList<Precio>();
        while (cursor.moveToNext()) {
            // precio is read as a float, and each Precio keeps the list code, product code, list
            // description and that price.
            preciosList.add(new Precio(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_lista")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")),
                    cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("precio"))
            ));
        }
        cursor.close();
        // The adapter shows items with the platform's simple spinner item layout and its dropdown
        // layout; the cursor is already closed at this point.
        ArrayAdapter<Precio> arrayAdapter = new ArrayAdapter<Precio>(appContext, android.R.layout.simple_spinner_item, preciosList);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        db.close();
        return (arrayAdapter);
    }
}
