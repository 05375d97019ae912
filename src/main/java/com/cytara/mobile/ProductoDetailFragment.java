/*
 * Shows one order line, a PedidoItem, as plain text. onCreate checks for a stored vendor code,
 * reads the item from the "item_obj" argument and titles the host's collapsing toolbar with the
 * product code. onCreateView, which the fragment lifecycle calls after onCreate, then builds one
 * block of labelled fields from that item. It reads the item's product, price list and unit of
 * measure objects, so each must be present on a passed item.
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
import com.cytara.mobile.model.PedidoItem;

import io.fabric.sdk.android.Fabric;

/**
 * A fragment representing the detail of a single order item.
 */
public class ProductoDetailFragment extends Fragment {
    /**
     * Read only in onCreate, to test whether someone is logged in.
     */
    private String usuarioLogeado;
    /**
     * The order item this fragment is presenting.
     */
    private PedidoItem mItem;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductoDetailFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(getContext(), new Crashlytics());

        Utilidades.logUser(getContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        usuarioLogeado  = sharedPreferences.getString("codigo_vendedor", null);
        // With no vendor code stored, the login screen is started, but this fragment is not
        // closed, so the item below is still loaded and shown.
        if (usuarioLogeado == null) {
            Toast.makeText(getActivity(), "Debe iniciar sesión!",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivity(intent);
        }

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle; if the key is absent, mItem stays null and onCreateView shows the
        // empty layout.
        if (getArguments().containsKey("item_obj")) {
            // Load the order item passed in the fragment arguments.
            mItem = (PedidoItem) getArguments().getSerializable("item_obj");

            Activity activity = this.getActivity();
            // The toolbar layout is looked up in the host activity; when that layout has none, the
            // title is simply not set.
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                appBarLayout.setTitle(mItem.getProducto().getCodigo_producto());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.producto_detail, container, false);

        // Show the item details as text in a TextView.
        if (mItem != null) {
            // Money values go through formateado, while quantity, units and the discount
            // percentage go through formateadoCantidades.
            String sSubtot = Utilidades.formateado(mItem.getSubtotal());
            String sPrecioSugerido = Utilidades.formateado(mItem.getPrecioSugerido());

            // Seven labelled entries, in this order: product description, price list, quantity
            // with its unit name, units, discount percentage, suggested price and subtotal. Each
            // pair is parted by two system line separators, so a blank line sits between them.
            String textoItem = mItem.getProducto().getDescripcion() + System.getProperty("line.separator") +
                    System.getProperty("line.separator") + "Lista de Precios: " +
                    mItem.getListaPrecios().getDescripcion() + System.getProperty("line.separator") +
                    System.getProperty("line.separator") + "Cantidad: " +
                    Utilidades.formateadoCantidades(mItem.getCantidad()) +
                    " " + mItem.getUnidadMedidaProducto().getNombre() + System.getProperty("line.separator") +
                    System.getProperty("line.separator") +
                    "Unidades: " + Utilidades.formateadoCantidades(mItem.getUnidades()) +
                    System.getProperty("line.separator") + System.getProperty("line.separator") +
                    "Descuento: % " +
                    Utilidades.formateadoCantidades(mItem.getPorcentajeDescuento()) + System.getProperty("line.separator") +
                    System.getProperty("line.separator") + "Precio Sugerido: $ " + sPrecioSugerido +
                    System.getProperty("line.separator") + System.getProperty("line.separator") +
                    "Subtotal: $ " + sSubtot;

            ((TextView) rootView.findViewById(R.id.producto_detail)).setText(textoItem);
        }

        // The inflated view is returned even when no item was passed, leaving the text view with
        // its layout default.
        return rootView;
    }
}
