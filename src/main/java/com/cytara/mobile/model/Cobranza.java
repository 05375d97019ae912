/*
 * Models a collection receipt for one customer: cash, a map of payment items, totals derived from
 * them, and the customer's balance and available credit after applying it. A new receipt gets a
 * random UUID as numero_recibo, an empty item map and the current creation time, while the other
 * constructor rebuilds a stored one. addItem and removeItem keep the map keyed by a sequential
 * item id; neteaCobranza recomputes total, saldo and disponibleCliente from the items and the
 * customer; saveToDB writes the header and items and then pushes saldo and disponibleCliente to
 * the customer record.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.service.ClienteService;
import com.cytara.mobile.service.CobranzaService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Cobranza implements Serializable {

    private Integer _id;
    private String numero_recibo;
    private Date fecha;
    private String codigo_vendedor;
    private Cliente cliente;
    /**
     * Money fields start at 0; both constructors overwrite total, efectivo and saldo with their
     * arguments, while the others keep 0 until a setter or neteaCobranza fills them.
     */
    private Float total = Float.valueOf("0");
    private Float totalInicial = Float.valueOf("0");
    private Float efectivo = Float.valueOf("0");
    private Float saldo= Float.valueOf("0");
    private Float disponibleCliente= Float.valueOf("0");
    private Float valores= Float.valueOf("0");
    private Float interdepositos= Float.valueOf("0");
    private Float retenciones= Float.valueOf("0");
    /**
     * Chooses the path in saveToDB: false inserts a new recibo row, true updates the row matching
     * _id. saveToDB sets it to true after writing.
     */
    private Boolean persistidoEnBD = false;
    /**
     * Keyed by the item id as a string, so iteration order is textual: "10" comes before "2".
     */
    private TreeMap<String, CobranzaItem> items;
    private Date fechaCreacion;
    private Integer sync = 0;
    private Integer pedido_id = 0;
    private Integer recibo_numero;
    private Integer id_empresa;
    private String talonario;
    private String observaciones;

     /**
      * Rebuilds a stored receipt; totalInicial, disponibleCliente, valores, interdepositos and
      * retenciones are not arguments and stay 0 until set.
      */
     public Cobranza(Integer _id, String numero_recibo, Date fecha, String codigo_vendedor, Cliente cliente, Float efectivo, Float total, Float saldo, TreeMap<String, CobranzaItem> items, Date fechaCreacion, Boolean persistidoEnBD, Integer sync, Integer id_empresa, Integer pedido_id,  String talonario, Integer recibo_numero, String observaciones) {
        this._id = _id;
        this.numero_recibo = numero_recibo;
        this.fecha = fecha;
        this.codigo_vendedor = codigo_vendedor;
        this.cliente = cliente;
        this.efectivo = efectivo;
        this.total = total;
        this.saldo = saldo;
        this.items = items;
        this.fechaCreacion = fechaCreacion;
        this.persistidoEnBD = persistidoEnBD;
        this.sync = sync;
        this.id_empresa = id_empresa;
        this.pedido_id = pedido_id;
        this.recibo_numero = recibo_numero;
        this.observaciones = observaciones;
        this.talonario = talonario;
    }

    /**
     * Starts an unsaved receipt: _id stays null and persistidoEnBD false, so the first saveToDB
     * inserts and assigns _id.
     */
    public Cobranza(Date fecha, String codigo_vendedor, Cliente cliente, Float efectivo, Float total, Float saldo, Integer id_empresa, Integer pedido_id, String talonario, Integer recibo_numero, String observaciones) {
        this.fecha = fecha;
        this.numero_recibo = UUID.randomUUID().toString();
        this.codigo_vendedor = codigo_vendedor;
        this.cliente = cliente;
        this.efectivo = efectivo;
        this.total = total;
        this.saldo = saldo;
        this.items = new TreeMap<>();
        this.fechaCreacion = new Date();
        this.id_empresa = id_empresa;
        this.pedido_id = pedido_id;
        this.recibo_numero = recibo_numero;
        this.observaciones = observaciones;
        this.talonario = talonario;
    }

    public Float getSaldo() {
        return saldo;
    }

    public void setSaldo(Float saldo) {
        this.saldo = saldo;
    }

    public Float getDisponibleCliente() {
        return disponibleCliente;
    }

    public void setDisponibleCliente(Float disponibleCliente) {
        this.disponibleCliente = disponibleCliente;
    }

    public String getTalonario() {
        return talonario;
    }

    public void setTalonario(String talonario) {
        this.talonario = talonario;
    }

    public Integer getRecibo_numero() {
        return recibo_numero;
    }

    public void setRecibo_numero(Integer recibo_numero) {
        this.recibo_numero = recibo_numero;
    }

    public Integer getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(Integer pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Float getTotalInicial() {
        return totalInicial;
    }

    public void setTotalInicial(Float totalInicial) {
        this.totalInicial = totalInicial;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getNumero_recibo() {
        return numero_recibo;
    }

    public void setNumero_recibo(String numero_recibo) {
        this.numero_recibo = numero_recibo;
    }
    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getCodigo_vendedor() {
        return codigo_vendedor;
    }

    public void setCodigo_vendedor(String codigo_vendedor) {
        this.codigo_vendedor = codigo_vendedor;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total= total;
    }

    public TreeMap<String, CobranzaItem> getItems() {
        return items;
    }

    /**
     * Returns a new map holding the same item instances whose tipo equals conTipo; edits to those
     * items show in the receipt, but adding or removing keys in the result does not. A null
     * conTipo throws.
     */
    public TreeMap<String, CobranzaItem> getItemsPorTipo(String conTipo) {
        TreeMap<String, CobranzaItem> selects = new TreeMap<>();

        for (Map.Entry<String, CobranzaItem> entry : items.entrySet()) {
            String clave = entry.getKey();
            CobranzaItem valor = entry.getValue();
            if (conTipo.equals(valor.getTipo()))
                selects.put(clave, valor);
        }

        return selects;
    }

    public void setItems(TreeMap<String, CobranzaItem> items) {
        this.items = items;
    }

    public Date getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(Date fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public Float getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(Float efectivo) {
        this.efectivo = efectivo;
    }

    public Float getValores() {
        return valores;
    }

    public void setValores(Float valores) {
        this.valores = valores;
    }

    public Float getInterdepositos() {
        return interdepositos;
    }

    public void setInterdepositos(Float interdepositos) {
        this.interdepositos = interdepositos;
    }

    public Float getRetenciones() {
        return retenciones;
    }

    public void setRetenciones(Float retenciones) {
        this.retenciones = retenciones;
    }

    public Boolean getPersistidoEnBD() {
        return persistidoEnBD;
    }

    public void setPersistidoEnBD(Boolean persistidoEnBD) {
        this.persistidoEnBD = persistidoEnBD;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    /**
     * Pads day and month to two digits with a four-digit year; a null fecha throws.
     */
    public String getFechaFormateada() {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        return  formatoFecha.format(getFecha());
    }

    /**
     * Returns 0 for an empty map, so the first added item gets id 1.
     */
    public int getMayorId() {
        Iterator<CobranzaItem> iterator = this.getItems().values().iterator();
        int mayorId = 0;

        while (iterator.hasNext()) {
            CobranzaItem item = iterator.next();

            if (item.get_id() > mayorId) {
                mayorId = item.get_id();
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
     * Writes the recibo header, then one recibo_item row per item, through a single connection
     * that is closed before the customer updates. saldo and disponibleCliente go to the customer
     * as they stand, which is what neteaCobranza last computed or whatever a constructor or setter
     * stored.
     */
    public long saveToDB(Context appContext) {
        ContentValues values = new ContentValues();
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper (appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        // fecha is stored as dd/MM/yyyy text while fecha_creacion below uses Date.toString;
        // recibo_numero, id_empresa and fechaCreacion must be non-null or their toString calls
        // throw.
        values.put("fecha",  formatoFecha.format(this.fecha));
        values.put("numero_recibo",  this.getNumero_recibo());
        values.put("codigo_vendedor", this.getCodigo_vendedor());
        values.put("codigo_cliente",  cliente.getCodigo_cliente());
        values.put("efectivo",  this.getEfectivo());
        values.put("total",  this.getTotal());
        values.put("pedido_id",  this.getPedido_id());
        values.put("talonario", this.getTalonario());
        values.put("recibo_numero",  this.getRecibo_numero().toString());
        values.put("observaciones", this.getObservaciones());
        values.put("pedido_id",this.getPedido_id().toString());
        values.put("sync", this.getSync());
        values.put("fecha_creacion", this.getFechaCreacion().toString());
        values.put("id_empresa", this.getId_empresa().toString());

        long idCobranza;

        // On update, all items of this receipt are deleted and the current map is re-inserted. The
        // stored items then mirror getItems(). _id must be set on this path; the insert sets it.
        if (this.getPersistidoEnBD() ) {  //update
            db.update("recibo", values, "_id=" + this.get_id(), null);

            idCobranza = this.get_id();

            db.delete("recibo_item", "recibo_id=" + idCobranza, null);
        }
        else {
            // db.insert returns -1 instead of throwing on failure; that value would then become
            // _id and every item's recibo_id.
            idCobranza = db.insert("recibo", null, values); //insert
            this.set_id((int) idCobranza);
        }

        // Items are inserted in the map's key order, with recibo_id linking each to the header;
        // their own sequential ids are not stored.
        Iterator<CobranzaItem> iterator = this.getItems().values().iterator();

        while (iterator.hasNext()) {

            CobranzaItem item = iterator.next();

            ContentValues valuesItem = new ContentValues();
            valuesItem.put("recibo_id",  idCobranza);
            valuesItem.put("tipo", item.getTipo());
            valuesItem.put("banco_terceros_id",  item.getBanco_terceros_id());
            valuesItem.put("numero_cuenta",  item.getNumero_cuenta());
            valuesItem.put("numero_cheque", item.getNumero_cheque());
            valuesItem.put("vencimiento",  item.getFecha_vto().toString());
            valuesItem.put("retencion_id",  item.getRetencion_id());
            valuesItem.put("banco_propio_id", item.getBanco_propio_id());
            valuesItem.put("numero_transferencia", item.getNumero_transferencia());
            valuesItem.put("importe", item.getImporte());

            db.insert("recibo_item", null, valuesItem);
        }
        db.close();

        // Runs after db.close, keyed by the customer code; saldo is applied to the balance of this
        // receipt's id_empresa.
        ClienteService.updateDisponible(this.getCliente().getCodigo_cliente(), this.getDisponibleCliente(), appContext);
        ClienteService.updateSaldo(this.getCliente().getCodigo_cliente(), this.getSaldo(), this.id_empresa, appContext);

        // From here on, a later saveToDB updates this row and replaces its items.
        this.setPersistidoEnBD(true);

        return idCobranza;
    }

    /**
     * Overwrites any id the item had: with ids 1, 2 and 5 present the new item gets 6. Removing
     * the highest item lets the next add reuse its id.
     */
    public void addItem(CobranzaItem item) {

        //Asigno un numero correlativo
        item.set_id(getMayorId() + 1);

        this.items.put(String.valueOf(item.get_id()), item);

    }

    /**
     * Removes whatever entry is keyed by the item's current id; if none matches, the map is
     * unchanged.
     */
    public void removeItem(CobranzaItem item) {
        this.items.remove(String.valueOf(item.get_id()));
    }

    @Override
    public String toString() {
        // String.format uses the default locale, so a total of 1234.5 prints as 1234.50 or
        // 1234,50; the text carries both the system line separator and an explicit \r\n.
        return getFechaFormateada() + " |  " + this.getCliente().getRazonSocial() + System.getProperty("line.separator") + "\r\n Importe: $ " + String.format( "%.2f", this.getTotal());
    }

    /**
     * Calculos para inicializar valores con los valores que me vienen de la bd
     * @param appContext
     */
    public void neteaCobranza(Context appContext) {

        Iterator<CobranzaItem> iterator = this.getItems().values().iterator();

        // Totals restart at 0 and saldo and disponibleCliente restart from the customer's values,
        // so repeated calls with the same items and stored total give the same result.
        this.setRetenciones(Float.valueOf("0"));
        this.setValores(Float.valueOf("0"));
        this.setInterdepositos(Float.valueOf("0"));
        this.setTotal(Float.valueOf("0"));
        // id_empresa 1 selects saldo1, any other value saldo2; a null id_empresa throws when
        // unboxed.
        if( id_empresa ==1)
            this.setSaldo(this.getCliente().getSaldo1());
        else
            this.setSaldo(this.getCliente().getSaldo2());
        this.setDisponibleCliente(this.getCliente().getDisponible());

        while (iterator.hasNext()) {

            CobranzaItem item = iterator.next();

            // Items with any other tipo are not counted in the totals; a null tipo throws.
            if (item.getTipo().equals("R"))
                this.setRetenciones(this.getRetenciones() + item.getImporte());
            if (item.getTipo().equals("I"))
                this.setInterdepositos(this.getInterdepositos() + item.getImporte());
            if (item.getTipo().equals("V"))
                this.setValores(this.getValores() + item.getImporte());
        }

        // Example: efectivo 100, an R item of 50 and a V item of 150 give total 300.
        this.setTotal(this.getRetenciones() + this.getEfectivo() + this.getInterdepositos() + this.getValores());

        // Only the difference from the amount getTotalInDB returns for this _id is applied: with
        // saldo1 1000, disponible 200, total 300 and 120 from the database, saldo becomes 1000 -
        // 300 + 120 = 820 and disponibleCliente 200 + 300 - 120 = 380.
        Float totalInDB = CobranzaService.getTotalInDB(appContext, this.get_id());
        this.setSaldo(this.getSaldo() - this.getTotal() + totalInDB);
        this.setDisponibleCliente(this.getDisponibleCliente() + this.getTotal() - totalInDB);
    }
}
