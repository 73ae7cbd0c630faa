/*
 * Builds a ticket screen from the caller's extras and turns it into a shareable image. onCreate
 * does every step in a fixed order: fill the text views, encode the joined numbers into a QR
 * bitmap, snapshot the root layout into a PNG under external storage, then send that file through
 * a FileProvider URI. The QR must be set before the snapshot so it appears in the PNG. The fields
 * keep the parsed extras and view references, and formateardecimales supplies the grouped total
 * text.
 */
package com.proyecto.friendstimes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the ticket fields from the intent and draws a QR code of the joined numbers. It then saves
 * the whole layout as a PNG, starts a share intent and closes itself. When the PNG can't be saved it
 * shows the error and stays open, sharing nothing.
 */
public class CrearQRBelisario extends AppCompatActivity {
    ConstraintLayout principal;
    TextView txt_negocio, txt_sorteo, txt_fecha, txt_retorno, txt_total;
    ImageView img_QR;
    String negocio, sorteo, fecha, retorno;
    /**
     * Stays null when the extra is missing or zero, and is only used to fill txt_total.
     */
    Double total;
    /**
     * Replaced by the intent's list when one is passed. Otherwise it stays empty.
     */
    ArrayList<String> numeros=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_qrbelisario);
        txt_negocio=findViewById(R.id.txt_negocio);
        txt_sorteo=findViewById(R.id.txt_sorteo);
        txt_fecha=findViewById(R.id.txt_fecha);
        txt_retorno=findViewById(R.id.txt_retorno);
        img_QR=findViewById(R.id.img_QR);
        txt_total=findViewById(R.id.txt_total);
        principal=findViewById(R.id.principal);

        Intent intento=getIntent();
        Bundle bundleobjetoEnviado=intento.getExtras();

        if(bundleobjetoEnviado != null) {

            if (bundleobjetoEnviado.getString("negocio")!=null) {
                negocio=bundleobjetoEnviado.getString("negocio");
                txt_negocio.setText(negocio);
            }

            if (bundleobjetoEnviado.getString("sorteo")!=null) {
                sorteo=bundleobjetoEnviado.getString("sorteo");
                txt_sorteo.setText(sorteo);
            }

            if (bundleobjetoEnviado.getString("fecha")!=null) {
               fecha= bundleobjetoEnviado.getString("fecha");
               txt_fecha.setText(fecha);
            }

            if (bundleobjetoEnviado.getString("retorno")!=null) {
                retorno=bundleobjetoEnviado.getString("retorno");
                txt_retorno.setText(retorno);
            }

            // getDouble returns 0.0 for a missing key, so a missing total and a zero total both
            // leave the total line unset.
            if (bundleobjetoEnviado.getDouble("total")!=0) {
                total=bundleobjetoEnviado.getDouble("total");
                // intValue drops the fraction before grouping. For example, 1234567.89 becomes
                // "1234567" and then "Total: 1,234,567".
                txt_total.setText("Total: "+formateardecimales(String.valueOf(total.intValue())));
            }

            //si me pasaron el array numeros
            String conjuntonum="";
            // The entries are appended with no separator, so ["12","34"] becomes "1234" in the QR.
            if (bundleobjetoEnviado.getStringArrayList("numeros")!=null) {
                numeros=bundleobjetoEnviado.getStringArrayList("numeros");

                if(numeros!=null) {
                    for (String planillas : numeros) {
                        conjuntonum=conjuntonum + planillas;
                    }
                }
            }

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            try {
                // Any exception from encoding falls to the catches at the end, which skips both
                // the save and the share.
                BitMatrix bitMatrix = qrCodeWriter.encode(conjuntonum, BarcodeFormat.QR_CODE, 384 , 384);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel, which is enough for a pure black and white code.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Writes one pixel per matrix module. A 384 by 384 matrix means 147,456
                        // setPixel calls.
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                img_QR.setImageBitmap(bmp);
                //GUARDAR LA IMAGEN
                //creo la carpeta donde se guardará la imagen si no existe
                boolean success=false;
                String RUTA_CARPETA = "/Reporte Tiempos" ;
                // Plain concatenation puts "null" into the name for any missing extra. The same
                // negocio, sorteo and fecha overwrite the earlier file.
                String NOMBREIMAGEN = negocio+sorteo+"-"+fecha+".png";
                File fileimg = null;
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File (sdCard, RUTA_CARPETA);

                //creo el directorio si no existe
                if (!dir.exists()) {
                    try {
                        // mkdir creates only the last directory level. success stays false when
                        // the folder already exists, so the toast below appears only when the
                        // folder is first created.
                        success = dir.mkdir();
                    }catch (SecurityException e){
                        Toast.makeText(this,"Error al crear el directorio" , Toast.LENGTH_LONG).show();
                    }
                    if (success) {
                        Toast.makeText(this,"Se creó el directorio "+ RUTA_CARPETA + " para guardar los reportes" , Toast.LENGTH_LONG).show();
                    }

                }


                fileimg = new File(sdCard,RUTA_CARPETA+"/"+ NOMBREIMAGEN);

                try {
                    //convertir el lyout en imagen
                    principal.setDrawingCacheEnabled(true);
                    // UNSPECIFIED specs let the layout take its full wanted size instead of the
                    // screen bounds. layout() then places it at the origin so the drawing cache
                    // matches those measured bounds.
                    principal.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    principal.layout(0, 0, principal.getMeasuredWidth(), principal.getMeasuredHeight());

                    principal.buildDrawingCache(true);
                    // The cached bitmap is copied before the cache is disabled, because disabling
                    // it clears the cache.
                    Bitmap b = Bitmap.createBitmap(principal.getDrawingCache(), 0, 0, principal.getMeasuredWidth(), principal.getMeasuredHeight());
                    principal.setDrawingCacheEnabled(false); // clear drawing cache

                    //Creamos el autput
                    try (FileOutputStream fos = new FileOutputStream(fileimg)) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(this,"Error al crear imagen: "+ e.getMessage() , Toast.LENGTH_LONG).show();
                    // sin imagen guardada no hay nada que compartir
                    return;
                }

                try {
                    //compartir la imagen
                    Uri URIimagen = FileProvider.getUriForFile(this.getApplicationContext(), "com.proyecto.friendstimes", fileimg);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setDataAndType(URIimagen, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, URIimagen);
                    // Lets the receiving app read the content URI without any storage permission
                    // of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(shareIntent);
                    // Closes this activity once the share intent has started, so going back from
                    // the share target returns to the previous screen.
                    onBackPressed();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Groups thousands with commas using English symbols, for example "1234567" becomes
     * "1,234,567". parseInt accepts only integer text, and the only caller passes an intValue
     * string.
     */
    private String formateardecimales(String num) {
        DecimalFormatSymbols puntos = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat numberFormat = new DecimalFormat("###,###", puntos);
        return numberFormat.format(Integer.parseInt(num));
    }
}
