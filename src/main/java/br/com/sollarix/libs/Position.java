/*
 * Wraps GPS updates for one listener. The caller sets the time and distance limits, then calls
 * execute. execute checks the service, the GPS switch and the permission in that order, and
 * records the first failure in lastError. stop removes the same listener. getStateAbbreviation,
 * which shares no state with the GPS part, turns a state name into a two-letter UF code using a
 * static table.
 */
package br.com.sollarix.libs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Location updates from the GPS provider of the platform LocationManager, delivered to the given
 * listener on the main thread. The location permission must already be granted.
 */
public class Position {

    /**
     * These texts are given to callers through getLastError, so callers comparing them depend on
     * the exact wording.
     */
    private static final String ERROR_GPS_DISABLED = "O GPS está desativado";
    private static final String ERROR_NO_PERMISSION = "Permissão de localização não concedida";
    private static final String ERROR_NO_SERVICE = "Serviço de localização indisponível";

    /**
     * Brazilian states by name without accents, lower case.
     */
    private static final Map<String, String> STATES = new HashMap<>();

    static {
        STATES.put("acre", "AC");
        STATES.put("alagoas", "AL");
        STATES.put("amapa", "AP");
        STATES.put("amazonas", "AM");
        STATES.put("bahia", "BA");
        STATES.put("ceara", "CE");
        STATES.put("distrito federal", "DF");
        STATES.put("federal district", "DF");
        STATES.put("espirito santo", "ES");
        STATES.put("goias", "GO");
        STATES.put("maranhao", "MA");
        STATES.put("mato grosso", "MT");
        STATES.put("mato grosso do sul", "MS");
        STATES.put("minas gerais", "MG");
        STATES.put("para", "PA");
        STATES.put("paraiba", "PB");
        STATES.put("parana", "PR");
        STATES.put("pernambuco", "PE");
        STATES.put("piaui", "PI");
        STATES.put("rio de janeiro", "RJ");
        STATES.put("rio grande do norte", "RN");
        STATES.put("rio grande do sul", "RS");
        STATES.put("rondonia", "RO");
        STATES.put("roraima", "RR");
        STATES.put("santa catarina", "SC");
        STATES.put("sao paulo", "SP");
        STATES.put("sergipe", "SE");
        STATES.put("tocantins", "TO");
    }

    /**
     * Used for the system service and the permission check, in both execute and stop.
     */
    private final Activity context;
    private final LocationListener listener;
    /**
     * Both limits stay 0 unless set, which asks for updates as often as the provider sends them.
     */
    private long minTime;
    private float minDistance;
    /**
     * Starts empty and is reset to empty after a successful execute, so a stale error never
     * survives a success.
     */
    private String lastError = "";

    public Position(Activity context, LocationListener listener) {

        this.context = context;
        this.listener = listener;
    }

    /**
     * Minimum time between updates, in milliseconds.
     */
    public void setMinTime(int minTime) {

        this.minTime = minTime;
    }

    /**
     * Minimum distance between updates, in meters.
     */
    public void setMinDistance(int minDistance) {

        this.minDistance = minDistance;
    }

    public String getLastError() {

        return lastError;
    }

    /**
     * Starts the GPS updates. Returns false with getLastError() set when the service is missing,
     * the GPS is off (exactly "O GPS está desativado") or the permission is not granted.
     */
    public boolean execute() {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            lastError = ERROR_NO_SERVICE;
            return false;
        }

        // The GPS switch is checked before the permission, so a device with both problems reports
        // the disabled GPS.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lastError = ERROR_GPS_DISABLED;
            return false;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            lastError = ERROR_NO_PERMISSION;
            return false;
        }

        try {
            // Can still throw if the permission is revoked between the check and this call, which
            // the catch turns into a false result.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            // Some exceptions have no message, so toString keeps lastError from becoming null.
            lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }

        lastError = "";
        return true;
    }

    /**
     * Stops the updates that execute started; does nothing when none were started.
     */
    public void stop() {

        // The service is looked up again, because no manager is kept between calls.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * The UF of a Brazilian state given its name as Geocoder's adminArea ("Paraíba" → "PB");
     * accents, case and a leading "Estado de"/"State of" are ignored, and a UF is returned as is.
     * Unknown or null names give "".
     */
    public String getStateAbbreviation(String adminArea) {

        if (adminArea == null) {
            return "";
        }
        // NFD splits accented letters and \p{M} removes the marks, so "Paraíba" becomes "paraiba".
        // Spaces are trimmed and collapsed, and the text is lower-cased with ROOT so the device
        // locale can't change the letters.
        String name = Normalizer.normalize(adminArea, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .trim()
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);
        // "Estado de São Paulo" becomes "sao paulo", and "Estado do Pará" becomes "para". Only one
        // leading prefix is removed.
        name = name.replaceFirst("^(estado d[eoa]|state of) ", "");

        String uf = STATES.get(name);
        if (uf != null) {
            return uf;
        }
        // Input that was already a UF, such as "sp", becomes "SP" and is returned when it is one
        // of the table's values.
        String upper = name.toUpperCase(Locale.ROOT);
        return STATES.containsValue(upper) ? upper : "";
    }
}
