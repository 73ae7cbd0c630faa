package com.proyecto.friendstimes;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth printer, a device: Robolectric's own Bluetooth shadows, the adapter
 * switched on and a paired device with the given name. A reader keeps what the app sends to the
 * device's socket.
 */
class Impresora {

    private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
    final BluetoothSocket socket;

    Impresora(String nombre) throws IOException {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dispositivo).setName(nombre);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(dispositivo));
        // Robolectric hands every RFCOMM socket of the run the same instance
        ShadowBluetoothDevice.reset();
        socket = dispositivo.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream entrada = shadowOf(socket).getOutputStreamSink();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                for (int n; (n = entrada.read(b)) >= 0; ) {
                    synchronized (recibido) {
                        recibido.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the app's writer went away
            }
        });
        lector.setDaemon(true);
        lector.start();
    }

    String recibido(String encoding) throws IOException {
        synchronized (recibido) {
            return recibido.toString(encoding);
        }
    }
}
