package com.cytara.mobile.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner that, when tapped, opens a dialog with a search box. What is typed filters the
 * adapter's items by their toString (ignoring case, anywhere in the text). Picking one selects it
 * in the spinner, which fires its OnItemSelectedListener; the positive button just closes.
 */
public class CustomSearchSpinner extends Spinner {

    private String titulo;
    private String botonPositivo;

    public CustomSearchSpinner(Context context) {
        super(context);
    }

    public CustomSearchSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String titulo) {
        this.titulo = titulo;
    }

    public void setPositiveButton(String botonPositivo) {
        this.botonPositivo = botonPositivo;
    }

    /**
     * Replaces the spinner's own popup. A disabled spinner never gets here, since a click is only
     * performed on an enabled view.
     */
    @Override
    public boolean performClick() {
        final Context context = getContext();
        // posiciones[i] is the position, in the spinner's adapter, of the i-th row shown.
        final List<Integer> posiciones = new ArrayList<>();
        final ArrayAdapter<String> filtrados = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        filtrar("", posiciones, filtrados);

        EditText buscar = new EditText(context);
        buscar.setHint("Buscar...");
        buscar.setSingleLine(true);
        ListView lista = new ListView(context);
        lista.setAdapter(filtrados);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(buscar);
        layout.addView(lista);

        final AlertDialog dialogo = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setView(layout)
                .setPositiveButton(botonPositivo, null)
                .create();

        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filtrar(s.toString(), posiciones, filtrados);
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(posiciones.get(position));
                dialogo.dismiss();
            }
        });

        dialogo.show();
        return true;
    }

    private void filtrar(String texto, List<Integer> posiciones, ArrayAdapter<String> filtrados) {
        String buscado = texto.trim().toLowerCase();
        posiciones.clear();
        filtrados.clear();
        for (int i = 0; i < getCount(); i++) {
            String item = String.valueOf(getItemAtPosition(i));
            if (item.toLowerCase().contains(buscado)) {
                posiciones.add(i);
                filtrados.add(item);
            }
        }
    }
}
