/*
 * Models a sales order held on the device: header data, a client and branch, totals, and a TreeMap
 * of line items keyed by each item's id as text. Items are added and removed in memory through
 * addItem and removeItem. neteaPedido recomputes neto, IVA, internal taxes, perceptions and total
 * from those items. The save and delete methods copy each change into the local SQLite tables
 * pedido and pedido_producto. The persistidoEnBD flag, shared by all three database methods,
 * decides whether the header is inserted or updated; it is set after the first write, which also
 * stores the generated row id in _id.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.service.ClienteService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.UUID;

public class Pedido implements Serializable {
    /**
     * Row id in the local pedido table; null until the first insert assigns it.
     */
    private Integer _id;
    /**
     * The short constructor fills this with a random UUID.
     */
    private String numero_pedido;
    private Date fecha;
    private String codigo_vendedor;
    private Date fecha_vto_pedido;
    private Cliente cliente;
    private Sucursal sucursal;
    private String observacion;
    /**
     * Totals start at zero for new orders; neteaPedido overwrites them, and the full constructor
     * replaces them with whatever values it receives.
     */
    private Float neto = Float.parseFloat("0");
    /**
     * Unlike the other totals this starts null until neteaPedido sets it; it is summed from item
     * discounts but never added into total and is not written by any save method.
     */
    private Float descuentoTotal;
    private Float iva = Float.parseFloat("0");
    private Float impuestos_internos = Float.parseFloat("0");
    private Float percepciones = Float.parseFloat("0");
    private Float total = Float.parseFloat("0");
    /**
     * Chooses insert versus update in the save methods; it is true after any of them runs.
     */
    private Boolean persistidoEnBD = false;
    private Integer sync = 0;
    private Double latitud;
    private Double longitud;
    private Date fechaUltModif;
    private Date fechaCreacion;
    private Integer tipo_comprobante;
    private String letraFactura;
    private Integer numeroFactura;
    private Integer puntoVenta;

    /**
     * Keys are String.valueOf(item id), so iteration goes in text order: "10" comes before "2".
     */
    private TreeMap<String, PedidoItem> items;

    /**
     * Rebuilds an order with every field given; the items map is assigned as passed, so the caller
     * and this order share it.
     */
    public Pedido(Integer _id, String numero_pedido, Date fecha, String codigo_vendedor, Date fecha_vto_pedido /* validez */, Cliente cliente, Sucursal sucursal, String observacion, Float neto, Float iva, Float impuestos_internos, Float percepciones, Float total, TreeMap<String, PedidoItem> items, Double latitud, Double longitud, Date fechaCreacion, Date fechaUltModif, Boolean persistidoEnBD, Integer sync, Integer tipo_comprobante, String letraFactura, Integer numeroFactura, Integer puntoVenta) {
        this._id = _id;
        this.numero_pedido = numero_pedido;
        this.fecha = fecha;
        this.codigo_vendedor = codigo_vendedor;
        this.fecha_vto_pedido = fecha_vto_pedido;
        this.cliente = cliente;
        this.sucursal = sucursal;
        this.observacion = observacion;
        this.neto = neto;
        this.iva = iva;
        this.impuestos_internos = impuestos_internos;
        this.percepciones = percepciones;
        this.total = total;
        this.items = items;
        this.latitud = latitud;
        this.longitud = longitud;
        this.fechaCreacion = fechaCreacion;
        this.fechaUltModif = fechaUltModif;
        this.persistidoEnBD = persistidoEnBD;
        this.sync = sync;
        this.tipo_comprobante = tipo_comprobante;
        this.letraFactura = letraFactura;
        this.numeroFactura = numeroFactura;
        this.puntoVenta = puntoVenta;
    }

    /**
     * Starts a new unsaved order with an empty items map. _id, tipo_comprobante, fechaCreacion,
     * fechaUltModif, descuentoTotal and the location stay null until set, and the save methods
     * dereference several of them.
     */
    public Pedido(Date fecha, Date fecha_vto_pedido /* validez */, String codigo_vendedor, Cliente cliente, Sucursal sucursal, String observacion) {
        this.numero_pedido = UUID.randomUUID().toString();
        this.fecha = fecha;
        this.fecha_vto_pedido = fecha_vto_pedido;
        this.codigo_vendedor = codigo_vendedor;
        this.cliente = cliente;
        this.sucursal = sucursal;
        this.observacion = observacion;
        this.items = new TreeMap<>();
    }

    /**
     * Adds up each item's cantidad times unit equivalence and returns 0 when there are no items;
     * for example, 2 with equivalence 12 plus 3 with equivalence 1 gives 27.
     */
    public Float getUnidades() {
        Iterator<PedidoItem> iterator = this.getItems().values().iterator();
        Float unidades = 0F;
        while (iterator.hasNext()) {
            PedidoItem item = iterator.next();
            unidades = unidades + item.getUnidades();
        }

        return unidades;
    }

    public Date getFecha() {
        return fecha;
    }

    /**
     * Uses the same dd/MM/yyyy pattern that the save methods write to the fecha column.
     */
    public String getFechaFormateada(){
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(this.getFecha());
    }

    public String getFechaVtoFormateada(){
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(this.getFecha_vto_pedido());
    }

    public String getNumero_pedido() {
        return numero_pedido;
    }

    public void setNumero_pedido(String numero_pedido) {
        this.numero_pedido = numero_pedido;
    }

    public Integer getTipo_comprobante() {
        return tipo_comprobante;
    }

    public void setTipo_comprobante(Integer tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public String getLetraFactura() {
        return letraFactura;
    }

    public void setLetraFactura(String letraFactura) {
        this.letraFactura = letraFactura;
    }

    public Integer getNumeroFactura() {
        return numeroFactura;
    }

    public void setNumeroFactura(Integer numeroFactura) {
        this.numeroFactura = numeroFactura;
    }

    public Integer getPuntoVenta() {
        return puntoVenta;
    }

    public void setPuntoVenta(Integer puntoVenta) {
        this.puntoVenta = puntoVenta;
    }

    public String getCodigo_vendedor() {
        return codigo_vendedor;
    }

    public Float getDescuentoTotal() {
        return descuentoTotal;
    }

    public void setDescuentoTotal(Float descuentoTotal) {
        this.descuentoTotal = descuentoTotal;
    }

    public void setCodigo_vendedor(String codigo_vendedor) {
        this.codigo_vendedor = codigo_vendedor;
    }

    public Date getFecha_vto_pedido() {
        return fecha_vto_pedido;
    }

    public void setFecha_vto_pedido(Date fecha_vto_pedido) {
        this.fecha_vto_pedido = fecha_vto_pedido;
    }

    public Float getImpuestos_internos() {
        return impuestos_internos;
    }

    public void setImpuestos_internos(Float impuestos_internos) {
        this.impuestos_internos = impuestos_internos;
    }

    public Boolean getPersistidoEnBD() {
        return persistidoEnBD;
    }

    public void setPersistidoEnBD(Boolean persistidoEnBD) {
        this.persistidoEnBD = persistidoEnBD;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public void setSucursal(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public Float getNeto() {
        return neto;
    }

    public void setNeto(Float neto) {
        this.neto = neto;
    }

    public Float getIva() {
        return iva;
    }

    public void setIva(Float iva) {
        this.iva = iva;
    }

    public Float getPercepciones() {
        return percepciones;
    }

    public void setPercepciones(Float percepciones) {
        this.percepciones = percepciones;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    /**
     * Returns the live map, so changes made through it skip addItem's id numbering.
     */
    public TreeMap<String, PedidoItem> getItems() {
        return items;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Date getFechaUltModif() {
        return fechaUltModif;
    }

    public void setFechaUltModif(Date fechaUltModif) {
        this.fechaUltModif = fechaUltModif;
    }

    public Date getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(Date fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public void setItems(TreeMap<String, PedidoItem> items) {
        this.items = items;
    }

    /**
     * Returns the largest item _id, or 0 when there are no items; addItem numbers new items from
     * it.
     */
    public int getMayorId() {
        Iterator<PedidoItem> iterator = this.getItems().values().iterator();
        int mayorId = 0;
        while (iterator.hasNext()) {
            PedidoItem item = iterator.next();
            if (item.get_Id() > mayorId) {
                mayorId = item.get_Id();
            }
        }

        return mayorId;
    }

    public Integer getSync() {
        return sync;
    }

    public void setSync(Integer sync) {
        this.sync = sync;
    }

    /**
     * Gives the item an id one above the current largest and stores it under that id as text; for
     * example, ids 1, 2 and 5 give the new item 6 and key "6". Freed ids below the maximum are not
     * reused.
     */
    public void addItem(PedidoItem p) {
        p.set_id( this.getMayorId() +1 );
        items.put(String.valueOf(p.get_Id()), p);
    }

    /**
     * Writes the full header, inserting or updating it according to persistidoEnBD, then inserts
     * one pedido_producto row for the given item under the header's row id. fecha,
     * fecha_vto_pedido, fechaUltModif, fechaCreacion, tipo_comprobante, cliente and sucursal must
     * all be non-null, since each is dereferenced here. The item should already carry its _id from
     * addItem, because that id becomes its key in pedido_producto.
     */
    public void saveItemToDB(Context appContext, PedidoItem pedidoItem) {

        ContentValues values = new ContentValues();
        FeedReaderDbHelper mDbHelper;
        mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long idPedido;

        // Order dates go in as dd/MM/yyyy text, while the two timestamps below use
        // Date.toString(), so those columns hold different formats.
        values.put("fecha", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha));
        values.put("fecha_vto_pedido", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha_vto_pedido));
        values.put("codigo_vendedor", this.getCodigo_vendedor());
        values.put("numero_pedido", this.getNumero_pedido());
        values.put("codigo_cliente", this.cliente.getCodigo_cliente());
        values.put("codigo_sucursal", this.sucursal.getCodigo_sucursal());
        values.put("observacion", this.getObservacion());
        values.put("neto", this.getNeto());
        values.put("iva", this.getIva());
        values.put("percepciones", this.getPercepciones());
        values.put("impuestos_internos", this.getImpuestos_internos());
        values.put("total", this.getTotal());
        values.put("sync", this.getSync());
        values.put("latitud", this.getLatitud());
        values.put("longitud", this.getLongitud());
        values.put("fecha_ult_modif", this.getFechaUltModif().toString());
        values.put("fecha_creacion", this.getFechaCreacion().toString());
        values.put("tipo_comprobante", this.getTipo_comprobante().toString());
        values.put("letra_fact", this.getLetraFactura());
        values.put("numero_fact", this.getNumeroFactura());
        values.put("punto_venta_fact", this.getPuntoVenta());

        // This choice fixes the row id used for the item. db.insert returns -1 when the row cannot
        // be written, and that value would then become _id and id_pedido.
        if (this.getPersistidoEnBD()) {
            // actualizo el encabezado
            db.update("pedido", values, "_id=" + this.get_id(), null);
            idPedido = this.get_id();
        } else {
            idPedido = db.insert("pedido", null, values);

            this._id = (int) idPedido;
        }


        // Only tipo_comprobante values below 2 refresh the client's disponible; the method passes
        // along the value currently held on the Cliente object.
        if (this.getTipo_comprobante() < 2) {
            // Actualiza el DISPONIBLE del cliente en la base del celular
            ClienteService.updateDisponible(this.getCliente().getCodigo_cliente(), this.getCliente().getDisponible(), appContext);
        }

        // inserto el item
        ContentValues values2 = new ContentValues();
        values2.put("id_pedido", idPedido);
        values2.put("_id", pedidoItem.get_Id());
        values2.put("codigo_producto", pedidoItem.getProducto().getCodigo_producto());
        values2.put("codigo_lista_precios", pedidoItem.getListaPrecios().getCodigo_lista());
        values2.put("codigo_um", pedidoItem.getUnidadMedidaProducto().getCodigo());
        values2.put("cantidad", pedidoItem.getCantidad());
        values2.put("porc_dto", pedidoItem.getPorcentajeDescuento());
        values2.put("descuento", pedidoItem.getDescuento());
        values2.put("precio_sugerido", pedidoItem.getPrecioSugerido());

        // A plain insert keyed by the item's own _id and the order's row id, the same pair that
        // deleteItemFromDB later matches to remove it.
        db.insert("pedido_producto", null, values2);

        // Closes the connection opened for this call; the flag is set afterwards so the next save
        // updates instead of inserting.
        db.close();
        this.setPersistidoEnBD(true);
    }

    /**
     * Rewrites the header by _id and deletes the item's pedido_producto row, matched by both the
     * item _id and this order's _id. The header must already exist, since this method only updates
     * it. Unlike saveItemToDB, it leaves letra_fact, numero_fact and punto_venta_fact as they are.
     * It does not touch the items map; removeItem does that.
     */
    public void deleteItemFromDB(Context appContext, PedidoItem pedidoItem) {

        ContentValues values = new ContentValues();
        FeedReaderDbHelper mDbHelper;
        mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long idPedido;

        values.put("fecha", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha));
        values.put("fecha_vto_pedido", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha_vto_pedido));
        values.put("codigo_vendedor", this.getCodigo_vendedor());
        values.put("numero_pedido", this.getNumero_pedido());
        values.put("codigo_cliente", this.cliente.getCodigo_cliente());
        values.put("codigo_sucursal", this.sucursal.getCodigo_sucursal());
        values.put("observacion", this.getObservacion());
        values.put("neto", this.getNeto());
        values.put("iva", this.getIva());
        values.put("percepciones", this.getPercepciones());
        values.put("impuestos_internos", this.getImpuestos_internos());
        values.put("total", this.getTotal());
        values.put("sync", this.getSync());
        values.put("latitud", this.getLatitud());
        values.put("longitud", this.getLongitud());
        values.put("fecha_ult_modif", this.getFechaUltModif().toString());
        values.put("fecha_creacion", this.getFechaCreacion().toString());
        values.put("tipo_comprobante", this.getTipo_comprobante().toString());

        // actualizo el encabezado
        db.update("pedido", values, "_id=" + this.get_id(), null);
        idPedido = this.get_id();

        if (this.getTipo_comprobante() < 2) {
            // Actualiza el DISPONIBLE del cliente en la base del celular
            ClienteService.updateDisponible(this.getCliente().getCodigo_cliente(), this.getCliente().getDisponible(), appContext);
        }

        // borro el item
        db.delete("pedido_producto", "_id=" + pedidoItem.get_Id() + " AND id_pedido=" + idPedido, null);

        db.close();
        this.setPersistidoEnBD(true);
    }

    /**
     * Writes only header fields, with no totals or invoice data, and returns the row id. From
     * then on persistidoEnBD is true, so later saves update this row.
     */
    public long saveEncabezadoToDB(Context appContext) {

        // Totals are left out here, so an update keeps whatever neto, iva and total the row
        // already holds.
        ContentValues values = new ContentValues();
        FeedReaderDbHelper mDbHelper;
        mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long idPedido;

        values.put("fecha", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha));
        values.put("fecha_vto_pedido", new SimpleDateFormat("dd/MM/yyyy").format(this.fecha_vto_pedido));
        values.put("codigo_vendedor", this.getCodigo_vendedor());
        values.put("numero_pedido", this.getNumero_pedido());
        values.put("codigo_cliente", this.cliente.getCodigo_cliente());
        values.put("codigo_sucursal", this.sucursal.getCodigo_sucursal());
        values.put("observacion", this.getObservacion());
        values.put("sync", this.getSync());
        values.put("latitud", this.getLatitud());
        values.put("longitud", this.getLongitud());
        values.put("fecha_ult_modif", this.getFechaUltModif().toString());
        values.put("fecha_creacion", this.getFechaCreacion().toString());
        values.put("tipo_comprobante", this.getTipo_comprobante().toString());

        // chequeo que no haya sido persistido antes
        if (this.getPersistidoEnBD()) {
            // actualizo
            db.update("pedido", values, "_id=" + this.get_id(), null);
            idPedido = this.get_id();
        } else {
            idPedido = db.insert("pedido", null, values);
            this._id = (int) idPedido;
        }

        db.close();
        this.setPersistidoEnBD(true);
        return idPedido;
    }

    /**
     * Removes the item by its id-as-text key; the database row stays until deleteItemFromDB runs.
     */
    public void removeItem(PedidoItem pedidoItem) {
        items.remove(String.valueOf(pedidoItem.get_Id()));
    }

    @Override
    public String toString() {
        // Joins the date, a pipe and the client's razon social, then the system line separator
        // plus an extra CRLF, then the total with two decimals in the default locale's format.
        // cliente must be non-null.
        return this.getFechaFormateada() + " |  " + this.getCliente().getRazonSocial() + System.getProperty("line.separator") + "\r\n" + " Importe: $ " + String.format("%.2f", this.getTotal());
    }

    /**
     * Recomputes every total from scratch using the items. Each item adds precio times cantidad to
     * neto and its discount to descuentoTotal. Only tipo_comprobante 0 and 2 also accrue IVA and
     * internal taxes and get perceptions, so for other types total equals neto. tipo_comprobante
     * must be non-null, because it is unboxed for the comparisons.
     */
    public void neteaPedido(){

        Iterator<PedidoItem> iterator = this.getItems().values().iterator();

        float cero = 0;
        // Resetting first keeps repeated calls from counting the items twice.
        this.setNeto(Float.parseFloat("0"));
        this.setDescuentoTotal(cero);
        this.setIva(cero);
        this.setImpuestos_internos(cero);
        this.setPercepciones(cero);
        this.setTotal(cero);

        while (iterator.hasNext()) {
            PedidoItem pedidoItem = iterator.next();
            this.setNeto(this.getNeto() + pedidoItem.getPrecioSugerido() * pedidoItem.getCantidad());

            if ( this.tipo_comprobante == 0 || this.tipo_comprobante == 2 ){
                // IVA is the line amount times the product's rate in percent, for example 100 x 2
                // x 21 / 100 = 42. Internal tax is charged per base unit, for example 5 x 2 x 12 =
                // 120.
                this.setIva( this.getIva() + pedidoItem.getPrecioSugerido() * pedidoItem.getCantidad() * pedidoItem.getProducto().getAlicuota_iva() / 100 );
                this.setImpuestos_internos( this.getImpuestos_internos() + (pedidoItem.getProducto().getImpuesto_interno() * pedidoItem.getCantidad()) * pedidoItem.getUnidadMedidaProducto().getEquivalencia() );
            }
            this.setDescuentoTotal(this.getDescuentoTotal() + pedidoItem.getDescuento() );
        }

        // RI clients pay perceptions on neto plus internal taxes; other clients pay them on that
        // sum plus IVA. With neto 200, IVA 42, internal taxes 120 and a rate of 3, an RI client
        // gets 9.6 and a total of 371.6, while any other client gets 10.86 and a total of 372.86.
        if ( this.tipo_comprobante == 0 || this.tipo_comprobante == 2 ) {
            if ( this.getCliente().getCond_iva().equals("RI") ){
                this.setPercepciones( ( this.getNeto() + this.getImpuestos_internos() ) * this.getCliente().getPercepciones() / 100 );
            } else {
                this.setPercepciones( ( this.getNeto() + this.getImpuestos_internos() + this.getIva() ) * this.getCliente().getPercepciones() / 100 );
            }
        }

        // Discounts are not subtracted here; total is neto plus IVA, internal taxes and
        // perceptions.
        this.setTotal(this.getNeto() + this.getIva() + this.getImpuestos_internos() + this.getPercepciones());

    }

}
