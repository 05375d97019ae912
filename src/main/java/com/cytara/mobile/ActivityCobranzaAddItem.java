/*
 * Lets the user add one collection entry to a Cobranza received through the launching Intent: a
 * third-party cheque ("V"), an interdeposit transfer ("I") or a retention ("R"). The activity
 * reads the id_empresa, tipoitem and miCobranza extras, builds tabs from SectionsPagerAdapter and
 * selects the tab given by tipoitem. Each tab is a PlaceholderFragment whose section number picks
 * its layout, fills its search spinner from BancosService or RetencionService, and wires a save
 * button. On save the fragment validates the fields, updates the matching running total and item
 * list on the activity's shared Cobranza, and starts ActivityCobranza with that object.
 * DatePickerFragment reads and writes the due-date field as unpadded day/month/year text.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.BancoPropio;
import com.cytara.mobile.model.BancoTerceros;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;
import com.cytara.mobile.model.Retencion;
import com.cytara.mobile.service.BancosService;
import com.cytara.mobile.service.RetencionService;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the Cobranza being edited; the nested fragments reach it and id_empresa by casting
 * getActivity() to this class, so they only work when hosted by this activity.
 */
public class ActivityCobranzaAddItem extends AppCompatActivity {

    /**
     * Package-private so the fragments read it directly; getCount and getPageTitle unbox it, so
     * the extra must be present before the adapter is attached or that unboxing throws.
     */
    Integer id_empresa;
    /**
     * True when the received Cobranza reports a sync value above zero; computed once in onCreate.
     */
    private boolean sincronizado;
    /**
     * Shared, mutable collection; each successful save adds its item and amount here, then passes
     * this same object in the Intent to ActivityCobranza.
     */
    private Cobranza cobranza;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_cobranza_add_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Read before the adapter is created because the adapter's tab count and titles depend on
        // it: 1 yields three tabs, any other value yields one.
        id_empresa = (Integer)getIntent().getSerializableExtra("id_empresa");
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        Integer tipoitem = (Integer)getIntent().getSerializableExtra("tipoitem");
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // tipoitem is a zero-based tab index and must fall inside the tab count (0 to 2 when
        // id_empresa is 1, otherwise only 0), since getTabAt returns null for other indexes and
        // select() would then fail.
        TabLayout.Tab tab = tabLayout.getTabAt(tipoitem);
        tab.select();
        // The Cobranza extra must be present, because getSync() is called on it directly.
        cobranza = (Cobranza)getIntent().getSerializableExtra("miCobranza");
        sincronizado = cobranza.getSync() > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning false without calling super means the default back handling does not run; the
        // Up button is the exit path shown here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // ignorar el boton Atras
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_cobranza_add_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean retValue = true;
        int id = item.getItemId();
        switch (id){
            // The settings item is consumed without any action.
            case R.id.action_settings: {
                retValue = true;
                break;
            }
            case android.R.id.home: {
                // Up starts a fresh ActivityCobranza with the Cobranza as it currently stands and
                // does not finish this activity.
                Intent returnIntent = new Intent(this, ActivityCobranza.class);
                returnIntent.putExtra("miCobranza", cobranza);
                returnIntent.putExtra("id_empresa", id_empresa);
                startActivity(returnIntent);
                break;
            }
            default: {
                retValue = super.onOptionsItemSelected(item);
            }
        }

        return retValue;
    }

    /**
     * Takes the single View argument that layout onClick handlers use; the framework
     * getFragmentManager is needed because DatePickerFragment extends android.app.DialogFragment,
     * not the support version.
     */
    public void mostrarDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * These spinner and field references are set in onCreateView for the tab's own layout, and
         * are looked up again through the activity when saving.
         */
        private CustomSearchSpinner cpBancoTerceros;
        private CustomSearchSpinner cpBancoPropio;
        private CustomSearchSpinner cpDescRet;
        private Button btnGuardarVal,btnGuardarInt, btnGuardarRet;
        private EditText cpCodigo, cpSucursal, cpCodPostal, cpNroCuenta, cpNroCheque, cpNroTransferencia;
        private EditText cpImporteVal,cpImporteInt,cpImporteRet, cpFechaVto;
        /**
         * Seller code from the default shared preferences; only its presence is checked.
         */
        private String usuarioLogeado;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle so that a fragment recreated by
            // the system keeps its section; 1 is Valor, 2 is Interdep., and anything else is
            // Retención.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Section numbers come from SectionsPagerAdapter.getItem as position + 1.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            usuarioLogeado = prefs.getString("codigo_vendedor", null);
            // Without a session the login screen starts and this screen finishes with no tab.
            if (usuarioLogeado == null) {
                Toast.makeText(getContext(), "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getContext(), ActivityLogin.class);
                startActivity(intent);
                getActivity().finish();
                return null;
            }

            View rootView;

            // Section 1 is a third-party cheque; the code, branch and postal code fields act as
            // filters for the bank list.
            if (sectionNumber == 1) {
                // alerta-add-cobranza-valores
                rootView = inflater.inflate(R.layout.fragment_activity_cobranza_add_valor, container, false);
                cpBancoTerceros = (CustomSearchSpinner) rootView.findViewById(R.id.cpBancoTerceros);
                cpBancoTerceros.setTitle("Banco Terceros");
                cpBancoTerceros.setPositiveButton("Cerrar");
                cpBancoTerceros.setFocusable(true);
                cpBancoTerceros.setFocusableInTouchMode(true);
                cpBancoTerceros.requestFocus();
                cpCodigo = (EditText) rootView.findViewById(R.id.cpCodigo);
                cpCodPostal = (EditText) rootView.findViewById(R.id.cpCodPostal);
                cpSucursal = (EditText) rootView.findViewById(R.id.cpSucursal);

                // The fields are cleared before the watchers are attached, so clearing does not
                // trigger reloads; the list is loaded once explicitly on the next line.
                cpCodPostal.setText("");
                cpCodigo.setText("");
                cpSucursal.setText("");
                cargaBancosTerceros();

                // Each edit in any of the three filter fields reloads the bank list with all
                // current filter texts, and the selection then resets to the list's last entry.
                cpCodigo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        cargaBancosTerceros();
                    }
                });
                cpSucursal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        cargaBancosTerceros();
                    }
                });
                cpCodPostal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        cargaBancosTerceros();
                    }
                });
                btnGuardarVal=(Button)rootView.findViewById(R.id.btnGuardarVal);
                btnGuardarVal.setOnClickListener(new View.OnClickListener() {
                    @Override
                            public void onClick(View v) {
                                grabarItemValor(v);
                    }
                });
            } else if (sectionNumber == 2) {
                // alerta-add-cobranza-interdepositos
                rootView = inflater.inflate(R.layout.fragment_activity_cobranza_add_interdeposito, container, false);
                // Section 2 is an interdeposit into one of the company's own banks; this list has
                // no filters and is loaded once.
                cpBancoPropio = (CustomSearchSpinner) rootView.findViewById(R.id.cpBancoPropio);
                cpBancoPropio.setTitle("Banco Propio");
                cpBancoPropio.setPositiveButton("Cerrar");
                cpBancoPropio.setFocusable(true);
                cpBancoPropio.setFocusableInTouchMode(true);
                cpBancoPropio.requestFocus();
                cargaBancosPropios();
                btnGuardarInt=(Button)rootView.findViewById(R.id.btnGuardarInt);
                btnGuardarInt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grabarItemInterdep(v);
                    }
                });
            } else {
                // alerta-add-cobranza-retenciones
                rootView = inflater.inflate(R.layout.fragment_activity_cobranza_add_retencion, container, false);
                // Any section other than 1 or 2 shows retentions.
                cpDescRet = (CustomSearchSpinner) rootView.findViewById(R.id.cpDescRet);
                cpDescRet.setTitle("Retención");
                cpDescRet.setPositiveButton("Cerrar");
                cpDescRet.setFocusable(true);
                cpDescRet.setFocusableInTouchMode(true);
                cpDescRet.requestFocus();
                cargaRetenciones();
                btnGuardarRet=(Button)rootView.findViewById(R.id.btnGuardarRet);
                btnGuardarRet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grabarItemRetencion(v);
                    }
                });
            }
            return rootView;
        }

        /**
         * Asks BancosService for banks matching the code, branch and postal code texts, then
         * selects the adapter's last entry; an empty adapter gives a selection index of -1.
         */
        private void cargaBancosTerceros(){
            ArrayAdapter<BancoTerceros> bancoterceros = BancosService.getBancosTerceros(getActivity(),
                    cpCodigo.getText().toString(),cpSucursal.getText().toString(),cpCodPostal.getText().toString());
            cpBancoTerceros.setAdapter(bancoterceros);
            cpBancoTerceros.setSelection(bancoterceros.getCount() - 1);
        }

        /**
         * Loads the own-bank list without filters and selects its last entry, as
         * cargaBancosTerceros does.
         */
        private void cargaBancosPropios(){
            ArrayAdapter<BancoPropio> bancopropios = BancosService.getBancosPropios(getActivity());
            cpBancoPropio.setAdapter(bancopropios);
            cpBancoPropio.setSelection(bancopropios.getCount() - 1);
        }

        /**
         * Loads the retention list from RetencionService and selects its last entry.
         */
        private void cargaRetenciones(){
            ArrayAdapter<Retencion> retenciones = RetencionService.getRetenciones(getActivity());
            cpDescRet.setAdapter(retenciones);
            cpDescRet.setSelection(retenciones.getCount() - 1);
        }

        /**
         * Checks run in order (retention chosen, then amount) and only the first failure is shown,
         * in which case nothing is saved. On success the item is tagged "R", its amount is added
         * to the Cobranza's retention total, and ActivityCobranza is started with the updated
         * object.
         */
        public void grabarItemRetencion(View v){
            // Views are found through the activity rather than the fragment's root; because the
            // pager can hold several tabs, the first view with each id in the hierarchy is the one
            // read.
            cpDescRet = (CustomSearchSpinner) getActivity().findViewById(R.id.cpDescRet);
            cpImporteRet = (EditText)getActivity().findViewById(R.id.cpImporteRet);
            ActivityCobranzaAddItem actCobItem = (ActivityCobranzaAddItem)getActivity();

            //lee el importe y si no puede convertirlo a float lo deja en 0
            Float importe;
            try{
                // Empty or non-numeric text such as "12,50" becomes 0 and is then rejected by the
                // zero check; "12.50" parses to 12.5.
                importe = Float.parseFloat(cpImporteRet.getText().toString());
            }catch(NumberFormatException nfe){
                importe = 0f;
            }

            // An entry whose id is -1 is treated as no retention chosen.
            Retencion ret = (Retencion)cpDescRet.getSelectedItem();
            // validar
            if (ret.get_id() == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Seleccion de Retención.")
                        .setTitle("Debe seleccionar una descripción de Retención");
                builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }else{
                if (importe ==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Debe ingresar un importe mayor que 0")
                            .setTitle("Importe");
                    builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }else{
                    // alta de item
                    CobranzaItem item = new CobranzaItem(0,0,(long)0,(long)0,new Date(),ret.get_id(),ret.getDescripcion(),"","",0,(long)0,importe,"R");
                    // sumar al acumulado
                    actCobItem.cobranza.setRetenciones(actCobItem.cobranza.getRetenciones() + importe);
                    // agregarlo a la cobranza
                    actCobItem.cobranza.addItem(item);
                    // volver a la pantalla de cobranza
                    Intent returnIntent = new Intent(getContext(), ActivityCobranza.class);
                    returnIntent.putExtra("miCobranza", actCobItem.cobranza);
                    returnIntent.putExtra("id_empresa", actCobItem.id_empresa);
                    startActivity(returnIntent);
                }
            }
        }

        /**
         * Checks run in order (own bank chosen, amount, transfer number) and only the first
         * failure is shown. On success the item is tagged "I", its amount is added to the
         * interdeposit total, and ActivityCobranza is started with the updated Cobranza.
         */
        public void grabarItemInterdep(View v){
            cpBancoPropio = (CustomSearchSpinner) getActivity().findViewById(R.id.cpBancoPropio);
            cpImporteInt = (EditText)getActivity().findViewById(R.id.cpImporteInt);
            ActivityCobranzaAddItem actCobItem = (ActivityCobranzaAddItem)getActivity();

            //lee el importe y si no puede convertirlo a float lo deja en 0
            Float importe;
            try{
                importe = Float.parseFloat(cpImporteInt.getText().toString());
            }catch(NumberFormatException nfe){
                importe = 0f;
            }

            Long nroTransferencia;
            cpNroTransferencia = (EditText)getActivity().findViewById(R.id.cpNroTransferencia);
            try{
                // Long.valueOf rejects empty text and anything that is not purely digits, such as
                // "12-34", giving 0; the transfer-number check then refuses 0, and refuses an
                // entered "0" the same way.
                nroTransferencia = Long.valueOf(cpNroTransferencia.getText().toString());
            }catch(NumberFormatException nfe){
                nroTransferencia = (long)0;
            }

            // An own bank with id -1 counts as none chosen.
            BancoPropio banco = (BancoPropio)cpBancoPropio.getSelectedItem();

            // validar
            if (banco.get_id() == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Seleccion de Banco Propio.")
                        .setTitle("Debe seleccionar un Banco Propio");
                builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }else{
                if (importe ==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Debe ingresar un importe mayor que 0")
                            .setTitle("Importe");
                    builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }else{
                    if (nroTransferencia ==0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage("Debe ingresar un numero de transferencia")
                                .setTitle("Nro. de Transferencia");
                        builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }else{
                        // alta de item
                        CobranzaItem item = new CobranzaItem(0,0,(long)0,(long)0,new Date(),0,"","",banco.getDescripcion(),banco.get_id(),nroTransferencia,importe,"I");
                        // sumar al acumulado
                        actCobItem.cobranza.setInterdepositos(actCobItem.cobranza.getInterdepositos() + importe);
                        // agregarlo a la cobranza
                        actCobItem.cobranza.addItem(item);
                        // volver a la pantalla de cobranza
                        Intent returnIntent = new Intent(getContext(), ActivityCobranza.class);
                        returnIntent.putExtra("miCobranza", actCobItem.cobranza);
                        returnIntent.putExtra("id_empresa", actCobItem.id_empresa);
                        startActivity(returnIntent);
                    }
                }
            }
        }

        /**
         * Checks run in order (bank, due date, account, cheque present, cheque length, amount) and
         * only the first failure is shown. On success the item is tagged "V", its amount is added
         * to the valores total, and ActivityCobranza is started with the updated Cobranza.
         */
        public void grabarItemValor(View v){
            cpBancoTerceros = (CustomSearchSpinner) getActivity().findViewById(R.id.cpBancoTerceros);
            cpImporteVal = (EditText)getActivity().findViewById(R.id.cpImporteVal);
            ActivityCobranzaAddItem actCobItem = (ActivityCobranzaAddItem)getActivity();

            //lee el importe y si no puede convertirlo a float lo deja en 0
            Float importe;
            try{
                importe = Float.parseFloat(cpImporteVal.getText().toString());
            }catch(NumberFormatException nfe){
                importe = 0f;
            }

            Long nroCta;
            String nroCheque;
            Date fecha;
            cpNroCuenta =(EditText) getActivity().findViewById(R.id.cpNroCuenta);
            cpNroCheque =(EditText) getActivity().findViewById(R.id.cpNroCheque);
            cpFechaVto = (EditText)getActivity().findViewById(R.id.cpFechaVto);
            try{
                // Empty, non-numeric or zero account text all end up as 0, which stops the save at
                // the account check.
                nroCta = Long.valueOf(cpNroCuenta.getText().toString());
            }catch(NumberFormatException nfe){
                nroCta = (long)0;
            }

            nroCheque = cpNroCheque.getText().toString();

            // A fresh formatter is created on each call; its default lenient parsing also accepts
            // the unpadded day/month/year text written by DatePickerFragment, and it rolls
            // out-of-range day or month values over instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            fecha = null;
            try {
                // Text that does not begin with a day/month/year pattern raises ParseException and
                // leaves fecha null, which the date check then rejects.
                fecha = formatter.parse(cpFechaVto.getText().toString());
            } catch (ParseException e) {
                // si la fecha no es valida queda en null
            }
            BancoTerceros banco = (BancoTerceros)cpBancoTerceros.getSelectedItem();

            if (banco.get_id() == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Debe seleccionar un Banco Terceros")
                        .setTitle("Seleccion de Banco Terceros");
                builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }else{
                if (fecha==null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Debe seleccionar una Fecha de Vencimiento del cheque")
                            .setTitle("Fecha de Vencimiento");
                    builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }else{
                    if (nroCta ==0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage("Debe ingresar un número de cuenta")
                                .setTitle("Nro. de Cuenta");
                        builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }else{
                        // The cheque number is kept as text up to here so its length can be
                        // checked: exactly 8 characters are required.
                        if (nroCheque.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setMessage("Debe ingresar un número de cheque")
                                    .setTitle("Nro. de Cheque");
                            builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.create().show();
                        }else{
                            if (nroCheque.length()!= 8) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setMessage("El número de cheque debe tener 8 dígitos")
                                        .setTitle("Nro. de Cheque");
                                builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.create().show();
                            }else{
                                if (importe ==0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                    builder.setMessage("Debe ingresar un importe mayor que 0")
                                            .setTitle("Importe");
                                    builder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    builder.create().show();
                                }else{
                                    // alta de item
                                    Long numcheque;
                                    try{
                                        // Parsed only after all checks pass; an 8-character text
                                        // that is not all digits, such as "1234-678", is stored as
                                        // 0.
                                        numcheque = Long.valueOf(cpNroCheque.getText().toString());
                                    }catch(NumberFormatException nfe){
                                        numcheque = (long)0;
                                    }
                                    // Carries the third-party bank id, account, cheque number, due
                                    // date, bank description and amount.
                                    CobranzaItem item = new CobranzaItem(0,banco.get_id(),nroCta,numcheque,fecha,0,"",banco.getDescripcion(),"",0,(long)0,importe,"V");
                                    // sumar al acumulado
                                    actCobItem.cobranza.setValores(actCobItem.cobranza.getValores() + importe);
                                    // agregarlo a la cobranza
                                    actCobItem.cobranza.addItem(item);
                                    // volver a la pantalla de cobranza
                                    Intent returnIntent = new Intent(getContext(), ActivityCobranza.class);
                                    returnIntent.putExtra("miCobranza", actCobItem.cobranza);
                                    returnIntent.putExtra("id_empresa", actCobItem.id_empresa);
                                    startActivity(returnIntent);
                                }
                                // fin else importe ==0
                            }
                            // else nroCheque.length() !=8
                        }
                        // else nroCheque vacio
                    }
                    // else nroCta ==0
                }
                // else fecha==null
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Company 1 gets Valor, Interdep. and Retención; every other company gets only Valor,
            // so position 0 is the only valid tipoitem there.
            return id_empresa==1? 3 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For company 1, positions outside 0 to 2 fall through the switch and return null.
            String title=null;
            if (id_empresa==1){
                switch (position) {
                    case 0:
                        title= "Valor";
                        break;
                    case 1:
                        title= "Interdep.";
                        break;
                    case 2:
                        title= "Retención";
                        break;
                }
            }else{
                title= "Valor";
            }
            return title;
        }
    }

    /**
     * Reads and writes the due-date field through the activity, so the cpFechaVto view must be in
     * the current hierarchy, which is only true while the Valor tab's view exists.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            EditText cpFecha = (EditText)getActivity().findViewById(R.id.cpFechaVto);
            int year;
            int month;
            int day;
            String fecha;
            // An empty field opens the picker at today's date; otherwise the existing text is
            // split at its first and last slash.
            if (cpFecha.getText().length()==0){
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            else{
                fecha = cpFecha.getText().toString();
                // The year is after the last slash, the month between the first and last, and the
                // day before the first. For text 7/11 followed by a year, that gives day 7 and
                // month 10, because the picker counts months from zero; text without two slashes
                // makes the substring or parse calls throw.
                year = Integer.parseInt(fecha.substring(fecha.lastIndexOf("/") + 1));
                month = Integer.parseInt(fecha.substring(fecha.indexOf("/") + 1, fecha.lastIndexOf("/")))-1;
                day = Integer.parseInt(fecha.substring(0, fecha.indexOf("/")));
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            EditText cpFecha = (EditText) getActivity().findViewById(R.id.cpFechaVto);
            // The month is shifted back to 1-based and nothing is zero-padded; for example, picker
            // month 0 and day 4 write 4/1/ followed by the year, which is the shape onCreateDialog
            // and grabarItemValor parse back.
            cpFecha.setText(String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year));
        }
    }
}
