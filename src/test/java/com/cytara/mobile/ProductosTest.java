/*
 * Checks the product list and the product card under Robolectric after a login and a full sync: a
 * price list is chosen in a searchable spinner, then the rows, the search, the sorting, the PDF
 * export handed to a mail chooser and the opening of the card are verified. buscarVista walks a
 * view tree depth first, elegir uses it to drive a spinner's search dialog, and filas and codigos
 * read the rows through the list's adapter. Prices are checked as shown text, so both the net and
 * the final price formats are asserted.
 */
package com.cytara.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.model.Producto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: products by price list, search, sort, the PDF price list by mail and the product card. */
public class ProductosTest extends Prueba {

    /** The first view of the given class inside v. */
    static <T extends View> T buscarVista(View v, Class<T> clase) {
        // Depth first: the view itself comes before its children, and null means no match anywhere
        // below.
        if (clase.isInstance(v)) return clase.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hallada = buscarVista(((ViewGroup) v).getChildAt(i), clase);
                if (hallada != null) return hallada;
            }
        }
        return null;
    }

    /** Taps the spinner, types the text in its search dialog and picks the only row left. */
    static void elegir(CustomSearchSpinner spinner, String texto) {
        spinner.performClick();
        // The spinner's search opens as a plain Dialog, whose first field and first list are found
        // by walking its views.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        View raiz = dialogo.getWindow().getDecorView();
        buscarVista(raiz, EditText.class).setText(texto);
        ListView opciones = buscarVista(raiz, ListView.class);
        // The text must leave exactly one option, or the pick could land on the wrong row.
        assertEquals(1, opciones.getAdapter().getCount());
        // Only the position matters to the click listener, so no row view and id 0 are passed.
        opciones.performItemClick(null, 0, 0);
        // Runs the selection's posted work, such as reloading the list for the chosen prices.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row texts of the product list as its adapter draws them. */
    static List<String> filas(ActivityListaProductos lista) {
        ListView lv = lista.findViewById(R.id.listaProductos);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter, with no convertView.
            View fila = lv.getAdapter().getView(i, null, lv);
            filas.add(((TextView) fila.findViewById(R.id.lineaProducto)).getText() + " | "
                    + ((TextView) fila.findViewById(R.id.lineaPrecio)).getText());
        }
        return filas;
    }

    static List<String> codigos(ActivityListaProductos lista) {
        List<String> codigos = new ArrayList<>();
        // Each row text starts with the four-character product code.
        for (String fila : filas(lista)) codigos.add(fila.substring(0, 4));
        return codigos;
    }

    @Test
    public void listaPorListaDePreciosBuscaOrdenaExportaYAbreLaFicha() throws Exception {
        iniciarSesionYSincronizar();
        ActivityListaProductos lista = Robolectric.buildActivity(ActivityListaProductos.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File pdf = new File(lista.getExternalFilesDir(null), "listaprecios.pdf");
        // Removing an old file makes the exists checks below depend only on this test.
        pdf.delete();
        while (siguiente(lista) != null) ; // what the login started

        // No list chosen yet: nothing listed and nothing to export.
        assertEquals(0, filas(lista).size());
        // With no price list chosen, export neither writes the file nor starts a screen.
        shadowOf(lista).clickMenuItem(R.id.action_exportar);
        assertNull(siguiente(lista));
        assertFalse(pdf.exists());

        CustomSearchSpinner listas = lista.findViewById(R.id.cpListaPrecios);
        elegir(listas, "mayor");
        // Picking the list loads its four products in the screen's default order.
        assertEquals(Arrays.asList("P001", "P003", "P004", "P002"), codigos(lista));
        // Worked numbers: 950 plus 21 % is 1149.50 as the final price.
        assertEquals("P001 Aceite de girasol 900 ml | Precio: $ 950.00      Precio Final: $ 1149.50", filas(lista).get(0));

        SearchView buscar = (SearchView) ((Toolbar) lista.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_buscar).getActionView();
        // The upper-case query still finds yerba, so the search ignores case.
        buscar.setQuery("YERBA", false);
        assertEquals(Arrays.asList("P002"), codigos(lista));
        // Sorting lists all four products again, so the search does not survive the sort.
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_precio);
        assertEquals(Arrays.asList("P002", "P001", "P003", "P004"), codigos(lista));
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_codigo);
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004"), codigos(lista));

        shadowOf(lista).clickMenuItem(R.id.action_exportar);
        // The file begins with the PDF header bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        Intent selector = siguiente(lista);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps an ACTION_SEND intent that carries the file's Uri as its stream.
        Intent mail = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        ListView lv = lista.findViewById(R.id.listaProductos);
        // The click passes the adapter's id of row 0, and the card's intent carries that product
        // and the chosen list's name.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        Intent aFicha = siguiente(lista);
        assertEquals("P001", ((Producto) aFicha.getSerializableExtra("miProducto")).getCodigo_producto());
        assertEquals("Lista Mayorista", aFicha.getStringExtra("listaprecios"));

        ActivityProducto ficha = Robolectric.buildActivity(ActivityProducto.class, aFicha).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomSearchSpinner precios = ficha.findViewById(R.id.cpLista);
        // The card offers both price lists and starts on the one chosen in the list screen.
        assertEquals(2, precios.getCount());
        assertEquals("Lista Mayorista", precios.getSelectedItem().toString());
        assertEquals("950.0", texto(ficha, R.id.cpPrecio));
        assertEquals("1149.50", texto(ficha, R.id.cpPrecioFinal));
        // Worked numbers: on the other list, 1150 plus 21 % gives 1391.50.
        elegir(precios, "minor");
        assertEquals("1150.0", texto(ficha, R.id.cpPrecio));
        assertEquals("1391.50", texto(ficha, R.id.cpPrecioFinal));
    }
}
