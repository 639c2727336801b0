/*
 * Posts a file and any added text fields as a multipart/form-data request on an AsyncTask worker
 * thread and reports the result to a listener. setFileName must be called before execution, since
 * the file part reads the Uri it stores; addParams queues text fields written before the file.
 * doInBackground takes the target URL as its first argument, writes each part between boundary
 * lines, reads the body on a 200 reply and calls OnResult.
 */
package br.com.sollarix.raccoon;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadFile extends AsyncTask<String, String, String> {

    private static class Param {
        public String key;
        public String value;
    }

    public interface ResultListener {
        void OnResult(boolean success, String result);
    }

    private final List<Param> postParams;
    private final ResultListener resultListener;
    /**
     * Kept alongside uri: fileName is what doInBackground returns, uri supplies the file path and
     * the part's filename.
     */
    private String fileName;
    private Uri uri;

    public UploadFile(ResultListener resultListener) {
        this.postParams = new ArrayList<>();
        this.resultListener = resultListener;
    }

    @Override
    protected String doInBackground(String... params) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Fixed boundary; it must match the Content-Type header and every separator line written
        // below.
        String boundary =  "*****";

        try {
            // params[0] is the target URL; a call without arguments throws and is reported as a
            // failure.
            URL requestUrl = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            connection.connect();

            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            // Opening boundary; each text part below ends with a further boundary line, so the
            // file part follows one directly.
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);

            for (Param postParam : postParams) {
                dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", postParam.key) + lineEnd);
                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(postParam.value);
                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }

            // If setFileName was never called, uri is null here and the NullPointerException is
            // reported through the catch block.
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploadFile\";filename=\""
                    + uri.getLastPathSegment() + "\"" + lineEnd);
            dataOutputStream.writeBytes(lineEnd);

            FileInputStream fileInputStream = new FileInputStream(uri.getPath());

            int bytesAvailable = fileInputStream.available();
            // Chunks are capped at 1 MiB and sized from available(); the loop stops once a read
            // returns 0 or -1, which includes a zero-length read when available() reports 0.
            int bufferSize = Math.min(bytesAvailable, 1048576);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, 1048576);

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            dataOutputStream.writeBytes(lineEnd);
            // Closing boundary, marked by the trailing hyphens.
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            String serverResponseMessage = null;

            // The body is read only on 200; any other status reaches the listener as unsuccessful,
            // with a null result.
            int serverResponseCode = connection.getResponseCode();
            if (serverResponseCode == 200) {
                StringBuilder stringBuilder = new StringBuilder();

                BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                String line;
                // Lines are joined without separators, so a reply of "1" followed by a newline
                // still compares equal to "1".
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                serverResponseMessage = stringBuilder.toString();
            }

            // The streams are closed only after the response has been read; on an exception they
            // are left open.
            fileInputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();

            // Success means the body is exactly "1"; any other body, or a null from a non-200
            // reply, is reported as unsuccessful.
            if (resultListener != null)
                resultListener.OnResult("1".equals(serverResponseMessage), serverResponseMessage);

        } catch (Exception e) {
            // Failures are logged and reported to the listener as unsuccessful.
            Log.i("meuLog", String.valueOf(e.getMessage()));
            e.printStackTrace();
            if (resultListener != null)
                resultListener.OnResult(false, e.getMessage());
        }

        // The stored file name is returned whatever the outcome; the result itself goes only to
        // the listener.
        return fileName;
    }

    /**
     * Returns the live list, so changes made through it affect the next upload.
     */
    public List<Param> getParams() {
        return postParams;
    }

    public void addParams(String key, String value) {
        Param p = new Param();
        p.key = key;
        p.value = value;
        postParams.add(p);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Parses the name as a Uri, whose path and last segment are used for the upload.
     */
    public void setFileName(String fileName) {
        this.uri = Uri.parse(fileName);
        this.fileName = fileName;
    }
}
