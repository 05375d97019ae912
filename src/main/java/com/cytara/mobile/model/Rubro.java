package com.cytara.mobile.model;

import java.io.Serializable;

/**
 * Type of Producto's rubro field. Serializable because Producto travels in Intents.
 */
public class Rubro implements Serializable {
}
