package com.cytara.mobile;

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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Cobranza;
import com.cytara.mobile.model.CobranzaItem;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the items of one type of a cobranza (tipoitem 0 valores "V", 1 interdepósitos "I", 2
 * retenciones "R"). A tapped item is shown in CobranzaItemDetailFragment below the list; new ones
 * are added through ActivityCobranzaAddItem unless the cobranza is synchronized. Up goes back to
 * ActivityCobranza with the cobranza.
 */
public class ActivityItemCobranzaList extends AppCompatActivity {

    private Cobranza cobranza;
    private Integer id_empresa;
    private Integer tipoitem;
    private boolean sincronizado;
    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_item_cobranza_list);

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

        tipoitem = (Integer) getIntent().getSerializableExtra("tipoitem");
        id_empresa = (Integer) getIntent().getSerializableExtra("id_empresa");
        cobranza = (Cobranza) getIntent().getSerializableExtra("miCobranza");
        // Same rule as ActivityCobranza: a positive sync value means already synchronized.
        sincronizado = cobranza.getSync() > 0;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        if (sincronizado) {
            fabAdd.setVisibility(View.INVISIBLE);
        } else {
            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ActivityCobranzaAddItem adds the item and opens ActivityCobranza itself.
                    Intent intent = new Intent(getApplicationContext(), ActivityCobranzaAddItem.class);
                    intent.putExtra("tipoitem", tipoitem);
                    intent.putExtra("id_empresa", id_empresa);
                    intent.putExtra("miCobranza", cobranza);
                    startActivity(intent);
                }
            });
        }

        View recyclerView = findViewById(R.id.cobranza_item_list);
        assert recyclerView != null;
        setupRecyclerView((RecyclerView) recyclerView);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        String tipo;
        String titulo;
        switch (tipoitem) {
            case 1:
                tipo = "I";
                titulo = "Interdepósitos";
                break;
            case 2:
                tipo = "R";
                titulo = "Retenciones";
                break;
            default:
                tipo = "V";
                titulo = "Valores";
        }
        List<CobranzaItem> lista = new ArrayList<>(cobranza.getItemsPorTipo(tipo).values());
        Collections.sort(lista);
        getSupportActionBar().setTitle(titulo + " (" + lista.size() + ")");

        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(lista));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is ignored
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, ActivityCobranza.class);
            intent.putExtra("miCobranza", cobranza);
            intent.putExtra("id_empresa", id_empresa);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<CobranzaItem> mValues;

        public SimpleItemRecyclerViewAdapter(List<CobranzaItem> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cobranza_item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);

            if (holder.mItem.getTipo().equals("R")) {
                holder.mDescripcionView.setText(holder.mItem.getRetencion_desc());
            } else if (holder.mItem.getTipo().equals("I")) {
                holder.mDescripcionView.setText(holder.mItem.getBanco_propio_desc() + " - Transf.: " + holder.mItem.getNumero_transferencia());
            } else {
                holder.mDescripcionView.setText(holder.mItem.getBanco_terceros_desc() + " - Cheque: " + holder.mItem.getNumero_cheque());
            }
            holder.mImporteView.setText("Importe: $ " + Utilidades.formateado(holder.mItem.getImporte()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("item_obj", holder.mItem);
                    CobranzaItemDetailFragment fragment = new CobranzaItemDetailFragment();
                    fragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.cobranza_item_detail_container, fragment)
                            .commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CobranzaItem mItem;
            public final View mView;
            public final TextView mDescripcionView;
            public final TextView mImporteView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mDescripcionView = (TextView) view.findViewById(R.id.descripcion);
                mImporteView = (TextView) view.findViewById(R.id.importe);
            }
        }
    }
}
