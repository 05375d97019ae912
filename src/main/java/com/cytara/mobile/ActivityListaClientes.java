/*
 * Shows the logged-in seller's clients from the local database in a list that can be re-sorted by
 * code, name or combined balance, and that is filtered as search text is typed. onCreate sends the
 * user to the login screen when no seller code is stored; otherwise it sets up the toolbar, loads
 * the list sorted by name and builds the navigation menu. Every load goes through
 * popularListaOrdenada, which swaps in a new cursor adapter and closes the previous cursor.
 * Tapping a row loads that client by its row id and opens its detail screen, and the inner adapter
 * fills each row in getView instead of bindView.
 */
package com.cytara.mobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.service.ClienteService;

import io.fabric.sdk.android.Fabric;

public class ActivityListaClientes extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private SearchView searchView;
    /**
     * Seller code read from the default shared preferences. It filters every client query, so it
     * must be set before popularListaOrdenada runs.
     */
    private String usuarioLogeado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_lista_clientes);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        String empresa = sharedPref.getString("nombre_empresa", null);

        // When no seller code is stored, the return after finish() keeps the toolbar, the list and
        // the menu from being set up for a screen that is closing.
        if(usuarioLogeado==null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The first load sorts by name ascending, and an empty search string shows all of the
        // seller's clients.
        popularListaOrdenada("razon_social ASC","");

        Utilidades.armarMenu(this, this, usuarioLogeado, empresa);

    }
    /**
     * Rebuilds the list from a new query. orden and buscar go straight to
     * ClienteService.getAllFromDB, and callers pass column-based sort strings such as
     * "codigo_cliente ASC" together with the search text, or "" for no filter.
     */
    public void popularListaOrdenada(String orden, String buscar){
        Cursor clientesCursor = ClienteService.getAllFromDB(getApplicationContext(), usuarioLogeado, orden, buscar);

        ListView lvItems = (ListView) findViewById(R.id.listaClientes);
        // Detaches the previous adapter and closes its cursor before attaching one over the new
        // cursor.
        CursorAdapter anterior = (CursorAdapter) lvItems.getAdapter();
        lvItems.setAdapter(null);
        // On the first call the list has no adapter yet, so anterior is null and no cursor is
        // closed.
        if (anterior != null) {
            anterior.getCursor().close();
        }
        ClientesCursorAdapter clientesAdapter = new ClientesCursorAdapter(this, clientesCursor);
        lvItems.setAdapter(clientesAdapter);

        // The click listener is set again on every reload. The id it receives is the row's _id,
        // because CursorAdapter reports that column as the item id.
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ActivityListaClientes.this, ActivityCliente.class);
            Cliente miCliente = ClienteService.getClienteFromDB(getApplicationContext(), id);
            intent.putExtra("miCliente", miCliente);
            startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_clientes, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_buscar);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the default handling, since filtering already
                // happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke queries again and resets the order to name ascending. For
                // example, after sorting by balance, typing "a" shows the matching clients in name
                // order.
                popularListaOrdenada("razon_social ASC",newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean returnValue = true;

        switch (id) {
            case R.id.action_home:
                Intent intent = new Intent(this, ActivityHome.class);
                startActivity(intent);
                break;
            case R.id.action_ordenar_codigo:
                // Sorting from the menu passes an empty search string, so the full list is shown
                // even while the search field still holds text.
                popularListaOrdenada("codigo_cliente ASC","");
                break;

            case R.id.action_ordenar_nombre:
                popularListaOrdenada("razon_social ASC","");
                break;

            case R.id.action_ordenar_saldo:
                // Orders by the sum of both balances, largest first. A client with 100 + 50 = 150
                // is listed before one with 120 + 0 = 120.
                popularListaOrdenada("saldo1+saldo2 DESC","");
                break;
            default :
            // Items not handled here go to the superclass, and its result is returned.
            returnValue = super.onOptionsItemSelected(item);

        }
        return returnValue;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Drawer navigation is handled entirely by the shared helper.
        return Utilidades.onclickMenu(item, this);
    }
    public class ClientesCursorAdapter extends CursorAdapter {
        public ClientesCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_lista_clientes, parent, false);
        }

        // Data is bound in getView instead.
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Reuses the recycled row view when the list supplies one, and inflates a new row only
            // when it does not.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_lista_clientes, parent, false);
            }

            // The row data is read through the ListView's getItemAtPosition, which for this
            // adapter returns the shared cursor moved to that position.
            final ListView lvItems = (ListView) findViewById(R.id.listaClientes);
            Cursor cursor = (Cursor) lvItems.getItemAtPosition(position);

            Integer idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String cliente = cursor.getString(cursor.getColumnIndexOrThrow("codigo_cliente")) + " " + cursor.getString(cursor.getColumnIndexOrThrow("razon_social"));
            String saldo1 = Utilidades.formateado(cursor.getFloat(cursor.getColumnIndexOrThrow("saldo1")));
            String saldo2 = Utilidades.formateado(cursor.getFloat(cursor.getColumnIndexOrThrow("saldo2")));

            TextView lineaCliente = (TextView) convertView.findViewById(R.id.lineaCliente);
            TextView lineaSaldos = (TextView) convertView.findViewById(R.id.lineaSaldos);

            // Both balances are formatted by the same helper and shown side by side on one line.
            lineaSaldos.setText("Saldos: $ "+saldo1+"   $ "+saldo2);
            lineaCliente.setText(cliente);

            return convertView;
        }

    }

}
