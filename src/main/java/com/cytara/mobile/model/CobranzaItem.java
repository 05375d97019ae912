/*
 * Holds one item as a mutable value of thirteen boxed fields, each set through the constructor or
 * its own getter and setter pair, so any of them may be null. compareTo orders items by descending
 * _id, and nothing else in the class reads the fields.
 */
package com.cytara.mobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable works with no extra code because every field type (Integer, Long, Float, String,
 * Date) is itself serializable; no serialVersionUID is declared, so the runtime derives one from
 * the class shape.
 */
public class CobranzaItem implements Serializable, Comparable<CobranzaItem> {
    /**
     * _id is the only field compareTo reads, so a null _id makes sorting throw.
     */
    private Integer _id;
    private Integer banco_terceros_id;
    private Long numero_cuenta;
    private Long numero_cheque;
    private Date fecha_vto;
    private Integer retencion_id;
    private String retencion_desc;
    private Integer banco_propio_id;
    private String banco_terceros_desc;
    private String banco_propio_desc;
    private Long numero_transferencia;
    /**
     * importe is a Float, so an amount such as 0.1 is held as the nearest single-precision value,
     * not exactly.
     */
    private Float importe;
    private String tipo;

    /**
     * Parameter order differs from field order: the 8th and 9th arguments are banco_terceros_desc
     * and banco_propio_desc, and the 10th is banco_propio_id. Since the 8th and 9th are both
     * Strings, passing them the wrong way round compiles and silently stores each description in
     * the other field.
     */
    public CobranzaItem(Integer _id, Integer banco_terceros_id, Long numero_cuenta, Long numero_cheque, Date fecha_vto, Integer retencion_id, String retencion_desc, String banco_terceros_desc, String banco_propio_desc, Integer banco_propio_id, Long numero_transferencia, Float importe, String tipo) {
        this._id = _id;
        this.banco_terceros_id = banco_terceros_id;
        this.numero_cuenta = numero_cuenta;
        this.numero_cheque = numero_cheque;
        // The Date reference is stored as passed, so later changes the caller makes to that Date
        // object also show through this item and its getter.
        this.fecha_vto = fecha_vto;
        this.retencion_id = retencion_id;
        this.retencion_desc = retencion_desc;
        this.banco_propio_id = banco_propio_id;
        this.banco_terceros_desc = banco_terceros_desc;
        this.banco_propio_desc = banco_propio_desc;
        this.numero_transferencia = numero_transferencia;
        this.importe = importe;
        this.tipo = tipo;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getBanco_terceros_id() {
        return banco_terceros_id;
    }

    public void setBanco_terceros_id(Integer banco_terceros_id) {
        this.banco_terceros_id = banco_terceros_id;
    }

    public String getRetencion_desc() {
        return retencion_desc;
    }

    public void setRetencion_desc(String retencion_desc) {
        this.retencion_desc = retencion_desc;
    }

    public String getBanco_terceros_desc() {
        return banco_terceros_desc;
    }

    public void setBanco_terceros_desc(String banco_terceros_desc) {
        this.banco_terceros_desc = banco_terceros_desc;
    }

    public String getBanco_propio_desc() {
        return banco_propio_desc;
    }

    public void setBanco_propio_desc(String banco_propio_desc) {
        this.banco_propio_desc = banco_propio_desc;
    }

    public Long getNumero_cuenta() {
        return numero_cuenta;
    }

    public void setNumero_cuenta(Long numero_cuenta) {
        this.numero_cuenta = numero_cuenta;
    }

    public Long getNumero_cheque() {
        return numero_cheque;
    }

    public void setNumero_cheque(Long numero_cheque) {
        this.numero_cheque = numero_cheque;
    }

    public Date getFecha_vto() {
        return fecha_vto;
    }

    public void setFecha_vto(Date fecha_vto) {
        this.fecha_vto = fecha_vto;
    }

    public Integer getRetencion_id() {
        return retencion_id;
    }

    public void setRetencion_id(Integer retencion_id) {
        this.retencion_id = retencion_id;
    }

    public Float getImporte() {
        return importe;
    }

    public void setImporte(Float importe) {
        this.importe = importe;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getBanco_propio_id() {
        return banco_propio_id;
    }

    public void setBanco_propio_id(Integer banco_propio_id) {
        this.banco_propio_id = banco_propio_id;
    }

    public Long getNumero_transferencia() {
        return numero_transferencia;
    }

    public void setNumero_transferencia(Long numero_transferencia) {
        this.numero_transferencia = numero_transferencia;
    }

    @Override
    public int compareTo(CobranzaItem otra) {
        // Larger _id sorts first. With ids 5 and 9, the item with 9 comes before the one with 5;
        // equal ids give 0. A null _id on either side throws NullPointerException.
        return otra.get_id().compareTo(this.get_id());
    }
}
