/*
 * Drives the order, invoice and delivery-note screens under Robolectric the way a seller would,
 * and checks the outcome in the app's SQLite tables, in dialog titles and in toasts. Each screen
 * is built with abrir from the intent that the previous screen started, which siguiente pops, so a
 * click must come before reading the next intent and each intent is read once. Every test first
 * logs in and syncs, so the clients, price lists and products the screens look up exist. The
 * helpers guardar, documento and elegirProducto also create documents directly or through the full
 * flow for the other test classes.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.service.ClienteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import servidor.ServidorVentas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: orders, invoices and delivery notes, screen by screen as the app joins them. */
public class PedidosTest extends Prueba {

    @Test
    public void elVendedorTomaCierraYSincronizaUnPedido() {
        // The sync fills the client, price and product tables; without it, cliente("C001") finds
        // no row to look up.
        iniciarSesionYSincronizar();
        ActivityCliente ficha = abrir(ActivityCliente.class, new Intent().putExtra("miCliente", cliente("C001")));
        ficha.findViewById(R.id.btnPedido).performClick();
        // The header screen is built from the intent the client card started; no pedido row exists
        // until fabSiguiente is tapped.
        ActivityCrearPedido cabecera = abrir(ActivityCrearPedido.class, siguiente(ficha));
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        Intent aItems = siguiente(cabecera);
        long id = aItems.getLongExtra("miPedido", 0);
        // The header is stored as soon as Siguiente is tapped, as type 0 with sync 0 (pending),
        // before it has any line.
        assertEquals("C001|0|0", fila("select codigo_cliente, tipo_comprobante, sync from pedido where _id = ?", id));
        ActivityItemsPedidoList items = abrir(ActivityItemsPedidoList.class, aItems);
        items.findViewById(R.id.fabCerrar).performClick();
        // A close with no lines is refused with a toast, so the same items screen is used again
        // below.
        assertEquals("El pedido no tiene ningún producto", ShadowToast.getTextOfLatestToast());

        // the device knows where the seller is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission and the last known GPS fix must be set before a line is added, because
        // the header's latitud and longitud asserted below come from them.
        Location lugar = new Location(LocationManager.GPS_PROVIDER);
        lugar.setLatitude(-31.4);
        lugar.setLongitude(-64.2);
        shadowOf((LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lugar);
        // yerba, in boxes (picked in the unit's search dialog): 60 boxes exceed the stock, 2 reach the promotion's 10 %
        items.findViewById(R.id.fabAdd).performClick();
        ActivityCrearItemPedido item = elegirProducto(abrir(ActivityCrearItemPedido.class, siguiente(items)), "yerba");
        // The unit spinner opens a search dialog whose child 0 is the filter field and child 1 the
        // filtered list, so row 0 after typing "caja" is the box unit.
        item.findViewById(R.id.cpUnidadMedida).performClick();
        ViewGroup dialogo = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) dialogo.getChildAt(0)).setText("caja");
        shadowOf((ListView) dialogo.getChildAt(1)).performItemClick(0);
        assertEquals("Caja", ((android.widget.Spinner) item.findViewById(R.id.cpUnidadMedida)).getSelectedItem().toString());
        // Stock checking is enabled only now, so the 60-box quantity is checked against the
        // product's stock.
        preferencias().edit().putBoolean("verifica_existencias", true).commit();
        ((EditText) item.findViewById(R.id.cpCantidad)).setText("60");
        tocar(item, "Agregar producto");
        assertEquals("Las unidades superan las existencias!", titulo());
        ((EditText) item.findViewById(R.id.cpCantidad)).setText("2");
        // With 2 boxes, the promotion's discount already shows in the field before the line is
        // saved.
        assertEquals("10.0", texto(item, R.id.cpPorcDto));
        tocar(item, "Agregar producto");
        // The join reads the line and its header in one row: list L1, unit CJ, 2 units, 10 %
        // discount, suggested price 18900 and the header's coordinates.
        assertEquals("P002|L1|CJ|2|10|18900|-31.4|-64.2", fila("select codigo_producto, codigo_lista_precios, codigo_um, cantidad, porc_dto,"
                + " precio_sugerido, latitud, longitud from pedido_producto join pedido on pedido._id = id_pedido where id_pedido = ?", id));

        items = abrir(ActivityItemsPedidoList.class, siguiente(item));
        RecyclerView lista = items.findViewById(R.id.producto_list);
        // The row's delete icon refuses here; the yerba line is deleted further down from its
        // detail screen instead.
        lista.getChildAt(0).findViewById(R.id.delete_item).performClick();
        assertEquals("No es posible eliminar el item!", titulo());
        items.findViewById(R.id.fabAdd).performClick();
        item = elegirProducto(abrir(ActivityCrearItemPedido.class, siguiente(items)), "aceite");
        tocar(item, "Agregar producto");
        // the yerba line (the older one, listed last) is deleted from its detail
        items = abrir(ActivityItemsPedidoList.class, siguiente(item));
        lista = items.findViewById(R.id.producto_list);
        // Newer lines are listed first, so index 1 is the yerba line that was added before the
        // aceite one.
        lista.getChildAt(1).performClick();
        Intent aDetalle = siguiente(items);
        ActivityItemPedidoDetail detalle = abrir(ActivityItemPedidoDetail.class, aDetalle);
        detalle.findViewById(R.id.fab).performClick();
        confirmar();
        // Robolectric does not deliver the detail's result by itself, so the test passes it to the
        // list, which then recounts its lines in the title.
        shadowOf(items).receiveResult(aDetalle, Activity.RESULT_OK, shadowOf(detalle).getResultIntent());
        assertEquals("Items del Pedido (1)", items.getSupportActionBar().getTitle());
        // Only P001 remains, and the order total becomes that line's 1149.5, the same final price
        // ProductosTest shows for P001.
        assertEquals("1|P001|1149.5", fila("select count(*), min(codigo_producto), total from pedido_producto join pedido on pedido._id = id_pedido where id_pedido = ?", id));

        items.findViewById(R.id.fabCerrar).performClick();
        ActivityCerrarPedido cierre = abrir(ActivityCerrarPedido.class, siguiente(items));
        // The close screen shows the total with two decimals after "$ ".
        assertEquals("$ 1149.50", texto(cierre, R.id.cpTotal));
        tocar(cierre, "Volver al listado");
        // "sync only these": the list's sync button, confirmed in its snackbar
        ActivityListaPedidos listado = abrir(ActivityListaPedidos.class, siguiente(cierre));
        // The sync button only shows a snackbar; idle lets it appear, and its action starts the
        // upload.
        listado.findViewById(R.id.fabSync2).performClick();
        idle();
        listado.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The upload answer arrives on the main looper, so the test polls until the order's sync
        // flag turns 1 before reading what the server got.
        esperar(() -> "1".equals(fila("select sync from pedido where _id = ?", id)));
        ServidorVentas.DocumentoRecibido recibido = servidor.getPedidosRecibidos().get(0);
        assertEquals(id + "C001P001", recibido.getId() + recibido.getCampo("codigo_cliente") + recibido.getItems().get(0).get("codigo_producto"));
        assertEquals("Sincronización Pedidos completa!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laCabeceraPideFechasValidasYSesionYSeGuardaUnaVez() {
        // Every date check below runs against the synced data of a logged-in seller.
        iniciarSesionYSincronizar();
        ActivityCrearPedido cabecera = abrir(ActivityCrearPedido.class, new Intent().putExtra("miCliente", cliente("C002")));
        EditText vto = cabecera.findViewById(R.id.etFechaVto);
        // A date without a year is rejected before anything is saved.
        vto.setText("31/03");
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        assertEquals("0", fila("select count(*) from pedido"));
        assertEquals("Fecha inválida", titulo());
        // two taps on Siguiente save one header
        vto.setText("31/03/2099");
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        // The second tap must not store a second header; the count of 1 checks that.
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        assertEquals("1|31/03/2099|V01", fila("select count(*), fecha_vto_pedido, codigo_vendedor from pedido"));
        // Both taps started the item screen, so both intents are popped and clase below reads the
        // one started without a session.
        siguiente(cabecera);
        siguiente(cabecera);
        // without a session: the login, and nothing saved
        preferencias().edit().remove("codigo_vendedor").commit();
        // With codigo_vendedor removed, the tap opens the login and finishes this screen, and the
        // stored header keeps V01.
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        assertEquals(".ActivityLogin", clase(cabecera));
        assertTrue(cabecera.isFinishing());
        assertEquals("V01", fila("select codigo_vendedor from pedido"));
    }

    @Test
    public void laListaBuscaOrdenaOcultaLosCerradosYBorra() {
        iniciarSesionYSincronizar();
        // The static flag starts set, so the first listing hides closed documents, and each menu
        // tap toggles it.
        Utilidades.ocultarPedidosCerrados = true;
        // A synced order, a pending one of type 1 and an open invoice of type 2; only the first
        // two belong to the order list.
        long sincronizado = guardar("C001", 0, 1, 900);
        long pendiente = guardar("C002", 1, 0, 500);
        guardar("C003", 2, 2, 700);
        ActivityListaPedidos listado = abrir(ActivityListaPedidos.class, new Intent().putExtra("tipoComprobantes", 0));
        String k = "Kiosco La Esquina|Sin Enviar  ", a = "Almacén San Martín|Sincronizado  ";
        assertEquals(k, filas(listado));
        shadowOf(listado).clickMenuItem(R.id.action_ocultar_cerrados);
        // Once shown, the synced order comes after the pending one, which guardar stored later.
        assertEquals(k + a, filas(listado));
        // Sorting by name swaps the two rows.
        shadowOf(listado).clickMenuItem(R.id.action_ordenar_nombre);
        assertEquals(a + k, filas(listado));
        ((SearchView) menu(listado).findItem(R.id.action_buscar).getActionView()).setQuery("kiosco", false);
        assertEquals(k, filas(listado));
        // Sorting by amount lists both rows again, so the search does not survive a sort; the 900
        // row comes before the 500 one.
        shadowOf(listado).clickMenuItem(R.id.action_ordenar_importe);
        assertEquals(a + k, filas(listado));
        // only the one not yet sent can be deleted
        ListView lista = listado.findViewById(R.id.listaPedidos);
        // Row 0 is the synced order, whose delete icon is hidden.
        View vista = lista.getAdapter().getView(0, null, lista);
        assertEquals(View.INVISIBLE, vista.findViewById(R.id.delete_pedido_img).getVisibility());
        // the same row view, reused for the unsent one
        vista = lista.getAdapter().getView(1, vista, lista);
        assertEquals(View.VISIBLE, vista.findViewById(R.id.delete_pedido_img).getVisibility());
        vista.findViewById(R.id.delete_pedido_img).performClick();
        confirmar();
        // One query checks both results: the synced order is still there and the pending one's
        // subquery gives null.
        assertEquals("C001|null", fila("select codigo_cliente, (select _id from pedido where _id = ?) from pedido where _id = ?", pendiente, sincronizado));
        // Deleting starts the list screen again.
        assertEquals(".ActivityListaPedidos", clase(listado));
        shadowOf(listado).clickMenuItem(R.id.action_ocultar_cerrados);
        // Opened for type 2, the list shows the invoice stored with sync 2 as open.
        assertEquals("Supermercado El Sol|Abierta  ", filas(abrir(ActivityListaPedidos.class, new Intent().putExtra("tipoComprobantes", 2))));
    }

    @Test
    public void facturasYRemitosQuedanAbiertosHastaCerrarseConSuNumero() {
        iniciarSesionYSincronizar();
        // The point of sale the numbering uses when a document is closed.
        preferencias().edit().putString("puntoVenta", "3").commit();
        ActivityCliente ficha = abrir(ActivityCliente.class, new Intent().putExtra("miCliente", cliente("C001")));
        // Through the card's invoice button the document is saved as type 2 with sync 2 (open),
        // not as a pending order.
        ActivityCerrarPedido cierre = documento(ficha, R.id.btnFactura);
        long factura = cierre.getIntent().getLongExtra("miPedido", 0);
        assertEquals("2|2", fila("select tipo_comprobante, sync from pedido where _id = ?", factura));
        tocar(cierre, "CERRAR FACTURA");   // without the billing settings (ImpresionTest closes one with them)
        assertEquals("Faltan datos!", titulo());

        cierre = documento(ficha, R.id.btnRemito);
        long remito = cierre.getIntent().getLongExtra("miPedido", 0);
        assertEquals("3|2", fila("select tipo_comprobante, sync from pedido where _id = ?", remito));
        // A point of sale saved as an empty string counts as missing data, just like an absent
        // one.
        preferencias().edit().putString("puntoVenta", "").commit();   // a point of sale saved empty
        tocar(cierre, "CERRAR REMITO");
        assertEquals("Faltan datos!", titulo());
        preferencias().edit().putString("puntoVenta", "3").commit();
        // With point of sale 3, the close numbers the remito, marks it pending and opens the
        // remito list (type 3).
        tocar(cierre, "CERRAR REMITO");
        assertEquals(3, siguiente(cierre).getIntExtra("tipoComprobantes", 0));
        // Trace: the remito gets letter X, number 1 at point of sale 3 and sync 0, and the
        // numerator's X moves on to 2.
        assertEquals("X|1|3|0|2", fila("select letra_fact, numero_fact, punto_venta_fact, sync, X from pedido, numerador where pedido._id = ?", remito));
        // A second open remito with one line, stored directly for the checks below.
        long otro = guardar("C001", 3, 2, 100);
        // a remito's price carries the internal tax once per unit: 2 of aceite (950 + 21 %) with 10 of tax
        new FeedReaderDbHelper(contexto()).getWritableDatabase().execSQL("update producto set impuesto_interno = 10 where codigo_producto = 'P001'");
        ActivityCrearItemPedido item = elegirProducto(abrir(ActivityCrearItemPedido.class, new Intent().putExtra("miPedido", otro).putExtra("tipoComprobantes", 3)), "aceite");
        ((EditText) item.findViewById(R.id.cpCantidad)).setText("2");
        // Worked numbers: 1149.50 plus the tax of 10 is 1159.50 per unit, and 2 units give
        // 2319.00.
        assertEquals("1159.50|2319.00", texto(item, R.id.cpPrecioSugerido) + "|" + texto(item, R.id.cpSubtotal));
        // a next number already issued sends the seller to the settings; an open one can be deleted
        new FeedReaderDbHelper(contexto()).getWritableDatabase().execSQL("update numerador set X = 1");
        cierre = abrir(ActivityCerrarPedido.class, new Intent().putExtra("miPedido", otro).putExtra("tipoComprobantes", 3));
        tocar(cierre, "CERRAR REMITO");
        assertEquals("ERROR EN NUMERACIÓN DE REMITOS", titulo());
        confirmar();
        assertEquals(".ActivityConfiguracion", clase(cierre));
        // The refused close leaves the remito open with sync 2.
        assertEquals("2", fila("select sync from pedido where _id = ?", otro));
        // Deleting an open document also removes its lines and returns to the list.
        tocar(cierre, "Eliminar");
        confirmar();
        assertNull(fila("select _id from pedido_producto where id_pedido = ?", otro));
        assertEquals(".ActivityListaPedidos", clase(cierre));
    }

    // ---- helpers, also used by ImpresionTest and PedidoServiceTest

    /** From the client card: that button, the header, a line of P001, the close screen. */
    static ActivityCerrarPedido documento(ActivityCliente ficha, int boton) {
        // The button chooses the document type, which the intents carry through every screen up to
        // the close screen returned here.
        ficha.findViewById(boton).performClick();
        ActivityCrearPedido cabecera = abrir(ActivityCrearPedido.class, siguiente(ficha));
        cabecera.findViewById(R.id.fabSiguiente).performClick();
        ActivityItemsPedidoList items = abrir(ActivityItemsPedidoList.class, siguiente(cabecera));
        items.findViewById(R.id.fabAdd).performClick();
        ActivityCrearItemPedido item = elegirProducto(abrir(ActivityCrearItemPedido.class, siguiente(items)), "aceite");
        tocar(item, "Agregar producto");
        items = abrir(ActivityItemsPedidoList.class, siguiente(item));
        items.findViewById(R.id.fabCerrar).performClick();
        return abrir(ActivityCerrarPedido.class, siguiente(items));
    }

    /** Buscar, the only product found by the search, back in the item screen. */
    static ActivityCrearItemPedido elegirProducto(ActivityCrearItemPedido item, String busqueda) {
        // Assumes the search leaves the wanted product at row 0; the selector's choice comes back
        // in a started intent, so a new item screen is built from it.
        tocar(item, "Buscar");
        ActivityListaProductosSelector selector = abrir(ActivityListaProductosSelector.class, siguiente(item));
        ((SearchView) menu(selector).findItem(R.id.action_buscar).getActionView()).setQuery(busqueda, false);
        shadowOf((ListView) selector.findViewById(R.id.listaProductos)).performItemClick(0);
        return abrir(ActivityCrearItemPedido.class, siguiente(selector));
    }

    /** The list's rows as shown: client|state, two spaces after each. */
    static String filas(ActivityListaPedidos listado) {
        // Each row is built with a null convertView, so no recycled state leaks between rows.
        ListView lista = listado.findViewById(R.id.listaPedidos);
        String s = "";
        for (int i = 0; i < lista.getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            s += ((TextView) fila.findViewById(R.id.lineaCliente)).getText() + "|" + ((TextView) fila.findViewById(R.id.lineaEstado)).getText() + "  ";
        }
        return s;
    }

    /**
     * Counts the documents stored by guardar in this JVM, across tests, so every creation time
     * differs.
     */
    private static int creados;

    /** A stored document (each newer than the last) with one line of P001. */
    static long guardar(String cliente, int tipo, int sync, float total) {
        SQLiteDatabase db = new FeedReaderDbHelper(contexto()).getWritableDatabase();
        // Each call adds one more minute, so later documents sort as newer; the text is in
        // Date.toString's form.
        String creado = new Date(1709294400000L + ++creados * 60000L).toString();
        db.execSQL("insert into pedido (codigo_cliente, tipo_comprobante, sync, total, fecha_creacion, fecha_ult_modif, codigo_sucursal,"
                + " codigo_vendedor, fecha, fecha_vto_pedido) values (?, ?, ?, ?, ?, ?, '1', 'V01', '01/03/2024', '31/03/2024')",
                new Object[]{cliente, tipo, sync, total, creado, creado});
        // The line belongs to the header just inserted, found as max(_id), and its price is that
        // header's total.
        db.execSQL("insert into pedido_producto (_id, id_pedido, codigo_producto, codigo_lista_precios, codigo_um, cantidad, precio_sugerido)"
                + " select 1, max(_id), 'P001', 'L1', 'UN', 1, total from pedido");
        db.close();
        // The new header's id is read back over a separate connection after this one is closed.
        return Long.parseLong(fila("select max(_id) from pedido"));
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // setup runs the activity through create, start and resume; idle then runs the work it
        // posted to the main looper.
        T activity = Robolectric.buildActivity(clase, intent.setClass(contexto(), clase)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task queued on the main looper, including click handlers' posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.view.Menu menu(Activity a) {
        // Menu items live on the toolbar, not on the activity's options menu.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static String titulo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    static void confirmar() {
        // Taps the positive button of the newest dialog, then runs whatever work that posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String clase(Activity a) {
        // Pops the next started intent, so each call consumes it and siguiente no longer returns
        // it.
        return siguiente(a).getComponent().getShortClassName();
    }

    /** Taps the view that shows this text, as the user does. */
    static void tocar(Activity a, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the given text, ignoring case, so the
        // wanted view must be the first match.
        a.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        vistas.get(0).performClick();
        idle();
    }

    /** The client as the clients list hands it to the client card. */
    static Cliente cliente(String codigo) {
        // Finds the row id by client code, then loads the Cliente object through the service.
        return ClienteService.getClienteFromDB(contexto(), Long.valueOf(fila("select _id from cliente where codigo_cliente = ?", codigo)));
    }
}
