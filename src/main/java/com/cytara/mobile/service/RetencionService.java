package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Retencion;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads retention types for selection in a spinner.
 */
public class RetencionService {
    /**
     * Returns every retencion ordered by _id ascending, plus one prompt entry.
     */
    public static ArrayAdapter<Retencion> getRetenciones(Context appContext){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("retencion");

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "_id",
                "descripcion"
        };

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "_id ASC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                null,        // The columns for the WHERE clause
                null,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        List reteList = new ArrayList<Retencion>();
        while( cursor.moveToNext()) {
            reteList.add( new Retencion(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
                    )
            );
        }
        cursor.close();
        ArrayAdapter<Retencion> arrayAdapter = new ArrayAdapter<Retencion>(appContext, android.R.layout.simple_spinner_item , reteList );
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The prompt is added after the loaded rows, so this entry with id -1 sits at the end of
        // the list, not the top.
        arrayAdapter.add(new Retencion(-1,"Seleccione una"));
        db.close();
        return (arrayAdapter);
    }
}
