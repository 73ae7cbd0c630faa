package com.proyecto.friendstimes;

import android.os.Bundle;

/**
 * Imagen del papelito (ticket): el mismo trabajo que cia, con su propio layout y un nombre de archivo
 * por cliente y factura.
 */
public class crea_papelito_img extends cia {

    @Override
    protected int layout() {
        return R.layout.activity_crea_papelito_img;
    }

    @Override
    protected String nombre_imagen(Bundle extras) {
        return extras.getString("cliente_sorteo") + extras.getString("tipo_sorteo") + "-" + extras.getString("fecha_sorteo") + ".png";
    }
}
