/*
 * Holds one product's catalog data (codes, description, stock, unit, price, tax, discount and
 * fraction figures) as a plain bean, and replaces the local "producto" table with the products in
 * a JSON array. The import opens its own helper and writable database. It clears the table and
 * inserts one row per array element inside a single transaction, so a failure on any element
 * leaves the previous rows in place. The bean fields and the import share no state:
 * saveToDBfromJSON never reads or writes the instance's fields.
 */
package com.cytara.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cytara.mobile.helpers.FeedReaderDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Producto extends Modelo{

	private String codigo_producto;
	private String alternativo;
	private String descripcion;
	private Marca marca;
	private Rubro rubro;
	private Float existencia;
	private String unidad_predeterminada;
	private Float precio;
	/**
	 * Defaults to false, so an instance built with the empty or two-argument constructor prints as
	 * code plus description in toString.
	 */
	private Boolean esComboCodigos = false;
	private Float alicuota_iva;
	private Float impuesto_interno;
	private Float desc_max_permitido;
	private Float indice_frac;
	private Float coeficiente_frac;

	public Producto(){
		
	}	
	
	/**
	 * Sets only the code and description; every other field stays null, except esComboCodigos,
	 * which keeps its false default.
	 */
	public Producto(String codigo_producto, String descripcion){
		this.codigo_producto = codigo_producto;
		this.descripcion = descripcion;
	}

	/**
	 * Fills every field except marca and rubro, which stay null until their setters are called;
	 * passing null for esComboCodigos replaces the false default.
	 */
	public Producto(String codigo_producto, String alternativo,
			String descripcion, Float existencia, String unidad_predeterminada, Float precio, Boolean esComboCodigos,
			Float alicuota_iva, Float impuesto_interno,
			Float desc_max_permitido, Float indice_frac, Float coeficiente_frac) {
		super();
		this.codigo_producto = codigo_producto;
		this.alternativo = alternativo;
		this.descripcion = descripcion;
		this.existencia = existencia;
		this.unidad_predeterminada = unidad_predeterminada;
		this.precio = precio;
		this.esComboCodigos = esComboCodigos;
		this.alicuota_iva = alicuota_iva;
		this.impuesto_interno = impuesto_interno;
		this.desc_max_permitido = desc_max_permitido;
		this.indice_frac = indice_frac;
		this.coeficiente_frac = coeficiente_frac;
	}

	public String getCodigo_producto() {
		return codigo_producto;
	}

	public void setCodigo_producto(String codigo_producto) {
		this.codigo_producto = codigo_producto;
	}

	public String getAlternativo() {
		return alternativo;
	}

	public void setAlternativo(String alternativo) {
		this.alternativo = alternativo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}
	
	public Rubro getRubro() {
		return rubro;
	}

	public void setRubro(Rubro rubro) {
		this.rubro = rubro;
	}

	public Float getExistencia() {
		return existencia;
	}

	public void setExistencia(Float existencia) {
		this.existencia = existencia;
	}
	
	public String getUnidad_predeterminada() {
		return unidad_predeterminada;
	}

	public void setUnidad_predeterminada(String unidad_predeterminada) {
		this.unidad_predeterminada = unidad_predeterminada;
	}
	
	public Float getPrecio() {
		return precio;
	}

	public void setPrecio(Float precio) {
		this.precio = precio;
	}

	public Boolean getEsComboCodigos() {
		return esComboCodigos;
	}

	public void setEsComboCodigos(Boolean esComboCodigos) {
		this.esComboCodigos = esComboCodigos;
	}
	
	public Float getAlicuota_iva() {
		return alicuota_iva;
	}

	public void setAlicuota_iva(Float alicuota_iva) {
		this.alicuota_iva = alicuota_iva;
	}

	public Float getImpuesto_interno() {
		return impuesto_interno;
	}

	public void setImpuesto_interno(Float impuesto_interno) {
		this.impuesto_interno = impuesto_interno;
	}
	
	public Float getDesc_max_permitido() {
		return desc_max_permitido;
	}

	public void setDesc_max_permitido(Float desc_max_permitido) {
		this.desc_max_permitido = desc_max_permitido;
	}

	public Float getIndice_frac() {
		return indice_frac;
	}

	public void setIndice_frac(Float indice_frac) {
		this.indice_frac = indice_frac;
	}

	public Float getCoeficiente_frac() {
		return coeficiente_frac;
	}

	public void setCoeficiente_frac(Float coeficiente_frac) {
		this.coeficiente_frac = coeficiente_frac;
	}
	
	/**
	 * Example: codigo_producto "A10" and descripcion "Yerba" give "A10 Yerba", or just "A10" when
	 * esComboCodigos is true.
	 */
	@Override
	public String toString() {
		return (esComboCodigos ? codigo_producto : codigo_producto + " " + descripcion);
	} 

	/**
	 * Each element of JSONProductos must be a JSON object carrying all ten keys read below; a
	 * missing key makes get throw JSONException, and the transaction then rolls back through the
	 * finally block.
	 */
	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONProductos, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// One ContentValues is reused for every row; each pass puts the same ten keys, so every
		// value is overwritten and nothing carries over from the previous product.
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    // An empty where clause deletes all rows; because this runs inside the transaction,
		    // the deletion is undone if any later step fails.
		    db.delete("producto", "", null);

		    for (int i = 0; i < JSONProductos.length(); i++) {

		    	// A non-object element fails the cast with ClassCastException, which is not caught
		    	// here but still reaches the finally block, so the table is rolled back.
		    	JSONObject producto = (JSONObject) JSONProductos.get(i);
		
				// Values are stored in their JSON string form, so numbers arrive as decimal text
				// and a JSON null arrives as the text "null".
				values.put("codigo_producto", producto.get("codigo_producto").toString());
				values.put("alternativo", producto.get("alternativo").toString());
				// Adds a space after each period, e.g. "CAJA.X12" is stored as "CAJA. X12"; a
				// period that is already followed by a space ends up with two spaces.
				values.put("descripcion", producto.get("descripcion").toString().replace(".", ". "));
				values.put("existencia", producto.get("existencia").toString());
				values.put("unidad_predeterminada", producto.get("unidad_predeterminada").toString());
				values.put("alicuota_iva", producto.get("alicuota_iva").toString());
				values.put("impuesto_interno", producto.get("impuesto_interno").toString());
				values.put("desc_max_permitido", producto.get("desc_max_permitido").toString());
				values.put("indice_frac", producto.get("indice_frac").toString());
				values.put("coeficiente_frac", producto.get("coeficiente_frac").toString());
				
				// A row the table rejects throws and the whole import rolls back.
				db.insertOrThrow("producto", null, values);

		    }

		    // Reached only after every element was inserted, so endTransaction below commits only
		    // a complete import.
		    db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			// Wraps the database error in JSONException, so callers handle one checked exception
			// type for both malformed input and rejected rows.
			throw new JSONException(e.toString());
		}
		finally {
		    // Runs on success and on failure: endTransaction commits or rolls back depending on
		    // whether setTransactionSuccessful ran, and then the connection is closed.
		    db.endTransaction();
		    db.close();
		}
		
	}

	

}
