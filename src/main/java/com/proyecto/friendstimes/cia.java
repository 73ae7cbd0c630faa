/*
 * Renders report text passed as intent extras into a layout and draws that layout off-screen into
 * a bitmap. It then saves the bitmap as a PNG in a folder on external storage and starts a share
 * intent for the file. The layout and the file name come from two overridable methods, so a
 * subclass changes only those. The activity closes itself after the share starts or after an
 * error.
 */
package com.proyecto.friendstimes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Imagen del reporte de ventas: muestra el encabezado, las tres columnas de numeros y el detalle
 * que manda MainActivity.crear_imagen, guarda la pantalla como PNG en "Reporte Tiempos", la comparte
 * y se cierra. crea_papelito_img hace lo mismo con otro layout y otro nombre de archivo.
 */
public class cia extends AppCompatActivity {

    /**
     * Paired by index with TEXTOS: the extra at position i fills the view at position i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] EXTRAS = {"encabezado", "nums1", "nums2", "nums3", "detalle"};
    private static final int[] TEXTOS = {R.id.txt_encabezado, R.id.txt_nums1, R.id.txt_nums2, R.id.txt_nums3, R.id.txt_detalle};

    protected int layout() {
        return R.layout.activity_cia;
    }

    protected String nombre_imagen(Bundle extras) {
        // For example, tipo_sorteo "N" and fecha_sorteo "F" give "VentasN-F.png", and a missing
        // extra becomes the text null in the name.
        return "Ventas" + extras.getString("tipo_sorteo") + "-" + extras.getString("fecha_sorteo") + ".png";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        Bundle extras = getIntent().getExtras();
        for (int i = 0; i < TEXTOS.length; i++) {
            TextView texto = findViewById(TEXTOS[i]);
            // el layout del papelito no tiene las columnas 2 y 3
            if (texto != null) {
                texto.setText(extras.getString(EXTRAS[i]));
            }
        }

        View principal = findViewById(R.id.principal);
        // Measuring with UNSPECIFIED lets the view take its full natural size instead of being
        // limited by the screen, and layout must follow so the children have positions when they
        // are drawn.
        principal.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        principal.layout(0, 0, principal.getMeasuredWidth(), principal.getMeasuredHeight());
        Bitmap imagen = Bitmap.createBitmap(principal.getMeasuredWidth(), principal.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        principal.draw(new Canvas(imagen));

        File dir = new File(Environment.getExternalStorageDirectory(), "Reporte Tiempos");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the catch shows the error toast.
        dir.mkdirs();
        File archivo = new File(dir, nombre_imagen(extras));
        try {
            // The stream is closed before sharing, so the PNG is complete when another app reads
            // it.
            try (FileOutputStream fos = new FileOutputStream(archivo)) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            // The authority must match a FileProvider declared for the app; otherwise
            // getUriForFile throws and the error toast is shown.
            Uri URIimagen = FileProvider.getUriForFile(getApplicationContext(), "com.proyecto.friendstimes", archivo);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setDataAndType(URIimagen, "image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, URIimagen);
            // Grants the receiving app read access to this content URI only.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Error al crear imagen: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // This runs after both success and failure, and because startActivity only launches the
        // share, closing here does not cancel it.
        finish();
    }
}
