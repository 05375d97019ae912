package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.ListaPrecio;

import java.util.ArrayList;
import java.util.List;

/**
 * Static readers for price lists in the local SQLite database. Each method opens its own helper
 * and database and closes them before it returns.
 */
public class ListaPrecioService {
    /**
     * Returns a spinner adapter with the price lists linked to one client, ordered by descripcion
     * descending. A client with no linked lists gets an empty adapter, not null.
     */
    public static ArrayAdapter<ListaPrecio> getListasCliente(Context appContext, String codigo_cliente){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The inner join keeps only lists that have a row in lista_precio_cliente. codigo_lista is
        // qualified in the projection because both tables have that column, and an unqualified
        // name would be ambiguous.
        qb.setTables("lista_precios inner join lista_precio_cliente on lista_precios.codigo_lista = lista_precio_cliente.codigo_lista");

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "lista_precios.codigo_lista",
                "descripcion"
        };

        // The client code is bound as an argument rather than built into the SQL text.
        String selection = "codigo_cliente = ?";
        String[] selectionArgs = {codigo_cliente};

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "descripcion DESC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        List listaPrec = new ArrayList<ListaPrecio>();
        while( cursor.moveToNext()) {
            // The qualified projection "lista_precios.codigo_lista" comes back in the cursor under
            // the bare name codigo_lista.
            listaPrec.add( new ListaPrecio(
                            cursor.getString(cursor.getColumnIndexOrThrow("codigo_lista")),
                            cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
                    )
            );
        }
        // Rows are copied into the list before the cursor is closed, so the adapter holds no
        // reference to the cursor.
        cursor.close();
        ArrayAdapter<ListaPrecio> arrayAdapter = new ArrayAdapter<ListaPrecio>(appContext, android.R.layout.simple_spinner_item , listaPrec );
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Closing the database here is fine because the adapter only needs the copied list.
        db.close();
        return (arrayAdapter);
    }
    /**
     * Returns the price lists reachable through any client of the given seller, one entry per
     * list, ordered by descripcion descending.
     */
    public static ArrayAdapter<ListaPrecio> getListasVendedor(Context appContext, String codigo_vendedor){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The join through cliente yields one row per client that shares a list. Without the
        // grouping below, a list used by three of the seller's clients would show up three times.
        qb.setTables("lista_precios inner join lista_precio_cliente on lista_precios.codigo_lista = lista_precio_cliente.codigo_lista"+
                "   inner join cliente on cliente.codigo_cliente = lista_precio_cliente.codigo_cliente");

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "lista_precios.codigo_lista",
                "descripcion"
        };

        String selection = "codigo_vendedor = ?";
        String[] selectionArgs = {codigo_vendedor};

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "descripcion DESC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                "lista_precios.codigo_lista",            // one row per price list
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        List listaPrec = new ArrayList<ListaPrecio>();
        while( cursor.moveToNext()) {
            listaPrec.add( new ListaPrecio(
                            cursor.getString(cursor.getColumnIndexOrThrow("codigo_lista")),
                            cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
                    )
            );
        }
        cursor.close();
        ArrayAdapter<ListaPrecio> arrayAdapter = new ArrayAdapter<ListaPrecio>(appContext, android.R.layout.simple_spinner_item , listaPrec );
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        db.close();
        return (arrayAdapter);
    }
    /**
     * Returns the description of one price list, or "" when the code matches no row. Only the
     * first row is read.
     */
    public static String getDescLista(Context appContext, String codLista){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("lista_precios");

// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "lista_precios.codigo_lista",
                "descripcion"
        };

        String selection = "codigo_lista = ?";
        String[] selectionArgs = {codLista};

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "descripcion DESC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        // Stays "" when the code is unknown, so callers always get a non-null string.
        String desc = "";
        if( cursor.moveToNext()) {
            desc = cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
        }
        cursor.close();
        db.close();
        return (desc);
    }

}
