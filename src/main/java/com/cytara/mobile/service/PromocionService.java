/*
 * Finds the largest bonificacion among promotions that are valid today and apply to a given
 * product, seller, price list, client, zone and unit, returning 0 when none match. Each promotion
 * is left-joined to its client, seller, list and zone tables. For each dimension, the where clause
 * accepts either a "-1" wildcard or the caller's value.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromocionService {
    public static Float calcularDescuento(Context appContext, String codigo_producto,
                                                   String codigo_lista, String codigo_cliente,
                                                    String codigo_vendedor, Integer idZona, String codigo_um, String cantidad){

        // The yyyy-MM-dd layout makes text order match date order, which the hasta >= ? comparison
        // depends on; a promotion whose hasta is today still applies.
        String fechaHoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Float bonificacion = 0f;
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Left joins keep promotions that have no rows in a side table. A side column that is NULL
        // equals neither bound argument, so the other column in its OR pair must match.
        qb.setTables("promocion " +
                " left join promocion_cliente " +
                " on promocion.idPromocion = promocion_cliente.idPromocion" +
                " left join promocion_vendedor" +
                " on promocion.idPromocion = promocion_vendedor.idPromocion" +
                " left join promocion_lista" +
                "    on promocion.idPromocion = promocion_lista.idPromocion" +
                " left join promocion_zona " +
                "    on promocion.idPromocion = promocion_zona.idPromocion"
        );

        String[] projection = {
                "bonificacion"
        };

        // A "-1" in the promotion tables means the promotion applies to any value
        String selection = "hasta >= ? AND cantidad_minima <= ? AND (codigo_producto = ? OR codigo_producto = ?)" +
                " AND (idVendedor = ? OR codigo_vendedor = ?)" +
                "   AND (idLista = ? OR codigo_lista = ?)" +
                "  AND (idCliente = ? OR codigo_cliente = ?)" +
                " AND (promocion.idZona = ? OR promocion_zona.idZona = ?)" +
                " AND (unidad_excluyente = 0 OR codigo_um = ?) ";
        // Argument order must follow the 13 placeholders one for one. cantidad must parse as a
        // float, and idZona must be non-null. Adding 0.00001 keeps a minimum equal to the quantity
        // from failing on float rounding; for example, "3" becomes "3.00001", so cantidad_minima 3
        // still passes.
        String[] selectionArgs = {fechaHoy,String.valueOf(Float.valueOf(cantidad).floatValue()+0.00001),"-1", codigo_producto,
                                    "-1", codigo_vendedor,
                                    "-1", codigo_lista,
                                    "-1", codigo_cliente,
                                    "-1", idZona.toString(),
                                    codigo_um
        };

        // With bonificacion sorted descending, the first row holds the best discount; extra rows
        // from the joins do not change that value.
        String sortOrder =
                "bonificacion DESC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,       // The array of columns to return (pass null to get all)
                selection,        // The columns for the WHERE clause
                selectionArgs,     // The values for the WHERE clause
                null,            // don't group the rows
                null,             // don't filter by row groups
                sortOrder         // The sort order
        );
        // When no row matches, bonificacion keeps its starting value of 0.
        if (cursor.moveToFirst()){
            bonificacion = cursor.getFloat(cursor.getColumnIndexOrThrow("bonificacion"));
        }
        cursor.close();
        db.close();
        return (bonificacion);

    }
}
