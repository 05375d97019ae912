/*
 * Holds one user's account, seller, company, company settings and billing fields as a plain
 * serializable object read and written through getters and setters. The constructor fills fifteen
 * of the seventeen fields, while dispositivo_habilitado and config_empresa stay null until their
 * setters are called. Every numeric field is a boxed Integer, so any of them can be null.
 */
package com.cytara.mobile.model;

import java.io.Serializable;

/**
 * Being Serializable, every non-transient field is written when an instance is serialized,
 * including contrasenia and clave_acceso.
 */
public class User implements Serializable {

    private Integer user_id;
    private String username;
    /**
     * Both credential fields are plain Strings set by the constructor and the setters, with no
     * other handling in this class.
     */
    private String contrasenia;
    private String clave_acceso;

    // Vendedor
    private String codigo_vendedor;
    private String nombre_vendedor;
    private String email;

    // Empresa
    private Integer empresa_id;
    private String nombre_empresa;

    /**
     * The constructor does not set this field, so it stays null until setDispositivo_habilitado is
     * called.
     */
    private Integer dispositivo_habilitado;

    // Config Empresa
    private Integer config_muestraDesc;
    private Integer modulo_facturacion;

    // Facturacion
    private String cond_iva;
    private String cuit;
    private String iibb;
    private String fecha_inicio_actividad;

    /**
     * The constructor does not set this field, so getConfig_empresa returns null until
     * setConfig_empresa is called.
     */
    private String config_empresa;

    /**
     * The parameter order differs from the field order: the seller code, name and email come
     * before contrasenia and clave_acceso. Because these are all Strings, swapped arguments still
     * compile, and each value is then silently stored in the wrong field.
     */
    public User(Integer user_id, String username, String codigo_vendedor, String nombre_vendedor, String email, String contrasenia, String clave_acceso, Integer empresa_id, String nombre_empresa, Integer config_muestraDesc, Integer modulo_facturacion, String cond_iva, String cuit, String iibb, String fecha_inicio_actividad) {
        this.user_id = user_id;
        this.username = username;
        this.contrasenia = contrasenia;
        this.clave_acceso = clave_acceso;
        this.codigo_vendedor = codigo_vendedor;
        this.nombre_vendedor = nombre_vendedor;
        this.email = email;
        this.empresa_id = empresa_id;
        this.nombre_empresa = nombre_empresa;
        this.config_muestraDesc = config_muestraDesc;
        this.modulo_facturacion = modulo_facturacion;
        this.cond_iva = cond_iva;
        this.cuit = cuit;
        this.iibb = iibb;
        this.fecha_inicio_actividad = fecha_inicio_actividad;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns null for any instance built only through the constructor.
     */
    public Integer getDispositivo_habilitado() {
        return dispositivo_habilitado;
    }

    public void setDispositivo_habilitado(Integer dispositivo_habilitado) {
        this.dispositivo_habilitado = dispositivo_habilitado;
    }

    public Integer getConfig_muestraDesc() {
        return config_muestraDesc;
    }

    public void setConfig_muestraDesc(Integer config_muestraDesc) {
        this.config_muestraDesc = config_muestraDesc;
    }

    public Integer getModulo_facturacion() {
        return modulo_facturacion;
    }

    public void setModulo_facturacion(Integer modulo_facturacion) {
        this.modulo_facturacion = modulo_facturacion;
    }

    public String getConfig_empresa() {
        return config_empresa;
    }

    public void setConfig_empresa(String config_empresa) {
        this.config_empresa = config_empresa;
    }

    public String getContrasenia() {
        return contrasenia;
    }

    public void setContrasenia(String contrasenia) {
        this.contrasenia = contrasenia;
    }

    public String getClave_acceso() {
        return clave_acceso;
    }

    public void setClave_acceso(String clave_acceso) {
        this.clave_acceso = clave_acceso;
    }

    public String getCodigo_vendedor() {
        return codigo_vendedor;
    }

    public void setCodigo_vendedor(String codigo_vendedor) {
        this.codigo_vendedor = codigo_vendedor;
    }

    public Integer getEmpresa_id() {
        return empresa_id;
    }

    public void setEmpresa_id(Integer empresa_id) {
        this.empresa_id = empresa_id;
    }

    public String getNombre_empresa() {
        return nombre_empresa;
    }

    public void setNombre_empresa(String nombre_empresa) {
        this.nombre_empresa = nombre_empresa;
    }

    public String getNombre_vendedor() {
        return nombre_vendedor;
    }

    public void setNombre_vendedor(String nombre_vendedor) {
        this.nombre_vendedor = nombre_vendedor;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCond_iva() {
        return cond_iva;
    }

    public void setCond_iva(String cond_iva) {
        this.cond_iva = cond_iva;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getIibb() {
        return iibb;
    }

    public void setIibb(String iibb) {
        this.iibb = iibb;
    }

    public String getFecha_inicio_actividad() {
        return fecha_inicio_actividad;
    }

    public void setFecha_inicio_actividad(String fecha_inicio_actividad) {
        this.fecha_inicio_actividad = fecha_inicio_actividad;
    }
}
