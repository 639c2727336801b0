/*
 * Runs one JSON round trip per execute. The URL is built on the caller's thread and the wait
 * dialog is shown on the UI thread. A worker thread then writes the body, reads and parses the
 * envelope, runs the before and data listeners, and posts a single onSuccess or onError back
 * through the main-looper handler. The worker reads the configuration fields after execute
 * returns, so set the method, body, parts and listeners before calling execute and leave them
 * alone until the result arrives. lastProgress and progressDialog are the only state a run itself
 * changes.
 */
package br.com.sollarix.raccoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client for the server's JSON envelope (RaccoonResponse).
 * <p>
 * The URL is {@code getUrlServer() + "/" + route}, then every positional param as one
 * percent-encoded (UTF-8) path segment. GET by default; a POST carries either the JSON of
 * setRequest (application/json; charset=UTF-8) or, when parts were added, multipart/form-data.
 * <p>
 * execute() may be called from any thread. The request runs on a worker thread; the progress,
 * before and data listeners are called on that worker thread, onSuccess/onError and the wait
 * dialog on the UI thread.
 */
public abstract class AbstractRaccoonClient {

    /**
     * Both methods run on the UI thread after the wait dialog is dismissed. Every failure, local
     * or from the server, reaches onError as a Portuguese message ready to show.
     */
    public interface ResultListener {
        void onSuccess(RaccoonResponse response);
        void onError(String message);
    }

    /**
     * Called once, on the worker thread, when a successful answer arrived and before any onData.
     */
    public interface OnBeforeListener {
        void onBefore();
    }

    /**
     * Whole percent of the transfer, on the worker thread.
     */
    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * One converted entity of the response lists, on the worker thread (setResponseDataToListEntity).
     */
    public interface OnDataListener {
        void onData(Object data);
    }

    private static final String TAG = "RaccoonClient";

    private static final String METHOD_GET = "GET";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Size of the file copy buffer, and of each chunk when a multipart body is too long for
     * fixed-length streaming.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final int CONNECT_TIMEOUT = 30000;
    /**
     * Large imports are built by the server before the first byte, so reads may wait up to 10
     * minutes, as in JSONTask.
     */
    private static final int READ_TIMEOUT = 600000;

    /**
     * User-facing texts passed to onError. ERROR_HTTP, ERROR_FILE and ERROR_PROCESS are
     * String.format patterns, filled with the status, the path or the exception message.
     */
    private static final String MESSAGE_WAIT = "Aguarde...";
    private static final String ERROR_CONNECT = "Não foi possível conectar ao servidor. Verifique a conexão com a internet.";
    private static final String ERROR_TIMEOUT = "O servidor não respondeu a tempo. Tente novamente.";
    private static final String ERROR_HTTP = "O servidor respondeu com erro (HTTP %d).";
    private static final String ERROR_EMPTY = "O servidor não enviou resposta.";
    private static final String ERROR_INVALID = "Resposta inválida do servidor.";
    private static final String ERROR_REFUSED = "O servidor recusou a solicitação.";
    private static final String ERROR_FILE = "Arquivo não encontrado: %s";
    private static final String ERROR_PROCESS = "Erro ao processar os dados recebidos: %s";

    /**
     * One file part. The file is checked to exist only when the worker starts, not when the part
     * is added.
     */
    private static class Multipart {
        private final String name;
        private final File file;

        private Multipart(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }

    private final Context context;
    /**
     * Bound to the main looper, so runnables posted from the worker run on the UI thread no matter
     * which thread built the client.
     */
    private final Handler uiHandler;
    private ResultListener onResultListener;
    private OnBeforeListener onBeforeListener;
    private OnProgressListener onProgressListener;
    private OnDataListener onDataListener;
    private String route;
    private Object[] params;
    private String method;
    private RaccoonRequest<?> request;
    private final List<Multipart> multiparts;
    private boolean hideProgress;
    private boolean responseDataToListEntity;
    /**
     * Read and written only inside UI-thread runnables, so the worker never touches it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last percent passed to the progress listener. request uses it to send a final 100 only when
     * the transfer did not already reach it.
     */
    private int lastProgress;

    /**
     * With these defaults, a GET with no params goes to the base followed by "/", because the
     * route starts empty.
     */
    protected AbstractRaccoonClient(Context context) {
        this.context = context;
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.route = "";
        this.params = new Object[0];
        this.method = METHOD_GET;
        this.multiparts = new ArrayList<>();
    }

    /**
     * Base address the route is joined to, without a trailing "/".
     */
    protected abstract String getUrlServer();

    protected Context getContext() {
        return context;
    }

    public void setOnResultListener(ResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public void setOnBeforeListener(OnBeforeListener onBeforeListener) {
        this.onBeforeListener = onBeforeListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * Positional values, each sent as one path segment after the route (String.valueOf of it).
     */
    public void setParams(Object... params) {
        // Without this guard, setParams((Object[]) null) would leave a null array that buildUrl
        // could not loop over.
        this.params = params != null ? params : new Object[0];
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * JSON body of a POST; ignored when multipart parts were added.
     */
    public void setRequest(RaccoonRequest<?> request) {
        this.request = request;
    }

    /**
     * Adds a file part (form field partName, filename = the file's name) to a multipart POST.
     */
    public void addMultipart(String partName, String absFilePath) {
        // The path is wrapped without any check. A missing file makes the whole request fail later
        // with ERROR_FILE, before any connection opens.
        multiparts.add(new Multipart(partName, new File(absFilePath)));
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    /**
     * When true, every element of every list in the response data (keyed by the entity's full
     * class name) is converted to that class and handed to the data listener before onSuccess.
     */
    public void setResponseDataToListEntity(boolean responseDataToListEntity) {
        this.responseDataToListEntity = responseDataToListEntity;
    }

    /**
     * The URL is fixed now, on the calling thread; everything else is read later by the worker.
     * When execute is called off the UI thread, the dialog is posted to the same handler that
     * later posts the result, so the handler's FIFO order keeps the show before the dismiss.
     */
    public void execute() {
        final String url = buildUrl();

        runOnUiThread(this::showProgress);

        new Thread(() -> request(url), TAG).start();
    }

    /**
     * The route is appended raw, so slashes in it stay path separators, while each param is
     * encoded as a single segment. For example, route "cliente" with params 12 and "A B" gives the
     * base followed by /cliente/12/A%20B, and a null param becomes the text "null".
     */
    private String buildUrl() {
        StringBuilder url = new StringBuilder(getUrlServer());
        url.append('/').append(route);

        for (Object param : params) {
            url.append('/').append(encodeSegment(String.valueOf(param)));
        }
        return url.toString();
    }

    /**
     * Percent-encodes the UTF-8 bytes of a path segment, keeping only RFC 3986 unreserved
     * characters, e.g. "SÃO PAULO;PB" becomes "S%C3%83O%20PAULO%3BPB".
     */
    private static String encodeSegment(String value) {
        StringBuilder encoded = new StringBuilder();

        for (byte b : value.getBytes(UTF_8)) {
            // Masking with 0xFF turns the signed byte into 0..255. Every byte of a multibyte
            // character is then above 0x7F, never matches the ASCII ranges, and is escaped; for
            // example, "é" encodes as its two bytes, %C3%A9.
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                encoded.append(c);
            } else {
                encoded.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }

    /**
     * Worker thread: sends the request, reads the whole envelope, then runs the before and data
     * listeners and hands the result to the UI thread.
     */
    private void request(String url) {
        HttpURLConnection connection = null;
        try {
            // Every part is checked before the connection opens, so a single missing file fails
            // the request without any network traffic.
            for (Multipart multipart : multiparts) {
                if (!multipart.file.isFile()) {
                    fail(String.format(ERROR_FILE, multipart.file.getAbsolutePath()));
                    return;
                }
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // Without compression the Content-Length is the body's length, which drives progress.
            connection.setRequestProperty("Accept-Encoding", "identity");

            // Parts take precedence: once any part is added, the JSON request is not sent at all.
            if (!multiparts.isEmpty()) {
                writeMultipart(connection);
            } else if (request != null) {
                writeJson(connection);
            }

            int status = connection.getResponseCode();
            // From status 400 up, the body is read from the error stream. That stream may be null
            // when the server sent no body, and then the request ends in ERROR_HTTP below.
            InputStream inputStream = status >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();

            RaccoonResponse response = null;
            if (inputStream != null) {
                try {
                    response = readResponse(inputStream, connection.getContentLength());
                } catch (JsonParseException ex) {
                    // Gson wraps read failures (timeout, dropped or cut connection); malformed
                    // JSON is an IOException too, but an invalid answer
                    if (ex.getCause() instanceof IOException
                            && !(ex.getCause() instanceof MalformedJsonException))
                        throw (IOException) ex.getCause();

                    Log.e(TAG, "invalid response from " + url, ex);
                    // A 4xx or 5xx body that is not valid JSON reports the status, e.g. "HTTP
                    // 502", instead of the generic invalid-answer message.
                    fail(status >= HttpURLConnection.HTTP_BAD_REQUEST
                            ? String.format(ERROR_HTTP, status) : ERROR_INVALID);
                    return;
                }
            }

            if (response == null) {
                fail(status >= HttpURLConnection.HTTP_BAD_REQUEST
                        ? String.format(ERROR_HTTP, status) : ERROR_EMPTY);
                return;
            }

            // The server's own message wins. Only a blank message falls back to the HTTP status or
            // to the generic refusal.
            if (!response.isSuccess()) {
                String message = response.getMessage();
                if (message == null || message.trim().isEmpty()) {
                    message = status >= HttpURLConnection.HTTP_BAD_REQUEST
                            ? String.format(ERROR_HTTP, status) : ERROR_REFUSED;
                }
                fail(message);
                return;
            }

            // An empty map lets dispatchData and onSuccess go through the data without a null
            // check.
            if (response.getData() == null)
                response.setData(new HashMap<>());

            // When nothing was published while reading, as with the plain reader used for an
            // unknown length, this final call is what brings progress to 100.
            if (lastProgress < 100)
                publishProgress(100);

            // A listener that throws turns the whole answer into onError, so onSuccess never
            // follows a partly dispatched list.
            try {
                if (onBeforeListener != null)
                    onBeforeListener.onBefore();

                if (responseDataToListEntity && onDataListener != null)
                    dispatchData(response);
            } catch (RuntimeException ex) {
                Log.e(TAG, "listener failed for " + url, ex);
                fail(String.format(ERROR_PROCESS, String.valueOf(ex.getMessage())));
                return;
            }

            succeed(response);
        } catch (SocketTimeoutException ex) {
            Log.e(TAG, "timeout on " + url, ex);
            fail(ERROR_TIMEOUT);
        } catch (IOException ex) {
            Log.e(TAG, "connection failed on " + url, ex);
            fail(ERROR_CONNECT);
        } catch (RuntimeException ex) {
            Log.e(TAG, "request failed on " + url, ex);
            fail(String.format(ERROR_PROCESS, String.valueOf(ex.getMessage())));
        } finally {
            // Runs on every path, including the early returns after fail, so the connection is
            // always released.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Parses the whole body; progress follows the characters read against the Content-Length
     * (ProgressInputStreamReader rejects an unknown or zero length, so a plain reader is used then).
     */
    private RaccoonResponse readResponse(InputStream inputStream, int contentLength) throws IOException {
        InputStreamReader reader;
        // A length of 0 or less (a missing header or an empty body) takes the plain UTF-8 reader.
        if (contentLength > 0) {
            ProgressInputStreamReader progressReader = new ProgressInputStreamReader(inputStream, contentLength);
            progressReader.setOnProgressListener(this::publishProgress);
            reader = progressReader;
        } else {
            reader = new InputStreamReader(inputStream, UTF_8);
        }

        try {
            return RaccoonResponse.fromJson(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Each map key is taken as a fully qualified class name. Keys with no matching class and null
     * lists are skipped, and elements that convert to null are dropped. Every other element
     * reaches onData on the worker thread.
     */
    private void dispatchData(RaccoonResponse response) {
        JSONUtil jsonUtil = new JSONUtil();

        for (Map.Entry<String, List<?>> entry : response.getData().entrySet()) {
            if (entry.getValue() == null)
                continue;

            Class<?> entityClass;
            try {
                entityClass = Class.forName(entry.getKey());
            } catch (ClassNotFoundException ex) {
                Log.w(TAG, "no entity class for list " + entry.getKey());
                continue;
            }

            for (Object element : entry.getValue()) {
                Object entity = jsonUtil.fromJsonObject(element, entityClass);
                if (entity != null)
                    onDataListener.onData(entity);
            }
        }
    }

    private void writeJson(HttpURLConnection connection) throws IOException {
        // The fixed length is the UTF-8 byte count, not the character count: "São" is 3 characters
        // but 4 bytes.
        byte[] body = new JSONUtil().toJson(request).getBytes(UTF_8);

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setFixedLengthStreamingMode(body.length);

        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
            out.flush();
        }
    }

    /**
     * Same layout as UploadFile, with one file part per addMultipart:
     * --boundary CRLF, Content-Disposition: form-data; name="part"; filename="name" CRLF,
     * Content-Type: application/octet-stream CRLF CRLF, bytes CRLF, ..., --boundary-- CRLF.
     * Progress follows the file bytes sent.
     */
    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "RaccoonBoundary" + Long.toHexString(System.currentTimeMillis());

        List<byte[]> heads = new ArrayList<>();
        long fileBytes = 0;
        long length = 0;
        // Lengths are summed before writing so that a Content-Length can be sent. Each part adds
        // its UTF-8 head, the file size and 2 for the trailing CRLF; for example, a 100-byte head
        // and a 1000-byte file add 1102.
        for (Multipart multipart : multiparts) {
            byte[] head = (TWO_HYPHENS + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + multipart.name
                    + "\"; filename=\"" + multipart.file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END
                    + LINE_END).getBytes(UTF_8);
            heads.add(head);
            fileBytes += multipart.file.length();
            length += head.length + multipart.file.length() + LINE_END.length();
        }
        byte[] end = (TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(UTF_8);
        length += end.length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Fixed-length mode takes an int, so a body longer than Integer.MAX_VALUE bytes is sent in
        // chunks instead.
        if (length <= Integer.MAX_VALUE) {
            connection.setFixedLengthStreamingMode((int) length);
        } else {
            connection.setChunkedStreamingMode(BUFFER_SIZE);
        }

        long sent = 0;
        int percent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];

        try (OutputStream out = connection.getOutputStream()) {
            for (int i = 0; i < multiparts.size(); i++) {
                out.write(heads.get(i));

                try (InputStream in = new FileInputStream(multiparts.get(i).file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        sent += read;

                        // The percent counts file bytes only; heads are excluded. sent*100 is
                        // computed in long, and max(…,1) avoids dividing by zero when every file
                        // is empty. For example, 8192 of 32768 bytes gives 25, and a repeated 25
                        // is not published again.
                        int current = (int) (sent * 100 / Math.max(fileBytes, 1));
                        if (current > percent) {
                            percent = Math.min(current, 100);
                            publishProgress(percent);
                        }
                    }
                }
                // Each file's bytes end with a CRLF before the next boundary line, matching the 2
                // bytes counted for it above.
                out.write(LINE_END.getBytes(UTF_8));
            }
            out.write(end);
            out.flush();
        }
    }

    /**
     * Runs on the worker thread, so a progress listener that updates views must post to the UI
     * thread itself.
     */
    private void publishProgress(int progress) {
        lastProgress = progress;

        if (onProgressListener != null)
            onProgressListener.onProgress(progress);
    }

    private void succeed(final RaccoonResponse response) {
        uiHandler.post(() -> {
            dismissProgress();
            if (onResultListener != null)
                onResultListener.onSuccess(response);
        });
    }

    private void fail(final String message) {
        uiHandler.post(() -> {
            dismissProgress();
            if (onResultListener != null)
                onResultListener.onError(message);
        });
    }

    /**
     * Runs the runnable at once on the main thread and posts it otherwise. So, when execute is
     * called from the UI thread, the dialog is shown before the worker starts.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    private void showProgress() {
        if (!hideProgress)
            progressDialog = showWaitDialog(context);
    }

    private void dismissProgress() {
        dismissWaitDialog(progressDialog);
        progressDialog = null;
    }

    /**
     * UI thread only. The dialog cannot be cancelled; the result removes it. Null when it cannot
     * be shown (e.g. a context that is not a running activity): the work goes on without it.
     */
    static ProgressDialog showWaitDialog(Context context) {
        // A failure thrown by show is caught here, so a dialog that cannot appear never stops the
        // request.
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(MESSAGE_WAIT);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (RuntimeException ex) {
            Log.w(TAG, "wait dialog not shown", ex);
            return null;
        }
    }

    /**
     * UI thread only.
     */
    static void dismissWaitDialog(ProgressDialog dialog) {
        // Returns quietly for the null that showWaitDialog gives on failure, or that hideProgress
        // leaves behind.
        if (dialog == null)
            return;

        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (RuntimeException ex) {
            // the activity's window is already gone
            Log.w(TAG, "wait dialog not dismissed", ex);
        }
    }
}
