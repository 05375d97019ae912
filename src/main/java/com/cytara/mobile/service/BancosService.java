/*
 * Loads the rows of two local SQLite tables into ArrayAdapters for spinners. Each method opens its
 * own readable database through FeedReaderDbHelper, queries one table with SQLiteQueryBuilder, and
 * copies every row into a model object. It then closes the cursor, wraps the list with the
 * platform spinner layouts, appends a "Seleccione uno" entry with id -1 and closes the database.
 * The rows are copied out before anything is closed, so the returned adapter can be used after the
 * database is gone.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.BancoPropio;
import com.cytara.mobile.model.BancoTerceros;

import java.util.ArrayList;
import java.util.List;

public class BancosService {
    /**
     * Returns every row of banco_propio in ascending _id order, with no filter. An empty table
     * yields an adapter that holds only the placeholder.
     */
    public static ArrayAdapter<BancoPropio> getBancosPropios(Context appContext){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("banco_propio");

        // Which columns from database you will actually use after this query.
        String[] projection = {
                "_id",
                "descripcion"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id ASC";

        // Execute db query
        Cursor cursor = qb.query(
                db,
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        List<BancoPropio> spinnerArray = new ArrayList<>();

        // Bancos
        while(cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a name that is not in the
            // projection, so any column read here must also be listed above.
            spinnerArray.add(
                    new BancoPropio(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
                    )
            );
        }
        // The cursor is closed right after the rows are copied, before the database, because
        // nothing later reads from it.
        cursor.close();

        // Trasformo a ArrayAdapter
        ArrayAdapter<BancoPropio> adapter = new ArrayAdapter<BancoPropio>(
                appContext,
                android.R.layout.simple_spinner_item,
                spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ArrayAdapter.add appends, so the placeholder comes after the real rows rather than
        // first. With three banks, positions 0 to 2 hold the banks and position 3 holds the entry
        // with id -1.
        adapter.add(new BancoPropio(-1, "Seleccione uno"));

        db.close();

        return adapter;
    }

    /**
     * Returns only the banco_terceros rows whose codigo, sucursal and codigo_postal all equal the
     * given strings, in ascending _id order. If nothing matches, the adapter holds only the
     * placeholder.
     */
    public static ArrayAdapter<BancoTerceros> getBancosTerceros(Context appContext, String codigo, String sucursal, String codPostal){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("banco_terceros");

        // Which columns from database you will actually use after this query.
        String[] projection = {
                "_id",
                "descripcion",
                "codigo",
                "sucursal",
                "codigo_postal",
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id ASC";
        // The three values are bound through the ? markers in the same order as selectionArgs, so
        // that array must keep the codigo, sucursal, postal code order.
        String selection = "codigo = ? AND sucursal = ? and codigo_postal = ?";
        String[] selectionArgs = { codigo ,sucursal, codPostal};

        // Execute db query
        Cursor cursor = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        List<BancoTerceros> spinnerArray = new ArrayList<>();


        // Bancos
        while(cursor.moveToNext()) {
            // The constructor order (id, codigo, sucursal, descripcion, codigo_postal) differs
            // from the projection order. codigo and sucursal are read as ints and the postal code
            // as text.
            spinnerArray.add(
                    new BancoTerceros(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("codigo")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("sucursal")),
                            cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),
                            cursor.getString(cursor.getColumnIndexOrThrow("codigo_postal"))
                    )
            );
        }
        cursor.close();

        // Trasformo a ArrayAdapter
        ArrayAdapter<BancoTerceros> adapter = new ArrayAdapter<BancoTerceros>(
                appContext,
                android.R.layout.simple_spinner_item,
                spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The placeholder uses id -1, zero for codigo and sucursal, and an empty postal code, and
        // is appended last as in getBancosPropios.
        adapter.add(new BancoTerceros(-1, 0, 0, "Seleccione uno", ""));

        db.close();

        return adapter;
    }
}
