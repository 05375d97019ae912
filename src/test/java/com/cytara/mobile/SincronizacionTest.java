/*
 * Drives ActivitySincronizar through four cases: a first full sync, an upload of pending
 * documents, a sync with a rejected login, and the automatic sync started by an Intent extra. The
 * helpers share the app's database. crearPedido and Cobranza.saveToDB put pending rows there,
 * sincronizar switches groups on and taps the button, and num reads counts and sync flags back.
 * The server's lists of received documents, reached through servidor, confirm what went up.
 * crearPedido needs customers, lists and products from an earlier sync, so every test that uses it
 * syncs first.
 */
package com.cytara.mobile;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Switch;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.ListaPrecio;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.service.ClienteService;
import com.cytara.mobile.service.ListaPrecioService;
import com.cytara.mobile.service.ProductoService;
import com.cytara.mobile.service.SucursalService;
import com.cytara.mobile.service.UnidadMedidaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import servidor.ServidorVentas.DocumentoRecibido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SincronizacionTest extends Prueba {

    /**
     * Returns the first column of the first row. Each value in args binds to one ? in order.
     */
    static long num(String sql, String... args) {
        SQLiteDatabase db = new FeedReaderDbHelper(contexto()).getReadableDatabase();
        try {
            return DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            // Closing in finally releases the helper's database even when the query throws, for
            // example on a missing table.
            db.close();
        }
    }

    /** Un pedido (tipo 0) o factura abierta (tipo 2, sync 2) con un item, guardado como lo guarda ActivityCrearItemPedido. */
    static Pedido crearPedido(int tipo, int sync) {
        // Customer _id 1 exists only after a sync has filled the cliente table.
        Cliente cli = ClienteService.getClienteFromDB(contexto(), 1L);
        // Takes the first price list, branch and unit of the customer and product; the test does
        // not care which one.
        ListaPrecio lp = ListaPrecioService.getListasCliente(contexto(), cli.getCodigo_cliente()).getItem(0);
        Pedido p = new Pedido(new Date(), new Date(), "V01", cli,
                SucursalService.getSucursalesCliente(contexto(), cli.getCodigo_cliente()).getItem(0), "obs");
        p.setTipo_comprobante(tipo);
        p.setSync(sync);
        p.setFechaCreacion(new Date());
        p.setFechaUltModif(new Date());
        PedidoItem item = new PedidoItem(lp, ProductoService.getProductoFromDBbyCod(contexto(), "P001", lp.getCodigo_lista()),
                2f, UnidadMedidaService.getUnidadesProducto(contexto(), "P001").getItem(0), 0f, 0f, 950f);
        p.addItem(item);
        // neteaPedido runs before saveItemToDB, the order the javadoc gives for
        // ActivityCrearItemPedido.
        p.neteaPedido();
        p.saveItemToDB(contexto(), item);
        return p;
    }

    /** Abre la pantalla de sincronización, prende los switches dados y toca Sincronizar. */
    static ActivitySincronizar sincronizar(int... switches) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the switches are set.
        ActivitySincronizar s = Robolectric.buildActivity(ActivitySincronizar.class).setup().get();
        for (int id : switches) {
            ((Switch) s.findViewById(id)).setChecked(true);
        }
        // Called with a null view, like a tap whose view is never read.
        s.Sincronizar(null);
        return s;
    }

    @Test
    public void sincronizaTodosLosGruposYSubeLosPendientes() {
        ActivitySincronizar s = iniciarSesionYSincronizar();
        assertEquals("CLIENTES Sincronizados", texto(s, R.id.tvClientes));
        assertEquals("BANCOS y RET. Sincronizados", texto(s, R.id.tvBancos));
        assertTrue(visible(s, R.id.chkPedidos) && visible(s, R.id.chkCobranzas));
        // Expected row counts per table after the first sync. The array has 17 entries, the same
        // 17 that the sincronizacion checks below expect.
        String[][] tablas = {{"cliente", "3"}, {"sucursal", "3"}, {"lista_precios", "2"}, {"lista_precio_cliente", "3"},
                {"precio", "8"}, {"unidad_medida", "3"}, {"unidad_medida_producto", "8"}, {"producto", "4"},
                {"promocion", "1"}, {"promocion_cliente", "2"}, {"promocion_lista", "1"}, {"promocion_vendedor", "1"},
                {"promocion_zona", "1"}, {"banco_propio", "2"}, {"retencion", "3"}, {"banco_terceros", "4"}, {"novedad", "3"}};
        for (String[] t : tablas) {
            // t[0] is the assertion message, so a failure names the table.
            assertEquals(t[0], Long.parseLong(t[1]), num("select count(*) from " + t[0]));
        }
        assertEquals(3, num("select count(*) from cliente where codigo_vendedor = ?", "V01"));
        // cantidad_minima de la promoción en unidades: 2 cajas de 10
        assertEquals(20, num("select cantidad_minima from promocion"));
        // una fila OK por tabla; sin pendientes, pedidos y cobranzas no escriben fila
        assertEquals(17, num("select count(distinct tabla) from sincronizacion where resultado = 'OK'"));
        // Total rows equal the number of distinct OK tables: each table wrote exactly one row, and
        // none wrote an error.
        assertEquals(17, num("select count(*) from sincronizacion"));

        // Pendientes: un pedido, una factura abierta (no se sube) y un recibo
        Pedido pedido = crearPedido(0, 0);
        // Type 2 with sync 2 is the open invoice, which must stay on the device.
        Pedido abierta = crearPedido(2, 2);
        Cobranza recibo = new Cobranza(new Date(), "V01", pedido.getCliente(), 500f, 0f, 0f, 1, 0, "R0001", 7, "pago");
        recibo.neteaCobranza(contexto());
        // saveToDB's return value is kept as the _id so the recibo row can be queried below.
        recibo.set_id((int) recibo.saveToDB(contexto()));
        // The count is taken before syncing, so the checks below look only at documents this sync
        // adds.
        int recibidos = servidor.getPedidosRecibidos().size();

        ActivitySincronizar s2 = sincronizar(R.id.cbPedidos, R.id.cbFacturas, R.id.cbCobranzas);
        // Novedades are waited for although no switch for them is set; this test and the two below
        // expect them on every sync.
        esperar(() -> visible(s2, R.id.chkPedidos) && visible(s2, R.id.chkCobranzas) && visible(s2, R.id.chkNovedades));
        assertEquals("PEDIDOS Sincronizados", texto(s2, R.id.tvPedidos));
        assertEquals("FACTURAS Sincronizadas", texto(s2, R.id.tvFacturas));
        // The uploaded order goes from sync 0 to 1, while the open invoice keeps 2.
        assertEquals(1, num("select sync from pedido where _id = ?", "" + pedido.get_id()));
        assertEquals(2, num("select sync from pedido where _id = ?", "" + abierta.get_id()));
        assertEquals(1, num("select sync from recibo where _id = ?", "" + recibo.get_id()));
        // Exactly one new document arrives: the order, not the open invoice.
        assertEquals(recibidos + 1, servidor.getPedidosRecibidos().size());
        // Index recibidos is the first document received after the count taken above.
        DocumentoRecibido doc = servidor.getPedidosRecibidos().get(recibidos);
        assertEquals(pedido.getNumero_pedido(), doc.getCampo("numero_pedido"));
        assertEquals("P001", doc.getItems().get(0).get("codigo_producto"));
        // el nombre de la versión de Android es el del nivel 35 de Robolectric
        assertTrue(servidor.getUltimoDispositivo().endsWith(" VANILLA_ICE_CREAM"));
        boolean llego = false;
        for (DocumentoRecibido c : servidor.getCobranzasRecibidas()) {
            // The |= keeps true once any received collection matches. Cash arrives as text, so
            // 500f is compared as "500.0".
            llego |= recibo.getNumero_recibo().equals(c.getCampo("numero_recibo")) && "500.0".equals(c.getCampo("efectivo"));
        }
        assertTrue(llego);
        assertEquals(1, num("select count(*) from sincronizacion where tabla = 'PEDIDOS' and resultado = 'OK'"));

        // El check de productos aparece recién con la respuesta de sus ocho tablas (de a una tarea)
        String productos = "select count(*) from sincronizacion where tabla <> 'NOVEDADES'";
        long antes = num(productos);
        ActivitySincronizar s3 = sincronizar(R.id.cbProductos);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, capped at ten seconds. The check can then be
        // seen as soon as it shows, and a timeout lets the assert below fail instead of hanging.
        for (long fin = System.currentTimeMillis() + 10000; !visible(s3, R.id.chkProductos) && System.currentTimeMillis() < fin; ) {
            looper.runOneTask();
        }
        // The product sync must add exactly eight sincronizacion rows.
        assertEquals(antes + 8, num(productos));
    }

    @Test
    public void conLoginRechazadoLosGruposQuedanNoSincronizados() {
        iniciarSesionYSincronizar();
        Pedido pedido = crearPedido(0, 0);
        int recibidos = servidor.getPedidosRecibidos().size();
        // Rows added later are found as those with _id above this count. That only holds while ids
        // run from 1 without gaps.
        long filas = num("select count(*) from sincronizacion");
        // Storing a different password makes the next login fail. commit() writes before the sync
        // starts.
        preferencias().edit().putString("contrasenia", "otra").commit();

        ActivitySincronizar s = sincronizar(R.id.cbPedidos, R.id.cbBancos);
        // The wait includes novedades, which also fail once the login is rejected.
        esperar(() -> texto(s, R.id.tvPedidos).contains("NO") && texto(s, R.id.tvBancos).contains("NO")
                && texto(s, R.id.tvNovedades).contains("NO"));
        assertEquals("PEDIDOS NO sincronizados (Ver)", texto(s, R.id.tvPedidos));
        assertTrue(texto(s, R.id.tvBancos).endsWith(" NO sincronizados (Ver)"));
        assertFalse(visible(s, R.id.chkBancos) || visible(s, R.id.chkPedidos));
        // Bancos propios, retenciones, bancos terceros y novedades: una fila ERROR cada una
        assertEquals(4, num("select count(*) from sincronizacion where _id > ? and resultado like 'ERROR%'", "" + filas));
        // The rejected order keeps sync 0 and nothing reaches the server.
        assertEquals(0, num("select sync from pedido where _id = ?", "" + pedido.get_id()));
        assertEquals(recibidos, servidor.getPedidosRecibidos().size());
        // banco_propio keeps the 2 rows from the first sync, so a failed download leaves the table
        // as it was.
        assertEquals(2, num("select count(*) from banco_propio"));
        // Tapping the failed group's label shows its error in a toast.
        s.findViewById(R.id.tvBancos).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sincronización BANCOS y RET.: No se pudo validar"));
    }

    @Test
    public void laSincronizacionAutomaticaBajaLosCuatroGrupos() {
        iniciarSesion();
        // The extra switches the four download groups on and leaves the four upload groups off.
        Intent intent = new Intent(contexto(), ActivitySincronizar.class).putExtra("automatico", true);
        ActivitySincronizar s = Robolectric.buildActivity(ActivitySincronizar.class, intent).setup().get();
        for (int id : new int[]{R.id.cbClientes, R.id.cbPrecios, R.id.cbProductos, R.id.cbBancos}) {
            assertTrue(((Switch) s.findViewById(id)).isChecked());
        }
        for (int id : new int[]{R.id.cbPedidos, R.id.cbFacturas, R.id.cbRemitos, R.id.cbCobranzas}) {
            assertFalse(((Switch) s.findViewById(id)).isChecked());
        }
        esperar(() -> visible(s, R.id.chkClientes) && visible(s, R.id.chkPrecios) && visible(s, R.id.chkProductos)
                && visible(s, R.id.chkBancos) && visible(s, R.id.chkNovedades));
        // With nothing pending, no order check appears.
        assertFalse(visible(s, R.id.chkPedidos));
        assertEquals(3, num("select count(*) from cliente"));
        // Same 17 OK rows as a full first sync; with nothing to upload, no upload rows are
        // written.
        assertEquals(17, num("select count(*) from sincronizacion where resultado = 'OK'"));
    }
}
