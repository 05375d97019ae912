/*
 * Shows the totals of one stored order, invoice or delivery note and sends the user on to the next
 * step for it. onCreate checks for a stored seller code, loads the record from the database using
 * the "miPedido" extra and fills read-only fields. It then hides buttons based on the document
 * type extra and the record's sync value. Each button handler starts another screen with the
 * record id and passes the document type it received, unchanged. Printing, closing and reprinting
 * first require four billing preferences to be non-empty, while closing a delivery note numbers
 * the record in place through PedidoService.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.service.PedidoService;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

/* Muestra los totales del pedido: Neto, IVA, impuestos internos y otros, el total general. Permite regresar al detalle del pedido (items) o bien imprimir la factura */

public class ActivityCerrarPedido extends AppCompatActivity {

    //lable
    private EditText cpRazonSocial;
    /**
     * Display fields are filled once in onCreate from the record and are never read back in this
     * class.
     */
    private EditText cpUnidades;
    private EditText cpNeto;
    private EditText cpIVA;
    private EditText cpPercepciones;
    private EditText cpImpuestos;
    private EditText cpTotal;
    /**
     * Seller code from preferences. Only its presence is checked, and null means there is no
     * session.
     */
    private String usuarioLogeado;
    /**
     * Document type from the launching intent, defaulting to 0. Values below 2 are handled as
     * orders, 2 as an invoice and 3 as a delivery note. The value is forwarded to every screen
     * started from here.
     */
    private Integer tipoComprobantes;

    /**
     * Visibility of each button is decided once, at the end of onCreate, and is not changed
     * afterwards.
     */
    private Button btnEliminar;
    private Button btnCancelar;
    private Button btnImprimir;
    private Button btnReImprimir;
    private Button btnCerrar;
    private Button btnCompartir;
    private Button btnRecibo;

    /**
     * Record loaded in onCreate. Every handler reads its id, client or totals from it.
     */
    private Pedido pedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_cerrar_pedido);

        //******* VERIFICAR SESION
        final SharedPreferences sharedPref   = PreferenceManager.getDefaultSharedPreferences(this);
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        // Without a logged-in seller code the login screen is started and this screen closes.
        if (usuarioLogeado == null){
            Toast.makeText(this,"Debe iniciar sesión!",Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        Utilidades.logUser(this);

        // A missing extra yields 0, which is treated as no record.
        long miPedido = getIntent().getLongExtra("miPedido", 0);
        if (miPedido != 0){
            pedido = PedidoService.getPedidoFromDB(this, miPedido);
        } else {
            pedido = null;
        }

        cpRazonSocial = (EditText)findViewById(R.id.cpRazonSocial);
        cpUnidades = (EditText)findViewById(R.id.cpUnidades);
        cpNeto = (EditText)findViewById(R.id.cpNeto);
        cpIVA = (EditText)findViewById(R.id.cpIVA);
        cpPercepciones = (EditText)findViewById(R.id.cpPercepciones);
        cpImpuestos = (EditText)findViewById(R.id.cpImpuestos);
        cpTotal = (EditText)findViewById(R.id.cpTotal);

        btnEliminar = (Button)findViewById(R.id.btnEliminar);
        btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnImprimir = (Button)findViewById(R.id.btnImprimir);
        btnReImprimir = (Button)findViewById(R.id.btnReImprimir);
        btnCerrar = (Button)findViewById(R.id.btnCerrar);
        btnCompartir=(Button)findViewById(R.id.btnCompartir);
        btnRecibo=(Button)findViewById(R.id.btnRecibo);


        // The extra is read as a Serializable so that a missing extra gives null instead of a
        // default value, and null is then mapped to 0.
        tipoComprobantes =  (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null){
            tipoComprobantes = 0;
        }

        cpRazonSocial.setText(pedido.getCliente().getRazonSocial().toString());
        // The unit count uses the same formatter as the amounts below but has no "$ " prefix.
        cpUnidades.setText(Utilidades.formateado(pedido.getUnidades()));

        String importe = Utilidades.formateado(pedido.getTotal());
        cpTotal.setText("$ " + importe);

        importe = Utilidades.formateado(pedido.getNeto());
        cpNeto.setText("$ " + importe);

        importe = Utilidades.formateado(pedido.getIva());
        cpIVA.setText("$ " + importe);
        importe = Utilidades.formateado(pedido.getPercepciones());
        cpPercepciones.setText("$ " + importe);
        importe = Utilidades.formateado(pedido.getImpuestos_internos());
        cpImpuestos.setText("$ " + importe);

        // When no printer is configured, the print and reprint buttons are hidden for invoices and
        // delivery notes.
        Boolean utilizaImpresora = sharedPref.getBoolean("utiliza_impresora", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Types other than 2 and 3 keep the title set in the layout.
        if (tipoComprobantes == 2) {
            toolbar.setTitle("Totales de la Factura");
        }

        if (tipoComprobantes == 3) {
            toolbar.setTitle("Totales del Remito");
            btnCerrar.setText("CERRAR REMITO");
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //decide el boton para estado tipo de comprobante y estado de impresion.

        if (tipoComprobantes < 2) {
            // PEDIDOS, no se emite factura
            btnImprimir.setVisibility(View.GONE);
            btnReImprimir.setVisibility(View.GONE);
            btnCerrar.setVisibility(View.GONE);
            btnRecibo.setVisibility(View.GONE);

            btnCompartir.setText("Compartir Pedido");

            if (pedido.getSync() == 1){
                // el pedido ya fue sincronizado, no debe permitirse borrar, pero igual puede compartirse
                btnEliminar.setVisibility(View.GONE);
            }
        } else {


            // For delivery notes, btnCerrar is the way to finish, so the print, reprint and share
            // buttons are hidden and btnCerrar gets the botones color.
            if (tipoComprobantes == 3) {
                // para remitos
                btnImprimir.setVisibility(View.GONE);
                btnReImprimir.setVisibility(View.GONE);
                btnCompartir.setVisibility(View.GONE);
                btnCerrar.setBackgroundColor(getResources().getColor(R.color.botones));
            }

            // This check also runs for delivery notes. For those, the same two buttons were
            // already hidden and the same color was already set.
            if (!utilizaImpresora) {
                // el dispositivo seleccionado para botón de imprimir NO tiene impresión
                btnImprimir.setVisibility(View.GONE);
                btnReImprimir.setVisibility(View.GONE);
                btnCerrar.setBackgroundColor(getResources().getColor(R.color.botones));
            }

            // The branches combine as follows. For an invoice with a printer, sync 2 leaves
            // Eliminar, Imprimir and Cerrar, and any other value leaves Cancelar, ReImprimir,
            // Compartir and Recibo. For a delivery note, sync 2 leaves Eliminar and Cerrar, and
            // any other value leaves Cancelar and Recibo.
            if (pedido.getSync() == 2) {
                // comprobantes ya impresos
                btnReImprimir.setVisibility(View.GONE);
                btnCancelar.setVisibility(View.GONE);
                btnRecibo.setVisibility(View.GONE);
                btnCompartir.setVisibility(View.GONE);

            } else {
                // comprobantes pendientes de impresión
                btnImprimir.setVisibility(View.GONE);
                btnCerrar.setVisibility(View.GONE);
                btnEliminar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back is never passed to the superclass, which is where Back handling normally starts. To
     * leave this screen, the user goes through the toolbar or the buttons.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Up opens the items list for the same record and type instead of finishing this screen.
     * setResult runs after that start and finish is not called, so this activity stays in the back
     * stack.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ActivityItemsPedidoList.class);
            intent.putExtra("miPedido",pedido.get_id().longValue());
            intent.putExtra("tipoComprobantes",tipoComprobantes);
            startActivity(intent);
            setResult(RESULT_OK, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * Opens the list with the current type. The sincronizar flag is added only when
     * sincroniza_al_guardar is on and the type is below 2, so invoices (2) and delivery notes (3)
     * never carry it.
     */
    public void volverListado(View view) {
        SharedPreferences sharedPref   = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean sincronizaAlGuardar = sharedPref.getBoolean("sincroniza_al_guardar", false);
        Intent intent = new Intent(getApplicationContext(), ActivityListaPedidos.class);
        intent.putExtra("tipoComprobantes",tipoComprobantes);
        if (sincronizaAlGuardar && tipoComprobantes < 2){
            // comprobantes que deben sincronizar al guardar (previamente)
            intent.putExtra("sincronizar", true);
        }

        startActivity(intent);
    }

    // pantalla y procesos para impresion de factura
    public void imprimir(View view) {

        //debe completar datos de facturacion en configuracion

        SharedPreferences sharedPref   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // If any one of the four billing preferences is missing or saved empty, the dialog is
        // shown instead of starting the print screen. cerrar and reImprimir use the same check.
        if (("".equals(sharedPref.getString("puntoVenta", ""))) || ("".equals(sharedPref.getString("direccion_facturacion", "")))
                    || ("".equals(sharedPref.getString("cai", "")))
            || ("".equals(sharedPref.getString("vto_cai", ""))))
                    {
            completarDatosFacturacion();
         }
        else {
                Intent intent = new Intent(getApplicationContext(), ActivityImprimirFactura.class);
                intent.putExtra("miPedido", pedido.get_id().longValue());
                // Only this accion code tells this call apart from cerrar ("C"), reImprimir ("R")
                // and share ("S"), which all start the same screen with the same extras.
                intent.putExtra("accion","I");
                intent.putExtra("tipoComprobantes",tipoComprobantes);
                startActivity(intent);
        }

    }

    /**
     * The dialog only informs the user. Aceptar opens configuration on top of this screen,
     * Cancelar just dismisses it, and the action that called it is never resumed from here.
     */
    private void completarDatosFacturacion(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCerrarPedido.this);
        builder.setMessage("Por favor complete los valores de facturación en Configuraciones / Facturación")
                .setTitle("Faltan datos!");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // moverse a la pantalla de configuracion
                Intent intent = new Intent(getApplicationContext(), ActivityConfiguracion.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no hacer nada.
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Delivery notes are closed here and need no billing data but a point of sale not saved empty.
     * Other types go through the same four-preference check as imprimir and pass accion "C".
     */
    public void cerrar(View view) {


        if (tipoComprobantes == 3) {
            //remitos
            cerrarRemito();
        } else {
            // cerrar factura, emitir.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (("".equals(sharedPref.getString("puntoVenta", ""))) || ("".equals(sharedPref.getString("direccion_facturacion", "")))
                    || ("".equals(sharedPref.getString("cai", "")))
                    || ("".equals(sharedPref.getString("vto_cai", "")))) {
                completarDatosFacturacion();
            } else {
                Intent intent = new Intent(getApplicationContext(), ActivityImprimirFactura.class);
                intent.putExtra("miPedido", pedido.get_id().longValue());
                intent.putExtra("accion", "C");
                intent.putExtra("tipoComprobantes", tipoComprobantes);
                startActivity(intent);
            }
        }
    }

    public void recibo(View view) {

        // Defaults to 1 and becomes 2 only when the record's own tipo_comprobante is 3. These are
        // the same id_empresa values that ActivityCliente passes for collections and other
        // collections.
        Integer id_emp = 1;

        if (pedido.getTipo_comprobante() == 3) {
            // remito, por ende es Otro Documento.
            id_emp = 2;
        }

        Intent intent = new Intent(getApplicationContext(), ActivityCobranza.class);
        intent.putExtra("miCliente",pedido.getCliente());
        intent.putExtra("id_empresa",id_emp);
        // The amount is sent as the formatted display string, not as a number.
        intent.putExtra("importe",Utilidades.formateado(pedido.getTotal()));

        startActivity(intent);
    }

    /*pantalla de eliminar un pedido*/
    public void eliminarPedido(View view) {

        // Kept as finals so the dialog listener below can read them after this method returns.
        final String razonSocial = pedido.getCliente().getRazonSocial();
        final Integer currentId = pedido.get_id();

        AlertDialog alertDialog = new AlertDialog.Builder(ActivityCerrarPedido.this).create();
        alertDialog.setTitle("Eliminar ?");
        // The wording of the message follows the document type. Any type other than 2 or 3 is
        // called an order.
        if (tipoComprobantes == 2)
        alertDialog.setMessage("Confirma la eliminación definitiva de la Factura" + " de " +  razonSocial
                + " ?  - ATENCIÓN: LOS DATOS DE LA FACTURA SE PERDERÁN!!");
        else if (tipoComprobantes == 3){
            alertDialog.setMessage("Confirma la eliminación definitiva del Remito" + " de " +  razonSocial
                    + " ?  - ATENCIÓN: LOS DATOS DEL REMITO SE PERDERÁN!!");}
        else
            alertDialog.setMessage("Confirma la eliminación definitiva del Pedido" + " de " +  razonSocial
                    + " ?  - ATENCIÓN: LOS DATOS DEL PEDIDO SE PERDERÁN!!");

        alertDialog.setIcon(android.R.drawable.ic_menu_delete);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sí",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The record is deleted before the list is opened, so the list is built
                        // without it.
                        PedidoService.deletePedidoFromDB(ActivityCerrarPedido.this, currentId);

                        Intent intent = new Intent(ActivityCerrarPedido.this, ActivityListaPedidos.class);
                        intent.putExtra("tipoComprobantes",tipoComprobantes);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Same billing guard as imprimir. Only the accion code is different.
     */
    public void reImprimir(View view) {

        SharedPreferences sharedPref   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (("".equals(sharedPref.getString("puntoVenta", ""))) || ("".equals(sharedPref.getString("direccion_facturacion", "")))
                || ("".equals(sharedPref.getString("cai", "")))
                || ("".equals(sharedPref.getString("vto_cai", ""))))
        {
            completarDatosFacturacion();
        }
        else {
            Intent intent = new Intent(getApplicationContext(), ActivityImprimirFactura.class);
            intent.putExtra("miPedido", pedido.get_id().longValue());
            intent.putExtra("accion","R");
            intent.putExtra("tipoComprobantes",tipoComprobantes);
            startActivity(intent);
        }
    }

    private void cerrarRemito() {
        // marca el pedido como sincronizado, actualizado, para remitos

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ActivityCerrarPedido.this);
        // A point of sale saved empty numbers nothing; one never saved counts as 0.
        if ("".equals(sharedPref.getString("puntoVenta", "0"))) {
            completarDatosFacturacion();
            return;
        }
        //numerador de Remitos 'X' independiente de Facturas.
        final Integer puntoVenta = Integer.parseInt(sharedPref.getString("puntoVenta", "0"));
        // The next X number comes from the stored numerator, and the highest X number already used
        // for this point of sale comes from existing records. For example, a next number of 15
        // with a highest of 15 shows the error, while 16 goes ahead.
        final Integer proximoNumero = PedidoService.getNumeroFactura(ActivityCerrarPedido.this, "X");
        final Integer mayorNumeroExistente = PedidoService.getMayorNumeroFactura(ActivityCerrarPedido.this, "X", puntoVenta);

        if (proximoNumero <= mayorNumeroExistente) {
            // alerta de error por numerador de Remitos

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCerrarPedido.this);
            builder.setMessage("El número de remito configurado como próximo (" + proximoNumero.toString()
                    + ") es inferior o igual a uno ya emitido (" + mayorNumeroExistente.toString()
                    +   "). Debe ir a 'Configuraciones / Facturación / Numerador de Remitos (X)' y establecer correctamente el próximo número de Remito para este punto de venta.")
                    .setTitle("ERROR EN NUMERACIÓN DE REMITOS");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // moverse a la pantalla de configuracion
                    Intent intent = new Intent(getApplicationContext(), ActivityConfiguracion.class);
                    startActivity(intent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();



        } else {


            // Sync is set to 0 both on the in-memory record and in the database.
            pedido.setSync(0);
            PedidoService.updateSyncStatus(pedido.get_id(), 0, ActivityCerrarPedido.this);

            // actualizando punto de venta y numerador en pedidos de tipo de comprobante 3
            pedido.setPuntoVenta(Integer.parseInt(sharedPref.getString("puntoVenta", "0")));
            pedido.setLetraFactura("X");
            // The number is read again from the numerator and then the numerator is incremented,
            // so the next delivery note gets the following value. The call below stores the
            // letter, number and point of sale on the database row.
            pedido.setNumeroFactura(PedidoService.getNumeroFactura(ActivityCerrarPedido.this, "X"));
            PedidoService.incrementarNumerador(ActivityCerrarPedido.this, "X");
            pedido.setFecha(new Date());
            //EN tabla pedidos
            PedidoService.updateNumeroFactura(pedido.get_id(), "X", pedido.getNumeroFactura(), pedido.getPuntoVenta(), ActivityCerrarPedido.this);

            Intent intent = new Intent(getApplicationContext(), ActivityListaPedidos.class);
            intent.putExtra("miPedido", pedido.get_id().longValue());
            // The type is fixed at 3 because only delivery notes reach this method.
            intent.putExtra("tipoComprobantes", 3);
            startActivity(intent);
        }
    }

    /**
     * Starts the same screen as printing, with accion "S". There is no billing check here.
     */
    public void share(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityImprimirFactura.class);
        intent.putExtra("miPedido", pedido.get_id().longValue());
        intent.putExtra("accion","S");
        intent.putExtra("tipoComprobantes",tipoComprobantes);
        startActivity(intent);
    }


}
