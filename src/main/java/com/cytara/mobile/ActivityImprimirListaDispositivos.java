package com.cytara.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices. The one tapped gets a serial port (RFCOMM) connection, kept
 * for the static getSocket(), and the screen finishes with RESULT_OK for the caller to print.
 */
public class ActivityImprimirListaDispositivos extends AppCompatActivity {

    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothSocket socket;

    private List<BluetoothDevice> dispositivos = new ArrayList<>();

    public static BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_imprimir_lista_dispositivos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Seleccionar impresora");
        }

        // The caller keeps the socket it got before; a new choice starts from none, so leaving
        // this screen without choosing hands back nothing.
        socket = null;

        TextView txtMensaje = (TextView) findViewById(R.id.txtMensaje);
        ListView lvDispositivos = (ListView) findViewById(R.id.lvDispositivos);

        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();

        if (adaptador == null) {
            txtMensaje.setText("El dispositivo no tiene Bluetooth.");
            return;
        }
        if (!adaptador.isEnabled()) {
            txtMensaje.setText("El Bluetooth está desactivado. Actívelo y vuelva a intentar.");
            return;
        }

        dispositivos.addAll(adaptador.getBondedDevices());

        if (dispositivos.isEmpty()) {
            txtMensaje.setText("No hay dispositivos vinculados. Vincule la impresora desde los ajustes de Bluetooth.");
            return;
        }

        txtMensaje.setText("Toque la impresora:");

        List<String> nombres = new ArrayList<>();
        for (BluetoothDevice dispositivo : dispositivos) {
            nombres.add(dispositivo.getName() + "\n" + dispositivo.getAddress());
        }
        lvDispositivos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));

        lvDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                conectar(dispositivos.get(position));
            }
        });
    }

    private void conectar(BluetoothDevice dispositivo) {
        try {
            BluetoothSocket nuevoSocket = dispositivo.createRfcommSocketToServiceRecord(SERIAL_UUID);
            nuevoSocket.connect();
            socket = nuevoSocket;
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "No se pudo conectar con " + dispositivo.getName(), Toast.LENGTH_LONG).show();
        }
    }
}
