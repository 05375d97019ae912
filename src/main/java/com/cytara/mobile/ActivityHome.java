package com.cytara.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.service.NovedadService;

import io.fabric.sdk.android.Fabric;

/**
 * Pantalla principal luego del login: menú lateral, navegación inferior, novedades, soporte y
 * cierre de sesión. Al entrar desde el login sincroniza si sincroniza_al_iniciar está activo.
 */
public class ActivityHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_home);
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

        TextView tvBienvenida = (TextView) findViewById(R.id.tvBienvenida);
        tvBienvenida.setText("Bienvenido " + sharedPref.getString("nombre_vendedor", "") + " - " + empresa);

        Utilidades.armarMenu(this, this, usuarioLogeado, empresa);

        //----------- BOTTOM NAV
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Se selecciona antes de poner el listener, para no abrir otra vez esta pantalla.
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return Utilidades.onclickNavegacion(item, ActivityHome.this);
            }
        });
        //------------

        // Solo al entrar desde el login: ActivitySincronizar vuelve aquí y no debe repetirse.
        if (savedInstanceState == null && getIntent().getBooleanExtra("inicio", false)
                && sharedPref.getBoolean("sincroniza_al_iniciar", false)) {
            Intent intent = new Intent(this, ActivitySincronizar.class);
            intent.putExtra("automatico", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Se actualiza al volver de las novedades, que se marcan como leídas al abrirlas.
        Button btnNovedades = (Button) findViewById(R.id.btnNovedades);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPref.getBoolean("notifica_novedades_no_leidas", false)) {
            Integer sinLeer = NovedadService.getNovedadesSinLeerFromDB(this);
            btnNovedades.setText("Novedades (" + sinLeer + " sin leer)");
        }
    }


    public void verNovedades(View view) {
        Intent intent = new Intent(this, NovedadListActivity.class);
        startActivity(intent);
    }

    public void enviarMail(View view) {
        Utilidades.sendmail(view, this);
    }

    public void cerrarSesion(View view) {
        Utilidades.logout(this);
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return Utilidades.onclickMenu(item, this);
    }
}
