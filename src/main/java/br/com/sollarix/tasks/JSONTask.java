/*
 * Runs one HTTP request on a background thread and hands the raw response text to onPostExecute,
 * which subclasses override to parse it and notify a TaskResultListener. Route, method, JSON body,
 * timeout and hideProgress are set before execute(baseUrl). doInBackground builds the URL, sends
 * requestData as a JSON body when it has keys, and reads the reply. A null response means the
 * request failed.
 */
package br.com.sollarix.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class JSONTask extends AsyncTask<String, String, String> {
    public static final String HTTP_GET = "GET";
    public static final String HTTP_DELETE = "DELETE";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_PUT = "PUT";
    public static final String HTTP_PATCH = "PATCH";
    public static final String HTTP_OPTIONS = "OPTIONS";

    /**
     * Values that subclasses pass as responseTag to TaskResultListener.afterExecute.
     */
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_ERROR = -1;

    private static final String MESSAGE_WAIT = "Aguarde...";
    protected static final String ERROR_NOT_CONNECT_MESSAGE = "Não foi possível conectar";
    protected static final String ERROR_UNKNOW_MESSAGE = "Erro desconhecido:\n\n%s";

    private boolean jsonDirect;
    private ProgressDialog progress;
    private final WeakReference<TaskResultListener> listenerRef;
    private final Context context;
    private final TaskResultListener taskResultListener;
    private JSONObject requestData;
    private String route;
    private boolean hideProgress;
    /**
     * Milliseconds, applied to both the connect and the read timeout; the default 600000 is ten
     * minutes each.
     */
    private int timeout = 600000;
    private String method;
    private int customTag;

    public JSONTask(final Context context, final TaskResultListener taskResultListener) {
        this(context, HTTP_GET, taskResultListener);
    }

    /**
     * Requires the context to implement TaskResultListener; otherwise the cast throws
     * ClassCastException.
     */
    public JSONTask(final Context context) {
        this(context, (TaskResultListener) context);
    }

    public JSONTask(final Context context, final String method, final TaskResultListener taskResultListener) {
        this.context = context;
        this.method = method;
        this.listenerRef = new WeakReference<>(taskResultListener);
        this.taskResultListener = taskResultListener;
        // With an empty requestData no body is sent, and with an empty route the URL ends in a
        // bare slash.
        this.requestData = new JSONObject();
        this.hideProgress = false;

        this.route = "";
    }

    /**
     * Reads the listener through the weak reference; the strong field is used only when
     * listenerRef itself is null.
     */
    public TaskResultListener getTaskResultListener() {
        return listenerRef != null ? listenerRef.get() : taskResultListener;
    }

    public int getTimeOut() {
        return timeout;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getCustomTag() {
        return customTag;
    }

    public void setCustomTag(int customTag) {
        this.customTag = customTag;
    }

    public boolean isHideProgress() {
        return hideProgress;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public boolean isJsonDirect() {
        return jsonDirect;
    }

    public void setJsonDirect(boolean jsonDirect) {
        this.jsonDirect = jsonDirect;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled by back press or outside touch, so it stays until
        // onPostExecute dismisses it.
        if (!hideProgress) {
            this.progress = new ProgressDialog(this.context);
            this.progress.setMessage(MESSAGE_WAIT);
            this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progress.setCancelable(false);
            this.progress.setCanceledOnTouchOutside(false);
            this.progress.show();
        }

    }

    @Override
    protected String doInBackground(final String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // params[0] is the base URL and route is appended after a slash: a base "B" with route
            // "x/y" becomes "B/x/y".
            URL endPoint = new URL(params[0] + "/" + route);

            // The multi-argument URI constructor quotes characters illegal in each part, such as a
            // space in the path becoming %20, and toASCIIString encodes non-ASCII ones, so routes
            // with spaces or accents still give a valid URL.
            URI connectionUrl = new URI(endPoint.getProtocol(), endPoint.getUserInfo(),
                    endPoint.getHost(), endPoint.getPort(), endPoint.getPath(),
                    endPoint.getQuery(), endPoint.getRef());

            endPoint = new URL(connectionUrl.toASCIIString());

            connection = (HttpURLConnection) endPoint.openConnection();

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // On API level 19 or lower PATCH is sent as PUT; the field is overwritten, so
            // getMethod reports PUT afterwards.
            if (method.equals(HTTP_PATCH) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                method = HTTP_PUT;
            }

            connection.setRequestMethod(method);

            if (requestData.length() > 0) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                // Fixed-length mode needs the exact byte count, taken from the same
                // toString().getBytes() that is written after connect(), so both sides agree.
                connection.setFixedLengthStreamingMode(requestData.toString().getBytes().length);
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            }

            connection.connect();

            if (requestData.length() > 0) {
                final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(requestData.toString().getBytes());
                out.flush();
                out.close();
            }

            // For an HTTP error status HttpURLConnection throws here, so such replies reach the
            // catch and come back as null, the same as a network failure.
            InputStream inputStream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            final StringBuilder buffer = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks become "\n" and one is added after the last line too, which JSON
                // parsing ignores as whitespace.
                buffer.append(line).append("\n");
            }

            return buffer.toString();
        } catch (Exception ex) {
            // Any failure, from a malformed URL to a timeout, yields null, which CepTask reports
            // as TAG_ERROR.
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the connection is released even when reading fails; an error
            // while closing the reader is only printed.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public JSONObject getRequestData() {
        return requestData;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    @Override
    public void onPostExecute(final String response) {
        super.onPostExecute(response);

        // progress is null when hideProgress was set, since onPreExecute never created it.
        if (this.progress != null) {
            this.progress.dismiss();
        }

        Log.i("meuLog", "onPostExecute:" + response);
    }
}
