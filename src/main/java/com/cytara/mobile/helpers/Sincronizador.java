/*
 * Pushes locally stored pedidos, facturas, remitos and cobranzas to the server, and pulls server
 * tables into SQLite. Each outcome is shown on the ActivitySincronizar screen and saved as a row
 * in the sincronizacion table through saveSincToDB. Each public sync method reads the seller code
 * and credentials from the default SharedPreferences and skips the request when no seller code is
 * stored. Uploads mark rows as synced from a JSON array of per-row statuses. sincronizarTabla
 * hands the returned array to a Modelo, and the shared grupos map counts down how many tables of a
 * group are still pending.
 */
package com.cytara.mobile.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytara.mobile.ActivitySincronizar;
import com.cytara.mobile.R;
import com.cytara.mobile.model.Modelo;
import com.cytara.mobile.service.CobranzaService;
import com.cytara.mobile.service.PedidoService;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state between calls. usuarioLogeado is overwritten by each sync method, and grupos keeps
 * adding per-group counts, so counts from earlier calls on the same instance carry into later
 * ones. Every callback casts the passed Context to ActivitySincronizar to reach its views, so the
 * Context must be that activity.
 */
public class Sincronizador {
    private static final String PREF_UNAME = "Username";
    private static final String PREF_PASSWORD = "Password";
    private final String DefaultUnameValue = "";
    private String UnameValue;
    private final String DefaultPasswordValue = "";
    private String PasswordValue;
    /**
     * Every sync method overwrites this from the codigo_vendedor preference when it starts. The
     * sincronizarTabla callback reads the field when the callback runs, so it sees the value from
     * the most recent call, not necessarily the call that sent the request.
     */
    String usuarioLogeado;

    /**
     * Counts pending responses per group name for sincronizarTabla. A group's first response seeds
     * the entry with totalGrupo minus one, and each later response subtracts one. The response
     * that brings the entry to zero updates the group's widgets. Entries are never removed here,
     * so they last as long as this instance.
     */
    private Map<String, Integer> grupos = new HashMap<String, Integer>();


    /**
     * Needs no setup, because every input comes from the Context and the preferences at call time.
     */
    public Sincronizador() {
    }

    /**
     * Uploads the rows that PedidoService counts and serializes under code 0, posting them with
     * the seller's credentials to insertpedidos.php. It then marks each id the server accepted as
     * synced and shows the result on tvPedidos, pbPedidos and chkPedidos. With nothing pending it
     * shows the synced state without any request. The method returns at once, and every result
     * arrives later in the handler callbacks.
     */
    public void sincronizarPedidos(final Context appContext, final int version, final String sincId){
        // The default shared preferences are the only source of the seller code, login, password
        // and company fields sent with the request.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Describes the device for the server as manufacturer, model, release and the name from
        // Utilidades, joined by single spaces. It is built before the login check, although only
        // the request uses it.
        final String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();

        // A missing codigo_vendedor skips both the request and every widget change below, so
        // pbPedidos stays as the caller left it.
        usuarioLogeado = sharedPref.getString("codigo_vendedor",null);
        String username = sharedPref.getString("username",null);
        String contrasenia = sharedPref.getString("contrasenia",null);
        if ( usuarioLogeado != null ){
            // Taken before the request so that saveSincToDB can store the round-trip duration. It
            // is final because the anonymous handler reads it.
            final Date hora_inicio = new Date();
            // The arguments switch off the library's fixNoHttpResponseException option and set the
            // HTTP and HTTPS ports to 80 and 443.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            // A request is made only when the pending count is nonzero. Otherwise the else branch
            // shows the success state at once, so an empty queue never reaches the server.
            if(PedidoService.dbSyncCount(appContext, 0) != 0){
                // The rows pending under code 0 are sent as one JSON form field. The server
                // answers per row by id, and onSuccess matches on that id.
                params.put("pedidosJSON", PedidoService.composeJSONfromSQLite(appContext, 0));

                // When the company preferences are absent, empresa_id falls back to "1" and
                // empresa_pass to an empty string. usuario and passusuario are null if the login
                // keys are missing.
                params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
                params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
                params.put("usuario", username);
                params.put("passusuario", contrasenia);
                params.put("app_version", version);
                params.put("sinc_id",sincId);
                params.put("dispositivo",dispositivo);
                // ANDROID_ID is read from the secure settings provider through the context's
                // ContentResolver and is sent along with the device description.
                String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("android_id",android_id);

                // The post is asynchronous: this method returns right after queueing it. onSuccess
                // or onFailure runs later with appContext, hora_inicio and the captured final
                // strings.
                client.post(Utilidades.serverURL + "/insertpedidos.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                        // Starts empty, so a failed decode still reaches the JSON parse below,
                        // which then throws and takes the error branch.
                        String response = "";
                        try {
                            response = new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbPedidos).setVisibility(View.INVISIBLE);
                        // Update SQLite DB
                        try {
                            // The body must be a JSON array of objects that carry status and id.
                            // Any other body throws JSONException and falls into the catch; this
                            // includes the plain text 401 that the server sends for rejected
                            // credentials.
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                // Only the exact string "yes" marks a row, and any other status
                                // leaves that row's sync flag unchanged. For example,
                                // [{"id":"7","status":"yes"},{"id":"8","status":"no"}] updates row
                                // 7 only.
                                if(obj.get("status").toString().equals("yes")) {
                                    // The id is converted through toString and Integer.valueOf, so
                                    // it may arrive as text or as a number. A non-numeric id
                                    // raises NumberFormatException, which the JSONException catch
                                    // below does not handle.
                                    PedidoService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, appContext);
                                }
                            }
                            // Logs OK once the whole array has been walked, even if some entries
                            // were not "yes". The outcome of each row is kept only in its sync
                            // flag.
                            saveSincToDB(appContext, hora_inicio, new Date(), "PEDIDOS", "OK");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setText("PEDIDOS Sincronizados");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setTextColor(Color.BLUE);
                            ((ActivitySincronizar)appContext).findViewById(R.id.chkPedidos).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setText("PEDIDOS NO sincronizados (Ver)");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setTextColor(Color.RED);
                            // An exact body of 401 means the server rejected the user, password or
                            // company, and it gets its own message. Any other unparsable body
                            // shows the parser's message. On this path no row is written to the
                            // sincronizacion table, unlike in onFailure.
                            if (response.equals("401")){
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización PEDIDOS: No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // e is effectively final inside the catch, so the listener
                                        // can read its message whenever the label is tapped later.
                                        Toast.makeText(appContext,"Sincronización PEDIDOS: Ocurrió un error:" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            e.printStackTrace();

                        }
                    }

                    // Runs for non-2xx responses and for transport errors. Every branch turns the
                    // label red, makes it tappable and logs a row with the status code and a
                    // reason.
                    @Override
                    public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setText("PEDIDOS NO sincronizados (Ver)");
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setTextColor(Color.RED);
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbPedidos).setVisibility(View.INVISIBLE);
                        // Only 404 and 500 get specific messages. Any other code, for example 403
                        // or 502, and any failure without a response fall into the last branch as
                        // a connectivity problem.
                        if(statusCode == 404){
                            saveSincToDB(appContext, hora_inicio, new Date(), "PEDIDOS", "ERROR: statusCode=" + statusCode + " - Recurso no encontrado");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización PEDIDOS: Recurso no encontrado", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code is '500'
                        else if(statusCode == 500){
                            saveSincToDB(appContext, hora_inicio, new Date(), "PEDIDOS", "ERROR: statusCode=" + statusCode + " - Algo falló del lado del servidor");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización PEDIDOS: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code other than 404, 500
                        else{
                            // The logged text embeds the raw code, for example "ERROR:
                            // statusCode=503 - Error de comunicación!...". The table keeps the
                            // real status even though the message is generic.
                            saveSincToDB(appContext, hora_inicio, new Date(), "PEDIDOS", "ERROR: statusCode=" + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización PEDIDOS: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }else{
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setText("PEDIDOS Sincronizados");
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvPedidos)).setTextColor(Color.BLUE);
                ((ActivitySincronizar)appContext).findViewById(R.id.pbPedidos).setVisibility(View.INVISIBLE);
                ((ActivitySincronizar)appContext).findViewById(R.id.chkPedidos).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Follows the same flow as sincronizarPedidos, with the same insertpedidos.php endpoint and
     * pedidosJSON field. It works on the rows PedidoService counts and serializes under code 2 and
     * reports on tvFacturas, pbFacturas and chkFacturas. Its log rows use the name FACTURAS.
     */
    public void sincronizarFacturas(final Context appContext, final int version, final String sincId){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        final String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();

        usuarioLogeado = sharedPref.getString("codigo_vendedor",null);
        String username = sharedPref.getString("username",null);
        String contrasenia = sharedPref.getString("contrasenia",null);
        if ( usuarioLogeado != null ){
            final Date hora_inicio = new Date();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            // The same code 2 goes to dbSyncCount and composeJSONfromSQLite. The count that
            // decides whether to post therefore refers to the same selection that is sent.
            if(PedidoService.dbSyncCount(appContext, 2) != 0){
                params.put("pedidosJSON", PedidoService.composeJSONfromSQLite(appContext, 2));

                params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
                params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
                params.put("usuario", username);
                params.put("passusuario", contrasenia);
                params.put("app_version", version);
                params.put("sinc_id",sincId);
                params.put("dispositivo",dispositivo);
                String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("android_id",android_id);

                // Posts to the same endpoint as the pedidos upload. The payload differs only in
                // what composeJSONfromSQLite returns for code 2.
                client.post(Utilidades.serverURL + "/insertpedidos.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                        String response = "";
                        try {
                            response = new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbFacturas).setVisibility(View.INVISIBLE);
                        // Update SQLite DB
                        try {
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                if(obj.get("status").toString().equals("yes")) {
                                    // Accepted ids are flagged with value 1 through
                                    // PedidoService.updateSyncStatus, the same call the pedidos
                                    // upload uses.
                                    PedidoService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, appContext);
                                }
                            }
                            saveSincToDB(appContext, hora_inicio, new Date(), "FACTURAS", "OK");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setText("FACTURAS Sincronizadas");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setTextColor(Color.BLUE);
                            ((ActivitySincronizar)appContext).findViewById(R.id.chkFacturas).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setText("FACTURAS NO sincronizadas (Ver)");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setTextColor(Color.RED);
                            // As with pedidos, a 401 body gets the credentials message, and this
                            // parse-error path writes no sincronizacion row.
                            if (response.equals("401")){
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización FACTURAS: No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización FACTURAS: Ocurrió un error:" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            e.printStackTrace();

                        }
                    }

                    // Handles failures like sincronizarPedidos does, using the FACTURAS labels and
                    // views.
                    @Override
                    public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setText("FACTURAS NO sincronizadas (Ver)");
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setTextColor(Color.RED);
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbFacturas).setVisibility(View.INVISIBLE);
                        if(statusCode == 404){
                            saveSincToDB(appContext, hora_inicio, new Date(), "FACTURAS", "ERROR: statusCode=" + statusCode + " - Recurso no encontrado");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización FACTURAS: Recurso no encontrado", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code is '500'
                        else if(statusCode == 500){
                            saveSincToDB(appContext, hora_inicio, new Date(), "FACTURAS", "ERROR: statusCode=" + statusCode + " - Algo falló del lado del servidor");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización FACTURAS: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code other than 404, 500
                        else{
                            saveSincToDB(appContext, hora_inicio, new Date(), "FACTURAS", "ERROR: statusCode=" + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización FACTURAS: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }else{
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setText("FACTURAS Sincronizadas");
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvFacturas)).setTextColor(Color.BLUE);
                ((ActivitySincronizar)appContext).findViewById(R.id.pbFacturas).setVisibility(View.INVISIBLE);
                ((ActivitySincronizar)appContext).findViewById(R.id.chkFacturas).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uploads the rows PedidoService handles under code 3 to insertpedidos.php. It reports on
     * tvRemitos, pbRemitos and chkRemitos and logs under the name REMITOS.
     */
    public void sincronizarRemitos(final Context appContext, final int version, final String sincId){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        final String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();

        usuarioLogeado = sharedPref.getString("codigo_vendedor",null);
        String username = sharedPref.getString("username",null);
        String contrasenia = sharedPref.getString("contrasenia",null);
        if ( usuarioLogeado != null ){
            final Date hora_inicio = new Date();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            // Code 3 selects these rows for both the count and the JSON. A count of zero skips the
            // request and shows the synced state.
            if(PedidoService.dbSyncCount(appContext, 3) != 0){
                params.put("pedidosJSON", PedidoService.composeJSONfromSQLite(appContext, 3));

                params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
                params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
                params.put("usuario", username);
                params.put("passusuario", contrasenia);
                params.put("app_version", version);
                params.put("sinc_id",sincId);
                params.put("dispositivo",dispositivo);
                String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("android_id",android_id);

                client.post(Utilidades.serverURL + "/insertpedidos.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                        String response = "";
                        try {
                            response = new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbRemitos).setVisibility(View.INVISIBLE);
                        // Update SQLite DB
                        try {
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                if(obj.get("status").toString().equals("yes")) {
                                    // Confirmed rows get sync status 1 through PedidoService, as
                                    // in the other two PedidoService uploads.
                                    PedidoService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, appContext);
                                }
                            }
                            saveSincToDB(appContext, hora_inicio, new Date(), "REMITOS", "OK");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setText("REMITOS Sincronizados");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setTextColor(Color.BLUE);
                            ((ActivitySincronizar)appContext).findViewById(R.id.chkRemitos).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setText("REMITOS NO sincronizados (Ver)");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setTextColor(Color.RED);
                            // Parse errors are reported on screen only. A body of exactly 401 is
                            // singled out for the credentials message.
                            if (response.equals("401")){
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización REMITOS: No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización REMITOS: Ocurrió un error:" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setText("REMITOS NO sincronizados (Ver)");
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setTextColor(Color.RED);
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbRemitos).setVisibility(View.INVISIBLE);
                        if(statusCode == 404){
                            saveSincToDB(appContext, hora_inicio, new Date(), "REMITOS", "ERROR: statusCode=" + statusCode + " - Recurso no encontrado");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización REMITOS: Recurso no encontrado", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code is '500'
                        else if(statusCode == 500){
                            saveSincToDB(appContext, hora_inicio, new Date(), "REMITOS", "ERROR: statusCode=" + statusCode + " - Algo falló del lado del servidor");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización REMITOS: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code other than 404, 500
                        else{
                            saveSincToDB(appContext, hora_inicio, new Date(), "REMITOS", "ERROR: statusCode=" + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización REMITOS: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }else{
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setText("REMITOS Sincronizados");
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvRemitos)).setTextColor(Color.BLUE);
                ((ActivitySincronizar)appContext).findViewById(R.id.pbRemitos).setVisibility(View.INVISIBLE);
                ((ActivitySincronizar)appContext).findViewById(R.id.chkRemitos).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uploads pending cobranzas through CobranzaService to insertcobranzas.php as the
     * cobranzasJSON field, marks each confirmed id as synced and reports on tvCobranzas,
     * pbCobranzas and chkCobranzas. Unlike the three PedidoService uploads, it also logs an
     * unparsable body to the sincronizacion table. The on-screen message for that case is fixed
     * text without the parser's detail.
     */
    public void sincronizarCobranzas(final Context appContext, final int version, final String sincId){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Here the preferences are read before the device string is built. The order has no
        // effect, because neither depends on the other.
        usuarioLogeado = sharedPref.getString("codigo_vendedor",null);
        String username = sharedPref.getString("username",null);
        String contrasenia = sharedPref.getString("contrasenia",null);
        final String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();

        if ( usuarioLogeado != null ){
            final Date hora_inicio = new Date();
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            // CobranzaService takes no selection code, so its count alone decides whether a
            // request is made.
            if(CobranzaService.dbSyncCount(appContext) != 0){
                params.put("cobranzasJSON", CobranzaService.composeJSONfromSQLite(appContext));
                params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
                params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
                params.put("usuario", username);
                params.put("passusuario", contrasenia);
                params.put("app_version", version);
                params.put("sinc_id",sincId);
                params.put("dispositivo",dispositivo);
                String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("android_id",android_id);

                // Uses its own endpoint and field name. The response is parsed in the same
                // array-of-{id,status} form as the pedidos uploads.
                client.post(Utilidades.serverURL + "/insertcobranzas.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                        String response = "";
                        try {
                            response = new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbCobranzas).setVisibility(View.INVISIBLE);
                        // Update SQLite DB
                        try {
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = (JSONObject) arr.get(i);
                                if(obj.get("status").toString().equals("yes")) {
                                    // Confirmed cobranza ids are flagged with status 1 through
                                    // CobranzaService, not PedidoService.
                                    CobranzaService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, appContext);
                                }
                            }
                            saveSincToDB(appContext, hora_inicio, new Date(), "COBRANZAS", "OK");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setText("COBRANZAS Sincronizadas");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setTextColor(Color.BLUE);
                            ((ActivitySincronizar)appContext).findViewById(R.id.chkCobranzas).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // Written first on this path, so the log keeps the JSON error text
                            // before the screen is updated. For a 401 body, that text is the
                            // parser's message.
                            saveSincToDB(appContext, hora_inicio, new Date(), "COBRANZAS", "ERROR: " + e.getMessage());
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setText("COBRANZAS NO sincronizadas (Ver)");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setTextColor(Color.RED);
                            if (response.equals("401")){
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización COBRANZAS: No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                ((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The message is fixed; the detail is kept only in the log
                                        // row written above.
                                        Toast.makeText(appContext,"Sincronización COBRANZAS: Ocurrió un error!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setText("COBRANZAS NO sincronizadas (Ver)");
                        ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setTextColor(Color.RED);
                        ((ActivitySincronizar)appContext).findViewById(R.id.pbCobranzas).setVisibility(View.INVISIBLE);
                        // Splits the cases the same three ways as the other uploads: 404, 500, and
                        // everything else reported as a connectivity problem.
                        if(statusCode == 404){
                            saveSincToDB(appContext, hora_inicio, new Date(), "COBRANZAS", "ERROR: statusCode=" + statusCode + " - Recurso no encontrado");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización COBRANZAS: Recurso no encontrado", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code is '500'
                        else if(statusCode == 500){
                            saveSincToDB(appContext, hora_inicio, new Date(), "COBRANZAS", "ERROR: statusCode=" + statusCode + " - Algo falló del lado del servidor");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización COBRANZAS: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // When Http response code other than 404, 500
                        else{
                            saveSincToDB(appContext, hora_inicio, new Date(), "COBRANZAS", "ERROR: statusCode=" + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                            ((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(appContext,"Sincronización COBRANZAS: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }


                });
            }else{
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setText("COBRANZAS Sincronizadas");
                ((TextView)((ActivitySincronizar)appContext).findViewById(R.id.tvCobranzas)).setTextColor(Color.BLUE);
                ((ActivitySincronizar)appContext).findViewById(R.id.pbCobranzas).setVisibility(View.INVISIBLE);
                ((ActivitySincronizar)appContext).findViewById(R.id.chkCobranzas).setVisibility(View.VISIBLE);
            }
        }


    }
    /**
     * Downloads one server table by posting params plus credentials to serverURL + nombreServicio.
     * The returned JSON array goes to the Modelo to be stored for the current seller, and the
     * outcome is logged under nombreTabla. Several calls can share one nombreGrupo and one set of
     * views, with totalGrupo giving the group's number of calls. Only the response that drops the
     * group's grupos count to zero updates the progress bar and label. The caller's params object
     * is filled in place.
     */
    public void sincronizarTabla(final Context appContext,
                                 final Modelo tabla,
                                 final String nombreServicio,
                                 final String nombreGrupo,
                                 final String nombreTabla,
                                 final RequestParams params,
                                 final int idPB,
                                 final int idTV,
                                 final int idCHK,
                                 final Integer totalGrupo,
                                 final int version,
                                 final String sincId) {
        // The widgets are shown before the login check. With no seller code, the label and
        // progress bar stay visible and the group's count is never decremented.
        final Date hora_inicio = new Date();
        ((ActivitySincronizar)appContext).findViewById(idTV).setAlpha(1);
        ((ActivitySincronizar)appContext).findViewById(idTV).setVisibility(View.VISIBLE);
        ((ActivitySincronizar)appContext).findViewById(idPB).setVisibility(View.VISIBLE);

        final String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();

        // Credentials are read on each call, as in the upload methods, so each table request
        // carries the values stored at that moment.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        usuarioLogeado = sharedPref.getString("codigo_vendedor",null);
        String username = sharedPref.getString("username",null);
        String contrasenia = sharedPref.getString("contrasenia",null);
        // Without a seller code no request is made, and grupos is left untouched for this group.
        if ( usuarioLogeado != null ){
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // These fields are added to the caller's RequestParams. A params object reused for
            // several tables therefore carries them on each request.
            params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
            params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
            params.put("usuario", username);
            params.put("passusuario", contrasenia);
            // codigo_vendedor is sent only in these download requests. The uploads send user and
            // password but not the seller code.
            params.put("codigo_vendedor", usuarioLogeado);
            params.put("app_version", version);
            params.put("sinc_id",sincId);
            params.put("dispositivo",dispositivo);
            String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            params.put("android_id",android_id);

            // nombreServicio is appended directly to serverURL, so it must carry its own leading
            // slash, like "/insertpedidos.php" in the uploads.
            client.post(Utilidades.serverURL + nombreServicio, params, new AsyncHttpResponseHandler() {
                // When the response returned by REST has Http response code '200'
                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                    // As in the uploads, a body that fails to decode stays empty and makes the
                    // JSON parse below fail.
                    String response = "";
                    try {
                        response = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Cuenta las tablas pendientes del grupo; el grupo termina al llegar a cero
                    Integer cantGrupo = grupos.get(nombreGrupo);
                    // With totalGrupo 3, the first response finds no entry and stores 2, the
                    // second stores 1, and the third stores 0 and sets terminar. totalGrupo is
                    // unboxed on a group's first response, so it must not be null then.
                    if(cantGrupo != null) {
                        grupos.put(nombreGrupo, cantGrupo-1);
                    } else {
                        grupos.put(nombreGrupo, totalGrupo-1);
                    }
                    // A group's responses can arrive in any order. Success and failure both count
                    // down, so whichever arrives last sets the group's final widget state.
                    boolean terminar = grupos.get(nombreGrupo) == 0;

                    try {
                        // A body that is not an array, such as 401, goes to the catch before
                        // anything is saved for this table.
                        JSONArray arr = new JSONArray(response);
                        // Update SQLite DB
                        tabla.saveToDBfromJSON(appContext, arr, usuarioLogeado);
                        saveSincToDB(appContext, hora_inicio, new Date(), nombreTabla, "OK");
                        // Only the group's last response hides the progress bar and shows the
                        // group as synced; earlier responses only log. If an earlier table failed
                        // but the last one succeeded, the label ends up blue.
                        if(terminar) {
                            ((ActivitySincronizar)appContext).findViewById(idPB).setVisibility(View.INVISIBLE);
                            ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setText(nombreGrupo + " Sincronizados");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setTextColor(Color.BLUE);
                            ((ActivitySincronizar)appContext).findViewById(idCHK).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Every failed parse is logged under its own table name, whether or not it
                        // is the group's last response.
                        saveSincToDB(appContext, hora_inicio, new Date(), nombreTabla, "ERROR: "+ e.getMessage());
                        e.printStackTrace();
                        // The red label text uses the table name, while the toasts below use the
                        // group name.
                        if(terminar) {
                            ((ActivitySincronizar) appContext).findViewById(idPB).setVisibility(View.INVISIBLE);
                            ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setText(nombreTabla + " NO sincronizados (Ver)");
                            ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setTextColor(Color.RED);
                            // A body of exactly 401 gets the credentials message, and any other
                            // parse error gets a generic one.
                            if (response.equals("401")){
                                ((ActivitySincronizar)appContext).findViewById(idTV).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización " + nombreGrupo + ": No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                ((ActivitySincronizar)appContext).findViewById(idTV).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(appContext,"Sincronización " + nombreGrupo + ": Ocurrió un error!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        }
                    }


                }
                // When the response returned by REST has Http response code other than '200'
                @Override
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                    // Uses the same countdown as onSuccess, so a failed request still counts
                    // toward finishing the group.
                    Integer cantGrupo = grupos.get(nombreGrupo);
                    if(cantGrupo != null) {
                        grupos.put(nombreGrupo, cantGrupo-1);
                    } else {
                        grupos.put(nombreGrupo, totalGrupo-1);
                    }
                    boolean terminar = grupos.get(nombreGrupo) == 0;

                    // Only the last response turns the label red and hides the progress bar. The
                    // tap listener and the log row below are set on every failure. Because
                    // setOnClickListener replaces the previous listener, a later failure overrides
                    // an earlier one on the shared label.
                    if(terminar) {
                        ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setText(nombreTabla + " NO sincronizados (Ver)");
                        ((TextView)((ActivitySincronizar)appContext).findViewById(idTV)).setTextColor(Color.RED);
                        ((ActivitySincronizar)appContext).findViewById(idPB).setVisibility(View.INVISIBLE);
                    }
                    // When Http response code is '404'
                    if(statusCode == 404){
                        // The log text has spaces around the equals sign, unlike the statusCode=
                        // format of the upload handlers.
                        saveSincToDB(appContext, hora_inicio, new Date(), nombreTabla, "ERROR: statusCode = " + statusCode + " - Recurso no encontrado");
                        ((ActivitySincronizar)appContext).findViewById(idTV).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(appContext,"Sincronización " + nombreGrupo + ": Recurso no encontrado", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    // When Http response code is '500'
                    else if(statusCode == 500){
                        saveSincToDB(appContext, hora_inicio, new Date(), nombreTabla, "ERROR: statusCode = " + statusCode + " - Algo falló del lado del servidor");
                        ((ActivitySincronizar)appContext).findViewById(idTV).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(appContext,"Sincronización " + nombreGrupo + ": Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // When Http response code other than 404, 500
                    else{
                        saveSincToDB(appContext, hora_inicio, new Date(), nombreTabla, "ERROR: statusCode = " + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                        ((ActivitySincronizar)appContext).findViewById(idTV).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(appContext,"Sincronización " + nombreGrupo + ": Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }


    }
    /**
     * Records one sync attempt in the sincronizacion table. The row holds start and end times as
     * dd/MM/yyyy HH:mm:ss, the table or group name, the result text and the whole seconds between
     * start and end. Each call opens its own helper and database and closes the database after the
     * insert, so every handler above can call it independently.
     */
    public void saveSincToDB(Context appContext, Date hora_inicio, Date hora_fin, String tabla, String resultado) {
        ContentValues values = new ContentValues();
        // A new helper is created on every call. The write runs on whatever thread calls this
        // method; for the handlers, that is the thread delivering the callback.
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Calcular el tiempo transcurrido
        long diffInMs = hora_fin.getTime() - hora_inicio.getTime();
        // toSeconds truncates: 2750 ms becomes 2, and anything under 1000 ms becomes 0.
        long duracion = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

        // Registra el resultado de la sincronizacion
        values.put("hora_inicio", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(hora_inicio));
        // SimpleDateFormat uses the default locale and time zone, so stored times are local
        // wall-clock times. A new formatter for each value means no formatter instance is shared
        // between calls.
        values.put("hora_fin", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(hora_fin));
        values.put("tabla", tabla);
        values.put("resultado", resultado);
        values.put("duracion", duracion);
        // Passing null as the null-column hack works because values always holds five columns, so
        // the insert never needs an empty row.
        db.insert("sincronizacion", null, values);
        // Closes the database this method opened. The helper is not kept after the call.
        db.close(); // Closing database connection

    }
}
