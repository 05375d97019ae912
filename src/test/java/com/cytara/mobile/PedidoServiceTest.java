package com.cytara.mobile;

import android.content.Context;

import com.cytara.mobile.service.PedidoService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import static com.cytara.mobile.PedidosTest.guardar;
import static org.junit.Assert.assertEquals;

/** The rules of PedidoService that orders, invoices and their sync rest on. */
public class PedidoServiceTest extends Prueba {

    @Test
    public void numeraPorLetraYSubeSoloLosPendientesDeCadaTipoConSusItems() throws JSONException {
        Context c = contexto();
        long pedido = guardar("C001", 0, 0, 100);
        guardar("C002", 1, 0, 200);      // an order to be delivered with a remito is still an order
        guardar("C001", 0, 1, 300);      // already synced
        guardar("C001", 2, 2, 400);      // invoice still open
        long factura = guardar("C003", 2, 0, 500);

        // numbering: each letter its own next number; the highest issued per letter and point of sale
        PedidoService.incrementarNumerador(c, "A");
        assertEquals("2|1|1", fila("select A, B, X from numerador"));
        assertEquals(2, (int) PedidoService.getNumeroFactura(c, "A"));
        PedidoService.updateNumeroFactura((int) factura, "A", 7, 3, c);
        assertEquals("7|0|0", PedidoService.getMayorNumeroFactura(c, "A", 3) + "|" + PedidoService.getMayorNumeroFactura(c, "A", 4)
                + "|" + PedidoService.getMayorNumeroFactura(c, "B", 3));

        // the pending ones (sync 0) of each type, as the server gets them
        assertEquals("2|1|0", PedidoService.dbSyncCount(c, 0) + "|" + PedidoService.dbSyncCount(c, 2) + "|" + PedidoService.dbSyncCount(c, 3));
        assertEquals("No hay remitos para sincronizar!", PedidoService.getSyncStatus(c, 3));
        assertEquals(2, new JSONArray(PedidoService.composeJSONfromSQLite(c, 0)).length());
        JSONArray facturas = new JSONArray(PedidoService.composeJSONfromSQLite(c, 2));
        JSONObject item = new JSONArray(facturas.getJSONObject(0).getString("items")).getJSONObject(0);
        assertEquals(1, facturas.length());
        assertEquals(factura + "|C003|A|7|P001|500.0", facturas.getJSONObject(0).getLong("_id") + "|" + facturas.getJSONObject(0).getString("codigo_cliente")
                + "|" + facturas.getJSONObject(0).getString("letra_fact") + "|" + facturas.getJSONObject(0).getString("numero_fact")
                + "|" + item.getString("codigo_producto") + "|" + item.getString("precio_sugerido"));
        PedidoService.updateSyncStatus((int) factura, 1, c);
        assertEquals(0, PedidoService.dbSyncCount(c, 2));

        // deleting takes its items along, and only those
        PedidoService.deletePedidoFromDB(c, (int) pedido);
        assertEquals("0|4", fila("select count(*), (select count(*) from pedido_producto) from pedido_producto where id_pedido = ?", pedido));
    }
}
