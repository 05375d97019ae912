/*
 * Represents a customer with credit, balances, tax and contact data, and rebuilds the local
 * cliente table from a JSON array for one seller. saveToDBfromJSON clears the table and inserts
 * one row per JSON object inside a transaction, stamping every row with the seller code it
 * receives. esComboCodigos only controls how toString renders the customer: code, code plus name,
 * or name.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cliente extends Modelo
{
    private String codigo_cliente;
    private String razonSocial;
    private Float  disponible;
    private Integer tipo_comprobante;
    private Float  percepciones;
    private String cond_iva;
    private String codigo_vendedor;
    /**
     * Two separate balances; Cobranza.neteaCobranza takes saldo1 when its id_empresa is 1 and
     * saldo2 for any other value.
     */
    private Float  saldo1, saldo2;
    private String direccion, localidad, cuit;
    private Integer idZona;
    private String telefono;
    /**
     * Held as a Date here, but saveToDBfromJSON stores this column as the raw JSON text without
     * parsing it.
     */
    private Date vencimiento_reba;

    /**
     * Display mode read by toString: 1 shows the code, 2 shows code and name, and any other value,
     * including the default 0, shows the name.
     */
    private Integer esComboCodigos = 0;

    /**
     * Leaves every field null except esComboCodigos, which keeps its default of 0.
     */
    public Cliente() {};

     /**
      * Arguments map one to one onto fields; a null esComboCodigos passed here makes toString
      * throw, because it unboxes that field for the comparisons.
      */
     public Cliente(String codigo_cliente, String razonSocial, Float disponible, Integer esComboCodigos, Integer tipo_comprobante, Float percepciones, Float saldo1, Float saldo2, String cond_iva, String codigo_vendedor, Integer idZona, String direccion, String localidad, String cuit, String telefono, Date vencimiento_reba) {
        this.codigo_cliente = codigo_cliente;
        this.razonSocial = razonSocial;
        this.disponible = disponible;
        this.esComboCodigos = esComboCodigos;
        this.tipo_comprobante = tipo_comprobante;
        this.percepciones = percepciones;
        this.cond_iva = cond_iva;
        this.codigo_vendedor = codigo_vendedor;
        this.saldo1 = saldo1;
        this.saldo2 = saldo2;
        this.idZona = idZona;
        this.direccion = direccion;
        this.localidad = localidad;
        this.cuit = cuit;
        this.vencimiento_reba = vencimiento_reba;
        this.telefono = telefono;
    }

    public Integer getIdZona() {
        return idZona;
    }

    public void setIdZona(Integer idZona) {
        this.idZona = idZona;
    }


    public String getRazonSocial() {
        return this.razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public Float getDisponible() { return this.disponible; }

    public void setDisponible(Float disponible) {
        this.disponible = disponible;
    }

    public Integer getEsComboCodigos() { return this.esComboCodigos; }

    public void setEsComboCodigos(Integer esComboCodigos) {
        this.esComboCodigos = esComboCodigos;
    }

    public String getCodigo_cliente() { return this.codigo_cliente; }

    public void setCodigo_cliente(String codigo_cliente) {
        this.codigo_cliente = codigo_cliente;
    }

    public Integer getTipo_comprobante() { return this.tipo_comprobante; }

    public void setTipo_comprobante(Integer tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public Date getVencimiento_reba() {
        return vencimiento_reba;
    }

    public void setVencimiento_reba(Date vencimiento_reba) {
        this.vencimiento_reba = vencimiento_reba;
    }

    public Float getSaldo1() { return this.saldo1; }

    public void setSaldo1(Float saldo1) {
        this.saldo1 = saldo1;
    }

    public Float getSaldo2() { return this.saldo2; }

    public void setSaldo2(Float saldo2) {
        this.saldo2 = saldo2;
    }

    public Float getPercepciones() { return this.percepciones; }

    public void setPercepciones(Float percepciones) {
        this.percepciones = percepciones;
    }

    public String getCond_iva() { return this.cond_iva; }

    public void setCond_iva(String cond_iva) {
        this.cond_iva = cond_iva;
    }

    public String getCodigo_vendedor() {
        return this.codigo_vendedor;
    }

    public void setCodigo_vendedor(String codigo_vendedor) {
        this.codigo_vendedor = codigo_vendedor;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    /**
     * For code 105 and name N: mode 1 gives "105", mode 2 gives "105 N", mode 0 gives "N"; a null
     * name prints as "null" in mode 2 and is returned as null in mode 0.
     */
    @Override
    public String toString() {
        return this.esComboCodigos == 1 ? this.codigo_cliente : (this.esComboCodigos ==2 ? this.codigo_cliente + " " +this.razonSocial : this.razonSocial);
    }

    /**
     * Unlike the other columns, codigo_vendedor is not read from the JSON: every inserted row
     * receives the method argument. SQLExceptions become JSONException, while missing keys,
     * non-object elements or unparsable numbers propagate as thrown; either way endTransaction
     * undoes the delete because setTransactionSuccessful was not reached.
     */
    @Override
    public void saveToDBfromJSON(Context appContext, JSONArray JSONClientes, String codigo_vendedor) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper (appContext);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            db.beginTransaction();
            // An empty where clause removes all rows, including any stored earlier under a
            // different seller code.
            db.delete("cliente", "", null);

            for (int i = 0; i < JSONClientes.length(); i++)
            {
                JSONObject row = (JSONObject) JSONClientes.get(i);
                // Each row overwrites every key in the shared ContentValues, so nothing carries
                // over between rows. The JSON key razon_social feeds the column backing
                // razonSocial.
                values.put("codigo_cliente", row.get("codigo_cliente").toString());
                values.put("razon_social",  row.get("razon_social").toString());
                // Numbers are parsed from their string form, so "1500.75" becomes 1500.75f; a JSON
                // null turns into the text "null", which makes Float.valueOf or Integer.valueOf
                // throw.
                values.put("disponible",  Float.valueOf(row.get("disponible").toString()));
                values.put("tipo_comprobante",  Integer.valueOf(row.get("tipo_comprobante").toString()));
                values.put("percepciones", Float.valueOf(row.get("percepciones").toString()));
                values.put("saldo1",  Float.valueOf(row.get("saldo1").toString()));
                values.put("saldo2",  Float.valueOf(row.get("saldo2").toString()));
                values.put("cond_iva",  row.get("cond_iva").toString());
                values.put("codigo_vendedor",  codigo_vendedor);
                values.put("idZona", Integer.valueOf(row.get("idZona").toString()));
                values.put("direccion",  row.get("direccion").toString());
                values.put("localidad",  row.get("localidad").toString());
                values.put("cuit",  row.get("cuit").toString());
                values.put("telefono",  row.get("telefono").toString());
                values.put("vencimiento_reba",  row.get("vencimiento_reba").toString());
                db.insertOrThrow("cliente", null, values);
            }

            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new JSONException(e.toString());
        } finally {
            db.endTransaction();
            db.close();
        }

    }
}
