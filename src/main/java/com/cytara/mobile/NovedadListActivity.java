/*
 * Lists the novedades returned by NovedadService and lets the user open one. onCreate first checks
 * that a vendor code is stored. It then loads the list and hands it to the inner adapter, and
 * turns on two-pane mode when the detail container exists. Tapping a row calls saveLeidoToDB on
 * that Novedad, then either swaps a NovedadDetailFragment into the side container or starts
 * NovedadDetailActivity. Both paths pass the Novedad under the "item_obj" key. Rows whose
 * getLeido() is false are drawn in blue.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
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
import com.cytara.mobile.model.Novedad;
import com.cytara.mobile.service.NovedadService;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * An activity representing a list of Novedades. On single-pane
 * layouts, the activity presents a list of items, which when touched,
 * lead to a {@link NovedadDetailActivity} representing
 * item details. In two-pane mode, the activity presents the list of items and
 * item details side-by-side.
 */
public class NovedadListActivity extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    /**
     * Set in onCreate so the row click listeners can hand this activity to saveLeidoToDB as its
     * context.
     */
    private Activity activity;
    /**
     * Filled once in onCreate; the adapter keeps a reference to this same list, so its order is
     * the display order.
     */
    private List<Novedad> novedades;
    private String usuarioLogeado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        Utilidades.logUser(this);

        setContentView(R.layout.activity_novedad_list);

        // A vendor code under "codigo_vendedor" in the default preferences is what counts as a
        // logged-in user here.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado  = sharedPreferences.getString("codigo_vendedor", null);
        // Without a stored "codigo_vendedor", the login screen is started and this activity ends.
        if (usuarioLogeado == null) {
            Toast.makeText(this, "Debe iniciar sesión!",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            // The return is needed as well as finish(), which does not stop this method; without
            // it the toolbar, list and pane setup below would still run.
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        activity = this;

        // The call hands back the whole list at once, and the adapter is built from it right
        // after.
        novedades = NovedadService.getAllFromDB(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View recyclerView = findViewById(R.id.novedad_list);
        assert recyclerView != null;
        setupRecyclerView((RecyclerView) recyclerView);

        // mTwoPane is set only after the adapter is attached; that works because the flag is read
        // only inside the click listener, never while binding.
        if (findViewById(R.id.novedad_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back key presses skip the superclass handler and report the key as not handled, so the
        // default back action does not run; every other key goes to the superclass.
        return (keyCode == KeyEvent.KEYCODE_BACK) ? false : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes to the parent activity declared for this one, rather than relying on the back
            // stack.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(novedades));
    }

    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final List<Novedad> mValues;

        public SimpleItemRecyclerViewAdapter(List<Novedad> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.novedad_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A new formatter is built on each bind; only the start of validity is shown, as
            // day/month/four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String vd = sdf.format(mValues.get(position).getVigenciaDesde());

            holder.mItem = mValues.get(position);
            holder.mIdView.setText(vd);
            holder.mContentView.setText(holder.mItem.getTitulo());

            // Unread items are shown in blue; read ones get back the row's own colour, since the
            // holder may have shown an unread item before.
            if (!holder.mItem.getLeido()) {
                holder.mContentView.setTextColor(Color.BLUE);
                holder.mIdView.setTextColor(Color.BLUE);
            } else {
                holder.mContentView.setTextColor(holder.mColores);
                holder.mIdView.setTextColor(holder.mColores);
            }

            // A new listener is set on every bind and reads holder.mItem when clicked, so it
            // always acts on the item the recycled holder currently shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is marked before opening in either pane mode; nothing here redraws
                    // the row, so any colour change appears only when it is bound again.
                    holder.mItem.saveLeidoToDB(activity);

                    if (mTwoPane) {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("item_obj", holder.mItem);
                        Fragment fragment = new NovedadDetailFragment();
                        fragment.setArguments(arguments);
                        // replace() removes any detail fragment already in the container, so only
                        // the most recently tapped novedad is shown.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.novedad_detail_container, fragment)
                                .commit();
                    } else {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, NovedadDetailActivity.class);
                        // Uses the same key as the fragment argument; the detail screen reads the
                        // Novedad back from it.
                        intent.putExtra("item_obj", holder.mItem);

                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mIdView;
            public final TextView mContentView;
            public Novedad mItem;
            /**
             * Captured in the constructor, before any bind recolours the row, so it keeps the
             * layout's own colours for restoring read rows.
             */
            public final ColorStateList mColores;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mIdView = (TextView) view.findViewById(R.id.id);
                mContentView = (TextView) view.findViewById(R.id.content);
                mColores = mContentView.getTextColors();
            }

            @Override
            public String toString() {
                // Adds the title text to the default holder description, which helps tell rows
                // apart when debugging.
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }
}
