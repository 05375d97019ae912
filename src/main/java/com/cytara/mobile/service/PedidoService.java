package com.cytara.mobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.ListaPrecio;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.model.Sucursal;
import com.cytara.mobile.model.UnidadMedidaProducto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Orders (tipo_comprobante 0 or 1), invoices (2) and delivery notes (3) in the pedido and
 * pedido_producto tables. The sync column is 0 pending upload, 1 synced and 2 open (an invoice or
 * delivery note still being edited).
 */
public class PedidoService {

    /**
     * The tipo a screen or the sync passes stands for a group of tipo_comprobante values: below 2
     * the orders, which ActivityCrearPedido saves as 0 or 1 (Factura or Remito chosen for the
     * order), else that type alone. These give the group's lowest and highest tipo_comprobante,
     * for "BETWEEN ? AND ?".
     */
    private static String tipoDesde(int tipo) {
        return String.valueOf(tipo < 2 ? 0 : tipo);
    }

    private static String tipoHasta(int tipo) {
        return String.valueOf(tipo < 2 ? 1 : tipo);
    }

    /**
     * The cursor behind ActivityListaPedidos: _id, razon_social, sync, tipo_comprobante, total and
     * fecha_creacion of every pedido of the group of tipoComprobantes. ocultarCerrados leaves out
     * the synced ones (sync 1), so pending and open ones stay. buscar must not be null; "" means
     * no text filter. The caller owns the cursor and the database stays open for it.
     */
    public static Cursor getAllFromDB(Context appContext, boolean ocultarCerrados, String order_by, String buscar, Integer tipoComprobantes) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The inner join drops any pedido whose client row is missing, as in the receipts list.
        qb.setTables("pedido inner join cliente on pedido.codigo_cliente = cliente.codigo_cliente");

        String projection[] = {
                "pedido._id",
                "pedido.codigo_cliente",
                "razon_social",
                "pedido.tipo_comprobante",
                "total",
                "sync",
                "pedido.fecha_creacion"
        };

        String selection = "pedido.tipo_comprobante BETWEEN ? AND ?";
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(tipoDesde(tipoComprobantes));
        selectionArgs.add(tipoHasta(tipoComprobantes));

        if (ocultarCerrados) {
            selection += " AND sync <> ?";
            selectionArgs.add("1");
        }

        // Wrapping buscar in % makes LIKE match it anywhere in the client code or name.
        if (!buscar.equals("")) {
            selection += " AND (pedido.codigo_cliente like ? OR razon_social like ?)";
            selectionArgs.add("%" + buscar + "%");
            selectionArgs.add("%" + buscar + "%");
        }

        return qb.query(
                db,                     // The database to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs.toArray(new String[0]), // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                order_by                // The sort order
        );
    }

    /**
     * Items go first so that no pedido_producto row is left pointing at a pedido that no longer
     * exists.
     */
    public static void deletePedidoFromDB(Context appContext, Integer _id) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        db.delete("pedido_producto", "id_pedido = ?", new String[]{String.valueOf(_id)});
        db.delete("pedido", "_id = ?", new String[]{String.valueOf(_id)});

        db.close();
    }

    /**
     * The whole pedido with its Cliente, its Sucursal and its items, or null when there is no
     * pedido with that _id. A branch that is not in the sucursal table (such as "0", the client's
     * own address) comes with only its codes. Invoice number and point of sale read 0 while unset.
     */
    public static Pedido getPedidoFromDB(Context appContext, Long _id) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(
                "pedido inner join " +
                        "cliente on " +
                        "pedido.codigo_cliente = cliente.codigo_cliente left join " +
                        "sucursal on " +
                        "pedido.codigo_cliente = sucursal.codigo_cliente and pedido.codigo_sucursal = sucursal.codigo_sucursal"
        );

        String projection[] = {
                "pedido._id",
                "pedido.numero_pedido",
                "pedido.letra_fact",
                "pedido.numero_fact",
                "pedido.punto_venta_fact",
                "pedido.fecha",
                "pedido.fecha_vto_pedido",
                "pedido.codigo_vendedor",
                "pedido.codigo_cliente",
                "pedido.codigo_sucursal",
                "pedido.observacion",
                "pedido.tipo_comprobante",
                "pedido.neto",
                "pedido.iva",
                "pedido.impuestos_internos",
                "pedido.percepciones",
                "pedido.total",
                "pedido.latitud",
                "pedido.longitud",
                "pedido.fecha_creacion",
                "pedido.fecha_ult_modif",
                "pedido.sync",

                "cliente.razon_social as nombre_cliente",
                "cliente.disponible",
                "cliente.tipo_comprobante as tipo_comprobante_cliente",
                "cliente.percepciones as percepciones_cliente",
                "cliente.cond_iva",
                "cliente.saldo1",
                "cliente.saldo2",
                "cliente.codigo_vendedor as codigo_vendedor_cliente",
                "cliente.idZona",
                "cliente.direccion as direccion_cliente",
                "cliente.localidad as localidad_cliente",
                "cliente.cuit as cuit_cliente",
                "cliente.telefono as telefono_cliente",
                "cliente.vencimiento_reba",

                "sucursal.razon_social as razon_social_sucursal",
                "sucursal.direccion as direccion_sucursal",
                "sucursal.localidad as localidad_sucursal",
                "sucursal.telefono as telefono_sucursal",
                "sucursal.cuit as cuit_sucursal"
        };

        String selection = "pedido._id = ?";
        String[] selectionArgs = {
                String.valueOf(_id)
        };

        Cursor cursor = qb.query(
                db,             // The database to query
                projection,     // The array of columns to return (pass null to get all)
                selection,      // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                null            // The sort order
        );

        Pedido pedido = null;
        Date vto_reba;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        if (cursor.moveToFirst()) {

            try {
                // "0000-00-00" is the stored marker for no rebate expiry and maps to null.
                if (!"0000-00-00".equals(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba"))))
                    vto_reba = dt.parse(cursor.getString(cursor.getColumnIndexOrThrow("vencimiento_reba")));
                else
                    vto_reba = null;
            } catch (ParseException e) {
                vto_reba = null;
            }

            Cliente cli = new Cliente(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
                    cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("disponible")),
                    0,
                    cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante_cliente")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones_cliente")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("saldo1")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("saldo2")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cond_iva")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor_cliente")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("idZona")),
                    cursor.getString(cursor.getColumnIndexOrThrow("direccion_cliente")),
                    cursor.getString(cursor.getColumnIndexOrThrow("localidad_cliente")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cuit_cliente")),
                    cursor.getString(cursor.getColumnIndexOrThrow("telefono_cliente")),
                    vto_reba
            );

            Sucursal suc = new Sucursal(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_sucursal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("razon_social_sucursal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("direccion_sucursal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("localidad_sucursal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("telefono_sucursal")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cuit_sucursal"))
            );

            // fecha and fecha_vto_pedido are stored as dd/MM/yyyy. The audit dates are stored in
            // Date.toString() form, so parsing needs Locale.US for the day and month names.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dfAuditoria = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
            Date fecha = leerFecha(cursor, "fecha", df);
            Date fecha_vto = leerFecha(cursor, "fecha_vto_pedido", df);
            Date fecha_creacion = leerFecha(cursor, "fecha_creacion", dfAuditoria);
            Date fecha_ult_modif = leerFecha(cursor, "fecha_ult_modif", dfAuditoria);

            // A pedido saved without a location keeps null, so that a later save does not store
            // 0,0 as its position.
            int iLatitud = cursor.getColumnIndexOrThrow("latitud");
            int iLongitud = cursor.getColumnIndexOrThrow("longitud");

            pedido = new Pedido(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("numero_pedido")),
                    fecha,
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")),
                    fecha_vto,
                    cli,
                    suc,
                    cursor.getString(cursor.getColumnIndexOrThrow("observacion")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("neto")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("iva")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("impuestos_internos")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("total")),
                    getPedidoItemsFromDB(appContext, _id),
                    cursor.isNull(iLatitud) ? null : cursor.getDouble(iLatitud),
                    cursor.isNull(iLongitud) ? null : cursor.getDouble(iLongitud),
                    fecha_creacion,
                    fecha_ult_modif,
                    true,
                    cursor.getInt(cursor.getColumnIndexOrThrow("sync")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")),
                    cursor.getString(cursor.getColumnIndexOrThrow("letra_fact")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("numero_fact")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("punto_venta_fact"))
            );
        }
        cursor.close();
        db.close();
        return pedido;
    }

    /**
     * The date in the column, or now when it cannot be parsed.
     */
    private static Date leerFecha(Cursor cursor, String columna, SimpleDateFormat formato) {
        try {
            return formato.parse(cursor.getString(cursor.getColumnIndexOrThrow(columna)));
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * The items of one pedido, keyed by their _id as text as Pedido keeps them, each with its
     * Producto (and its price in the item's list), ListaPrecio and UnidadMedidaProducto. Left
     * joins keep an item whose product, list or unit is no longer in the tables.
     */
    public static TreeMap<String, PedidoItem> getPedidoItemsFromDB(Context appContext, Long idPedido) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("pedido_producto " +
                " left join producto on producto.codigo_producto = pedido_producto.codigo_producto " +
                " left join precio on precio.codigo_producto = pedido_producto.codigo_producto and precio.codigo_lista = pedido_producto.codigo_lista_precios " +
                " left join lista_precios on lista_precios.codigo_lista = pedido_producto.codigo_lista_precios " +
                " left join unidad_medida_producto on unidad_medida_producto.codigo_producto = pedido_producto.codigo_producto and unidad_medida_producto.codigo_um = pedido_producto.codigo_um " +
                " left join unidad_medida on unidad_medida.codigo_um = pedido_producto.codigo_um "
        );

        String projection[] = {
                "pedido_producto._id",
                "pedido_producto.codigo_producto",
                "pedido_producto.codigo_lista_precios",
                "pedido_producto.codigo_um",
                "pedido_producto.cantidad",
                "pedido_producto.porc_dto",
                "pedido_producto.descuento",
                "pedido_producto.precio_sugerido",

                "producto.alternativo",
                "producto.descripcion as desc_producto",
                "producto.existencia",
                "producto.unidad_predeterminada",
                "precio.precio",
                "producto.alicuota_iva",
                "producto.impuesto_interno",
                "producto.desc_max_permitido",
                "producto.indice_frac",
                "producto.coeficiente_frac",

                "lista_precios.descripcion as desc_lista",
                "unidad_medida.nombre as nombre_um",
                "unidad_medida_producto.equivalencia"
        };

        String selection = "pedido_producto.id_pedido = ?";
        String[] selectionArgs = {
                String.valueOf(idPedido)
        };

        String sortOrder =
                "pedido_producto._id ASC";

        Cursor cursor = qb.query(
                db,                     // The database to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        TreeMap<String, PedidoItem> items = new TreeMap<String, PedidoItem>();
        while (cursor.moveToNext()) {

            Producto prod = new Producto(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")),
                    cursor.getString(cursor.getColumnIndexOrThrow("alternativo")),
                    cursor.getString(cursor.getColumnIndexOrThrow("desc_producto")),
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

            ListaPrecio lp = new ListaPrecio(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_lista_precios")),
                    cursor.getString(cursor.getColumnIndexOrThrow("desc_lista"))
            );

            UnidadMedidaProducto um = new UnidadMedidaProducto(
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_um")),
                    cursor.getString(cursor.getColumnIndexOrThrow("nombre_um")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("equivalencia")),
                    cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto"))
            );

            PedidoItem item = new PedidoItem(
                    lp,
                    prod,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad")),
                    um,
                    cursor.getFloat(cursor.getColumnIndexOrThrow("porc_dto")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("descuento")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("precio_sugerido"))
            );
            item.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

            items.put(String.valueOf(item.get_Id()), item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * The pending pedidos (sync 0) of the group of tipo as a JSON array, each a map of strings
     * with "_id", the pedido columns and "items". Items are embedded as a JSON string, not as a
     * nested array, as the receipts do. The result is "[]" when nothing is pending.
     */
    public static String composeJSONfromSQLite(Context appContext, int tipo) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ArrayList<TreeMap<String, String>> listaPedidos = new ArrayList<TreeMap<String, String>>();
        String selectQuery = "SELECT * FROM pedido WHERE sync = ? AND tipo_comprobante BETWEEN ? AND ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{"0", tipoDesde(tipo), tipoHasta(tipo)});
        if (cursor.moveToFirst()) {
            do {
                TreeMap<String, String> map = new TreeMap<String, String>();

                map.put("_id",                String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
                map.put("numero_pedido",      cursor.getString(cursor.getColumnIndexOrThrow("numero_pedido")));
                // Orders have no invoice letter; "" keeps the key in the JSON, which drops nulls.
                map.put("letra_fact",         cursor.isNull(cursor.getColumnIndexOrThrow("letra_fact")) ? "" : cursor.getString(cursor.getColumnIndexOrThrow("letra_fact")));
                map.put("numero_fact",        String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("numero_fact"))));
                map.put("punto_venta_fact",   String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("punto_venta_fact"))));
                map.put("fecha",              cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
                map.put("fecha_vto_pedido",   cursor.getString(cursor.getColumnIndexOrThrow("fecha_vto_pedido")));
                map.put("codigo_vendedor",    cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor")));
                map.put("codigo_cliente",     cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")));
                map.put("codigo_sucursal",    cursor.getString(cursor.getColumnIndexOrThrow("codigo_sucursal")));
                map.put("observacion",        cursor.getString(cursor.getColumnIndexOrThrow("observacion")));
                map.put("tipo_comprobante",   String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante"))));

                map.put("neto",               String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("neto"))));
                map.put("iva",                String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("iva"))));
                map.put("impuestos_internos", String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("impuestos_internos"))));
                map.put("percepciones",       String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("percepciones"))));
                map.put("total",              String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("total"))));

                map.put("latitud",            String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("latitud"))));
                map.put("longitud",           String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("longitud"))));

                map.put("fecha_creacion",     cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion")));
                map.put("fecha_ult_modif",    cursor.getString(cursor.getColumnIndexOrThrow("fecha_ult_modif")));

                map.put("items", getJSONItems(appContext, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));

                listaPedidos.add(map);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Gson gson = new GsonBuilder().create();
        return gson.toJson(listaPedidos);
    }

    public static String getJSONItems(Context appContext, Long idPedido) {

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String projection[] = {
                "codigo_producto",
                "codigo_lista_precios",
                "codigo_um",
                "cantidad",
                "porc_dto",
                "descuento",
                "precio_sugerido"
        };

        String selection = "id_pedido = ?";
        String[] selectionArgs = {
                String.valueOf(idPedido)
        };

        Cursor cursor = db.query(
                "pedido_producto",      // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "_id ASC"               // The sort order
        );

        ArrayList<TreeMap<String, String>> listaItems = new ArrayList<>();

        while (cursor.moveToNext()) {

            TreeMap<String, String> item = new TreeMap<>();

            item.put("codigo_producto",      cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")));
            item.put("codigo_lista_precios", cursor.getString(cursor.getColumnIndexOrThrow("codigo_lista_precios")));
            item.put("codigo_um",            cursor.getString(cursor.getColumnIndexOrThrow("codigo_um")));
            item.put("cantidad",             String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad"))));
            item.put("porc_dto",             String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("porc_dto"))));
            item.put("descuento",            String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("descuento"))));
            item.put("precio_sugerido",      String.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("precio_sugerido"))));

            listaItems.add(item);
        }
        cursor.close();
        db.close();

        Gson gson = new GsonBuilder().create();

        return gson.toJson(listaItems);
    }

    /**
     * The message depends only on whether any pedido of the group of tipo has sync = 0.
     */
    public static String getSyncStatus(Context appContext, int tipo) {
        String nombre = "pedidos";
        if (tipo == 2) {
            nombre = "facturas";
        }
        if (tipo == 3) {
            nombre = "remitos";
        }

        String msg;
        if (dbSyncCount(appContext, tipo) == 0) {
            msg = "No hay " + nombre + " para sincronizar!";
        } else {
            msg = "Sincronización requerida\n";
        }
        return msg;
    }

    public static int dbSyncCount(Context appContext, int tipo) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String countQuery = "SELECT * FROM pedido WHERE sync = ? AND tipo_comprobante BETWEEN ? AND ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{"0", tipoDesde(tipo), tipoHasta(tipo)});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Sets sync to the status given: 1 once the server took the pedido, 0 when an invoice or
     * delivery note is closed and waits for upload.
     */
    public static void updateSyncStatus(Integer id, int status, Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String updateQuery = "Update pedido set sync = ? where _id = ?";
        Log.d("query", updateQuery);
        db.execSQL(updateQuery, new Object[]{status, id});
        db.close();
    }

    /**
     * The next number for letra ("A", "B" or "X") from the numerador row that dataInicial creates
     * and settings edit. letra is a column name, so only those three are valid. With no row it
     * gives 1, the first number.
     */
    public static Integer getNumeroFactura(Context appContext, String letra) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Integer numero = 1;
        Cursor cursor = db.query("numerador", new String[]{letra}, null, null, null, null, "_id ASC");
        if (cursor.moveToFirst()) {
            numero = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return numero;
    }

    /**
     * Reads the current number and stores the next one, e.g. 7 becomes 8.
     */
    public static void incrementarNumerador(Context appContext, String letra) {
        Integer numero = getNumeroFactura(appContext, letra) + 1;

        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(letra, numero);
        db.update("numerador", values, null, null);
        db.close();
    }

    /**
     * The highest number already stored for that letter and point of sale, or 0 when there is
     * none.
     */
    public static Integer getMayorNumeroFactura(Context appContext, String letra, Integer puntoVenta) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Integer mayor = 0;
        String selectQuery = "SELECT max(numero_fact) as mayor FROM pedido WHERE letra_fact = ? AND punto_venta_fact = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{letra, String.valueOf(puntoVenta)});
        // An aggregate always returns one row; with no match it holds NULL, read as 0.
        if (cursor.moveToFirst()) {
            mayor = cursor.getInt(cursor.getColumnIndexOrThrow("mayor"));
        }
        cursor.close();
        db.close();
        return mayor;
    }

    public static void updateNumeroFactura(Integer id, String letra, Integer numero, Integer puntoVenta, Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("letra_fact", letra);
        values.put("numero_fact", numero);
        values.put("punto_venta_fact", puntoVenta);
        db.update("pedido", values, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
