package com.proyecto.friendstimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppPrueba {

    @Test
    public void abrir_la_app_carga_la_web_con_el_puente() {
        assertEquals("0000", puente.trae_config("mi_id"));
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertEquals(WEB, shadowOf(wv).getLastLoadedUrl());

        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Ventas del dia");
        assertEquals("Ventas del dia", shadowOf(main.getWindow()).getTitle());

        // the WebView itself opens the site's own links, once; other sites go to the browser, without the bridge
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, WEB + "reporte"));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://otro.example/pagina"));
        assertEquals(WEB, shadowOf(wv).getLastLoadedUrl());
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://otro.example/pagina", navegador.getAction() + " " + navegador.getDataString());
    }

    @Test
    public void salir_pregunta_y_solo_SI_cierra() {
        main.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea salir de la aplicación?", shadowOf(dialogo).getMessage());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leer_un_ajuste() {
        assertEquals("72mm", puente.trae_config("tipo_impresora"));
        assertEquals("error", puente.trae_config("no_existe"));
    }

    @Test
    public void agregar_un_ajuste_y_no_pisar_uno_existente() {
        puente.actualiza_config("40", "color", "azul");
        assertEquals("azul", puente.trae_config("color"));

        puente.actualiza_config("2", "otro", "58mm");
        assertEquals("72mm", puente.trae_config("tipo_impresora"));
        assertEquals("error", puente.trae_config("otro"));
    }
}
