/*
 * Keeps one shared SQLite helper for the app's configuracion table of id, description and
 * parameter rows. getInstance builds it once from the application context, and the framework calls
 * onCreate the first time the database file is opened, which creates the table and seeds its rows.
 * The write methods open the writable database into the shared db field, run one insert, update or
 * raw statement, close it in finally and report success as a boolean instead of throwing. The read
 * methods run SELECT text supplied by the caller.
 */
package BD;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class DBTiempos extends SQLiteOpenHelper {

    /**
     * Name of the database file and schema version handed to SQLiteOpenHelper; raising the version
     * makes the framework call onUpgrade on databases that already exist.
     */
    private static final String DB_NAME = "NumberPos";
    private static final int SCHEME_VERSION = 1;
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static DBTiempos mInstance = null;

    //instancia
    private SQLiteDatabase db;

    //Singleton
    public static DBTiempos getInstance(Context ctx) {

        // The application context is stored, so the cached helper does not keep alive whichever
        // Activity first asked for it.
        if (mInstance == null) {
            mInstance = new DBTiempos(ctx.getApplicationContext());
        }
        return mInstance;
    }


    //constructor
    private DBTiempos(Context context) {
        super(context,DB_NAME,null,SCHEME_VERSION);
    }

    //metodos y variables
    //region CONFIGURACION
    private ContentValues generavaloresCF(TBConfiguracion configuracion){
        ContentValues cv = new ContentValues();

        // The id column is included, so an insert writes the caller's chosen primary key rather
        // than letting the database assign one.
        cv.put(TBConfiguracion.campo_id_configuracion,configuracion.getId_configuracion());
        cv.put(TBConfiguracion.campo_descripcion,configuracion.getDescripcion_configuracion());
        cv.put(TBConfiguracion.campo_parametros,configuracion.getParametros());

        return  cv;

    }

    public boolean insertar_configuracion (TBConfiguracion configuracion){

        boolean exito =false;
        db=getWritableDatabase();

        try{
            // insertOrThrow raises SQLException on a constraint failure, for example inserting id
            // 1 again after onCreate seeded it; that is caught and the method returns false.
            db.insertOrThrow(TBConfiguracion.TABLE_NAME_configuracion,null,generavaloresCF(configuracion));
            exito=true ;
        }catch(SQLException e){
        }finally {
            db.close();
        }
        return exito;
    }

    //Funcion que salva los errores en un archivo .txt
    private void log_errores(String tabla, String Error){

        BufferedWriter bw = null;
        // Same folder that CrearQRBelisario saves its PNGs into.
        String root = "/Reporte Tiempos" ;
        String nombre_archivo= "log_errores.txt";

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard, root);

        //creo el directorio si no existe
        if (!dir.exists()) {
            try {
                dir.mkdir();
            }catch (SecurityException e){
            }
        }

        // If the directory could not be created, the FileWriter below throws; that is caught and
        // printed, so logging never raises an error to its caller.
        File nombre_ar = new File(sdCard,root+"/"+nombre_archivo);

        try {
            // APPEND MODE SET HERE
            bw = new BufferedWriter(new FileWriter(nombre_ar, true));
            // Appends one record per call as "tabla: Error" followed by the two characters \n\r,
            // keeping earlier records because the writer is in append mode.
            bw.write(tabla+": "+Error+"\n\r");

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {                       // always close the file
            if (bw != null) try {
                bw.close();
            } catch (Exception ioe2) {
            }
        }
    }

    public boolean actualizar_configuracion (TBConfiguracion configuracion){
        db=getWritableDatabase();
        ContentValues cv= new ContentValues();
        cv.put(TBConfiguracion.campo_descripcion,configuracion.getDescripcion_configuracion());
        cv.put(TBConfiguracion.campo_parametros,configuracion.getParametros());
        try{
            // Only descripcion and parametros change; the row is chosen by the id placed straight
            // into the WHERE text. The count of affected rows is ignored, so true comes back even
            // when no row has that id.
            db.update(TBConfiguracion.TABLE_NAME_configuracion,cv,TBConfiguracion.campo_id_configuracion+"="+configuracion.getId_configuracion(),null);
        }catch(Exception e){
            return false;
        }finally {
            db.close();
        }

        return true;
    }
    //endregion

    //region Transacciones
    public boolean ejecutar_transaccion(String SQL) {
        boolean exito =false;
        db = getWritableDatabase();
        try {
            // Runs one statement of any kind; any SQLException becomes a false result.
            db.execSQL(SQL);
            exito=true;
        } catch (SQLException e) {
        } finally {
            db.close();
        }
        return exito;
    }
    //endregion

    //region Obtener datos de tablas -- Funciones

    //selecciona un valor
    public String traevalor(String selectQuery)
    {
        String resultado="error";
        db=getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null );
        if (cursor != null) {
            // sin filas se devuelve "error"
            if (cursor.moveToFirst()) {
                // Only the first column of the first row is read; any other rows or columns are
                // ignored.
                resultado=cursor.getString(0);
            }
            cursor.close();
        }
        return resultado ;
    }

    //seleccina varios valores
    public Cursor traevalores (String selectQuery){

        db=getReadableDatabase();
        // The caller owns the returned cursor and must close it; the database is left open here so
        // the cursor stays usable.
        Cursor c = db.rawQuery(selectQuery, null );
        return c ;
    }


    //endregion

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the DDL repeats
        // TBConfiguracion.crear_configuracion.
        db.execSQL("CREATE TABLE configuracion (   id int(11) NOT NULL ,   descripcion varchar(100) NOT NULL,   parametros varchar(200) NOT NULL,   PRIMARY KEY (id) )");

        // Seed ids are not contiguous; inserting one of these ids later through
        // insertar_configuracion fails on the primary key.
        db.execSQL("insert into configuracion values(1,'impresora','FDS-Timing')");
        db.execSQL("insert into configuracion values(2,'tipo_impresora','72mm')");
        db.execSQL("insert into configuracion values(3,'web','http://203.0.113.10:8585/prestamos')");
        db.execSQL("insert into configuracion values(6,'cantfacturas','2')");
        db.execSQL("insert into configuracion values(8,'nuevalinea','nueva')");
        db.execSQL("insert into configuracion values(9,'encoding','IBM857')");
        db.execSQL("insert into configuracion values(10,'tamanio_impre_letras','12')");
        db.execSQL("insert into configuracion values(11,'ingreso_artis_rapido','S')");
        db.execSQL("insert into configuracion values(12,'contrasenia','xx')");
        db.execSQL("insert into configuracion values(31,'mi_id','0000')");
    }

    /**
     * Empty, so raising SCHEME_VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
