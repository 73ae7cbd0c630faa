package com.proyecto.friendstimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class PantallasTest extends AppPrueba {

    private <T extends Activity> T pantalla(Class<T> clase) {
        Intent intento = shadowOf(main).getNextStartedActivity();
        assertEquals(clase.getName(), intento.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intento).setup().get();
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    // the screen saved its layout as a PNG under "Reporte Tiempos", shared it and closed
    private static void guardada_y_compartida(Activity pantalla, String nombre) throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "Reporte Tiempos/" + nombre);
        BufferedImage imagen = ImageIO.read(png);
        boolean oscuro = false;
        for (int x = 0; x < imagen.getWidth(); x++) {
            for (int y = 0; y < imagen.getHeight(); y++) oscuro |= (imagen.getRGB(x, y) & 0xFF) < 0x80;
        }
        assertTrue(oscuro);
        assertEquals(0xFFFFFFFF, imagen.getRGB(0, 0));
        Intent compartir = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals(FileProvider.getUriForFile(pantalla, "com.proyecto.friendstimes", png), compartir.getData());
        assertEquals(compartir.getData(), compartir.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void ajustes_muestra_y_guarda_la_configuracion() {
        puente.ajustes();
        cfga ajustes = pantalla(cfga.class);
        LinearLayout lista = ajustes.findViewById(R.id.lista_config);
        assertEquals(20, lista.getChildCount());
        assertEquals("tipo_impresora", ((TextView) lista.getChildAt(2)).getText().toString());
        ((EditText) lista.getChildAt(3)).setText("58mm");
        ajustes.findViewById(R.id.btn_guardar).performClick();
        assertEquals("Configuracion guardada.", ShadowToast.getTextOfLatestToast());
        assertEquals("58mm", puente.trae_config("tipo_impresora"));
        assertEquals(WEB, puente.trae_config("web"));
    }

    @Test
    public void imagen_del_reporte_de_ventas() throws Exception {
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", ImpresionTest.LISTA);
        cia reporte = pantalla(cia.class);
        assertTrue(texto(reporte, R.id.txt_encabezado).startsWith("Banca Sol\n====="));
        assertTrue(texto(reporte, R.id.txt_nums1).startsWith("1,000 X 05 "));
        assertTrue(texto(reporte, R.id.txt_detalle).contains("\nTOTAL DE LINEAS: 3\nTOTAL DE VENTAS: 1,800\n"));
        guardada_y_compartida(reporte, "VentasTica-2026-12-17.png");
    }

    @Test
    public void el_reporte_de_reventados_omite_ceros_y_ambos_suma_los_dos_montos() {
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "montoreven", ImpresionTest.LISTA);
        Intent reventados = shadowOf(main).getNextStartedActivity();
        assertTrue(reventados.getStringExtra("encabezado").contains("SORTEO: Tica(Reventados)\n"));
        assertTrue(reventados.getStringExtra("nums1").matches("200 X 05 +\n100 X 99 +\n"));
        assertTrue(reventados.getStringExtra("detalle").contains("TOTAL DE VENTAS: 300\n"));

        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "ambos", ImpresionTest.LISTA);
        Intent ambos = shadowOf(main).getNextStartedActivity();
        assertTrue(ambos.getStringExtra("nums1").startsWith("1,000    200 X 05 "));
        assertTrue(ambos.getStringExtra("detalle").contains("TOTAL DE VENTAS: 2,100\n"));
    }

    @Test
    public void el_reporte_pasa_a_la_segunda_columna_en_34_y_a_la_tercera_en_67() {
        StringBuilder lista = new StringBuilder("00x1-0");
        for (int i = 1; i < 67; i++) lista.append(String.format(";%02dx1-0", i));
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", lista.toString());
        Intent intento = shadowOf(main).getNextStartedActivity();
        assertTrue(intento.getStringExtra("nums1").endsWith("1 X 32                   \n"));
        assertTrue(intento.getStringExtra("nums2").startsWith("1 X 33 "));
        assertEquals("1 X 66                   \n", intento.getStringExtra("nums3"));
    }

    @Test
    public void un_monto_que_no_es_numero_o_sin_reventado_no_abre_la_imagen() {
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", "05xabc-0");
        assertEquals("Error en crear_imagen: For input string: \"abc\"", ShadowToast.getTextOfLatestToast());
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", "05x1000");
        assertEquals("Error en crear_imagen: Index 1 out of bounds for length 1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sin_ventas_la_imagen_y_el_qr_van_en_cero() {
        puente.imagen_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", "");
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("detalle").contains("TOTAL DE LINEAS: 0\nTOTAL DE VENTAS: 0\n"));
        puente.qr_reporte_ventas("banca", "2026-12-17", "sorteo", "7", "monto", "");
        assertEquals("000000", shadowOf(main).getNextStartedActivity().getStringArrayListExtra("numeros").get(5));
    }

    @Test
    public void imagen_del_papelito() throws Exception {
        puente.crear_img("15", "INICIO\n", "05 x 1000\n", "FIN\n", "Tica", "2026-12-17", "Juan");
        esperar_tareas();
        crea_papelito_img papelito = pantalla(crea_papelito_img.class);
        assertEquals("INICIO\n", texto(papelito, R.id.txt_encabezado));
        assertEquals("05 x 1000\n", texto(papelito, R.id.txt_nums1));
        assertEquals("FIN\n", texto(papelito, R.id.txt_detalle));
        guardada_y_compartida(papelito, "Juan15Tica-2026-12-17.png");
    }

    @Test
    public void qr_del_reporte_de_ventas() throws Exception {
        puente.qr_reporte_ventas("banca", "2026-12-17", "sorteo", "7", "monto", "05x1000-200;17x500-0");
        CrearQRBelisario qr = pantalla(CrearQRBelisario.class);
        assertEquals("banca|sorteo|2026-12-17|00|Total: 1,500", texto(qr, R.id.txt_negocio) + "|" + texto(qr, R.id.txt_sorteo)
                + "|" + texto(qr, R.id.txt_fecha) + "|" + texto(qr, R.id.txt_retorno) + "|" + texto(qr, R.id.txt_total));

        Bitmap codigo = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_QR)).getDrawable()).getBitmap();
        int[] pixeles = new int[codigo.getWidth() * codigo.getHeight()];
        codigo.getPixels(pixeles, 0, codigo.getWidth(), 0, 0, codigo.getWidth(), codigo.getHeight());
        String leido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(codigo.getWidth(), codigo.getHeight(), pixeles)))).getText();
        assertEquals("000000".repeat(5) + "0003e8" + "000000".repeat(11) + "0001f4" + "000000".repeat(82)
                + "000005dc" + "0000" + "07" + "17122026", leido);
        guardada_y_compartida(qr, "bancasorteo-2026-12-17.png");
    }

    @Test
    public void el_qr_de_reventados_codifica_esos_montos_con_mi_id_y_el_codigo() {
        ajustar(31, "mi_id", "300");

        puente.qr_reporte_ventas("banca", "2026-01-09", "sorteo", "12", "montoreven", "05x1000-200;17x500-0");
        Intent intento = shadowOf(main).getNextStartedActivity();
        assertEquals("sorteo(Reventados)", intento.getStringExtra("sorteo"));
        assertEquals(200.0, intento.getDoubleExtra("total", 0), 0);
        ArrayList<String> numeros = intento.getStringArrayListExtra("numeros");
        assertEquals("0000c8|000000", numeros.get(5) + "|" + numeros.get(17));
        assertEquals("[000000c8, 012c, 0c, 09012026]", numeros.subList(100, 104).toString());
    }

    @Test
    public void escanear_devuelve_el_texto_o_vacio_si_se_cancela() throws Exception {
        assertEquals("T-0042", escanear(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "T-0042")));
        assertEquals("vacio", escanear(Activity.RESULT_CANCELED, null));
        assertEquals("vacio", escanear(Activity.RESULT_CANCELED, new Intent())); // e.g. the scanner's timeout
    }
}
