/*
 * Lists the locally stored cobranzas for the company id passed in the intent, and uploads the
 * unsent ones to the server. onCreate first requires a vendor code in shared preferences and sends
 * the user to the login screen if it is missing. It then fills the list through
 * popularListaOrdenada, which the sort options, the search box and the hide-closed toggle all call
 * again with a new ORDER BY fragment or search text. The adapter's getView reads each row from the
 * list's own cursor and offers deletion only for unsent rows. sincronizarCobranzasSolamente posts
 * the pending rows as JSON, marks each row the server accepts as synced, logs the run and reopens
 * this screen with the same company id so the list shows the new states.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytara.mobile.helpers.Sincronizador;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.service.CobranzaService;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListaCobranzas extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private SearchView searchView;
    /**
     * Read from the "id_empresa" intent extra and passed to the database query, to every
     * ActivityCobranza launch and to each relaunch of this screen, so the company filter survives
     * those round trips.
     */
    Integer id_empresa;
    /**
     * Vendor code from shared preferences; onCreate stops early when it is null, and the sync
     * method reloads it.
     */
    private String usuarioLogeado;
    /**
     * Assigned in onCreateOptionsMenu and read in onOptionsItemSelected to toggle its checkbox.
     */
    private android.view.MenuItem ocultarCobranzasMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_lista_cobranzas);

        // The extra is required, because the comparison with 2 unboxes the Integer.
        id_empresa = (Integer) getIntent().getSerializableExtra("id_empresa");
        if (id_empresa == 2) {
            setTitle("Otros Cobros");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado  = sharedPref.getString("codigo_vendedor", null);
        String empresa = sharedPref.getString("nombre_empresa", null);
        // The return after finish() keeps the rest of onCreate (toolbar, query, menu) from running
        // without a logged-in vendor.
        if (usuarioLogeado==null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);

            startActivity(intent);
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sincroniza si el intent lo pide
        Boolean sincronizarAlCerrar = getIntent().getSerializableExtra("sincronizar") != null;
        // Any non-null "sincronizar" extra, whatever its value, starts an upload as the screen
        // opens; the relaunch after a successful sync carries only id_empresa, so it does not sync
        // again.
        if (sincronizarAlCerrar) {
            sincronizarCobranzasSolamente(this);
        }

        // Desde el archivo .xml
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean notificarNuevas = mPrefs.getBoolean("notifica_novedades_no_leidas", false);
        Boolean notificarCobranzas = mPrefs.getBoolean("notifica_cobranzas_no_sinc", false);
        Boolean sincronizarSiempre = mPrefs.getBoolean("sincroniza_al_iniciar", false);
        // When this preference is set, neither the pending-status toast nor the sync button's
        // click listener is installed.
        Boolean sincronizoAlGuardar = mPrefs.getBoolean("sincroniza_al_guardar", false);

        // The first load shows the newest cobranzas first, with no search text.
        popularListaOrdenada("fecha_creacion DESC", "");
        Utilidades.armarMenu(this,this, usuarioLogeado, empresa);

        if (notificarCobranzas && !sincronizoAlGuardar){
            // The toast text is the pending-sync status that CobranzaService builds.
            Toast.makeText(getApplicationContext(), CobranzaService.getSyncStatus(this), Toast.LENGTH_LONG).show();
        }
        if (!sincronizoAlGuardar) {
            // The button only shows a Snackbar, and the upload starts only when its "Aceptar"
            // action is tapped, which acts as a confirmation step.
            FloatingActionButton fab = findViewById(R.id.fabSync2);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Sincronizar COBRANZAS!", Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.YELLOW)
                            .setAction("Aceptar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sincronizarCobranzasSolamente(ActivityListaCobranzas.this);
                                }
                            }).show();
                }
            });
        }
    }

    // tap back del teléfono deshabilitado
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the activity's default back handling, so
        // this screen is left only through its menus.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * orden is a raw ORDER BY fragment such as "fecha_creacion DESC". Each call builds a new
     * cursor and adapter, closing the previous adapter's cursor, and the closed-cobranzas filter
     * comes from the static Utilidades flag.
     */
    public void popularListaOrdenada(String orden, String buscarstring) {
        // The flag is static in Utilidades, so the hide-closed choice is shared by every instance
        // and kept when the screen is relaunched.
        boolean soloPendientes = Utilidades.ocultarCobranzasCerradas;
        Cursor cobranzasCursor = CobranzaService.getAllFromDB(getApplicationContext(), soloPendientes, orden, buscarstring, id_empresa);
        final ListView lvItems = findViewById(R.id.listaCobranzas);
        // The old adapter is detached before its cursor is closed, so the list never draws from a
        // closed cursor; on the first call there is no adapter and nothing is closed.
        CursorAdapter anterior = (CursorAdapter) lvItems.getAdapter();
        lvItems.setAdapter(null);
        if (anterior != null) {
            anterior.getCursor().close();
        }
        ActivityListaCobranzas.CobranzasCursorAdapter cobranzasAdapter = new ActivityListaCobranzas.CobranzasCursorAdapter(this, cobranzasCursor);
        lvItems.setAdapter(cobranzasAdapter);
        // The id passed here is the row's "_id" value, which CursorAdapter reports as the item id,
        // so the full Cobranza is loaded by that key and opened for editing with the company id.
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityListaCobranzas.this, ActivityCobranza.class);
                Cobranza miCobranza = CobranzaService.getCobranzaFromDB(ActivityListaCobranzas.this, id);
                intent.putExtra("miCobranza", miCobranza);
                intent.putExtra("vienedelistacobranzas", true);
                intent.putExtra("id_empresa", id_empresa);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_cobranzas, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ocultarCobranzasMenuItem = menu.findItem(R.id.action_ocultar_cerrados);
        // The checkbox starts from the static flag, so it matches the filter that the current list
        // already uses.
        ocultarCobranzasMenuItem.setChecked(Utilidades.ocultarCobranzasCerradas);

        MenuItem searchMenuItem = menu.findItem(R.id.action_buscar);

        searchView = (SearchView) searchMenuItem.getActionView();
        // Uses this activity's searchable configuration from the manifest.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default action, since
                // filtering already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change re-queries in date order; clearing the box passes "" and
                // restores the full list.
                popularListaOrdenada("fecha_creacion DESC", query);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The sort options pass an empty search string, so any text typed in the search box is
            // no longer applied after re-sorting.
            case R.id.action_ordenar_fecha:
                popularListaOrdenada("fecha_creacion DESC", "");
                return true;
            case R.id.action_ordenar_nombre:
                popularListaOrdenada("razon_social ASC", "");
                return true;
            case R.id.action_ordenar_importe:
                popularListaOrdenada("total DESC", "");
                return true;
            case R.id.action_ocultar_cerrados:
                // The checkable item is not toggled automatically, so its state is flipped here
                // and then copied to the static flag before the list is reloaded.
                ocultarCobranzasMenuItem.setChecked(!ocultarCobranzasMenuItem.isChecked());
                Utilidades.ocultarCobranzasCerradas = (ocultarCobranzasMenuItem.isChecked());
                popularListaOrdenada("fecha_creacion DESC", "");
                return true;
            case R.id.action_reporte:
                Intent intent = new Intent(this, ActivityReporteCobranzas.class);
                startActivity(intent);
                return true;
            case R.id.action_nueva_cobranza:
                Intent intentNuevo = new Intent(this, ActivityCobranza.class);
                intentNuevo.putExtra("id_empresa", id_empresa);
                startActivity(intentNuevo);
                return true;
            case R.id.action_home:
                Intent intentHome = new Intent(this, ActivityHome.class);
                startActivity(intentHome);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * getView is overridden completely and fills rows by itself, so the empty bindView is never
     * what binds data; newView only inflates the row layout.
     */
    public class CobranzasCursorAdapter extends CursorAdapter {

        public CobranzasCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_lista_cobranzas, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only a missing view is inflated.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_lista_cobranzas, parent, false);
            }

            ListView lvItems = findViewById(R.id.listaCobranzas);
            // On a CursorAdapter, getItemAtPosition moves the shared cursor to this position and
            // returns it, so every column read below belongs to this row.
            Cursor cursor = (Cursor) lvItems.getItemAtPosition(position);

            final Integer currentId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            final String razonSocial = cursor.getString(cursor.getColumnIndexOrThrow("razon_social"));
            final String num_recibo = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("recibo_numero")));
            // A value of 1 in "sync" means the server has accepted the row; any other value counts
            // as unsent.
            boolean isSync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
            final String importe = Utilidades.formateado(cursor.getFloat(cursor.getColumnIndexOrThrow("total")));
            final String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));

            // The pattern follows the text that java.util.Date.toString() produces, and Locale.US
            // is needed to parse English day and month names. If parsing fails, date keeps the
            // current time, so the row shows today's date.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
            Date date = new Date();
            try {
                date = format.parse(fecha);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            LinearLayout cajaFecha = (LinearLayout) convertView.findViewById(R.id.cajaFecha);
            final ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.delete_pedido_img);
            TextView lineaCliente = (TextView) convertView.findViewById(R.id.lineaCliente);
            TextView lineaFecha1 = (TextView) convertView.findViewById(R.id.lineaFecha1);
            TextView lineaFecha2 = (TextView) convertView.findViewById(R.id.lineaFecha2);
            TextView lineaFecha3 = (TextView) convertView.findViewById(R.id.lineaFecha3);
            TextView lineaTotal = (TextView) convertView.findViewById(R.id.lineaTotal);
            ImageView syncroImg = (ImageView) convertView.findViewById(R.id.syncroImg);
            TextView lineaEstado = (TextView) convertView.findViewById(R.id.lineaEstado);

            // The date is split into three parts for the three-line date box: day, upper-cased
            // month, and year.
            final String day = (String) android.text.format.DateFormat.format("dd", date);
            String month = (String) android.text.format.DateFormat.format("MMM", date);
            final String year = (String) android.text.format.DateFormat.format("yyyy", date);
            month = month.toUpperCase();

            lineaFecha1.setText(day);
            // Only the first three characters of the month are shown, so the formatted month must
            // have at least three characters.
            lineaFecha2.setText(month.substring(0, 3));
            lineaFecha3.setText(year);

            lineaTotal.setText("$ " + importe);
            // For example, recibo_numero 15 and razon_social "Cliente X" give "NumRec: 15 -
            // Cliente X".
            lineaCliente.setText("NumRec: " + num_recibo + " - " + razonSocial);

            // Synced rows show a check icon and hide the delete icon. INVISIBLE also blocks clicks
            // on a recycled view whose listener was set for an unsent row.
            if (isSync) {
                syncroImg.setBackgroundResource(R.mipmap.check_mark_64);
                cajaFecha.setBackgroundColor(getResources().getColor(R.color.boton_volver_suave));
                deleteImageView.setVisibility(View.INVISIBLE);
                lineaEstado.setText("Sincronizada");
            } else {
                cajaFecha.setBackgroundColor(getResources().getColor(R.color.boton_accion2));
                lineaEstado.setText("Sin Enviar");
                deleteImageView.setVisibility(View.VISIBLE);
                syncroImg.setBackgroundResource(R.mipmap.refresh_64);
                // The delete listener is attached only to unsent rows, and it captures this row's
                // id and name.
                deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ActivityListaCobranzas.this).create();
                        alertDialog.setTitle("Eliminar Cobranza ?");
                        alertDialog.setMessage("Confirma la eliminación definitiva de la Cobranza de " + razonSocial + " ?");
                        alertDialog.setIcon(android.R.drawable.ic_menu_delete);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is deleted by its "_id". A fresh instance of this screen
                                // is then started with the same company id, and its onCreate
                                // queries the list again.
                                CobranzaService.deleteCobranzaFromDB(ActivityListaCobranzas.this, currentId);
                                Intent intent = new Intent(ActivityListaCobranzas.this, ActivityListaCobranzas.class);
                                intent.putExtra("id_empresa", id_empresa);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
            return convertView;
        }
    }

    // mostrar el reporte de cobranzas
    public void verTotales(View view) {
        Intent intent = new Intent(this, ActivityReporteCobranzas.class);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer selections are handled by the shared menu logic in Utilidades.
        return Utilidades.onclickMenu(item, this);
    }

    /**
     * contexto supplies the preferences, dialog and toasts. Nothing is sent when there are no
     * pending rows. Otherwise the request runs asynchronously, and its callbacks hide the dialog,
     * update sync flags and write a log entry for the run.
     */
    public void sincronizarCobranzasSolamente(Context contexto) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contexto);
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);

        String userAuth = sharedPref.getString("username", null);
        String passAuth = sharedPref.getString("contrasenia",null);
        // A new random id is made on every call and sent as sinc_id.
        String uniqueID = UUID.randomUUID().toString();
        // The device string joins manufacturer, model, Android release and the version name from
        // Utilidades, separated by spaces.
        String dispositivo = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE + " " + Utilidades.nombreVersionAndroid();

        final Context context = contexto;
        final ProgressDialog prgDialog;
        prgDialog = new ProgressDialog(context);
        prgDialog.setMessage("Sincronizando COBRANZAS. Por favor espere ...");
        prgDialog.setCancelable(false);
        // The start time is saved with the end time in every log entry that this run writes.
        final Date hora_inicio = new Date();

        // The arguments are the library's fixNoHttpResponseException flag, the HTTP port and the
        // HTTPS port.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();

        // Invoke RESTful Web Service with Http parameters
        if (CobranzaService.dbSyncCount(context) != 0) {
            prgDialog.show();
            // The JSON of pending rows is built from the local SQLite data.
            params.put("cobranzasJSON", CobranzaService.composeJSONfromSQLite(context));
            // Company credentials come from preferences, with "1" and "" as defaults when they are
            // not stored.
            params.put("empresa_id", sharedPref.getString("empresa_id", "1"));
            params.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
            params.put("usuario", userAuth);
            params.put("passusuario", passAuth);
            // versión del apk
            params.put("app_version", 6300);
            params.put("sinc_id", uniqueID);
            params.put("dispositivo", dispositivo);
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("android_id", android_id);
            client.post(Utilidades.serverURL +"/insertcobranzas.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                    String response = "";
                    try {
                        // UTF-8 is always supported, so in practice the catch never runs; if it
                        // did, response would stay "" and the JSON parse below would fail.
                        response = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Hide Progress Dialog
                    prgDialog.hide();
                    try {
                        // The body is expected to be an array of objects with "id" and "status".
                        // For example, [{"id":"7","status":"yes"},{"id":"8","status":"no"}] marks
                        // only row 7 as synced, and row 8 stays pending for the next upload.
                        JSONArray arr = new JSONArray(response);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            if (obj.get("status").toString().equals("yes")) {
                                CobranzaService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, context);
                            }
                        }
                        // The run is logged as OK once the array parses, even if some rows were
                        // not accepted.
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), "COBRANZAS","OK");
                        Toast.makeText(context, "Sincronización COBRANZAS completa!", Toast.LENGTH_LONG).show();
                        // Reopening the screen with the same company id reloads the list so the
                        // new sync states appear.
                        Intent intent = new Intent(context,ActivityListaCobranzas.class);
                        intent.putExtra("id_empresa", id_empresa);
                        startActivity(intent);

                    } catch (JSONException e) {
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), "COBRANZAS","ERROR: " + e.getMessage());
                        // Any body that is not a JSON array lands here. A body of exactly "401" is
                        // shown as a rejected user, password or company.
                        if (response.equals("401")) {
                            Toast.makeText(context, "Sincronización COBRANZAS: No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Sincronización COBRANZAS: Ocurrió un error!", Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                    }
                }

                // Cuando la respuesta es un error de servidor o de comunicación
                @Override
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                    // Hide Progress Dialog
                    prgDialog.hide();

                    // Non-2xx replies and connection errors come here; a request that got no reply
                    // at all falls through to the connection-error branch.
                    if (statusCode == 404) {
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), "COBRANZAS","ERROR: statusCode=" + statusCode + " -  Recurso no encontrado");
                        Toast.makeText(context, "Sincronización COBRANZAS: Recurso no encontrado", Toast.LENGTH_LONG).show();
                    } else if (statusCode == 500) {
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), "COBRANZAS","ERROR: statusCode=" + statusCode + " - Algo falló del lado del servidor");
                        Toast.makeText(context, "Sincronización COBRANZAS: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                    } else {
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), "COBRANZAS","ERROR: statusCode=" + statusCode + " - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                        Toast.makeText(context, "Sincronización COBRANZAS: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(context, "No hay COBRANZAS para sincronizar!", Toast.LENGTH_LONG).show();
        }
    }
}
