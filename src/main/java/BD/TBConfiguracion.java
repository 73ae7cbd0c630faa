/*
 * Describes the configuracion table for DBTiempos. Its constants supply the table and column names
 * used in ContentValues and WHERE text, and each instance carries one row's id, description and
 * parameter value into insertar_configuracion or actualizar_configuracion.
 */
package BD;

public class TBConfiguracion {

    public static final String TABLE_NAME_configuracion = "configuracion";
    public static final String campo_id_configuracion = "id";
    public static final String campo_descripcion = "descripcion";
    public static final String campo_parametros = "parametros";

    /**
     * DBTiempos.onCreate runs its own copy of this statement, so a column change has to be made in
     * both places.
     */
    public static final String crear_configuracion = "CREATE TABLE configuracion (" +
            "   id int(11) NOT NULL " +
            ",   descripcion varchar(100) NOT NULL" +
            ",   parametros varchar(200) NOT NULL" +
            ",   PRIMARY KEY (id) " +
            ")";

    //variables
    private int id_configuracion;
    private String descripcion_configuracion;
    private String parametros;

    //geter y seter
    public int getId_configuracion() {
        return id_configuracion;
    }

    public void setId_configuracion(int id_configuracion) {
        this.id_configuracion = id_configuracion;
    }

    public String getDescripcion_configuracion() {
        return descripcion_configuracion;
    }

    public void setDescripcion_configuracion(String descripcion_configuracion) {
        this.descripcion_configuracion = descripcion_configuracion;
    }

    public String getParametros() {
        return parametros;
    }

    public void setParametros(String parametros) {
        this.parametros = parametros;
    }

}
