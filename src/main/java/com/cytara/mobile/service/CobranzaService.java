/*
 * Reads and writes collection receipts (table recibo) and their payment lines (recibo_item) in the
 * app's SQLite database, and keeps per-company receipt counters in the default SharedPreferences.
 * Each method that touches the database builds its own FeedReaderDbHelper and closes the
 * connection before returning, except getAllFromDB, whose returned cursor still needs it open.
 * getCobranzaFromDB builds a Cobranza with its Cliente and fills its lines through
 * getCobranzaItemFromDB. composeJSONfromSQLite turns unsynced receipts, with lines from
 * getJSONItems, into an upload payload, and updateSyncStatus then marks each sent receipt.
 * Deleting a receipt adjusts the client's disponible and saldo through ClienteService, and the
 * date-range totals share the ENTRE_FECHAS filter.
 */
package com.cytara.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Holds no instance state: every method is static and takes a Context so it can open the database
 * or preferences itself.
 */
public class CobranzaService {

    // fecha is stored as dd/MM/yyyy text: both sides are compared as yyyyMMdd, bounds inclusive.
    private static final String ENTRE_FECHAS =
            "substr(fecha,7,4)||substr(fecha,4,2)||substr(fecha,1,2) <= substr(:hasta,7,4)||substr(:hasta,4,2)||substr(:hasta,1,2)"
            + " AND substr(fecha,7,4)||substr(fecha,4,2)||substr(fecha,1,2) >= substr(:desde,7,4)||substr(:desde,4,2)||substr(:desde,1,2)";


    /**
     * Empties both receipt tables. With an empty where clause, SQLiteDatabase.delete removes every
     * row.
     */
    public static void limpiarCobranzas(Context appContext) {
        // Obtengo la base de datos:
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Both deletes share one transaction. If either throws SQLException,
        // setTransactionSuccessful is skipped and endTransaction rolls both back, so headers and
        // lines stay consistent.
        try {
            // Borrado de las tablas.
            db.beginTransaction();
            db.delete("recibo", "", null);
            db.delete("recibo_item", "", null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {

        }
        finally {
            db.endTransaction();
        }
        db.close();
    }



    /**
     * Returns a cursor over receipts joined with their client and seller. The database is left
     * open because the cursor reads from it, and the caller must close the cursor. buscar must not
     * be null (an empty string means no text filter), and id_empresa must not be null.
     */
    public static Cursor getAllFromDB(Context appContext, boolean soloSinSincro, String order_by, String buscar, Integer id_empresa) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Inner joins drop any receipt whose codigo_cliente or codigo_vendedor has no matching
        // cliente or user row.
        qb.setTables("recibo inner join cliente on recibo.codigo_cliente = cliente.codigo_cliente inner join user on recibo.codigo_vendedor = user.codigo_vendedor");

        String projection[] = {
                "recibo._id",
                "fecha",
                "recibo.codigo_vendedor",
                "nombre_vendedor",
                "recibo.codigo_cliente",
                "razon_social",
                "efectivo",
                "total",
                "sync",
                "id_empresa",
                "recibo_numero",
                "recibo.fecha_creacion"
        };


        String selection = "id_empresa = ?";
        String[] selectionArgs = {
                id_empresa.toString()
        };

        // Four filter combinations are built from the two options. Example: soloSinSincro true and
        // buscar "12" gives the last branch with arguments [id, "0", "%12%", "%12%"].
        if (soloSinSincro) {
                selection = "id_empresa = ? AND sync = ?";
                selectionArgs = new String[]{
                        id_empresa.toString(), "0"
                };
        }

        // buscar is matched as a substring of either the client code or the company name.
        if (!buscar.equals("")) {
            if (!soloSinSincro) {
                selection = "id_empresa = ? AND (recibo.codigo_cliente like ? OR razon_social like ?)";
                selectionArgs = new String[]{

                        id_empresa.toString(),"%"+buscar+"%","%"+buscar+"%"
                };
            } else {
                selection = "id_empresa = ? AND sync = ? AND (recibo.codigo_cliente like ? OR razon_social like ?)";
                selectionArgs = new String[]{
                        id_empresa.toString(), "0", "%"+buscar+"%","%"+buscar+"%"
                };
            }

        }

        // order_by goes straight into ORDER BY; null leaves the order up to SQLite.
        String sortOrder = order_by;

        Cursor cursor = qb.query(
                db,                     // The database to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        return cursor;
    }

    /**
     * Deletes one receipt and its lines, then moves its total back in the client's figures. The
     * receipt must exist: getCobranzaFromDB returns null otherwise, and the getCliente calls below
     * would throw after the rows were already deleted.
     */
    public static void deleteCobranzaFromDB(Context appContext, Integer _id) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Obtengo la cobranza para luego actualizar el disponible.
        Cobranza cobranzaBorrada = getCobranzaFromDB(appContext, new Long(_id));

        // Lines are deleted before the header row.
        db.delete("recibo_item", "recibo_id=" + _id, null);
        db.delete("recibo", "_id=" + _id, null);

        // Actualizo el disponible del cliente descontando el total cobrado.
        ClienteService.updateDisponible( cobranzaBorrada.getCliente().getCodigo_cliente(),
                cobranzaBorrada.getCliente().getDisponible() - cobranzaBorrada.getTotal(),
                appContext);

        // Si la empresa es 1
        if (cobranzaBorrada.getId_empresa() == 1) {
            // Example: total 120 with disponible 500 and saldo1 1000 leaves disponible 380 and
            // saldo1 1120. Company 1 uses saldo1 and every other id uses saldo2.
            ClienteService.updateSaldo(
                    cobranzaBorrada.getCliente().getCodigo_cliente(),
                    cobranzaBorrada.getCliente().getSaldo1() + cobranzaBorrada.getTotal(),
                    cobranzaBorrada.getId_empresa(),
                    appContext);
        } else {
            ClienteService.updateSaldo(
                    cobranzaBorrada.getCliente().getCodigo_cliente(),
                    cobranzaBorrada.getCliente().getSaldo2() + cobranzaBorrada.getTotal(),
                    cobranzaBorrada.getId_empresa(),
                    appContext);
        }
        db.close();
    }

    /**
     * Company 2 has its own counter key, and every other id shares "numR". An absent key counts as
     * 1. The value is stored as text, so a non-numeric stored value makes parseInt throw
     * NumberFormatException.
     */
    public static Integer getReciboNumero(Context appContext, Integer id_empresa) {

        Integer num;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (id_empresa == 2)
            num = Integer.parseInt(sharedPref.getString("numROtros", "1"));
        else
            num = Integer.parseInt(sharedPref.getString("numR", "1"));
        return num;

    }

    /**
     * Reads the current counter through getReciboNumero and writes it back plus one under the same
     * key. Example: nothing stored yields 1, so "2" is saved. commit writes synchronously before
     * returning.
     */
    public static void incrementarNumerador(Context appContext, Integer id_empresa) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        Integer numero = getReciboNumero(appContext, id_empresa) + 1;
        if (id_empresa == 2)
            editor.putString("numROtros", numero.toString());
        else
            editor.putString("numR", numero.toString());
        editor.commit();
    }


    /**
     * Loads one receipt by id with its client and lines, or returns null when no row matches. The
     * inner joins also give null when the receipt's client or seller row is missing.
     */
    public static Cobranza getCobranzaFromDB(Context appContext, Long _id) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(
                "recibo inner join " +
                        "cliente on " +
                        "recibo.codigo_cliente = cliente.codigo_cliente inner join " +
                        "user on " +
                        "recibo.codigo_vendedor = user.codigo_vendedor"
        );


        String projection[] = {
                "recibo._id",
                "recibo.numero_recibo",
                "recibo.fecha",
                "recibo.efectivo",
                "recibo.total",
                "recibo.sync",
                "recibo.id_empresa",
                "recibo.pedido_id",
                "recibo.codigo_vendedor",
                "recibo.recibo_numero",
                "recibo.observaciones",
                "recibo.talonario",
                "fecha_creacion",

                "user.nombre_vendedor as nombre_vendedor",
                "recibo.codigo_cliente",

                "cliente.razon_social as nombre_cliente",
                "cliente.disponible",
                "cliente.tipo_comprobante as tipo_comprobante_cliente",
                "cliente.percepciones",
                "cliente.cond_iva",
                "saldo1",
                "saldo2",
                "idZona",
                "direccion",
                "localidad",
                "cliente.cuit",
                "telefono",
                "vencimiento_reba",
        };

        String selection = "recibo._id = ?";
        String[] selectionArgs = {
                String.valueOf(_id)
        };


        String sortOrder = "recibo.fecha DESC";

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,     // The array of columns to return (pass null to get all)
                selection,      // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                sortOrder       // The sort order
        );

        Cobranza cob = null;
        Date vto_reba;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        // If the joins produce several rows, each one rebuilds cob and the last row read is
        // returned.
        while (cursor.moveToNext()) {

            // Si hay cobranza con ese identificador debe ser una sola.

            try {
                // "0000-00-00" means no due date and becomes null, as does any value that fails to
                // parse as yyyy-MM-dd.
                if (!"0000-00-00".equals(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba"))))
                    vto_reba = dt.parse(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")));
                else
                    vto_reba = null;
            }catch (ParseException e) {
                vto_reba = null;
            }

            // Creo un nuevo cliente:
            Cliente cli = new Cliente(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
                    cursor.getString(cursor.getColumnIndex("nombre_cliente")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("disponible")),
                    0,
                    cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante_cliente")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("saldo1")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("saldo2")),
                    cursor.getString(cursor.getColumnIndex("cond_iva")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("idZona")),
                    cursor.getString(cursor.getColumnIndex("direccion")),
                    cursor.getString(cursor.getColumnIndex("localidad")),
                    cursor.getString(cursor.getColumnIndex("cuit")),
                    cursor.getString(cursor.getColumnIndex("telefono")),
                    vto_reba
            );



            Date fecha;
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            try {
                // fecha is stored as dd/MM/yyyy. An unparsable value falls back to the current
                // date rather than failing the load.
                fecha = df.parse(cursor.getString(cursor.getColumnIndexOrThrow("fecha")));

            } catch (ParseException e) {
                fecha = new Date();
            }

            // fecha_creacion is stored in the text layout of Date.toString, parsed with Locale.US
            // so day and month names match. Failure again falls back to now.
            df = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy",Locale.US);
            Date fecha_creacion;
            try {
                fecha_creacion = df.parse(cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion")));
            } catch (ParseException e) {
                fecha_creacion = new Date();
            }



            // The balance shown on the receipt is saldo2 for company 2 and saldo1 for any other
            // company.
            Float saldo = cli.getSaldo1();
            // Si la empresa es 2, uso el saldo 2.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("id_empresa")) == 2)
                saldo = cli.getSaldo2();


            // Creo la cobranza.
            cob = new Cobranza(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("numero_recibo")),
                    fecha,
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")),
                    cli,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("efectivo")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("total")),
                    saldo,
                    getCobranzaItemFromDB(appContext, _id),
                    fecha_creacion,
                    true,
                    cursor.getInt(cursor.getColumnIndexOrThrow("sync")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("id_empresa")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("pedido_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("talonario")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("recibo_numero")),
                    cursor.getString(cursor.getColumnIndexOrThrow("observaciones"))
            );
        }
        // Closed here, while getCobranzaItemFromDB above has already opened and closed its own
        // connection for each row.
        cursor.close();
        db.close();
        return cob;
    }



    /**
     * Builds a JSON array with one object per receipt whose sync is 0. An empty result gives "[]".
     * Each object's keys come out in alphabetical order because they are held in a TreeMap.
     */
    public static String composeJSONfromSQLite(Context appContext){

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ArrayList<TreeMap<String, String>> listaCobranzas  = new ArrayList<TreeMap<String,String>>();
        String selectQuery = "SELECT  * FROM recibo where sync = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TreeMap<String,String> map = new TreeMap<String, String>();


                // Every value is put as a string, so numbers reach the JSON as text, for example
                // total 120.5 becomes "120.5".
                map.put("_id",                String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
                map.put("numero_recibo",      cursor.getString(cursor.getColumnIndexOrThrow("numero_recibo")));
                map.put("fecha",              cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
                map.put("id_empresa",         cursor.getString(cursor.getColumnIndexOrThrow("id_empresa")));
                map.put("codigo_vendedor",    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")));
                map.put("codigo_cliente",     cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")));

                map.put("efectivo",           String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("efectivo"))));
                map.put("total",              String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("total"))));

                map.put("fecha_creacion",     cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion")));
                map.put("talonario",          cursor.getString(cursor.getColumnIndexOrThrow("talonario")));

                map.put("recibo_numero",      cursor.getString(cursor.getColumnIndexOrThrow("recibo_numero")));
                map.put("observaciones",      cursor.getString(cursor.getColumnIndexOrThrow("observaciones")));

                // getJSONItems already returns JSON text, so "items" is serialized as a string
                // containing JSON, not as a nested array; the receiver must parse it a second
                // time.
                String items = getJSONItems(appContext, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));


                map.put("items", items);

                listaCobranzas.add(map);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Gson gson = new GsonBuilder().create();
        //Use GSON to serialize Array List to JSON
        return gson.toJson(listaCobranzas);
    }

    /**
     * Returns the stored total for one receipt. A null id, or an id with no row, gives 0 without
     * error.
     */
    public static Float getTotalInDB(Context appContext, Integer id) {


        Float f = 0f;

        if (id == null)
            return f;

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String selectQuery = "SELECT total" +
                " FROM recibo" +
                " WHERE _id = " + id.toString();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            f = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
        }
        cursor.close();
        db.close();

        return f;
    }


    /**
     * The message depends only on dbSyncCount; the connection opened here is not used for a query.
     */
    public static String getSyncStatus(Context appContext){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String msg = null;
        if(dbSyncCount(appContext) == 0){
            msg = "No hay cobranzas para sincronizar!";
        }else{
            msg = "Sincronización requerida\n";


        }
        db.close();


        return msg;
    }

    /**
     * Counts unsynced receipts by fetching every matching row and reading the cursor size.
     * getCobranzasSinSincronizar gets the same number with count(*).
     */
    public static int dbSyncCount(Context appContext){
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String countQuery = "SELECT * FROM recibo where sync = 0";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    /**
     * Sets sync to 1 for the given receipt, which removes it from the sync = 0 queries used for
     * upload and counts. The statement is logged under the tag "query".
     */
    public static void updateSyncStatus(Integer id, int status, Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String updateQuery = "Update recibo set sync = 1 where _id="+id;
        Log.d("query",updateQuery);
        db.execSQL(updateQuery);
        db.close();

    }


    /**
     * Loads a receipt's payment lines with the descriptions of their withholding, own bank and
     * third-party bank. Left joins keep lines that have none of these, leaving those descriptions
     * null.
     */
    public static TreeMap<String, CobranzaItem> getCobranzaItemFromDB(Context appContext, Long idCobranza) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("recibo_item " +
                "left join retencion " +
                " on recibo_item.retencion_id = retencion._id " +
                " left join banco_propio on banco_propio._id = recibo_item.banco_propio_id " +
                " left join banco_terceros on banco_terceros._id = recibo_item.banco_terceros_id "
        );

        String projection[] = {
                "recibo_item._id",
                "recibo_id",
                "tipo",
                "banco_terceros_id",
                "numero_cuenta",
                "numero_cheque",
                "vencimiento",
                "retencion_id",
                "banco_propio_id",
                "numero_transferencia",

                "importe",
                "retencion.descripcion as desc_retencion",
                "banco_propio.descripcion as desc_bancopropio",
                "banco_terceros.descripcion as desc_bancoterceros",
        };


        String selection = "recibo_id = ?";
        String[] selectionArgs = {
                String.valueOf(idCobranza)
        };

        // The descending SQL order does not survive: items go into a TreeMap keyed by the id as
        // text, so for example "10" sorts before "9".
        String sortOrder =
                "recibo_item._id DESC";

        Cursor cursor = qb.query(
                db,                     // The database to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );


        Date fecha_vto;
        TreeMap <String, CobranzaItem> items = new TreeMap<String, CobranzaItem>();
        while (cursor.moveToNext()) {

            // vencimiento is stored in the Date.toString layout. An unparsable value becomes the
            // current date.
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy",Locale.US);
            try {
                fecha_vto = df.parse(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento")));
            } catch (ParseException e) {
                fecha_vto = new Date();
            }


            CobranzaItem item = new CobranzaItem(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("banco_terceros_id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("numero_cuenta")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("numero_cheque")),
                    fecha_vto,
                    cursor.getInt(cursor.getColumnIndexOrThrow("retencion_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("desc_retencion")),
                    cursor.getString(cursor.getColumnIndexOrThrow("desc_bancoterceros")),
                    cursor.getString(cursor.getColumnIndexOrThrow("desc_bancopropio")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("banco_propio_id")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("numero_transferencia")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("importe")),
                    cursor.getString(cursor.getColumnIndexOrThrow("tipo"))

            );

            items.put(cursor.getString(cursor.getColumnIndexOrThrow("_id")), item);


        }
        cursor.close();
        db.close();
        return items;
    }




    /**
     * Returns the lines of one receipt as a JSON array of string-valued objects, without joined
     * descriptions. A receipt with no lines gives "[]". The array keeps the descending _id order
     * of the query because an ArrayList holds it.
     */
    public static String getJSONItems(Context appContext, Long idCobranza) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        String tables = "recibo_item";

        String projection[] = {
                "_id",
                "recibo_id",
                "tipo",
                "banco_terceros_id",
                "numero_cuenta",
                "numero_cheque",
                "vencimiento",
                "retencion_id",
                "banco_propio_id",
                "numero_transferencia",
                "importe"

        };

        String selection = "recibo_id = ?";
        String[] selectionArgs = {
                String.valueOf(idCobranza)
        };


        String sortOrder =
                "_id DESC";


        Cursor cursor = db.query(
                tables,                     // The database to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );


        // Obtengo los items del cursor.

        ArrayList<TreeMap<String, String>> listaItems  = new ArrayList<>();

        while (cursor.moveToNext()) {

            TreeMap<String,String> item = new TreeMap<>();

            item.put("_id",                   String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
            item.put("recibo_id",             String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("recibo_id"))));
            item.put("tipo",                  cursor.getString(cursor.getColumnIndexOrThrow("tipo")));
            item.put("banco_terceros_id",     String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("banco_terceros_id"))));

            item.put("numero_cuenta",         String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("numero_cuenta"))));
            // Cheque numbers are zero-padded to eight digits, for example 1234 becomes "00001234".
            item.put("numero_cheque",         String.format("%08d",cursor.getLong(cursor.getColumnIndexOrThrow("numero_cheque"))));
            // vencimiento is sent as its stored text, without parsing.
            item.put("vencimiento",           cursor.getString(cursor.getColumnIndexOrThrow("vencimiento")));
            item.put("retencion_id",          String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("retencion_id"))));
            item.put("banco_propio_id",       String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("banco_propio_id"))));
            item.put("numero_transferencia",  String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("numero_transferencia"))));
            item.put("importe",               String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("importe"))));

            listaItems.add(item);
        }
        cursor.close();
        db.close();

        Gson gson = new GsonBuilder().create();

        return gson.toJson(listaItems);
    }

    /**
     * count(*) always returns exactly one row, so cant stays 0 only when no receipt has sync 0.
     */
    public static Integer getCobranzasSinSincronizar(Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Integer  cant = 0;

        String miQuery = "select count(*)  as cant from recibo where sync = 0";
        Log.d("query",miQuery);

        Cursor cursor = db.rawQuery(miQuery, null);

        if (cursor.moveToFirst()){
            cant = cursor.getInt(cursor.getColumnIndexOrThrow("cant"));
        }
        cursor.close();
        db.close();
        return cant;

    }

    /**
     * Sums cash collected for one company between two dd/MM/yyyy dates, both inclusive.
     */
    public static Float getEfectivoCobrado(Context appContext, String desde, String hasta, Integer idEmpresa) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // desde and hasta must be dd/MM/yyyy like the stored fecha; ENTRE_FECHAS compares them as
        // yyyyMMdd, both bounds inclusive.
        String selectQuery = "SELECT sum(efectivo) as tot " +
                "FROM recibo" +
                " WHERE " + ENTRE_FECHAS + " " +
                " AND id_empresa = "+ idEmpresa;

        // Argument order follows ENTRE_FECHAS binding: hasta first, then desde.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(hasta), String.valueOf(desde)});
        Float tot = 0f;
        // An aggregate query always returns one row, so this branch always runs.
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            tot = cursor.getFloat(cursor.getColumnIndexOrThrow("tot"));
        }
        cursor.close();
        db.close();

        return tot;


    }

    /**
     * Same as getEfectivoCobrado, but sums the receipt total instead of the cash part.
     */
    public static Float getTotalCobrado(Context appContext, String desde, String hasta, Integer idEmpresa) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String selectQuery  = "SELECT sum(total) as tot "+
                " FROM recibo" +
                " WHERE " + ENTRE_FECHAS + " "+
                " AND id_empresa = "+ idEmpresa;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(hasta), String.valueOf(desde)});
        Float tot = 0f;
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            tot = cursor.getFloat(cursor.getColumnIndexOrThrow("tot"));
        }
        cursor.close();
        db.close();

        return tot;





    }

    /**
     * Sums line amounts of one tipo over receipts of one company within the date range, joining
     * each line to its receipt through recibo_id.
     */
    public static Float getItemsCobrados(Context appContext, String desde, String hasta, String tipo, Integer idEmpresa) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String selectQuery = "SELECT SUM( importe ) as tot "+
                " FROM  `recibo_item`, recibo" +
                " WHERE tipo = ? AND recibo_item.recibo_id = recibo._id "+
                " AND " + ENTRE_FECHAS + " "+
                " AND id_empresa = "+ idEmpresa;


        // tipo's ? comes before the named date parameters in the query text, so it is bound first,
        // then hasta, then desde.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tipo), String.valueOf(hasta), String.valueOf(desde)});
        Float tot = 0f;
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            tot = cursor.getFloat(cursor.getColumnIndexOrThrow("tot"));
        }
        cursor.close();
        db.close();

        return tot;
    }

}
