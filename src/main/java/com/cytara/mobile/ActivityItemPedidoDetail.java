/*
 * Shows one line of an order loaded from the database by the "miPedido" extra, picking that line
 * out of the order's item map by the "item_id" extra and handing it to ProductoDetailFragment for
 * display. A floating button deletes the line while the order is editable. Deleting recomputes the
 * order total, adjusts the client's disponible for document types below 2, removes the line from
 * the database and returns RESULT_OK with the order id and document type to the list screen. The
 * Up arrow returns the same result without changes, and the back key is kept from the superclass.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.service.PedidoService;

import io.fabric.sdk.android.Fabric;

public class ActivityItemPedidoDetail  extends AppCompatActivity {
    /**
     * Order loaded in onCreate; the delete dialog and the Up handler both read it later.
     */
    private Pedido pedido;
    /**
     * True when the order's sync value is 1; together with tipoComprobantes it decides whether
     * deletion is offered.
     */
    private boolean sincronizado;
    /**
     * Document type from the intent, 0 when absent; 2 and 3 switch the wording to Factura and
     * Remito, and the value is passed back in the result.
     */
    private Integer tipoComprobantes;
    private  String usuarioLogeado;
    /**
     * Read by the delete warning only when the button is clicked, which is after the toolbar
     * section of onCreate has set it for types 2 and 3.
     */
    private String nombreTipo="Pedido";
    private String nombreTipoPlural ="Pedidos";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout and data load so failures during setup are
        // reported.
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);
        setContentView(R.layout.activity_producto_detail);
        // A null "codigo_vendedor" preference means nobody is logged in, so the login screen is
        // started and this screen closes.
        usuarioLogeado =  PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("codigo_vendedor",
                null);
        if(usuarioLogeado == null){

            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }
        // 0 is the default when the extra is missing, so it stands for "no order given".
        long id = getIntent().getLongExtra("miPedido", 0);
        if(id != 0){
            pedido = PedidoService.getPedidoFromDB(this, id);

        }
        else {pedido = null;}//No deberia pasar nunca

        // Only sync value 1 counts as synchronized; value 2 is tested separately below.
        sincronizado = pedido.getSync() ==1;



        // The extra is read as a Serializable Integer so a missing extra gives null, which is then
        // turned into 0.
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if(tipoComprobantes == null) tipoComprobantes = 0;


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Deletion is hidden when synchronized, or for types above 1 unless sync is 2. For example
        // a Factura (2) with sync 0 hides it, the same Factura with sync 2 shows it, and a Pedido
        // (0) with sync 0 shows it.
        if (sincronizado || ( tipoComprobantes>1 && pedido.getSync()!=2 )) {
            fab.setVisibility(View.INVISIBLE);
        }
        else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An order must keep at least one line, so the last remaining line cannot be
                    // deleted here.
                    if(pedido.getItems().size() == 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityItemPedidoDetail.this);
                        builder.setMessage("No se puede eliminar el único elemento de "+nombreTipo+", " +
                                "cree otro antes de eliminar éste, o bien elimine " + nombreTipo + " completo.")
                                .setTitle("No es posible eliminar el item!");
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                        AlertDialog aviso = builder.create();
                        aviso.show();
                    }
                    else {
                        // Items are keyed by the item id as text; a missing "item_id" extra
                        // becomes the key "0".
                        final PedidoItem mItem = pedido.getItems().get(String.valueOf(getIntent().getIntExtra("item_id", 0)));
                        AlertDialog alertDialog = new AlertDialog.Builder(ActivityItemPedidoDetail.this).create();
                        alertDialog.setTitle("Borrar Item:");
                        alertDialog.setMessage(mItem.getProducto().getDescripcion());
                        alertDialog.setIcon(android.R.drawable.ic_delete);

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar Borrado!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The total before removal is kept so the removed amount can be
                                // handed back to the client.
                                Float totalAnt = pedido.getTotal();
                                pedido.removeItem(mItem);
                                pedido.neteaPedido();

                                if( pedido.getTipo_comprobante() < 2){
                                    // For example disponible 1000, total 300 before and 200 after
                                    // removal gives 1000 - 200 + 300 = 1100, so disponible grows
                                    // by the removed line's share. The test uses the order's own
                                    // tipo_comprobante, not the intent extra.
                                    Float nuevoDisponible = pedido.getCliente().getDisponible() - pedido.getTotal() + totalAnt;
                                    pedido.getCliente().setDisponible(nuevoDisponible);
                                }
                                // The database change comes after the in-memory updates above.
                                pedido.deleteItemFromDB(getApplicationContext(), mItem);
                                Intent intent = new Intent(getApplicationContext(), ActivityItemsPedidoList.class);
                                intent.putExtra("miPedido", pedido.get_id().longValue());
                                intent.putExtra("tipoComprobantes",tipoComprobantes);
                                // The list screen started this one with request code 1 and reloads
                                // the order from the database when it receives this result.
                                setResult(RESULT_OK, intent);

                                finish();
                                dialog.dismiss();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                    }
                }
            });
        }

        //Toolbar
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null) tipoComprobantes = 0;
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        // Types other than 2 and 3 keep the toolbar title from the layout.
        if (tipoComprobantes == 2) {
            nombreTipo = "Factura";
            nombreTipoPlural="Facturas";
            toolbar.setTitle("Línea de la Factura");
        }
        if (tipoComprobantes == 3) {
            nombreTipo = "Remito";
            nombreTipoPlural="Remitos";
            toolbar.setTitle("Línea del Remito");
        }

        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            ProductoDetailFragment fragment = new ProductoDetailFragment();
            // The item is found with the same key as in the delete path and passed whole to the
            // fragment as a Serializable.
            PedidoItem mItem = pedido.getItems().get(String.valueOf(getIntent().getIntExtra("item_id", 0)));
            arguments.putSerializable("item_obj",
                    mItem);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.producto_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass keeps its default back handling from
        // running, so leaving goes through the Up arrow or a deletion, both of which set a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is ignored
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //si se aprieta la flecha para atrás
        int id = item.getItemId();
        // The Up arrow returns the same extras as a deletion so the list screen reloads the order.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, ActivityItemsPedidoList.class);
            intent.putExtra("miPedido", pedido.get_id().longValue());
            intent.putExtra("tipoComprobantes",tipoComprobantes);
            setResult( RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
