/*
 * Screen for adding a single item to an order, invoice or delivery note already stored in the
 * local database, which is loaded by the id passed in the launching intent. The user picks a price
 * list, product, unit of measure, quantity and discount. Each change flows through chained
 * listeners: quantity or unit changes recompute base units and the maximum promotional discount.
 * Writing that discount into its field fires the discount watcher, which recomputes the suggested
 * price, unit price and subtotal. Saving validates stock and, for orders, the client's available
 * credit before persisting the item and returning to the item list.
 */
package com.cytara.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.cytara.mobile.helpers.CustomSearchSpinner;
import com.cytara.mobile.helpers.Utilidades;
import com.cytara.mobile.model.ListaPrecio;
import com.cytara.mobile.model.Pedido;
import com.cytara.mobile.model.PedidoItem;
import com.cytara.mobile.model.Producto;
import com.cytara.mobile.model.UnidadMedidaProducto;
import com.cytara.mobile.service.ListaPrecioService;
import com.cytara.mobile.service.PedidoService;
import com.cytara.mobile.service.ProductoService;
import com.cytara.mobile.service.PromocionService;
import com.cytara.mobile.service.UnidadMedidaService;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class ActivityCrearItemPedido extends AppCompatActivity{

    /**
     * Request code passed to the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    private EditText cpCodProducto;
    private EditText cpDesProducto;
    private CustomSearchSpinner cpListaPrecios;
    private EditText cpExistencia;
    private EditText cpCantidad;
    private CustomSearchSpinner cpUnidadMedida;
    private EditText cpPorcDto;
    private EditText cpEquivalencia;
    private EditText cpUnidades;
    private EditText cpPrecioSugerido;
    private EditText cpPrecioUnitario;
    private EditText cpSubtotal;
    /**
     * Product found for the typed code in the selected price list; null until a lookup succeeds
     * and reset when the placeholder list is selected.
     */
    private Producto prodElegido = null;
    private Pedido pedido;
    /**
     * Total discount amount of the line, the per-unit-of-measure discount times the quantity, left
     * here by actualizarPrecios and stored in the new PedidoItem.
     */
    private Float descuento;
    /**
     * Comprobante type from the intent: 0 when absent, 2 and 3 switch the labels and title, and
     * the value is forwarded to every screen this one opens.
     */
    private Integer tipoComprobantes;
    private String nombreTipo = "Pedido";
    private String nombreTipoPlural = "Pedidos";
    private String usuarioLogeado;
    private FusedLocationProviderClient mFusedLocationClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Utilidades.logUser(this);

        setContentView(R.layout.activity_crear_item_pedido);

        // The extra is read as a serializable Integer so a missing extra gives null instead of a
        // default, handled just below.
        tipoComprobantes = (Integer) getIntent().getSerializableExtra("tipoComprobantes");
        if (tipoComprobantes == null){
            tipoComprobantes = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (tipoComprobantes==2){
            nombreTipo = "Factura";
            nombreTipoPlural = "Facturas";
            toolbar.setTitle("Editar item de la Factura");
        }
        if (tipoComprobantes==3){
            nombreTipo = "Remito";
            nombreTipoPlural = "Remitos";
            toolbar.setTitle("Editar item del Remito");
        }
        setSupportActionBar(toolbar);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        // Without a logged-in seller code the screen redirects to login and returns before any
        // view is bound or the order is loaded.
        if (usuarioLogeado == null){
            Toast.makeText(ActivityCrearItemPedido.this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An id of 0 means no order was passed; otherwise the stored order is loaded and its
        // last-modified date set to now in memory.
        long id = getIntent().getLongExtra("miPedido",0);

        if (id != 0){
            pedido = PedidoService.getPedidoFromDB(this,id);
            pedido.setFechaUltModif(new Date());
        }else{
            pedido = null;
        }

        //Solicita permisos de localizacion y actualiza latitud y longitud del pedido
        loadPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,REQUEST_FINE_LOCATION);

        cpCodProducto = (EditText) findViewById(R.id.cpCodProducto);
        cpDesProducto = (EditText) findViewById(R.id.cpDesProducto);
        cpListaPrecios = (CustomSearchSpinner) findViewById(R.id.cpListaPrecios);
        cpExistencia = (EditText) findViewById(R.id.cpExistencia);
        cpCantidad = (EditText) findViewById(R.id.cpCantidad);
        cpUnidadMedida = (CustomSearchSpinner) findViewById(R.id.cpUnidadMedida);
        cpEquivalencia = (EditText) findViewById(R.id.cpEquivalencia);
        cpUnidades = (EditText) findViewById(R.id.cpUnidades);
        cpPorcDto = (EditText) findViewById(R.id.cpPorcDto);
        cpPrecioSugerido = (EditText) findViewById(R.id.cpPrecioSugerido);
        cpPrecioUnitario = (EditText) findViewById(R.id.cpPrecioUnitario);
        cpSubtotal = (EditText) findViewById(R.id.cpSubtotal);

        cpUnidadMedida.setTitle("Unidad de Medida");
        cpUnidadMedida.setPositiveButton("Cerrar");

        cpListaPrecios.setTitle("Lista de Precios");
        cpListaPrecios.setPositiveButton("Cerrar");

        // Price lists must be loaded before the product is set, because the product lookup uses
        // the selected list's code.
        cargaListaPrecios();

        codProducto = getIntent().getStringExtra("codproducto");

        // A product code from the intent, which comes back from the product selector, is shown and
        // looked up right away.
        if (codProducto != null && codProducto != ""){
            cpCodProducto.setText(codProducto);
            desProducto = getIntent().getStringExtra("desproducto");
            if (desProducto != null && desProducto != ""){
                cpDesProducto.setText(desProducto);
            }

            setearProducto();
        }

        // When the order already has items, the price list of the item with the highest id is
        // preselected so consecutive items reuse the same list.
        int item_id = pedido.getMayorId();
        if (item_id > 0){
            PedidoItem ultimo = pedido.getItems().get(String.valueOf(item_id));
            cpListaPrecios.setSelection(getSpinnerIndex(cpListaPrecios,ultimo.getListaPrecios().getDescripcion()));
        }

        // Selecting all text on focus lets a new quantity replace the default "1" instead of being
        // appended to it.
        cpCantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    cpCantidad.selectAll();
                }
            }
        });

        cpCantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Base units are the quantity times the unit's equivalence, e.g. 3 boxes of
                // equivalence 12 give 36. setearDescuento then rewrites the discount field, whose
                // watcher recomputes the prices, so quantity changes reach the prices through that
                // path. Text that is not a number, such as a lone ".", leaves all fields as they
                // were.
                UnidadMedidaProducto um = (UnidadMedidaProducto) cpUnidadMedida.getSelectedItem();
                if (um != null){
                    if (!cpCantidad.getText().toString().trim().equals("")){
                        try {
                            cpUnidades.setText(Utilidades.formateado(um.getEquivalencia()*Float.parseFloat(cpCantidad.getText().toString())));
                            setearDescuento();
                        }catch (NumberFormatException ignored){
                        }
                    }
                }
            }
        });

        cpPorcDto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied discount field is refilled with "0.0"; setting text from inside the
                // watcher fires it again, so prices are recomputed for the replacement value as
                // well as for this call.
                if (s.length() == 0){
                    cpPorcDto.setText("0.0");
                    cpPorcDto.selectAll();
                }
                actualizarPrecios();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key-down events return false without reaching the superclass, which is where the
        // default back handling starts; leaving goes through the toolbar Up button or through
        // saving an item.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * If the permission is missing and no rationale should be shown, it is requested and the
     * result arrives in onRequestPermissionsResult. If it is missing but a rationale should be
     * shown, nothing happens. If it is granted, the last known location is read asynchronously
     * and, when one exists, copied into the order's latitude and longitude.
     */
    private void loadPermissions(String perm,int requestCode){

        if (ContextCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
            ActivityCompat.requestPermissions(this, new String[] { perm }, requestCode);
        }
        else if (ContextCompat.checkSelfPermission(this,perm) == PackageManager.PERMISSION_GRANTED)
        {
            try {

                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                // The listener is bound to this activity, so it is removed when the activity
                // stops; a null location, possible when no fix is cached, leaves the coordinates
                // unchanged.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this,new OnSuccessListener<Location>() {

                    @Override
                    public void onSuccess(Location location) {
                        if (location != null){
                            pedido.setLatitud(location.getLatitude());
                            pedido.setLongitud(location.getLongitude());
                        }
                    }
                });

            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same location read as in loadPermissions, run once the user grants access; on denial or
        // cancellation only the order's modification date is refreshed.
        switch (requestCode) {

            case REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {

                        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this,new OnSuccessListener<Location>() {

                            @Override
                            public void onSuccess(Location location) {
                                if (location != null){
                                    pedido.setLatitud(location.getLatitude());
                                    pedido.setLongitud(location.getLongitude());
                                }
                            }
                        });

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                else pedido.setFechaUltModif(new Date());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Empiezo navegacion con Toolbar
        boolean res;

        // The Up button opens the item list for the same order and type instead of relying on the
        // parent declared for this activity.
        if (item.getItemId() == android.R.id.home){
            Intent intent = new Intent(this, ActivityItemsPedidoList.class);
            intent.putExtra("miPedido",pedido.get_id().longValue());
            intent.putExtra("tipoComprobantes",tipoComprobantes);
            startActivity(intent);
            res = true;
        }else{
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * Three outcomes: an empty code resets the dependent fields; a code found in the selected list
     * sets quantity 1, shows stock, loads that product's units and selects its default unit, then
     * applies the discount; a code not found also clears the code and description so the user must
     * search again.
     */
    private void setearProducto(){

        if (cpCodProducto.getText().toString().equals("")){

            cpCantidad.setText("1");
            cpExistencia.setText("0");
            cpUnidadMedida.setAdapter(null);
            cpPorcDto.setText("0");
            cpEquivalencia.setText("0");
            cpUnidades.setText("0");
            cpPrecioSugerido.setText("0");

            return;
        }

        ListaPrecio lp = (ListaPrecio) cpListaPrecios.getSelectedItem();
        Producto prod = ProductoService.getProductoFromDBbyCod(getApplicationContext(),cpCodProducto.getText().toString(),lp.getCodigo_lista());
        if (prod != null){

            prodElegido = prod;
            cpCantidad.setText("1");
            cpExistencia.setText(Utilidades.formateado(prod.getExistencia()));

            cargaUnidadesMedida();

            // The unit spinner is indexed by unit code; if the default unit is absent, index 0 is
            // used.
            cpUnidadMedida.setSelection(getUMSpinnerIndex(cpUnidadMedida,prod.getUnidad_predeterminada()));

            setearDescuento();

        }else{
            cpCodProducto.setText("");
            cpDesProducto.setText("");
            cpCantidad.setText("1");
            cpExistencia.setText("0");
            cpUnidadMedida.setAdapter(null);
            cpPorcDto.setText("0");
            cpEquivalencia.setText("0");
            cpUnidades.setText("0");
            cpPrecioSugerido.setText("0");
        }
    }

    /**
     * Obtiene el maximo porcentaje de descuento disponible para la combinacion
     * (Producto, Lista, Cliente, Vendedor, Zona, Unidad de Medida y Cantidad)
     * @return Maximo porcentaje de Descuento disponible
     */

    private Float obtenerDescuento() {
        ListaPrecio lp = (ListaPrecio) cpListaPrecios.getSelectedItem();
        UnidadMedidaProducto um = (UnidadMedidaProducto) cpUnidadMedida.getSelectedItem();
        // The discount is looked up by the base-unit count shown in cpUnidades, not by the
        // quantity in the chosen unit, so 3 boxes of 12 are checked as 36.
        String cant = cpUnidades.getText().toString();

        Float desc = 0F;

        // Without a product, a real list or a unit, the discount stays 0, which actualizarPrecios
        // also uses as the ceiling for manual discounts.
        if (prodElegido != null && lp != null && um != null){
            desc = PromocionService.calcularDescuento(getApplicationContext(),prodElegido.getCodigo_producto(),lp.getCodigo_lista(), pedido.getCliente().getCodigo_cliente(), pedido.getCodigo_vendedor(),pedido.getCliente().getIdZona(), um.getCodigo_um(),cant); // le paso el codigo de vendedor y la zona
        }


        return desc;
    }

    /**
     * The seller code is read again here; without it the login screen is opened but this screen
     * stays open and the discount field is left untouched.
     */
    private void setearDescuento(){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usuarioLogeado = sharedPref.getString("codigo_vendedor", null);
        if (usuarioLogeado == null){
            Toast.makeText(ActivityCrearItemPedido.this, "Debe iniciar sesión!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
        }
        else{
            // With the preference on (default 1) the maximum available discount is filled in,
            // replacing any value the user typed; otherwise the field is set to 0.
            Integer muestraDesc = sharedPref.getInt("config_muestraDesc",1);

            if (muestraDesc == 1){
                cpPorcDto.setText(obtenerDescuento().toString());
            }
            else{
                cpPorcDto.setText("0");
            }
        }
    }

    /**
     * Returns the first unit whose code matches ignoring case, or 0 when none matches, so a
     * missing code silently selects the first unit.
     */
    private int getUMSpinnerIndex(AdapterView spinner, String codigo_um){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            UnidadMedidaProducto um = (UnidadMedidaProducto) spinner.getItemAtPosition(i);
            if (um.getCodigo().equalsIgnoreCase(codigo_um)){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Matches on each item's toString ignoring case and falls back to index 0, which is the first
     * real list, not the placeholder.
     */
    private int getSpinnerIndex(AdapterView spinner, String myString){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }

        return index;
    }

    private void cargaListaPrecios(){

        ArrayAdapter<ListaPrecio> adapter = ListaPrecioService.getListasCliente(this,pedido.getCliente().getCodigo_cliente());
        // The placeholder has an empty code and is appended last, so the final spinner position
        // always means no list chosen.
        ListaPrecio lp = new ListaPrecio("","Seleccione una Lista de Precios");
        adapter.add(lp);

        cpListaPrecios.setAdapter(adapter);
        // A count of 2 means one real list plus the placeholder, so that single list at position 0
        // is chosen. With more lists, the list from the intent is matched by its description.
        // Without one, the placeholder stays selected.
        if (cpListaPrecios.getCount() == 2){ //TODO modificar para que no utilice el getCount()
            cpListaPrecios.setSelection(0); //TODO Mejorar con un find!
        }else{
            String codLP = getIntent().getStringExtra("codlistaprecio");
            if (codLP!= null && codLP != ""){
                cpListaPrecios.setSelection(getSpinnerIndex(cpListaPrecios, ListaPrecioService.getDescLista(this,codLP)));
            }else{
                cpListaPrecios.setSelection(adapter.getCount()-1);
            }
        }

        cpListaPrecios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A real list re-runs the product lookup against it; the placeholder drops the
                // product and resets every dependent field.
                if (position != cpListaPrecios.getCount()-1){
                    setearProducto();
                }
                else{
                    prodElegido = null;
                    cpCantidad.setText("1");
                    cpExistencia.setText("0");
                    cpUnidadMedida.setAdapter(null);
                    cpPorcDto.setText("0");
                    cpEquivalencia.setText("0");
                    cpUnidades.setText("0");
                    cpPrecioSugerido.setText("0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Units come from the chosen product, so this must run only after prodElegido is set.
     */
    private void cargaUnidadesMedida(){
        ArrayAdapter<UnidadMedidaProducto> adapter = UnidadMedidaService.getUnidadesProducto(this,prodElegido.getCodigo_producto());
        cpUnidadMedida.setAdapter(adapter);
        cpUnidadMedida.setSelection(0);

        cpUnidadMedida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Changing the unit refreshes the equivalence and base units. If the quantity is
                // not a number it is reset to "1" and the units are computed from that. The
                // discount and prices follow.
                UnidadMedidaProducto um = (UnidadMedidaProducto) cpUnidadMedida.getSelectedItem();
                cpEquivalencia.setText(Utilidades.formateado(um.getEquivalencia()));

                try{
                    cpUnidades.setText(Utilidades.formateado(um.getEquivalencia()*Float.parseFloat(cpCantidad.getText().toString())));
                }catch(NumberFormatException ex){
                    cpCantidad.setText("1");
                    cpUnidades.setText(Utilidades.formateado(um.getEquivalencia()*Float.parseFloat(cpCantidad.getText().toString())));
                }
                setearDescuento();
                actualizarPrecios();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void actualizarPrecios(){

        UnidadMedidaProducto um = (UnidadMedidaProducto) cpUnidadMedida.getSelectedItem();

        // Without a product or a unit with an equivalence, all three price fields show 0 and
        // nothing else is computed.
        if (prodElegido == null || um == null || um.getEquivalencia() == null) {
            cpPrecioSugerido.setText("0");
            cpPrecioUnitario.setText("0");
            cpSubtotal.setText("0");
            return;
        }
        // An unparseable quantity keeps the default of 1 for the price calculation.
        Float porc, precio, cantidad = 1F;

        try{
            cantidad = Float.parseFloat(cpCantidad.getText().toString());
        }catch(NumberFormatException e) {
            e.printStackTrace();
        }

        Float precioInicial = prodElegido.getPrecio();
        Float indice = prodElegido.getIndice_frac();

        // Si la cantidad no es multiplo del indice de fraccionamiento, se aplica el coeficiente de fraccionamiento
        if ((cantidad * um.getEquivalencia() % indice) != 0){
            precioInicial = precioInicial * (prodElegido.getCoeficiente_frac() / 100 + 1);
        }

        try{
            porc = Float.parseFloat(cpPorcDto.getText().toString());
        }catch(NumberFormatException e) {
            porc = 0F;
            e.printStackTrace();
        }

        // A discount above the maximum from obtenerDescuento is rejected. Resetting the field to
        // "0.0" fires the discount watcher, which recomputes the prices with 0 while this call
        // finishes with porc 0 too.
        if (porc > obtenerDescuento()){
            Toast.makeText(ActivityCrearItemPedido.this, "El % de descuento seleccionado no es aplicable", Toast.LENGTH_LONG).show();
            cpPorcDto.setText("0.0");
            porc = 0F;
            cpPorcDto.selectAll();
        }



        // Prices here are per unit of measure. For price 100, equivalence 12, 10% and quantity 2:
        // discount per unit 120, price 1080, total discount 240.
        descuento = precioInicial * um.getEquivalencia() * porc / 100;
        precio = precioInicial * um.getEquivalencia() - descuento ;
        descuento = descuento * cantidad;
        // Only comprobante types 1 and 3 get IVA as a percentage of the unit-of-measure price,
        // plus the internal tax of one unit of measure (the subtotal multiplies by the quantity).
        // For example, 114 at 21% IVA adds 23.94.
        if (pedido.getTipo_comprobante() == 3 || pedido.getTipo_comprobante() == 1) //Agregar al precio el IVA y el impuesto interno
        {
            precio += (precio * prodElegido.getAlicuota_iva() / 100) + (prodElegido.getImpuesto_interno()*um.getEquivalencia());
        }
        // Per-base-unit price, e.g. 1080 / 12 = 90; the subtotal is the per-unit-of-measure price
        // times the quantity, 1080 × 2 = 2160.
        Float precioUnitario = precio / um.getEquivalencia();

        cpPrecioSugerido.setText(Utilidades.formateado(precio));
        cpPrecioUnitario.setText(Utilidades.formateado(precioUnitario));
        cpSubtotal.setText(Utilidades.formateado(precio * cantidad));

    }

    private String codProducto;
    private String desProducto;

    /**
     * Parses each field with a fallback: an empty quantity gives 0, which fails validation, while
     * unparseable text gives 1. The discount, units, stock and suggested price fall back to 0. The
     * item uses the descuento field left by the last actualizarPrecios run.
     */
    public void agregarProducto(View view){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Boolean verificaExistencias = sharedPref.getBoolean("verifica_existencias", false);

        ListaPrecio lp = (ListaPrecio) cpListaPrecios.getSelectedItem();
        UnidadMedidaProducto um = (UnidadMedidaProducto) cpUnidadMedida.getSelectedItem();
        Float cantidad = 0F;
        Float porc;

        try{
            if (!cpCantidad.getText().toString().isEmpty()){
                cantidad = Float.parseFloat(cpCantidad.getText().toString());
            }
        }catch(NumberFormatException e)
        {
            cantidad = 1F;
        }

        try{
            porc = Float.parseFloat(cpPorcDto.getText().toString());
        }catch(NumberFormatException e) {
            porc = 0F;
        }

        Float unidades;
        try{
            unidades = Float.parseFloat(cpUnidades.getText().toString());
        }catch(NumberFormatException e) {
            unidades = 0F;
        }

        Float existencia;
        try{
            existencia = Float.parseFloat(cpExistencia.getText().toString());
        }catch(NumberFormatException e) {
            existencia = 0F;
        }

        Float precioSug;
        try{
            precioSug = Float.parseFloat(cpPrecioSugerido.getText().toString());
        }catch(NumberFormatException e) {
            precioSug = 0F;
        }

        if (prodElegido != null && prodElegido.getCodigo_producto() != "" && lp.getCodigo_lista() != "" && cantidad != 0 && um != null){

            // Stock is compared in base units, and only when the "verifica_existencias" preference
            // is on; the dialog leaves the item unsaved.
            if (verificaExistencias && unidades > existencia){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Si desea proceder sin controlar existencias debe cambiar la configuración.")
                        .setTitle("Las unidades superan las existencias!");

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else{

                PedidoItem item = new PedidoItem(lp,prodElegido,cantidad,um,porc,descuento,precioSug);
                // The previous total is kept so the credit check measures only the increase this
                // item causes.
                Float totalAnt = pedido.getTotal();

                //Primero agrego el item y netiao el pedido
                pedido.addItem(item);
                pedido.neteaPedido();

                //Si la cantidad del pedido es mayor a la cantidad disponible, no permitir agregar el item.
                if (pedido.getTotal() > pedido.getCliente().getDisponible()+totalAnt && pedido.getTipo_comprobante() < 2){ //Si el tipo es menor a 2 ==> es un pedido
                    Toast.makeText(ActivityCrearItemPedido.this, "El monto disponible de este cliente es insuficiente para agregar este producto", Toast.LENGTH_LONG).show();
                    pedido.removeItem(item);
                    pedido.neteaPedido();
                }else{
                    //Actualizo el disponible del cliente
                    if (pedido.getTipo_comprobante() < 2){
                        // Available credit drops by the increase: with a new total of 1300, 500 -
                        // 1300 + 1000 leaves 200.
                        Float nuevoDisponible = pedido.getCliente().getDisponible()-pedido.getTotal()+totalAnt;
                        pedido.getCliente().setDisponible(nuevoDisponible);
                    }

                    //Agrego el item a la BD.
                    pedido.saveItemToDB(getApplicationContext(),item);

                    // After saving, the item list for the same order is opened; this activity is
                    // not finished.
                    Intent intent = new Intent(this, ActivityItemsPedidoList.class);
                    intent.putExtra("miPedido",pedido.get_id().longValue());
                    intent.putExtra("tipoComprobantes",tipoComprobantes);

                    startActivity(intent);
                }
            }
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Verifique los datos cargados. El producto, la lista de precios, la cantidad y la unidad de medida son datos requeridos.")
                    .setTitle("Datos incompletos!");

            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }


    }

    /**
     * Float.toString writes values like "2.0", and setting the text fires the quantity watcher,
     * which refreshes units, discount and prices.
     */
    public void decrment(View view) {

        if (cpCantidad.getText().toString().isEmpty()) cpCantidad.setText("0");
        Float cant;
        try{
            cant = Float.parseFloat(cpCantidad.getText().toString());
        }catch(NumberFormatException e)  {
            cant = 0F;
        }
        cant--;
        // The quantity never goes below 0. An empty field or unparseable text is treated as 0.
        if (cant < 0)
            cant = 0F;

        cpCantidad.setText(cant.toString());
    }

    /**
     * There is no upper bound on the quantity; unparseable text counts as 0, so one press gives
     * "1.0".
     */
    public void increment(View view) {

        if (cpCantidad.getText().toString() == "") cpCantidad.setText("0");
        Float cant;
        try{
            cant = Float.parseFloat(cpCantidad.getText().toString());
        }catch(NumberFormatException e)  {
            cant = 0F;
        }
        cant++;
        cpCantidad.setText(cant.toString());
    }

    public void buscarProducto(View view){

        ListaPrecio lp = (ListaPrecio) cpListaPrecios.getSelectedItem();
        int pos = cpListaPrecios.getSelectedItemPosition();
        // The last position is the placeholder list, so the product selector opens only for a real
        // list, whose code it receives to show that list's products.
        if (pos != cpListaPrecios.getCount()-1){ //TODO Arreglar para q no usar el cpListaPrecios.getCount()

            Intent intent = new Intent(this, ActivityListaProductosSelector.class);
            intent.putExtra("miPedido",pedido.get_id().longValue());
            intent.putExtra("tipoComprobantes",tipoComprobantes);
            intent.putExtra("codlistaprecio",lp.getCodigo_lista());
            startActivity(intent);
        }
        else{
            Toast.makeText(ActivityCrearItemPedido.this, "Debe elegir primero una lista de precios", Toast.LENGTH_LONG).show();
        }
    }

}
