/*
 * Holds a client branch's identity and contact data, and rebuilds the local "sucursal" table from
 * a JSON array. The import clears the table and inserts one row per element inside a single
 * transaction, so an error on any element restores the earlier rows. Database errors reach callers
 * as JSONException. The bean's fields and the import share no state.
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

public class Sucursal extends Modelo{

	private String codigo_cliente;
	private String codigo_sucursal;
	private String razon_social;
	private String telefono;
	private String direccion;
	private String localidad;
	private String cuit;

	public Sucursal(){
		
	}	
	
	/**
	 * The parameter order puts direccion and localidad before telefono, unlike the field order, so
	 * callers must pass the arguments in this order.
	 */
	public Sucursal(String codigo_cliente, String codigo_sucursal, String razon_social, String direccion, String localidad, String telefono, String cuit){
		this.codigo_cliente = codigo_cliente;
		this.codigo_sucursal = codigo_sucursal;
		this.razon_social = razon_social;
		this.direccion = direccion;
		this.localidad = localidad;
		this.telefono = telefono;
		this.cuit = cuit;
	}	
	

	public String getCodigo_cliente() {
		return codigo_cliente;
	}

	public void setCodigo_cliente(String codigo_cliente) {
		this.codigo_cliente = codigo_cliente;
	}

	public String getCodigo_sucursal() {
		return codigo_sucursal;
	}

	public void setCodigo_sucursal(String codigo_sucursal) {
		this.codigo_sucursal = codigo_sucursal;
	}

	public String getRazon_social() {
		return razon_social;
	}

	public void setRazon_social(String razon_social) {
		this.razon_social = razon_social;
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
	 * Branch code "0" shows razon_social alone, and any other code is used as a prefix, e.g. "3"
	 * and "Centro Sur" give "3 Centro Sur". Because the literal comes first, a null
	 * codigo_sucursal takes the prefixed form ("null Centro Sur") instead of throwing.
	 */
	@Override
	public String toString() {
		return ("0".equals(codigo_sucursal) ? razon_social : codigo_sucursal + " " + razon_social);
	}

	@Override
	public void saveToDBfromJSON(Context appContext, JSONArray JSONSucursales, String codigo_vendedor) throws JSONException {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Reused across iterations; every pass overwrites all seven keys.
		ContentValues values = new ContentValues(); 

		try {

		    db.beginTransaction();
		    db.delete("sucursal", "", null);

		    for (int i = 0; i < JSONSucursales.length(); i++) {

		    	// Each element must be a JSON object with all seven keys; a missing key makes get
		    	// throw JSONException, and the transaction rolls back.
		    	JSONObject sucursal = (JSONObject) JSONSucursales.get(i);
		
				values.put("codigo_cliente", sucursal.get("codigo_cliente").toString());
				values.put("codigo_sucursal", sucursal.get("codigo_sucursal").toString());
				values.put("razon_social", sucursal.get("razon_social").toString());
				values.put("direccion", sucursal.get("direccion").toString());
				values.put("localidad", sucursal.get("localidad").toString());
				values.put("cuit", sucursal.get("cuit").toString());
				values.put("telefono", sucursal.get("telefono").toString());
				
				// A row the table rejects throws and the whole import rolls back.
				db.insertOrThrow("sucursal", null, values);

		    }

		    db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			throw new JSONException(e.toString());
		}
		finally {
		    // endTransaction commits only if setTransactionSuccessful ran; the database is closed
		    // on both paths.
		    db.endTransaction();
		    db.close();
		}
		
	}
	
}
