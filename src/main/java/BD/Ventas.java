package BD;

/**
 * Una venta de la lista que envia la pagina: numero, monto y monto reventado, como texto.
 */
public class Ventas {

    private String numero;
    private String monto;
    private String montoreven;

    //geter y seter
    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMontoreven() {
        return montoreven;
    }

    public void setMontoreven(String montoreven) {
        this.montoreven = montoreven;
    }

}
