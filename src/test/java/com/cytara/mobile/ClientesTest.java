/*
 * Robolectric tests of the client list and the client card, built on the helpers of Prueba. The
 * main test signs in and syncs, then drives the list. It checks the seller filter, search, sorting
 * and the cursor swap. It then opens the card from a row and checks, button by button, which
 * activity each starts and with which extras. filas renders each adapter row through getView, and
 * botonConTexto finds a button by its label. The other two tests cover a list opened with no
 * session, and how the point-of-sale preference and an inactive client change the card's buttons;
 * in both, the card is rebuilt after each change.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.service.ClienteService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the client list, the client card and what its buttons start. */
public class ClientesTest extends Prueba {

    /** Row texts (code and name) of the client list as its adapter draws them. */
    static List<String> filas(ActivityListaClientes lista) {
        ListView lv = lista.findViewById(R.id.listaClientes);
        List<String> filas = new ArrayList<>();
        // getView is called with a null convertView, so the adapter builds a fresh row for each
        // position and the texts read belong to position i alone.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View fila = lv.getAdapter().getView(i, null, lv);
            // Joins the two lines with " | ", giving for example "C001 Almacén San Martín |
            // Saldos: $ 12500.50   $ 0.00".
            filas.add(((TextView) fila.findViewById(R.id.lineaCliente)).getText() + " | "
                    + ((TextView) fila.findViewById(R.id.lineaSaldos)).getText());
        }
        return filas;
    }

    /**
     * Searches the whole window's view tree for views whose text contains texto, ignoring case,
     * and returns the first match; with no match, vistas.get(0) throws IndexOutOfBoundsException.
     */
    static View botonConTexto(Activity activity, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        return vistas.get(0);
    }

    static ActivityCliente abrirCliente(Intent intent) {
        // setup() runs the activity through create, start and resume, so the card's fields are
        // filled and its buttons can be clicked as soon as this returns.
        return Robolectric.buildActivity(ActivityCliente.class, intent).setup().get();
    }

    @Test
    public void listaBuscaOrdenaYLaFichaAbreCadaAccion() {
        iniciarSesionYSincronizar();
        ActivityListaClientes lista = Robolectric.buildActivity(ActivityListaClientes.class).setup().get();
        // Idles the main looper so that anything the list posted to the main thread during setup
        // has run before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the seller's clients (C101 is V02's), by name.
        List<String> filas = filas(lista);
        assertEquals(3, filas.size());
        assertEquals("C001 Almacén San Martín | Saldos: $ 12500.50   $ 0.00", filas.get(0));
        assertTrue(filas.get(1).startsWith("C002 Kiosco La Esquina"));

        SearchView buscar = (SearchView) ((Toolbar) lista.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_buscar).getActionView();
        // The adapter's cursor is kept before searching so the next assertion can prove the query
        // swapped in a new cursor and closed this one.
        Cursor anterior = ((CursorAdapter) ((ListView) lista.findViewById(R.id.listaClientes)).getAdapter()).getCursor();
        // setQuery with submit false still fires the text-change listener, so the list filters as
        // the user types; "el sol" leaves only C003.
        buscar.setQuery("el sol", false);
        assertTrue(anterior.isClosed());   // each rebuild closes the list's previous cursor
        assertEquals(1, filas(lista).size());
        assertTrue(filas(lista).get(0).startsWith("C003 "));
        buscar.setQuery("Despensa", false);        // another seller's client
        // Zero rows shows the search cannot reach another seller's client even by its exact name.
        assertEquals(0, filas(lista).size());

        // Sorted by combined balance, largest first, after a balance changes.
        ClienteService.updateSaldo("C003", 20000f, 2, contexto());
        // C003's balance was just set to 20000, which is more than C001's combined 12500.50 plus
        // 0.00, so sorting by balance puts C003 first.
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_saldo);
        assertTrue(filas(lista).get(0).startsWith("C003 "));
        // Sorting back by name restores C001 to the top, as before the balance change.
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_nombre);
        assertTrue(filas(lista).get(0).startsWith("C001 "));

        ListView lv = lista.findViewById(R.id.listaClientes);
        // Clicks row 0, passing the id its adapter reports for that position, as a real tap on the
        // list would.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        Intent aCliente = siguiente(lista);
        assertEquals(ActivityCliente.class.getName(), aCliente.getComponent().getClassName());
        // The card receives the whole Cliente as a Serializable extra under miCliente, not just an
        // id.
        Cliente cliente = (Cliente) aCliente.getSerializableExtra("miCliente");
        assertEquals("C001", cliente.getCodigo_cliente());

        // A point of sale is stored before the card is built; botonesSegunClienteYFacturacion
        // shows that without one the invoice and delivery-note buttons are hidden.
        preferencias().edit().putString("puntoVenta", "3").commit();
        ActivityCliente ficha = abrirCliente(aCliente);
        assertEquals("Almacén San Martín", ((EditText) ficha.findViewById(R.id.cpNombre)).getText().toString());
        // Each pair is a button id and the tipoComprobantes value its intent must carry: btnPedido
        // 0, btnFactura 2, btnRemito 3; all three open ActivityCrearPedido.
        int[][] botones = {{R.id.btnPedido, 0}, {R.id.btnFactura, 2}, {R.id.btnRemito, 3}};
        for (int[] b : botones) {
            ficha.findViewById(b[0]).performClick();
            Intent i = siguiente(ficha);
            assertEquals(ActivityCrearPedido.class.getName(), i.getComponent().getClassName());
            assertEquals(b[1], i.getIntExtra("tipoComprobantes", -1));
            assertEquals("C001", ((Cliente) i.getSerializableExtra("miCliente")).getCodigo_cliente());
        }
        // The collection buttons pass an id_empresa instead: 1 for btnCobranza, 2 for
        // btnOtroCobro; both open ActivityCobranza.
        int[][] cobros = {{R.id.btnCobranza, 1}, {R.id.btnOtroCobro, 2}};
        for (int[] b : cobros) {
            ficha.findViewById(b[0]).performClick();
            Intent i = siguiente(ficha);
            assertEquals(ActivityCobranza.class.getName(), i.getComponent().getClassName());
            assertEquals(b[1], i.getIntExtra("id_empresa", -1));
            assertEquals("C001", ((Cliente) i.getSerializableExtra("miCliente")).getCodigo_cliente());
            // Building the collection screen from that intent proves the client spinner starts on
            // the client passed in, C001.
            ActivityCobranza cobranza = CobranzasTest.abrir(ActivityCobranza.class, i);
            assertEquals("C001", ((Cliente) ((Spinner) cobranza.findViewById(R.id.cpCliente)).getSelectedItem()).getCodigo_cliente());
        }

        botonConTexto(ficha, "Llamar").performClick();
        Intent llamada = siguiente(ficha);
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // The dial intent carries the client's phone as a tel: URI; ACTION_DIAL only fills in the
        // dialer and does not place the call.
        assertEquals("tel:0351-4221100", llamada.getDataString());

        botonConTexto(ficha, "Ver en el mapa").performClick();
        Intent aMapa = siguiente(ficha);
        // ActivityMapa only hands off: once set up it starts a geo: view intent and finishes
        // itself.
        ActivityMapa mapa = Robolectric.buildActivity(ActivityMapa.class, aMapa).setup().get();
        Intent geo = siguiente(mapa);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Uri.encode escapes the spaces, commas and accented letters of the address; geo:0,0?q=
        // asks a map app to search for that text.
        assertEquals("geo:0,0?q=" + Uri.encode("Av. San Martín 1234, Córdoba"), geo.getDataString());
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void sinSesionLaListaAbreElLoginYTermina() {
        // No sign-in happens in this test, so the list has no session to show.
        ActivityListaClientes lista = Robolectric.buildActivity(ActivityListaClientes.class).setup().get();
        assertEquals(ActivityLogin.class.getName(), siguiente(lista).getComponent().getClassName());
        assertTrue(lista.isFinishing());
    }

    @Test
    public void botonesSegunClienteYFacturacion() {
        iniciarSesion();
        // The client is built in memory and passed in the intent, so this test needs no sync;
        // USUARIO ties it to the signed-in seller.
        Cliente cliente = new Cliente("C009", "Cliente de Prueba", 0f, 0, 1, 0f, 0f, 0f, "RI", USUARIO,
                1, "Calle 1", "Córdoba", "", "", null);
        Intent intent = new Intent(contexto(), ActivityCliente.class).putExtra("miCliente", cliente);

        // No point of sale set: no invoices nor delivery notes, orders still allowed.
        ActivityCliente ficha = abrirCliente(intent);
        assertTrue(visible(ficha, R.id.btnPedido));
        assertTrue(!visible(ficha, R.id.btnFactura) && !visible(ficha, R.id.btnRemito));

        // An inactive client only allows collections.
        preferencias().edit().putString("puntoVenta", "3").commit();
        // A tipo_comprobante of -1 makes the card treat the client as inactive, which also shows
        // in the code field below.
        cliente.setTipo_comprobante(-1);
        // putExtra replaces the miCliente extra, so the same intent now carries the changed
        // client.
        ficha = abrirCliente(intent.putExtra("miCliente", cliente));
        assertTrue(!visible(ficha, R.id.btnPedido) && !visible(ficha, R.id.btnFactura) && !visible(ficha, R.id.btnRemito));
        assertTrue(visible(ficha, R.id.btnCobranza) && visible(ficha, R.id.btnOtroCobro));
        assertEquals("C009 - CLIENTE INACTIVO", ((EditText) ficha.findViewById(R.id.cpCodigo)).getText().toString());
    }
}
