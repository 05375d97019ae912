/*
 * Lists one kind of document from the local database and sends the unsent ones to the server:
 * Pedidos by default, Facturas for type 2 and Remitos for type 3. onCreate reads the type from the
 * intent, sends the user to login when no seller code is stored, and fills the list.
 * popularListaOrdenada is the one path that re-queries PedidoService and swaps the cursor adapter;
 * the options menu and the search box call it with an ORDER BY text and a filter text. The
 * hide-closed flag lives in the static Utilidades.ocultarPedidosCerrados, so its value outlives
 * this activity. sincronizarPedidosSolamente posts the pending rows as JSON, marks each row the
 * server accepts as synced, logs the attempt through Sincronizador and opens this list again.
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
import com.cytara.mobile.service.PedidoService;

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

/**
 * Implements the navigation drawer listener so that drawer item clicks are passed on to
 * Utilidades.onclickMenu.
 */
public class ActivityListaPedidos extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Seller code read from the default preferences; null means nobody is logged in. It is read
     * again at the start of every sync.
     */
    private String usuarioLogeado;
    private String nombreTipo = "Pedido";
    /**
     * Plural label used for the toolbar title and the toasts, and upper-cased as the label of sync
     * log rows, for example "FACTURAS".
     */
    private String nombreTipoPlural = "Pedidos";
    /**
     * Document type that filters every PedidoService query and is forwarded in every intent this
     * list starts: 0 when the intent has none, 2 for Facturas, 3 for Remitos.
     */
    private Integer tipoComprobantes;
    private SearchView searchView;
    /**
     * Assigned in onCreateOptionsMenu; its checked state is kept equal to the static hide-closed
     * flag.
     */
    private MenuItem ocultarPedidosMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_lista_pedidos);
        // The extra is cast to Integer, so callers must put an Integer; a missing extra gives
        // null, which becomes type 0.
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null){
            tipoComprobantes = 0;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado =  sharedPref.getString("codigo_vendedor", null);
        String empresa =  sharedPref.getString("nombre_empresa",  null);
        // Without a stored seller code the login screen is started and this list closes.
        if (usuarioLogeado == null){
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        Utilidades.logUser(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any type other than 2 or 3, including the default 0, keeps the Pedido labels.
        if (tipoComprobantes==2){
            this.nombreTipo = "Factura";
            this.nombreTipoPlural = "Facturas";
        }
        if (tipoComprobantes==3){
            this.nombreTipo = "Remito";
            this.nombreTipoPlural = "Remitos";
        }
        toolbar.setTitle(nombreTipoPlural);
        setSupportActionBar(toolbar);

        // Only the presence of the "sincronizar" extra matters, not its value; when it is present
        // a sync starts as soon as the list opens.
        Boolean sincronizarAlCerrar = getIntent().getSerializableExtra("sincronizar") != null;
        if (sincronizarAlCerrar){
            sincronizarPedidosSolamente(this);
        }

        sharedPref.getBoolean("notifica_novedades_no_leidas",  false);
        Boolean notificaPedidos =  sharedPref.getBoolean("notifica_pedidos_no_sinc",  false);
        sharedPref.getBoolean("sincroniza_al_iniciar",  false);
        Boolean sincronizaAlGuardar = sharedPref.getBoolean("sincroniza_al_guardar",  false);

        // Runs after tipoComprobantes is settled because the query filters by it; the first load
        // is newest first with no search text.
        this.popularListaOrdenada("fecha_creacion DESC", "");
        Utilidades.armarMenu(this, this, usuarioLogeado, empresa);
        // The pending-sync status toast appears only when that notice is enabled and sync-on-save
        // is off.
        if (notificaPedidos && !sincronizaAlGuardar) {
            Toast.makeText(getApplicationContext(), PedidoService.getSyncStatus(this, tipoComprobantes), Toast.LENGTH_LONG).show();
        }
        // With sync-on-save enabled, this method attaches no listener to the floating sync button.
        if (!sincronizaAlGuardar) {
            FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fabSync2);
            fab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the button only shows a snackbar; the sync runs only when its
                    // "Aceptar" action is pressed.
                    Snackbar.make(view, "Sincronizar "+nombreTipoPlural+"!", Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.YELLOW)
                            .setAction("Aceptar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sincronizarPedidosSolamente(ActivityListaPedidos.this);
                                }
                            }).show();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the back handling in
        // super.onKeyDown is not reached; every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the list. orden is an ORDER BY text such as "razon_social ASC" or "total DESC";
     * buscar is the search text, with "" for no filter.
     */
    public void popularListaOrdenada(String orden, String buscar){
        boolean ocultar = Utilidades.ocultarPedidosCerrados;
        // CursorAdapter needs an "_id" column in this cursor; the ids handed to item clicks come
        // from it.
        final Cursor pedidosCursor = PedidoService.getAllFromDB(this.getApplicationContext(), ocultar, orden, buscar, this.tipoComprobantes);
        ListView lvItems = (ListView) findViewById(R.id.listaPedidos);
        // Detaching the old adapter first makes the ListView drop its rows before the new cursor
        // is attached; the old cursor is then closed.
        CursorAdapter anterior = (CursorAdapter) lvItems.getAdapter();
        lvItems.setAdapter(null);
        if (anterior != null) {
            // On the first load the ListView has no adapter yet, so there is no old cursor to
            // close.
            anterior.getCursor().close();
        }
        PedidosCursorAdapter pedidosAdapter = new PedidosCursorAdapter(this, pedidosCursor);
        lvItems.setAdapter(pedidosAdapter);
        // The click listener is set again on every reload; each set replaces the previous one.
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ActivityListaPedidos.this, ActivityCrearPedido.class);
                // id is the _id of the tapped row, sent as a long under "miPedido", together with
                // a flag saying the editor was opened from this list and the current type.
                intent.putExtra("miPedido", id);
                intent.putExtra("vienedelistapedidos", true);
                intent.putExtra("tipoComprobantes", tipoComprobantes);
                ActivityListaPedidos.this.startActivity(intent);
            }
        });
    }

    /**
     * Adapter for the list rows. getView is overridden and reads each row's data itself, instead
     * of going through CursorAdapter's usual newView and bindView cycle.
     */
    public class PedidosCursorAdapter extends CursorAdapter {
        public PedidosCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflate a view template
            return LayoutInflater.from(context).inflate(R.layout.item_lista_pedidos, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        /**
         * Reuses the recycled row view when one is given and inflates a new one otherwise. It gets
         * the data by asking the ListView for the item at position; with a CursorAdapter that is
         * the cursor moved to that row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_lista_pedidos, parent, false);
            }

            ListView lvItems = (ListView) findViewById(R.id.listaPedidos);
            Cursor cursor = (Cursor) lvItems.getItemAtPosition(position);

            // Populate fields with extracted properties
            final Integer currentId =  cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            final String razonSocial = cursor.getString(cursor.getColumnIndexOrThrow("razon_social"));
            // sync codes: 1 is synced and 2 is open; any other value is shown as not sent.
            boolean isSync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1; // 1=Sincronizado
            boolean esFactura = cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")) > 1;// 2=Factura, 3=Remito
            boolean isOpen = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 2; // 2=Abierto
            String importe = Utilidades.formateado(cursor.getFloat(cursor.getColumnIndexOrThrow("total")));
            String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha_creacion"));
            // The pattern fits text shaped like "Thu Jun 20 10:15:00 GMT 2013", which gives day
            // "20" and year "2013". Locale.US lets English day and month names parse on a device
            // set to any language.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
            Date date = new Date();
            // If parsing fails, date keeps the current time, so the row shows today's date instead
            // of breaking the list.
            try {
                date = format.parse(fecha);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // android.text.format.DateFormat formats in the device locale. A Spanish device may
            // produce "jun." for the month, which becomes "JUN" after upper-casing and cutting to
            // at most three characters.
            String day  = (String) android.text.format.DateFormat.format("dd",   date); //20
            String month  = (String) android.text.format.DateFormat.format("MMM",   date); //Jun
            String year  = (String) android.text.format.DateFormat.format("yyyy", date); //2013
            month = month.toUpperCase();

            ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.delete_pedido_img);
            LinearLayout cajaFecha = (LinearLayout) convertView.findViewById(R.id.cajaFecha);
            TextView lineaCliente = (TextView) convertView.findViewById(R.id.lineaCliente);
            TextView lineaFecha1 = (TextView) convertView.findViewById(R.id.lineaFecha1);
            TextView lineaFecha2 = (TextView) convertView.findViewById(R.id.lineaFecha2);
            TextView lineaFecha3 = (TextView) convertView.findViewById(R.id.lineaFecha3);
            TextView lineaTotal = (TextView) convertView.findViewById(R.id.lineaTotal);
            TextView lineaEstado = (TextView) convertView.findViewById(R.id.lineaEstado);
            ImageView syncroImg = (ImageView) convertView.findViewById(R.id.syncroImg);
            lineaFecha1.setText(day);
            // The Math.min guard keeps substring from throwing when the month text is shorter than
            // three characters.
            lineaFecha2.setText(month.substring(0, Math.min(3, month.length())));
            lineaFecha3.setText(year);
            lineaTotal.setText("$ " + importe);
            lineaCliente.setText(razonSocial);
            // Synced rows show a check mark and a soft color and hide the delete button.
            // Visibility is set on every call because recycled views keep whatever the previous
            // row left.
            if (isSync){
                syncroImg.setBackgroundResource(R.mipmap.check_mark_64);
                cajaFecha.setBackgroundColor(getResources().getColor(R.color.boton_volver_suave));
                deleteImageView.setVisibility(View.INVISIBLE);
                // Type 2 gets the feminine label "Sincronizada"; every other type gets the
                // masculine form.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")) == 2){
                    lineaEstado.setText("Sincronizada");
                }else{
                    lineaEstado.setText("Sincronizado");
                }
            }else{
                // The refresh icon is the default for unsynced rows; open rows overwrite it with
                // the alert icon just below.
                syncroImg.setBackgroundResource(R.mipmap.refresh_64);
                if (isOpen) {
                    syncroImg.setBackgroundResource(R.mipmap.alert_64);
                    cajaFecha.setBackgroundColor(getResources().getColor(R.color.boton_alerta));
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("tipo_comprobante")) == 2){
                        lineaEstado.setText("Abierta");
                    }else{
                        lineaEstado.setText("Abierto");
                    }
                }else {
                    // Any sync value other than 1 or 2, for example 0, is shown as "Sin Enviar"
                    // with the alternate color.
                    cajaFecha.setBackgroundColor(getResources().getColor(R.color.boton_alt1));
                    lineaEstado.setText("Sin Enviar");
                }
                // Aqui sacamos el boton eliminar de las listas de facturas y dejamos el boton solo
                // si la factura esta abierta para poder cerrarla (eliminarla)
                if (esFactura && !isOpen){
                    deleteImageView.setVisibility(View.INVISIBLE);
                } else {
                    // The delete button is reachable for unsent Pedidos and for open Facturas or
                    // Remitos. esFactura is true for any type above 1. A recycled row may have
                    // hidden it, so it is shown again.
                    deleteImageView.setVisibility(View.VISIBLE);
                    // A new listener is attached each time, capturing this row's final currentId
                    // and razonSocial, so a recycled view always deletes the row it is showing
                    // now.
                    deleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ActivityListaPedidos.this).create();
                            alertDialog.setTitle("Eliminar Pedido ?");
                            // The wording comes from the activity's type, not from the row's
                            // tipo_comprobante column.
                            if (tipoComprobantes == 2) {
                                alertDialog.setMessage("Confirma la eliminación definitiva de la Factura de " + razonSocial + " ?  - ATENCIÓN: LOS DATOS DE LA FACTURA SE PERDERÁN!!");
                            } else if (tipoComprobantes == 3) {
                                alertDialog.setMessage("Confirma la eliminación definitiva del Remito de " + razonSocial + " ?  - ATENCIÓN: LOS DATOS DEL REMITO SE PERDERÁN!!");
                            } else {
                                alertDialog.setMessage("Confirma la eliminación definitiva del Pedido de " + razonSocial + " ?  - ATENCIÓN: LOS DATOS DEL PEDIDO SE PERDERÁN!!");
                            }
                            alertDialog.setIcon(android.R.drawable.ic_menu_delete);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sí",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the delete, this list activity is started
                                            // again with the same type, so the list is rebuilt
                                            // without the deleted row.
                                            PedidoService.deletePedidoFromDB(ActivityListaPedidos.this, currentId);
                                            Intent intent = new Intent(ActivityListaPedidos.this, ActivityListaPedidos.class);
                                            intent.putExtra("tipoComprobantes", tipoComprobantes);
                                            ActivityListaPedidos.this.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }
            }
            // Return the completed view to render on screen
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_pedidos, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        ocultarPedidosMenuItem  = menu.findItem(R.id.action_ocultar_cerrados);
        // The checkbox is set from the static flag because the flag may have been changed before
        // this menu was built.
        ocultarPedidosMenuItem.setChecked(Utilidades.ocultarPedidosCerrados);

        MenuItem searchMenuItem = menu.findItem(R.id.action_buscar);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Links the search box to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering is
                // done in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change to the search text re-queries, always newest first, so any sort
                // chosen earlier from the menu is dropped while searching.
                popularListaOrdenada("fecha_creacion DESC", newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean resultado = false;
        // Each handled item sets resultado to true; unknown items go to super.
        switch (item.getItemId()) {
            case R.id.action_nuevo_pedido:
                Intent intent = new Intent(this, ActivityCrearPedido.class);
                intent.putExtra("tipoComprobantes", tipoComprobantes);
                startActivity(intent);
                resultado = true;
                break;
            case R.id.action_home:
                Intent intent2 = new Intent(this, ActivityHome.class);
                startActivity(intent2);
                resultado = true;
                break;
            case R.id.action_ordenar_fecha:
                // The sort actions pass "" as the filter, so a search in progress is dropped from
                // the query, but the text in the search box is left unchanged.
                popularListaOrdenada("fecha_creacion DESC", "");
                resultado = true;
                break;
            case R.id.action_ordenar_nombre:
                popularListaOrdenada("razon_social ASC", "");
                resultado = true;
                break;
            case R.id.action_ordenar_importe:
                popularListaOrdenada("total DESC", "");
                resultado = true;
                break;
            case R.id.action_ocultar_cerrados:
                // Android does not toggle checkable menu items by itself, so the check is flipped
                // here and then copied into the static flag that popularListaOrdenada reads.
                ocultarPedidosMenuItem.setChecked(!ocultarPedidosMenuItem.isChecked());
                Utilidades.ocultarPedidosCerrados = ocultarPedidosMenuItem.isChecked();

                // After the toggle the list reloads newest first with no filter.
                popularListaOrdenada("fecha_creacion DESC", "");
                resultado = true;
                break;
            default:
                resultado = super.onOptionsItemSelected(item);
                break;
        }
        return resultado;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // All drawer navigation is handled in Utilidades.onclickMenu, which also supplies the
        // return value.
        return Utilidades.onclickMenu(item, this);
    }

    /**
     * Posts every unsynced row of the current type to the server and marks the rows the server
     * accepts. Runs on open when the intent has the "sincronizar" extra, and from the snackbar
     * action.
     */
    public void sincronizarPedidosSolamente(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Each call makes a new random UUID, sent as sinc_id, so every attempt carries its own
        // identifier.
        final String sincId = UUID.randomUUID().toString();
        // The last part of the device description is the name of the VERSION_CODES field whose
        // value is SDK_INT.
        final String dispositivo = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL
                + " " + android.os.Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();
        final ProgressDialog prgDialog;
        prgDialog= new ProgressDialog(context);
        prgDialog.setMessage("Sincronizando "+nombreTipoPlural+" ... Por favor espere ...");
        // The dialog cannot be cancelled by the user; only the success or failure callback hides
        // it.
        prgDialog.setCancelable(false);
        // Start time of the attempt, saved in the sync log row with the end time.
        Date hora_inicio = new Date();

        // The client is set up with 80 as the HTTP port and 443 as the HTTPS port.
        AsyncHttpClient clientPedidos = new AsyncHttpClient(false, 80, 443);
        RequestParams paramsPedidos = new RequestParams();
        // Toma el código de vendedor y las credenciales del sharedPref.
        usuarioLogeado =  sharedPref.getString("codigo_vendedor",  null);
        String username =  sharedPref.getString("username",  null);
        String contrasenia =  sharedPref.getString("contrasenia",  null);

        // Pregunto si el usuario ya realizó el login ???
        if (usuarioLogeado == null){
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        // Pregunto si hay pedidos sin sincronizar  ???
        if (PedidoService.dbSyncCount(context, tipoComprobantes) != 0){
            prgDialog.show();
            // Lee la tabla PEDIDOS de la base interna y la pasa a JSON
            paramsPedidos.put("pedidosJSON", PedidoService.composeJSONfromSQLite(context, tipoComprobantes));
            // When the company keys are absent, the defaults written here are sent.
            paramsPedidos.put("empresa_id", sharedPref.getString("empresa_id", "1"));
            paramsPedidos.put("empresa_pass", sharedPref.getString("empresa_pass", ""));
            paramsPedidos.put("usuario", username);
            paramsPedidos.put("passusuario", contrasenia);
            paramsPedidos.put("app_version", 6300);
            paramsPedidos.put("sinc_id", sincId);
            paramsPedidos.put("dispositivo", dispositivo);
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The device's Settings.Secure.ANDROID_ID is sent with the device description.
            paramsPedidos.put("android_id", android_id);

            // Sends the form to insertpedidos.php under Utilidades.serverURL. One of the two
            // callbacks below ends the attempt, and both write a log row.
            clientPedidos.post(Utilidades.serverURL+"/insertpedidos.php",paramsPedidos ,new AsyncHttpResponseHandler() {
                // When the PHP service  responds
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseDatos) {
                    // decodifica la respuesta tomada del servidor
                    String decodedDatos ="";
                    // An empty decodedDatos is kept if decoding fails; parsing it then throws
                    // JSONException and goes to the error branch.
                    try {
                        decodedDatos = new String(responseDatos, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The dialog is hidden before parsing, so it closes whether the parse succeeds
                    // or fails.
                    prgDialog.hide();
                    // Marca como sincronizados los pedidos que el servidor confirmó con status "yes"
                    try {
                        // The body must be a JSON array of objects with "id" and "status". For
                        // [{"id":"7","status":"yes"},{"id":"8","status":"no"}] only row 7 is
                        // marked. Any other body, such as "401", throws JSONException.
                        JSONArray arr = new JSONArray(decodedDatos);

                        for(int i=0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            // Only "yes" entries are set to sync 1, the value the list shows as
                            // synced; the other rows stay pending for the next sync.
                            if (obj.get("status").toString().equals("yes")) {
                                // A missing key throws JSONException partway through the loop.
                                // Rows marked before it stay synced while the log row records
                                // ERROR.
                                PedidoService.updateSyncStatus(Integer.valueOf(obj.get("id").toString()), 1, context);
                            }
                        }
                        // The sync log row is labelled with the type, as ActivitySincronizar labels it.
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), nombreTipoPlural.toUpperCase(Locale.ROOT), "OK");
                        // After success the list is opened again with the same type so it shows
                        // the new states.
                        Toast.makeText(context, "Sincronización "+nombreTipoPlural+" completa!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(context, ActivityListaPedidos.class);
                        intent.putExtra("tipoComprobantes", tipoComprobantes);
                        startActivity(intent);
                    } catch (JSONException e) {
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), nombreTipoPlural.toUpperCase(Locale.ROOT), "ERROR: "+e.getMessage());
                        // A body of exactly "401" is taken as rejected user, password or company
                        // data.
                        if (decodedDatos.equals("401")) {
                            Toast.makeText(context, "Sincronización "+nombreTipoPlural+": No se pudo validar el Usuario/Contraseña/Empresa. Cierre sesión y realice el login nuevamente.", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(context, "Sincronización "+nombreTipoPlural+": Ocurrió un error!", Toast.LENGTH_LONG).show();
                        }
                        e.printStackTrace();
                    }
                }

                // When error occured
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // Hide progress dialog
                    prgDialog.hide();
                    // When Http response code is '404'
                    if (statusCode == 404) {
                        // The status code is saved in the log row text along with a message for
                        // the case.
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), nombreTipoPlural.toUpperCase(Locale.ROOT), "ERROR: statusCode="+statusCode+" -  Recurso no encontrado");
                        Toast.makeText(context, "Sincronización "+nombreTipoPlural+": Recurso no encontrado", Toast.LENGTH_LONG).show();
                    }
                    // When Http response code is '500'
                    else if (statusCode == 500) {
                        // A 500 is logged as a server-side failure, with its own toast.
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), nombreTipoPlural.toUpperCase(Locale.ROOT), "ERROR: statusCode="+statusCode+" - Algo falló del lado del servidor");
                        Toast.makeText(context, "Sincronización "+nombreTipoPlural+": Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                    }
                    // When Http response code other than 404, 500
                    else {
                        // Every other failure code, including network errors that have no HTTP
                        // status, is reported as a connection problem.
                        new Sincronizador().saveSincToDB(context, hora_inicio, new Date(), nombreTipoPlural.toUpperCase(Locale.ROOT), "ERROR: statusCode="+statusCode+" - Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET");
                        Toast.makeText(context, "Sincronización "+nombreTipoPlural+": Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET.",Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // No hay pedidos para sincronizar
            if (tipoComprobantes == 2) {
                // The toast names the type of document that has nothing pending.
                Toast.makeText(context, "No hay FACTURAS para sincronizar!", Toast.LENGTH_LONG).show();
            } else if (tipoComprobantes == 3) {
                Toast.makeText(context, "No hay REMITOS para sincronizar!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "No hay PEDIDOS para sincronizar!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
