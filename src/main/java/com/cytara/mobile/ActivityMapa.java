/*
 * Requires a logged-in seller, then hands the client's address to whichever app handles a geo:
 * query. Without a session it opens the login screen instead.
 */
package com.cytara.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the client's address (the miCliente extra) on the device's map app through a geo: query,
 * then finishes, so going back from the map returns to the client.
 */
public class ActivityMapa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        // A stored codigo_vendedor marks a logged-in seller; null means there is no session.
        String usuarioLogeado = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("codigo_vendedor", null);

        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
        } else {
            Cliente miCliente = (Cliente) getIntent().getSerializableExtra("miCliente");
            // For example, direccion "Calle 1" and localidad "Centro" give "Calle 1, Centro".
            String direccion = miCliente.getDireccion() + ", " + miCliente.getLocalidad();

            // Uri.encode escapes the spaces and commas; geo:0,0 with q asks the map app to search
            // that text instead of centering on coordinates.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(direccion)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No hay una aplicación de mapas instalada.", Toast.LENGTH_LONG).show();
            }
        }
        // Runs on both branches, so this activity never stays on the back stack.
        finish();
    }
}
