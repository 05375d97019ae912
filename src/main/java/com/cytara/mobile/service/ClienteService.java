/*
 * Reads and updates the local cliente table through FeedReaderDbHelper. getClientesVendedor and
 * getClienteFromDB copy rows into Cliente objects and close the cursor and database before
 * returning. getAllFromDB instead returns a live cursor from cerrandoBase. The two update methods
 * each open a writable database, run one UPDATE keyed by codigo_cliente and close it again.
 * vencimiento_reba is read as yyyy-MM-dd text, and "0000-00-00" or text that fails to parse
 * becomes a null Date.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Cliente;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClienteService {
    /**
     * esComboCodigos equal to 1 sorts by codigo_cliente instead of razon_social, and it is passed
     * into every Cliente. layout is a layout resource used for both item and dropdown views.
     * soloActivos drops rows whose tipo_comprobante is -1.
     */
    public static ArrayAdapter<Cliente> getClientesVendedor(Context appContext, String codigo_vendedor, Integer esComboCodigos, int layout, boolean soloActivos){
        // Database
        SQLiteDatabase db = new FeedReaderDbHelper(appContext).getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cliente");

        String[] projection = {
                "codigo_cliente",
                "razon_social",
                "disponible",
                "tipo_comprobante",
                "percepciones",
                "cond_iva",
                "codigo_vendedor",
                "saldo1",
                "saldo2",
                "idZona",
                "direccion",
                "localidad",
                "cuit",
                "telefono",
                "vencimiento_reba"
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "razon_social ASC";

        // The seller filter is the only bound value. The optional active-only clause uses the
        // literal -1, so selectionArgs keeps one element either way.
        String selection =
                "codigo_vendedor = ?";
        String[] selectionArgs = { codigo_vendedor };

        if(soloActivos)
            selection += " and tipo_comprobante != -1";

        // esComboCodigos is unboxed for this comparison, so passing null throws
        // NullPointerException. Any value other than 1 keeps the razon_social order.
        if(esComboCodigos == 1){
            sortOrder = "codigo_cliente ASC";
        }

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

        List<Cliente> spinnerArray = new ArrayList<>();

        // The formatter is created per call and reused for every row. It is lenient by default, so
        // an out-of-range month or day rolls over into a later date instead of throwing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date vencimiento_reba = null;

        // Clientes
        while(cursor.moveToNext()) {
            // The date is reset on every row so that a client whose date is missing or invalid
            // does not inherit the previous row's date.
            vencimiento_reba = null;
            try {
                // "0000-00-00" marks a missing date and is checked before parsing, since that text
                // would not give a usable Date.
                if(!"0000-00-00".equals(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")))){
                    vencimiento_reba = sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")));
                }
            } catch (ParseException e) {
                vencimiento_reba = null;
            }
            spinnerArray.add(
                    new Cliente(
                            cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
                            cursor.getString(cursor.getColumnIndexOrThrow("razon_social")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("disponible")),
                            esComboCodigos,
                            cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("saldo1")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("saldo2")),
                            cursor.getString(cursor.getColumnIndexOrThrow("cond_iva")),
                            cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("idZona")),
                            cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
                            cursor.getString(cursor.getColumnIndexOrThrow("localidad")),
                            cursor.getString(cursor.getColumnIndexOrThrow("cuit")),
                            cursor.getString(cursor.getColumnIndexOrThrow("telefono")),
                            vencimiento_reba
                    )
            );
        }
        cursor.close();

        // Trasformo a ArrayAdapter
        ArrayAdapter<Cliente> adapter = new ArrayAdapter<Cliente>(
                appContext,
                layout,
                spinnerArray);

        // The same layout resource is used for the closed spinner and for its dropdown rows.
        adapter.setDropDownViewResource(layout);
        // The placeholder is appended after the real clients, with an empty codigo_cliente and
        // esComboCodigos fixed at 0, whatever value the caller passed.
        adapter.add(new Cliente("", "Seleccione uno", (float) 0, 0, 0, (float) 0, (float) 0, (float) 0, "","", 0, "", "", "","",null));

        db.close();

        return adapter;
    }

    /**
     * This returns a live cursor, and the database stays open while the cursor is in use, because
     * closing it would invalidate that cursor. The caller owns the cursor and must close it;
     * closing it also closes the database. orden is passed through unchanged as the ORDER BY text.
     */
    public static Cursor getAllFromDB(Context appContext, String codigo_vendedor, String orden, String buscar){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cliente");

        String[] projection = {
                "_id",
                "codigo_cliente",
                "razon_social",
                "disponible",
                "cond_iva",
                "saldo1",
                "saldo2"
        };

        // SQLiteQueryBuilder adds no ORDER BY clause for a null orden, so the row order is then
        // left to SQLite.
        String sortOrder = orden;
        String selection =
                "codigo_vendedor = ?";
        String[] selectionArgs = { codigo_vendedor };

        // buscar must not be null, because equals is called on it. An empty string means no
        // search.
        if(!buscar.equals("")){
            // Each term is wrapped in % for a substring match. For example, "ab" becomes "%ab%"
            // and matches any code or name containing ab. SQLite LIKE ignores ASCII case by
            // default, and % or _ typed by the user act as wildcards.
            selectionArgs = new String[] { codigo_vendedor, "%"+buscar+"%", "%"+buscar+"%" };
            // The parentheses keep the OR inside the seller filter. Without them, a name match
            // from another seller would also be returned.
            selection =
                    "codigo_vendedor = ? AND ("
                            +"codigo_cliente like ? OR "
                            +"razon_social like ?)";
        }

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

        return FeedReaderDbHelper.cerrandoBase(cursor, db);
    }

    /**
     * id is turned into text for binding, so a null id throws NullPointerException here.
     */
    public static Cliente getClienteFromDB(Context appContext, Long id){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cliente");

        String[] projection = {
                "_id",
                "codigo_cliente",
                "razon_social",
                "disponible",
                "cond_iva",
                "saldo1",
                "saldo2",
                "codigo_vendedor",
                "percepciones",
                "tipo_comprobante",
                "idZona",
                "direccion",
                "localidad",
                "cuit",
                "telefono",
                "vencimiento_reba"
        };

        String selection =
                "_id = ?";
        String[] selectionArgs = { id.toString() };

        // Execute db query
        Cursor cursor = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // The result of moveToFirst is not checked. If no row has this _id, the reads below run on
        // an unpositioned cursor and throw, so callers must pass an existing id.
        cursor.moveToFirst();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date vencimiento_reba = null;

        try {
            if(!"0000-00-00".equals(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")))){
                vencimiento_reba = sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")));
            }
        } catch (ParseException e) { }

        // esComboCodigos is always 0 here, because a single client is not meant for a combo of
        // codes.
        Cliente cli = new Cliente(
                cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
                cursor.getString(cursor.getColumnIndexOrThrow("razon_social")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("disponible")),
                0,
                cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("saldo1")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("saldo2")),
                cursor.getString(cursor.getColumnIndexOrThrow("cond_iva")),
                cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")),
                cursor.getInt(cursor.getColumnIndexOrThrow("idZona")),
                cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
                cursor.getString(cursor.getColumnIndexOrThrow("localidad")),
                cursor.getString(cursor.getColumnIndexOrThrow("cuit")),
                cursor.getString(cursor.getColumnIndexOrThrow("telefono")),
                vencimiento_reba
        );

        cursor.close();
        db.close();

        return cli;
    }

    /**
     * Writes saldo1 when id_empresa is 1 and saldo2 for any other value. For example, id_empresa 2
     * updates saldo2.
     */
    public static void updateSaldo(String codigo_cliente, Float saldo, int id_empresa, Context appContext){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String updateQuery;

        if(id_empresa == 1){
            // The Float is put into the SQL through string concatenation, and only codigo_cliente
            // is bound. For example, 1500.5f becomes "saldo1 = 1500.5", and a null saldo becomes
            // the literal null, which clears the column.
            updateQuery = "Update cliente set saldo1 = "+saldo+" where codigo_cliente=?";
        }else{
            updateQuery = "Update cliente set saldo2 = "+saldo+" where codigo_cliente=?";
        }

        // The logged text shows the balance value but leaves the client code as "?".
        Log.d("query", updateQuery);

        db.execSQL(updateQuery, new Object[] { codigo_cliente });
        db.close();
    }

    public static void updateDisponible(String codigo_cliente, Float disponible, Context appContext){
        // Database
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String updateQuery;

        // The same concatenation rule as in updateSaldo applies, but there is no per-company
        // column: disponible is always the column written.
        updateQuery = "Update cliente set disponible = "+disponible+" where codigo_cliente=?";

        Log.d("query", updateQuery);

        db.execSQL(updateQuery, new Object[] { codigo_cliente });
        db.close();
    }
}
