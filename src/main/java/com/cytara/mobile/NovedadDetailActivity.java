package com.cytara.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;

import io.fabric.sdk.android.Fabric;

/**
 * An activity representing a single Novedad detail screen.
 */
public class NovedadDetailActivity extends AppCompatActivity {
    /**
     * Seller code read from the default shared preferences in onCreate.
     */
    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up before the layout, so failures from here on are reported.
        Fabric.with(this, new Crashlytics());

        Utilidades.logUser(this);

        setContentView(R.layout.activity_novedad_detail);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);

        // Without a stored seller code the login screen is started and this screen ends.
        if (usuarioLogeado == null) {
            Toast.makeText(this,"Debe iniciar sesión!",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        // Show the Up button in the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, so the Up button is enabled only when a bar
        // exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The item_obj extra of the intent is forwarded under the same key. If the extra is
            // absent, null is stored.
            arguments.putSerializable("item_obj",
                    getIntent().getSerializableExtra("item_obj"));
            NovedadDetailFragment fragment = new NovedadDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.novedad_detail_container, fragment)
                    .commit();
        }
    }

    /**
     * Up always goes to NovedadListActivity, whichever screen opened this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. Use NavUtils to
            // navigate up to the list screen.
            NavUtils.navigateUpTo(this, new Intent(this, NovedadListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
