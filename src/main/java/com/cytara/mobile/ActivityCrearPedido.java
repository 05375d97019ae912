/*
 * Shows and edits the header of a sales document (Pedido by default, Factura when the
 * tipoComprobantes extra is 2, Remito when it is 3) and saves it before item entry. onCreate
 * checks for a logged-in seller and loads an existing Pedido by id or prepares a new one. It then
 * fills the client, branch and document-type spinners in that order, because cargaSucursal and
 * cargaTipoComprobante read the client spinner's current selection. irACargarProductos validates
 * the dates and client, creates or updates the Pedido, saves the header and opens
 * ActivityItemsPedidoList with the saved id. The Up button returns to ActivityListaPedidos, and
 * the hardware back key is intercepted.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.Sucursal;
import com.cytara.mobile.service.ClienteService;
import com.cytara.mobile.service.PedidoService;
import com.cytara.mobile.service.SucursalService;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class ActivityCrearPedido extends AppCompatActivity {

    private EditText cpFecha;
    private EditText cpFechaVto;
    private TextView tvFechaVto;
    private CustomSearchSpinner cpCliente;
    private CustomSearchSpinner cpSucursal;
    private Spinner cpTipoComprobante;
    private EditText cpDisponible;
    private EditText cpObservacion;
    /**
     * Document kind from the intent, 0 when absent. Values above 1 (2 and 3 here) hide the due
     * date and document-type spinner and show the invoice number fields instead.
     */
    private Integer tipoComprobantes;
    private EditText cpLetra;
    private EditText cpNumeroFactura;
    private EditText cpPuntoVenta;
    private LinearLayout linearNumFactura;
    private TextView tvTipoComprobante;

    private SQLiteDatabase db;
    private FeedReaderDbHelper mDbHelper;

    /**
     * Null while creating a new header. Set in onCreate when an id is passed, or in
     * irACargarProductos on first save, so a second tap of the button updates the same object
     * instead of creating another.
     */
    private Pedido pedido;
    /**
     * Set by onUserInteraction and cleared by each spinner reload. The client listener only reacts
     * while it is true, so selections made by this code do not clear items or reload the dependent
     * spinners.
     */
    private boolean userIsInteracting = false;
    /**
     * True only when the loaded Pedido has sync 1. It locks every header field.
     */
    private boolean sincronizado;
    private String usuarioLogeado;
    private String nombreTipo = "Pedido";
    private String nombreTipoPlural = "Pedidos";

    /**
     * Decides whether an edit overwrites client and branch even when their codes are unchanged.
     */
    private Boolean vieneDeListaPedidos;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_crear_pedido);

        // Only the presence of the extra counts: any non-null value, including Boolean false,
        // gives true.
        vieneDeListaPedidos = getIntent().getSerializableExtra("vienedelistapedidos") == null ? false : true;
        Cliente miCliente = (Cliente) getIntent().getSerializableExtra("miCliente");
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null){
            tipoComprobantes = 0;
        }

        // The seller code is required for loading clients and for stamping the Pedido. Without it,
        // the activity goes to login and finishes before any view is touched.
        usuarioLogeado = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("codigo_vendedor", null);
        if (usuarioLogeado == null){
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        cpFecha = (EditText) findViewById(R.id.etFecha);
        cpFechaVto = (EditText) findViewById(R.id.etFechaVto);
        tvFechaVto = (TextView) findViewById(R.id.tvFechaVto);
        cpCliente = (CustomSearchSpinner) findViewById(R.id.cpCliente);
        cpSucursal = (CustomSearchSpinner) findViewById(R.id.cpSucursal);
        cpDisponible = (EditText) findViewById(R.id.cpDisponible);
        cpObservacion = (EditText) findViewById(R.id.cpObservacion);
        cpTipoComprobante = (Spinner) findViewById(R.id.cpTipoComprobante);
        cpLetra = (EditText) findViewById(R.id.cpLetra);
        cpNumeroFactura = (EditText) findViewById(R.id.cpNumeroFactura);
        cpPuntoVenta = (EditText) findViewById(R.id.cpPuntoDeVenta);
        linearNumFactura = (LinearLayout) findViewById(R.id.linearNumFactura);
        tvTipoComprobante = (TextView) findViewById(R.id.lblTipoComprobante);

        cpCliente.setTitle("Cliente");
        cpCliente.setPositiveButton("Cerrar");
        cpSucursal.setTitle("Sucursal");
        cpSucursal.setPositiveButton("Cerrar");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only 2 and 3 change the titles. Any other value keeps the Pedido wording and the toolbar
        // title from the layout.
        if (tipoComprobantes == 2){
            nombreTipo = "Factura";
            nombreTipoPlural = "Facturas";
            toolbar.setTitle("Encabezado de la Factura");
        }
        if (tipoComprobantes == 3){
            nombreTipo = "Remito";
            nombreTipoPlural = "Remitos";
            toolbar.setTitle("Encabezado del Remito");
        }

        setSupportActionBar(toolbar);

        // An id of 0, or a missing extra, means a new header.
        long id = getIntent().getLongExtra("miPedido", 0);
        if (id != 0) {
            pedido = PedidoService.getPedidoFromDB(this, id);
        } else {
            pedido = null;
        }

        // The client of an existing document cannot be changed from here. New documents start with
        // focus on the client selector.
        if (pedido == null) {
            cpCliente.setFocusable(true);
            cpCliente.setFocusableInTouchMode(true);
            cpCliente.requestFocus();
        }else{
            cpCliente.setEnabled(false);
            cpCliente.setClickable(false);
            cpCliente.setFocusable(false);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSiguiente);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irACargarProductos();
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        // Due dates apply only to Pedidos (kinds 0 and 1). Invoices and remitos hide the field but
        // still keep a value in it, which irACargarProductos parses.
        if (tipoComprobantes > 1){
            cpFechaVto.setVisibility(View.INVISIBLE);
            tvFechaVto.setVisibility(View.INVISIBLE);
        }

        if (pedido != null) { // Trae datos del pedido por parámetro

            // Sync value 1 marks a document already synchronised. Value 2 is what
            // irACargarProductos gives new invoices and remitos.
            sincronizado = (pedido.getSync() == 1);
            cargaClientes();
            // getSpinnerIndex compares this code plus razon social text with each item's toString
            // ignoring case, and falls back to position 0 when nothing matches. cargaSucursal must
            // come after this selection because it reads the selected client.
            cpCliente.setSelection(getSpinnerIndex(cpCliente, pedido.getCliente().getCodigo_cliente() + " " + pedido.getCliente().getRazonSocial()));
            cargaSucursal();
            cpObservacion.setText(pedido.getObservacion());
            String disponible = Utilidades.formateado(pedido.getCliente().getDisponible());
            cpDisponible.setText("$ " + disponible);
            cpFecha.setText(sdf.format(pedido.getFecha()));
            cpFechaVto.setText(sdf.format(pedido.getFecha_vto_pedido()));
            if (pedido.getSucursal() != null){
                cpSucursal.setSelection(getSpinnerIndex(cpSucursal, pedido.getSucursal().getRazon_social()));
            }
            // For Pedidos, the type spinner position doubles as the stored tipo_comprobante: 0 is
            // Factura, 1 is Remito. A client with tipo 0 only gets the Factura entry, so position
            // 0 is forced.
            if (tipoComprobantes < 2){
                cargaTipoComprobante();
                if (pedido.getCliente().getTipo_comprobante() == 0) {
                    cpTipoComprobante.setSelection(0);
                } else {
                    cpTipoComprobante.setSelection(pedido.getTipo_comprobante());
                }
            }else{
                // Invoices or remitos whose sync is not 2 have their point of sale, letter and
                // number shown. Those same documents are locked below.
                if (pedido.getSync() != 2) {
                    cpPuntoVenta.setText(pedido.getPuntoVenta().toString());
                    cpLetra.setText(pedido.getLetraFactura());
                    cpNumeroFactura.setText(pedido.getNumeroFactura().toString());
                }
            }

            // Locks the header when the document is synchronised, or when it is an invoice or
            // remito with sync other than 2.
            if (sincronizado || (tipoComprobantes > 1 && pedido.getSync() != 2)) { // no permite editar
                cpFecha.setEnabled(false);
                cpFechaVto.setEnabled(false);
                cpCliente.setEnabled(false);
                cpSucursal.setEnabled(false);
                cpTipoComprobante.setEnabled(false);
                cpObservacion.setEnabled(false);
                cpDisponible.setEnabled(false);
            }
        } else { // es alta nuevo pedido

            sincronizado = false;
            cargaClientes();
            // Stays "0" when no client was passed in, so the field reads "$ 0".
            String disponible = "0";

            // A client handed in by the caller is preselected by the same label lookup. Otherwise
            // the default choice from cargaClientes stays.
            if (miCliente != null) {
                cpCliente.setSelection(getSpinnerIndex(cpCliente, miCliente.getCodigo_cliente() + " " + miCliente.getRazonSocial()));
                disponible = Utilidades.formateado(miCliente.getDisponible());
            }

            cpDisponible.setText("$ " + disponible);

            cargaSucursal();
            cargaTipoComprobante();

            // New documents are dated today, with a due date 30 days later, both formatted
            // dd/MM/yyyy to match the parser in irACargarProductos.
            String fecha = sdf.format(new Date());
            cpFecha.setText(fecha);

            Calendar cal = Calendar.getInstance(); // creates calendar
            cal.add(Calendar.DAY_OF_MONTH, 30);      // adds 30 days
            cpFechaVto.setText(sdf.format(cal.getTime()));
        }

        // Runs for both new and existing documents, replacing the type spinner with the invoice
        // number block for kinds 2 and 3.
        if (tipoComprobantes > 1) {
            cpTipoComprobante.setVisibility(View.INVISIBLE);
            tvTipoComprobante.setVisibility(View.INVISIBLE);
            linearNumFactura.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan returning the first position whose item text equals myString ignoring case. It
     * returns 0 both for a match at the top and for no match, so callers cannot tell the two
     * apart. For example, with items "A", "b 1", "B 1", the search "B 1" returns 1.
     */
    private  int getSpinnerIndex(AdapterView spinner, String myString){
        int index=0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Carga la lista de CPCliente
     */
    private void cargaClientes(){
        // Reloading replaces the adapter, which fires a selection event. Clearing the flag first
        // keeps the listener from treating that event as a user choice.
        userIsInteracting = false;

        usuarioLogeado = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("codigo_vendedor", null);
        if (usuarioLogeado == null){
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
        }

        // Creating adapter for spinner
        ArrayAdapter<Cliente> adapter = ClienteService.getClientesVendedor(this, usuarioLogeado, 2, R.layout.spinner_item, true);
        // attaching data adapter to spinner
        cpCliente.setAdapter(adapter);
        // The last entry is chosen by default, except when the adapter holds exactly two entries,
        // where the first is chosen. With five entries, position 4 is selected. With two, position
        // 0.
        cpCliente.setSelection(adapter.getCount() - 1);
        if (cpCliente.getCount() == 2) {
            cpCliente.setSelection(0);
        }

        cpCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changing the client invalidates the earlier choices. It empties the Pedido's
                // items, refreshes the available credit, and rebuilds the branch and type lists
                // for the new client.
                if (userIsInteracting) {

                    Cliente cli = (Cliente) parent.getItemAtPosition(position);
                    String disponible = Utilidades.formateado(cli.getDisponible());
                    cpDisponible.setText("$ " + disponible);
                    if (pedido != null) {
                        pedido.setItems(new TreeMap());
                    }

                    cargaSucursal();
                    cargaTipoComprobante();

                    // Warns once the REBA expiry is within a month. For an expiry on the 20th of a
                    // month, the limit is the 20th of the previous month, and any time after that
                    // triggers the dialog. An expiry already past also triggers it.
                    Date reba = cli.getVencimiento_reba();
                    if (reba != null){
                        Date now = new Date();
                        Calendar myCal = Calendar.getInstance();
                        myCal.setTime(reba);
                        myCal.add(Calendar.MONTH,-1);
                        Date limite = myCal.getTime();
                        if (now.after(limite)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCrearPedido.this);
                            builder.setMessage("REBA pronto a vencer");
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    /**
     * Carga la lista de CPSucursal
     */
    private void cargaSucursal(){
        userIsInteracting = false;

        // Needs a client already selected in cpCliente, so callers run this after cargaClientes
        // and any setSelection on the client.
        Cliente cli = (Cliente) cpCliente.getSelectedItem();

        // Creating adapter for spinner
        ArrayAdapter<Sucursal> adapter = SucursalService.getSucursalesCliente(this, cli.getCodigo_cliente());
        cpSucursal.setAdapter(adapter);
    }

    /**
     * Carga la lista de CPTipo_Comprobante
     */
    private void cargaTipoComprobante(){
        userIsInteracting = false;

        Cliente cli = (Cliente) cpCliente.getSelectedItem();

        // Añadimos los tipo de comprobante al CPTipo_Comprobante
        List<String> list = new ArrayList<String>();
        // The option order matters: irACargarProductos stores the selected position, so Factura
        // must stay at 0 and Remito at 1.
        if (cli.getTipo_comprobante() == 0){
            list.add("Factura");
        }else{
            list.add(0, "Factura");
            list.add(1, "Remito");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cpTipoComprobante.setAdapter(dataAdapter);
    }

    /**
     * guardado o edición del pedido y carga de items
     */
    public void irACargarProductos() {

        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

        Date fecha;
        Date fechaVto;

        // If either date fails to parse, nothing is saved and the user is told.
        try {
            // Both fields use dd/MM/yyyy. Single-digit values such as those written by
            // DatePickerFragment.onDateSet also parse.
            fecha = format1.parse(cpFecha.getText().toString());
            fechaVto = format1.parse(cpFechaVto.getText().toString());
        } catch (ParseException ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Ingrese las fechas como día/mes/año, por ejemplo 31/03/2024.").setTitle("Fecha inválida");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        Cliente cliente = (Cliente) cpCliente.getSelectedItem();
        Sucursal sucursal = (Sucursal) cpSucursal.getSelectedItem();
        String observacion = cpObservacion.getText().toString();

        // A client with an empty code blocks saving with a dialog, and nothing is written.
        if (cliente.getCodigo_cliente().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Seleccione por código de Cliente o descripción.").setTitle("Debe seleccionar un Cliente");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {

            // The seller code is read again because preferences can change while the screen is
            // open. Without it, the screen goes to login and the edit is dropped.
            usuarioLogeado = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("codigo_vendedor", null);
            if (usuarioLogeado == null){
                Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivity(intent);
                finish();
                return;
            }
            if (pedido == null) {
                pedido = new Pedido(fecha, fechaVto, usuarioLogeado, cliente, sucursal, observacion);
                // Pedidos take their type from the spinner position. Invoices and remitos store
                // the kind itself (2 or 3) and start with sync 2, which onCreate later reads to
                // keep them editable.
                if (tipoComprobantes < 2){
                    pedido.setTipo_comprobante(cpTipoComprobante.getSelectedItemPosition());
                }else{
                    pedido.setTipo_comprobante(tipoComprobantes);
                }
                pedido.setFechaUltModif(new Date());
                pedido.setFechaCreacion(new Date());
                if (tipoComprobantes > 1){
                    pedido.setSync(2);
                }

            } else {
                pedido.setFecha(fecha);
                pedido.setFecha_vto_pedido(fechaVto);
                // The client is replaced when its code differs, or always when the screen was
                // opened from the documents list.
                if (!pedido.getCliente().getCodigo_cliente().equals(cliente.getCodigo_cliente()) || vieneDeListaPedidos) {
                    pedido.setCliente(cliente);
                }
                pedido.setCodigo_vendedor(usuarioLogeado);
                if (!pedido.getSucursal().getCodigo_sucursal().equals(sucursal.getCodigo_sucursal()) || vieneDeListaPedidos) {
                    pedido.setSucursal(sucursal);
                }
                // Invoice and remito edits keep their stored tipo_comprobante, since the type
                // spinner is hidden for them.
                if (tipoComprobantes < 2) {
                    pedido.setTipo_comprobante(cpTipoComprobante.getSelectedItemPosition());
                }
                pedido.setObservacion(observacion);
                pedido.setFechaUltModif(new Date());
            }

            // Saves the header and returns the row id. The items screen receives that id, not the
            // Pedido object, and reloads it from storage.
            Long pedidoId = pedido.saveEncabezadoToDB(getApplicationContext());

            Intent intent = new Intent(this, ActivityItemsPedidoList.class);
            intent.putExtra("miPedido", pedidoId);
            intent.putExtra("tipoComprobantes", tipoComprobantes);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // Up navigation starts a fresh list activity for the same kind instead of popping the
            // back stack, so the list refreshes.
            return volver();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reporting the back key as unhandled, without calling the superclass, stops it from
            // closing the screen. Leaving therefore goes through volver or the save button.
            return false; // deshabilitamos botón físico "atrás"
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true so onOptionsItemSelected reports the Up item as consumed. The current activity
     * is not finished.
     */
    private boolean volver(){
        Intent intent = new Intent(getApplicationContext(), ActivityListaPedidos.class);
        intent.putExtra("tipoComprobantes", tipoComprobantes);
        startActivity(intent);
        return true;
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Reads and writes the due date field (etFechaVto) of the hosting activity directly, so it
     * only works when attached to a screen that has that view.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int year;
            int month;
            int day;


            EditText cpFechaVto = (EditText) getActivity().findViewById(R.id.etFechaVto);
            // An empty field opens the picker on today. Otherwise the text is split on its first
            // and last slash.
            if (cpFechaVto.getText().length() == 0) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

            } else {

                String fecha = cpFechaVto.getText().toString();
                // For text in d/m/y form, the part after the last slash is the year, the part
                // between the slashes is the month, and the part before the first slash is the
                // day. The month is reduced by 1 because DatePickerDialog counts months from 0, so
                // "07" becomes 6. Text without two slashes or with non-digits throws from
                // substring or parseInt.
                year = Integer.parseInt(fecha.substring(fecha.lastIndexOf("/") + 1));
                month = Integer.parseInt(fecha.substring(fecha.indexOf("/") + 1, fecha.lastIndexOf("/"))) - 1;
                day = Integer.parseInt(fecha.substring(0, fecha.indexOf("/")));

            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Writes the chosen date into the expiry field
            EditText cpFechaVto = (EditText) getActivity().findViewById(R.id.etFechaVto);
            // Converts the picker's 0-based month back to 1-based, without zero padding. Day 5 and
            // month index 2 are written as 5/3 followed by the year, which the dd/MM/yyyy parser
            // in irACargarProductos still accepts.
            cpFechaVto.setText(String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year));
        }
    }

}
