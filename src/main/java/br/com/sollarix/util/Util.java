/*
 * Groups stateless static helpers with instance helpers tied to one activity. The static helpers
 * format and parse dates in the pt-BR locale and parse numbers without throwing, returning the
 * caller's fallback instead. They also normalise text, check CPF and CNPJ check digits, and format
 * documents and phones through MaskEditUtil masks whose '#' slots each take one digit. The
 * instance helpers send dialogs and toasts through a MessageUtil created for the same activity,
 * start dialer and e-mail intents, read images from the app files dir and copy the database into
 * the cache dir.
 */
package br.com.sollarix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for dates, numbers, documents and text, plus activity helpers (messages, keyboard,
 * intents, result, database copy) bound to the activity given to the constructor.
 */
public class Util {

    /**
     * Dates are written and read with ASCII digits whatever the device language is.
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");
    /**
     * 86,400,000 ms. The L suffixes keep the product in long arithmetic.
     */
    private static final long DAY_IN_MILLISECONDS = 1000L * 60L * 60L * 24L;

    private final Activity context;
    private final MessageUtil messageUtil;

    public Util(Activity context) {

        this.context = context;
        // Created once per Util and reused by every message helper.
        this.messageUtil = new MessageUtil(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Dates
    // ---------------------------------------------------------------------------------------------

    /**
     * Formats the date with the pattern; a null date gives "".
     */
    public static String dateFormat(String pattern, Date date) {

        if (date == null) {
            return "";
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe and these static
        // methods can be called from any thread.
        return new SimpleDateFormat(pattern, LOCALE_BR).format(date);
    }

    /**
     * Parses the value with the pattern; a null, empty or malformed value gives the fallback.
     */
    public static Date parseDate(String pattern, String value, Date fallback) {

        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, LOCALE_BR);
            // Strict parsing: out-of-range fields such as month 13 or day 32 give the fallback
            // instead of rolling over.
            format.setLenient(false);
            // DateFormat.parse(String) may stop before the end of the text, so trailing text after
            // a full match is accepted.
            return format.parse(value.trim());
        } catch (ParseException | IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Today plus the given number of days (negative goes back), as "yyyy-MM-dd".
     */
    public static String getDateSpan(int days) {

        Calendar calendar = Calendar.getInstance();
        // Calendar carries over month and year boundaries. days = -1 gives yesterday in the device
        // time zone.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dateFormat("yyyy-MM-dd", calendar.getTime());
    }

    /**
     * Calendar days from b to a (a − b); the time of day is ignored, so a date due today gives 0
     * against now. Null dates give 0.
     */
    public static int daysBetween(Date a, Date b) {

        if (a == null || b == null) {
            return 0;
        }
        // For example, a at 00:01 of one day and b at 23:59 of the day before are two minutes
        // apart, yet the result is 1.
        long diff = startOfDay(a) - startOfDay(b);
        // Rounded so a daylight-saving shift of an hour does not lose a day.
        return (int) Math.round((double) diff / DAY_IN_MILLISECONDS);
    }

    /**
     * Midnight of the date in the default time zone, in epoch milliseconds.
     */
    private static long startOfDay(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---------------------------------------------------------------------------------------------
    // Numbers
    // ---------------------------------------------------------------------------------------------

    /**
     * Formats with java.text.DecimalFormat in the device's locale, e.g. "R$ #,##0.00".
     */
    public static String numberFormat(String pattern, double value) {

        // Separators follow the default locale: "#,##0.00" with 1234.5 gives "1.234,50" on a pt-BR
        // device and "1,234.50" on en-US. DecimalFormat rounds HALF_EVEN by default, unlike round
        // below.
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * True when value is a non-empty run of digits of the radix (no sign, no spaces).
     */
    public static boolean isInteger(String value, int radix) {

        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.digit also accepts letters for a radix above 10 ("ff" in radix 16) and
            // non-ASCII digits. Only characters are checked, not magnitude, so a run too long for
            // an int still returns true.
            if (Character.digit(value.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    public static int parseInteger(String value, int fallback) {

        if (value == null) {
            return fallback;
        }
        try {
            // Trims first. A leading + or - is accepted, while "12.0" or an out-of-range value
            // returns the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Accepts "12.5" and "12,5"; with both separators ("1,234.50") the comma is taken as grouping.
     */
    public static double parseDouble(String value, double fallback) {

        if (value == null) {
            return fallback;
        }
        String text = value.trim();
        if (text.contains(",")) {
            // "12,5" becomes "12.5" and "1,234.50" becomes "1234.50". Double.parseDouble then also
            // accepts forms such as "1e3".
            text = text.contains(".") ? text.replace(",", "") : text.replace(',', '.');
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double round(double value, int places) {

        // BigDecimal.valueOf cannot represent NaN or infinity, so those values pass through
        // unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through Double.toString, so 2.675 rounds to 2.68, not the 2.67 its binary
        // value would give. HALF_UP rounds -2.5 to -3 at 0 places, and negative places round to
        // tens, hundreds and so on.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------------------------------------
    // Text and documents
    // ---------------------------------------------------------------------------------------------

    /**
     * Digits only; null gives "".
     */
    public static String getOnlyNumber(String value) {

        if (value == null) {
            return "";
        }
        // Keeps only ASCII 0 to 9; other Unicode digits are removed too.
        return value.replaceAll("[^0-9]", "");
    }

    /**
     * Normalises free text for storage, search and JSON: accents removed ("São João" →
     * "Sao Joao", "ç" → "c"), quotes and control characters dropped, runs of blanks collapsed to
     * one space, trimmed. Case is kept. Null gives null.
     */
    public static String setValidString(String value) {

        if (value == null) {
            return null;
        }
        // NFD splits each accented letter into its base letter and a combining mark, and the next
        // line removes the mark.
        String text = Normalizer.normalize(value, Normalizer.Form.NFD);
        text = text.replaceAll("\\p{M}", "");
        // Drops double and single quotes, the backtick, the acute accent sign U+00B4 and the
        // backslash.
        text = text.replaceAll("[\"'`\u00b4\\\\]", "");
        // \p{Cntrl} matches ASCII control characters only. Tabs and newlines become spaces, so the
        // next line can collapse them.
        text = text.replaceAll("\\p{Cntrl}", " ");
        text = text.replaceAll("\\s+", " ");
        return text.trim();
    }

    public static String printSocialCode(String value) {

        // The output depends on MaskEditUtil's mask. When the digit count does not match it, the
        // input comes back unchanged.
        return printMask(value, MaskEditUtil.FORMAT_SOCIAL_CODE);
    }

    public static String printCorporateCode(String value) {

        return printMask(value, MaskEditUtil.FORMAT_CORPORATE_CODE);
    }

    public static String printCep(String value) {

        return printMask(value, MaskEditUtil.FORMAT_ZIPCODE);
    }

    /**
     * 10 digits as (##)####-####, 11 digits as (##)#####-####; otherwise the value unchanged.
     */
    public static String printPhone(String value) {

        // Eleven digits take the cellphone mask. Any other input goes to printMask with the phone
        // mask, which formats only when the digit count matches its slots.
        String digits = getOnlyNumber(value);
        if (digits.length() == 11) {
            return printMask(digits, MaskEditUtil.FORMAT_CELLPHONE);
        }
        return printMask(value, MaskEditUtil.FORMAT_PHONE);
    }

    /**
     * Fills the '#' slots of the mask with the value's digits when their count matches exactly;
     * otherwise returns the value unchanged (null gives "").
     */
    private static String printMask(String value, String mask) {

        if (value == null) {
            return "";
        }
        String digits = getOnlyNumber(value);
        // Counts the '#' slots; every other mask character is copied literally.
        int slots = 0;
        for (char m : mask.toCharArray()) {
            if (m == '#') slots++;
        }
        if (digits.length() != slots) {
            // The original value is returned, not the extracted digits, so any punctuation stays.
            return value;
        }
        StringBuilder result = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (m == '#') {
                // i advances only on slots, so a mask "##-#" with digits "123" gives "12-3".
                result.append(digits.charAt(i++));
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }

    /**
     * CPF check digits (11 digits, punctuation ignored; repeated digits such as 111.111.111-11
     * are invalid).
     */
    public static boolean isValidSocialCode(String value) {

        String cpf = getOnlyNumber(value);
        // Repeated digits pass the arithmetic. For 111.111.111-11 the first sum is 54, remainder
        // 10, so the digit is 1 and matches. They are therefore rejected explicitly.
        if (cpf.length() != 11 || allSameDigit(cpf)) {
            return false;
        }
        // The first digit uses weights 10 down to 2 over the 9 base digits. The second uses
        // weights 11 down to 2 over those plus the first check digit. For base 123456789 the sums
        // are 210 and 255, giving check digits 0 and 9.
        return checkDigit(cpf, 9, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2}) == cpf.charAt(9) - '0'
                && checkDigit(cpf, 10, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2}) == cpf.charAt(10) - '0';
    }

    /**
     * CNPJ check digits (14 digits, punctuation ignored; repeated digits are invalid).
     */
    public static boolean isValidCorporateCode(String value) {

        String cnpj = getOnlyNumber(value);
        if (cnpj.length() != 14 || allSameDigit(cnpj)) {
            return false;
        }
        // The first digit uses weights 5 to 2, then 9 to 2, over the 12 base digits. The second
        // uses 6 to 2, then 9 to 2, over 13 digits including the first check digit.
        return checkDigit(cnpj, 12, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}) == cnpj.charAt(12) - '0'
                && checkDigit(cnpj, 13, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}) == cnpj.charAt(13) - '0';
    }

    /**
     * Modulo 11 digit over the first length digits: remainder below 2 gives 0, else 11 − remainder.
     */
    private static int checkDigit(String digits, int length, int[] weights) {

        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        // Example: sum 210 leaves remainder 1, which is below 2, so the digit is 0. A remainder of
        // 2 would give 9.
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    private static boolean allSameDigit(String digits) {

        // Compares every digit with the first. An empty string counts as all the same, but callers
        // check the length first.
        for (int i = 1; i < digits.length(); i++) {
            if (digits.charAt(i) != digits.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Device
    // ---------------------------------------------------------------------------------------------

    /**
     * True when there is an active network with internet capability (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isOnline(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null service is treated as offline.
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives false; otherwise the result is the network's connected
            // state.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the public Downloads folder holds a file with this name (product images are
     * unzipped there as "&lt;id&gt;.jpg").
     */
    public static boolean isFileDownloadExists(String fileName) {

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // isFile is false for a directory with that name, so only a regular file counts.
        return folder != null && new File(folder, fileName).isFile();
    }

    // ---------------------------------------------------------------------------------------------
    // Activity helpers
    // ---------------------------------------------------------------------------------------------

    public void speak(String text) {

        messageUtil.speak(text);
    }

    /**
     * Simple OK dialog; safe to call from a background thread.
     */
    public void showMessage(final String message) {

        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        // isFinishing is checked when the runnable runs, so no dialog is opened for an activity
        // that is closing.
        context.runOnUiThread(() -> {
            if (!context.isFinishing()) {
                messageUtil.showMessage(message);
            }
        });
    }

    public void showConfirmationMessage(String message, String textOk, String textCancel,
                                        DialogInterface.OnClickListener okListener,
                                        DialogInterface.OnClickListener cancelListener) {

        // Unlike showMessage, this neither switches to the UI thread nor checks isFinishing.
        messageUtil.showConfirmationMessage(message, textOk, textCancel, okListener, cancelListener);
    }

    public void whatsAppMessage(String phone, String message) {

        messageUtil.whatsAppMessage(phone, message);
    }

    /**
     * Loads the picture stored as &lt;app files dir&gt;/&lt;dir&gt;/&lt;name&gt;.jpg; null when the
     * file is missing or cannot be decoded.
     */
    public Bitmap loadImage(String dir, String name) {

        // .jpg is appended, so name is given without an extension.
        File file = new File(new File(context.getFilesDir(), dir), name + ".jpg");
        if (!file.isFile()) {
            return null;
        }
        try {
            // decodeFile returns null for data it cannot decode. OutOfMemoryError is caught too,
            // so a very large picture yields null instead of crashing.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public void hideKeyboard() {

        View view = context.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view supplies the same window's token, so the
            // keyboard is still hidden.
            view = context.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets RESULT_OK with UPDATE_DATA = true so the calling screen refreshes; setResult may be
     * called from any thread.
     */
    public void updateReturnIntent() {

        Intent returnIntent = new Intent();
        // The key name must match exactly where the calling screen reads the result.
        returnIntent.putExtra("UPDATE_DATA", true);
        context.setResult(Activity.RESULT_OK, returnIntent);
    }

    /**
     * Opens the dialer with the number (ACTION_DIAL: the user presses call, no permission needed).
     */
    public void phoneCall(String phone) {

        // Uri.fromParts encodes the number, so characters such as # stay part of it instead of
        // starting a fragment.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            messageUtil.longToast("Nenhum aplicativo de telefone disponível");
        }
    }

    public void sendMail(String[] to, String subject, String text) {

        // The mailto: data limits matches to e-mail apps, and the recipients come from
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, "Enviar e-mail com..."));
        } catch (ActivityNotFoundException e) {
            messageUtil.longToast("Nenhum aplicativo de e-mail disponível");
        }
    }

    /**
     * Copies the app database dbName to &lt;cache dir&gt;/fileName and returns that file. A WAL
     * checkpoint runs first so the single file holds all committed data. When the copy fails the
     * returned file does not exist.
     */
    public File backupDB(String dbName, String fileName) {

        File source = context.getDatabasePath(dbName);
        File target = new File(context.getCacheDir(), fileName);

        // With no database file nothing is copied, and target is returned without being touched.
        if (!source.isFile()) {
            return target;
        }

        try {
            // Opened read-write because a checkpoint writes WAL pages back into the main file.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(source.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
            // rawQuery only prepares the statement; stepping the cursor makes the checkpoint run.
            cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception e) {
            // Best effort: a database not in WAL mode needs no checkpoint.
            e.printStackTrace();
        }

        // FileOutputStream truncates any older backup with the same name.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file; 0 cannot occur with a non-empty buffer.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial copy, so a failure leaves no target file.
            target.delete();
        }
        return target;
    }
}
