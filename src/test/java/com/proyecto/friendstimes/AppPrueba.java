package com.proyecto.friendstimes;

import static org.robolectric.Shadows.shadowOf;

import BD.DBTiempos;
import BD.TBConfiguracion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Opens the app as Android would, with the `web` setting pointed at this machine first: no test loads
 * the fixed address that DBTiempos.onCreate seeds. The bridge is the one the app hands its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppPrueba {

    static final String WEB = "http://127.0.0.1:8080/";

    MainActivity main;
    WebView wv;
    MainActivity.JavaScriptInterface puente;

    @Before
    public void abrir() {
        // these static caches outlive Robolectric's application and its folders between tests
        DBTiempos.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(DBTiempos.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ajustar(3, "web", WEB);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wv = main.findViewById(R.id.wv_main);
        puente = (MainActivity.JavaScriptInterface) shadowOf(wv).getJavascriptInterface("Android");
        // onCreate's INTERNET permission request: nobody answers it here
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult();
    }

    /** Changes a seeded setting through the app's own DBTiempos.actualizar_configuracion. */
    static void ajustar(int id, String descripcion, String parametros) {
        TBConfiguracion configuracion = new TBConfiguracion();
        configuracion.setId_configuracion(id);
        configuracion.setDescripcion_configuracion(descripcion);
        configuracion.setParametros(parametros);
        DBTiempos.getInstance(RuntimeEnvironment.getApplication()).actualizar_configuracion(configuracion);
    }

    /** Runs the main looper until every AsyncTask that the app started has finished. */
    static void esperar_tareas() throws InterruptedException {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (tareas.getCompletedTaskCount() < tareas.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** escanear_qr_belisario waits for the scanner's answer, so the page's call runs off the main thread. */
    String escanear(int resultado, Intent datos) throws Exception {
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // what was started before
        FutureTask<String> pagina = new FutureTask<>(puente::escanear_qr_belisario);
        new Thread(pagina).start();
        ShadowActivity.IntentForResult escaner;
        while ((escaner = shadowOf(main).getNextStartedActivityForResult()) == null) Thread.sleep(20);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", escaner.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(escaner.intent, resultado, datos);
        shadowOf(main).getNextStartedActivity();
        return pagina.get(10, TimeUnit.SECONDS);
    }
}
