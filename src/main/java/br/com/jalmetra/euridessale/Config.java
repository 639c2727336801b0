/*
 * Stores the app's user settings as individual keys in the default shared preferences, with a
 * getter and setter for each. Getters always re-read the stored value and copy it into a field
 * before returning it, so values saved by another instance are seen at once. Setters write through
 * an editor with apply, which saves asynchronously. The last update date decides freshness in
 * isUpdated, and the selected customer is kept only as an id that is resolved against the local
 * database.
 */
package br.com.jalmetra.euridessale;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Config {
    /**
     * Number of days a saved update date stays fresh; isUpdated raises it to 4 for one UF.
     */
    public static final int DAYS_TO_UPDATE = 2;
    /**
     * One day in milliseconds, used to turn the time since the last update into whole days.
     */
    public static final long DAY_IN_MILLISECONDS = 1000L * 60L * 60L * 24L;

    private final SharedPreferences sharedPreferences;
    private final AppCompatActivity context;
    /**
     * Replaced with a new editor on every setter call, so no edit is shared between setters.
     */
    private SharedPreferences.Editor editor;

    /**
     * The fields below only mirror the last value read or written; callers get the freshly read
     * preference, not these.
     */
    private boolean showAllEnterprises;
    private boolean audio;
    private boolean hints;
    private boolean online;
    private String defaultUser;
    private String defaultPassword;
    private boolean savePassword;
    private String defaultEmpresa;
    private String defaultUF;
    private String defaultCity;
    private Date dateUpdated;
    private boolean scrollableProductDetail;

    /**
     * The activity is also kept so the local database can be opened in getCustomer.
     */
    public Config(AppCompatActivity context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public boolean isShowAllEnterprises() {
        this.showAllEnterprises = sharedPreferences.getBoolean("showAllEnterprises", false);
        return this.showAllEnterprises;
    }

    public void setShowAllEnterprises(boolean showAllEnterprises) {
        this.showAllEnterprises = showAllEnterprises;
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("showAllEnterprises", showAllEnterprises);
        this.editor.apply();
    }

    public boolean isAudio() {
        // Audio defaults to on when the preference has never been saved, as do hints and
        // scrollable product detail.
        this.audio = sharedPreferences.getBoolean("audio", true);
        return this.audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("audio", audio);
        this.editor.apply();
    }

    public boolean isHints() {
        this.hints = sharedPreferences.getBoolean("hints", true);
        return this.hints;
    }

    public void setHints(boolean hints) {
        this.hints = hints;
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("hints", hints);
        this.editor.apply();
    }

    public boolean isOnline() {
        this.online = sharedPreferences.getBoolean("online", false);
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("online", online);
        this.editor.apply();
    }

    public String getDefaultUser() {
        // An unsaved user, password, UF, city or company reads back as an empty string.
        this.defaultUser = sharedPreferences.getString("defaultUser", "");
        return this.defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
        this.editor = sharedPreferences.edit();
        this.editor.putString("defaultUser", defaultUser);
        this.editor.apply();
    }

    public String getDefaultPassword() {
        this.defaultPassword = sharedPreferences.getString("defaultPassword", "");
        return this.defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
        this.editor = sharedPreferences.edit();
        this.editor.putString("defaultPassword", defaultPassword);
        this.editor.apply();
    }

    public boolean isSavePassword() {
        this.savePassword = sharedPreferences.getBoolean("savePassword", false);
        return this.savePassword;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("savePassword", savePassword);
        this.editor.apply();
    }

    public String getDefaultUF() {
        this.defaultUF = sharedPreferences.getString("defaultUF", "");
        return this.defaultUF;
    }

    public void setDefaultUF(String defaultUF) {
        this.defaultUF = defaultUF;
        this.editor = sharedPreferences.edit();
        this.editor.putString("defaultUF", defaultUF);
        this.editor.apply();
    }

    public String getDefaultCity() {
        this.defaultCity = sharedPreferences.getString("defaultCity", "");
        return this.defaultCity;
    }

    public void setDefaultCity(String defaultCity) {
        this.defaultCity = defaultCity;
        this.editor = sharedPreferences.edit();
        this.editor.putString("defaultCity", defaultCity);
        this.editor.apply();
    }

    /**
     * Returns the stored date text as written by setDateUpdated, falling back to "1900-01-01" when
     * none is stored.
     */
    public String getDateUpdated() {
        String date = sharedPreferences.getString("dateUpdated", "1900-01-01");
        // A value containing a slash is not in the yyyy-MM-dd form, so it is replaced by the
        // fallback date instead of being returned.
        if (date.contains("/")) {
            date = "1900-01-01";
        }
        return date;
    }

    public void setDateUpdated(Date dateUpdated) {
        // Saved as yyyy-MM-dd text, so the time of day is dropped.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(dateUpdated);
        this.editor = sharedPreferences.edit();
        this.editor.putString("dateUpdated", formattedDate);
        this.editor.apply();
        this.dateUpdated = dateUpdated;
    }

    /**
     * True when the stored update date is no more than the allowed number of whole days old. Saved
     * dates are midnight, so a date saved 2 days earlier, read at midday, gives 2.5 days,
     * truncated to 2, which is within the default limit of 2; at 3 days it is not.
     */
    public boolean isUpdated() {
        String date = sharedPreferences.getString("dateUpdated", "1900-01-01");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.dateUpdated = sdf.parse(date);
        } catch (ParseException e) {
            // An unparsable date leaves dateUpdated null, which makes the result false and forces
            // an update.
            this.dateUpdated = null;
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        boolean updated = false;
        if (this.dateUpdated != null) {
            long away = today.getTime() - this.dateUpdated.getTime();
            int days = DAYS_TO_UPDATE;
            // The comparison is null-safe because the constant is on the left; an empty UF keeps
            // the default.
            if ("BA".equals(getDefaultUF())) {
                days = 4;
            }
            // Integer division drops the fractional day, so a date 2.9 days old counts as 2.
            if ((away / DAY_IN_MILLISECONDS) <= days) {
                updated = true;
            }
        }
        return updated;
    }

    public boolean isScrollableProductDetail() {
        this.scrollableProductDetail = sharedPreferences.getBoolean("scrollableProductDetail", true);
        return this.scrollableProductDetail;
    }

    public void setScrollableProductDetail(boolean scrollableProductDetail) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean("scrollableProductDetail", scrollableProductDetail);
        this.editor.apply();
        this.scrollableProductDetail = scrollableProductDetail;
    }

    /**
     * Looks up the customer by the stored id in the local database, reading id 0 when none was
     * stored, and closes the database before returning.
     */
    public ViewCliente getCustomer() {
        int id = sharedPreferences.getInt("customer.id", 0);
        DB db = new DB(context);
        ViewCliente customer = db.getCustomer().find(id);
        db.close();
        return customer;
    }

    public void setCustomer(ViewCliente customer) {
        this.editor = sharedPreferences.edit();
        // A null customer or one without an id is stored as 0, the same value getCustomer reads
        // when the key is missing.
        if (customer != null && customer.getId() != null) {
            this.editor.putInt("customer.id", customer.getId());
        } else {
            this.editor.putInt("customer.id", 0);
        }
        this.editor.apply();
    }

    public String getDefaultEmpresa() {
        this.defaultEmpresa = sharedPreferences.getString("defaultEmpresa", "");
        return this.defaultEmpresa;
    }

    public void setDefaultEmpresa(String defaultEmpresa) {
        this.defaultEmpresa = defaultEmpresa;
        this.editor = sharedPreferences.edit();
        this.editor.putString("defaultEmpresa", defaultEmpresa);
        this.editor.apply();
    }
}
