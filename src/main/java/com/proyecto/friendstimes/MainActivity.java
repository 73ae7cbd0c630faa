/*
 * Hosts a WebView page whose address comes from the local configuration table, and exposes a
 * JavaScript bridge named Android through which that page drives native work. Through the bridge
 * the page reads and writes configuration rows, turns on Bluetooth, prints tickets and sales
 * reports on a Bluetooth printer, builds report text for an image screen, builds a QR payload and
 * scans a QR code. Sales arrive from the page as one string of entries shaped numero x monto -
 * montoreven, such as 05x1000-200, separated by semicolons. crear_qr_belisario, crear_imagen and
 * the two-column print task each parse that string into Ventas objects before formatting it.
 * Printing runs in AsyncTasks that share one BTProcesos instance, searching for and opening the
 * printer before sending and closing it afterwards. A scan call blocks the bridge thread until
 * onActivityResult stores a value in the shared datos field.
 */
package com.proyecto.friendstimes;

import BD.DBTiempos;
import BD.Ventas;

import Bluetooth.BTProcesos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The only activity state shared between the bridge and the tasks is datos and btprocesos;
 * everything else travels through constructor arguments or Intent extras.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds the latest scan result. onActivityResult writes it on the main thread and
     * escanear_qr_belisario polls it on the JavaScript bridge thread; volatile makes each write
     * visible to that loop, and null means a scan is still pending.
     */
    private volatile String datos;
    /**
     * Single Bluetooth helper used by every print task; each task searches, opens, sends and
     * closes through this same instance.
     */
    BTProcesos btprocesos = new BTProcesos();


    /**
     * Asks before leaving. Only SI finishes the activity; NO has no listener, so it just closes
     * the dialog, and setCancelable(false) stops a back press or an outside touch from dismissing
     * it.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Desea salir de la aplicación?")
                .setCancelable(false)
                .setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.finish();
                            }
                        })
                .setNegativeButton("NO", null)
                .show();
    }


    /**
     * Builds the WebView from the web configuration value; when the parametros column is null the
     * query yields the text No Configurado, which is passed to loadUrl as it is.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.INTERNET},
                1);

        DBTiempos helper = DBTiempos.getInstance(this);
        String url = helper.traevalor("Select  ifnull(parametros,'No Configurado')  from configuracion where descripcion='web'");

        WebView web = findViewById(R.id.wv_main);

        WebSettings webSettings = web.getSettings();
        // Para permitir JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Registers the bridge under the name Android, so page scripts call these methods as
        // window.Android plus the method name; only methods marked @JavascriptInterface are
        // reachable.
        web.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        web.loadUrl(url);
        /*
         * Para especificar la representación de las páginas web dentro de nuestro WebView
         */
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                MainActivity.this.getWindow().
                        setTitle(title);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String enlace) {
                // solo las paginas del sitio de 'web' se abren aqui, con el puente Android; las demas en el navegador
                String sitio = Uri.parse(enlace).getHost();
                // A link whose parsed host is null, such as a mailto link, fails this test and
                // goes to another app just like a link to a different host.
                if (sitio != null && sitio.equals(Uri.parse(url).getHost())) {
                    return false;
                }
                // The method returns true after the try, so the WebView never loads a foreign link
                // itself, even when no app can open it and only a stack trace is printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(enlace)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }


    /**
     * Receives scanner results and also the Bluetooth enable request that encenderBT starts under
     * code 0. IntentIntegrator.parseActivityResult returns null for a request code that is not its
     * own, so that second case also sets datos to vacio and releases any waiting
     * escanear_qr_belisario call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A scan that returns no data Intent lands in the else branch. Every path leaves datos
        // non-null, which is what ends the polling loop.
        if (scanResult != null && data != null) {
            try {
                // SCAN_RESULT holds the decoded text; a missing extra gives null, which is
                // replaced by the marker vacio so the page gets one fixed value for no result.
                datos = data.getStringExtra("SCAN_RESULT");
                if (datos == null) {
                    datos = "vacio";
                }
            } catch (Exception e) {
                datos = "vacio";
                e.printStackTrace();
            }
        } else {
            datos = "vacio";
        }

    }


    /**
     * Builds the data for the CrearQRBelisario screen. First come 100 six-digit hexadecimal
     * amounts for numbers 0 to 99, then the total as eight hex digits, the mi_id setting as four,
     * the draw code as two, and finally the draw date with its three dash-separated parts
     * reversed. A monto_a_enviar of montoreven selects the reventado amounts; any other value
     * selects the normal amounts.
     */
    private void crear_qr_belisario(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String cod_sorteo, String monto_a_enviar, String lista_nums) {

        List<Ventas> lista_ventas = new ArrayList<>();
        // An empty string gives no entries; split on it would return one empty element and fail
        // the parsing below. Each entry needs both an x and a dash, otherwise the [1] index throws
        // ArrayIndexOutOfBoundsException.
        String[] ventas = lista_nums.isEmpty() ? new String[0] : lista_nums.split(";");

        for (String datos : ventas
        ) {
            // Example: the entry 05x1000-200 yields numero 05, monto 1000 and montoreven 200.
            String numero = datos.split("x")[0];
            String monto = datos.split("x")[1].split("-")[0];
            String montoreven = datos.split("x")[1].split("-")[1];
            Ventas nuevaVenta = new Ventas();
            nuevaVenta.setNumero(numero);
            nuevaVenta.setMonto(monto);
            nuevaVenta.setMontoreven(montoreven);
            lista_ventas.add(nuevaVenta);
        }

        ArrayList<String> numeros;
        //lleno el arrayList de numeros con la cantidad de cada numero
        numeros = new ArrayList<String>();
        double totalmonto = 0;
        // One slot per number from 0 to 99 in order, so a slot's position in the list is its
        // number; a number with no sale gets 000000.
        for (int i = 0; i <= 99; i++) {

            String monto = "";
            if (monto_a_enviar.equals("montoreven")) {
                monto = trae_monto_hex(lista_ventas, i, "montoreven");
            } else {
                monto = trae_monto_hex(lista_ventas, i, "monto");
            }
            numeros.add(monto);
        }


        // The total is summed as a double from the raw strings and then cast to int for the hex
        // field, so any fraction is dropped. Example: entries 05x1000-200 and 17x500-0 in monto
        // mode give 1500, written as 000005dc.
        for (Ventas venta : lista_ventas
        ) {
            String monto = "";
            if (monto_a_enviar.equals("montoreven")) {
                monto = venta.getMontoreven();
            } else {
                monto = venta.getMonto();
            }

            totalmonto = totalmonto + Double.parseDouble(monto);
        }


        DBTiempos helper = DBTiempos.getInstance(getApplicationContext());
        // mi_id and cod_sorteo must both hold decimal integers, or Integer.parseInt throws
        // NumberFormatException. With mi_id 12 and code 3, the list gains 000c and 03.
        String mi_id = helper.traevalor("Select  parametros  from configuracion where descripcion='mi_id'");
        numeros.add(String.format("%08x", (int) totalmonto));
        numeros.add(String.format("%04x", Integer.parseInt(mi_id)));
        numeros.add(String.format("%02x", Integer.parseInt(cod_sorteo)));
        // The date is split on dashes and rejoined as third, second, then first part, with no
        // separator.
        numeros.add(fecha_sorteo.split("-")[2] + fecha_sorteo.split("-")[1] + fecha_sorteo.split("-")[0]);
        Intent i = new Intent(MainActivity.this, CrearQRBelisario.class);
        i.putStringArrayListExtra("numeros", numeros);
        i.putExtra("negocio", nombre_banca);
        if (monto_a_enviar.equals("montoreven")) {
            i.putExtra("sorteo", nombre_sorteo + "(Reventados)");
        } else {
            i.putExtra("sorteo", nombre_sorteo);
        }

        i.putExtra("fecha", fecha_sorteo);
        i.putExtra("retorno", "00"); //ESTADO DEL QR
        i.putExtra("total", totalmonto);
        // CLEAR_TOP removes any activities above an existing CrearQRBelisario in the task. Adding
        // the two flags equals OR-ing them, because they are distinct bits.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Returns the amount sold on one number as six hex digits, or 000000 when no entry matches.
     * Each numero is parsed as an integer, so 05 and 5 both match 5. The loop does not stop at a
     * match, so among duplicate entries the last one wins. Example: montoreven mode with
     * 05x1000-200 gives 0000c8 for 5; any mode other than montoreven reads monto.
     */
    private String trae_monto_hex(List<Ventas> lista_ventas, int numero, String monto_a_enviar) {
        String monto = "000000";
        if (!lista_ventas.isEmpty()) {
            for (Ventas venta : lista_ventas
            ) {
                if (Integer.parseInt(venta.getNumero()) == numero) {
                    if (monto_a_enviar.equals("montoreven")) {
                        monto = String.format("%06x", Integer.parseInt(venta.getMontoreven()));

                    } else {
                        monto = String.format("%06x", Integer.parseInt(venta.getMonto()));
                    }

                }
            }
        }
        return monto;
    }


    /**
     * Decimal counterpart of trae_monto_hex, used by the print task: returns the amount for one
     * number as an Integer, 0 when nothing matches, with the last duplicate winning. Unlike
     * trae_monto_hex, it reads monto only for the exact string monto, so any other mode string
     * gives 0 for every number.
     */
    private Integer ventas_del_num(List<Ventas> lista_ventas, int numero, String monto_a_enviar) {
        Integer ventas = 0;
        if (!lista_ventas.isEmpty()) {
            for (Ventas venta : lista_ventas
            ) {
                if (Integer.parseInt(venta.getNumero()) == numero) {
                    if (monto_a_enviar.equals("montoreven")) {
                        ventas = Integer.parseInt(venta.getMontoreven());
                    } else if (monto_a_enviar.equals("monto")) {
                        ventas = Integer.parseInt(venta.getMonto());
                    }
                }
            }
        }
        return ventas;
    }


    /**
     * Builds the text of a sales report and hands it in pieces to the cia activity: a header, up
     * to three blocks of amount X number lines, and a footer with the line count and total. monto
     * lists every entry, montoreven only entries with a positive reventado amount, and ambos puts
     * both amounts on one line. Any other mode produces no lines and a total of 0.
     */
    private void crear_imagen(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String monto_a_enviar, String lista_nums) {


        // A malformed entry or a non-numeric amount ends the whole report in the catch below with
        // a toast, and no screen is opened.
        try {
            List<Ventas> lista_ventas = new ArrayList<>();
            String[] ventas = lista_nums.isEmpty() ? new String[0] : lista_nums.split(";");

            for (String datos : ventas
            ) {
                String numero = datos.split("x")[0];
                String monto = datos.split("x")[1].split("-")[0];
                String montoreven = datos.split("x")[1].split("-")[1];
                Ventas nuevaVenta = new Ventas();
                nuevaVenta.setNumero(numero);
                nuevaVenta.setMonto(monto);
                nuevaVenta.setMontoreven(montoreven);
                lista_ventas.add(nuevaVenta);
            }

            ArrayList<HashMap<String, String>> array_conjunto_datos;
            HashMap<String, String> conjunto_datos;
            Integer totalVentas = 0;
            Integer totallineas = 0;
            array_conjunto_datos = new ArrayList<HashMap<String, String>>();
            for (Ventas venta : lista_ventas
            ) {
                //observar hayamos sacado un conjunto valido, antes de guardarlo en la lista
                conjunto_datos = new HashMap<>();
                if (monto_a_enviar.equals("montoreven")) {
                    if (Integer.parseInt(venta.getMontoreven()) > 0) {
                        conjunto_datos.put("numero", venta.getNumero());
                        conjunto_datos.put("monto", formateardecimales(venta.getMontoreven()));
                        // The total strips every character other than a digit before parsing, so a
                        // sign or separator in the amount is ignored in the sum.
                        totalVentas = totalVentas + Integer.valueOf(venta.getMontoreven().replaceAll("[^0-9]", ""));
                        array_conjunto_datos.add(conjunto_datos);// se guarda elproducto en el array definitivo
                    }
                } else if (monto_a_enviar.equals("monto")) {
                    conjunto_datos.put("numero", venta.getNumero());
                    conjunto_datos.put("monto", formateardecimales(venta.getMonto()));
                    totalVentas = totalVentas + Integer.valueOf(venta.getMonto().replaceAll("[^0-9]", ""));
                    array_conjunto_datos.add(conjunto_datos);// se guarda elproducto en el array definitivo
                } else if (monto_a_enviar.equals("ambos")) {
                    conjunto_datos.put("numero", venta.getNumero());
                    // Each amount of up to five characters fills six: monto is left-aligned and
                    // reventado right-aligned. Example: monto 1000 and montoreven 200 become 1,000
                    // plus one space, then three spaces and 200, giving 1,000    200; the total
                    // adds 1200.
                    conjunto_datos.put("monto", formateardecimales(venta.getMonto()) + espacios_faltantes(formateardecimales(venta.getMonto()), 5) +
                            espacios_faltantes(formateardecimales(venta.getMontoreven()), 5) + formateardecimales(venta.getMontoreven()));
                    totalVentas = totalVentas + Integer.valueOf(venta.getMontoreven().replaceAll("[^0-9]", "")) +
                            Integer.valueOf(venta.getMonto().replaceAll("[^0-9]", ""));
                    array_conjunto_datos.add(conjunto_datos);// se guarda elproducto en el array definitivo
                }
            }


            /////////////////////// fin de lectura de dataSet
            String Nuevalinea = "\n";
            String linea_encabezado = "=====================================================";
            String linea_detalle = "_____________________________________________________________";
            int espacios_centrar_nums = 18;

            String DatosAEnviarBT_inicio = "";
            String DatosAEnviarBT2_numeros1 = "";
            String DatosAEnviarBT2_numeros2 = "";
            String DatosAEnviarBT2_numeros3 = "";
            String DatosAEnviarBT_fin = "";
            DatosAEnviarBT_inicio += nombre_banca + Nuevalinea;
            DatosAEnviarBT_inicio += linea_encabezado + Nuevalinea;
            DatosAEnviarBT_inicio += "REPORTE DE VENTAS" + Nuevalinea;
            if (monto_a_enviar.equals("montoreven")) {
                DatosAEnviarBT_inicio += "SORTEO: " + nombre_sorteo + "(Reventados)" + Nuevalinea;
            } else {
                DatosAEnviarBT_inicio += "SORTEO: " + nombre_sorteo + Nuevalinea;
            }
            DatosAEnviarBT_inicio += "FECHA: " + fecha_sorteo + Nuevalinea;

            // The cut time is the device's current time in 12-hour form; the US locale keeps the
            // marker as AM or PM on any device.
            DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
            Date date = new Date();
            DatosAEnviarBT_inicio += "HORA DE CORTE: " + dateFormat.format(date) + Nuevalinea;
            DatosAEnviarBT_inicio += linea_detalle + Nuevalinea;


            if (!array_conjunto_datos.isEmpty()) {
                for (HashMap<String, String> registro : array_conjunto_datos
                ) {
                    totallineas += 1;
                    if (totallineas <= 33) {
                        // centrar_nums appends espacios plus one spaces, 19 here, after text such
                        // as 1,000 X 05.
                        DatosAEnviarBT2_numeros1 += centrar_nums(registro.get("monto") + " X " + registro.get("numero"), espacios_centrar_nums) + Nuevalinea;
                    } if (totallineas>=34 && totallineas<=66) {
                        DatosAEnviarBT2_numeros2 += centrar_nums(registro.get("monto") + " X " + registro.get("numero"), espacios_centrar_nums) + Nuevalinea;
                    } if (totallineas>=67 ) {
                        DatosAEnviarBT2_numeros3 += centrar_nums(registro.get("monto") + " X " + registro.get("numero"), espacios_centrar_nums) + Nuevalinea;
                    }
                }
            }
            DatosAEnviarBT_fin += linea_detalle + Nuevalinea;
            // totallineas counts only entries that produced a line, so in montoreven mode an entry
            // with zero reventado is left out of both the count and the total.
            DatosAEnviarBT_fin += "TOTAL DE LINEAS: " + formateardecimales(String.valueOf(totallineas)) + Nuevalinea;
            DatosAEnviarBT_fin += "TOTAL DE VENTAS: " + formateardecimales(String.valueOf(totalVentas)) + Nuevalinea;
            DatosAEnviarBT_fin += "             " + Nuevalinea;
            DatosAEnviarBT_fin += "             " + Nuevalinea;
            DatosAEnviarBT_fin += "             " + Nuevalinea;

            // The three number blocks travel as separate extras, nums1 to nums3, alongside
            // encabezado and detalle, for the cia activity to lay out.
            Intent i = new Intent(this, cia.class);
            i.putExtra("encabezado", DatosAEnviarBT_inicio);
            i.putExtra("nums1", DatosAEnviarBT2_numeros1);
            i.putExtra("nums2", DatosAEnviarBT2_numeros2);
            i.putExtra("nums3", DatosAEnviarBT2_numeros3);
            i.putExtra("detalle", DatosAEnviarBT_fin);
            i.putExtra("tipo_sorteo", nombre_sorteo);
            i.putExtra("fecha_sorteo", fecha_sorteo);
            startActivity(i);

        } catch (NumberFormatException | ArrayIndexOutOfBoundsException error) {

            Toast.makeText(getApplicationContext(), "Error en crear_imagen: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the left padding that right-aligns text in a field: espacios minus the length, plus
     * one, spaces, and none when the text is longer than espacios. Example: 200 with 5 gives three
     * spaces, so 200 ends at the sixth character; 123456 with 5 gives none.
     */
    private String espacios_faltantes(String texto, int espacios) {

        String resultado = "";
        int i = espacios - texto.length();
        for (int ii = 0; ii <= i; ii++) {
            resultado = resultado + " ";
        }

        return resultado;
    }


    /**
     * Appends espacios plus one spaces after the text whatever its length, without measuring the
     * text; 18 gives 19 spaces.
     */
    private String centrar_nums(String texto, int espacios) {

        String resultado = texto;
        for (int ii = 0; ii <= espacios; ii++) {
            resultado = resultado + " ";
        }

        return resultado;
    }

    /**
     * Formats a whole number with a comma every three digits, so 1500 becomes 1,500. English
     * symbols keep the separator a comma on any device locale. The input must be a plain integer
     * string within int range, or parseInt throws NumberFormatException.
     */
    private String formateardecimales(String monto) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat formateador = new DecimalFormat("###,###", symbols);
        return formateador.format(Integer.parseInt(monto));
    }

    private String espacio_blanco_reven(String monto) {
        String resultado = monto;
        for (int i = monto.length(); i <= 6; i++) {
            resultado = resultado + " ";
        }
        return resultado;

    }

    private String agrego_espacios(String monto) {

        String resultado = monto;
        if (monto.length() == 8) {
            resultado = resultado + " ";
        }
        if (monto.length() == 10) {
            resultado = resultado + "   ";
        }
        if (monto.length() == 11) {
            resultado = resultado + "    ";
        }
        return resultado;
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private String escapar_sql(String valor) {
        // Example: it's becomes it''s. A null passes through as null, which string concatenation
        // in the callers then writes as the word null inside the quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    // Devuelve el valor como entero para usarlo dentro de SQL, o null si no se indica
    private String entero_sql(String valor) {
        // Both a real null and the text null, in any letter case and with surrounding spaces, give
        // the SQL keyword null.
        if (valor == null || valor.trim().equalsIgnoreCase("null")) {
            return "null";
        }
        // Otherwise the text is trimmed and parsed as a long, so 007 becomes 7, and non-numeric
        // text throws NumberFormatException to the caller.
        return String.valueOf(Long.parseLong(valor.trim()));
    }

    //Aqui incluir los métodos implementados en Java que quieras
    // usar desde Javascript. Solo es necesario poner la anotación
    // "@JavascriptInterface" antes de cada uno para indicar que
    // se tiene acceso desde el cliente Javascript
    public class JavaScriptInterface {

        Context mContext;

        // Instantiate the interface and set the context
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Bridge methods run on the WebView's own background thread, not the main thread.
         * impresion only starts an async_imprimir task and returns at once, so the outcome reaches
         * the user as a toast, not as a value for the page.
         */
        @JavascriptInterface
        public void impresion(String datos_neg, String datos_cli, String datos_art, String datos_piepagina){
            new async_imprimir(datos_neg, datos_cli, datos_art, datos_piepagina).execute("", "", "");
        }

        /**
         * Passes the ticket pieces to async_crear_img_papelito, which opens crea_papelito_img with
         * them.
         */
        @JavascriptInterface
        public void crear_img(String idfactura,String datosAEnviarBT_inicio,String datosAEnviarBT2_numeros,String datosAEnviarBT_fin,String tiposorteo,String fechafactu, String clientefactu){
            new async_crear_img_papelito(idfactura,datosAEnviarBT_inicio, datosAEnviarBT2_numeros, datosAEnviarBT_fin, tiposorteo, fechafactu, clientefactu).execute("", "", "");
        }

        /**
         * Opens the cfga activity; CLEAR_TOP removes any activities above an existing cfga
         * instance in the task.
         */
        @JavascriptInterface
        public void ajustes() {
            Intent i = new Intent(MainActivity.this, cfga.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(i);

        }

        /**
         * Asks the user to enable Bluetooth only when it is off, under request code 0; the answer
         * comes back through onActivityResult, where it sets datos to vacio.
         */
        @JavascriptInterface
        public void encenderBT(){
            BluetoothAdapter adaptadorBT = BluetoothAdapter.getDefaultAdapter();
            if (!adaptadorBT.isEnabled()){
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
        }

        /**
         * Returns the parametros value stored for a description, with the page's text quoted
         * through escapar_sql; a null column comes back as No Configurado.
         */
        @JavascriptInterface
        public  String trae_config(String descripcion){
            DBTiempos helper = DBTiempos.getInstance(getApplicationContext());
            return helper.traevalor("select ifnull(parametros,'No Configurado') from configuracion where descripcion='"+escapar_sql(descripcion)+"'");
        }

        /**
         * Inserts a configuration row of id, description and value. The id goes through
         * entero_sql, so a non-numeric id throws before any SQL is run.
         */
        @JavascriptInterface
        public  void actualiza_config(String id,String descripcion,String parametro){
            DBTiempos helper = DBTiempos.getInstance(getApplicationContext());
            helper.ejecutar_transaccion("insert into configuracion values("+entero_sql(id)+",'"+escapar_sql(descripcion)+"','"+escapar_sql(parametro)+"')");
        }

        /**
         * Runs crear_imagen directly on the bridge thread, and that method starts the cia
         * activity.
         */
        @JavascriptInterface
        public  void imagen_reporte_ventas(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String monto_a_enviar, String lista_nums){
            crear_imagen(nombre_banca, fecha_sorteo, nombre_sorteo, monto_a_enviar, lista_nums);
        }

        /**
         * Starts the print task; the report is parsed and printed in its doInBackground.
         */
        @JavascriptInterface
        public  void imprimir_reporte_ventas(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String monto_a_enviar, String lista_nums){
            new async_imprimir_ventas_2cols(nombre_banca, fecha_sorteo, nombre_sorteo, monto_a_enviar, lista_nums).execute("","","");
        }

        /**
         * Runs crear_qr_belisario directly, so a malformed entry or a non-numeric mi_id or draw
         * code throws out of this call.
         */
        @JavascriptInterface
        public void qr_reporte_ventas(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String cod_sorteo, String monto_a_enviar, String lista_nums) {
            crear_qr_belisario(nombre_banca, fecha_sorteo, nombre_sorteo, cod_sorteo,monto_a_enviar, lista_nums);

        }

        /**
         * Starts the scanner and blocks this bridge thread, checking every 100 ms, until
         * onActivityResult stores a result in datos; the page script waits for the return value
         * meanwhile. Clearing datos first keeps an old result from a previous scan from being
         * returned. If initiateScan throws, datos becomes vacio and the loop ends at once.
         */
        @JavascriptInterface
        public String escanear_qr_belisario() throws InterruptedException {
            datos = null;
            IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
            try {
                integrator.initiateScan();
            } catch (Exception e) {
                datos = "vacio";
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // espera a que onActivityResult entregue el resultado del escaneo
            while (datos == null) {
                Thread.sleep(100L);
            }

            return datos;
        }


    }


    // AsyncTask para imprimir por Bluetooth
    class async_imprimir extends AsyncTask<String, String, String> {

        ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

        /**
         * Holds the four ticket sections, which BTProcesos.EnviarDatos_izquierda receives as
         * given.
         */
        public async_imprimir(String datos_neg, String datos_cli, String datos_art, String datos_piepagina) {
            this.datos_neg = datos_neg;
            this.datos_cli = datos_cli;
            this.datos_art = datos_art;
            this.datos_piepagina = datos_piepagina;
        }

        String datos_neg, datos_cli, datos_art, datos_piepagina, detalle_error;

        //Antes de comenzar en el hilo determinado ,
        // Mostramos el diálogo de progreso,
        // en la interfaz de usuario
        @Override
        protected void onPreExecute() {
            pDialog.setTitle("         Imprimiendo");
            pDialog.setMessage("Enviando datos a Impresora....");
            pDialog.setIcon(R.drawable.imprimir);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Returns a status code rather than throwing. The code is ok after sending, error_ba when
         * BuscarBT returns false, and error_ei when AbrirBT returns false. Any exception gives
         * error_ef, with its message kept in detalle_error. The connection is not closed here;
         * msg_impresion closes it after the toast.
         */
        @Override
        protected String doInBackground(String... params) {
            String error = null;
            try {
                if (btprocesos.BuscarBT(MainActivity.this)) {
                    if (btprocesos.AbrirBT(MainActivity.this)) {

                        btprocesos.EnviarDatos_izquierda(datos_neg, datos_cli, datos_art, datos_piepagina, MainActivity.this);
                        error = "ok";
                    } else {
                        error = "error_ei";
                    }
                } else {
                    error = "error_ba";
                }

            } catch (Exception ex) {
                detalle_error = ex.getMessage();
                error = "error_ef";
            }

            return error;

        }
        //después de ejecutar el método en el hilo de fondo,
        //Eliminamos el cuadro de dialogo de progreso
        //y mostramos el resultado
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns.
            pDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            msg_impresion(result);
        }

        /**
         * Shows the toast matching the status code and, for error_ef, a second toast with the
         * exception message. It then waits two seconds on the main thread and closes the printer
         * through the shared btprocesos, whatever the status was.
         */
        private void msg_impresion(String Resultado) {
            if (Resultado.equals("ok")) {
                Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_db")) {
                Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ei")) {
                Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ba")) {
                Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ef")) {
                Toast.makeText(getApplicationContext(), "Error en Facturacion.", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), detalle_error, Toast.LENGTH_LONG).show();
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                btprocesos.cerrarBT();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // AsyncTask para abrir la pantalla que crea la imagen del papelito
    class async_crear_img_papelito extends AsyncTask<String, String, String> {

        ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

        /**
         * Only stores the ticket pieces; the id is later appended to the client text.
         */
        public async_crear_img_papelito(String idfactura,String datosAEnviarBT_inicio,String datosAEnviarBT2_numeros,String datosAEnviarBT_fin,String tiposorteo,String fechafactu, String clientefactu) {
            this.idfactura = idfactura;
            this.DatosAEnviarBT_inicio = datosAEnviarBT_inicio;
            this.DatosAEnviarBT2_numeros = datosAEnviarBT2_numeros;
            this.DatosAEnviarBT_fin = datosAEnviarBT_fin;
            this.tiposorteo = tiposorteo;
            this.fechafactu = fechafactu;
            this.clientefactu = clientefactu;
        }

        String DatosAEnviarBT_inicio="";
        String DatosAEnviarBT2_numeros="";
        String DatosAEnviarBT_fin="";
        String idfactura;
        String tiposorteo;
        String fechafactu;
        String clientefactu;

        //Antes de comenzar en el hilo determinado ,
        // Mostramos el diálogo de progreso,
        // en la interfaz de usuario
        @Override
        protected void onPreExecute() {
            pDialog.setTitle("         Creando QR. ");
            pDialog.setMessage("Enviando datos de QR....");
            pDialog.setIcon(R.drawable.imprimir);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * No background work is done, so the result is always ok, and onPostExecute always opens
         * crea_papelito_img and then shows the success toast.
         */
        @Override
        protected String doInBackground(String... params) {
            return "ok";
        }

        //después de ejecutar el método en el hilo de fondo,
        //Eliminamos el cuadro de dialogo de progreso
        //y abrimos la pantalla que crea la imagen
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.e("onPostExecute=", "" + result);

            if (result.equals("ok")) {

                //llamar otro activity con datos para crear imagen
                Intent intento = new Intent(MainActivity.this, crea_papelito_img.class);
                intento.putExtra("encabezado",DatosAEnviarBT_inicio);
                intento.putExtra("nums1",DatosAEnviarBT2_numeros);
                intento.putExtra("detalle",DatosAEnviarBT_fin);
                intento.putExtra("tipo_sorteo", tiposorteo);
                intento.putExtra("fecha_sorteo",fechafactu);
                // The client text and invoice id are joined with no separator into one extra.
                intento.putExtra("cliente_sorteo", clientefactu+idfactura);
                startActivity(intento);
            }
            msg_impresion(result);
        }

        /**
         * Same status messages as the print task, shown with the activity as context; only ok can
         * reach it from this task.
         */
        private void msg_impresion(String Resultado){
            if (Resultado.equals("ok")) {
                Toast.makeText(MainActivity.this, "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_db")) {
                Toast.makeText(MainActivity.this, "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ei")) {
                Toast.makeText(MainActivity.this, "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ba")) {
                Toast.makeText(MainActivity.this, "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ef")) {
                Toast.makeText(MainActivity.this, "Error en Facturacion.", Toast.LENGTH_LONG).show();
            }
        }
    }

    // AsyncTask para imprimir el reporte de ventas por Bluetooth
    class async_imprimir_ventas_2cols extends AsyncTask<String, String, String> {

        /**
         * Report fields from the page; monto_a_enviar chooses the monto, montoreven or ambos
         * layout.
         */
        String nombre_banca;
        String fecha_sorteo;
        String nombre_sorteo;
        String monto_a_enviar;
        String lista_nums;
        ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

        public async_imprimir_ventas_2cols(String nombre_banca, String fecha_sorteo, String nombre_sorteo, String monto_a_enviar, String lista_nums) {

            this.nombre_banca = nombre_banca;
            this.fecha_sorteo = fecha_sorteo;
            this.nombre_sorteo = nombre_sorteo;
            this.monto_a_enviar = monto_a_enviar;
            this.lista_nums = lista_nums;
        }

        String detalle_error = "";

        //Antes de comenzar en el hilo determinado ,
        // Mostramos el diálogo de progreso,
        // en la interfaz de usuario
        @Override
        protected void onPreExecute() {
            pDialog.setTitle("         Imprimiendo");
            pDialog.setMessage("Enviando datos a Impresora....");
            pDialog.setIcon(R.mipmap.imprimir);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * Parses the entries, opens the printer, lays out the report for the configured paper
         * width and line ending, sends it and closes the connection. It returns the same status
         * codes as async_imprimir.
         */
        @Override
        protected String doInBackground(String... params) {
            String error = null;

            String espacios = "             ";
            try {
                List<Ventas> lista_ventas = new ArrayList<>();
                // Same entry parsing as crear_imagen; a malformed entry throws before any printer
                // search and ends as error_ef.
                String[] ventas = lista_nums.isEmpty() ? new String[0] : lista_nums.split(";");

                for (String datos : ventas
                ) {
                    String numero = datos.split("x")[0];
                    String monto = datos.split("x")[1].split("-")[0];
                    String montoreven = datos.split("x")[1].split("-")[1];
                    Ventas nuevaVenta = new Ventas();
                    nuevaVenta.setNumero(numero);
                    nuevaVenta.setMonto(monto);
                    nuevaVenta.setMontoreven(montoreven);
                    lista_ventas.add(nuevaVenta);
                }

                if (btprocesos.BuscarBT(MainActivity.this)) {
                    if (btprocesos.AbrirBT(MainActivity.this)) {
                        DBTiempos helper = DBTiempos.getInstance(getApplicationContext());
                        // The nuevalinea setting chooses the line ending: exactly nueva gives a
                        // line feed, and any other stored value gives a carriage return.
                        String Nuevalinea = helper.traevalor("Select  parametros  from configuracion where descripcion='nuevalinea'");
                        if (Nuevalinea.equals("nueva")) {
                            Nuevalinea = "\n";
                        } else {
                            Nuevalinea = "\r";
                        }

                        // A tipo_impresora of 58mm shortens both rules to 32 characters; any other
                        // value keeps 48-character rules.
                        String tipo_impresora = helper.traevalor("Select  parametros  from configuracion where descripcion='tipo_impresora'");
                        String linea_encabezado = "------------------------------------------------";
                        String linea_detalle = "================================================";
                        if (tipo_impresora.equals("58mm")) {
                            linea_encabezado = "--------------------------------";
                            linea_detalle = "================================";
                        }

                        String DatosAEnviarBT = "";
                        DatosAEnviarBT += linea_encabezado;
                        DatosAEnviarBT += nombre_banca + Nuevalinea;
                        DatosAEnviarBT += linea_encabezado + Nuevalinea;
                        DatosAEnviarBT += "REPORTE DE VENTAS ";
                        DatosAEnviarBT += "SORTEO: " + nombre_sorteo + Nuevalinea;
                        DatosAEnviarBT += "FECHA: " + fecha_sorteo + " ";

                        DateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        Date date = new Date();
                        DatosAEnviarBT += "HORA DE CORTE: " + dateFormat.format(date) + Nuevalinea;
                        DatosAEnviarBT += linea_detalle + Nuevalinea;
                        int totalVentas = 0;
                        // In ambos mode, each of 50 rows shows number i and number i+50, each with
                        // its normal and reventado amounts, covering 00 to 99. Example row for i 5
                        // with 05x1000-200 and nothing on 55: 05, three spaces, 1000, three
                        // spaces, 200 and a bar, then 55 with five spaces before each 0, and a
                        // closing bar.
                        if (monto_a_enviar.equals("ambos")) {
                            DatosAEnviarBT += "Nu   Monto    R Nu   Monto    R";
                            DatosAEnviarBT += Nuevalinea;
                            for (int i = 0; i <= 49; i++) {
                                String Ventasnum = String.valueOf(ventas_del_num(lista_ventas, i, "monto"));
                                String Ventasnumreven = String.valueOf(ventas_del_num(lista_ventas, i, "montoreven"));
                                String Ventasnum50 = String.valueOf(ventas_del_num(lista_ventas, i + 50, "monto"));
                                String Ventasnum50reven = String.valueOf(ventas_del_num(lista_ventas, i + 50, "montoreven"));

                                DatosAEnviarBT += String.format("%02d", i) + " " + espacios_faltantes(Ventasnum, 5) + Ventasnum +
                                        espacios_faltantes(Ventasnumreven, 5) + Ventasnumreven + "|"
                                        + String.format("%02d", i + 50) + " " + espacios_faltantes(Ventasnum50, 5) + Ventasnum50 +
                                        espacios_faltantes(Ventasnum50reven, 5) + Ventasnum50reven + "|" + Nuevalinea;

                                // The total adds both amounts of both numbers on the row, so
                                // across the 50 rows it covers every number from 0 to 99 exactly
                                // once.
                                totalVentas = ventas_del_num(lista_ventas, i, "montoreven") + totalVentas + ventas_del_num(lista_ventas, i + 50, "montoreven");
                                totalVentas = totalVentas + ventas_del_num(lista_ventas, i, "monto") + ventas_del_num(lista_ventas, i + 50, "monto");
                            }
                        } else {//monto ó montoreven

                            espacios = "             ";
                            // Otherwise there are 34 rows in three columns: numbers 0 to 33, 34 to
                            // 67 and 68 to 99. The third column is written only while i+68 is at
                            // most 99, so rows 32 and 33 have two columns.
                            for (int i = 0; i <= 33; i++) {
                                String Ventasnum = String.valueOf(ventas_del_num(lista_ventas, i, monto_a_enviar));
                                String Ventasnum34 = String.valueOf(ventas_del_num(lista_ventas, i + 34, monto_a_enviar));
                                String Ventasnum68 = String.valueOf(ventas_del_num(lista_ventas, i + 68, monto_a_enviar));

                                // Padding the amount together with its bar right-aligns it. 1000|
                                // has five characters and gets two spaces, while 0| gets five, so
                                // every amount and bar end at the same column.
                                DatosAEnviarBT += String.format("%02d", i) + " " + espacios_faltantes(Ventasnum + "|", 6) + Ventasnum + "|";
                                DatosAEnviarBT += String.format("%02d", i + 34) + " " + espacios_faltantes(Ventasnum34 + "|", 6) + Ventasnum34 + "|";
                                if (i + 68 <= 99) {
                                    DatosAEnviarBT += String.format("%02d", i + 68) + " " + espacios_faltantes(Ventasnum68 + "|", 6) + Ventasnum68 + "|";
                                }
                                DatosAEnviarBT += Nuevalinea;
                                totalVentas = ventas_del_num(lista_ventas, i, monto_a_enviar) + totalVentas + ventas_del_num(lista_ventas, i + 34, monto_a_enviar) + ventas_del_num(lista_ventas, i + 68, monto_a_enviar);
                            }
                        }


                        DatosAEnviarBT += linea_detalle + Nuevalinea;
                        DatosAEnviarBT += "TOTAL DE VENTAS: " + formateardecimales(String.valueOf(totalVentas)) + Nuevalinea;
                        DatosAEnviarBT += espacios + Nuevalinea;
                        DatosAEnviarBT += espacios + Nuevalinea;
                        DatosAEnviarBT += espacios + Nuevalinea;


                        // The whole report is sent as one string. The task then sleeps three
                        // seconds on its background thread and closes the printer itself, unlike
                        // async_imprimir, which closes from msg_impresion.
                        btprocesos.EnviarDatos_izquierda(DatosAEnviarBT, MainActivity.this);
                        Thread.sleep(3000);
                        btprocesos.cerrarBT();

                        error = "ok";
                    } else {
                        error = "error_ei";
                    }
                } else {
                    error = "error_ba";
                }

            } catch (Exception ex) {
                // On any failure, including parsing, the message is kept for the toast and a close
                // is attempted; a close that fails is only logged.
                detalle_error = ex.getMessage();
                error = "error_ef";
                try {
                    btprocesos.cerrarBT();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return error;

        }
        //después de ejecutar el método en el hilo de fondo,
        //Eliminamos el cuadro de dialogo de progreso
        //y mostramos el resultado
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            msg_impresion(result);
        }

        /**
         * Shows one toast for the status; for error_ef the exception message is appended straight
         * after the text, with no space.
         */
        private void msg_impresion(String Resultado) {
            if (Resultado.equals("ok")) {
                Toast.makeText(getApplicationContext(), "Impresion Realizada Exitosamente.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_db")) {
                Toast.makeText(getApplicationContext(), "Error al Insertar en Base de Datos.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ei")) {
                Toast.makeText(getApplicationContext(), "No se Encuentra la Impresora.", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ba")) {
                Toast.makeText(getApplicationContext(), "Debe de Encender el Bluetooth y/o configurar una Impresora Disponible", Toast.LENGTH_LONG).show();
            }
            if (Resultado.equals("error_ef")) {
                Toast.makeText(getApplicationContext(), "Error en Facturacion." + detalle_error, Toast.LENGTH_LONG).show();

            }

        }
    }

}
