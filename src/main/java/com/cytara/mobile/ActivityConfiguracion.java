package com.cytara.mobile;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.helpers.Utilidades;

import io.fabric.sdk.android.Fabric;

/**
 * Configuraciones: las preferencias de res/xml/preferencias.xml (facturación, cobranzas,
 * impresión, sincronización y notificaciones) y el próximo número de factura A, B y de remito X
 * de la tabla numerador.
 */
public class ActivityConfiguracion extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private String usuarioLogeado;

    private EditText txtNumeradorA;
    private EditText txtNumeradorB;
    private EditText txtNumeradorX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_configuracion);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        String empresa = sharedPref.getString("nombre_empresa", null);

        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Configuraciones");

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.contenedorPreferencias, new PreferenciasFragment())
                    .commit();
        }

        txtNumeradorA = (EditText) findViewById(R.id.txtNumeradorA);
        txtNumeradorB = (EditText) findViewById(R.id.txtNumeradorB);
        txtNumeradorX = (EditText) findViewById(R.id.txtNumeradorX);
        cargarNumerador();

        Utilidades.armarMenu(this, this, usuarioLogeado, empresa);

        //----------- BOTTOM NAV
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Se selecciona antes de poner el listener, para no abrir otra vez esta pantalla.
        navigation.setSelectedItemId(R.id.navigation_config);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return Utilidades.onclickNavegacion(item, ActivityConfiguracion.this);
            }
        });
        //------------
    }

    /**
     * Las claves y tipos son los que leen las demás pantallas con getString / getBoolean.
     */
    public static class PreferenciasFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferencias);
        }
    }

    /**
     * Muestra los próximos números de la fila de numerador que lee PedidoService.getNumeroFactura.
     */
    private void cargarNumerador() {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = {"A", "B", "X"};
        Cursor cursor = db.query("numerador", projection, null, null, null, null, "_id ASC");
        if (cursor.moveToFirst()) {
            txtNumeradorA.setText(cursor.getString(cursor.getColumnIndexOrThrow("A")));
            txtNumeradorB.setText(cursor.getString(cursor.getColumnIndexOrThrow("B")));
            txtNumeradorX.setText(cursor.getString(cursor.getColumnIndexOrThrow("X")));
        }
        cursor.close();
        db.close();
    }

    public void guardarNumerador(View view) {
        String numeroA = txtNumeradorA.getText().toString().trim();
        String numeroB = txtNumeradorB.getText().toString().trim();
        String numeroX = txtNumeradorX.getText().toString().trim();
        if (numeroA.isEmpty() || numeroB.isEmpty() || numeroX.isEmpty()) {
            Toast.makeText(this, "Debe completar el numerador de Facturas A, B y de Remitos (X)", Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        try {
            values.put("A", Integer.valueOf(numeroA));
            values.put("B", Integer.valueOf(numeroB));
            values.put("X", Integer.valueOf(numeroX));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Los numeradores deben ser números", Toast.LENGTH_LONG).show();
            return;
        }
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // La tabla tiene una sola fila, la que inserta FeedReaderDbHelper.dataInicial.
        db.update("numerador", values, null, null);
        db.close();
        Toast.makeText(this, "Numeradores guardados", Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return Utilidades.onclickMenu(item, this);
    }
}
