/*
 * Checks the login activity against a local sales server. An online login stores the session in
 * the preferences and a local user, then opens home. Refusals from the server or from local checks
 * leave no session and open nothing. Logging out clears the session keys. An offline login is
 * decided against the stored user. Utilidades.serverURL is a static field, so each test that
 * points it elsewhere restores the shared server's address in a finally block.
 */
package com.cytara.mobile;

import android.content.Intent;

import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorVentas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: login through the launcher screen, online and offline, its refusals and the log out. */
public class LoginTest extends Prueba {
    /**
     * The progress toast shown while the login waits. respuesta waits until a different toast
     * replaces it.
     */
    static final String VALIDANDO = "Validando usuario, por favor espere ...";
    static final String INCORRECTOS = "Usuario, contraseña o empresa incorrectos";

    /** Taps Ingresar and returns the toast that answers it (the server's or the local one). */
    static String respuesta(ActivityLogin login, String usuario, String clave) {
        ingresar(login, usuario, clave);
        // Returns once the latest toast is no longer the progress message. The text returned is
        // then either the server's reply or the local check's.
        esperar(() -> !VALIDANDO.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void ingresaConElServidorYGuardaLaSesion() throws Exception {
        ActivityLogin login = abrirLogin();
        ingresar(login, USUARIO, CLAVE);
        esperar(() -> preferencias().getString("codigo_vendedor", null) != null);

        assertEquals("V01", preferencias().getString("codigo_vendedor", null));
        assertEquals(USUARIO, preferencias().getString("username", null));
        // The preference holds the SHA-1 of the key, not the key typed.
        assertEquals(Utilidades.AeSimpleSHA1.SHA1(CLAVE), preferencias().getString("contrasenia", null));
        assertEquals("María Gómez", preferencias().getString("nombre_vendedor", null));
        assertEquals("Distribuidora del Sur S.A.", preferencias().getString("nombre_empresa", null));
        assertEquals(1, preferencias().getInt("config_muestraDesc", 0));
        assertEquals(EMPRESA, preferencias().getString("empresa_id", null));
        assertEquals(CLAVE_EMPRESA, preferencias().getString("empresa_pass", null));
        // Each of the 30 characters is one company flag, read by position.
        assertEquals("111000011000000000000000000000", preferencias().getString("config_empresa", null));
        // Positions of config_empresa count from 0: billing is the first flag, product images the eighth.
        assertEquals("1", Utilidades.getConfigEmpresa(contexto(), Utilidades.config_modulo_facturacion));
        assertEquals("1", Utilidades.getConfigEmpresa(contexto(), Utilidades.config_imagenes_productos));
        assertEquals("V01", UserService.getUser(contexto()).getCodigo_vendedor());
        Intent home = siguiente(login);
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // The login finishes itself after starting home, so Back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void rechazaClaveDispositivoCampoVacioYVersionVieja() {
        ActivityLogin login = abrirLogin();
        assertEquals(INCORRECTOS, respuesta(login, USUARIO, "otra"));
        // The server refuses the device for jperez even though that user's key is valid.
        assertTrue(respuesta(login, "jperez", "ventas456").contains("no está habilitado"));
        // The disabled device is not stored, so it can't get in offline later either.
        assertFalse(UserService.existeUsuarioLocal(contexto(), "jperez", 12));
        // An empty key is refused before any request, with the same kind of message as the
        // settings form.
        assertTrue(respuesta(login, USUARIO, "").startsWith("Debe completar"));

        // A second server whose data rejects the app's version, used only inside the try block.
        ServidorVentas exigente = ServidorVentas.iniciar("src/test/resources/servidor/datos-version-no-soportada.json", 0);
        try {
            Utilidades.serverURL = exigente.getUrlBase();
            assertTrue(respuesta(login, USUARIO, CLAVE).contains("ya no es soportada"));
        } finally {
            // This runs even when the assertion fails. Otherwise every later test would call the
            // stopped server.
            Utilidades.serverURL = servidor.getUrlBase();
            exigente.detener();
        }
        // None of the four refusals stored a session or started a screen.
        assertNull(preferencias().getString("codigo_vendedor", null));
        assertNull(siguiente(login));
    }

    @Test
    public void cierraSesionEIngresaSinConexionConElUsuarioGuardado() throws Exception {
        ActivityLogin login = abrirLogin();
        ingresar(login, USUARIO, CLAVE);
        esperar(() -> preferencias().getString("codigo_vendedor", null) != null);
        // The stored user keeps neither the key the login sends nor the company key.
        String guardado = fila("select contrasenia || '|' || empresa_pass from user");
        assertFalse(guardado, guardado.contains(Utilidades.AeSimpleSHA1.SHA1(CLAVE)) || guardado.contains(CLAVE_EMPRESA));

        // Log out from the home screen: the session keys are gone and the login opens.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, siguiente(login)).setup().get();
        home.findViewById(R.id.btnCerrarSesion).performClick();
        assertEquals(ActivityLogin.class.getName(), siguiente(home).getComponent().getClassName());
        for (String clave : new String[]{"username", "contrasenia", "codigo_vendedor", "nombre_vendedor", "nombre_empresa"}) {
            assertNull(clave, preferencias().getString(clave, null));
        }
        // The default of -1 shows the value was reset to 0 on logout, not removed.
        assertEquals(0, preferencias().getInt("config_muestraDesc", -1));

        // The server stopped: UserService.loginLocal decides with the user stored above.
        ServidorVentas caido = ServidorVentas.iniciar("stubs/servidor/datos.json", 0);
        String direccion = caido.getUrlBase();
        caido.detener();
        try {
            Utilidades.serverURL = direccion;
            login = abrirLogin();
            // jperez was never stored locally, so without the server the login can only report the
            // communication error.
            assertTrue(respuesta(login, "jperez", "ventas456").contains("Error de comunicación"));
            assertEquals(INCORRECTOS, respuesta(login, USUARIO, "otra"));
            assertNull(preferencias().getString("codigo_vendedor", null));
            // With the right key, the stored user is enough to enter without the server.
            assertEquals("Ingreso sin conexión", respuesta(login, USUARIO, CLAVE));
        } finally {
            Utilidades.serverURL = servidor.getUrlBase();
        }
        assertEquals("V01", preferencias().getString("codigo_vendedor", null));
        // The session sends the server what the login sends, as after an online login.
        assertEquals(Utilidades.AeSimpleSHA1.SHA1(CLAVE), preferencias().getString("contrasenia", null));
        assertEquals(CLAVE_EMPRESA, preferencias().getString("empresa_pass", null));
        assertEquals(ActivityHome.class.getName(), siguiente(login).getComponent().getClassName());
    }
}
