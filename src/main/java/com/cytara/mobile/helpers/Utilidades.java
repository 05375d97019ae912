/*
 * Shared static helpers used across the app's screens. They format numbers and dates, pad strings
 * and read per-company flags from default shared preferences by character position. They also
 * store and read the server's version settings in the local SQLite table configuracion:
 * importarConfigDeJSON replaces its rows and obtenerVersiones reads them back. Other helpers build
 * the navigation drawer, start the matching activity for drawer and bottom-bar clicks, clear the
 * session on logout, tag crash reports with the logged-in user and hash text to SHA-1 hex. The
 * public static non-final fields are process-wide state shared by every caller, and they go back
 * to their initial values when the process restarts.
 */
package com.cytara.mobile.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.ActivityConfiguracion;
import com.cytara.mobile.ActivityHome;
import com.cytara.mobile.ActivityListaClientes;
import com.cytara.mobile.ActivityListaCobranzas;
import com.cytara.mobile.ActivityListaPedidos;
import com.cytara.mobile.ActivityListaProductos;
import com.cytara.mobile.ActivityLogin;
import com.cytara.mobile.ActivitySincronizar;
import com.cytara.mobile.R;
import com.cytara.mobile.model.User;
import com.cytara.mobile.service.UserService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilidades {
    /**
     * Public and non-final, so any class can replace it at runtime, and every later reader in the
     * same process sees the new value.
     */
    public static  String  serverURL = "https://api.ventas.example";

    /**
     * Both flags start true and are shared by all screens; a change made by one screen stays in
     * effect until the process ends.
     */
    public static boolean ocultarPedidosCerrados = true;
    public static boolean ocultarCobranzasCerradas = true;

    public static String ultimaBusqueda="";                  // ultimo filtro usado en un listado

    /**
     * Each constant is a character index into the config_empresa preference read by
     * getConfigEmpresa, so config_pos 3 selects the fourth character.
     */
    static public  final Integer config_modulo_facturacion = 0;
    static public  final Integer config_modulo_cobranzas = 1;
    static public  final Integer config_modulo_pedidos = 2;
    static public final Integer config_muestra_descuento = 3;
    static public final Integer config_usa_rubro = 4;
    static public final Integer config_usa_marca = 5;
    static public final Integer config_fuerza_ubicacion = 6;
    static public final Integer config_imagenes_productos = 7;
    static public final Integer config_retenciones_cobranzas = 8;
    static public final Integer config_muestra_percepciones = 9;

    static public final Integer config_oculta_datos_empresa = 18;
    static public final Integer config_muestra_comprobante_no_valido = 22;


    /**
     * The two-argument overload only exists from API 24 (N), so older devices must use the
     * single-argument form; FROM_HTML_MODE_LEGACY keeps the same parsing on both paths.
     */
    static public Spanned fromHtml(String html){
        Spanned result ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }  else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Name of the Build.VERSION_CODES field whose value is this device's SDK level, for the
     * device description sent to the server.
     */
    static public String nombreVersionAndroid() {
        // Scans the public int constants and returns the first one whose value equals the running
        // SDK level; if none matches, the empty string is returned.
        for (java.lang.reflect.Field campo : Build.VERSION_CODES.class.getFields()) {
            try {
                if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getInt(null) == Build.VERSION.SDK_INT) {
                    return campo.getName();
                }
            } catch (IllegalAccessException e) {
            }
        }
        return "";
    }

    /**
     * Returns the single character at config_pos. For example, a stored value whose fourth
     * character is 1 gives "1" for config_muestra_descuento (3). A stored string shorter than
     * config_pos + 1 makes substring throw StringIndexOutOfBoundsException.
     */
    static public String getConfigEmpresa(Context context, Integer config_pos) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String config_empresa = sharedPref.getString("config_empresa", "000000000000000000000000000000");
        // 30 caracteres, una posicion por cada config
        return config_empresa.substring(config_pos, config_pos + 1);
    }

    /**
     * Maps a two-letter tax category code to its display text; any other code gives "-", and a
     * null argument throws NullPointerException from the string switch.
     */
    static public String getTipoResponsable(String abreviado) {
        String valor;
        switch (abreviado) {
            case "RI":
                valor = "Responsable Inscripto";
                break;
            case "RM":
                valor = "Responsable Monotributo";
                break;
            case "EX":
                valor = "Excento";
                break;
            case "CF":
                valor = "Consumidor Final";
                break;
            case "NR":
                valor = "No Responsable";
                break;
            default:
                valor = "-";
                break;
        }

        return valor;
    }

    /**
     * Prepends caracter once per missing position until str reaches largo. For example, ("42",
     * "0", 5) adds three zeros and gives "00042". A caracter longer than one char makes the result
     * longer than largo.
     */
    static public String leftPadString(String str, String caracter, Integer largo) {
        StringBuilder sb = new StringBuilder();
        if (str.length() > largo) {
            str = str.substring(0, largo - 1);
        }
        Integer cant = largo - str.length();
        while (cant > 0){
            cant--;
            sb.append(caracter);
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Same as leftPadString, but the fill goes after the text, so ("42", " ", 5) gives "42"
     * followed by three spaces.
     */
    static public String rightPadString(String str, String caracter, Integer largo) {
        StringBuilder sb = new StringBuilder();
        if (str.length() > largo) {
            str = str.substring(0, largo - 1);
        }

        sb.append(str);
        Integer cant = largo - str.length();
        while (cant > 0){
            cant--;
            sb.append(caracter);
        }

        return sb.toString();
    }

    /**
     * The en_US symbols force a dot as the decimal separator on any device locale, and the
     * grouping commas are then stripped. For example, 1234.5f formats to "1,234.50" and is
     * returned as "1234.50". Rounding uses DecimalFormat's default HALF_EVEN mode.
     */
    static public String formateado(Float numero) {
        DecimalFormat df = new DecimalFormat(
                "#,##0.00",
                new DecimalFormatSymbols(new Locale("en", "US")));
        return df.format(numero).replace(",","");
    }

    static public String formateadoFecha(Date fecha) {
        // Uses the device's default locale and time zone, so the printed day depends on the
        // device's zone setting.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(fecha);
    }

    /**
     * Prints at most two decimals and drops trailing zeros, so 3.0f gives "3" and 2.5f gives
     * "2.5", always with a dot as separator.
     */
    static public String formateadoCantidades(Float numero) {
        DecimalFormat df = new DecimalFormat(
                "#.##",
                new DecimalFormatSymbols(new Locale("en", "US")));
        return df.format(numero).replace(",","");
    }

    /**
     * Replaces the configuracion table with a single row of the four version fields taken from
     * json. The delete and the insert commit together, so a reader sees either the previous rows
     * or the new row.
     */
    static public void importarConfigDeJSON(Context appContext, JSONObject json) throws JSONException {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            // An empty where clause makes the delete remove every row.
            db.delete("configuracion", "", null);
            // json.get throws JSONException for a missing key. The finally block still rolls back
            // and closes the database, then the exception propagates.
            values.put("version_sugerida_cod", json.get("version_sugerida_cod").toString());
            values.put("version_sugerida", json.get("version_sugerida").toString());
            values.put("version_soportada_cod", json.get("version_soportada_cod").toString());
            values.put("version_soportada", json.get("version_soportada").toString());
            db.insert("configuracion", null, values);
            // Reached only if every put and the insert returned without throwing; otherwise
            // endTransaction rolls back and the delete is undone.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // se ignora el error, la transaccion no se confirma
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns a cursor over both version code columns for all rows. The database is left open
     * because the cursor reads through it, so the caller owns the cursor and must close it.
     */
    static public Cursor obtenerVersiones(Context appContext) {
        FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(appContext);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("configuracion");

        String[] projection = {
                "version_sugerida_cod",
                "version_soportada_cod",
        };

        return qb.query(db, projection, null,null,null,null,null);
    }

    static public void sendmailPDF(Activity activity) {
        // Opens a mailto URI whose query carries the subject, body and recipient; if no installed
        // app handles it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:?subject=Hola!&body=Necesito ayuda con ...&to=soporte@ventas.example");
        intent.setDataAndType(data, "text/email");
        activity.startActivity(intent);
    }

    /**
     * Clears the stored session. A null value passed to putString removes the key, and commit
     * writes synchronously, so the keys are gone before this method returns. After this, logUser
     * falls back to its placeholder identity.
     */
    static public void logout(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("username", null);
        editor.putString("codigo_vendedor", null);
        editor.putString("nombre_vendedor", null);
        editor.putString("nombre_empresa", null);
        editor.putInt("config_muestraDesc", 0);
        editor.putString("contrasenia", null);
        editor.commit();
    }

    /**
     * Requires the activity layout to contain drawer_layout2, toolbar and nav_view2, and the
     * drawer header to contain tvTituloApp and tvUsuarioLogeado; a missing view makes a cast or
     * call fail with NullPointerException. When usuario is null it starts the login screen, but
     * the current activity stays open beneath it.
     */
    static public void armarMenu(NavigationView.OnNavigationItemSelectedListener listener, Activity activity, String usuario, String empresa) {

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout2);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, (Toolbar) activity.findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Matches the toolbar's drawer icon to whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view2);
        navigationView.setNavigationItemSelectedListener(listener);

        MenuItem itemFact = navigationView.getMenu().findItem(R.id.nav_facturas);
        MenuItem itemRemito = navigationView.getMenu().findItem(R.id.nav_remitos);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        User usuarioLocal = UserService.getUser(activity);

        // sin modulo de facturacion o con punto de venta 0 se esconden facturas y remitos
        if ( usuarioLocal.getModulo_facturacion() == 0 ||
                "0".equals( sharedPref.getString("puntoVenta", "0"))) {
            itemFact.setVisible(false);
            itemRemito.setVisible(false);
        }

        ///////////////////////////////////////
        // Cargo titulo
        View headerLayout = navigationView.getHeaderView(0);
        TextView tvTitulo = (TextView) headerLayout.findViewById((R.id.tvTituloApp));
        // The version text from getVersionAplicacion contains a newline, so the header title spans
        // two lines.
        tvTitulo.setText(Utilidades.getNombreApp(activity) + " " + Utilidades.getVersionAplicacion(activity));
        ////////////////////////////////////////
        TextView tvUsuarioLogeado = (TextView) headerLayout.findViewById((R.id.tvUsuarioLogeado));

        // Validar si hay usuario
        // si esta vacio ir al login
        if (usuario == null) {
            Toast.makeText(activity, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(activity, ActivityLogin.class);
            activity.startActivity(intent);
        } else {
            tvUsuarioLogeado.setText(usuario+" - "+empresa);
        }


    }

    /**
     * Maps each drawer item to a screen. ActivityListaCobranzas receives id_empresa 1 or 2, and
     * ActivityListaPedidos receives tipoComprobantes 0, 2 or 3 to choose which documents it lists.
     * An unrecognised id starts nothing, but the drawer still closes and true is returned, so the
     * click counts as handled.
     */
    static public boolean onclickMenu(MenuItem item, Activity activity) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_configuracion) {
            Intent intent = new Intent(activity, ActivityConfiguracion.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_sincronizar) {
            Intent intent = new Intent(activity, ActivitySincronizar.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_cobranzas) {
            Intent intent = new Intent(activity, ActivityListaCobranzas.class);
            intent.putExtra("id_empresa", 1);  // cobranzas
            activity.startActivity(intent);

        } else if (id == R.id.nav_home) {
            Intent intent = new Intent(activity, ActivityHome.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_clientes) {
            Intent intent = new Intent(activity, ActivityListaClientes.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_productos) {
            Intent intent = new Intent(activity, ActivityListaProductos.class);
            activity.startActivity(intent);

        } else if (id == R.id.nav_otros_cobros) {
            Intent intent = new Intent(activity, ActivityListaCobranzas.class);
            intent.putExtra("id_empresa", 2);  // otros cobros
            activity.startActivity(intent);

        } else if (id == R.id.nav_pedidos) {
            Intent intent = new Intent(activity, ActivityListaPedidos.class);
            intent.putExtra("tipoComprobantes", 0); // pedidos

            activity.startActivity(intent);

        } else if (id == R.id.nav_facturas) {
            Intent intent = new Intent(activity, ActivityListaPedidos.class);
            intent.putExtra("tipoComprobantes", 2); // facturas
            activity.startActivity(intent);

        } else if (id == R.id.nav_remitos) {
            Intent intent = new Intent(activity, ActivityListaPedidos.class);
            intent.putExtra("tipoComprobantes", 3); // remitos
            activity.startActivity(intent);

        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The bottom navigation's items (home, sync, settings), shared by every screen that shows it.
     * Picking the current screen's item opens a new copy of it on top instead of reusing it.
     */
    static public boolean onclickNavegacion(MenuItem item, Activity activity) {
        // Any other item id starts nothing and returns false.
        switch (item.getItemId()) {
            case R.id.navigation_home:
                activity.startActivity(new Intent(activity, ActivityHome.class));
                return true;
            case R.id.navigation_sync:
                activity.startActivity(new Intent(activity, ActivitySincronizar.class));
                return true;
            case R.id.navigation_config:
                activity.startActivity(new Intent(activity, ActivityConfiguracion.class));
                return true;
        }
        return false;
    }

    /**
     * A labelRes of 0 means the label was given as literal text rather than a string resource, so
     * nonLocalizedLabel is read instead of a localized string.
     */
    static public String getNombreApp(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    static public String getVersionAplicacion(Context context) {
        String version = "63";
        // Builds the version, two spaces, "@", the current year from the device clock, then a
        // contact line after a newline.
        return version + "  @" + Calendar.getInstance().get(Calendar.YEAR) + "\nContacto: soporte@ventas.example";
    }

    static public void sendmail(View view, Activity activity) {
        // The message/rfc822 type limits the chooser to apps that handle email, and createChooser
        // asks the user to pick one each time.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "Hola ERPMobile!");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "soporte@ventas.example" });
        i.putExtra(Intent.EXTRA_TEXT   , "Los contacto porque ...");
        Intent mailer = Intent.createChooser(i, "Enviar email ....");
        activity.startActivity(mailer);
    }

    /**
     * Always logs a breadcrumb with the calling context's simple class name. The user identity is
     * set only when both the company and the username are stored; if either is missing, both get
     * placeholder text.
     */
    static public void logUser(Context context) {
        // Obtengo el Usuario para pasarselo a Crashlytics
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String empresa = sharedPref.getString("nombre_empresa", null);
        String usuario = sharedPref.getString("username", null);
        Crashlytics.log( "Entrando a "+context.getClass().getSimpleName());

        if (empresa!=null && usuario != null) {
            Crashlytics.setUserIdentifier(empresa);
            Crashlytics.setUserName(usuario);
        } else {
            Crashlytics.setUserIdentifier("empresa vacia");
            Crashlytics.setUserName("usuario vacio");
        }
    }

    /**
     * These calls only ask the runtime to finalize and collect; the runtime may defer or ignore
     * the requests.
     */
    static public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Hashes text to a lowercase hexadecimal SHA-1 digest.
     */
    public static class AeSimpleSHA1 {

        /**
         * Writes each byte as two lowercase hex digits, high nibble first. For example, 0xAF gives
         * high 10 as 'a' and low 15 as 'f', so "af". The 0x0F mask discards the sign extension
         * that >>> leaves on negative bytes. A 20-byte SHA-1 digest becomes 40 characters.
         */
        private static String convertToHex(byte[] data) {
            StringBuilder buf = new StringBuilder();
            for (byte b: data) {
                int halfbyte = (b >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                    halfbyte = b & 0x0F;
                } while (two_halfs++ < 1);
            }
            return buf.toString();
        }

        public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives one byte per char, and characters outside Latin-1 are encoded as
            // '?' before hashing.
            byte[] textBytes = text.getBytes("iso-8859-1");
            md.update(textBytes,0, textBytes.length);

            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        }
    }
}
