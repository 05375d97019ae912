package com.cytara.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.User;
import com.cytara.mobile.service.UserService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla de inicio: valida usuario, contraseña, empresa y clave de la empresa contra
 * Utilidades.serverURL + "/login.php" y, si el servidor no responde, contra el usuario guardado
 * (UserService.loginLocal). Al ingresar guarda la sesión en las preferencias y abre ActivityHome.
 */
public class ActivityLogin extends AppCompatActivity {

    private EditText txtUsuario;
    private EditText txtContrasenia;
    private EditText txtEmpresa;
    private EditText txtClaveEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtUsuario = (EditText) findViewById(R.id.txtUsuario);
        txtContrasenia = (EditText) findViewById(R.id.txtContrasenia);
        txtEmpresa = (EditText) findViewById(R.id.txtEmpresa);
        txtClaveEmpresa = (EditText) findViewById(R.id.txtClaveEmpresa);
    }

    public void ingresar(View view) {
        final String usuario = txtUsuario.getText().toString().trim();
        String contrasenia = txtContrasenia.getText().toString();
        String empresa = txtEmpresa.getText().toString().trim();
        final String empresaPass = txtClaveEmpresa.getText().toString();

        if (usuario.isEmpty() || contrasenia.isEmpty() || empresa.isEmpty() || empresaPass.isEmpty()) {
            Toast.makeText(this, "Debe completar usuario, contraseña, empresa y clave de la empresa", Toast.LENGTH_LONG).show();
            return;
        }

        final Integer empresaId;
        final String passHash;
        try {
            empresaId = Integer.valueOf(empresa);
            passHash = Utilidades.AeSimpleSHA1.SHA1(contrasenia);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "La empresa debe ser un número", Toast.LENGTH_LONG).show();
            return;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Toast.makeText(this, "Ocurrió un error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        final Integer version = getVersionApp();
        String dispositivo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Utilidades.nombreVersionAndroid();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestParams params = new RequestParams();
        params.put("usuario", usuario);
        params.put("passusuario", passHash);
        params.put("empresa_id", empresaId.toString());
        params.put("empresa_pass", empresaPass);
        params.put("app_version", version);
        params.put("dispositivo", dispositivo);
        params.put("android_id", android_id);

        Toast.makeText(this, "Validando usuario, por favor espere ...", Toast.LENGTH_SHORT).show();

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(Utilidades.serverURL + "/login.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                String response = "";
                try {
                    response = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (response.trim().equals("401")) {
                    Toast.makeText(ActivityLogin.this, "Usuario, contraseña o empresa incorrectos", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);

                    // Se valida antes de guardar el usuario, para que un dispositivo no habilitado
                    // tampoco pueda ingresar luego sin conexión.
                    if (Integer.parseInt(json.get("dispositivo_habilitado").toString()) == 0) {
                        Toast.makeText(ActivityLogin.this, "Este dispositivo no está habilitado por la empresa. Comuníquese con el administrador.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Utilidades.importarConfigDeJSON(getApplicationContext(), json);
                    Integer soportada = 0;
                    Integer sugerida = 0;
                    Cursor versiones = Utilidades.obtenerVersiones(getApplicationContext());
                    if (versiones.moveToFirst()) {
                        soportada = versiones.getInt(versiones.getColumnIndexOrThrow("version_soportada_cod"));
                        sugerida = versiones.getInt(versiones.getColumnIndexOrThrow("version_sugerida_cod"));
                    }
                    versiones.close();

                    if (version < soportada) {
                        Toast.makeText(ActivityLogin.this, "La versión de la aplicación (" + version + ") ya no es soportada. Debe actualizar la aplicación para poder ingresar.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (version < sugerida) {
                        Toast.makeText(ActivityLogin.this, "Hay una nueva versión de la aplicación. Se recomienda actualizarla.", Toast.LENGTH_LONG).show();
                    }

                    User user = UserService.importarDeJSON(getApplicationContext(), json, usuario, passHash, "", empresaId, empresaPass);
                    iniciarSesion(user, empresaPass);
                } catch (JSONException e) {
                    Toast.makeText(ActivityLogin.this, "Ocurrió un error con la respuesta del servidor: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (SQLException e) {
                    Toast.makeText(ActivityLogin.this, "Ocurrió un error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                // Sin respuesta del servidor (sin conexión): se valida contra el usuario guardado.
                if (bytes == null && UserService.existeUsuarioLocal(getApplicationContext(), usuario, empresaId)) {
                    User user = UserService.loginLocal(getApplicationContext(), usuario, passHash, "", empresaId, empresaPass);
                    if (user == null) {
                        Toast.makeText(ActivityLogin.this, "Usuario, contraseña o empresa incorrectos", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ActivityLogin.this, "Ingreso sin conexión", Toast.LENGTH_LONG).show();
                        iniciarSesion(user, empresaPass);
                    }
                } else if (statusCode == 404) {
                    Toast.makeText(ActivityLogin.this, "Login: Recurso no encontrado", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(ActivityLogin.this, "Login: Algo falló del lado del servidor", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ActivityLogin.this, "Login: Error de comunicación! VERIFIQUE SU CONEXIÓN A INTERNET", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Guarda en las preferencias los datos de la sesión que leen las demás pantallas y
     * Sincronizador, y abre ActivityHome.
     */
    private void iniciarSesion(User user, String empresaPass) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("username", user.getUsername());
        editor.putString("contrasenia", user.getContrasenia());
        editor.putString("codigo_vendedor", user.getCodigo_vendedor());
        editor.putString("nombre_vendedor", user.getNombre_vendedor());
        editor.putString("nombre_empresa", user.getNombre_empresa());
        editor.putInt("config_muestraDesc", user.getConfig_muestraDesc());
        editor.putString("empresa_id", user.getEmpresa_id().toString());
        editor.putString("empresa_pass", empresaPass);
        // El usuario guardado no trae la configuración de la empresa: sin conexión queda la última.
        if (user.getConfig_empresa() != null) {
            editor.putString("config_empresa", user.getConfig_empresa());
        }
        editor.commit();

        Intent intent = new Intent(this, ActivityHome.class);
        // Solo al entrar desde el login ActivityHome puede sincronizar al iniciar.
        intent.putExtra("inicio", true);
        startActivity(intent);
        finish();
    }

    /**
     * El versionCode del manifiesto (63), el mismo que muestra Utilidades.getVersionAplicacion.
     */
    private Integer getVersionApp() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
