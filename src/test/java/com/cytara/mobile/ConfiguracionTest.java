/*
 * Checks that the settings activity stores each preference under the key and type the rest of the
 * app reads, and that its numerator form saves invoice numbers for letters A, B and X. Both tests
 * log in first, build the activity through Robolectric, act on its fragment or views, and then
 * read the result back from the shared preferences or through PedidoService.
 */
package com.cytara.mobile;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.EditText;

import com.cytara.mobile.service.PedidoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the settings screen writes the keys the app reads, and the invoice numerators. */
public class ConfiguracionTest extends Prueba {

    static ActivityConfiguracion abrir() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // preference fragment and form views exist before the caller looks them up.
        return Robolectric.buildActivity(ActivityConfiguracion.class).setup().get();
    }

    /**
     * The cast assumes the id belongs to an EditText; any other view type throws
     * ClassCastException here.
     */
    static void escribir(ActivityConfiguracion conf, int id, String texto) {
        ((EditText) conf.findViewById(id)).setText(texto);
    }

    @Test
    public void editaCadaClaveConElTipoQueLeeLaApp() {
        iniciarSesion();
        PreferenceFragment fragmento = (PreferenceFragment) abrir().getFragmentManager()
                .findFragmentById(R.id.contenedorPreferencias);
        // Read with getString by the invoice, receipt and menu code.
        for (String clave : new String[]{"puntoVenta", "direccion_facturacion", "cai", "vto_cai",
                "talonarioRecibos", "talonarioRecibosOtros"}) {
            ((EditTextPreference) fragmento.findPreference(clave)).setText("0007");
            // The key is the assertion message, so a failure names the key. getString also throws
            // ClassCastException if the screen stored a non-string under that key.
            assertEquals(clave, "0007", preferencias().getString(clave, ""));
        }
        // Read with getBoolean.
        for (String clave : new String[]{"utiliza_impresora", "verifica_existencias", "sincroniza_al_guardar",
                "sincroniza_al_iniciar", "notifica_pedidos_no_sinc", "notifica_cobranzas_no_sinc",
                "notifica_novedades_no_leidas"}) {
            ((TwoStatePreference) fragmento.findPreference(clave)).setChecked(true);
            // A preference stored as a string instead of a boolean would make getBoolean throw
            // rather than return false.
            assertTrue(clave, preferencias().getBoolean(clave, false));
        }
    }

    @Test
    public void guardaElNumeradorQueLeeLaFacturacion() {
        iniciarSesion();
        ActivityConfiguracion conf = abrir();
        // Before anything is saved, the form shows 1 for numerator A.
        assertEquals("1", ((EditText) conf.findViewById(R.id.txtNumeradorA)).getText().toString());
        escribir(conf, R.id.txtNumeradorA, "120");
        escribir(conf, R.id.txtNumeradorB, "45");
        escribir(conf, R.id.txtNumeradorX, "");
        conf.findViewById(R.id.btnGuardarNumerador).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debe completar"));
        // Leaving X empty blocks the whole save: A was typed as 120 but still reads 1, so no
        // letter is written partly.
        assertEquals(1, (int) PedidoService.getNumeroFactura(contexto(), "A"));

        escribir(conf, R.id.txtNumeradorX, "9");
        conf.findViewById(R.id.btnGuardarNumerador).performClick();
        // Once X is filled, a single click stores all three letters: 120 for A, 45 for B and 9 for
        // X.
        assertEquals(120, (int) PedidoService.getNumeroFactura(contexto(), "A"));
        assertEquals(45, (int) PedidoService.getNumeroFactura(contexto(), "B"));
        assertEquals(9, (int) PedidoService.getNumeroFactura(contexto(), "X"));
        // Opening the screen again shows the stored numbers.
        assertEquals("45", ((EditText) abrir().findViewById(R.id.txtNumeradorB)).getText().toString());
    }
}
