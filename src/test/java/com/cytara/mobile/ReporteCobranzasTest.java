/*
 * Checks the collections report. recibo saves six receipts: three dated inside March 2024 and
 * three outside it. The test then opens ActivityReporteCobranzas, types the range and reads the
 * totals for each company. Company 1 fills the main fields and company 2 the fields ending in
 * Otros. It ends by checking that a half-typed date opens the date picker on the current year.
 */
package com.cytara.mobile;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import com.cytara.mobile.model.Cliente;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the collections report between two dates. */
public class ReporteCobranzasTest extends Prueba {

    /** Saves a receipt as ActivityCobranza does; items are pairs of type ("V", "I", "R") and amount. */
    static void recibo(String fecha, int empresa, float efectivo, Object... items) throws Exception {
        // Only the date, company, cash and items change between receipts; every receipt goes to
        // this same customer.
        Cliente cliente = new Cliente("C001", "Almacén San Martín", 50000f, 0, 1, 0f, 12500f, 0f, "RI", USUARIO,
                1, "Av. San Martín 1234", "Córdoba", "", "", null);
        // The date is parsed as dd/MM/yyyy, so "10/03/2024" is 10 March 2024.
        Cobranza cobranza = new Cobranza(new SimpleDateFormat("dd/MM/yyyy").parse(fecha), USUARIO, cliente,
                efectivo, 0f, 0f, empresa, 0, "0001", 1, "");
        // items is read two at a time: items[i] is the type and items[i + 1] the amount. An odd
        // count throws at items[i + 1]. Going through Number lets callers pass int literals such
        // as 200.
        for (int i = 0; i < items.length; i += 2) {
            cobranza.addItem(new CobranzaItem(0, 0, 0L, 0L, new Date(), 0, "", "", "", 0, 0L,
                    ((Number) items[i + 1]).floatValue(), (String) items[i]));
        }
        // neteaCobranza runs before saveToDB, the same order the javadoc gives for
        // ActivityCobranza.
        cobranza.neteaCobranza(contexto());
        cobranza.saveToDB(contexto());
    }

    @Test
    public void sumaPorEmpresaLosRecibosDelRango() throws Exception {
        iniciarSesion();
        // Worked totals for company 1 in March: cash 100 + 50 = 150, V 200 + 25 = 225, I 300, R
        // 40, so the total is 150 + 225 + 300 + 40 = 715.
        recibo("10/03/2024", 1, 100, "V", 200, "I", 300, "R", 40);
        recibo("31/03/2024", 1, 50, "V", 25);
        // The only company 2 receipt in range: cash 70, V 30, I 5, so the Otros total is 70 + 30 +
        // 5 = 105.
        recibo("01/03/2024", 2, 70, "V", 30, "I", 5);
        // Outside the range: the next month, the month before, the same month a year before.
        recibo("05/04/2024", 1, 1000, "V", 1000);
        recibo("15/02/2024", 2, 2000, "V", 2000);
        recibo("09/03/2023", 1, 4000, "R", 4000);

        ActivityReporteCobranzas reporte = Robolectric.buildActivity(ActivityReporteCobranzas.class).setup().get();
        assertEquals("0.0", texto(reporte, R.id.cpTotal));   // opens on today, with nothing collected
        ((EditText) reporte.findViewById(R.id.etFechaDesde)).setText("01/03/2024");
        ((EditText) reporte.findViewById(R.id.etFechaHasta)).setText("31/03/2024");

        // No button is pressed: the asserts expect the figures to follow the typed dates directly.
        assertEquals("150.0", texto(reporte, R.id.cpEfectivo));
        assertEquals("225.0", texto(reporte, R.id.cpValores));
        assertEquals("300.0", texto(reporte, R.id.cpTransferencias));
        assertEquals("40.0", texto(reporte, R.id.cpRetenciones));
        // The only "I" amount in range is 300, so cpTransferencias shows the type "I" items.
        assertEquals("715.0", texto(reporte, R.id.cpTotal));
        assertEquals("70.0", texto(reporte, R.id.cpEfectivoOtros));
        assertEquals("30.0", texto(reporte, R.id.cpValoresOtros));
        assertEquals("105.0", texto(reporte, R.id.cpTotalOtros));

        // A date typed halfway (one slash) opens the picker on today.
        ((EditText) reporte.findViewById(R.id.etFechaHasta)).setText("31/03");
        // The handler is called with a null view, as the test never uses the clicked view.
        reporte.mostrarDatePickerDialogHasta(null);
        // Runs the queued main-thread work so the dialog is shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getYear());
    }
}
