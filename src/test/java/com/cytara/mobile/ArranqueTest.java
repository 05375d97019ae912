/*
 * Checks that the screen returned by the inherited abrirLogin helper contains its btnIngresar
 * view.
 */
package com.cytara.mobile;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class ArranqueTest extends Prueba {

    @Test
    public void elLanzadorAbreElLogin() {
        ActivityLogin login = abrirLogin();
        assertNotNull(login.findViewById(R.id.btnIngresar));
    }
}
