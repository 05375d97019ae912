/*
 * Shows the data of one client received in the "miCliente" extra and offers the actions that start
 * from that client. onCreate sends the user to login when no seller code is stored. It then allows
 * invoices and delivery notes only when the user's billing module flag is non-zero and the point
 * of sale is not "0". A client with tipo_comprobante -1 also loses the order, invoice and delivery
 * note buttons. Each handler passes the client along, plus a document type (0, 2 or 3) for
 * ActivityCrearPedido or an id_empresa (1 or 2) for ActivityCobranza.
 */
package com.cytara.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.User;
import com.cytara.mobile.service.UserService;

import io.fabric.sdk.android.Fabric;

public class ActivityCliente extends AppCompatActivity {

    //labels
    private EditText cpNombre;
    /**
     * Display fields are set once in onCreate from the client and are never read back.
     */
    private EditText cpCodigo;
    private EditText cpSaldo1;
    private EditText cpSaldo2;
    private EditText cpCondIVA;
    private EditText cpDireccion;
    private EditText cpDisponible;
    private EditText cpTelefono;
    private EditText cpLocalidad;
    private EditText cpCUIT;
    private String usuarioLogeado;

    /**
     * Buttons that onCreate may hide. Collection buttons are never hidden here.
     */
    private Button btnPedidos;
    private Button btnFacturas;
    private Button btnRemitos;
    private Button btnCobranzas;
    private Button btnOtrosCobros;


    /**
     * Client received from the intent and forwarded unchanged by every action below.
     */
    private Cliente miCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_cliente);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //******* VERIFICAR SESION

        final SharedPreferences sharedPref   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        if (usuarioLogeado == null){
            Toast.makeText(this,"Debe iniciar sesión!",Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        boolean factura=true;

        User usuarioLocal = UserService.getUser(this);

        // A point of sale that was never saved defaults to "0" here, which turns billing off.
        // Either condition alone is enough to hide the invoice and delivery note buttons.
        if ((usuarioLocal.getModulo_facturacion() == 0) || ("0".equals(sharedPref.getString("puntoVenta", "0"))))
            { factura=false;}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        miCliente = (Cliente)getIntent().getSerializableExtra("miCliente");

        cpNombre = (EditText)findViewById(R.id.cpNombre);
        cpCodigo = (EditText)findViewById(R.id.cpCodigo);
        cpSaldo1 = (EditText)findViewById(R.id.cpSaldo1);
        cpSaldo2 = (EditText)findViewById(R.id.cpSaldo2);
        cpCondIVA = (EditText)findViewById(R.id.cpCondIVA);
        cpDireccion= (EditText)findViewById(R.id.cpDireccion);
        cpDisponible= (EditText)findViewById(R.id.cpDisponible);
        cpTelefono= (EditText)findViewById(R.id.cpTelefono);
        cpLocalidad= (EditText)findViewById(R.id.cpLocalidad);
        cpCUIT= (EditText)findViewById(R.id.cpCUIT);

        btnPedidos=(Button)findViewById(R.id.btnPedido);
        btnCobranzas=(Button)findViewById(R.id.btnCobranza);
        btnOtrosCobros=(Button)findViewById(R.id.btnOtroCobro);
        btnFacturas=(Button)findViewById(R.id.btnFactura);
        btnRemitos=(Button)findViewById(R.id.btnRemito);

        cpNombre.setText(miCliente.getRazonSocial().toString());
        cpCodigo.setText(miCliente.getCodigo_cliente().toString());

        // An inactive client keeps the collection buttons, but cannot start orders, invoices or
        // delivery notes, even when billing is enabled.
        if (miCliente.getTipo_comprobante() == -1){
            // es un cliente inactivo
            cpCodigo.setText(cpCodigo.getText() + " - CLIENTE INACTIVO");
            cpCodigo.setTextColor(Color.RED);
            btnPedidos.setVisibility(View.GONE);
            btnFacturas.setVisibility(View.GONE);
            btnRemitos.setVisibility(View.GONE);
        }

        cpSaldo1.setText(miCliente.getSaldo1().toString());
        cpSaldo2.setText(miCliente.getSaldo2().toString());
        // The VAT condition code is shown as the text returned by Utilidades.getTipoResponsable,
        // not as the raw value.
        cpCondIVA.setText(Utilidades.getTipoResponsable(miCliente.getCond_iva()));
        cpDireccion.setText(miCliente.getDireccion());
        cpDisponible.setText(miCliente.getDisponible().toString());
        cpTelefono.setText(miCliente.getTelefono());
        cpLocalidad.setText(miCliente.getLocalidad());
        cpCUIT.setText(miCliente.getCuit());

        // This only hides buttons, so it cannot bring back buttons that the inactive-client check
        // already removed.
        if (!factura) {
            btnFacturas.setVisibility(View.GONE);
            btnRemitos.setVisibility(View.GONE);
        }

    }

    public void crearPedido(View view) {
        
        Intent intent = new Intent(getApplicationContext(), ActivityCrearPedido.class);
        intent.putExtra("miCliente",miCliente);
        // Orders, invoices and delivery notes share one creation screen and differ only in this
        // type value: 0 here, 2 in crearFactura and 3 in crearRemito.
        intent.putExtra("tipoComprobantes",0);
        startActivity(intent);
    }

    public void crearFactura(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityCrearPedido.class);
        intent.putExtra("miCliente",miCliente);
        intent.putExtra("tipoComprobantes",2);
        startActivity(intent);
    }

    public void crearRemito(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityCrearPedido.class);
        intent.putExtra("miCliente",miCliente);
        intent.putExtra("tipoComprobantes",3);
        startActivity(intent);
    }

     public void crearCobranza(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityCobranza.class);

        intent.putExtra("miCliente",miCliente);
        // id_empresa 1 is used for regular collections, and crearOtrosCobros uses 2 for the same
        // screen.
        intent.putExtra("id_empresa",1);
        startActivity(intent);
    }

    public void crearOtrosCobros(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityCobranza.class);

        intent.putExtra("miCliente",miCliente);
        intent.putExtra("id_empresa",2);
        startActivity(intent);
    }

    public void llamar(View view) {

        try {
            // ACTION_DIAL only opens the dialer with the number filled in. The catch shows a
            // permission message instead of letting a SecurityException end the screen.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + miCliente.getTelefono()));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(this, "No está habilitado el permiso para realizar llamadas desde la aplicación.", Toast.LENGTH_LONG).show();
        }

    }

    public void mapa(View view) {

        // The map screen gets the client and an id_empresa of 2.
        Intent intent = new Intent(getApplicationContext(), ActivityMapa.class);
        intent.putExtra("miCliente",miCliente);
        intent.putExtra("id_empresa",2);
        startActivity(intent);

    }

}
