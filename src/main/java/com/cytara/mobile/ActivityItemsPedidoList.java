/*
 * Lists the lines of one order loaded from the database by the "miPedido" extra, sorted by
 * PedidoItem's natural order under a title that counts them and names the document type. Tapping a
 * row shows its detail in a side fragment when the layout has producto_detail_container, or starts
 * ActivityItemPedidoDetail with request code 1. onActivityResult then reloads the order from the
 * database and rebuilds the adapter. Rows of editable orders get a delete icon with the same rules
 * as the detail screen. Floating buttons open the add-item and close-order screens, and the Up
 * arrow opens ActivityCrearPedido; each passes the order id and document type on.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.service.PedidoService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An activity representing a list of Productos. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ActivityItemPedidoDetail} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class ActivityItemsPedidoList extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * Current order; replaced by onActivityResult, and read by the adapter's listeners when they
     * fire, so they see the latest copy.
     */
    private Pedido pedido;
    /**
     * True when the order's sync value is 1; read when rows are bound to decide whether the delete
     * icon shows.
     */
    private boolean sincronizado;
    /**
     * Document type from the intent, 0 when absent; chooses the title wording and is forwarded to
     * every screen this one starts.
     */
    private Integer tipoComprobantes;
    private  String usuarioLogeado;
    /**
     * Set for types 2 and 3 as in the detail screen; the list title is built from tipoComprobantes
     * directly.
     */
    private String nombreTipo="Pedido";
    private String nombreTipoPlural ="Pedidos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_producto_list);

        // Unlike the detail screen, the type is read before the login check.
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null) tipoComprobantes = 0;

        usuarioLogeado = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("codigo_vendedor",
                null);
        if (usuarioLogeado == null) {

            Toast.makeText(this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        // 0 is the default for a missing extra and leaves no order loaded.
        long id = getIntent().getLongExtra("miPedido", 0);
        if (id != 0) {
            pedido = PedidoService.getPedidoFromDB(this, id);

        } else {
            pedido = null;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (tipoComprobantes == 2) {
            nombreTipo = "Factura";
            nombreTipoPlural="Facturas";
        }
        if (tipoComprobantes == 3) {
            nombreTipo = "Remito";
            nombreTipoPlural = "Remitos";
        }
        setSupportActionBar(toolbar);
        // setupRecyclerView later replaces this title with the item count.
        toolbar.setTitle(getTitle());

        //FAB para agregar items
        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        // The add screen is started without a request code, so onActivityResult does not refresh
        // the list when it returns.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityCrearItemPedido.class);
                intent.putExtra("miPedido", pedido.get_id().longValue());
                intent.putExtra("tipoComprobantes",tipoComprobantes);
                startActivity(intent);
            }
        });


        //FAB para cerrar el pedido
        FloatingActionButton fabCerrar = (FloatingActionButton) findViewById(R.id.fabCerrar);
        fabCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is only offered for an order with at least one line; otherwise a toast
                // explains why.
                if (pedido.getItems().isEmpty()) {
                    Toast.makeText(ActivityItemsPedidoList.this, "El pedido no tiene ningún producto", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ActivityCerrarPedido.class);
                    intent.putExtra("miPedido", pedido.get_id().longValue());
                    intent.putExtra("tipoComprobantes",tipoComprobantes);
                    startActivity(intent);
                }
            }
        });


        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View recyclerView = findViewById(R.id.producto_list);
        assert recyclerView != null;
        // The adapter is built before mTwoPane and sincronizado are set, but it reads them only
        // when rows are bound or tapped, which happens after onCreate has finished.
        setupRecyclerView((RecyclerView) recyclerView);

        if (findViewById(R.id.producto_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
        // Only sync value 1 counts as synchronized; value 2 reopens editing for types above 1 in
        // the test below.
        sincronizado = pedido.getSync() == 1;


        // Same editability rule as the detail screen's delete button; only the add button is
        // hidden, the close button stays visible.
        if (sincronizado || (tipoComprobantes > 1 && pedido.getSync() != 2)) {
            fabAdd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                //refrescar...
                long id = data.getLongExtra("miPedido", 0);
                // The detail screen's result carries "miPedido", so the order is read again from
                // the database to pick up a deleted line.
                if (id != 0) {
                    pedido = PedidoService.getPedidoFromDB(this, id);

                } else {
                    pedido = null;
                }
                View recyclerView = findViewById(R.id.producto_list);
                assert recyclerView != null;
                // Building a new adapter re-sorts the lines and refreshes the count in the title.
                setupRecyclerView((RecyclerView) recyclerView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass keeps its default back handling from
        // running.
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
        // Up starts ActivityCrearPedido as a new screen with the order id and type instead of
        // finishing this one.
        if (id == android.R.id.home) {
                Intent intent = new Intent(this, ActivityCrearPedido.class);
                intent.putExtra("miPedido", pedido.get_id().longValue());
                intent.putExtra("tipoComprobantes",tipoComprobantes);
                startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title by type (below 2 Pedido, 2 Factura, anything else Remito) with the line
     * count, e.g. four lines of type 2 give "Items de la Factura (4)". It then copies the item
     * map's values into a list, sorts it and installs a fresh adapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        //mapeo titulo
        ActionBar actionBar = getSupportActionBar();
        if (tipoComprobantes < 2) {
            actionBar.setTitle("Items del Pedido (" + pedido.getItems().size() + ")" );

        } else if (tipoComprobantes == 2) {
            actionBar.setTitle("Items de la Factura (" + pedido.getItems().size() + ")");

        } else {
            actionBar.setTitle("Items del Remito (" + pedido.getItems().size() + ")");

        }
        List<PedidoItem> lista = new ArrayList<>(pedido.getItems().values());
        Collections.sort(lista);
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(lista));

    }

    /**
     * Holds a fixed snapshot of the lines; changes are shown by replacing the whole adapter rather
     * than notifying it.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<PedidoItem> mValues;

        public SimpleItemRecyclerViewAdapter(List<PedidoItem> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.producto_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder's item is reassigned on every bind so listeners attached below act on the
            // row's current line.
            holder.mItem = mValues.get(position);
            // Preparo los valores para mostrar
            String precio = Utilidades.formateado(holder.mItem.getPrecioSugerido());
            String subtotal = Utilidades.formateado(holder.mItem.getSubtotal());
            // A space is added after each period of the description, e.g. "CAJA.GRANDE" shows as
            // "CAJA. GRANDE".
            holder.mDescripcionView.setText(holder.mItem.getProducto().getCodigo_producto()+" - "+holder.mItem.getProducto().getDescripcion().replace(".", ". "));
            // The row reads quantity and unit, then the suggested price, each number formatted by
            // Utilidades.
            holder.mPrecioView.setText(Utilidades.formateadoCantidades(holder.mItem.getCantidad()) + " " +holder.mItem.getUnidadMedidaProducto().getNombre() + " |  Precio: $ " + precio);
            holder.mSubtotalView.setText(" Subtotal: $ " + subtotal);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In two-pane mode the side fragment is replaced and nothing is returned, so
                    // no reload happens.
                    if (mTwoPane) {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("item_obj",
                                holder.mItem);
                        ProductoDetailFragment fragment = new ProductoDetailFragment();
                        fragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.producto_detail_container, fragment)
                                .commit();
                    } else {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ActivityItemPedidoDetail.class);
                        intent.putExtra("miPedido", pedido.get_id().longValue());
                        // Sent as an int extra because the detail screen reads it with getIntExtra
                        // to build the map key.
                        intent.putExtra("item_id", holder.mItem.get_Id());
                        intent.putExtra("tipoComprobantes",tipoComprobantes);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            //logica de eliminar desde la lista
            if (sincronizado || (tipoComprobantes > 1 && pedido.getSync() != 2)) {
                holder.mDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(holder.mItem.get_Id());
                    }
                });
            }
        }

        /**
         * Looks up the line by the id turned into text, refuses to remove the last line, and after
         * confirmation updates totals and the database the same way as the detail screen.
         */
        public void delete(int id) {
            if (pedido.getItems().size() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityItemsPedidoList.this);
                builder.setMessage("No se puede eliminar el único elemento del pedido, " +
                        "cree otro antes de eliminar éste, o bien elimine el pedido completo.")
                        .setTitle("No es posible eliminar el item!");
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                });
                AlertDialog aviso = builder.create();
                aviso.show();
            } else {
                final PedidoItem mItem = pedido.getItems().get(String.valueOf(id));
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityItemsPedidoList.this).create();
                alertDialog.setTitle("Borrar Item:");
                alertDialog.setMessage(mItem.getProducto().getDescripcion());
                alertDialog.setIcon(android.R.drawable.ic_delete);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirmar Borrado!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The total before removal lets the removed amount be added back to the
                        // client's disponible.
                        Float totalAnt = pedido.getTotal();
                        pedido.removeItem(mItem);
                        pedido.neteaPedido();
                        // For example disponible 500, total 400 before and 250 after gives 500 -
                        // 250 + 400 = 650; only for an order whose own tipo_comprobante is below
                        // 2.
                        if (pedido.getTipo_comprobante() < 2) {
                            Float nuevoDisponible = pedido.getCliente().getDisponible() - pedido.getTotal() + totalAnt;
                            pedido.getCliente().setDisponible(nuevoDisponible);
                        }

                        pedido.deleteItemFromDB(getApplicationContext(), mItem);

                        View recyclerView = findViewById(R.id.producto_list);
                        assert recyclerView != null;
                        // The list is rebuilt from the in-memory order, which already lacks the
                        // removed line, without reading the database again.
                        setupRecyclerView((RecyclerView) recyclerView);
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
        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Finds a row's views once when it is inflated; mItem changes on every bind while the
         * views stay the same.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public PedidoItem mItem;
            public final View mView;
            public final TextView mDescripcionView;
            public final TextView mPrecioView;
            public final TextView mSubtotalView;
            public final ImageView mDelete;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mDescripcionView = (TextView) view.findViewById(R.id.descripcion);
                mPrecioView = (TextView) view.findViewById(R.id.precio);
                mSubtotalView = (TextView) view.findViewById(R.id.subtotal);
                mDelete =(ImageView) view.findViewById(R.id.delete_item);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mDescripcionView.getText() + "'";
            }
        }
    }
}
