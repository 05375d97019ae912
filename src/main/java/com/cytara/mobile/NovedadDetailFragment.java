package com.cytara.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.Novedad;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;

/**
 * A fragment representing a single Novedad detail screen.
 * This fragment is either contained in a {@link NovedadListActivity}
 * in two-pane mode or a {@link NovedadDetailActivity}.
 */
public class NovedadDetailFragment extends Fragment {
    private String usuarioLogeado;
    /**
     * The novedad this fragment is presenting.
     */
    private Novedad mItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NovedadDetailFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is started before Utilidades.logUser runs, and again each time this fragment
        // is created.
        Fabric.with(getContext(), new Crashlytics());

        Utilidades.logUser(getContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing "codigo_vendedor" means no one is logged in. Starting the login screen does
        // not stop this method; the argument handling below still runs.
        usuarioLogeado  = sharedPreferences.getString("codigo_vendedor", null);
        if (usuarioLogeado == null) {
            Toast.makeText(getActivity(), "Debe iniciar sesión!",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivity(intent);
        }

        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        if (getArguments().containsKey("item_obj")) {
            // Load the novedad passed in the fragment arguments.
            mItem = (Novedad) getArguments().getSerializable("item_obj");

            Activity activity = this.getActivity();
            // The title is set only when the host activity's layout has toolbar_layout; otherwise
            // it is left as it is.
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                // Both dates use day/month/four-digit year, so the title reads "dd/MM/yyyy al
                // dd/MM/yyyy".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String vd = sdf.format(mItem.getVigenciaDesde());
                String vh = sdf.format(mItem.getVigenciaHasta());

                String vigencia = vd + " al " + vh;
                appBarLayout.setTitle(vigencia);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.novedad_detail, container, false);

        // Show the novedad as HTML text in a TextView.
        if (mItem != null) {
            TextView txt_novedad_detail = ((TextView) rootView.findViewById(R.id.novedad_detail));
            // The text is rendered as HTML, which ignores plain newlines, so they become <br>.
            // Markup inside the title or description is interpreted as well.
            String onerow= mItem.getDescripcion().replace("\n", "<br>");
            Spanned spanned = Utilidades.fromHtml("<b>" + mItem.getTitulo() + "</b><br><br>" + onerow);
            txt_novedad_detail.setText(spanned);
            txt_novedad_detail.setTextSize(14);
        }

        return rootView;
    }
}
