/*
 * Lets the user pick a product from a given price list to add as an item to an order. onCreate
 * checks the login, reads the price list code, the order id and the document type from the intent,
 * and fills the list through popularListaOrdenada. Tapping a row opens ActivityCrearItemPedido
 * with those values and the product's code and description. The search text is kept in
 * ultimaBusqueda, which is read from the static Utilidades.ultimaBusqueda and written back when a
 * product is picked, so a later opening starts with that filter. When the company's image setting
 * is "1", rows load a picture per company and product, and tapping it shows a large overlay that
 * ocultarImg hides.
 */
package com.cytara.mobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.service.PedidoService;
import com.cytara.mobile.service.ProductoService;

import io.fabric.sdk.android.Fabric;

public class ActivityListaProductosSelector extends AppCompatActivity {

    private String usuarioLogeado;
    private SearchView searchView;
    /**
     * Working copy of the filter text. It changes on every keystroke, but reaches
     * Utilidades.ultimaBusqueda only when a product is picked.
     */
    private String ultimaBusqueda;
    /**
     * Price list code from the intent. It is used for every query and passed on to the next
     * screen.
     */
    private String codListaPrecio;
    /**
     * Set to 0 when the intent carries no value.
     */
    private Integer tipoComprobantes;
    private Pedido pedido; // Estos del intent

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_lista_productos_selector);

        // Obtengo el vendedor logeado Preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        codListaPrecio = getIntent().getStringExtra("codlistaprecio");
        ultimaBusqueda = Utilidades.ultimaBusqueda;

        // 0 is the default when no order id was sent, and it leaves pedido null.
        long pedido_id = getIntent().getLongExtra("miPedido",0);
        if (pedido_id != 0) {
            pedido = PedidoService.getPedidoFromDB(this, pedido_id);
        } else {
            pedido = null;
        }
        // Read as a Serializable and cast. A missing extra becomes 0.
        tipoComprobantes = (Integer)getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null) {
            tipoComprobantes = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The first load uses no filter. The stored search text is applied later, when the menu is
        // built.
        popularListaOrdenada("descripcion ASC", "");

    }

    /**
     * Queries codListaPrecio in the given order and filter. The old adapter is detached and its
     * cursor closed before the new adapter is attached.
     */
    public void popularListaOrdenada(String orden, String buscar) {

        Cursor productosCursor = ProductoService.getAllFromDB(getApplicationContext(), codListaPrecio, orden, buscar);
        ListView lvItems = (ListView) findViewById(R.id.listaProductos);

        CursorAdapter anterior = (CursorAdapter) lvItems.getAdapter();
        lvItems.setAdapter(null);
        if (anterior != null) {
            anterior.getCursor().close();
        }

        ProductosCursorAdapter productosAdapter = new ProductosCursorAdapter(this, productosCursor);
        lvItems.setAdapter(productosAdapter);

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes on the document type, the order id, the price list and the chosen
                // product's code and description. The current filter is stored in Utilidades
                // before leaving.
                Intent intent = new Intent(ActivityListaProductosSelector.this, ActivityCrearItemPedido.class);
                Producto miProducto = ProductoService.getProductoFromDB(getApplicationContext(), id);

                intent.putExtra("tipoComprobantes", tipoComprobantes);
                intent.putExtra("miPedido", pedido.get_id().longValue());
                intent.putExtra("codlistaprecio", codListaPrecio);
                intent.putExtra("codproducto", miProducto.getCodigo_producto());
                intent.putExtra("desproducto", miProducto.getDescripcion());
                Utilidades.ultimaBusqueda = ultimaBusqueda;
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The submit button is off, so the list changes only as text is typed.
        getMenuInflater().inflate(R.menu.menu_lista_producto_selector, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_buscar);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ultimaBusqueda = newText;
                popularListaOrdenada("descripcion ASC", newText);
                return true;
            }
        });
        // Ultima busqueda
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        if (ultimaBusqueda != null && !ultimaBusqueda.equals("")) {
            // setQuery with submit true also fires onQueryTextChange, which refilters the list
            // with the restored text. Empty or null text is not restored.
            searchView.setQuery(ultimaBusqueda, true);
        }
        return true;
    }

    /**
     * Takes a View so it can act as a click handler. It only hides the large image view and leaves
     * its content loaded.
     */
    public void ocultarImg(View v) {
            ImageView imageView = (ImageView) findViewById(R.id.imgProductoGrande);
            imageView.setVisibility(View.INVISIBLE);
    }

    // Glide image bigger
    public void showImageGlide(String imageUrl) {
        // Shows the large image view and has Glide load the URL into it, with nopicture shown if
        // loading fails.
        ImageView imageView = (ImageView) findViewById(R.id.imgProductoGrande);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .crossFade()
                .error(R.mipmap.nopicture)
                .into(imageView);
    }
    /**
     * Like the other product adapter, rows are inflated and filled in getView from the cursor row
     * found through the ListView, and bindView stays empty.
     */
    private class ProductosCursorAdapter extends CursorAdapter {

        public ProductosCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_lista_productos_selector, parent, false);
        }
        // Queda vacio: los datos se cargan en getView
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }
        // The getView method is used to inflate the view and bind the data to a particular view.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_lista_productos_selector, parent, false);
            }

            ListView lvItems = (ListView) ActivityListaProductosSelector.this.findViewById(R.id.listaProductos);
            Cursor cursor = (Cursor) lvItems.getItemAtPosition(position);

            String codProducto = cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto"));
            String desProducto = cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
            Float precio = cursor.getFloat(cursor.getColumnIndexOrThrow("precio"));
            Float precioFinal = precio + (precio * cursor.getFloat(cursor.getColumnIndexOrThrow("alicuota_iva")) / 100) + cursor.getFloat(cursor.getColumnIndexOrThrow("impuesto_interno"));

            TextView lineaCodProducto = (TextView) convertView.findViewById(R.id.lineaCodProducto);
            TextView lineaDesProducto = (TextView) convertView.findViewById(R.id.lineaDesProducto);
            TextView lineaPrecio = (TextView) convertView.findViewById(R.id.lineaPrecio);

            lineaPrecio.setText("Precio: $ " + Utilidades.formateado(precio) + "  Final: $ " + Utilidades.formateado(precioFinal));
            lineaCodProducto.setText(codProducto);
            lineaDesProducto.setText(desProducto);

            // Definicion de la imagen
            ImageView bindImage = (ImageView)convertView.findViewById(R.id.imgProducto);
            // The company setting is checked again for every row. Only the value "1" turns images
            // on.
            if ("1".equals(Utilidades.getConfigEmpresa(ActivityListaProductosSelector.this.getApplicationContext(),Utilidades.config_imagenes_productos))) {
                // Falls back to "1" when no empty_id is stored in preferences.
                String empresa_id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("empresa_id", "1");
                // Ruta de la imagen en el server
                final String pathToFile = new StringBuilder()
                        .append("https://servidor.example/python/imagenes/")
                        .append(empresa_id)
                        .append("/")
                        .append(codProducto)
                        .append(".jpg").toString();
                // Carga la imagen en background
                Glide.with(ActivityListaProductosSelector.this.getApplicationContext())
                        .load(pathToFile)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.mipmap.nopicture)
                        .into(bindImage);

                // pathToFile is final so this listener can capture it. A tap opens the same
                // picture in the large overlay.
                bindImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityListaProductosSelector.this.showImageGlide(pathToFile);
                    }
                });
            } else {
                // Without images, the picture is hidden and code and description are joined on one
                // line, for example "A12 - Tornillo", so the separate description line is hidden.
                bindImage.setVisibility(View.GONE);
                lineaCodProducto.setText(new StringBuilder().append(codProducto).append(" - ").append(desProducto).toString());
                lineaDesProducto.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
