package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.model.ProductoSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Product queries against the local database, all scoped to one price list or one product.
 */
public class ProductoService {


    /**
     * Returns the products that have a price in the given list and at least one unit of measure,
     * ordered by descripcion ascending. The layout argument is used as the layout resource for both
     * the item view and the dropdown view.
     */
    public static ArrayAdapter<ProductoSpinner> getProductosSpinner(Context appContext,
                                                                    String codigo_lista,
                                                                    int layout) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        // Each inner join drops products missing a precio or unidad_medida_producto row. A product
        // with several units appears once per unit until it is grouped by code.
        qb.setTables("producto" +
                " inner join precio on producto.codigo_producto = precio.codigo_producto" +
                " inner join unidad_medida_producto on producto.codigo_producto = unidad_medida_producto.codigo_producto");

        String[] projection = {
                "producto.codigo_producto",
                "descripcion"
        };

        // codigo_lista exists only in precio, so it filters by the list that prices the product.
        String selection = "codigo_lista = ?";
        String[] selectionArgs = {codigo_lista};

        String sortOrder =
                "descripcion ASC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                "producto.codigo_producto",            // one row per product
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        List prodList = new ArrayList<ProductoSpinner>();
        while (cursor.moveToNext()) {
            prodList.add(new ProductoSpinner(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")),
                    cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
            ));
        }
        cursor.close();
        ArrayAdapter<ProductoSpinner> arrayAdapter = new ArrayAdapter<ProductoSpinner>(appContext, layout, prodList);

        arrayAdapter.setDropDownViewResource(layout);
        db.close();
        return (arrayAdapter);
    }

    /**
     * Returns an open cursor of products priced in the given list. The caller owns this cursor and
     * must close it; closing it also closes the database. orden is placed as-is into ORDER BY, so
     * it must be a valid clause such as "descripcion ASC", or null. buscar must be non-null; ""
     * means no text filter.
     */
    public static Cursor getAllFromDB(Context appContext, String codigo_lista_precio, String orden, String buscar) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        qb.setTables("producto inner join precio on producto.codigo_producto = precio.codigo_producto");


// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "producto._id",
                "producto.codigo_producto",
                "descripcion",
                "alternativo",
                "existencia",
                "precio",
                "alicuota_iva",
                "impuesto_interno"
        };

        String selection = "codigo_lista = ?";
        String[] selectionArgs = {codigo_lista_precio};

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                orden;


        // The search text is wrapped for a substring match: "ab" becomes "%ab%" and matches codes
        // or descriptions containing ab anywhere. SQLite LIKE ignores ASCII case, and any % or _
        // typed by the user act as wildcards.
        if (!buscar.equals("")) {
            selectionArgs = new String[]{codigo_lista_precio, "%" + buscar + "%", "%" + buscar + "%"};
            // The parentheses keep the OR inside the list filter. Without them, a product from
            // another list could match on code alone.
            selection = "codigo_lista = ? AND (producto.codigo_producto like ? OR descripcion like ?)";
        }


        // The database stays open while the caller uses the returned cursor, until it closes it
        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );

        return FeedReaderDbHelper.cerrandoBase(cursor, db);
    }

    /**
     * Loads one product by producto._id. id must be non-null, and a matching row must exist. With
     * no row, the getters after moveToFirst throw.
     */
    public static Producto getProductoFromDB(Context appContext, Long id) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        // A product priced in several lists gives one joined row per list. With no list filter and
        // no ORDER BY, the price read comes from whichever of those rows SQLite returns first.
        qb.setTables("producto inner join precio on producto.codigo_producto = precio.codigo_producto");


// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "producto._id",
                "producto.codigo_producto",
                "descripcion",
                "alternativo",
                "existencia",
                "precio",
                "alicuota_iva",
                "unidad_predeterminada",
                "impuesto_interno"
        };

        String selection = "producto._id = ?";
        String[] selectionArgs = {id.toString()};


        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                null         // The sort order
        );

        cursor.moveToFirst();
        // The three trailing 0f fill the positions that getProductoFromDBbyCod fills from
        // desc_max_permitido, indice_frac and coeficiente_frac.
        Producto prod = new Producto(
                cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")),
                cursor.getString(cursor.getColumnIndexOrThrow("alternativo")),
                cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("existencia")),
                cursor.getString(cursor.getColumnIndexOrThrow("unidad_predeterminada")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("precio")),
                false,
                cursor.getFloat(cursor.getColumnIndexOrThrow("alicuota_iva")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("impuesto_interno")),
                0f,
                0f,
                0f
        );
        cursor.close();
        db.close();
        return (prod);
    }

    /**
     * Loads a product by code within one price list. Returns null when that pair has no row.
     */
    public static Producto getProductoFromDBbyCod(Context appContext, String cod, String codigo_lista_precio) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


        qb.setTables("producto inner join precio on producto.codigo_producto = precio.codigo_producto");


// Define a projection that specifies which columns from the database
// you will actually use after this query.
        String[] projection = {
                "producto._id",
                "producto.codigo_producto",
                "descripcion",
                "alternativo",
                "existencia",
                "precio",
                "alicuota_iva",
                "unidad_predeterminada",
                "impuesto_interno",
                "desc_max_permitido",
                "indice_frac",
                "coeficiente_frac"
        };

        // codigo_producto is qualified because both producto and precio have that column.
        String selection = "producto.codigo_producto = ? AND codigo_lista = ?";
        String[] selectionArgs = { cod, codigo_lista_precio };


        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                null         // The sort order
        );

        Producto prod = null;
        if (cursor.moveToFirst()) {
            prod = new Producto(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")),
                    cursor.getString(cursor.getColumnIndexOrThrow("alternativo")),
                    cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("existencia")),
                    cursor.getString(cursor.getColumnIndexOrThrow("unidad_predeterminada")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("precio")),
                    false,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("alicuota_iva")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("impuesto_interno")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("desc_max_permitido")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("indice_frac")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("coeficiente_frac"))
            );
        }
        cursor.close();
        db.close();
        return (prod);
    }



}
