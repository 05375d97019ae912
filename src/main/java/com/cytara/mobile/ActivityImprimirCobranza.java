package com.cytara.mobile;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

/**
 * Shows a saved cobranza as fixed-width text, then prints it over Bluetooth ("accion" "I") or
 * shares it as a PDF by mail ("S"), through the printing and PDF code of ActivityImprimirFactura.
 */
public class ActivityImprimirCobranza extends AppCompatActivity {

    private String message;
    private Cobranza cobranza;
    private Integer id_empresa;
    private BluetoothSocket btsocket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        Utilidades.logUser(this);

        setContentView(R.layout.printer);

        cobranza = (Cobranza) getIntent().getSerializableExtra("miCobranza");
        id_empresa = (Integer) getIntent().getSerializableExtra("id_empresa");
        String accion = (String) getIntent().getSerializableExtra("accion");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(id_empresa == 2 ? "Otro Cobro" : "Recibo");
        }

        TextView msgtextlbl = (TextView) findViewById(R.id.msgtextlbl);
        getMensaje();
        msgtextlbl.setText(message);

        if ("I".equals(accion)) {
            connect();
        }
        if ("S".equals(accion)) {
            compartirCobranza();
        }
    }

    /**
     * Same 31-column layout and "\n\r" line separator as ActivityImprimirFactura.getMensaje, which
     * the PDF relies on.
     */
    private String getMensaje() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Cliente cliente = cobranza.getCliente();

        message = "    " + sharedPref.getString("nombre_empresa", "");
        message += "\n\r-------------------------------";
        if (id_empresa == 2) {
            message += "\n\r          OTRO COBRO";
        } else {
            message += "\n\r            RECIBO";
        }
        message += "\n\rNro:  " + getNumero();
        message += "\n\rFecha:   " + Utilidades.formateadoFecha(cobranza.getFecha());
        message += "\n\r-------------------------------";
        message += "\n\r(" + cliente.getCodigo_cliente() + ") " + cliente.getRazonSocial();
        message += "\n\r-------------------------------";
        message += "\n\r  Efectivo" + Utilidades.leftPadString(Utilidades.formateado(cobranza.getEfectivo()), " ", 21);

        if (cobranza.getItemsPorTipo("V").size() > 0) {
            message += "\n\rCheques:";
            for (CobranzaItem item : cobranza.getItemsPorTipo("V").values()) {
                message += "\n\r" + Utilidades.rightPadString(item.getBanco_terceros_desc(), " ", 21) + Utilidades.leftPadString(Utilidades.formateado(item.getImporte()), " ", 10);
                message += "\n\r  Nro. " + item.getNumero_cheque() + " Vto. " + Utilidades.formateadoFecha(item.getFecha_vto());
            }
        }
        if (cobranza.getItemsPorTipo("I").size() > 0) {
            message += "\n\rTransferencias:";
            for (CobranzaItem item : cobranza.getItemsPorTipo("I").values()) {
                message += "\n\r" + Utilidades.rightPadString(item.getBanco_propio_desc(), " ", 21) + Utilidades.leftPadString(Utilidades.formateado(item.getImporte()), " ", 10);
                message += "\n\r  Nro. " + item.getNumero_transferencia();
            }
        }
        if (cobranza.getItemsPorTipo("R").size() > 0) {
            message += "\n\rRetenciones:";
            for (CobranzaItem item : cobranza.getItemsPorTipo("R").values()) {
                message += "\n\r" + Utilidades.rightPadString(item.getRetencion_desc(), " ", 21) + Utilidades.leftPadString(Utilidades.formateado(item.getImporte()), " ", 10);
            }
        }

        message += "\n\r-------------------------------";
        message += "\n\r  Total" + Utilidades.leftPadString(Utilidades.formateado(cobranza.getTotal()), " ", 24);
        message += "\n\r-------------------------------";

        return message;
    }

    /**
     * Talonario and receipt number padded as the invoice's point of sale and number: "0003-00000045".
     */
    private String getNumero() {
        return Utilidades.leftPadString(cobranza.getTalonario(), "0", 4) + "-" + Utilidades.leftPadString(cobranza.getRecibo_numero().toString(), "0", 8);
    }

    private void connect() {
        // Without a socket the device list is opened and onActivityResult prints.
        if (btsocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), ActivityImprimirListaDispositivos.class);
            startActivityForResult(BTIntent, 8960);
        } else {
            imprimir();
        }
    }

    private void imprimir() {
        try {
            ActivityImprimirFactura.print_bt(btsocket, message, (byte) 0);
        } catch (IOException e) {
            // As in ActivityImprimirFactura, a failed write drops the socket and the printer is
            // chosen again.
            e.printStackTrace();
            btsocket = null;
            connect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        btsocket = ActivityImprimirListaDispositivos.getSocket();
        if (btsocket != null) {
            imprimir();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (btsocket != null) {
                btsocket.close();
                btsocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void compartirCobranza() {
        ActivityImprimirFactura.generarPDFFactura(this, message);
        ActivityImprimirFactura.enviarMail(this, "Recibo " + getNumero(), "Compartir Recibo ...");
    }

    private void volver() {
        Intent intent = new Intent(getApplicationContext(), ActivityListaCobranzas.class);
        intent.putExtra("id_empresa", id_empresa);
        startActivity(intent);
    }

    public void volverListado(View v) {
        volver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            volver();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
