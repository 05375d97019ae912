/*
 * Checks the news screens and the incremental news download. sincronizarNovedades runs a sync with
 * no groups chosen and waits for it to finish. The first test lists the three downloaded news
 * items in blue as unread. Tapping one marks it read, leaves two unread, and opens its detail with
 * dates in the toolbar. The second test deletes news locally and shows that the next sync brings
 * back only items newer than the last kept id.
 */
package com.cytara.mobile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cytara.mobile.helpers.FeedReaderDbHelper;
import com.cytara.mobile.model.Novedad;
import com.cytara.mobile.service.NovedadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class NovedadesTest extends Prueba {

    /** Una sincronización sin grupos elegidos: solo bajan las novedades. */
    static void sincronizarNovedades() {
        ActivitySincronizar s = Robolectric.buildActivity(ActivitySincronizar.class).setup().get();
        // Calls the sync button's handler directly with a null view, as if it had been tapped.
        s.Sincronizar(null);
        // The news checkbox becoming visible marks the end of the sync.
        esperar(() -> visible(s, R.id.chkNovedades));
    }

    @Test
    public void laListaMuestraLasNovedadesYAlTocarUnaSeLeeSuDetalle() {
        iniciarSesion();
        sincronizarNovedades();
        assertEquals(3, (int) NovedadService.getNovedadesSinLeerFromDB(contexto()));

        NovedadListActivity lista = Robolectric.buildActivity(NovedadListActivity.class).setup().get();
        RecyclerView rv = lista.findViewById(R.id.novedad_list);
        // A RecyclerView creates no child rows until it is measured and laid out. A 1600-pixel
        // height gives room for all three rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        assertEquals(3, rv.getChildCount());
        List<String> titulos = new ArrayList<>();
        TextView elegido = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView titulo = rv.getChildAt(i).findViewById(R.id.content);
            titulos.add(titulo.getText().toString());
            // Every row starts unread, so every title must be blue.
            assertEquals(Color.BLUE, titulo.getCurrentTextColor());
            if (titulo.getText().toString().equals("Sin stock de harina")) {
                elegido = titulo;
                assertEquals("01/03/2024", ((TextView) rv.getChildAt(i).findViewById(R.id.id)).getText().toString());
            }
        }
        assertTrue(titulos.containsAll(List.of("Nueva lista de precios", "Promoción yerba mate", "Sin stock de harina")));

        ((android.view.View) elegido.getParent()).performClick();
        // Tapping the row marks that item read, so the unread count drops from 3 to 2.
        assertEquals(2, (int) NovedadService.getNovedadesSinLeerFromDB(contexto()));
        // Una fila que mostró una novedad sin leer y se recicla para la leída deja el azul
        RecyclerView.Adapter adaptador = rv.getAdapter();
        // One holder is bound first to an unread row and then to the read one, to show that the
        // adapter resets the colour when a row is reused.
        RecyclerView.ViewHolder fila = adaptador.onCreateViewHolder(rv, 0);
        int leida = rv.getChildAdapterPosition((android.view.View) elegido.getParent());
        // (leida + 1) % 3 picks another of the three positions. For example, if leida is 2,
        // position 0 is bound.
        adaptador.onBindViewHolder(fila, (leida + 1) % 3);
        assertEquals(Color.BLUE, ((TextView) fila.itemView.findViewById(R.id.content)).getCurrentTextColor());
        adaptador.onBindViewHolder(fila, leida);
        assertNotEquals(Color.BLUE, ((TextView) fila.itemView.findViewById(R.id.content)).getCurrentTextColor());
        assertNotEquals(Color.BLUE, ((TextView) fila.itemView.findViewById(R.id.id)).getCurrentTextColor());
        // The tap on the row also started the detail screen, carrying the chosen item as a
        // serialized Novedad.
        Intent intent = siguiente(lista);
        assertEquals(NovedadDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sin stock de harina", ((Novedad) intent.getSerializableExtra("item_obj")).getTitulo());

        NovedadDetailActivity detalle = Robolectric.buildActivity(NovedadDetailActivity.class, intent).setup().get();
        String texto = ((TextView) detalle.findViewById(R.id.novedad_detail)).getText().toString();
        assertTrue(texto, texto.startsWith("Sin stock de harina") && texto.contains("La harina 000 no tiene existencias"));
        // The toolbar title joins the item's start and end dates with "al".
        assertEquals("01/03/2024 al 31/12/2099",
                ((CollapsingToolbarLayout) detalle.findViewById(R.id.toolbar_layout)).getTitle().toString());
    }

    @Test
    public void laSegundaSincronizacionBajaSoloLasPosterioresAlUltimoId() {
        iniciarSesion();
        sincronizarNovedades();
        // Queda la novedad 2, leída; la 1 y la 3 se borran del teléfono
        SQLiteDatabase db = new FeedReaderDbHelper(contexto()).getWritableDatabase();
        // Keeps only the row with _id 2, which becomes the highest id left on the phone.
        db.delete("novedad", "_id <> ?", new String[]{"2"});
        db.close();
        // The one remaining row, id 2, is marked read, so the unread count becomes 0.
        NovedadService.getAllFromDB(contexto()).get(0).saveLeidoToDB(contexto());
        assertEquals(0, (int) NovedadService.getNovedadesSinLeerFromDB(contexto()));

        sincronizarNovedades();
        // ultimo_id 2: vuelve solo la 3 (sin leer), la 1 no; la 2 sigue leída
        List<Integer> ids = new ArrayList<>();
        for (Novedad n : NovedadService.getAllFromDB(contexto())) {
            ids.add(n.get_id());
            // Only item 2 is read. Item 3 comes back from the server unread.
            assertEquals(n.get_id() == 2, n.getLeido());
        }
        // Item 1 is not downloaded again because its id is below the last kept id of 2, so the
        // list holds exactly ids 2 and 3.
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(List.of(2, 3)));
    }
}
