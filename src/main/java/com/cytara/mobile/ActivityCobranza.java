/*
 * Screen for entering or viewing a collection receipt for a client. It builds a Cobranza from the
 * form, recalculates it as cash or client change, saves it, then moves to the list or to the
 * print/share screen. onCreate either loads a Cobranza passed in the intent or prefills a new one
 * (client, amount, next receipt number, receipt book), then locks most fields when that record is
 * already synced. The cobranza field is the shared state: llenarObjetoCobranza creates or
 * refreshes it from the views, and the text watcher, spinner listener, item buttons and save paths
 * all read it. Every save goes through saveCobranza, which bumps the receipt counter only for
 * records not yet persisted.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.service.ClienteService;
import com.cytara.mobile.service.CobranzaService;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityCobranza extends AppCompatActivity {

    /**
     * True whenever the intent carries any non-null vienedelistacobranzas extra, whatever that
     * value is.
     */
    private Boolean vieneDeListaCobranzas;
    /**
     * Taken from the loaded record's sync value (greater than zero means synced); new records
     * start false. It switches the screen to read-only, skips the discard-changes prompts and
     * makes the item buttons open the item list.
     */
    private boolean sincronizado;
    private String usuarioLogeado;
    /**
     * Record being edited; null for a new receipt until llenarObjetoCobranza first runs at the end
     * of onCreate. The spinner listener and item buttons dereference it, so they rely on that
     * first run.
     */
    private Cobranza cobranza;

    /**
     * Company id from the intent. onCreate compares it unboxed, so the extra must be present.
     * Value 2 gives the "Otro Cobro" title, a separate receipt book preference and hides the
     * retenciones and interdepositos inputs.
     */
    Integer id_empresa;

    private TextInputLayout txtInterdepositos;
    private TextInputLayout txtRetenciones;
    private TextView txtTalonario;

    private EditText etFecha;
    private EditText cpReciboNumero;
    private EditText cpObs;
    private EditText cpInterdepositos;
    private EditText cpValores;
    private EditText cpRetenciones;
    private EditText cpTotal;
    private EditText cpSaldo;
    private EditText cpEfectivo;

    private LinearLayout lineaPagos;

    private Button btnImprimir;
    private Button btnCancelar;
    private Button btnGuardar;

    private CustomSearchSpinner cpCliente;

    private FeedReaderDbHelper mDbHelper;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        Crashlytics.log("Entrando a " + getClass().getSimpleName());

        setContentView(R.layout.activity_cobranza);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);  // Mostrar icono en el action bar
        }

        // The cast is applied before the null check, so even a Boolean.FALSE extra makes this
        // true.
        vieneDeListaCobranzas =(Boolean) getIntent().getSerializableExtra("vienedelistacobranzas") != null;

        id_empresa = (Integer) getIntent().getSerializableExtra("id_empresa");

        if (id_empresa == 2)
            setTitle("Otro Cobro");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Seller code of the logged-in user; it selects which clients are loaded and is stamped on
        // the cobranza as codigo_vendedor.
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);

        // Without a session this screen starts login and finishes.
        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        lineaPagos = (LinearLayout) findViewById(R.id.lineaPagos);
        txtInterdepositos = (TextInputLayout) findViewById(R.id.txtInterdepositos);
        txtRetenciones = (TextInputLayout) findViewById(R.id.txtRetenciones);
        txtTalonario = (TextView) findViewById(R.id.txtTalonario);

        etFecha = (EditText) findViewById(R.id.etFecha);
        cpReciboNumero = (EditText) findViewById(R.id.cpReciboNumero);
        cpObs = (EditText) findViewById(R.id.cpObs);
        cpInterdepositos = (EditText) findViewById(R.id.cpInterdepositos);
        cpValores = (EditText) findViewById(R.id.cpValores);
        cpRetenciones = (EditText) findViewById(R.id.cpRetenciones);
        cpTotal = (EditText) findViewById(R.id.cpTotal);
        cpSaldo = (EditText) findViewById(R.id.cpSaldo);
        cpEfectivo = (EditText) findViewById(R.id.cpEfectivo);

        // Selecting the whole amount on focus lets typing replace it instead of appending to it.
        cpEfectivo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cpEfectivo.selectAll();
                }
            }
        });
        // Every edit of the cash amount rebuilds the object from the fields and writes the
        // resulting total and balance back. Only cpEfectivo has a watcher, so setting cpTotal and
        // cpSaldo here does not loop.
        cpEfectivo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    llenarObjetoCobranza();
                    cpTotal.setText(cobranza.getTotal().toString());
                    cpSaldo.setText(cobranza.getSaldo().toString());
                }
        });

        btnImprimir = (Button) findViewById(R.id.btnGuardarImprimir);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnGuardar = (Button) findViewById(R.id.btnGuardar);

        cpCliente = (CustomSearchSpinner) findViewById(R.id.cpCliente);

        cpCliente.setTitle("Codigo Cliente");
        cpCliente.setPositiveButton("Cerrar");

        cpCliente.setFocusable(true);
        cpCliente.setFocusableInTouchMode(true);
        // Focus goes to the client spinner first, since a client is required before saving.
        cpCliente.requestFocus();

        cargaClientes();

        // The same dd/MM/yyyy pattern is parsed back in llenarObjetoCobranza and split by slashes
        // in DatePickerFragment.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(new Date());

        etFecha.setText(currentDate);

        Boolean utilizaImpresora = sharedPref.getBoolean("utiliza_impresora", false);

        // Without a printer, the same button saves and then shares; guardarImprimirCobranza sends
        // accion "S" instead of "I" from the same preference.
        if (!utilizaImpresora) {
            btnImprimir.setText("Guardar y compartir cobranza");
        }

        cobranza = (Cobranza) getIntent().getSerializableExtra("miCobranza");

        // A Cobranza in the intent means an existing receipt; its stored values fill the fields
        // and nothing is recomputed here.
        if (cobranza != null) {
            sincronizado = cobranza.getSync() > 0;
            // Matched by client code; an unknown code leaves the spinner on index 0.
            cpCliente.setSelection(getClienteIndex(cpCliente, cobranza.getCliente().getCodigo_cliente()));
            etFecha.setText(sdf.format(cobranza.getFecha()));
            cpObs.setText(cobranza.getObservaciones());
            txtTalonario.setText(cobranza.getTalonario());
            cpReciboNumero.setText(cobranza.getRecibo_numero().toString());

            cpEfectivo.setText(cobranza.getEfectivo().toString());
            cpValores.setText(cobranza.getValores().toString());
            cpInterdepositos.setText(cobranza.getInterdepositos().toString());
            cpRetenciones.setText(cobranza.getRetenciones().toString());
            cpTotal.setText(cobranza.getTotal().toString());
            cpSaldo.setText(cobranza.getSaldo().toString());
        } else {
            Cliente miCliente = (Cliente)getIntent().getSerializableExtra("miCliente");

            if (miCliente != null) {
                // Matched against each item's toString text, "code razonSocial", ignoring case; no
                // match selects index 0.
                cpCliente.setSelection(getSpinnerIndex(cpCliente, miCliente.getCodigo_cliente() + " " + miCliente.getRazonSocial()));
            }

            String importe = getIntent().getStringExtra("importe");

            if (importe != null) {
                cpEfectivo.setText(importe);
            }

            // The next receipt number for this company is only displayed here; the counter itself
            // is incremented in saveCobranza on the first save.
            cpReciboNumero.setText(CobranzaService.getReciboNumero(getApplicationContext(), id_empresa).toString());

            if (id_empresa == 2) {
                txtTalonario.setText(sharedPref.getString("talonarioRecibosOtros", ""));
            } else {
                txtTalonario.setText(sharedPref.getString("talonarioRecibos", ""));
            }

            sincronizado = false;
            etFecha.setText(currentDate);
            // cobranza is still null on this path, so this call constructs the new record from the
            // prefilled fields.
            llenarObjetoCobranza();
        }

        // Read-only mode for synced receipts. Amount fields whose text is "0.0" (Float.toString of
        // zero) are disabled; for example retenciones of 150.5 stays enabled while 0 is disabled.
        if (sincronizado) {
            etFecha.setEnabled(false);
            cpCliente.setEnabled(false);
            cpEfectivo.setEnabled(false);
            if (cpValores.getText().toString().equals("0.0")) {
                cpValores.setEnabled(false);
            }
            if (cpInterdepositos.getText().toString().equals("0.0")) {
                cpInterdepositos.setEnabled(false);
            }
            if (cpRetenciones.getText().toString().equals("0.0")) {
                cpRetenciones.setEnabled(false);
            }
            cpTotal.setEnabled(false);
            cpSaldo.setEnabled(false);
            cpObs.setEnabled(false);
            cpReciboNumero.setEnabled(false);
            btnGuardar.setVisibility(View.INVISIBLE);
            btnCancelar.setText("Volver");
        }

        // INVISIBLE hides both the inputs and their layouts while still keeping their space in the
        // layout.
        if (id_empresa == 2) {
            cpRetenciones.setVisibility(View.INVISIBLE);
            txtRetenciones.setVisibility(View.INVISIBLE);
            txtInterdepositos.setVisibility(View.INVISIBLE);
            cpInterdepositos.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fills the spinner with this seller's clients from ClienteService, selects the last entry and
     * attaches the listener that reassigns the client. The listener then calls neteaCobranza and
     * refreshes only the balance field, not the total.
     */
    private void cargaClientes() {
        ArrayAdapter<Cliente> adapter = ClienteService.getClientesVendedor(this, usuarioLogeado, 2, R.layout.spinner_item, false);

        cpCliente.setAdapter(adapter);
        cpCliente.setSelection(adapter.getCount() - 1);
        cpCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Cliente cli = (Cliente) parent.getItemAtPosition(position);
                cobranza.setCliente(cli);

                cobranza.neteaCobranza(getApplicationContext());

                cpSaldo.setText(cobranza.getSaldo().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        int id = item.getItemId();

        // The up arrow on an editable receipt asks before discarding; a synced receipt returns
        // straight to the list for this company.
        if (id == android.R.id.home && !sincronizado) {  // Home es el icono de back (flecha)
            resultado = avisarDescartaCambios();
        } else if (id == android.R.id.home) {
                Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
                intent.putExtra("id_empresa",id_empresa);
                startActivity(intent);
                resultado = true;
        } else {
            resultado = super.onOptionsItemSelected(item);
        }
        return resultado;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is returned as unhandled without reaching the superclass, so the default
        // back handling does not run. Leaving the screen goes through the up arrow or the cancel
        // button instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Opens the print/share screen only after a successful save, passing the saved object with its
     * database id. accion is "I" to print when a printer is configured, otherwise "S" to share.
     */
    public void guardarImprimirCobranza(View view) {
        if (saveCobranza()) {
            Intent intent = new Intent(getApplicationContext(), ActivityImprimirCobranza.class);
            intent.putExtra("miCobranza", cobranza);
            intent.putExtra("id_empresa", id_empresa);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Boolean utilizaImpresora = sharedPref.getBoolean("utiliza_impresora", false);

            if (utilizaImpresora) {
                intent.putExtra("accion", "I");
            } else {
                intent.putExtra("accion", "S");
            }

            startActivity(intent);
        }
    }


    /**
     * Always returns true so the menu event counts as consumed. Navigation to the list only
     * happens if the user confirms; "No" just closes the dialog.
     */
    private boolean avisarDescartaCambios() {
        android.app.AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle("Descartar Cambios:");
        alertDialog.setMessage("Todos los datos cargados y modificaciones realizadas se perderán! Confirma ?");

        alertDialog.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
                intent.putExtra("id_empresa",id_empresa);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
        return true;
    }


    /**
     * Returns false and shows a dialog when the selected client has an empty code. Otherwise it
     * refreshes the object from the fields and saves it. The receipt counter is incremented only
     * before the first persistence, so re-saving an existing receipt does not use up a new number.
     */
    private boolean saveCobranza() {
        Cliente cliente = (Cliente) cpCliente.getSelectedItem();
        boolean guardado;

        if (cliente.getCodigo_cliente().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Seleccion de Cliente.").setTitle("Debe seleccionar un Cliente");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            guardado = false;
        } else {
            llenarObjetoCobranza();

            if (!cobranza.getPersistidoEnBD()) {
                CobranzaService.incrementarNumerador(getApplicationContext(), id_empresa);
            }

            // The value returned by saveToDB is converted through its string form, so it must fit
            // in an int. Storing it on the object lets later saves and the print screen refer to
            // the same row.
            Integer idCobranza = Integer.valueOf(String.valueOf(cobranza.saveToDB(getApplicationContext())));
            cobranza.set_id(idCobranza);

            guardado = true;
        }
        return guardado;
    }


    /**
     * Parses every field defensively except total and balance. An unparsable date becomes now, and
     * an empty or invalid cash amount becomes 0 (for example "12,5" fails Float.parseFloat and
     * yields 0). An invalid receipt number also becomes 0. cpTotal and cpSaldo are parsed without
     * a catch, so they must hold numeric text.
     */
    public void llenarObjetoCobranza() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date fecha;

        try {
            // Unpadded dates such as those written by the date picker still parse, because numeric
            // fields accept fewer digits than the pattern.
            fecha = format.parse(etFecha.getText().toString());

        } catch (ParseException e) {
            fecha = new Date();
        }

        Cliente cliente = (Cliente) cpCliente.getSelectedItem();

        Float efectivo = 0.0F;

        try {
            if (!cpEfectivo.getText().toString().equals("")) {
                efectivo = Float.parseFloat(cpEfectivo.getText().toString());
            }
        }catch(NumberFormatException e) {
            e.printStackTrace();
        }

        Float total = Float.parseFloat(cpTotal.getText().toString());
        Float saldo = Float.parseFloat(cpSaldo.getText().toString());

        Integer recibo_numero = 0;

        try {
            recibo_numero = Integer.parseInt(cpReciboNumero.getText().toString());
        }catch(NumberFormatException e) {
            e.printStackTrace();
        }

        // Total and balance read above only feed the constructor. When updating, the cash amount
        // is set before neteaCobranza, and the displayed total and balance are not copied back
        // into the object.
        if (cobranza == null) {
            cobranza = new Cobranza(fecha, usuarioLogeado, cliente, efectivo, total, saldo,
                    id_empresa, 0, txtTalonario.getText().toString(),
                    recibo_numero, cpObs.getText().toString());
        } else {
            cobranza.setFecha(fecha);
            cobranza.setCliente(cliente);
            cobranza.setCodigo_vendedor(usuarioLogeado);
            cobranza.setEfectivo(efectivo);
            cobranza.neteaCobranza(getApplicationContext());
            cobranza.setTalonario(txtTalonario.getText().toString());
            cobranza.setRecibo_numero(recibo_numero);
            cobranza.setObservaciones(cpObs.getText().toString());
        }
    }


    /**
     * The confirmation is only asked for editable receipts; for synced ones the button reads
     * "Volver" and returns to the list directly.
     */
    public void cancelarCobranza(View view) {
        if (!sincronizado) {
            android.app.AlertDialog alertDialog;

            alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle("Cancelar Cambios:");
            alertDialog.setMessage("Confirma la cancelación de los cambios realizados en la cobranza ? "+
                    " Todos los datos cargados y modificaciones "+
                    " se perderán!");

            alertDialog.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Sí", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
                    intent.putExtra("id_empresa",id_empresa);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
            intent.putExtra("id_empresa",id_empresa);
            startActivity(intent);
        }
    }


    /**
     * Item type V is passed as tipoitem 0. When values already exist or the receipt is synced, the
     * item list opens; otherwise the add-item screen opens directly. The object is refreshed
     * before being attached so the next screen sees the current field values.
     */
    public void addValor(View v) {
        Intent intent;
        if (cobranza.getItemsPorTipo("V").size() > 0 || sincronizado) {
            intent = new Intent(this, ActivityItemCobranzaList.class);
        } else {
            intent = new Intent(this, ActivityCobranzaAddItem.class);
        }
        intent.putExtra("tipoitem",0);
        intent.putExtra("id_empresa",id_empresa);
        llenarObjetoCobranza();
        intent.putExtra("miCobranza", cobranza);
        startActivity(intent);
    }


    /**
     * Same flow as addValor for interdepositos: type I, tipoitem 1.
     */
    public void addInterdeposito(View v) {
        Intent intent;
        if (cobranza.getItemsPorTipo("I").size() > 0 || sincronizado) {
            intent = new Intent(this, ActivityItemCobranzaList.class);
        } else {
            intent = new Intent(this, ActivityCobranzaAddItem.class);
        }
        intent.putExtra("tipoitem",1);
        intent.putExtra("id_empresa",id_empresa);
        llenarObjetoCobranza();
        intent.putExtra("miCobranza", cobranza);
        startActivity(intent);
    }


    /**
     * Same flow as addValor for retenciones: type R, tipoitem 2.
     */
    public void addRetencion(View v) {
        Intent intent;
        if (cobranza.getItemsPorTipo("R").size() > 0 || sincronizado) {
            intent = new Intent(this, ActivityItemCobranzaList.class);
        } else {
            intent = new Intent(this, ActivityCobranzaAddItem.class);
        }
        intent.putExtra("tipoitem",2);
        intent.putExtra("id_empresa",id_empresa);
        llenarObjetoCobranza();
        intent.putExtra("miCobranza", cobranza);
        startActivity(intent);
    }


    public void mostrarDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Returns the position of the first client whose code matches ignoring case, or 0 when none
     * matches or the spinner is empty.
     */
    private int getClienteIndex(AdapterView spinner, String codCliente) {
        int index = 0;

        for (int i=0; i< spinner.getCount(); i++) {
            Cliente cli = (Cliente) spinner.getItemAtPosition(i);

            if (cli.getCodigo_cliente().equalsIgnoreCase(codCliente)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Like getClienteIndex, but compares each item's toString text, so it works for any adapter
     * content.
     */
    private int getSpinnerIndex(AdapterView spinner, String myString) {
        int index = 0;

        for (int i = 0; i< spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * After a successful save it returns to the company's list. When the sincroniza_al_guardar
     * preference is on, it adds a sincronizar flag so the list screen can sync.
     */
    public void guardarCobranza(View v) {
        if (saveCobranza()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Boolean sincronizaAlGuardar = sharedPref.getBoolean("sincroniza_al_guardar", false);

            Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
            intent.putExtra("id_empresa",id_empresa);

            if (sincronizaAlGuardar) {
                intent.putExtra("sincronizar", true);
            }
            startActivity(intent);
        }
    }


    /**
     * Reads and writes the host activity's etFecha directly instead of going through a callback.
     * The field is read when the dialog opens and written when a date is picked.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            EditText cpFecha = (EditText) getActivity().findViewById(R.id.etFecha);

            int year;
            int month;
            int day;

            // An empty field starts the picker on today.
            if (cpFecha.getText().length() == 0) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                // La fecha del campo viene como dd/MM/yyyy
                String fecha = cpFecha.getText().toString();

                // The text is split on its first and last slash: year after the last, day before
                // the first, month between them. The month is reduced by one because
                // DatePickerDialog counts months from zero, so 12 becomes 11.
                year = Integer.parseInt(fecha.substring(fecha.lastIndexOf("/")+ 1));
                month = Integer.parseInt(fecha.substring(fecha.indexOf("/") + 1, fecha.lastIndexOf("/"))) - 1;
                day = Integer.parseInt(fecha.substring(0,fecha.indexOf("/")));
            }
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            EditText cpFecha = (EditText) getActivity().findViewById(R.id.etFecha);
            // The month is raised back by one and no zero padding is added. llenarObjetoCobranza's
            // dd/MM/yyyy parse still accepts the shorter form.
            cpFecha.setText(String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year));
        }
    }
}
