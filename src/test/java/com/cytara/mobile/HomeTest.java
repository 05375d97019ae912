/*
 * Checks the home activity's navigation and start-up behaviour with Robolectric. The first test
 * shows that invoice and delivery-note items in the drawer depend on the puntoVenta preference. It
 * also checks that each drawer and bottom-navigation item starts the expected activity with the
 * expected int extra. The second test follows login, then home, then the automatic sync, then home
 * again. It checks that the sync runs once, that the server's news appear as unread, and what the
 * two support mail intents contain. abrirHome builds the screen, and abre checks the activity that
 * the last action started.
 */
package com.cytara.mobile;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.Button;

import com.cytara.mobile.helpers.Utilidades;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the home screen's drawer, bottom navigation, news, sync at start and support mail. */
public class HomeTest extends Prueba {

    static ActivityHome abrirHome() {
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /**
     * Takes the intent started by the last action and checks its target class. It returns the
     * intent so the caller can inspect its extras.
     */
    static Intent abre(ActivityHome home, Class<?> pantalla) {
        Intent intent = siguiente(home);
        // getComponent() is null for an implicit intent, so this helper only works for screens
        // started by an explicit class.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuLateralYNavegacionInferiorAbrenCadaSeccion() {
        iniciarSesion();
        // Without a point of sale there is no invoicing: invoices and delivery notes are hidden.
        Menu menu = ((NavigationView) abrirHome().findViewById(R.id.nav_view2)).getMenu();
        assertFalse(menu.findItem(R.id.nav_facturas).isVisible());
        assertFalse(menu.findItem(R.id.nav_remitos).isVisible());

        // A new home is built after the commit, because the drawer checked above was built without
        // a point of sale.
        preferencias().edit().putString("puntoVenta", "1").commit();
        ActivityHome home = abrirHome();
        menu = ((NavigationView) home.findViewById(R.id.nav_view2)).getMenu();
        assertTrue(menu.findItem(R.id.nav_facturas).isVisible());
        // Each row holds a menu item id, the activity it must open, an extra name or null, and
        // that extra's expected int. For example, nav_facturas must open ActivityListaPedidos with
        // tipoComprobantes 2.
        Object[][] secciones = {
                {R.id.nav_home, ActivityHome.class, null, null},
                {R.id.nav_clientes, ActivityListaClientes.class, null, null},
                {R.id.nav_productos, ActivityListaProductos.class, null, null},
                {R.id.nav_pedidos, ActivityListaPedidos.class, "tipoComprobantes", 0},
                {R.id.nav_facturas, ActivityListaPedidos.class, "tipoComprobantes", 2},
                {R.id.nav_remitos, ActivityListaPedidos.class, "tipoComprobantes", 3},
                {R.id.nav_cobranzas, ActivityListaCobranzas.class, "id_empresa", 1},
                {R.id.nav_otros_cobros, ActivityListaCobranzas.class, "id_empresa", 2},
                {R.id.nav_sincronizar, ActivitySincronizar.class, null, null},
                {R.id.nav_configuracion, ActivityConfiguracion.class, null, null}};
        for (Object[] s : secciones) {
            // performIdentifierAction returns true only when the item's action was handled, so an
            // item without a handler fails here.
            assertTrue(menu.performIdentifierAction((Integer) s[0], 0));
            Intent intent = abre(home, (Class<?>) s[1]);
            if (s[2] != null) {
                // With a default of -1, a missing extra fails against the expected value. For
                // example, nav_cobranzas must carry id_empresa 1, not -1.
                assertEquals(s[2] + "", s[3], intent.getIntExtra((String) s[2], -1));
            }
        }

        BottomNavigationView abajo = home.findViewById(R.id.navigation);
        // setSelectedItemId fires the same selection listener a tap would, so each call should
        // start one screen.
        abajo.setSelectedItemId(R.id.navigation_sync);
        abre(home, ActivitySincronizar.class);
        abajo.setSelectedItemId(R.id.navigation_config);
        abre(home, ActivityConfiguracion.class);
        abajo.setSelectedItemId(R.id.navigation_home);
        abre(home, ActivityHome.class);
    }

    @Test
    public void sincronizaAlIniciarYMuestraNovedadesYSoporte() {
        // Both flags are committed before login, so the home screen opened from the login reads
        // them when it is created.
        preferencias().edit().putBoolean("sincroniza_al_iniciar", true)
                .putBoolean("notifica_novedades_no_leidas", true).commit();
        ActivityLogin login = abrirLogin();
        ingresar(login, USUARIO, CLAVE);
        // The login finishes asynchronously. Its reply is considered stored once codigo_vendedor
        // is present.
        esperar(() -> preferencias().getString("codigo_vendedor", null) != null);

        // Entering from the login starts the automatic sync.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, siguiente(login)).setup().get();
        Intent sincronizar = abre(home, ActivitySincronizar.class);
        assertTrue(sincronizar.getBooleanExtra("automatico", false));
        ActivitySincronizar sinc = Robolectric.buildActivity(ActivitySincronizar.class, sincronizar).setup().get();
        // The wait ends once the news and clients checkboxes become visible in the sync screen.
        esperar(() -> visible(sinc, R.id.chkNovedades) && visible(sinc, R.id.chkClientes));

        // Back from the sync: no second sync, and the three news of the server are unread.
        sinc.volver(null);
        home = Robolectric.buildActivity(ActivityHome.class, siguiente(sinc)).setup().get();
        // Null means the returning home started nothing, so coming back from the sync does not
        // start it again.
        assertNull(siguiente(home));
        Button novedades = home.findViewById(R.id.btnNovedades);
        // The count of 3 comes from the news that the sync downloaded from the server data.
        assertEquals("Novedades (3 sin leer)", novedades.getText().toString());
        novedades.performClick();
        abre(home, NovedadListActivity.class);

        home.findViewById(R.id.btnSoporte).performClick();
        Intent chooser = siguiente(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT. The address is checked on that
        // inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"soporte@ventas.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The other support mail keeps its mailto address, subject and body.
        Utilidades.sendmailPDF(home);
        assertEquals("mailto:?subject=Hola!&body=Necesito ayuda con ...&to=soporte@ventas.example",
                String.valueOf(siguiente(home).getData()));
    }
}
