/*
 * Static helpers over the local novedad table. Each call builds its own FeedReaderDbHelper, opens
 * the database, runs one statement and closes the database before returning, so no state carries
 * over between calls and they can run in any order. limpiarNovedades empties the table inside a
 * transaction. The three counting methods each read a single aggregate row. getAllFromDB turns
 * every row into a Novedad, parsing the two text dates.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Novedad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NovedadService {
    /**
     * The empty where clause with null arguments deletes every row of novedad.
     */
    public static void limpiarNovedades(Context appContext){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try{
            db.beginTransaction();
            db.delete("novedad","",null);
            db.setTransactionSuccessful();
        } catch (SQLException ex){
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; when delete
            // throws SQLException the work is rolled back, and the empty catch lets the method
            // return normally.
            db.endTransaction();
        }
        db.close();
    }
    /**
     * Returns the largest _id in novedad. The aggregate query always yields exactly one row, so
     * moveToFirst succeeds even on an empty table, where that row holds NULL rather than a number.
     */
    public static Integer getUltimoIDfromDB(Context appContext)
    {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String miQuery = "select max(_id) as max_id from novedad";

        Log.d("query", miQuery);
        Cursor cursor = db.rawQuery(miQuery, null);
        Integer max_id=0;
        if (cursor.moveToFirst())
        {
            max_id = cursor.getInt(cursor.getColumnIndexOrThrow("max_id"));
        }
        cursor.close();
        db.close();
        return (max_id);
    }
    public static Integer getNovedadesFromDB(Context appContext)
    {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // count(*) always returns one row, holding 0 for an empty table, so the default of 0 below
        // is what an empty table also reports.
        String miQuery = "select count(*)  as cant from novedad ";

        Log.d("query", miQuery);
        Cursor cursor = db.rawQuery(miQuery, null);
        Integer cant=0;
        if (cursor.moveToFirst())
        {
            cant = cursor.getInt(cursor.getColumnIndexOrThrow("cant"));
        }
        cursor.close();
        db.close();
        return (cant);
    }
    public static Integer getNovedadesSinLeerFromDB(Context appContext)
    {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Only rows whose leido is exactly 0 are counted; rows with NULL or any other value in
        // leido are left out.
        String miQuery = "select count(*)  as cant from novedad where leido = 0 ";

        Log.d("query", miQuery);
        Cursor cursor = db.rawQuery(miQuery, null);
        Integer cant=0;
        if (cursor.moveToFirst())
        {
            cant = cursor.getInt(cursor.getColumnIndexOrThrow("cant"));
        }
        cursor.close();
        db.close();
        return (cant);
    }


    /**
     * Loads every novedad as a Novedad, newest vigencia_desde first. The dates are stored as
     * dd/MM/yyyy text, so they are sorted on their yyyyMMdd rearrangement.
     */
    public static ArrayList<Novedad> getAllFromDB(Context appContext){

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        String tabla = "novedad";

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "_id",
                "codigo_novedad",
                "titulo",
                "descripcion",
                "vigencia_desde",
                "vigencia_hasta",
                "leido"
        };

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "substr(vigencia_desde, 7, 4) || substr(vigencia_desde, 4, 2) || substr(vigencia_desde, 1, 2) DESC";

        // SQLite substr is 1-based, so the sort key joins characters 7-10, 4-5 and 1-2 of
        // vigencia_desde, giving the year, month and day in that order.
        Cursor cursor = db.query(
                tabla,             // The table to query
                projection,       // The array of columns to return (pass null to get all)
                null,        // The columns for the WHERE clause
                null,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );


        // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over into
        // a later date instead of raising ParseException.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date vDesde, vHasta;
        ArrayList<Novedad> novedades = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                vDesde = format.parse(cursor.getString(cursor.getColumnIndexOrThrow("vigencia_desde")));
                vHasta = format.parse(cursor.getString(cursor.getColumnIndexOrThrow("vigencia_hasta")));
            }
            catch (ParseException e){
                vDesde = new Date();
                vHasta = new Date();
            }

            // leido maps to true only when it is exactly 1; 0 or any other value gives false.
            Novedad novedad = new Novedad(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_novedad")),
                    cursor.getString(cursor.getColumnIndex("titulo")),
                    cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),
                    vDesde,
                    vHasta,
                    cursor.getInt(cursor.getColumnIndexOrThrow("leido")) == 1
            );
            novedades.add(novedad);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return (novedades);
    }
}
