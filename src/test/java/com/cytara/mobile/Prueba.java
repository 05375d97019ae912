package com.cytara.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.helpers.Utilidades;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import servidor.ServidorVentas;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: the company's server stand-in on a free port of 127.0.0.1, the app pointed
 * at it through Utilidades.serverURL, and the steps a seller takes to log in and sync.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
    static final String USUARIO = "mgomez";
    static final String CLAVE = "ventas123";
    static final String EMPRESA = "12";
    static final String CLAVE_EMPRESA = "sur2024";

    static ServidorVentas servidor;

    @BeforeClass
    public static void iniciarServidor() {
        servidor = ServidorVentas.iniciar("stubs/servidor/datos.json", 0);
        Utilidades.serverURL = servidor.getUrlBase();
    }

    @AfterClass
    public static void detenerServidor() {
        servidor.detener();
    }

    static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferencias() {
        return PreferenceManager.getDefaultSharedPreferences(contexto());
    }

    /** Runs the main looper until the condition holds (loopj answers arrive there), at most 10 s. */
    static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no ocurrió a tiempo", condicion.getAsBoolean());
    }

    /** The login screen as the launcher opens it. */
    static ActivityLogin abrirLogin() {
        Intent intent = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
        return (ActivityLogin) Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
    }

    /** Types the four fields and taps Ingresar. */
    static void ingresar(ActivityLogin login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.txtUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.txtContrasenia)).setText(clave);
        ((EditText) login.findViewById(R.id.txtEmpresa)).setText(EMPRESA);
        ((EditText) login.findViewById(R.id.txtClaveEmpresa)).setText(CLAVE_EMPRESA);
        login.findViewById(R.id.btnIngresar).performClick();
    }

    /** Logs the enabled seller in through the launcher screen. */
    static void iniciarSesion() {
        ActivityLogin login = abrirLogin();
        ingresar(login, USUARIO, CLAVE);
        esperar(() -> preferencias().getString("codigo_vendedor", null) != null);
    }

    /** Logs in and syncs every group from the server, as the seller does from ActivitySincronizar. */
    static ActivitySincronizar iniciarSesionYSincronizar() {
        iniciarSesion();
        ActivitySincronizar sinc = Robolectric.buildActivity(ActivitySincronizar.class).setup().get();
        for (int id : new int[]{R.id.cbClientes, R.id.cbPrecios, R.id.cbProductos, R.id.cbBancos,
                R.id.cbPedidos, R.id.cbFacturas, R.id.cbRemitos, R.id.cbCobranzas}) {
            ((Switch) sinc.findViewById(id)).setChecked(true);
        }
        sinc.Sincronizar(null);
        esperar(() -> visible(sinc, R.id.chkClientes) && visible(sinc, R.id.chkPrecios)
                && visible(sinc, R.id.chkProductos) && visible(sinc, R.id.chkBancos)
                && visible(sinc, R.id.chkNovedades));
        return sinc;
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first row's columns of a query on the app's database, joined by |, or null. */
    static String fila(String sql, Object... args) {
        SQLiteDatabase db = new FeedReaderDbHelper(contexto()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, Arrays.stream(args).map(String::valueOf).toArray(String[]::new))) {
            String s = null;
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) s = (s == null ? "" : s + "|") + c.getString(i);
            return s;
        } finally {
            db.close();
        }
    }

    /** The activity the screen started last. */
    static Intent siguiente(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
