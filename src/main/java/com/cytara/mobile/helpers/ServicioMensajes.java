/*
 * An empty class with no fields or methods.
 */
package com.cytara.mobile.helpers;

public class ServicioMensajes {
}
