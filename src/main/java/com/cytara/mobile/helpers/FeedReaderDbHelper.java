/*
 * Defines the app's local SQLite database, Datos.db, and the SQL that builds its tables, through
 * Android's SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade when
 * DATABASE_VERSION is above the version stored in the file. onCreate drops each table it creates,
 * recreates it empty, then seeds one numerador row, and onUpgrade just reruns onCreate, so a
 * version bump erases every stored row. Apart from schema handling, cerrandoBase ties a database's
 * lifetime to a cursor that is handed out, and getData runs any SQL string and packs the outcome
 * into a two-cursor list.
 */
package com.cytara.mobile.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Declares no fields of its own; the only state is the connection that SQLiteOpenHelper caches and
 * opens lazily on the first getWritableDatabase or getReadableDatabase call.
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 95;
    /**
     * The name must stay the same across versions, because SQLiteOpenHelper finds the existing
     * file by this name before deciding between create and upgrade.
     */
    public static final String DATABASE_NAME="Datos.db";

    /**
     * The cursor, whose close also closes db: for a service that hands its caller a live cursor.
     */
    public static Cursor cerrandoBase(Cursor cursor, final SQLiteDatabase db) {
        // Every read is forwarded to the wrapped cursor; close is the only method whose behaviour
        // changes.
        return new CursorWrapper(cursor) {
            @Override
            public void close() {
                // The cursor is closed before the database so that it never outlives the
                // connection it reads from.
                super.close();
                db.close();
            }
        };
    }

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets the next id
     * automatically. Columns declared DATE, here and in later tables, get NUMERIC affinity because
     * SQLite has no date type, so they store whatever form the inserting code supplies.
     */
    private static final String SQL_CREA_CLIENTES ="CREATE TABLE cliente (_id  INTEGER PRIMARY KEY, codigo_cliente         TEXT, razon_social           TEXT,disponible             REAL,tipo_comprobante       INTEGER,idZona                 INTEGER,percepciones           REAL,saldo1                 REAL,saldo2                 REAL,cond_iva               TEXT,telefono               TEXT,direccion              TEXT,localidad              TEXT,cuit                   TEXT,vencimiento_reba       DATE, codigo_vendedor        TEXT)";
    private static final String SQL_DELETE_CLIENTES = "DROP TABLE IF EXISTS cliente";

    private static final String SQL_CREA_USERS ="CREATE TABLE user (_id     INTEGER PRIMARY KEY, username               TEXT,contrasenia            TEXT,empresa_id             INTEGER,nombre_empresa         TEXT,empresa_pass           TEXT,clave_acceso           TEXT,codigo_vendedor        TEXT,nombre_vendedor        TEXT,config_muestraDesc     INTEGER,modulo_facturacion     INTEGER,fecha_inicio_actividad TEXT,cond_iva               TEXT,cuit                   TEXT,iibb                   TEXT,email                  TEXT)";

    private static final String SQL_DELETE_USERS = "DROP TABLE IF EXISTS user";


    private static final String SQL_CREA_NOVEDAD ="CREATE TABLE novedad (_id INTEGER PRIMARY KEY, codigo_novedad         TEXT, titulo                 TEXT, descripcion            TEXT, vigencia_desde         DATE, vigencia_hasta         DATE, leido                  INTEGER)";
    private static final String SQL_DELETE_NOVEDAD = "DROP TABLE IF EXISTS novedad";

    private static final String SQL_CREA_LISTAPRECIOS ="CREATE TABLE lista_precios (_id INTEGER PRIMARY KEY, codigo_lista           TEXT,   descripcion            TEXT)";
    private static final String SQL_DELETE_LISTAPRECIOS = "DROP TABLE IF EXISTS lista_precios";

    private static final String SQL_CREA_LISTAPRECIOSCLIENTE ="CREATE TABLE lista_precio_cliente (_id INTEGER PRIMARY KEY, codigo_cliente         TEXT, codigo_lista           TEXT)";
    private static final String SQL_DELETE_LISTAPRECIOSCLIENTE = "DROP TABLE IF EXISTS lista_precio_cliente";

    private static final String SQL_CREA_CONFIGURACION ="CREATE TABLE configuracion (_id INTEGER PRIMARY KEY, version_sugerida_cod   INTEGER, version_sugerida       TEXT, version_soportada_cod  INTEGER, version_soportada      TEXT)";
    private static final String SQL_DELETE_CONFIGURACION = "DROP TABLE IF EXISTS configuracion";


    private static final String SQL_CREA_SUCURSALES ="CREATE TABLE sucursal (_id INTEGER PRIMARY KEY, codigo_cliente         TEXT, codigo_sucursal        TEXT, telefono               TEXT,direccion              TEXT,localidad              TEXT,cuit                   TEXT,razon_social           TEXT)";


    private static final String SQL_DELETE_SUCURSALES = "DROP TABLE IF EXISTS sucursal";


    /**
     * pedido_producto rows point to a pedido through id_pedido, but no FOREIGN KEY is declared, so
     * SQLite keeps no link between the two tables.
     */
    private static final String SQL_CREA_PEDIDOS ="CREATE TABLE pedido (_id   INTEGER PRIMARY KEY, numero_pedido          TEXT, letra_fact             TEXT, numero_fact            INTEGER, punto_venta_fact       INTEGER, fecha                  DATE, fecha_vto_pedido       DATE, codigo_vendedor        TEXT, codigo_cliente         TEXT, codigo_sucursal        TEXT, observacion            TEXT, tipo_comprobante       INTEGER, neto                   REAL, iva                    REAL, impuestos_internos     REAL, percepciones           REAL, total                  REAL, latitud                REAL, longitud               REAL, fecha_creacion         DATE, fecha_ult_modif        DATE, fecha_sync             DATE, sync                   INTEGER)";
    private static final String SQL_DELETE_PEDIDOS = "DROP TABLE IF EXISTS pedido";


    /**
     * Here _id is a plain INTEGER, not a primary key, so SQLite does not fill it and the same
     * value may appear in several rows.
     */
    private static final String SQL_CREA_PEDIDO_PRODUCTO ="CREATE TABLE pedido_producto (_id INTEGER , id_pedido              INTEGER, codigo_producto        TEXT, codigo_lista_precios   TEXT, codigo_um              TEXT, cantidad               REAL, porc_dto               REAL, descuento              REAL, precio_sugerido        REAL)";
    private static final String SQL_DELETE_PEDIDO_PRODUCTO = "DROP TABLE IF EXISTS pedido_producto";



    /**
     * marca and rubro are declared LONG, which SQLite maps to NUMERIC affinity rather than
     * INTEGER; whole numbers are still stored as integers.
     */
    private static final String SQL_CREA_PRODUCTOS ="CREATE TABLE producto (_id INTEGER PRIMARY KEY, codigo_producto        TEXT, alternativo            TEXT, descripcion            TEXT, marca                  LONG, rubro                  LONG, existencia             REAL,unidad_predeterminada  TEXT, alicuota_iva           REAL,impuesto_interno       REAL,desc_max_permitido     REAL,indice_frac            REAL,coeficiente_frac       REAL)";
    private static final String SQL_DELETE_PRODUCTOS = "DROP TABLE IF EXISTS producto";

    private static final String SQL_CREA_BANCO_PROPIO ="CREATE TABLE banco_propio (_id INTEGER PRIMARY KEY, descripcion            TEXT)";
    private static final String SQL_DELETE_BANCO_PROPIO = "DROP TABLE IF EXISTS banco_propio";

    private static final String SQL_CREA_BANCO_TERCEROS ="CREATE TABLE banco_terceros (_id INTEGER PRIMARY KEY, codigo                 INTEGER, sucursal               INTEGER, codigo_postal          TEXT, descripcion            TEXT)";
    private static final String SQL_DELETE_BANCO_TERCEROS = "DROP TABLE IF EXISTS banco_terceros";

    private static final String SQL_CREA_PRECIOS ="CREATE TABLE precio (_id   INTEGER PRIMARY KEY, codigo_producto        TEXT, codigo_lista           TEXT, precio                 REAL)";
    private static final String SQL_DELETE_PRECIOS = "DROP TABLE IF EXISTS precio";




    private static final String SQL_CREA_RECIBO ="CREATE TABLE recibo (_id   INTEGER PRIMARY KEY, numero_recibo          TEXT, talonario              TEXT, recibo_numero          INTEGER, fecha                  DATE, codigo_vendedor        TEXT, codigo_cliente         TEXT, observaciones          TEXT, efectivo               REAL, total                  REAL, id_empresa             INTEGER,pedido_id              INTEGER,fecha_creacion         DATE, sync                   INTEGER)";
    private static final String SQL_DELETE_RECIBO = "DROP TABLE IF EXISTS recibo";




    /**
     * None of the id columns here declares a FOREIGN KEY, so SQLite checks none of them against
     * other tables.
     */
    private static final String SQL_CREA_RECIBO_ITEM ="CREATE TABLE recibo_item (_id INTEGER PRIMARY KEY, recibo_id              INTEGER, tipo                   TEXT, banco_terceros_id      INTEGER, numero_cuenta          INTEGER, numero_cheque          INTEGER, vencimiento            DATE, retencion_id           INTEGER, banco_propio_id        INTEGER, numero_transferencia   INTEGER, importe                REAL)";
    private static final String SQL_DELETE_RECIBO_ITEM = "DROP TABLE IF EXISTS recibo_item";


    private static final String SQL_CREA_UNIDAD_MEDIDA_PRODUCTO ="CREATE TABLE unidad_medida_producto (_id INTEGER PRIMARY KEY, codigo_producto        TEXT, codigo_um              TEXT,equivalencia           REAL)";
    private static final String SQL_DELETE_UNIDAD_MEDIDA_PRODUCTO = "DROP TABLE IF EXISTS unidad_medida_producto";

    private static final String SQL_CREA_UNIDAD_MEDIDA ="CREATE TABLE unidad_medida (_id INTEGER PRIMARY KEY, codigo_um              TEXT, nombre                 TEXT)";
    private static final String SQL_DELETE_UNIDAD_MEDIDA = "DROP TABLE IF EXISTS unidad_medida";


    private static final String SQL_CREA_SINCRONIZACION ="CREATE TABLE sincronizacion (_id INTEGER PRIMARY KEY, tabla                  TEXT, grupo                  TEXT, hora_inicio            DATE, hora_fin               DATE, resultado              TEXT, duracion               INTEGER)";
    private static final String SQL_DELETE_SINCRONIZACION = "DROP TABLE IF EXISTS sincronizacion";



    private static final String SQL_CREA_RETENCION ="CREATE TABLE retencion (_id INTEGER PRIMARY KEY, descripcion            TEXT)";
    private static final String SQL_DELETE_RETENCION = "DROP TABLE IF EXISTS retencion";


    /**
     * Besides _id, it has its own idPromocion column, a column name that the four promocion_*
     * tables below also carry.
     */
    private static final String SQL_CREA_PROMOCION ="CREATE TABLE promocion (_id INTEGER PRIMARY KEY, idPromocion            INTEGER, codigo_producto        TEXT ,idVendedor             INTEGER ,idCliente              INTEGER ,idLista                INTEGER ,hasta                  DATE ,cantidad_minima        REAL, bonificacion           REAL,idZona                 INTEGER,codigo_um              TEXT,unidad_excluyente  INTEGER)";
    private static final String SQL_DELETE_PROMOCION = "DROP TABLE IF EXISTS promocion";

    private static final String SQL_CREA_PROMOCION_CLIENTE ="CREATE TABLE promocion_cliente (_id INTEGER PRIMARY KEY, idPromocionCliente     INTEGER, idPromocion            INTEGER, codigo_cliente         TEXT) ";
    private static final String SQL_DELETE_PROMOCION_CLIENTE = "DROP TABLE IF EXISTS promocion_cliente";

    private static final String SQL_CREA_PROMOCION_LISTA ="CREATE TABLE promocion_lista (_id INTEGER PRIMARY KEY, idPromocionLista     INTEGER, idPromocion            INTEGER, codigo_lista           TEXT) ";
    private static final String SQL_DELETE_PROMOCION_LISTA = "DROP TABLE IF EXISTS promocion_lista";

    private static final String SQL_CREA_PROMOCION_VENDEDOR ="CREATE TABLE promocion_vendedor (_id INTEGER PRIMARY KEY, idPromocionVendedor    INTEGER, idPromocion            INTEGER, codigo_vendedor        TEXT) ";
    private static final String SQL_DELETE_PROMOCION_VENDEDOR = "DROP TABLE IF EXISTS promocion_vendedor";

    private static final String SQL_CREA_PROMOCION_ZONA ="CREATE TABLE promocion_zona (_id INTEGER PRIMARY KEY, idPromocionZona        INTEGER, idPromocion            INTEGER, idZona                 INTEGER) ";
    private static final String SQL_DELETE_PROMOCION_ZONA = "DROP TABLE IF EXISTS promocion_zona";


    /**
     * Column names in SQLite are case-insensitive, so a query naming a, b or x reaches A, B and X.
     */
    private static final String SQL_CREA_NUMERADOR ="CREATE TABLE numerador (_id INTEGER PRIMARY KEY, A                      INTEGER, B                      INTEGER, X                      INTEGER, cai                    INTEGER, vto_cai                DATE) ";
    private static final String SQL_DELETE_NUMERADOR = "DROP TABLE IF EXISTS numerador";


    private static final String SQL_DELETE_MARCAS = "DROP TABLE IF EXISTS marca";

    private static final String SQL_DELETE_RUBROS = "DROP TABLE IF EXISTS rubro";

    private static final String SQL_DELETE_CLIENTE_VENDEDOR = "DROP TABLE IF EXISTS cliente_vendedor";

    /**
     * With a null cursor factory, SQLiteOpenHelper uses its default cursor. No file is opened
     * here.
     */
    public FeedReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * SQLiteOpenHelper runs this inside a transaction, so one failing statement rolls back all of
     * them and leaves the stored version unchanged. It is normally called only for an empty file,
     * but onUpgrade calls it on a full one, which is why the DROP TABLE IF EXISTS statements come
     * first: without them each CREATE TABLE would fail because the table already exists.
     */
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_DELETE_CLIENTES);
        db.execSQL(SQL_DELETE_SUCURSALES);
        db.execSQL(SQL_DELETE_LISTAPRECIOS);
        db.execSQL(SQL_DELETE_LISTAPRECIOSCLIENTE);
        db.execSQL(SQL_DELETE_PRECIOS);
        db.execSQL(SQL_DELETE_PRODUCTOS);
        db.execSQL(SQL_DELETE_PEDIDOS);
        db.execSQL(SQL_DELETE_PEDIDO_PRODUCTO);
        db.execSQL(SQL_DELETE_USERS);
        db.execSQL(SQL_DELETE_UNIDAD_MEDIDA);
        db.execSQL(SQL_DELETE_UNIDAD_MEDIDA_PRODUCTO);
        db.execSQL(SQL_DELETE_NOVEDAD);
        db.execSQL(SQL_DELETE_SINCRONIZACION);
        db.execSQL(SQL_DELETE_BANCO_PROPIO);
        db.execSQL(SQL_DELETE_BANCO_TERCEROS);
        db.execSQL(SQL_DELETE_RECIBO);
        db.execSQL(SQL_DELETE_RECIBO_ITEM);
        db.execSQL(SQL_DELETE_CONFIGURACION);
        db.execSQL(SQL_DELETE_RETENCION);

        db.execSQL(SQL_DELETE_PROMOCION);
        db.execSQL(SQL_DELETE_PROMOCION_CLIENTE);
        db.execSQL(SQL_DELETE_PROMOCION_LISTA);
        db.execSQL(SQL_DELETE_PROMOCION_VENDEDOR);
        db.execSQL(SQL_DELETE_PROMOCION_ZONA);

        db.execSQL(SQL_DELETE_NUMERADOR);

        // A new table needs both its CREATE here and its DROP above; with only the CREATE, the
        // next upgrade would fail on the table that is already there.
        db.execSQL(SQL_CREA_CLIENTES);
        db.execSQL(SQL_CREA_SUCURSALES);

        db.execSQL(SQL_CREA_LISTAPRECIOS);
        db.execSQL(SQL_CREA_LISTAPRECIOSCLIENTE);

        db.execSQL(SQL_CREA_PRECIOS);

        db.execSQL(SQL_CREA_PRODUCTOS);

        db.execSQL(SQL_CREA_PEDIDOS);
        db.execSQL(SQL_CREA_PEDIDO_PRODUCTO);

        db.execSQL(SQL_CREA_USERS);
        db.execSQL(SQL_CREA_UNIDAD_MEDIDA);
        db.execSQL(SQL_CREA_UNIDAD_MEDIDA_PRODUCTO);
        db.execSQL(SQL_CREA_NOVEDAD);
        db.execSQL(SQL_CREA_SINCRONIZACION);

        db.execSQL(SQL_CREA_BANCO_PROPIO);
        db.execSQL(SQL_CREA_BANCO_TERCEROS);
        db.execSQL(SQL_CREA_RECIBO);
        db.execSQL(SQL_CREA_RECIBO_ITEM);

        db.execSQL(SQL_CREA_CONFIGURACION);

        db.execSQL(SQL_CREA_RETENCION);

        db.execSQL(SQL_CREA_PROMOCION);
        db.execSQL(SQL_CREA_PROMOCION_CLIENTE);
        db.execSQL(SQL_CREA_PROMOCION_LISTA);
        db.execSQL(SQL_CREA_PROMOCION_VENDEDOR);
        db.execSQL(SQL_CREA_PROMOCION_ZONA);

        db.execSQL(SQL_CREA_NUMERADOR);

        // Seeding runs last, after numerador exists. On every upgrade it writes a fresh row, so
        // any values numerador held before become 1, 1, 1.
        dataInicial(db);

    }
    /**
     * oldVersion and newVersion are ignored. Any upgrade, for example 94 to 95 or 1 to 95, gives
     * the same fresh schema, with only the initial numerador row.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every upgrade drops and recreates all tables
        onCreate(db);



    }
    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws on a downgrade. An older
     * app build therefore opens the newer file with its schema unchanged, and the helper then
     * records the lower version.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    public void onOpen (SQLiteDatabase db){




    }

    /**
     * Called from onCreate, so it runs in the same transaction as the table creation.
     */
    private void dataInicial(SQLiteDatabase db){
        // The single numerador row that PedidoService reads: next invoice A, B and remito X.
        ContentValues valores = new ContentValues();
        // cai and vto_cai are left out and start as NULL; _id comes from SQLite and is 1, because
        // the table has just been created.
        valores.put("A", 1);
        valores.put("B", 1);
        valores.put("X", 1);
        // The row id that insertaElementos returns is not used here.
        insertaElementos(db, "numerador", valores);
    }

    /**
     * Returns what SQLiteDatabase.insert returns: the new row id, or -1 when the insert fails,
     * since insert reports errors by its return value rather than by throwing. With a null
     * nullColumnHack, an empty ContentValues cannot be inserted.
     */
    private long insertaElementos(SQLiteDatabase db, String nombreTabla, ContentValues valores){
        long id = 0;
        id = db.insert(nombreTabla, null, valores);
        return id;
    }

    /**
     * Runs any SQL text through rawQuery and returns two cursors. Element 0 is the result cursor,
     * positioned on its first row, or null when there are no rows or the query fails. Element 1 is
     * a one-column "message" cursor holding "Success" or the exception text. Example: SELECT on a
     * cliente table with 3 rows gives [cursor at row 0, "Success"], the same query on an empty
     * table gives [null, "Success"], and a misspelled table name gives [null, SQLite's error
     * text]. The caller owns element 0 and must close it.
     */
    public ArrayList<Cursor> getData(String Query){

        // The database is left open because the returned cursor still reads from it.
        SQLiteDatabase sqlDB = getWritableDatabase();
        String[] columns = new String[] { "message" };
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are filled first so that set(0) and set(1) have valid indexes; on a list with
        // no elements, set throws IndexOutOfBoundsException even with a capacity of 2.
        alc.add(null);
        alc.add(null);
        Cursor c = null;


        try{
            c =  sqlDB.rawQuery( Query , null);

            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // getCount makes the query run and count its rows, so this is where an empty result is
            // detected.
            if (null != c && c.getCount() > 0) {


                alc.set(0,c);
                // Moving to the first row lets the caller read columns at once without moving the
                // cursor first.
                c.moveToFirst();

                return alc ;
            }
            // With no rows the cursor is not returned, so it is closed here.
            if (c != null) {
                c.close();
            }
            // This path returns with slot 0 still null and slot 1 holding "Success".
            return alc;
        } catch(SQLException sqlEx){
            // The log line and the message row are built with ""+, so a null exception message
            // becomes the text "null".
            Log.d("printing exception", ""+sqlEx.getMessage());
            // c is still null when rawQuery itself threw, so the close is guarded.
            if (c != null) {
                c.close();
            }
            //if any exceptions given to cursor2
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            // Any other exception produces the same list shape as an SQLException: a null result
            // and the message text.
            Log.d("printing exception", ""+ex.getMessage());
            if (c != null) {
                c.close();
            }

            //if any exceptions given to cursor2
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }


    }
}
