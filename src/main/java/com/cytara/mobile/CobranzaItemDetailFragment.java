/*
 * Shows one collection line item passed in under the "item_obj" argument as a block of text. The
 * tipo code picks both the toolbar title and the lines shown: "R" gives the retention, "I" the own
 * bank and transfer number, and anything else the third-party bank, account, cheque and due date.
 * onCreate reads the item and sets the title, and onCreateView later builds the text from it.
 */
package com.cytara.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.CobranzaItem;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;

/**
 * A fragment representing a single Cobranza item detail screen.
 */
public class CobranzaItemDetailFragment extends Fragment {
    /**
     * Item taken from the "item_obj" argument in onCreate; it stays null when that key is absent,
     * and onCreateView then leaves the detail text unset.
     */
    private CobranzaItem mItem;
    private Integer tipoitem;

    private String usuarioLogeado;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CobranzaItemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(getContext(), new Crashlytics());

        Utilidades.logUser(getContext());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);

        // When the seller code is missing the login screen is started, and the rest of onCreate
        // still runs.
        if (usuarioLogeado == null) {
            Toast.makeText(getActivity(),"Debe iniciar sesión!",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivity(intent);
        }

        // Assumes the fragment was given an arguments bundle; only its "item_obj" entry is read,
        // and it is cast to CobranzaItem.
        if (getArguments().containsKey("item_obj")) {
            mItem = (CobranzaItem) getArguments().getSerializable("item_obj");

            Activity activity = this.getActivity();
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
            // The title is set only when the host activity's layout contains toolbar_layout.
            if (appBarLayout != null) {
                // The type code is compared with equals on the item's value, so a null tipo would
                // throw here.
                if (mItem.getTipo().equals("R"))
                    appBarLayout.setTitle(mItem.getRetencion_desc());
                else if (mItem.getTipo().equals("I")) {
                    appBarLayout.setTitle(mItem.getBanco_propio_desc());
                } else {
                    appBarLayout.setTitle(mItem.getBanco_terceros_desc());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cobranza_item_detail, container, false);

        // Show the item details as text in a TextView.
        if (mItem != null) {
            // The amount is formatted by Utilidades and appended last for every type, after a
            // blank line.
            String importe = Utilidades.formateado(mItem.getImporte());

            String info = "";

            // Each field is followed by two line separators, which leaves a blank line between
            // fields in the TextView.
            if (mItem.getTipo().equals("R"))
                info += "Desc. Retención: " + mItem.getRetencion_desc();
            else if (mItem.getTipo().equals("I")) {
                info += "Banco propio: " + mItem.getBanco_propio_desc();
                info += System.getProperty("line.separator");
                info += System.getProperty("line.separator");
                info += "Nro Transferencia: " + mItem.getNumero_transferencia();
                info += System.getProperty("line.separator");
                info += System.getProperty("line.separator");
            } else {
                // The due date is shown with a two-digit day and month and a four-digit year,
                // separated by slashes.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String fecha = dateFormat.format(mItem.getFecha_vto());

                info += "Banco terceros: " + mItem.getBanco_terceros_desc();
                info += System.getProperty("line.separator");
                info += System.getProperty("line.separator");
                info += "Nro Cuenta: " + mItem.getNumero_cuenta();
                info += System.getProperty("line.separator");
                info += System.getProperty("line.separator");
                info += "Nro Cheque: " + mItem.getNumero_cheque();
                info += System.getProperty("line.separator");
                info += System.getProperty("line.separator");
                info += "Vencimiento: " + fecha;
            }
            info += System.getProperty("line.separator");
            info += System.getProperty("line.separator");
            info += "Importe: $ " + importe;

            ((TextView) rootView.findViewById(R.id.cobranza_item_detail)).setText(info);
        }

        return rootView;
    }
}
