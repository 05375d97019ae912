/*
 * Shows the products of a price list chosen in a searchable spinner, and lets the seller search,
 * reorder, open one product, or export the list as a PDF and mail it. After the login check in
 * onCreate, cargaListaPrecios fills the spinner. The spinner's selection listener, the search box
 * and the sort menu items all call popularListaOrdenada, which queries ProductoService for the
 * selected list and swaps in a new cursor adapter. The export item first has generarPDFLista write
 * listaprecios.pdf to the app's external files folder, and only then calls enviarMail, which
 * attaches that same file name. Every shown final price is precio plus its VAT percentage plus
 * impuesto_interno.
 */
package com.cytara.mobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.ListaPrecio;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.service.ListaPrecioService;
import com.cytara.mobile.service.ProductoService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The navigation listener interface lets drawer clicks reach onNavigationItemSelected, which hands
 * them to Utilidades.onclickMenu.
 */
public class ActivityListaProductos extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Seller code read from preferences. When it is null, onCreate returns before any view is
     * wired, so the other methods can assume it is set.
     */
    private String usuarioLogeado;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the options menu has been built.
     */
    private SearchView searchView;
    /**
     * The selected ListaPrecio drives every product query and the PDF. An empty code marks the
     * trailing placeholder entry.
     */
    private CustomSearchSpinner cpListaPrecios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_lista_productos);

        // Obtengo el vendedor logeado Preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Without a stored seller code the user is sent to login and this activity finishes before
        // any list is loaded.
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        // May be null. It is only passed on to Utilidades.armarMenu.
        String empresa = sharedPref.getString("nombre_empresa", null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cpListaPrecios = (CustomSearchSpinner) findViewById(R.id.cpListaPrecios);
        cpListaPrecios.setTitle("Lista de Precios");
        cpListaPrecios.setPositiveButton("Cerrar");
        // Must run after cpListaPrecios is looked up, because it sets that spinner's adapter and
        // listener.
        cargaListaPrecios();

        Utilidades.armarMenu(this, this, usuarioLogeado, empresa);
    }

    /**
     * Fills the spinner with the seller's lists plus a placeholder added at the end. The
     * placeholder starts selected, unless the seller has exactly one real list, in which case that
     * list is selected.
     */
    private void cargaListaPrecios() {

        ArrayAdapter<ListaPrecio> adapter = ListaPrecioService.getListasVendedor(this, usuarioLogeado);

        // Selector Lista de Precios
        adapter.add(new ListaPrecio("", "Seleccione una Lista de Precios"));
        cpListaPrecios.setAdapter(adapter);
        cpListaPrecios.setSelection(adapter.getCount() - 1);  // start on last item
        // Si tiene una sola lista de precios se asigna por defecto
        if (cpListaPrecios.getCount() == 2) {
            // Worked example: one real list gives a count of 2, with the list at 0 and the
            // placeholder at 1, so index 0 is chosen. Three lists give a count of 4, and the
            // placeholder at index 3 stays selected.
            cpListaPrecios.setSelection(0);
        }
        // The listener is attached after the initial selection is set. Each selection, the
        // placeholder included, reloads the list by description with no search text, so a typed
        // filter or a chosen sort order is dropped.
        cpListaPrecios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                popularListaOrdenada("descripcion ASC", "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

    }

    /**
     * orden is passed to the query as its ordering text, for example "precio DESC", and buscar as
     * the filter text; callers pass "" for no filter. The list is rebuilt from scratch on every
     * call.
     */
    public void popularListaOrdenada(String orden, String buscar) {

        // lp is captured by the click listener below, so an opened product shows the description
        // of the list that was selected when this adapter was built.
        ListaPrecio lp = (ListaPrecio)cpListaPrecios.getSelectedItem();

        Cursor productosCursor = ProductoService.getAllFromDB(getApplicationContext(), lp.getCodigo_lista(), orden, buscar);
        ListView lvItems = (ListView) findViewById(R.id.listaProductos);

        // The old adapter is detached, and its cursor closed, before the new cursor's adapter is
        // attached, so the view never shows rows from the previous query.
        CursorAdapter anterior = (CursorAdapter) lvItems.getAdapter();
        lvItems.setAdapter(null);
        if (anterior != null) {
            anterior.getCursor().close();
        }
        // The adapter holds productosCursor until the next call to this method closes it.
        ProductosCursorAdapter productosAdapter = new ProductosCursorAdapter(this, productosCursor);
        lvItems.setAdapter(productosAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // id is the row's _id, since CursorAdapter takes item ids from that column. The
                // product is reloaded by that id and sent as the "miProducto" extra, with the list
                // description as "listaprecios".
                Intent intent = new Intent(ActivityListaProductos.this, ActivityProducto.class);

                Producto miProducto = ProductoService.getProductoFromDB(getApplicationContext(), id);
                intent.putExtra("miProducto", miProducto);
                intent.putExtra("listaprecios", lp.getDescripcion());
                startActivity(intent);

            }
        });

    }

    // Send an email message
    private void enviarMail() {
            // The file name must match the one generarPDFLista writes. Nothing checks the file
            // here; the only caller runs this after a successful write.
            String filename = "listaprecios.pdf";
            File filelocation = new File(getExternalFilesDir(null), filename);
            // A file Uri in the app's external files folder, sent as the attachment stream.
            Uri path = Uri.fromFile(filelocation);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // set the type to 'email'
            emailIntent.setType("vnd.android.cursor.dir/email");
            // the attachment
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
            // the mail subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lista de Precios");
            // The chooser lets the user pick which installed app sends the message.
            startActivity(Intent.createChooser(emailIntent, "Enviar Lista por email..."));
    }

    // Genera un PDF con la lista de precios; devuelve false si no se pudo escribir
    public boolean generarPDFLista(String orden) {

        // Queries the selected list in the given order with no search filter. The outer finally
        // closes this cursor whether writing succeeds or fails.
        ListaPrecio lp = (ListaPrecio)cpListaPrecios.getSelectedItem();
        Cursor productosCursor = ProductoService.getAllFromDB(getApplicationContext(), lp.getCodigo_lista(), orden, "");

        // The app's own folder on external storage, which takes no storage permission.
        File folder = getExternalFilesDir(null);
        try {
            File file = new File(folder, "listaprecios.pdf");
            // Any earlier file is overwritten, because a FileOutputStream opened without append
            // truncates it.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);

            // Page size in PDF points. The header sits at y 30, the first row at y 60, and each
            // further row is 15 lower. With 90 rows the first page ends at y 1395, inside the 1500
            // height.
            int pageWidth = 700;
            int pageHeight = 1500;
            int pageLineas = 90;

            PdfDocument document = new PdfDocument();

            int pageNumber = 1;
            // One PageInfo, numbered 1, is reused for every page started below.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();

            // With an empty cursor nothing is drawn, a single blank page is written, and the
            // method still returns true.
            if (productosCursor.moveToFirst()) {

                int yPos = 30;
                // Column x positions 30, 100, 500 and 600 are repeated for the header on every
                // page and for every row.
                canvas.drawText("Código", 30, yPos, paint);
                canvas.drawText("Desc. Producto", 100, yPos, paint);
                canvas.drawText("Precio", 500, yPos, paint);
                canvas.drawText("Precio Final", 600, yPos, paint);

                String col1 = productosCursor.getString(productosCursor.getColumnIndexOrThrow("codigo_producto"));
                String col2 = productosCursor.getString(productosCursor.getColumnIndexOrThrow("descripcion"));
                Float precio = productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("precio"));
                // Worked example: precio 100, alicuota_iva 21 and impuesto_interno 5 give 100 + 21
                // + 5 = 126.
                Float precioFinal = precio + (precio * productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("alicuota_iva")) / 100) +
                        productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("impuesto_interno"));

                String col3 = "$  " + Utilidades.formateado(precio);
                String col4 = "$  " + Utilidades.formateado(precioFinal);

                yPos = 60;
                canvas.drawText(col1, 30, yPos, paint);
                canvas.drawText(col2, 100, yPos, paint);
                canvas.drawText(col3, 500, yPos, paint);
                canvas.drawText(col4, 600, yPos, paint);

                // i counts the rows drawn on the current page after the one at y 60. Each such row
                // is placed at i * 15 + 60.
                Integer i = 1;
                while (productosCursor.moveToNext()) {

                    // Cada pageLineas renglones se cierra la pagina y se abre una nueva con encabezado
                    if ((i % pageLineas) == 0) {
                        // Worked example: on the first page i runs from 1 to 89 after the row at
                        // 60, which makes 90 rows. When i reaches 90 the page is closed, i is
                        // reset to 1 and the next row goes to y 75, so each later page holds 89
                        // rows, from y 75 to y 1395.
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = page.getCanvas();
                        paint = new Paint();
                        yPos = 30;
                        canvas.drawText("Código", 30, yPos, paint);
                        canvas.drawText("Desc. Producto", 100, yPos, paint);
                        canvas.drawText("Precio", 500, yPos, paint);
                        canvas.drawText("Precio Final", 600, yPos, paint);
                        i = 1;
                    }

                    col1 = productosCursor.getString(productosCursor.getColumnIndexOrThrow("codigo_producto"));
                    col2 = productosCursor.getString(productosCursor.getColumnIndexOrThrow("descripcion"));
                    precio = productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("precio"));
                    precioFinal = precio + (precio * productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("alicuota_iva")) / 100) + productosCursor.getFloat(productosCursor.getColumnIndexOrThrow("impuesto_interno"));
                    col3 = "$  " + Utilidades.formateado(precio);
                    col4 = "$  " + Utilidades.formateado(precioFinal);

                    canvas.drawText(col1, 30, i * 15 + 60, paint);
                    canvas.drawText(col2, 100, i * 15 + 60, paint);
                    canvas.drawText(col3, 500, i * 15 + 60, paint);
                    canvas.drawText(col4, 600, i * 15 + 60, paint);
                    i++;
                }

            }

            // The last page is still open on every path through the loop. It must be finished
            // before writeTo.
            document.finishPage(page);
            // The inner finally closes the document and the stream even when writeTo throws; the
            // exception then reaches the outer catch.
            try {
                document.writeTo(fOut);
            } finally {
                document.close();
                fOut.close();
            }
            return true;

        } catch (IOException e) {
            // An I/O failure is logged and shown, and the caller offers no mail.
            Log.i("error", e.getLocalizedMessage());
            Toast.makeText(this, "No se pudo generar la lista de precios", Toast.LENGTH_LONG).show();
            return false;
        } finally {
            productosCursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Builds the menu and sets up the search box. Each text change reloads the list ordered by
        // description and filtered by the text. onQueryTextSubmit returns false, so submitting
        // falls back to the SearchView's default handling for this activity's searchable info.
        getMenuInflater().inflate(R.menu.menu_lista_productos, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_buscar);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                popularListaOrdenada("descripcion ASC", newText);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean res = true;

        switch (item.getItemId()) {
            case R.id.action_exportar:

                ListaPrecio lp = (ListaPrecio)cpListaPrecios.getSelectedItem();
                // An empty code means the placeholder is selected, so export does nothing and
                // shows no message.
                if (lp.getCodigo_lista().equals("")) {
                    break;
                } else {
                    // The PDF is ordered by product code. It is written completely before the mail
                    // chooser opens, so the attachment already exists; if writing fails no mail is
                    // offered.
                    if (generarPDFLista("producto.codigo_producto ASC")) {
                        enviarMail();
                    }
                }

                break;
            case R.id.action_home:

                // ActivityHome is opened on top of this screen; this activity is not finished.
                Intent intent = new Intent(this, ActivityHome.class);
                startActivity(intent);

                break;
            case R.id.action_ordenar_codigo:
                // The sort items reload the list without search text, even while the search box
                // still holds text.
                popularListaOrdenada("producto.codigo_producto ASC", "");
                break;
            case R.id.action_ordenar_descripcion:
                popularListaOrdenada("descripcion ASC", "");
                break;
            case R.id.action_ordenar_precio:
                popularListaOrdenada("precio DESC", "");
                break;
            default:
                // Ids not handled here go to the superclass, whose result is returned.
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return Utilidades.onclickMenu(item, ActivityListaProductos.this);
    }

    /**
     * getView is overridden to inflate its own rows and read the row data itself, so the rows it
     * returns do not go through newView or bindView.
     */
    public class ProductosCursorAdapter extends CursorAdapter {

        public ProductosCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_lista_productos, parent, false);
        }
        // Queda vacio: los datos se cargan en getView
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }
        // The getView method is used to inflate the view and bind the data to a particular view.
        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_lista_productos, parent,false);
            }
            ListView lvItems = (ListView) ActivityListaProductos.this.findViewById(R.id.listaProductos);
            // getItemAtPosition returns the adapter's cursor moved to this position, so the reads
            // below take that row's columns.
            Cursor cursor = (Cursor)lvItems.getItemAtPosition(position);
            Integer idProducto = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String  producto  = cursor.getString(cursor.getColumnIndexOrThrow("codigo_producto")) + " " +cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
            Float precio = cursor.getFloat(cursor.getColumnIndexOrThrow("precio"));
            // Uses the same final price rule as the PDF, for example 100 at 21% plus 5 gives 126.
            Float precioFinal = precio + (precio * cursor.getFloat(cursor.getColumnIndexOrThrow("alicuota_iva")) / 100) + cursor.getFloat(cursor.getColumnIndexOrThrow("impuesto_interno"));

            TextView lineaProducto = (TextView)convertView.findViewById(R.id.lineaProducto);
            TextView lineaPrecio = (TextView)convertView.findViewById(R.id.lineaPrecio);

            // Both prices go through Utilidades.formateado, as in the PDF, so the screen and the
            // export show the same formatting.
            lineaPrecio.setText("Precio: $ " + Utilidades.formateado(precio) + "      Precio Final: $ " + Utilidades.formateado(precioFinal));
            lineaProducto.setText(producto);

            return convertView;
        }
    }
}
