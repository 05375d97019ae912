/*
 * Robolectric tests of receipts (cobranzas). They build a receipt from a client card out of cash,
 * cheques, transfers and retentions, then save it. They print it over a shadow Bluetooth socket or
 * share it as a PDF. They also list, search, sort, delete and sync receipts, and check that
 * invalid item input is refused. The static helpers chain screens: a click makes an activity start
 * an intent, and abrir checks that intent's target class, builds that activity with setup and
 * idles the main looper, so each step must follow the order in which the screens hand off. Results
 * are read back through SQL on the app database (fila) and through shared preferences, which carry
 * receipt numbering (numR, numROtros). ClientesTest reuses abrir.
 */
package com.cytara.mobile;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;
import com.cytara.mobile.service.CobranzaService;
import com.cytara.mobile.service.ClienteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import servidor.ServidorVentas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CobranzasTest extends Prueba {

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // Fails at once when the intent targets another class, so a wrong hand-off shows as a
        // class-name mismatch rather than as a later cast or lookup error.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the caller reads
        // fields or clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen that the activity started last, with its intent. */
    static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
        return abrir(clase, siguiente(desde));
    }

    /** Types each text in the field of the id before it. */
    static void escribir(Activity a, Object... idsYTextos) {
        // Arguments must come in id, text pairs: i steps by 2, so an odd count makes idsYTextos[i
        // + 1] throw ArrayIndexOutOfBoundsException. Example: (cpEfectivo, "100") fills one field.
        for (int i = 0; i < idsYTextos.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsYTextos[i])).setText((String) idsYTextos[i + 1]);
        }
    }

    /** ActivityCliente of client C002 (saldo1 1500, saldo2 300), as the client list opens it. */
    static ActivityCliente abrirCliente() {
        // Every caller signs in and syncs first, so that C002's row exists for this query.
        long id = Long.parseLong(fila("select _id from cliente where codigo_cliente = 'C002'"));
        Cliente cliente = ClienteService.getClienteFromDB(contexto(), id);
        Intent intent = new Intent(contexto(), ActivityCliente.class).putExtra("miCliente", cliente);
        return Robolectric.buildActivity(ActivityCliente.class, intent).setup().get();
    }

    /** The rows of the collections list, as "NumRec: n - client $ total state|". */
    static String filas(ActivityListaCobranzas lista) {
        ListView lv = lista.findViewById(R.id.listaCobranzas);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View fila = lv.getAdapter().getView(i, null, lv);
            // Each row gives its client, total and state lines, separated by spaces and ending
            // with a bar, e.g. "NumRec: 1 - Kiosco La Esquina $ 500.00 Sin Enviar|"; an empty list
            // gives "".
            for (int id : new int[]{R.id.lineaCliente, R.id.lineaTotal, R.id.lineaEstado}) {
                sb.append(((TextView) fila.findViewById(id)).getText()).append(id == R.id.lineaEstado ? "|" : " ");
            }
        }
        return sb.toString();
    }

    @Test
    public void cobranzaConChequeTransferenciaYRetencion() {
        iniciarSesionYSincronizar();
        ActivityCliente cliente = abrirCliente();
        cliente.findViewById(R.id.btnCobranza).performClick();
        ActivityCobranza cob = abrir(cliente, ActivityCobranza.class);
        // Receipt numbering for company 1 starts at 1, since no numR preference has been stored
        // yet.
        assertEquals("1", texto(cob, R.id.cpReciboNumero));
        escribir(cob, R.id.cpEfectivo, "100");

        // Cheque: no cheques yet, so the add form opens on its Valor tab.
        cob.findViewById(R.id.cpValores).performClick();
        // The add-item screen opens from the intent that the Valores click started on the receipt
        // screen.
        ActivityCobranzaAddItem add = abrir(cob, ActivityCobranzaAddItem.class);
        escribir(add, R.id.cpCodigo, "7", R.id.cpSucursal, "230", R.id.cpCodPostal, "5000");
        ((Spinner) add.findViewById(R.id.cpBancoTerceros)).setSelection(0);
        escribir(add, R.id.cpNroCuenta, "4455", R.id.cpNroCheque, "12345678", R.id.cpFechaVto, "30/06/2030");
        escribir(add, R.id.cpImporteVal, "250");
        add.findViewById(R.id.btnGuardarVal).performClick();
        // peekNextStartedActivity reads the intent back to the receipt screen without removing it
        // from the started queue, so abrir below can still take it.
        Cobranza conCheque = (Cobranza) shadowOf(add).peekNextStartedActivity().getSerializableExtra("miCobranza");
        assertEquals("250.0 0.0", conCheque.getValores() + " " + conCheque.getInterdepositos());
        cob = abrir(add, ActivityCobranza.class);
        // Total 350 = cash 100 + cheque 250; saldo 1150 = C002's saldo1 1500 − 350.
        assertEquals("350.0 1150.0", texto(cob, R.id.cpTotal) + " " + texto(cob, R.id.cpSaldo));

        // Transfer (interdepósito) on its own tab.
        cob.findViewById(R.id.cpInterdepositos).performClick();
        add = abrir(cob, ActivityCobranzaAddItem.class);
        ((Spinner) add.findViewById(R.id.cpBancoPropio)).setSelection(1);
        escribir(add, R.id.cpNroTransferencia, "90001", R.id.cpImporteInt, "100");
        add.findViewById(R.id.btnGuardarInt).performClick();
        // Each saved item hands back to a fresh ActivityCobranza built from the intent, so the
        // receipt in progress travels between screens as the miCobranza extra.
        cob = abrir(add, ActivityCobranza.class);

        // Retention.
        cob.findViewById(R.id.cpRetenciones).performClick();
        add = abrir(cob, ActivityCobranzaAddItem.class);
        ((Spinner) add.findViewById(R.id.cpDescRet)).setSelection(0);
        escribir(add, R.id.cpImporteRet, "50");
        add.findViewById(R.id.btnGuardarRet).performClick();
        cob = abrir(add, ActivityCobranza.class);
        String totales = "";
        for (int id : new int[]{R.id.cpValores, R.id.cpInterdepositos, R.id.cpRetenciones, R.id.cpTotal, R.id.cpSaldo}) {
            totales += texto(cob, id) + " ";
        }
        // Valores 250, transfers 100, retentions 50; total 500 = cash 100 + 250 + 100 + 50; saldo
        // 1000 = 1500 − 500.
        assertEquals("250.0 100.0 50.0 500.0 1000.0 ", totales);

        // With a cheque present, Valores opens the list of cheques; tapping one shows its detail.
        cob.findViewById(R.id.cpValores).performClick();
        ActivityItemCobranzaList lista = abrir(cob, ActivityItemCobranzaList.class);
        // The title counts the cheques: one so far.
        assertEquals("Valores (1)", lista.getSupportActionBar().getTitle());
        assertEquals("Banco de Galicia y Buenos Aires - Cheque: 12345678", texto(lista, R.id.descripcion));
        ((ViewGroup) lista.findViewById(R.id.cobranza_item_list)).getChildAt(0).performClick();
        // The detail is drawn in this same activity, so the looper is idled after the tap before
        // cobranza_item_detail is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texto(lista, R.id.cobranza_item_detail).contains("Nro Cheque: 12345678"));
        // The up (home) item goes back by starting ActivityCobranza again, which abrir below
        // requires.
        shadowOf(lista).clickMenuItem(android.R.id.home);
        cob = abrir(lista, ActivityCobranza.class);

        // Save: the receipt, its three items, the client's balance and the next receipt number.
        cob.findViewById(R.id.btnGuardar).performClick();
        // Saving hands off to the collections list, opened for company 1.
        assertEquals(1, abrir(cob, ActivityListaCobranzas.class).id_empresa.intValue());
        assertEquals("500", fila("select cast(total as integer) from recibo where recibo_numero = 1 and id_empresa = 1"));
        // Three items: cheque, transfer and retention; the cash stays on the receipt row itself.
        assertEquals("3", fila("select count(*) from recibo_item"));
        // numR advances to 2 once receipt 1 of company 1 is stored.
        assertEquals("2", preferencias().getString("numR", null));
        // C002's saldo1 drops from 1500 to 1000, by the receipt total.
        assertEquals("1000", fila("select cast(saldo1 as integer) from cliente where codigo_cliente = 'C002'"));
    }

    @Test
    public void otroCobroSeImprimeYSeComparte() throws Exception {
        iniciarSesionYSincronizar();
        // Turns printing on, with receipt book 3 and next number 7 for the other-collection
        // series; together these give the printed number 0003-00000007.
        preferencias().edit().putBoolean("utiliza_impresora", true).putString("talonarioRecibosOtros", "3")
                .putString("numROtros", "7").commit();
        // Grants BLUETOOTH_CONNECT, enables the shadow adapter and bonds one named device, so the
        // printer picker has exactly one entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName("Impresora");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impresora));

        ActivityCliente cliente = abrirCliente();
        cliente.findViewById(R.id.btnOtroCobro).performClick();
        ActivityCobranza cob = abrir(cliente, ActivityCobranza.class);
        assertEquals("Otro Cobro", cob.getTitle().toString());
        // The number comes from numROtros (7), not from numR.
        assertEquals("7", texto(cob, R.id.cpReciboNumero));
        escribir(cob, R.id.cpEfectivo, "120");
        cob.findViewById(R.id.btnGuardarImprimir).performClick();
        Intent imprimir = siguiente(cob);
        assertEquals("I 2", imprimir.getStringExtra("accion") + " " + imprimir.getIntExtra("id_empresa", 0));

        // Numbered from numROtros; numR (company 1) is left alone; saldo2 300 - 120.
        assertEquals("1", fila("select count(*) from recibo where id_empresa = 2 and recibo_numero = 7"));
        // numROtros advances from 7 to 8.
        assertEquals("8", preferencias().getString("numROtros", null));
        assertEquals(null, preferencias().getString("numR", null));
        assertEquals("180", fila("select cast(saldo2 as integer) from cliente where codigo_cliente = 'C002'"));

        // Print: the paired printer is chosen and the receipt goes down its socket.
        ActivityImprimirCobranza imp = abrir(ActivityImprimirCobranza.class, imprimir);
        // The print screen asks for a device with startActivityForResult, so its intent is taken
        // from the for-result queue.
        Intent elegir = shadowOf(imp).getNextStartedActivityForResult().intent;
        ActivityImprimirListaDispositivos disp = abrir(ActivityImprimirListaDispositivos.class, elegir);
        shadowOf((ListView) disp.findViewById(R.id.lvDispositivos)).performItemClick(0);
        // Picking row 0 finishes the picker; receiveResult then delivers RESULT_OK to the print
        // screen, which writes to the socket that ActivityImprimirListaDispositivos exposes
        // through its static getSocket.
        assertTrue(disp.isFinishing());
        shadowOf(imp).receiveResult(elegir, Activity.RESULT_OK, null);
        BluetoothSocket socket = ActivityImprimirListaDispositivos.getSocket();
        // The shadow socket's output sink holds everything written; available() sizes the buffer
        // so one read takes it all.
        byte[] bytes = new byte[shadowOf(socket).getOutputStreamSink().available()];
        shadowOf(socket).getOutputStreamSink().read(bytes);
        String impreso = new String(bytes);
        // The book is padded to 4 digits and the number to 8: book 3 and receipt 7 give
        // 0003-00000007.
        assertTrue(impreso, impreso.contains("OTRO COBRO") && impreso.contains("Nro:  0003-00000007")
                && impreso.contains("Efectivo") && impreso.contains("120.00"));

        // Without a printer the same button shares the receipt as a PDF by mail.
        preferencias().edit().putBoolean("utiliza_impresora", false).commit();
        cliente.findViewById(R.id.btnOtroCobro).performClick();
        cob = abrir(cliente, ActivityCobranza.class);
        // With utiliza_impresora false, the same button reads as a share action.
        assertEquals("Guardar y compartir cobranza", texto(cob, R.id.btnGuardarImprimir));
        escribir(cob, R.id.cpEfectivo, "50");
        cob.findViewById(R.id.btnGuardarImprimir).performClick();
        imp = abrir(cob, ActivityImprimirCobranza.class);
        Intent chooser = siguiente(imp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The number continues at 8, because saving receipt 7 advanced numROtros.
        assertEquals("Recibo 0003-00000008", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attached PDF must exist and be non-empty; File.length returns 0 for a missing file.
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void listaDeCobranzas() {
        iniciarSesionYSincronizar();
        // A static flag, so its value outlives this test; it is set to hide closed receipts and
        // set back to true after the show-closed action below.
        Utilidades.ocultarCobranzasCerradas = true;
        ActivityCliente cliente = abrirCliente();
        cliente.findViewById(R.id.btnCobranza).performClick();
        ActivityCobranza cob = abrir(cliente, ActivityCobranza.class);
        escribir(cob, R.id.cpEfectivo, "500");
        cob.findViewById(R.id.btnGuardar).performClick();
        ActivityListaCobranzas lista = abrir(cob, ActivityListaCobranzas.class);

        // A second one from the list's "new" action, for Almacén San Martín (first client by name).
        shadowOf(lista).clickMenuItem(R.id.action_nueva_cobranza);
        cob = abrir(lista, ActivityCobranza.class);
        ((Spinner) cob.findViewById(R.id.cpCliente)).setSelection(0);
        escribir(cob, R.id.cpEfectivo, "200");
        cob.findViewById(R.id.btnGuardar).performClick();
        lista = abrir(cob, ActivityListaCobranzas.class);

        Toolbar barra = lista.findViewById(R.id.toolbar);
        ((SearchView) barra.getMenu().findItem(R.id.action_buscar).getActionView()).setQuery("kiosco", false);
        // The search "kiosco" matches regardless of case and leaves receipt 1 only.
        assertEquals("NumRec: 1 - Kiosco La Esquina $ 500.00 Sin Enviar|", filas(lista));
        // Ordering by amount lists both rows again, 500 before 200.
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_importe);
        assertEquals("NumRec: 1 - Kiosco La Esquina $ 500.00 Sin Enviar|NumRec: 2 - Almacén San Martín $ 200.00 Sin Enviar|",
                filas(lista));
        shadowOf(lista).clickMenuItem(R.id.action_ordenar_nombre);
        // Sorted by name, Almacén's receipt comes first, which makes it row 0 for the deletion.
        assertTrue(filas(lista).startsWith("NumRec: 2 - Almacén"));

        // Delete Almacén's: its row goes and the client's balance comes back.
        ListView lv = lista.findViewById(R.id.listaCobranzas);
        // Taps the delete icon on row 0 and confirms the dialog; idling lets the deletion finish
        // before the database is read.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_pedido_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // C001's saldo1 returns to 12500 once its 200 receipt is removed.
        assertEquals("12500", fila("select cast(saldo1 as integer) from cliente where codigo_cliente = 'C001'"));
        assertEquals("1", fila("select count(*) from recibo"));
        // The list restarts itself after the deletion, so the fresh instance comes from the intent
        // it started.
        lista = abrir(lista, ActivityListaCobranzas.class);

        // Sync only these: the server gets the receipt, which turns sync 1 and hides as closed.
        lista.findViewById(R.id.fabSync2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lista.findViewById(android.support.design.R.id.snackbar_action).performClick();
        esperar(() -> "1".equals(fila("select sync from recibo")));
        assertEquals("Sincronización COBRANZAS completa!", ShadowToast.getTextOfLatestToast());
        List<ServidorVentas.DocumentoRecibido> recibidas = servidor.getCobranzasRecibidas();
        // The last document the test server received is this receipt.
        ServidorVentas.DocumentoRecibido recibido = recibidas.get(recibidas.size() - 1);
        assertEquals("C002 1", recibido.getCampo("codigo_cliente") + " " + recibido.getCampo("recibo_numero"));
        lista = abrir(lista, ActivityListaCobranzas.class);
        // Empty: once synced, the receipt counts as closed and the flag hides it.
        assertEquals("", filas(lista));
        shadowOf(lista).clickMenuItem(R.id.action_ocultar_cerrados);
        assertEquals("NumRec: 1 - Kiosco La Esquina $ 500.00 Sincronizada|", filas(lista));
        // Restores the static flag after the show-closed action, so other tests find it set.
        Utilidades.ocultarCobranzasCerradas = true;

        // A synced one opens read-only.
        shadowOf((ListView) lista.findViewById(R.id.listaCobranzas)).performItemClick(0);
        cob = abrir(lista, ActivityCobranza.class);
        assertEquals("500.0", texto(cob, R.id.cpEfectivo));
        // Save is INVISIBLE, not GONE, for a synced receipt, so the layout keeps its space.
        assertEquals(View.INVISIBLE, cob.findViewById(R.id.btnGuardar).getVisibility());

        lista.findViewById(R.id.btnTotales).performClick();
        assertEquals(ActivityReporteCobranzas.class.getName(), siguiente(lista).getComponent().getClassName());
    }

    @Test
    public void altaDeItemRechazaDatosInvalidos() {
        iniciarSesion();
        // Syncs only banks through ActivitySincronizar, so the bank spinners have entries; esperar
        // waits until the chkBancos mark appears.
        ActivitySincronizar sinc = Robolectric.buildActivity(ActivitySincronizar.class).setup().get();
        ((Switch) sinc.findViewById(R.id.cbBancos)).setChecked(true);
        sinc.Sincronizar(null);
        esperar(() -> visible(sinc, R.id.chkBancos));
        ActivityCobranza cob = Robolectric.buildActivity(ActivityCobranza.class,
                new Intent(contexto(), ActivityCobranza.class).putExtra("id_empresa", 1)).setup().get();
        cob.findViewById(R.id.cpValores).performClick();
        ActivityCobranzaAddItem add = abrir(cob, ActivityCobranzaAddItem.class);

        // Cheque: 7 digits, then 8 digits with no amount.
        escribir(add, R.id.cpCodigo, "11", R.id.cpSucursal, "1570", R.id.cpCodPostal, "5000");
        ((Spinner) add.findViewById(R.id.cpBancoTerceros)).setSelection(0);
        escribir(add, R.id.cpNroCuenta, "4455", R.id.cpFechaVto, "30/06/2030", R.id.cpNroCheque, "1234567");
        escribir(add, R.id.cpImporteVal, "250");
        // Seven digits are refused even though the amount is valid.
        assertEquals("El número de cheque debe tener 8 dígitos", rechazo(add, R.id.btnGuardarVal));
        escribir(add, R.id.cpNroCheque, "12345678", R.id.cpImporteVal, "0");
        // With a valid number, an amount of 0 is refused next.
        assertEquals("Debe ingresar un importe mayor que 0", rechazo(add, R.id.btnGuardarVal));

        // Transfer (the next tab) without its number.
        ((Spinner) add.findViewById(R.id.cpBancoPropio)).setSelection(0);
        escribir(add, R.id.cpImporteInt, "100");
        assertEquals("Debe ingresar un numero de transferencia", rechazo(add, R.id.btnGuardarInt));
    }

    /** Taps the save button and returns the message of the dialog that refuses it; nothing is started. */
    static String rechazo(Activity a, int boton) {
        // Compares the next-started intent by identity before and after the click: had the button
        // started anything, peek would return a different intent.
        Intent antes = shadowOf(a).peekNextStartedActivity();
        a.findViewById(boton).performClick();
        assertSame(antes, shadowOf(a).peekNextStartedActivity());
        // Reads the message of the latest dialog, the one that the refused save opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void saldoYPendientes() {
        // The expected numbers below start from this client's 1000 (saldo) and 200 (disponible)
        // for company 1.
        Cliente cli = new Cliente("C9", "Cliente", 200f, 0, 1, 0f, 1000f, 400f, "RI", "V01", 1, "", "", "", "", null);
        Cobranza c = new Cobranza(new Date(), "V01", cli, 100f, 0f, 0f, 1, 0, "1", 1, "");
        // The items are worth 50 (V, cheque), 30 (I, transfer) and 20 (R, retention), 100 in all.
        c.addItem(new CobranzaItem(0, 1, 1L, 12345L, new Date(), 0, "", "B", "", 0, 0L, 50f, "V"));
        c.addItem(new CobranzaItem(0, 0, 0L, 0L, new Date(), 0, "", "", "BP", 1, 9L, 30f, "I"));
        c.addItem(new CobranzaItem(0, 0, 0L, 0L, new Date(), 2, "Ret", "", "", 0, 0L, 20f, "R"));
        // Cash 100 + items 100: company 1 starts from saldo1 and the credit grows by the total.
        c.neteaCobranza(contexto());
        // Total 200 = 100 + 50 + 30 + 20; saldo 800 = 1000 − 200; disponible 400 = 200 + 200.
        assertEquals(200f, c.getTotal(), 0.001f);
        assertEquals(800f, c.getSaldo(), 0.001f);
        assertEquals(400f, c.getDisponibleCliente(), 0.001f);
        // Once saved, only the change against the stored total moves them; saving again updates it.
        c.saveToDB(contexto());
        c.setEfectivo(150f);
        c.neteaCobranza(contexto());
        // The change is 250 − 200 = 50: saldo 1000 − 50 = 950 and disponible 200 + 50 = 250.
        assertEquals(950f, c.getSaldo(), 0.001f);
        assertEquals(250f, c.getDisponibleCliente(), 0.001f);
        c.saveToDB(contexto());
        // One row, not two: saving again updated the stored receipt, which now holds efectivo 150.
        assertEquals("1|150", fila("select count(*), cast(max(efectivo) as integer) from recibo"));

        // Pending until the server confirms; the cheque number goes out with 8 digits.
        assertEquals(1, CobranzaService.dbSyncCount(contexto()));
        // Cheque number 12345 is left-padded with zeros to 8 digits in the JSON.
        assertTrue(CobranzaService.composeJSONfromSQLite(contexto()).contains("00012345"));
        // Once marked as sync 1, nothing is left to send: the status reports none pending and the
        // JSON is an empty array.
        CobranzaService.updateSyncStatus(c.get_id(), 1, contexto());
        assertEquals("No hay cobranzas para sincronizar!", CobranzaService.getSyncStatus(contexto()));
        assertEquals("[]", CobranzaService.composeJSONfromSQLite(contexto()));
    }
}
