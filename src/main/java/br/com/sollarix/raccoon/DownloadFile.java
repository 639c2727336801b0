/*
 * Streams the body of an HTTP GET into a local file, reports whole-percent progress, and shows an
 * optional wait dialog while it runs. The caller sets the listener, the URL, the target path and
 * the dialog flag, then calls execute. execute shows the dialog on the main thread and starts one
 * worker thread that runs download. The worker posts its outcome through succeed or fail to the
 * main thread, where the dialog is dismissed and then the listener is called.
 */
package br.com.sollarix.raccoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads remoteFilename (an absolute URL, GET) into localFilename on a worker thread.
 * onProgress is called on the worker thread; onSuccess (with the local file name) and onError on
 * the UI thread, onSuccess only after the file is completely written and closed. A failed
 * download removes the partial file.
 */
public class DownloadFile {

    /**
     * The caller implements this. Progress values strictly increase, and each lies between 1 and
     * 100.
     */
    public interface ResultListener {
        void onSuccess(String msg);
        void onProgress(int progress);
        void onError(String msg);
    }

    private static final String TAG = "DownloadFile";
    /**
     * This many bytes are requested per read and written per loop pass. A read may return fewer.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * In milliseconds: 30 s to establish the connection.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    /**
     * In milliseconds: 10 minutes of silence on a single blocking read before
     * SocketTimeoutException. The whole transfer may take longer than that.
     */
    private static final int READ_TIMEOUT = 600000;

    private static final String ERROR_CONNECT = "Não foi possível baixar o arquivo. Verifique a conexão com a internet.";
    private static final String ERROR_TIMEOUT = "O servidor não respondeu a tempo. Tente novamente.";
    private static final String ERROR_HTTP = "Arquivo não disponível no servidor (HTTP %d).";
    private static final String ERROR_INCOMPLETE = "Download incompleto. Tente novamente.";
    private static final String ERROR_WRITE = "Não foi possível gravar o arquivo %s";

    private final Context context;
    /**
     * It is bound to the main looper, so runnables posted from the worker run on the UI thread,
     * where the dialog and the success and error callbacks run.
     */
    private final Handler uiHandler;
    private ResultListener onResultListener;
    private String remoteFilename;
    private String localFilename;
    private boolean hideProgress;
    /**
     * showProgress sets it and dismissProgress clears it. Both always run on the UI thread, so it
     * needs no locking.
     */
    private ProgressDialog progressDialog;

    public DownloadFile(Context context) {
        this.context = context;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnResultListener(ResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    public void setRemoteFilename(String remoteFilename) {
        this.remoteFilename = remoteFilename;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    /**
     * Set the listener, URL, path and flag before calling, because the worker thread reads them
     * after it starts. Each call starts a separate thread.
     */
    public void execute() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the dialog is shown before the worker starts, so a fast failure
            // cannot try to dismiss it before it exists.
            showProgress();
        } else {
            // This is posted before the thread starts, so it sits in the queue ahead of any
            // succeed or fail the worker posts.
            uiHandler.post(this::showProgress);
        }

        new Thread(this::download, TAG).start();
    }

    private void download() {
        // Created before the try so every catch can delete the partial file.
        File file = new File(localFilename);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(remoteFilename).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            // Without compression the Content-Length is the file's size, which drives progress.
            connection.setRequestProperty("Accept-Encoding", "identity");

            // Sends the request and waits for the status line. Connect failures and timeouts
            // surface here as IOException.
            int status = connection.getResponseCode();
            // Only 200 counts, so 206, 304 and others are reported with their code. No file has
            // been opened yet, so an existing local file is left untouched.
            if (status != HttpURLConnection.HTTP_OK) {
                fail(String.format(ERROR_HTTP, status));
                return;
            }

            // -1 means the size is unknown. A missing or non-numeric header turns off percentage
            // progress and the completeness check below.
            long length = -1;
            String contentLength = connection.getHeaderField("Content-Length");
            if (contentLength != null) {
                try {
                    length = Long.parseLong(contentLength.trim());
                } catch (NumberFormatException ex) {
                    length = -1;
                }
            }

            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                fail(String.format(ERROR_WRITE, file.getAbsolutePath()));
                return;
            }

            long received = 0;
            int percent = 0;
            byte[] buffer = new byte[BUFFER_SIZE];

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;

                    if (length > 0) {
                        // received is a long, so received * 100 does not overflow for large files.
                        // For example, 8192 of 200000 bytes gives 4. min caps the value if the
                        // server sends more than it announced.
                        int current = (int) Math.min(received * 100 / length, 100);
                        // Only rising values are published, so each whole percent is reported at
                        // most once.
                        if (current > percent) {
                            percent = current;
                            publishProgress(percent);
                        }
                    }
                }
                out.flush();
            }

            // Catches both short and over-long bodies. When the length is unknown (-1) this check
            // is skipped.
            if (length >= 0 && received != length) {
                file.delete();
                fail(ERROR_INCOMPLETE);
                return;
            }

            // Guarantees a final 100 when the size was unknown or zero, since no percentages were
            // published in those cases.
            if (percent < 100)
                publishProgress(100);

            succeed(file.getAbsolutePath());
        } catch (SocketTimeoutException ex) {
            Log.e(TAG, "timeout on " + remoteFilename, ex);
            file.delete();
            fail(ERROR_TIMEOUT);
        } catch (IOException ex) {
            Log.e(TAG, "download failed: " + remoteFilename, ex);
            file.delete();
            fail(ERROR_CONNECT);
        } catch (RuntimeException ex) {
            Log.e(TAG, "download failed: " + remoteFilename, ex);
            file.delete();
            fail(ERROR_CONNECT);
        } finally {
            // This also runs after the early returns inside the try, so the connection is released
            // on those exits too.
            if (connection != null)
                connection.disconnect();
        }
    }

    private void publishProgress(int progress) {
        // This runs on the worker thread, so the listener must switch threads itself for any UI
        // work.
        if (onResultListener != null)
            onResultListener.onProgress(progress);
    }

    private void succeed(final String msg) {
        // Dismissal and the callback run in one UI-thread runnable, in that order.
        uiHandler.post(() -> {
            dismissProgress();
            if (onResultListener != null)
                onResultListener.onSuccess(msg);
        });
    }

    private void fail(final String msg) {
        // Same sequence as succeed, ending in onError.
        uiHandler.post(() -> {
            dismissProgress();
            if (onResultListener != null)
                onResultListener.onError(msg);
        });
    }

    private void showProgress() {
        // With hideProgress set the field stays null, and dismissProgress still receives that
        // null.
        if (!hideProgress)
            progressDialog = AbstractRaccoonClient.showWaitDialog(context);
    }

    private void dismissProgress() {
        AbstractRaccoonClient.dismissWaitDialog(progressDialog);
        progressDialog = null;
    }
}
