package com.cytara.mobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Servicio local de autenticación
 *
 */

public class UserService {


	/**
	 * Las claves del usuario y de la empresa se guardan como "sal:hash" (PBKDF2 con una sal al azar
	 * por clave), nunca en claro. Con sal null se crea una nueva.
	 */
	private static String hashClave(String clave, String sal) {
		try {
			if (sal == null) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				sal = Base64.encodeToString(bytes, Base64.NO_WRAP);
			}
			PBEKeySpec spec = new PBEKeySpec(clave.toCharArray(), Base64.decode(sal, Base64.NO_WRAP), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return sal + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Compara la clave ingresada con la guardada por hashClave, usando la sal guardada.
	 */
	private static boolean claveValida(String clave, String guardada) {
		int separador = guardada == null ? -1 : guardada.indexOf(':');
		return separador > 0 && MessageDigest.isEqual(
				hashClave(clave, guardada.substring(0, separador)).getBytes(), guardada.getBytes());
	}

	/**
	 * Login local para validar el ingreso sin conexión.
	 */
	public static User loginLocal(Context appContext, String username, String contrasenia, String clave_acceso, Integer empresa_id, String pass_empresa){

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				"_id",
				"username",
				"contrasenia",
				"empresa_pass",
				"codigo_vendedor",
				"nombre_vendedor",
				"email",
				"empresa_id",
				"nombre_empresa",
				"config_muestraDesc",
				"modulo_facturacion",
				"cond_iva",
				"cuit",
				"iibb",
				"fecha_inicio_actividad"

		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				"username DESC";

		// Filter results by user and company; both keys are checked against their stored hashes
		String selection = "username = ? AND "+
				"empresa_id = ?";
		String[] selectionArgs = { username, empresa_id.toString() };

		Cursor cursor = db.query(
				"user",   // The table to query
				projection,             // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		User authUser = null;
		if (cursor.moveToNext()
				&& claveValida(contrasenia, cursor.getString(cursor.getColumnIndexOrThrow("contrasenia")))
				&& claveValida(pass_empresa, cursor.getString(cursor.getColumnIndexOrThrow("empresa_pass")))) {
			 authUser =   new User(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
					,username
					, cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor"))
					, cursor.getString(cursor.getColumnIndexOrThrow("nombre_vendedor"))
					, cursor.getString(cursor.getColumnIndexOrThrow("email"))
					, contrasenia
					, ""
					, cursor.getInt(cursor.getColumnIndexOrThrow("empresa_id"))
					,cursor.getString(cursor.getColumnIndexOrThrow("nombre_empresa"))
					,cursor.getInt(cursor.getColumnIndexOrThrow("config_muestraDesc"))
					,cursor.getInt(cursor.getColumnIndexOrThrow("modulo_facturacion"))
					,cursor.getString(cursor.getColumnIndexOrThrow("cond_iva"))
					,cursor.getString(cursor.getColumnIndexOrThrow("cuit"))
					,cursor.getString(cursor.getColumnIndexOrThrow("iibb"))
					,cursor.getString(cursor.getColumnIndexOrThrow("fecha_inicio_actividad"))
			);
			}
		cursor.close();
		db.close();

		return authUser;
	}

	public static User getUser(Context appContext){
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				"_id",
				"username",
				"contrasenia",
				"codigo_vendedor",
				"nombre_vendedor",
				"email",
				"empresa_id",
				"nombre_empresa",
				"config_muestraDesc",
				"modulo_facturacion",
				"cond_iva",
				"cuit",
				"iibb",
				"fecha_inicio_actividad"

		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				"username DESC";


		Cursor cursor = db.query(
				"user",   // The table to query
				projection,             // The array of columns to return (pass null to get all)
				null,              // The columns for the WHERE clause
				null,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);
		User authUser = null;
		if (cursor.moveToNext()) {
			authUser =   new User(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
					,cursor.getString(cursor.getColumnIndexOrThrow("username"))
					, cursor.getString(cursor.getColumnIndexOrThrow("codigo_vendedor"))
					, cursor.getString(cursor.getColumnIndexOrThrow("nombre_vendedor"))
					, cursor.getString(cursor.getColumnIndexOrThrow("email"))
					, cursor.getString(cursor.getColumnIndexOrThrow("contrasenia"))
					,""
					, cursor.getInt(cursor.getColumnIndexOrThrow("empresa_id"))
					,cursor.getString(cursor.getColumnIndexOrThrow("nombre_empresa"))
					,cursor.getInt(cursor.getColumnIndexOrThrow("config_muestraDesc"))
					,cursor.getInt(cursor.getColumnIndexOrThrow("modulo_facturacion"))
					,cursor.getString(cursor.getColumnIndexOrThrow("cond_iva"))
					,cursor.getString(cursor.getColumnIndexOrThrow("cuit"))
					,cursor.getString(cursor.getColumnIndexOrThrow("iibb"))
					,cursor.getString(cursor.getColumnIndexOrThrow("fecha_inicio_actividad"))
			);
		}

		cursor.close();
		db.close();
		return authUser;
	}

	/**
	 * Valida si existe un usuario para verificar si se puede ingresar sin conexión.
	 */
	public static boolean existeUsuarioLocal(Context appContext,String username,Integer empresa_id){
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				"username",
				"empresa_id"
		};
		// Filter results by company and username
		String selection = "empresa_id = ? AND " +"username = ?";

		String[] selectionArgs = {empresa_id.toString(),username };

		Cursor cursor = db.query(
				"user",   // The table to query
				projection,             // The array of columns to return (pass null to get all)
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				null               // The sort order
		);
		boolean existeUsuario = false;
		if (cursor.moveToNext()) {
			existeUsuario = true;
		}

		cursor.close();
		db.close();
		return existeUsuario;
	}

	/**
	 * Limpia la tabla user e importa el user con la configuracion para una empresa, tambien recibe los datos del login y la conexión.
	 * @throws JSONException
	 */
	public static User importarDeJSON(Context appContext, JSONObject jsonUser,String username,String contrasenia,String clave_acceso,Integer empresa_id,String empresa_pass) throws JSONException {
		SQLiteDatabase db = new FeedReaderDbHelper(appContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		User miUser = null;
		try {
			if (jsonUser.getString("_id") != null) {

				miUser = new User(Integer.parseInt(jsonUser.get("_id").toString()),
						username, jsonUser.get("codigo_vendedor").toString(), jsonUser.get("nombre_vendedor").toString(), jsonUser.get("email").toString(), contrasenia, clave_acceso, empresa_id, jsonUser.get("nombre_empresa").toString(),
						Integer.parseInt(jsonUser.get("config_muestraDesc").toString()),
						Integer.parseInt(jsonUser.get("modulo_facturacion").toString()),
						jsonUser.get("cond_iva").toString(),
						jsonUser.get("cuit").toString(),
						jsonUser.get("iibb").toString(),
						jsonUser.get("fecha_inicio_actividad").toString()
						);
				try {
					db.beginTransaction();
					db.delete("user", "", null);
					values.put("_id", Integer.valueOf(jsonUser.get("_id").toString()));
					values.put("username", username);
					values.put("contrasenia", hashClave(contrasenia, null));
					values.put("clave_acceso", clave_acceso);
					values.put("codigo_vendedor", jsonUser.get("codigo_vendedor").toString());
					values.put("nombre_vendedor", jsonUser.get("nombre_vendedor").toString());
					values.put("email", jsonUser.get("email").toString());
					values.put("empresa_id", empresa_id);
					values.put("nombre_empresa", jsonUser.get("nombre_empresa").toString());
					values.put("empresa_pass", hashClave(empresa_pass, null));
					values.put("config_muestraDesc", jsonUser.get("config_muestraDesc").toString());
					values.put("modulo_facturacion", jsonUser.get("modulo_facturacion").toString());
					values.put("cond_iva", jsonUser.get("cond_iva").toString());
					values.put("cuit", jsonUser.get("cuit").toString());
					values.put("iibb", jsonUser.get("iibb").toString());
					values.put("fecha_inicio_actividad", jsonUser.get("fecha_inicio_actividad").toString());
					db.insertOrThrow("user", null, values);
					db.setTransactionSuccessful();
					miUser.setDispositivo_habilitado(Integer.parseInt(jsonUser.get("dispositivo_habilitado").toString()));
					miUser.setConfig_empresa(jsonUser.get("configuracion_empresa").toString());
				} catch (SQLException ex) {
					// Sin el usuario guardado no hay ingreso sin conexión: el error llega al login.
					throw ex;
				} finally {
					db.endTransaction();
				}

			}
		} finally {
			db.close();
		}

		return miUser;
	}
}
