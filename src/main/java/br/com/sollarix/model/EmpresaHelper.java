/*
 * Holds one user-to-enterprise row (id, user, enterprise, retail). A static helper flattens a list
 * of such rows into one comma-joined string of enterprise names.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One enterprise (store) the user may sell for (table viewUserEnterprise).
 */
public class EmpresaHelper extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String user;
    private String enterprise;
    private String retail;

    public void setId(int id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }

    /**
     * Joins the enterprise names with ",", e.g. "LOJA1,LOJA2". A comma in the result means more
     * than one store; an empty list gives "".
     */
    public static String parse(List<EmpresaHelper> enterprises) {
        StringBuilder names = new StringBuilder();
        // A null list gives "" instead of throwing, the same as an empty list.
        if (enterprises == null) {
            return names.toString();
        }
        for (EmpresaHelper enterprise : enterprises) {
            // The separator goes before every name except the first, so the result has no leading
            // or trailing comma. A single store gives just its name, for example "LOJA1".
            if (names.length() > 0) {
                names.append(",");
            }
            // A null name is appended as the text "null" by StringBuilder. A null element in the
            // list throws NullPointerException.
            names.append(enterprise.getEnterprise());
        }
        return names.toString();
    }
}
