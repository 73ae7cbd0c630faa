package com.proyecto.friendstimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * The app's start in its host, Robolectric (README): MainActivity is built as Android would start it,
 * and this stands in for what is not here. The page: the calls in -Dllamadas, separated by ";;", each
 * "metodo|arg|arg" on the bridge Android, "atras|SI" / "atras|NO" for the back button, or
 * "guardar|descripcion=valor|..." to edit the settings screen cfga that ajustes opened and save. The printer:
 * Impresora. The scanner: it answers with -Descaneo, or cancels when that is not given.
 * AppPrueba opens the app with `web` pointed at this machine. It prints what the app shows; saved
 * images are copied to target/arranque.
 */
public class Arranque extends AppPrueba {

    private int toasts, dialogos;
    private Activity ajustes;

    @Test
    public void arrancar() throws Exception {
        System.out.println("URL cargada: " + shadowOf(wv).getLastLoadedUrl());
        pantallas(main);
        String escaneo = System.getProperty("escaneo");

        for (String llamada : System.getProperty("llamadas", "").split(";;")) {
            if (llamada.isEmpty()) continue;
            String[] partes = llamada.split("\\|", -1);
            String[] args = Arrays.copyOfRange(partes, 1, partes.length);
            for (int i = 0; i < args.length; i++) args[i] = args[i].replace("\\n", "\n");
            System.out.println("\n> " + llamada);
            if (partes[0].equals("guardar")) {
                LinearLayout lista = ajustes.findViewById(R.id.lista_config);
                for (String cambio : args) {
                    for (int i = 0; i < lista.getChildCount(); i += 2) {
                        if (((TextView) lista.getChildAt(i)).getText().toString().equals(cambio.split("=")[0])) {
                            ((EditText) lista.getChildAt(i + 1)).setText(cambio.split("=", 2)[1]);
                        }
                    }
                }
                ajustes.findViewById(R.id.btn_guardar).performClick();
                mostrar();
                continue;
            }
            if (partes[0].equals("atras")) {
                main.onBackPressed();
                mostrar();
                AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
                (args.length > 0 && args[0].equals("SI") ? dialogo.getButton(AlertDialog.BUTTON_POSITIVE)
                        : dialogo.getButton(AlertDialog.BUTTON_NEGATIVE)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("MainActivity cerrada: " + main.isFinishing());
                continue;
            }
            // the paired printer is named as the `impresora` setting is now
            Impresora impresora = new Impresora(puente.trae_config("impresora"));
            Object resultado = partes[0].equals("escanear_qr_belisario") ? escanear(escaneo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    escaneo == null ? null : new Intent().putExtra("SCAN_RESULT", escaneo)) : llamar(puente, partes[0], args);
            esperar_tareas();
            if (resultado != null) System.out.println("devuelve: " + resultado);
            mostrar();
            String impreso = impresora.recibido(puente.trae_config("encoding"));
            if (!impreso.isEmpty()) {
                System.out.println("impresora recibio:\n" + impreso);
            }
            pantallas(main);
        }
    }

    private static Object llamar(Object puente, String metodo, String... args) throws Exception {
        for (Method m : puente.getClass().getMethods()) {
            if (m.getName().equals(metodo) && m.getParameterCount() == args.length) {
                return m.invoke(puente, (Object[]) args);
            }
        }
        throw new IllegalArgumentException("el puente Android no tiene " + metodo + " con " + args.length + " argumentos");
    }

    private void mostrar() {
        List<Toast> lista = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < lista.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(lista.get(toasts)), "text"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogos < dialogs.size(); dialogos++) {
            if (dialogs.get(dialogos) instanceof AlertDialog) {
                System.out.println("dialogo: " + shadowOf((AlertDialog) dialogs.get(dialogos)).getMessage());
            }
        }
    }

    // each screen that the call started, built from its intent, with its texts, its image and what it shared
    private void pantallas(Activity origen) throws Exception {
        Intent intento;
        while ((intento = shadowOf(origen).getNextStartedActivity()) != null) {
            System.out.println("inicia: " + intento + " " + intento.getExtras());
            // only the app's own screens: the scanner and the system's are stand-ins
            if (intento.getComponent() == null || !intento.getComponent().getClassName().startsWith("com.proyecto.")) continue;
            File carpeta = new File(Environment.getExternalStorageDirectory(), "Reporte Tiempos");
            Map<String, Long> antes = new HashMap<>();
            for (File imagen : carpeta.exists() ? carpeta.listFiles() : new File[0]) antes.put(imagen.getName(), imagen.lastModified());
            Activity pantalla = Robolectric.buildActivity(Class.forName(intento.getComponent().getClassName()).asSubclass(Activity.class), intento).setup().get();
            if (pantalla instanceof cfga) ajustes = pantalla;
            esperar_tareas();
            textos(pantalla.getWindow().getDecorView());
            mostrar();
            for (File imagen : carpeta.exists() ? carpeta.listFiles() : new File[0]) {
                if (!Long.valueOf(imagen.lastModified()).equals(antes.get(imagen.getName()))) {
                    File copia = new File("target/arranque", imagen.getName());
                    copia.getParentFile().mkdirs();
                    Files.copy(imagen.toPath(), copia.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("imagen guardada: " + imagen + " (copia: " + copia + ")");
                }
            }
            Intent compartido = shadowOf(pantalla).getNextStartedActivity();
            if (compartido != null) System.out.println("comparte: " + compartido + " " + compartido.getExtras());
            System.out.println(pantalla.getLocalClassName() + " cerrada: " + pantalla.isFinishing());
        }
    }

    private static void textos(View vista) {
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  [" + vista.getResources().getResourceEntryName(vista.getId() == View.NO_ID ? android.R.id.text1 : vista.getId()) + "] " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos(((ViewGroup) vista).getChildAt(i));
        }
    }
}
