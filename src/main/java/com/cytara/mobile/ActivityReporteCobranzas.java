/*
 * Shows collection totals for a date range after checking for a stored seller code, and redirects
 * to login without one. Both date fields start at today's date in dd/MM/yyyy form. calcularValores
 * queries CobranzaService with the raw text of the two fields and writes each result as text. It
 * runs once during setup and again after every change to either field. The nested
 * DatePickerFragment edits whichever field its static campoFecha names: the two show methods set
 * that field before showing the dialog, and onDateSet writes the chosen date back, which fires the
 * watchers and refreshes the totals.
 */
package com.cytara.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.service.CobranzaService;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityReporteCobranzas extends AppCompatActivity {

    private EditText cpFechaDesde;
    private EditText cpFechaHasta;
    private EditText cpEfectivo;
    private EditText cpValores;
    private EditText cpTransferencias;
    private EditText cpRetenciones;
    private EditText cpTotal;

    private EditText cpEfectivoOtros;
    private EditText cpValoresOtros;
    private EditText cpTotalOtros;

    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_reporte_cobranzas);

        // Obtengo el usuario que se logueo
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        usuarioLogeado = prefs.getString("codigo_vendedor", null);
        //Si no existe SharedPreferences entonces se invoca al activity Login
        if (usuarioLogeado == null) {
            Toast.makeText(this,"Debe iniciar sesión!" ,
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            // The return keeps the rest of onCreate from running, because the view fields stay
            // unbound on this path.
            return;
        }

        // Analytics avanzado
        Utilidades.logUser(this);

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(new Date());

        // Controls
        // Fecha desde
        cpFechaDesde = (EditText) findViewById(R.id.etFechaDesde);
        cpFechaHasta = (EditText) findViewById(R.id.etFechaHasta);
        cpFechaDesde.setText(currentDate);
        cpFechaHasta.setText(currentDate);

        cpEfectivo  = (EditText) findViewById(R.id.cpEfectivo);
        cpValores = (EditText) findViewById(R.id.cpValores);
        cpTransferencias  = (EditText) findViewById(R.id.cpTransferencias);
        cpRetenciones = (EditText) findViewById(R.id.cpRetenciones);
        cpTotal  = (EditText) findViewById(R.id.cpTotal);

        cpEfectivoOtros  = (EditText) findViewById(R.id.cpEfectivoOtros);
        cpValoresOtros = (EditText) findViewById(R.id.cpValoresOtros);
        cpTotalOtros  = (EditText) findViewById(R.id.cpTotalOtros);

        // Calculo el resto de los valores
        calcularValores();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Reporte de Cobranzas");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // afterTextChanged fires on every edit, including each keystroke and each date written by
        // the picker, and every time it reruns all eight queries with whatever text the fields
        // hold.
        cpFechaDesde.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcularValores();
            }
        });

        cpFechaHasta.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcularValores();
            }
        });
    }

    /**
     * Makes eight service calls with both field texts. Group 1 fills five fields: cash, the "V",
     * "R" and "I" item types, and the total. Group 2 fills three fields: cash, "V" and the total.
     * Each result has toString called on it, so a null return would throw.
     */
    public void calcularValores(){
        cpEfectivo.setText(CobranzaService.getEfectivoCobrado(this,
                cpFechaDesde.getText().toString(), cpFechaHasta.getText().toString(), 1).toString());

        cpValores.setText(
                CobranzaService.getItemsCobrados(this,
                    cpFechaDesde.getText().toString(),
                    cpFechaHasta.getText().toString(),
                    "V",
                    1).toString());

        cpRetenciones.setText(
                CobranzaService.getItemsCobrados(this,
                        cpFechaDesde.getText().toString(),
                        cpFechaHasta.getText().toString(),
                        "R",
                        1).toString());

        cpTransferencias.setText(
                CobranzaService.getItemsCobrados(this,
                        cpFechaDesde.getText().toString(),
                        cpFechaHasta.getText().toString(),
                        "I",
                        1).toString());


        cpTotal.setText(CobranzaService.getTotalCobrado(this,
                cpFechaDesde.getText().toString(), cpFechaHasta.getText().toString(), 1).toString());

        cpEfectivoOtros.setText(CobranzaService.getEfectivoCobrado(this,
                cpFechaDesde.getText().toString(), cpFechaHasta.getText().toString(), 2).toString());

        cpValoresOtros.setText(
                CobranzaService.getItemsCobrados(this,
                        cpFechaDesde.getText().toString(),
                        cpFechaHasta.getText().toString(),
                        "V",
                        2).toString());

        cpTotalOtros.setText(CobranzaService.getTotalCobrado(this,
                cpFechaDesde.getText().toString(), cpFechaHasta.getText().toString(), 2).toString());
    }

    public void mostrarDatePickerDialogDesde(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // campoFecha has to be set before show, because onCreateDialog and onDateSet both find the
        // target field through it.
        DatePickerFragment.campoFecha = R.id.etFechaDesde;
        newFragment.show(this.getFragmentManager(), "datePicker");
    }

    public void mostrarDatePickerDialogHasta(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        DatePickerFragment.campoFecha = R.id.etFechaHasta;
        newFragment.show(this.getFragmentManager(), "datePicker");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for the back key, so the activity's default back handling never runs
        // here, and the user leaves through the Up button instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up starts the collections list with id_empresa 1 instead of finishing, and this
                // activity is not finished here.
                Intent intent = new Intent(this, ActivityListaCobranzas.class);
                intent.putExtra("id_empresa", 1);
                startActivity(intent);
                setResult(Activity.RESULT_OK, intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * This field is static, so it is shared by every instance and holds whichever field was
         * opened last.
         */
        public static Integer campoFecha = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText cpFecha = (EditText)getActivity().findViewById(campoFecha);

            int year = 0;
            int month = 0;
            int day = 0;
            // An empty or incomplete field opens the picker on today's date.
            if( !cpFecha.getText().toString().matches("\\d{1,2}/\\d{1,2}/\\d{1,4}") ){
                // Sin fecha en el control: uso la fecha actual
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }else{
                // Utilizo la fecha del control
                String fecha = cpFecha.getText().toString();
                // The text is split at the first and last slash as day/month/year.
                String sYear =  fecha.substring( fecha.lastIndexOf("/") + 1 );
                // For "07/03/2024", the last slash is at index 5, which gives year 2024. The text
                // between indexes 3 and 5 is "03", which becomes month 2 after subtracting 1,
                // because DatePickerDialog months are zero-based. The day is "07", which becomes
                // 7.
                year = Integer.parseInt(sYear);

                String sMonth = fecha.substring( fecha.indexOf("/") + 1, fecha.lastIndexOf("/") );
                month = Integer.parseInt(sMonth) - 1;

                String sDay = fecha.substring(0, fecha.indexOf("/"));
                day = Integer.parseInt(sDay);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final EditText cpFecha = (EditText)getActivity().findViewById(campoFecha);

            // The zero-based month is shifted back and both parts are padded to two digits, so
            // year 2024, month 2 and day 7 become "07/03/2024", the same form the regex and the
            // default dates use.
            String dia= String.format("%02d", day);
            String mes= String.format("%02d", month + 1);
            cpFecha.setText(dia + "/" + mes + "/" + String.valueOf(year));

        }
    }

}
