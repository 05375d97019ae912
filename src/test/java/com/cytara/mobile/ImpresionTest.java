package com.cytara.mobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.service.PedidoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static com.cytara.mobile.PedidosTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: an invoice numbered and printed on the Bluetooth printer; an order shared as a PDF by mail. */
public class ImpresionTest extends Prueba {

    @Test
    public void laFacturaTomaSuNumeroYSeImprimeEnLaImpresoraBluetooth() throws IOException {
        iniciarSesionYSincronizar();
        preferencias().edit().putString("puntoVenta", "3").putString("direccion_facturacion", "Colón 1").putString("cai", "1")
                .putString("vto_cai", "31/12/2099").putBoolean("utiliza_impresora", true).commit();
        // B 1 was already issued at point of sale 3, and the numerador still offers 1
        PedidoService.updateNumeroFactura((int) guardar("C002", 2, 1, 100), "B", 1, 3, contexto());
        long factura = guardar("C002", 2, 2, 1000);
        ActivityCerrarPedido cierre = abrir(ActivityCerrarPedido.class, new Intent().putExtra("miPedido", factura).putExtra("tipoComprobantes", 2));
        tocar(cierre, "CERRAR FACTURA");
        ActivityImprimirFactura cerrar = abrir(ActivityImprimirFactura.class, siguiente(cierre));
        assertEquals("ERROR EN NUMERACIÓN DE FACTURAS", titulo());
        confirmar();
        assertEquals(".ActivityConfiguracion", clase(cerrar));
        // nor is it printed under that number: Imprimir starts no other screen
        while (siguiente(cierre) != null) ;   // forget the screens started so far
        tocar(cierre, "Imprimir");
        ActivityImprimirFactura repetida = abrir(ActivityImprimirFactura.class, siguiente(cierre));
        assertEquals("ERROR EN NUMERACIÓN DE FACTURAS", titulo());
        assertNull(siguiente(repetida));
        assertEquals("2|null", fila("select sync, numero_fact from pedido where _id = ?", factura));

        // with the next B set to 2 in the settings, Imprimir numbers it and asks for the printer
        new FeedReaderDbHelper(contexto()).getWritableDatabase().execSQL("update numerador set B = 2");
        tocar(cierre, "Imprimir");
        ActivityController<ActivityImprimirFactura> control = Robolectric.buildActivity(ActivityImprimirFactura.class, siguiente(cierre)).setup();
        ActivityImprimirFactura imprimir = control.get();
        assertEquals("B|2|3|0|3", fila("select letra_fact, numero_fact, punto_venta_fact, sync, B from pedido, numerador where pedido._id = ?", factura));
        String factB = texto(imprimir, R.id.msgtextlbl);
        assertTrue(factB, factB.contains("FACTURA B (Codigo No: 06)\n\r           ORIGINAL\n\rNro:  0003-00000002"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        Intent aLista = siguiente(imprimir);
        ActivityImprimirListaDispositivos lista = abrir(ActivityImprimirListaDispositivos.class, aLista);
        assertEquals("No hay dispositivos vinculados. Vincule la impresora desde los ajustes de Bluetooth.", texto(lista, R.id.txtMensaje));
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));
        lista = abrir(ActivityImprimirListaDispositivos.class, aLista);
        shadowOf((ListView) lista.findViewById(R.id.lvDispositivos)).performItemClick(0);
        assertTrue(lista.isFinishing());
        // what the printer receives: print mode, the text shown, three carriage returns
        PipedInputStream papel = new PipedInputStream(1 << 16);
        shadowOf(ActivityImprimirListaDispositivos.getSocket()).setOutputStream(new PipedOutputStream(papel));
        shadowOf(imprimir).receiveResult(aLista, Activity.RESULT_OK, null);
        byte[] impreso = new byte[papel.available()];
        papel.read(impreso);
        assertArrayEquals(("\u001b!\u0000" + factB + "\r\r\r").getBytes(), impreso);
        control.destroy();
    }

    @Test
    public void elPedidoSeCompartePorMailEnPdf() throws IOException {
        iniciarSesionYSincronizar();
        long pedido = guardar("C001", 0, 0, 950);
        ActivityCerrarPedido cierre = abrir(ActivityCerrarPedido.class, new Intent().putExtra("miPedido", pedido).putExtra("tipoComprobantes", 0));
        tocar(cierre, "Compartir");
        Intent eleccion = siguiente(abrir(ActivityImprimirFactura.class, siguiente(cierre)));
        assertEquals("Compartir Pedido ...", eleccion.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = eleccion.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String pdf = new String(Files.readAllBytes(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("/Count 1"));
    }
}
