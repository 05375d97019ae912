/*
 * STAND-IN for the company's server: a small working replacement, not the real server.
 *
 * The app talks to the company's server at Utilidades.serverURL + "/x.php" (form-encoded POST,
 * JSON answers, the body "401" when the login fields do not match). No machine here can reach
 * that server, so runs and tests start this one on 127.0.0.1 and set Utilidades.serverURL to
 * getUrlBase(). Every answer is computed from the data file given at start (datos.json beside this
 * file) and from the request; the documents uploaded are kept in memory.
 *
 * Start: ServidorVentas.iniciar(rutaDatos, puerto) (puerto 0 = a free port), or main(rutaDatos,
 * puerto) from the command line.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorVentas {

    // Claves que lee el saveToDBfromJSON de cada modelo de la app
    private static final String[] CAMPOS_SUCURSAL = {"codigo_cliente", "codigo_sucursal", "razon_social", "direccion", "localidad", "cuit", "telefono"};
    private static final String[] CAMPOS_CLIENTE = {"codigo_cliente", "razon_social", "disponible", "tipo_comprobante", "percepciones", "saldo1", "saldo2", "cond_iva", "idZona", "direccion", "localidad", "cuit", "telefono", "vencimiento_reba"};
    private static final String[] CAMPOS_LISTA_PRECIO = {"codigo_lista", "descripcion"};
    private static final String[] CAMPOS_LISTA_PRECIO_CLIENTE = {"codigo_lista", "codigo_cliente"};
    private static final String[] CAMPOS_PRECIO = {"codigo_lista", "codigo_producto", "precio"};
    private static final String[] CAMPOS_UM = {"codigo_um", "nombre"};
    private static final String[] CAMPOS_UM_PRODUCTO = {"codigo_um", "codigo_producto", "equivalencia"};
    private static final String[] CAMPOS_PRODUCTO = {"codigo_producto", "alternativo", "descripcion", "existencia", "unidad_predeterminada", "alicuota_iva", "impuesto_interno", "desc_max_permitido", "indice_frac", "coeficiente_frac"};
    private static final String[] CAMPOS_PROMOCION = {"id", "codigo_producto", "idPromocion", "idVendedor", "idCliente", "idLista", "hasta", "cantidad_minima", "bonificacion", "idZona", "codigo_um", "unidad_excluyente"};
    private static final String[] CAMPOS_PROMOCION_CLIENTE = {"id", "idPromocionCliente", "idPromocion", "codigo_cliente"};
    private static final String[] CAMPOS_PROMOCION_LISTA = {"id", "idPromocionLista", "idPromocion", "codigo_lista"};
    private static final String[] CAMPOS_PROMOCION_VENDEDOR = {"id", "idPromocionVendedor", "idPromocion", "codigo_vendedor"};
    private static final String[] CAMPOS_PROMOCION_ZONA = {"id", "idPromocionZona", "idPromocion", "idZona"};
    private static final String[] CAMPOS_BANCO_PROPIO = {"_id", "descripcion"};
    private static final String[] CAMPOS_RETENCION = {"_id", "descripcion"};
    private static final String[] CAMPOS_BANCO_TERCEROS = {"_id", "codigo", "sucursal", "codigo_postal", "descripcion"};
    private static final String[] CAMPOS_NOVEDAD = {"_id", "codigo_novedad", "titulo", "descripcion", "vigencia_desde", "vigencia_hasta"};

    private static final String NO_AUTORIZADO = "401";

    private static final Set<String> RUTAS = new HashSet<>(Arrays.asList(
            "/login.php", "/getclientes.php", "/getsucursales.php", "/getlistaspreciosclientes.php",
            "/getlistasprecios.php", "/getprecios.php", "/getum.php", "/getumproducto.php", "/getproductos.php",
            "/getpromos.php", "/getpromoscliente.php", "/getpromoslista.php", "/getpromosvendedor.php",
            "/getpromoszona.php", "/getbancospropios.php", "/getretenciones.php", "/getbancosterceros.php",
            "/getnovedades.php", "/insertpedidos.php", "/insertcobranzas.php"));

    private final JsonObject datos;
    private final HttpServer server;
    private final ExecutorService ejecutor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final List<DocumentoRecibido> pedidosRecibidos = new ArrayList<>();
    private final List<DocumentoRecibido> cobranzasRecibidas = new ArrayList<>();
    /** La descripción del equipo del último pedido que la trajo. */
    private volatile String ultimoDispositivo;

    /**
     * Un pedido (o factura, remito) o una cobranza tal como llegó: sus columnas, sus items y
     * quién lo mandó.
     */
    public static class DocumentoRecibido {
        private final long id;
        private final Map<String, String> campos;
        private final List<Map<String, String>> items;
        private final String usuario;

        DocumentoRecibido(long id, Map<String, String> campos, List<Map<String, String>> items, String usuario) {
            this.id = id;
            this.campos = campos;
            this.items = items;
            this.usuario = usuario;
        }

        /** El _id que el documento tiene en la app. */
        public long getId() { return id; }
        /** Una columna del documento, como texto. */
        public String getCampo(String nombre) { return campos.get(nombre); }
        public List<Map<String, String>> getItems() { return items; }
    }

    private ServidorVentas(JsonObject datos, int puerto) throws IOException {
        this.datos = datos;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
        this.ejecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-ventas");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(ejecutor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                atender(exchange);
            }
        });
        server.start();
    }

    /**
     * Lee el archivo de datos y arranca el servidor en 127.0.0.1:puerto (0 = un puerto libre).
     */
    public static ServidorVentas iniciar(String rutaDatos, int puerto) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(rutaDatos)), StandardCharsets.UTF_8)) {
            JsonObject datos = new JsonParser().parse(reader).getAsJsonObject();
            return new ServidorVentas(datos, puerto);
        } catch (IOException e) {
            throw new UncheckedIOException("No se pudo iniciar el servidor con " + rutaDatos, e);
        }
    }

    public int getPuerto() {
        return server.getAddress().getPort();
    }

    /** La dirección que va en Utilidades.serverURL, sin barra final. */
    public String getUrlBase() {
        return "http://127.0.0.1:" + getPuerto();
    }

    public void detener() {
        server.stop(0);
        ejecutor.shutdownNow();
    }

    /** Pedidos, facturas y remitos recibidos por /insertpedidos.php, en orden de llegada. */
    public List<DocumentoRecibido> getPedidosRecibidos() {
        synchronized (pedidosRecibidos) {
            return new ArrayList<>(pedidosRecibidos);
        }
    }

    /** Cobranzas y otros cobros recibidos por /insertcobranzas.php, en orden de llegada. */
    public List<DocumentoRecibido> getCobranzasRecibidas() {
        synchronized (cobranzasRecibidas) {
            return new ArrayList<>(cobranzasRecibidas);
        }
    }

    public String getUltimoDispositivo() {
        return ultimoDispositivo;
    }

    /**
     * Args: ruta del archivo de datos (por omisión stubs/servidor/datos.json) y puerto (por
     * omisión 8080). Queda atendiendo hasta que se corta el proceso.
     */
    public static void main(String[] args) throws InterruptedException {
        String ruta = args.length > 0 ? args[0] : "stubs/servidor/datos.json";
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        final ServidorVentas servidor = iniciar(ruta, puerto);
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::detener));
        System.out.println("Servidor de ventas (stand-in) atendiendo en " + servidor.getUrlBase() + " con los datos de " + ruta);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ atención de pedidos HTTP

    private void atender(HttpExchange exchange) throws IOException {
        String ruta = exchange.getRequestURI().getPath();
        int estado = 200;
        String respuesta;
        try {
            Map<String, String> params = leerParametros(exchange);
            if (params.containsKey("dispositivo")) {
                ultimoDispositivo = params.get("dispositivo");
            }
            JsonObject vendedor = autenticar(params);
            if (!RUTAS.contains(ruta)) {
                estado = 404;
                respuesta = "Recurso no encontrado: " + ruta;
            } else if (vendedor == null) {
                respuesta = NO_AUTORIZADO;
            } else {
                respuesta = gson.toJson(responder(ruta, params, vendedor));
            }
        } catch (Exception e) {
            estado = 500;
            respuesta = "Error: " + e;
        }
        System.out.println("[servidor] " + ruta + " -> " + estado + " " + (respuesta.length() > 80 ? respuesta.substring(0, 80) + "..." : respuesta));

        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        boolean esJson = estado == 200 && !NO_AUTORIZADO.equals(respuesta);
        exchange.getResponseHeaders().set("Content-Type", (esJson ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(estado, cuerpo.length);
        OutputStream os = exchange.getResponseBody();
        os.write(cuerpo);
        os.close();
    }

    /** Los parámetros de la URL y del cuerpo application/x-www-form-urlencoded (UTF-8). */
    private static Map<String, String> leerParametros(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        agregarParametros(params, exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bloque = new byte[8192];
        int leidos;
        while ((leidos = in.read(bloque)) != -1) {
            buffer.write(bloque, 0, leidos);
        }
        agregarParametros(params, new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        return params;
    }

    private static void agregarParametros(Map<String, String> params, String texto) throws IOException {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            params.put(URLDecoder.decode(clave, "UTF-8"), URLDecoder.decode(valor, "UTF-8"));
        }
    }

    /**
     * El vendedor cuyos usuario, passusuario (SHA-1 de su clave), empresa_id y empresa_pass
     * coinciden con los enviados; null si alguno falta o no coincide. En las descargas, un
     * codigo_vendedor enviado tiene que ser el del vendedor.
     */
    private JsonObject autenticar(Map<String, String> params) {
        JsonObject empresa = datos.getAsJsonObject("empresa");
        if (!texto(empresa, "empresa_id").equals(params.get("empresa_id"))
                || !texto(empresa, "empresa_pass").equals(params.get("empresa_pass"))) {
            return null;
        }
        String usuario = params.get("usuario");
        String passusuario = params.get("passusuario");
        if (usuario == null || passusuario == null) {
            return null;
        }
        for (JsonObject vendedor : tabla("vendedores")) {
            if (usuario.equals(texto(vendedor, "usuario")) && passusuario.equals(sha1(texto(vendedor, "clave")))) {
                String codigo = params.get("codigo_vendedor");
                if (codigo != null && !codigo.equals(texto(vendedor, "codigo_vendedor"))) {
                    return null;
                }
                return vendedor;
            }
        }
        return null;
    }

    private JsonElement responder(String ruta, Map<String, String> params, JsonObject vendedor) {
        String codigoVendedor = texto(vendedor, "codigo_vendedor");
        switch (ruta) {
            case "/login.php":
                return login(vendedor);
            case "/getclientes.php":
                return copiar(clientesDe(codigoVendedor), CAMPOS_CLIENTE);
            case "/getsucursales.php":
                return copiar(filtrar(tabla("sucursales"), "codigo_cliente", codigos(clientesDe(codigoVendedor), "codigo_cliente")), CAMPOS_SUCURSAL);
            case "/getlistaspreciosclientes.php":
                return copiar(listasClientesDe(codigoVendedor), CAMPOS_LISTA_PRECIO_CLIENTE);
            case "/getlistasprecios.php":
                return copiar(filtrar(tabla("listas_precios"), "codigo_lista", codigos(listasClientesDe(codigoVendedor), "codigo_lista")), CAMPOS_LISTA_PRECIO);
            case "/getprecios.php":
                return copiar(filtrar(tabla("precios"), "codigo_lista", codigos(listasClientesDe(codigoVendedor), "codigo_lista")), CAMPOS_PRECIO);
            case "/getum.php":
                return copiar(tabla("unidades_medida"), CAMPOS_UM);
            case "/getumproducto.php":
                return copiar(tabla("unidades_medida_producto"), CAMPOS_UM_PRODUCTO);
            case "/getproductos.php":
                return copiar(tabla("productos"), CAMPOS_PRODUCTO);
            case "/getpromos.php":
                return promociones(codigoVendedor);
            case "/getpromoscliente.php":
                return copiar(filtrar(filtrar(tabla("promociones_cliente"), "idPromocion", idsPromociones(codigoVendedor)),
                        "codigo_cliente", codigos(clientesDe(codigoVendedor), "codigo_cliente")), CAMPOS_PROMOCION_CLIENTE);
            case "/getpromoslista.php":
                return copiar(filtrar(tabla("promociones_lista"), "idPromocion", idsPromociones(codigoVendedor)), CAMPOS_PROMOCION_LISTA);
            case "/getpromosvendedor.php":
                return copiar(filtrar(filtrar(tabla("promociones_vendedor"), "idPromocion", idsPromociones(codigoVendedor)),
                        "codigo_vendedor", Collections.singleton(codigoVendedor)), CAMPOS_PROMOCION_VENDEDOR);
            case "/getpromoszona.php":
                return copiar(filtrar(tabla("promociones_zona"), "idPromocion", idsPromociones(codigoVendedor)), CAMPOS_PROMOCION_ZONA);
            case "/getbancospropios.php":
                return copiar(tabla("bancos_propios"), CAMPOS_BANCO_PROPIO);
            case "/getretenciones.php":
                return copiar(tabla("retenciones"), CAMPOS_RETENCION);
            case "/getbancosterceros.php":
                return copiar(tabla("bancos_terceros"), CAMPOS_BANCO_TERCEROS);
            case "/getnovedades.php":
                return novedades(params.get("ultimo_id"));
            case "/insertpedidos.php":
                return recibir(params.get("pedidosJSON"), pedidosRecibidos, vendedor);
            case "/insertcobranzas.php":
                return recibir(params.get("cobranzasJSON"), cobranzasRecibidas, vendedor);
            default:
                throw new IllegalArgumentException(ruta);
        }
    }

    // ------------------------------------------------------------------ respuestas

    /** Lo que leen UserService.importarDeJSON y Utilidades.importarConfigDeJSON. */
    private JsonObject login(JsonObject vendedor) {
        JsonObject empresa = datos.getAsJsonObject("empresa");
        JsonObject usuario = new JsonObject();
        copiarCampos(vendedor, usuario, "_id", "codigo_vendedor", "nombre_vendedor", "email", "dispositivo_habilitado");
        copiarCampos(empresa, usuario, "nombre_empresa", "config_muestraDesc", "modulo_facturacion", "cond_iva", "cuit", "iibb",
                "fecha_inicio_actividad", "configuracion_empresa",
                "version_sugerida_cod", "version_sugerida", "version_soportada_cod", "version_soportada");
        return usuario;
    }

    private List<JsonObject> clientesDe(String codigoVendedor) {
        return filtrar(tabla("clientes"), "codigo_vendedor", Collections.singleton(codigoVendedor));
    }

    private List<JsonObject> listasClientesDe(String codigoVendedor) {
        return filtrar(tabla("listas_precios_clientes"), "codigo_cliente", codigos(clientesDe(codigoVendedor), "codigo_cliente"));
    }

    /** Las promociones para todos los vendedores (idVendedor -1) y las que nombran a este. */
    private List<JsonObject> promocionesDe(String codigoVendedor) {
        Set<String> propias = codigos(filtrar(tabla("promociones_vendedor"), "codigo_vendedor", Collections.singleton(codigoVendedor)), "idPromocion");
        List<JsonObject> resultado = new ArrayList<>();
        for (JsonObject promo : tabla("promociones")) {
            if ("-1".equals(texto(promo, "idVendedor")) || propias.contains(texto(promo, "idPromocion"))) {
                resultado.add(promo);
            }
        }
        return resultado;
    }

    private Set<String> idsPromociones(String codigoVendedor) {
        return codigos(promocionesDe(codigoVendedor), "idPromocion");
    }

    /** Cada promoción con la equivalencia de su unidad para su producto (la app la multiplica por cantidad_minima). */
    private JsonArray promociones(String codigoVendedor) {
        JsonArray resultado = new JsonArray();
        for (JsonObject promo : promocionesDe(codigoVendedor)) {
            JsonObject fila = new JsonObject();
            copiarCampos(promo, fila, CAMPOS_PROMOCION);
            String equivalencia = "1";
            for (JsonObject ump : tabla("unidades_medida_producto")) {
                if (texto(ump, "codigo_producto").equals(texto(promo, "codigo_producto"))
                        && texto(ump, "codigo_um").equals(texto(promo, "codigo_um"))) {
                    equivalencia = texto(ump, "equivalencia");
                }
            }
            fila.addProperty("equivalencia", equivalencia);
            resultado.add(fila);
        }
        return resultado;
    }

    /** Las novedades con _id mayor que el ultimo_id que la app ya tiene. */
    private JsonArray novedades(String ultimoId) {
        long ultimo;
        try {
            ultimo = Long.parseLong(ultimoId.trim());
        } catch (RuntimeException e) {
            ultimo = 0;
        }
        List<JsonObject> nuevas = new ArrayList<>();
        for (JsonObject novedad : tabla("novedades")) {
            if (Long.parseLong(texto(novedad, "_id")) > ultimo) {
                nuevas.add(novedad);
            }
        }
        return copiar(nuevas, CAMPOS_NOVEDAD);
    }

    /**
     * Lee el arreglo de documentos que mandan PedidoService/CobranzaService.composeJSONfromSQLite
     * (valores de texto, "_id" de la app, "items" con el arreglo de items como texto JSON), guarda
     * cada uno que puede leer y responde [{"id": _id, "status": "yes"|"no"}, ...].
     */
    private JsonArray recibir(String json, List<DocumentoRecibido> destino, JsonObject vendedor) {
        if (json == null) {
            throw new IllegalArgumentException("falta el parámetro con los documentos");
        }
        JsonArray documentos = new JsonParser().parse(json).getAsJsonArray();
        JsonArray respuesta = new JsonArray();
        for (JsonElement elemento : documentos) {
            JsonObject estado = new JsonObject();
            JsonElement idApp = elemento.isJsonObject() ? elemento.getAsJsonObject().get("_id") : null;
            estado.add("id", idApp != null && idApp.isJsonPrimitive() ? idApp : JsonNull.INSTANCE);
            DocumentoRecibido documento = leerDocumento(elemento, vendedor);
            if (documento != null) {
                synchronized (destino) {
                    // Un documento que vuelve a llegar (la respuesta anterior se perdió) reemplaza al guardado
                    for (int i = 0; i < destino.size(); i++) {
                        if (destino.get(i).getId() == documento.getId() && destino.get(i).usuario.equals(documento.usuario)) {
                            destino.remove(i);
                            break;
                        }
                    }
                    destino.add(documento);
                }
            }
            estado.addProperty("status", documento != null ? "yes" : "no");
            respuesta.add(estado);
        }
        return respuesta;
    }

    /** El documento, o null si no se puede leer (sin _id entero, items que no son un arreglo JSON de objetos...). */
    private DocumentoRecibido leerDocumento(JsonElement elemento, JsonObject vendedor) {
        try {
            if (!elemento.isJsonObject()) {
                return null;
            }
            JsonObject objeto = elemento.getAsJsonObject();
            Map<String, String> campos = camposDeTexto(objeto, "items");
            if (campos == null || campos.get("_id") == null) {
                return null;
            }
            long id = Long.parseLong(campos.get("_id").trim());
            JsonElement itemsTexto = objeto.get("items");
            if (itemsTexto == null || !itemsTexto.isJsonPrimitive() || !itemsTexto.getAsJsonPrimitive().isString()) {
                return null;
            }
            JsonElement itemsJson = new JsonParser().parse(itemsTexto.getAsString());
            if (!itemsJson.isJsonArray()) {
                return null;
            }
            List<Map<String, String>> items = new ArrayList<>();
            for (JsonElement item : itemsJson.getAsJsonArray()) {
                Map<String, String> camposItem = item.isJsonObject() ? camposDeTexto(item.getAsJsonObject(), null) : null;
                if (camposItem == null) {
                    return null;
                }
                items.add(camposItem);
            }
            return new DocumentoRecibido(id, campos, items, texto(vendedor, "usuario"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Los valores del objeto como texto (null queda null); null si alguno es un objeto o arreglo. */
    private static Map<String, String> camposDeTexto(JsonObject objeto, String salvo) {
        Map<String, String> campos = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : objeto.entrySet()) {
            if (e.getKey().equals(salvo)) {
                continue;
            }
            JsonElement valor = e.getValue();
            if (valor.isJsonNull()) {
                campos.put(e.getKey(), null);
            } else if (valor.isJsonPrimitive()) {
                campos.put(e.getKey(), valor.getAsString());
            } else {
                return null;
            }
        }
        return campos;
    }

    // ------------------------------------------------------------------ datos

    private List<JsonObject> tabla(String nombre) {
        List<JsonObject> filas = new ArrayList<>();
        JsonElement tabla = datos.get(nombre);
        if (tabla != null && tabla.isJsonArray()) {
            for (JsonElement fila : tabla.getAsJsonArray()) {
                filas.add(fila.getAsJsonObject());
            }
        }
        return filas;
    }

    private static List<JsonObject> filtrar(List<JsonObject> filas, String campo, Set<String> valores) {
        List<JsonObject> resultado = new ArrayList<>();
        for (JsonObject fila : filas) {
            if (valores.contains(texto(fila, campo))) {
                resultado.add(fila);
            }
        }
        return resultado;
    }

    private static Set<String> codigos(List<JsonObject> filas, String campo) {
        Set<String> resultado = new HashSet<>();
        for (JsonObject fila : filas) {
            resultado.add(texto(fila, campo));
        }
        return resultado;
    }

    private static JsonArray copiar(List<JsonObject> filas, String[] campos) {
        JsonArray resultado = new JsonArray();
        for (JsonObject fila : filas) {
            JsonObject copia = new JsonObject();
            copiarCampos(fila, copia, campos);
            resultado.add(copia);
        }
        return resultado;
    }

    private static void copiarCampos(JsonObject origen, JsonObject destino, String... campos) {
        for (String campo : campos) {
            if (origen.has(campo)) {
                destino.add(campo, origen.get(campo));
            }
        }
    }

    private static String texto(JsonObject fila, String campo) {
        JsonElement valor = fila.get(campo);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    /** Como Utilidades.AeSimpleSHA1.SHA1: SHA-1 de los bytes ISO-8859-1, en hexadecimal minúscula. */
    static String sha1(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
