/*
 * Builds a settings screen by reading every row of the configuracion table and adding a label and
 * an editable field for each row to the lista_config container. When the save button is pressed,
 * guardar writes each field's current text back to its row and reports one toast for the whole
 * batch.
 */
package com.proyecto.friendstimes;

import BD.DBTiempos;
import BD.TBConfiguracion;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla de ajustes: muestra cada fila de la tabla configuracion (descripcion y parametros
 * editables) y guarda los valores editados con DBTiempos.actualizar_configuracion.
 */
public class cfga extends AppCompatActivity {

    /**
     * This list runs parallel to campos: index i of each list belongs to the same row, and guardar
     * relies on that pairing, so both lists must always be appended together.
     */
    List<TBConfiguracion> configuraciones = new ArrayList<>();
    List<EditText> campos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfga);
        LinearLayout lista_config = findViewById(R.id.lista_config);

        DBTiempos helper = DBTiempos.getInstance(this);
        // Ordering by id fixes the on-screen order, and the columns are read by position 0, 1 and
        // 2, so the order of the select list matters.
        Cursor cursor = helper.traevalores("select id, descripcion, parametros from configuracion order by id");
        while (cursor.moveToNext()) {
            TBConfiguracion configuracion = new TBConfiguracion();
            configuracion.setId_configuracion(cursor.getInt(0));
            configuracion.setDescripcion_configuracion(cursor.getString(1));
            configuracion.setParametros(cursor.getString(2));
            configuraciones.add(configuracion);

            TextView descripcion = new TextView(this);
            descripcion.setText(configuracion.getDescripcion_configuracion());
            EditText parametros = new EditText(this);
            parametros.setText(configuracion.getParametros());
            lista_config.addView(descripcion);
            lista_config.addView(parametros);
            campos.add(parametros);
        }
        cursor.close();

        findViewById(R.id.btn_guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });
    }

    private void guardar() {
        DBTiempos helper = DBTiempos.getInstance(this);
        boolean exito = true;
        // Walks the stored rows by index and takes the text of the field at the same index,
        // overwriting the parameters loaded in onCreate.
        for (int i = 0; i < configuraciones.size(); i++) {
            TBConfiguracion configuracion = configuraciones.get(i);
            configuracion.setParametros(campos.get(i).getText().toString());
            // The update is called before the && so that every row is still saved after an earlier
            // failure, while a single false keeps exito false; for example, results true, false,
            // true give the error toast.
            exito = helper.actualizar_configuracion(configuracion) && exito;
        }
        Toast.makeText(this, exito ? "Configuracion guardada." : "Error al guardar la configuracion.", Toast.LENGTH_LONG).show();
    }
}
