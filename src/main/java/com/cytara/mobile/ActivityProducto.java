/*
 * Shows one product's data and price, and requires a stored seller code first, sending the user to
 * the login screen if there is none. onCreate reads the Producto and a price-list name from the
 * launching Intent, fills the fields, and computes a final price from price, VAT rate and internal
 * tax. It loads the product's price lists into the searchable spinner and preselects the list
 * whose text matches the name, through getSpinnerIndex. Choosing another list replaces the shown
 * price and recomputes the final price.
 */
package com.cytara.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Precio;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.service.PrecioService;

import io.fabric.sdk.android.Fabric;

public class ActivityProducto extends AppCompatActivity {

    private EditText cpNombre;
    private EditText cpCodigo;
    private EditText cpImpuestos;
    private EditText cpPrecio;
    private EditText cpPrecioFinal;
    private CustomSearchSpinner cpListaPrecios;
    private EditText cpAlicuotaIVA;
    private EditText cpExistencia;
    private EditText cpAlternativo;

    // Objeto de la base de datos
    private Producto miProducto;
    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_producto);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtengo el usuario que se logueo
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A null default marks "not logged in", which the check below relies on.
        usuarioLogeado = prefs.getString("codigo_vendedor", null);
        //Si no existe SharedPreferences entonces se invoca al activity Login
        if (usuarioLogeado == null) {
            Toast.makeText(this,"Debe iniciar sesión!" ,
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            // The return stops onCreate on a finishing activity, so the Intent extras and views
            // below are never touched without a login.
            return;
        }


        ActionBar actionBar = getSupportActionBar();

// Add the back button to the action bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // get Intent
        miProducto = (Producto) getIntent().getSerializableExtra("miProducto");
        String lp = getIntent().getStringExtra("listaprecios");

        cpNombre = (EditText) findViewById(R.id.cpNombre);
        cpCodigo = (EditText) findViewById(R.id.cpCodigo);
        cpImpuestos = (EditText) findViewById(R.id.cpImpuestos);
        cpPrecio = (EditText) findViewById(R.id.cpPrecio);
        cpPrecioFinal = (EditText) findViewById(R.id.cpPrecioFinal);
        cpListaPrecios = (CustomSearchSpinner) findViewById(R.id.cpLista);
        cpAlicuotaIVA = (EditText) findViewById(R.id.cpAlicuotaIVA);
        cpExistencia = (EditText) findViewById(R.id.cpExistencia);
        cpAlternativo = (EditText) findViewById(R.id.cpAlternativo);

        // Custom Search Dialog
        cpListaPrecios.setTitle("Lista de Precios");
        cpListaPrecios.setPositiveButton("Cerrar");

        // cargo el producto
        cpNombre.setText(miProducto.getDescripcion().toString());
        cpCodigo.setText(miProducto.getCodigo_producto().toString());
        cpPrecio.setText(miProducto.getPrecio().toString());
        cpImpuestos.setText(miProducto.getImpuesto_interno().toString());
        cpAlicuotaIVA.setText(miProducto.getAlicuota_iva().toString());
        cpAlternativo.setText(miProducto.getAlternativo().toString());
        cpExistencia.setText(miProducto.getExistencia().toString());

        // Calculo el precio final
        Float precioFinal = miProducto.getPrecio() + (( miProducto.getPrecio() * miProducto.getAlicuota_iva() ) / 100) + miProducto.getImpuesto_interno();
        cpPrecioFinal.setText(Utilidades.formateado(precioFinal));

        // cargo las listas de precio
        ArrayAdapter<Precio> adapter = PrecioService.getPreciosForProduct(this, miProducto.getCodigo_producto());
        cpListaPrecios.setAdapter(adapter);

        // A null or unmatched list name yields position 0, so the first list is selected.
        int spinnerPosition = getSpinnerIndex(cpListaPrecios, lp);
        cpListaPrecios.setSelection(spinnerPosition);

        // Only the base price comes from the chosen list, while VAT and internal tax stay the
        // product's own; for example, a list price of 200 with VAT 10.5 and tax 0 gives 221.
        cpListaPrecios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Precio precio = (Precio) cpListaPrecios.getSelectedItem();
                cpPrecio.setText(precio.getPrecio().toString());

                Float precioFinal = precio.getPrecio() + (( precio.getPrecio() * miProducto.getAlicuota_iva() ) / 100) + miProducto.getImpuesto_interno();
                cpPrecioFinal.setText(Utilidades.formateado(precioFinal));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    // Spinner
    private int getSpinnerIndex(AdapterView spinner, String myString){
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

}
