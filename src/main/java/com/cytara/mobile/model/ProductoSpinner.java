package com.cytara.mobile.model;

/**
 * A product as a spinner entry: only its code and description.
 */
public class ProductoSpinner {

	private String codigo;
	private String descripcion;

	public ProductoSpinner(String codigo, String descripcion){
		this.codigo = codigo;
		this.descripcion = descripcion;
	}

	/**
	 * Shown by the ArrayAdapter, e.g. "A12" and "Aceite" give "A12 Aceite", as Producto shows it.
	 */
	@Override
	public String toString() {
		return codigo + " " + descripcion;
	}
}
