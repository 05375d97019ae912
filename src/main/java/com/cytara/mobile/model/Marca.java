package com.cytara.mobile.model;

import java.io.Serializable;

/**
 * Type of Producto's marca field. Serializable because Producto travels in Intents.
 */
public class Marca implements Serializable {
}
