package com.proyecto.friendstimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ImpresionTest extends AppPrueba {

    static final String LISTA = "05x1000-200;17x500-0;99x300-100";

    private String imprimir_reporte(String monto_a_enviar, String lista) throws Exception {
        Impresora impresora = new Impresora("FDS-Timing");
        puente.imprimir_reporte_ventas("Banca Sol", "2026-12-17", "Tica", monto_a_enviar, lista);
        esperar_tareas();
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
        return impresora.recibido("IBM857");
    }

    @Test
    public void imprimir_un_ticket() throws Exception {
        Impresora impresora = new Impresora("FDS-Timing");
        puente.impresion("NEGOCIO\n", "CLIENTE Ñ\n", "05 x 1000\n", "GRACIAS\n");
        esperar_tareas();
        assertEquals("\u001ba\u0000NEGOCIO\nCLIENTE Ñ\n05 x 1000\nGRACIAS\n", impresora.recibido("IBM857"));
        assertEquals("Impresion Realizada Exitosamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imprimir_el_reporte_ambos_en_dos_columnas_de_72mm() throws Exception {
        String reporte = imprimir_reporte("ambos", LISTA);
        assertTrue(reporte.contains("------------------------------------------------Banca Sol\n"));
        assertTrue(reporte.contains("\nNu   Monto    R Nu   Monto    R\n"));
        assertTrue(reporte.contains("\n05   1000   200|55      0     0|\n"));
        assertTrue(reporte.contains("\n49      0     0|99    300   100|\n"));
        assertTrue(reporte.contains("\nTOTAL DE VENTAS: 2,100\n"));
    }

    @Test
    public void el_reporte_de_monto_va_en_tres_columnas_y_58mm_acorta_las_lineas() throws Exception {
        ajustar(2, "tipo_impresora", "58mm");

        String reporte = imprimir_reporte("montoreven", LISTA);
        assertTrue(reporte.contains("--------------------------------Banca Sol\n"));
        assertTrue(reporte.contains("\n================================\n00 "));
        assertTrue(reporte.contains("\n05    200|39      0|73      0|\n"));
        assertTrue(reporte.contains("\n31      0|65      0|99    100|\n"));
        assertTrue(reporte.contains("\n33      0|67      0|\n"));
        assertTrue(reporte.contains("\nTOTAL DE VENTAS: 300\n"));
    }

    @Test
    public void sin_ventas_el_reporte_va_en_ceros_y_una_venta_sin_reventado_da_error() throws Exception {
        assertTrue(imprimir_reporte("monto", "").contains("\nTOTAL DE VENTAS: 0\n"));
        puente.imprimir_reporte_ventas("Banca Sol", "2026-12-17", "Tica", "monto", "05x1000");
        esperar_tareas();
        assertEquals("Error en Facturacion.Index 1 out of bounds for length 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sin_impresora_emparejada_o_sin_conexion_no_se_envia_nada() throws Exception {
        Impresora otra = new Impresora("Otra");
        puente.impresion("NEGOCIO\n", "", "", "");
        esperar_tareas();
        assertEquals("Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", ShadowToast.getTextOfLatestToast());
        assertEquals("", otra.recibido("IBM857"));

        Impresora apagada = new Impresora("FDS-Timing");
        apagada.socket.close(); // the stand-in's socket then refuses to connect
        puente.impresion("NEGOCIO\n", "", "", "");
        esperar_tareas();
        assertEquals("No se Encuentra la Impresora.", ShadowToast.getTextOfLatestToast());
        assertEquals("", apagada.recibido("IBM857"));
    }

    @Test
    public void encender_el_bluetooth_solo_cuando_esta_apagado() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        puente.encenderBT();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        puente.encenderBT();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
