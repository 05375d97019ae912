/*
 * Holds one order line: product, price list, unit of measure, quantity, discount and the price
 * used, plus an _id that Pedido.addItem assigns. Pedido uses that _id both as the item's key in
 * its items map and in the pedido_producto table. The class converts quantities to base units,
 * computes the line subtotal and sorts items by id.
 */
package com.cytara.mobile.model;

import java.io.Serializable;

public class PedidoItem implements Serializable, Comparable<PedidoItem> {

    private Integer _id;
    private ListaPrecio listaPrecios;
    private Producto producto;
    private Float cantidad;
    private UnidadMedidaProducto unidadMedidaProducto;
    private Float porcentajeDescuento;
    private Float descuento;
    private Float precioSugerido;

    public ListaPrecio getListaPrecios() {
        return listaPrecios;
    }

    public void setListaPrecios(ListaPrecio listaPrecios) {
        this.listaPrecios = listaPrecios;
    }

    public Producto getProducto() {
        return producto;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    public Float getCantidad() {
        return cantidad;
    }

    public void setCantidad(Float cantidad) {
        this.cantidad = cantidad;
    }

    public UnidadMedidaProducto getUnidadMedidaProducto() {
        return unidadMedidaProducto;
    }

    public void setUnidadMedidaProducto(UnidadMedidaProducto unidadMedidaProducto) {
        this.unidadMedidaProducto = unidadMedidaProducto;
    }

    public Float getPorcentajeDescuento() {
        return porcentajeDescuento;
    }

    public void setPorcentajeDescuento(Float porcentajeDescuento) {
        this.porcentajeDescuento = porcentajeDescuento;
    }

    public Float getDescuento() {
        return descuento;
    }

    public void setDescuento(Float descuento) {
        this.descuento = descuento;
    }

    public Integer get_Id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Float getPrecioSugerido() {
        return precioSugerido;
    }

    public void setPrecioSugerido(Float precioSugerido) {
        this.precioSugerido = precioSugerido;
    }

    /**
     * The constructor leaves _id null, so Pedido.addItem must set it before the item is keyed or
     * saved.
     */
    public PedidoItem(ListaPrecio listaPrecios, Producto producto, Float cantidad, UnidadMedidaProducto unidadMedidaProducto, Float porcentajeDescuento, Float descuento, Float precioSugerido) {
        this.listaPrecios = listaPrecios;
        this.producto = producto;
        this.cantidad = cantidad;
        this.unidadMedidaProducto = unidadMedidaProducto;
        this.porcentajeDescuento = porcentajeDescuento;
        this.descuento = descuento;
        this.precioSugerido = precioSugerido;
    }

    /**
     * Gives the quantity in base units: 3 of a unit with equivalence 12 gives 36.
     * Pedido.getUnidades sums these values.
     */
    public Float getUnidades(){
        return this.getCantidad() * this.getUnidadMedidaProducto().getEquivalencia();
    }

    /**
     * Multiplies quantity by precioSugerido with no discount applied; for example, 2 x 100 = 200.
     */
    public Float getSubtotal(){
        return this.getCantidad() * this.getPrecioSugerido();
    }

    /**
     * Sorts by descending _id: when the other item's id is larger this returns 1, which places
     * this item after it.
     */
    @Override
    public int compareTo(PedidoItem o) {
        return o.get_Id() > this.get_Id() ? 1 : -1;
    }
}
