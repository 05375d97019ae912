/*
 * Lets a logged-in seller pick which data groups to sync and then starts every chosen transfer
 * from one button, showing per-group progress. onCreate binds the views, sends a user with no
 * stored seller code to login, and may start a sync at once when launched with the "automatico"
 * extra. Sincronizar creates one run id and hands each checked group to a Sincronizador:
 * order-type groups through dedicated methods, table groups through sincronizarTabla with an
 * endpoint path, labels and the ids of that group's progress views. Back, Up and volver all open
 * the home screen.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.RequestParams;
import com.cytara.mobile.helpers.Sincronizador;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.BancoPropio;
import com.cytara.mobile.model.BancoTerceros;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.ListaPrecio;
import com.cytara.mobile.model.ListaPrecioCliente;
import com.cytara.mobile.model.Novedad;
import com.cytara.mobile.model.Precio;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.model.Promocion;
import com.cytara.mobile.model.PromocionCliente;
import com.cytara.mobile.model.PromocionLista;
import com.cytara.mobile.model.PromocionVendedor;
import com.cytara.mobile.model.PromocionZona;
import com.cytara.mobile.model.Retencion;
import com.cytara.mobile.model.Sucursal;
import com.cytara.mobile.model.UnidadMedida;
import com.cytara.mobile.model.UnidadMedidaProducto;
import com.cytara.mobile.service.NovedadService;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

/**
 * The switches choose the groups, and each group also has a label, a progress bar and a check
 * image. They are all looked up once in onCreate and read or changed by Sincronizar.
 */
public class ActivitySincronizar extends AppCompatActivity {
    private Switch cbClientes;
    private Switch cbPedidos;
    private Switch cbCobranzas;
    private Switch cbProductos;
    private Switch cbRemitos;
    private Switch cbFacturas;
    private Switch cbBancos;
    private Switch cbPrecios;

    private TextView tvClientes;
    private TextView tvPedidos;
    private TextView tvNovedades;
    private TextView tvCobranzas;
    private TextView tvProductos;
    private TextView tvRemitos;
    private TextView tvFacturas;
    private TextView tvBancos;
    private TextView tvPrecios;

    private ProgressBar pbClientes;
    private ProgressBar pbPedidos;
    private ProgressBar pbNovedades;
    private ProgressBar pbCobranzas;
    private ProgressBar pbProductos;
    private ProgressBar pbRemitos;
    private ProgressBar pbFacturas;
    private ProgressBar pbBancos;
    private ProgressBar pbPrecios;

    private ImageView chkClientes;
    private ImageView chkPedidos;
    private ImageView chkNovedades;
    private ImageView chkCobranzas;
    private ImageView chkProductos;
    private ImageView chkRemitos;
    private ImageView chkFacturas;
    private ImageView chkBancos;
    private ImageView chkPrecios;

    /**
     * At start the switch panel is visible and the bar panel hidden, and Sincronizar swaps the
     * two.
     */
    private View panelSwitches;
    private View panelBarras;

    /**
     * Seller code read from the default shared preferences under "codigo_vendedor"; null means
     * nobody is logged in.
     */
    private String usuarioLogeado;

    /**
     * Set to this in onCreate and read by the bottom-navigation listener each time an item is
     * selected.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is started before anything else runs, so failures in the rest of onCreate
        // are reported.
        Fabric.with(this, new Crashlytics());

        Utilidades.logUser(this);

        setContentView(R.layout.activity_sincronizar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        panelBarras = findViewById(R.id.panelBarras);
        panelSwitches = findViewById(R.id.panelSwitches);

        cbClientes = (Switch) findViewById(R.id.cbClientes);
        cbPrecios = (Switch) findViewById(R.id.cbPrecios);
        cbPedidos = (Switch) findViewById(R.id.cbPedidos);
        cbCobranzas = (Switch) findViewById(R.id.cbCobranzas);
        cbProductos = (Switch) findViewById(R.id.cbProductos);
        cbBancos = (Switch) findViewById(R.id.cbBancos);
        cbFacturas = (Switch) findViewById(R.id.cbFacturas);
        cbRemitos = (Switch) findViewById(R.id.cbRemitos);

        tvClientes = (TextView) findViewById(R.id.tvClientes);
        tvPrecios = (TextView) findViewById(R.id.tvPrecios);
        tvPedidos = (TextView) findViewById(R.id.tvPedidos);
        tvProductos = (TextView) findViewById(R.id.tvProductos);
        tvNovedades = (TextView) findViewById(R.id.tvNovedades);
        tvCobranzas = (TextView) findViewById(R.id.tvCobranzas);
        tvBancos = (TextView) findViewById(R.id.tvBancos);
        tvFacturas = (TextView) findViewById(R.id.tvFacturas);
        tvRemitos = (TextView) findViewById(R.id.tvRemitos);

        pbClientes = (ProgressBar) findViewById(R.id.pbClientes);
        pbPrecios = (ProgressBar) findViewById(R.id.pbPrecios);
        pbPedidos = (ProgressBar) findViewById(R.id.pbPedidos);
        pbProductos = (ProgressBar) findViewById(R.id.pbProductos);
        pbNovedades = (ProgressBar) findViewById(R.id.pbNovedades);
        pbCobranzas = (ProgressBar) findViewById(R.id.pbCobranzas);
        pbBancos = (ProgressBar) findViewById(R.id.pbBancos);
        pbFacturas = (ProgressBar) findViewById(R.id.pbFacturas);
        pbRemitos = (ProgressBar) findViewById(R.id.pbRemitos);

        chkClientes = (ImageView) findViewById(R.id.chkClientes);
        chkPrecios = (ImageView) findViewById(R.id.chkPrecios);
        chkPedidos = (ImageView) findViewById(R.id.chkPedidos);
        chkProductos = (ImageView) findViewById(R.id.chkProductos);
        chkNovedades = (ImageView) findViewById(R.id.chkNovedades);
        chkCobranzas = (ImageView) findViewById(R.id.chkCobranzas);
        chkBancos = (ImageView) findViewById(R.id.chkBancos);
        chkFacturas = (ImageView) findViewById(R.id.chkFacturas);
        chkRemitos = (ImageView) findViewById(R.id.chkRemitos);

        panelSwitches.setVisibility(View.VISIBLE);
        panelBarras.setVisibility(View.INVISIBLE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        sharedPref.getString("nombre_vendedor", null);

        // A seller code in the default shared preferences marks a logged-in user. When it is
        // missing, the login screen is started and this one closes without syncing.
        if (usuarioLogeado == null) {
            Toast.makeText(this,"Debe iniciar sesión!",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        // Safe to dereference only because setSupportActionBar was called with the layout's
        // toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Boolean sinc_automatica;
        // Only the presence of the extra is tested, so an intent carrying "automatico" with any
        // value, even false, counts as automatic.
        sinc_automatica = (getIntent().getSerializableExtra("automatico") != null) ? true : false;
        if (sinc_automatica) {
            // An automatic run forces the four download groups on and the four upload-style groups
            // off, whatever the switches held.
            cbClientes.setChecked(true);
            cbProductos.setChecked(true);
            cbPrecios.setChecked(true);
            cbBancos.setChecked(true);

            cbRemitos.setChecked(false);
            cbPedidos.setChecked(false);
            cbFacturas.setChecked(false);
            cbCobranzas.setChecked(false);

            // Starts the sync straight away, before the bottom navigation is wired, passing the
            // content root view as the view argument.
            Sincronizar(findViewById(android.R.id.content));
        }

        //----------- BOTTOM NAV
        activity = this;
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The sync item is selected before the listener is attached, so this selection doesn't
        // trigger Utilidades.onclickNavegacion and navigate away.
        navigation.setSelectedItemId(R.id.navigation_sync);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //------------
    }

    //-------------- BOTTOM NAV
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Navigation decisions for every item are delegated to Utilidades with this activity
            // as the context.
            return Utilidades.onclickNavegacion(item, activity);
        }

    };
    //--------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow opens the home screen instead of relying on a declared parent activity.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ActivityHome.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts one sync run for every checked group, plus novedades, which has no switch and is
     * always requested.
     */
    public void Sincronizar(View v) {
        // A fresh random id per run; every Sincronizador call below gets the same sincId, so all
        // transfers of one tap share it.
        String sincId = UUID.randomUUID().toString();
        Toast.makeText(this,"Sincronizando, por favor espere ...",Toast.LENGTH_LONG).show();

        // Switches are hidden once the run starts, so the choice can't be changed while transfers
        // are under way.
        panelSwitches.setVisibility(View.INVISIBLE);
        panelBarras.setVisibility(View.VISIBLE);

        // All progress views are reset first, with bars hidden, labels dimmed to 0.1 alpha and
        // check images hidden, so unselected groups stay faded.
        pbClientes.setVisibility(View.INVISIBLE);
        pbPrecios.setVisibility(View.INVISIBLE);
        pbPedidos.setVisibility(View.INVISIBLE);
        pbNovedades.setVisibility(View.INVISIBLE);
        pbProductos.setVisibility(View.INVISIBLE);
        pbCobranzas.setVisibility(View.INVISIBLE);
        pbBancos.setVisibility(View.INVISIBLE);
        pbFacturas.setVisibility(View.INVISIBLE);
        pbRemitos.setVisibility(View.INVISIBLE);

        tvClientes.setAlpha(0.1f);
        tvPrecios.setAlpha(0.1f);
        tvPedidos.setAlpha(0.1f);
        tvNovedades.setAlpha(0.1f);
        tvProductos.setAlpha(0.1f);
        tvCobranzas.setAlpha(0.1f);
        tvBancos.setAlpha(0.1f);
        tvFacturas.setAlpha(0.1f);
        tvRemitos.setAlpha(0.1f);

        chkClientes.setVisibility(View.INVISIBLE);
        chkPrecios.setVisibility(View.INVISIBLE);
        chkNovedades.setVisibility(View.INVISIBLE);
        chkPedidos.setVisibility(View.INVISIBLE);
        chkProductos.setVisibility(View.INVISIBLE);
        chkCobranzas.setVisibility(View.INVISIBLE);
        chkBancos.setVisibility(View.INVISIBLE);
        chkFacturas.setVisibility(View.INVISIBLE);
        chkRemitos.setVisibility(View.INVISIBLE);

        // One Sincronizador instance serves every group in this run.
        Sincronizador sinc = new Sincronizador();

        // Evaluates to 6300 and is passed unchanged to every call in the run.
        Integer version = 105 * 60;

        // Pedidos, facturas, remitos and cobranzas are started before the table downloads. They
        // get only the run id and the version, with no view ids.
        if (cbPedidos.isChecked()) {
            // For each of these groups the label is brought back to full alpha and its bar shown
            // here, before the call starts.
            tvPedidos.setAlpha(1.0f);
            tvPedidos.setVisibility(View.VISIBLE);
            pbPedidos.setVisibility(View.VISIBLE);
            sinc.sincronizarPedidos(this, version, sincId);
        }

        if (cbFacturas.isChecked()) {
            tvFacturas.setAlpha(1.0f);
            tvFacturas.setVisibility(View.VISIBLE);
            pbFacturas.setVisibility(View.VISIBLE);
            sinc.sincronizarFacturas(this, version, sincId);
        }

        if (cbRemitos.isChecked()) {
            tvRemitos.setAlpha(1.0f);
            tvRemitos.setVisibility(View.VISIBLE);
            pbRemitos.setVisibility(View.VISIBLE);
            sinc.sincronizarRemitos(this, version, sincId);
        }

        if (cbCobranzas.isChecked()) {
            tvCobranzas.setAlpha(1.0f);
            tvCobranzas.setVisibility(View.VISIBLE);
            pbCobranzas.setVisibility(View.VISIBLE);
            sinc.sincronizarCobranzas(this, version, sincId);
        }

        //SUCURSALES y CLIENTES - puntos
        if (cbClientes.isChecked()) {
            // Each table call gets its own RequestParams object, so parameters added for one
            // request are never shared with another.
            RequestParams params = new RequestParams();
            // The last numeric argument equals the number of sincronizarTabla calls that share
            // these view ids. Clientes has 2 (sucursales and clientes), precios 3, productos 8,
            // bancos 3 and novedades 1. When a table is added to or removed from a group, this
            // count must change with it.
            sinc.sincronizarTabla(this, new Sucursal(), "/getsucursales.php", "CLIENTES", "SUCURSALES", params, R.id.pbClientes, R.id.tvClientes, R.id.chkClientes, 2, version, sincId);
            RequestParams params2 = new RequestParams();
            sinc.sincronizarTabla(this, new Cliente(), "/getclientes.php", "CLIENTES", "CLIENTES", params2, R.id.pbClientes, R.id.tvClientes, R.id.chkClientes, 2, version, sincId);
        }

        //LISTA PRECIO - PRECIOS - puntos
        if (cbPrecios.isChecked()) {
            RequestParams params = new RequestParams();
            // Unlike the order-type groups, the label and bar for table groups are not touched
            // here; their view ids are passed so the sync call can update them.
            sinc.sincronizarTabla(this, new ListaPrecio(), "/getlistasprecios.php", "PRECIOS", "LISTA PRECIOS", params, R.id.pbPrecios, R.id.tvPrecios, R.id.chkPrecios, 3, version, sincId);
            RequestParams params2 = new RequestParams();
            sinc.sincronizarTabla(this, new ListaPrecioCliente(), "/getlistaspreciosclientes.php", "PRECIOS", "LISTA PRECIOS CLIENTES", params2, R.id.pbPrecios, R.id.tvPrecios, R.id.chkPrecios, 3, version, sincId);
            RequestParams params3 = new RequestParams();
            sinc.sincronizarTabla(this, new Precio(), "/getprecios.php", "PRECIOS", "PRECIOS", params3, R.id.pbPrecios, R.id.tvPrecios, R.id.chkPrecios, 3, version, sincId);
        }

        //UNIDAD MEDIDA  - PRODUCTOS - puntos
        //UNIDAD MEDIDA PRODUCTO - PRODUCTOS - puntos
        //PRODUCTOS - PRODUCTOS - puntos
        //PROMOCION - PRODUCTOS - puntos
        //PROMOCION_CLIENTE - PRODUCTOS - puntos
        //PROMOCION_LISTA - PRODUCTOS - puntos
        //PROMOCION_VENDEDOR - PRODUCTOS - puntos
        //PROMOCION_ZONA - PRODUCTOS - puntos
        if (cbProductos.isChecked()) {
            RequestParams params = new RequestParams();
            // Units of measure are requested first, then unit-product links, products and the four
            // promotion tables, all reporting to the same productos views.
            sinc.sincronizarTabla(this, new UnidadMedida(), "/getum.php", "PRODUCTOS", "UNIDAD DE MEDIDA", params, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params2 = new RequestParams();
            sinc.sincronizarTabla(this, new UnidadMedidaProducto(), "/getumproducto.php", "PRODUCTOS", "UNIDAD MEDIDA PRODUCTO", params2, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params3 = new RequestParams();
            sinc.sincronizarTabla(this, new Producto(), "/getproductos.php", "PRODUCTOS", "PRODUCTOS", params3, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params4 = new RequestParams();
            sinc.sincronizarTabla(this, new Promocion(), "/getpromos.php", "PRODUCTOS", "PROMOCION", params4, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params5 = new RequestParams();
            sinc.sincronizarTabla(this, new PromocionCliente(), "/getpromoscliente.php", "PRODUCTOS", "PROMOCION_CLIENTE", params5, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params6 = new RequestParams();
            sinc.sincronizarTabla(this, new PromocionLista(), "/getpromoslista.php", "PRODUCTOS", "PROMOCION_LISTA", params6, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params7 = new RequestParams();
            sinc.sincronizarTabla(this, new PromocionVendedor(), "/getpromosvendedor.php", "PRODUCTOS", "PROMOCION_VENDEDOR", params7, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
            RequestParams params8 = new RequestParams();
            sinc.sincronizarTabla(this, new PromocionZona(), "/getpromoszona.php", "PRODUCTOS", "PROMOCION_ZONA", params8, R.id.pbProductos, R.id.tvProductos, R.id.chkProductos, 8, version, sincId);
        }

        //BANCOS PROPIOS - BANCOS y RET. - puntos
        //RETENCIONES - BANCOS y RET. - puntos
        //BANCOS TERCEROS - BANCOS y RET. - puntos
        if (cbBancos.isChecked()) {
            RequestParams params = new RequestParams();
            // The bank and retention models are built with zero and empty-string placeholder
            // arguments and serve only as the type passed to sincronizarTabla.
            sinc.sincronizarTabla(this, new BancoPropio(0,""), "/getbancospropios.php", "BANCOS y RET.", "BANCOS PROPIOS", params, R.id.pbBancos, R.id.tvBancos, R.id.chkBancos, 3, version, sincId);
            RequestParams params2 = new RequestParams();
            sinc.sincronizarTabla(this, new Retencion(0,""), "/getretenciones.php", "BANCOS y RET.", "RETENCIONES", params2, R.id.pbBancos, R.id.tvBancos, R.id.chkBancos, 3, version, sincId);
            RequestParams params3 = new RequestParams();
            sinc.sincronizarTabla(this, new BancoTerceros(0,0,0,"",""), "/getbancosterceros.php", "BANCOS y RET.", "BANCOS TERCEROS", params3, R.id.pbBancos, R.id.tvBancos, R.id.chkBancos, 3, version, sincId);
        }

        //NOVEDADES
        {
            // Novedades runs on every sync regardless of the switches, which is why this block has
            // no isChecked test.
            RequestParams params = new RequestParams();
            // Sends the value returned by NovedadService.getUltimoIDfromDB for this context to the
            // server as "ultimo_id".
            params.put("ultimo_id", NovedadService.getUltimoIDfromDB(this));
            sinc.sincronizarTabla(this, new Novedad(), "/getnovedades.php", "NOVEDADES", "NOVEDADES", params, R.id.pbNovedades, R.id.tvNovedades, R.id.chkNovedades, 1, version, sincId);
        }
    }

    /**
     * Opens the home screen without finishing this activity.
     */
    public void volver(View view) {
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by opening the home screen; super is not called, so this activity is
        // not finished by the press.
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled here as well. Returning true consumes it, so the default key
        // handling doesn't run after the home screen is opened.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(this, ActivityHome.class);
            startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
