/*
 * Turns one stored order into a plain-text receipt or invoice, shows it on screen, and, depending
 * on the "accion" extra, closes the invoice number, prints the text over Bluetooth, or shares it
 * as a PDF by mail. onCreate loads the order, assigns a letter, number and date when they are
 * missing, and builds the text into the message field through getMensaje. It then runs cerrar,
 * connect and compartirFactura in that order, so the sync status set by cerrar decides whether
 * connect prints. The Bluetooth socket and its stream are static, so every instance shares them
 * until onDestroy closes them. When no socket exists, connect opens a device picker and
 * onActivityResult collects the socket it produced.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.model.User;
import com.cytara.mobile.service.PedidoService;
import com.cytara.mobile.service.UserService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;

public class ActivityImprimirFactura extends AppCompatActivity {

    /**
     * Holds the whole ticket built by getMensaje, with lines joined by "\n\r". print_bt sends it
     * unchanged and generarPDFFactura splits it on that separator, so getMensaje must run before
     * either of them.
     */
    String message;
    /**
     * Not assigned in this class, so it keeps the default 0, which print_bt sends as the mode byte
     * after ESC !.
     */
    byte FONT_TYPE;
    /**
     * Set by connect and by the static print_bt, and closed in onDestroy together with the socket.
     */
    private static OutputStream btoutputstream;
    //TextView interfaz de la pantalla que va mostrar la interaccion con la impresora
    private TextView msgtextlbl;
    /**
     * A null value means connect has to send the user to the device picker. Otherwise the open
     * socket is reused for the next print.
     */
    private static BluetoothSocket btsocket;
    private Pedido pedido;
    /**
     * One-letter mode read from the intent. "I" closes and prints, "C" only closes, "R" reprints
     * and "S" shares; any other value, or none, only shows the text.
     */
    private String accion;
    /**
     * Passed on to every screen this one opens. Values below 2 mean an order rather than an
     * invoice, which changes the toolbar title and the share chooser title.
     */
    private Integer tipoComprobantes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        Utilidades.logUser(this);

        setContentView(R.layout.printer);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default 0L stands for no order id, and pedido is then left null.
        long pedidoId = getIntent().getLongExtra("miPedido", 0L);

        if (pedidoId != 0L) {
            pedido = PedidoService.getPedidoFromDB(this, pedidoId);
        } else {
            pedido = null;
        }

        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if( tipoComprobantes == null ) {
            tipoComprobantes = 0;
        }
        accion = (String) getIntent().getSerializableExtra("accion");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // Only values below 2 set the title; otherwise the toolbar keeps whatever title it already
        // had.
        if( tipoComprobantes < 2 ) {
            actionBar.setTitle("Pedido");
        }

        // Si Nro. Factura es null o es 0, entonces recuperar los valores
        //  actuales
        if (("I".equals(accion) || ("C".equals(accion))) && (pedido.getNumeroFactura() == null || pedido.getNumeroFactura() == 0)) {

            // The point of sale is kept as a string preference, so it is parsed here; a missing
            // preference gives 0.
            pedido.setPuntoVenta(Integer.parseInt(sharedPref.getString("puntoVenta", "0")));
            // A customer whose IVA condition is "RI" gets letter A and any other condition gets B.
            // The number is read from that letter's counter, which only cerrar advances.
            if (pedido.getCliente().getCond_iva().equals("RI")) {
                pedido.setLetraFactura("A");
                pedido.setNumeroFactura(PedidoService.getNumeroFactura(this, "A"));
            } else {
                pedido.setLetraFactura("B");
                pedido.setNumeroFactura(PedidoService.getNumeroFactura(this, "B"));
            }
            // The date is reset to now only when a new number is assigned, so a reprint keeps its
            // original date.
            pedido.setFecha(new Date());
        }
        msgtextlbl = (TextView) findViewById(R.id.msgtextlbl);
        // The text has to exist before cerrar, connect or compartirFactura run, because print_bt
        // and the PDF read the message field.
        getMensaje();
        msgtextlbl.setText(message);
        // "I" and "C" close the invoice, and "I" and "R" print ("I" only once cerrar accepted the
        // number). Only "R" prints without touching numbering, and it is marked DUPLICADO.
        if ("I".equals(accion) || ("C".equals(accion))) {
            cerrar();
        }

        if ("I".equals(accion) || ("R".equals(accion))) {
            connect();
        }
        if ("S".equals(accion)) {
            compartirFactura();
        }
    }

    /**
     * Builds the ticket line by line and fits it to 31-character separators. It goes from the
     * company header to the fiscal block (invoices only), the customer or branch, the items, the
     * totals and the footer. The result is stored in message and also returned.
     */
    protected String getMensaje() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final String nombreEmpresa = sharedPref.getString("nombre_empresa", null);

        User usuario = UserService.getUser(this);

        Cliente cliente = pedido.getCliente();

        message = "    " + nombreEmpresa;
        message += "\n\r" + sharedPref.getString("direccion_facturacion", "");

        message += "\n\rIVA: " + Utilidades.getTipoResponsable(usuario.getCond_iva());

        message += "\n\rC.U.I.T: " + usuario.getCuit();

        // Gross income (I.B.) and start of activity appear only when tipo_comprobante is above 1,
        // that is on invoices, not orders.
        if( pedido.getTipo_comprobante() > 1) {
            message += "\n\rI.B.: " + usuario.getIibb();
            message += "\n\rInicio Actividad: " + usuario.getFecha_inicio_actividad();
        }

        message += "\n\r-------------------------------";

        if( pedido.getTipo_comprobante() > 1) {
            // When the company setting is "1", the "No válido" notice replaces the FACTURA A/B
            // heading.
            if ("1".equals(Utilidades.getConfigEmpresa(getApplicationContext(), Utilidades.config_muestra_comprobante_no_valido)) ) {
                message += "\n\rNo válido como comprobante fiscal";
            } else {
                if (pedido.getLetraFactura().equals("A")) {
                    message += "\n\r   FACTURA A (Codigo No: 01)";
                } else {
                    message += "\n\r   FACTURA B (Codigo No: 06)";
                }
            }

            // Only the "R" reprint is labelled DUPLICADO; every other action prints ORIGINAL.
            if (!"R".equals(accion)) {
                message += "\n\r           ORIGINAL";
            } else {
                message += "\n\r           DUPLICADO";
            }

            // Point of sale and number are zero-padded to 4 and 8 digits, so point 3 and number
            // 125 print as "0003-00000125".
            message += "\n\rNro:  " + Utilidades.leftPadString(pedido.getPuntoVenta().toString(), "0", 4) + "-" + Utilidades.leftPadString(pedido.getNumeroFactura().toString(), "0", 8);
        }

        message += "\n\rFecha:   " + Utilidades.formateadoFecha(pedido.getFecha());

        message += "\n\r-------------------------------";

        message += "\n\r(" + cliente.getCodigo_cliente() + ") " + cliente.getRazonSocial();

        // Si es la sucursal por defecto, entonces muestro datos de facturacion desde Cliente
        if ("0".equals(pedido.getSucursal().getCodigo_sucursal()) ) {
            message += "\n\r" + cliente.getDireccion();
            message += "\n\r" + cliente.getLocalidad();
            message += "\n\r" + Utilidades.getTipoResponsable(cliente.getCond_iva());
            message += "\n\r" + cliente.getCuit();
        } else {
            message += "\n\r" + pedido.getSucursal().getDireccion();
            message += "\n\r" + pedido.getSucursal().getLocalidad();
            message += "\n\r" + Utilidades.getTipoResponsable(cliente.getCond_iva());
            // The trim makes a branch CUIT of only spaces count as blank, so the customer's CUIT
            // is used instead.
            if( "".equals( pedido.getSucursal().getCuit().trim() ) ) {
                message += "\n\r" + cliente.getCuit();
            } else {
                message += "\n\r" + pedido.getSucursal().getCuit();
            }
        }

        message += "\n\r-------------------------------";
        message += "\n\r Cant.   Prod.  PU    Subtotal ";
        message += "\n\r-------------------------------";

        // Each item takes two lines. The first is the quantity padded to 8, a space and the
        // description padded to 23; the second is the unit price padded to 19, two spaces and the
        // subtotal padded to 10, 31 characters in all.
        for (PedidoItem item : pedido.getItems().values()) {

            message += "\n\r" + Utilidades.leftPadString( Utilidades.formateado(item.getCantidad()), " ", 8);
            message += " " + Utilidades.rightPadString( item.getProducto().getDescripcion(), " ", 23);

            // On B invoices, prices are shown with VAT added. A price of 100 with alicuota 21
            // prints as 100 + (100 * 21) / 100 = 121.
            if( pedido.getTipo_comprobante() >= 2 && ( !pedido.getLetraFactura().equals("A") )  ) {
                // Despliego el precio con el IVA incluido y el total del item
                message += "\n\r" + Utilidades.leftPadString(Utilidades.formateado(item.getPrecioSugerido() + ((item.getPrecioSugerido() * item.getProducto().getAlicuota_iva()) / 100f)), " ", 19);
                message += "  " + Utilidades.leftPadString(Utilidades.formateado(item.getSubtotal() + ((item.getSubtotal() * item.getProducto().getAlicuota_iva()) / 100f)), " ", 10);
            } else {
                // Desplego el precio sin IVA y el total del item
                message += "\n\r" + Utilidades.leftPadString(Utilidades.formateado(item.getPrecioSugerido()), " ", 19);
                message += "  " + Utilidades.leftPadString(Utilidades.formateado(item.getSubtotal()), " ", 10);
            }
        }
        message += "\n\r-------------------------------";
        message += "\n\r  Percep. IIBB." + Utilidades.leftPadString(Utilidades.formateado(pedido.getPercepciones()), " ", 16);

        // Same test as for the item lines, so on B invoices the subtotal already includes IVA.
        if( pedido.getTipo_comprobante() >= 2 && ( !pedido.getLetraFactura().equals("A") )  ) {

            message += "\n\r  Subtotal" + Utilidades.leftPadString(Utilidades.formateado(pedido.getNeto() + pedido.getIva()), " ", 21);
        } else {
            message += "\n\r  Subtotal" + Utilidades.leftPadString(Utilidades.formateado(pedido.getNeto()), " ", 21);
        }
        message += "\n\r  Imp.Internos" + Utilidades.leftPadString(Utilidades.formateado(pedido.getImpuestos_internos()), " ", 17);

        // This test is the exact opposite of the B-invoice test above, so the IVA line appears
        // only where IVA was not already folded into the prices.
        if( pedido.getTipo_comprobante() < 2 || ( pedido.getLetraFactura().equals("A") )  ) {
            // Para pedidos o facturas A se muestra el IVA
            message += "\n\r  I.V.A." + Utilidades.leftPadString(Utilidades.formateado(pedido.getIva()), " ", 23);
        }

        message += "\n\r  Total" + Utilidades.leftPadString(Utilidades.formateado(pedido.getTotal()), " ", 24);
        message += "\n\r-------------------------------";

        // The CAI and its expiry are printed only on invoices.
        if( pedido.getTipo_comprobante() > 1) {
            message += "\n\rImpreso en " + nombreEmpresa;
            message += "\n\rCAI Nro: " + sharedPref.getString("cai", "");
            message += "\n\rVencimiento: " + sharedPref.getString("vto_cai", "");
        }
        message += "\n\rVendedor: " + sharedPref.getString("nombre_vendedor", "");

        return message;
    }

    //Metodo que permite conectar con el dispositivo

    protected void connect() {
        // An invoice still open (sync 2) has had its number refused by cerrar, so nothing is
        // printed under that number.
        if (pedido.getSync() == 2) {
            return;
        }
        // The request code 8960 is not checked on return; onActivityResult just reads whatever
        // socket the picker left.
        if (btsocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), ActivityImprimirListaDispositivos.class);
            BTIntent.putExtra("miPedido", pedido.get_id().longValue());
            BTIntent.putExtra("tipoComprobantes", tipoComprobantes );
            this.startActivityForResult(BTIntent, 8960);
        } else {

            // If getOutputStream throws, the stack trace is logged and print_bt still runs. A
            // failure there goes to its IOException path, which drops the socket.
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();

            } catch (IOException e) {
                e.printStackTrace();
            }
            btoutputstream = opstream;
            print_bt();
        }
    }

    // Metodo para enviar el dato a imprimir

    private void print_bt() {
        try {

            try {
                // Waits three seconds before writing. It blocks the calling thread, which is the
                // main thread for every caller in this class.
                Thread.sleep(3000);

            } catch (InterruptedException e) {
                // After the error message and the jump back, execution still continues to the
                // print call below.
                mensajeErrorYVolver( "Falla en print_bt:" + e.getMessage() );
                e.printStackTrace();
            }
            print_bt(btsocket, message, FONT_TYPE);

        } catch (IOException e) {
            e.printStackTrace();
            // Dropping the socket makes connect open the device picker again, so the user can
            // choose or reconnect a printer.
            btsocket = null;
            connect();
        }
    }

    /**
     * Writes the text to the printer on the socket. Public and static so ActivityImprimirCobranza
     * prints its receipts the same way.
     */
    public static void print_bt(BluetoothSocket btsocket, String message, byte FONT_TYPE) throws IOException {
            btoutputstream = btsocket.getOutputStream();
            // ESC (0x1B) followed by '!' (0x21) and a mode byte is the ESC/POS select-print-mode
            // command. It is sent before the text.
            byte[] printformat = {(byte) 0x1B, (byte) 0x21, FONT_TYPE};
            btoutputstream.write(printformat);

            // getBytes() uses the platform's default charset, so how accented characters come out
            // depends on that charset and on the printer.
            btoutputstream.write(message.getBytes());
            // Three carriage returns after the text feed the paper past the last line.
            btoutputstream.write(0x0D);
            btoutputstream.write(0x0D);
            btoutputstream.write(0x0D);
            btoutputstream.flush();
    }

    /**
     * An order whose sync is already 0 skips the whole check. A second close therefore does not
     * advance the counter again. Worked example: if the next number is 120 and the highest issued
     * for this letter and point of sale is 120, then 120 <= 120 and the error dialog is shown.
     */
    private void cerrar() {
        // Si el pedido esta pendiente de sincronizacion entonces:
        //   Verificar que el nro. de factura no este repetido.
        //   Si esta repetido, entonces informar con un alert y enviar a
        //         configuraciones.
        //   Si no esta repetido, entonces:
        //       Marcarlo como sincronizado
        //       Actualizar el numerador de facturas
        //       Actualizar datos de nro. de factura y pto de venta.
        if (pedido.getSync() != 0) {
            Integer puntoVenta = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("puntoVenta", "0"));
            Integer proximoNumero = PedidoService.getNumeroFactura(this, pedido.getLetraFactura());
            Integer mayorNumeroExistente = PedidoService.getMayorNumeroFactura(this, pedido.getLetraFactura(), puntoVenta);
            if (proximoNumero <= mayorNumeroExistente) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("El número de factura configurada como próxima (" + proximoNumero.toString() + ") es inferior o igual a una ya emitida (" + mayorNumeroExistente.toString() + "). Debe ir a 'Configuraciones / Facturación / Numerador de Facturas " + pedido.getLetraFactura() + "' y establecer correctamente el próximo número de Factura para este punto de venta.")
                        .setTitle("ERROR EN NUMERACIÓN DE FACTURAS");
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(), ActivityConfiguracion.class);
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Esta bien el nro. entonces proceder a actualizar todo
                pedido.setSync(0);
                PedidoService.updateSyncStatus(pedido.get_id(), 0, this);
                PedidoService.incrementarNumerador(this, pedido.getLetraFactura());
                PedidoService.updateNumeroFactura(pedido.get_id(), pedido.getLetraFactura(), pedido.getNumeroFactura(), pedido.getPuntoVenta(), this);
            }
        }
    }

    /**
     * Goes back to the order-closing screen for the same order by starting it anew; this activity
     * is not finished.
     */
    private void volver() {
        Intent intent = new Intent(getApplicationContext(), ActivityCerrarPedido.class);
        intent.putExtra("miPedido", pedido.get_id().longValue());
        intent.putExtra("tipoComprobantes", tipoComprobantes );
        startActivity(intent);
    }

    public void volverListado(View v) {
        Intent intent = new Intent(getApplicationContext(), ActivityListaPedidos.class);
        intent.putExtra("tipoComprobantes", tipoComprobantes );
        startActivity(intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so the user leaves this screen only through
        // the toolbar's up button or volverListado.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //agregar un mensaje que aparezca para cuando presione cancelar

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Metodo para destruir el servicio y cerrar el socket abierto de bluetooth en mi movil
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (btsocket != null) {
                // The stream is closed before its socket, and the static reference is cleared so
                // the next instance starts with the device picker.
                btoutputstream.close();
                btsocket.close();
                btsocket = null;
            }
        } catch (IOException e) {
            mensajeErrorYVolver( "Falla en onDestroy:" + e.getMessage() );
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // The result code is not checked, so this relies on the picker's static socket. A null
            // socket, for example after a cancelled pick, prints nothing.
            btsocket = ActivityImprimirListaDispositivos.getSocket();
            if (btsocket != null) {
                print_bt();
            }
        } catch (Exception e) {
            mensajeErrorYVolver( "Falla en onacivityresult-1:" + e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * Shows the message and then opens the order-closing screen for the same order. This activity
     * itself is not finished.
     */
    private void mensajeErrorYVolver( String mensaje ) {
        //Toast mensaje emergente para mostrar al usuario
        Toast.makeText(getApplicationContext(), mensaje,Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), ActivityCerrarPedido.class);
        intent.putExtra("miPedido", pedido.get_id().longValue());
        intent.putExtra("tipoComprobantes", tipoComprobantes );
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imprimir_factura, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Up returns to the order screen, and the share and print items call the same paths that
        // onCreate uses for "S" and for "I"/"R".
        switch (item.getItemId()) {
            case android.R.id.home:
                volver();
                break;
            case R.id.action_compartir:
                compartirFactura();
                break;
            case R.id.action_imprimir:
                connect();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void compartirFactura() {

        // The PDF is regenerated from the current message on every share, so it matches what is on
        // screen.
        generarPDFFactura(this, message);
        enviarMail(this, "Factura " + Utilidades.leftPadString(pedido.getPuntoVenta().toString(), "0", 4) + "-" + Utilidades.leftPadString(pedido.getNumeroFactura().toString(), "0", 8),
                tipoComprobantes < 2 ? "Compartir Pedido ..." : "Compartir Factura ...");
    }

    /**
     * Public and static so ActivityImprimirCobranza shares its receipts the same way.
     */
    public static void generarPDFFactura(Activity activity, String message) {

        // The file goes to the app's own folder on external storage as factura.pdf and is
        // overwritten each time. enviarMail attaches it by the same name.
        File folder = activity.getExternalFilesDir(null);

        // requestPermissions returns at once; the write below needs no answer, since the app's own
        // folder takes no storage permission.
        if (shouldAskPermission() ) {

            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            int permsRequestCode = 200;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                activity.requestPermissions(perms, permsRequestCode);
            }
        }

        try {
            File file = new File(folder, "factura.pdf");
            // createNewFile does nothing if the file exists, and the FileOutputStream then
            // truncates it, so older content never remains.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // The page is 280 points wide and 80 points plus 15 per line tall, so 40 lines give
            // 680 points. Lines are drawn from y = 55 in 15-point steps.
            String[] result = message.split("\n\r");
            int cantLineas = result.length;
            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(280, 80+(cantLineas*15), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // A monospace font keeps the space-padded columns from getMensaje lined up in the PDF.
            paint.setTypeface(Typeface.MONOSPACE);

            Integer i = 1;
            for( String linea : result) {
                canvas.drawText(linea, 30, 40+(i*15), paint);
                i++;
            }

            document.finishPage(page);
            document.writeTo(fOut);
            fOut.close();
            document.close();


        } catch (IOException e) {
            Log.i("error", e.getLocalizedMessage());
            // No partial or earlier file is left for enviarMail to share.
            new File(folder, "factura.pdf").delete();
            Toast.makeText(activity, "No se pudo generar el PDF: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void enviarMail(Activity activity, String asunto, String titulo) {
        String filename = "factura.pdf";
        File filelocation = new File(activity.getExternalFilesDir(null), filename);
        // generarPDFFactura leaves no file when it failed, and has told the user.
        if (!filelocation.exists()) {
            return;
        }
        Uri path = Uri.fromFile(filelocation);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // set the type to 'email'
        emailIntent.setType("vnd.android.cursor.dir/email");
        // the attachment
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        // the mail subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
        // Any reflection failure is only logged, and the chooser is still started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        activity.startActivity(Intent.createChooser(emailIntent, titulo));

    }

    /**
     * True from API 23 (M) onward, where permissions are requested at run time.
     */
    private static boolean shouldAskPermission(){
        return( Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1 );
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){

        // Only code 200, the one generarPDFFactura uses, is looked at.
        switch(permsRequestCode){

            case 200:

                boolean writeAccepted = grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED;

                break;

        }
    }

}
