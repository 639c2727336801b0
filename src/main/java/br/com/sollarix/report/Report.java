package br.com.sollarix.report;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * A PDF built page by page from positioned texts. Each addPage draws its texts at once, so the
 * caller may reuse its list; close() writes outputPath/outputName. The file is then opened or
 * shared through the FileProvider of the given authority, with read permission granted.
 */
public class Report {

    private static final String MIME_PDF = "application/pdf";

    /**
     * A text drawn with its paint at (x, y) in points; y is the text's baseline, growing downward.
     */
    public static class Text {

        private final String text;
        private final int x;
        private final int y;
        private final Paint paint;

        public Text(String text, int x, int y, Paint paint) {

            this.text = text;
            this.x = x;
            this.y = y;
            this.paint = paint;
        }
    }

    private final Activity context;
    private final String authority;
    private final File file;
    private final PdfDocument document;

    public Report(Activity context, String authority, String outputPath, String outputName) {

        this.context = context;
        this.authority = authority;
        this.file = new File(outputPath, outputName);
        this.document = new PdfDocument();
    }

    /**
     * The pages added so far.
     */
    public List<PdfDocument.PageInfo> getPages() {

        return document.getPages();
    }

    /**
     * Adds a page of width x height points and draws the texts on it.
     */
    public void addPage(int width, int height, List<Text> texts) {

        PdfDocument.PageInfo pageInfo =
                new PdfDocument.PageInfo.Builder(width, height, document.getPages().size() + 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        for (Text text : texts) {
            if (text.text != null) {
                canvas.drawText(text.text, text.x, text.y, text.paint);
            }
        }
        document.finishPage(page);
    }

    /**
     * Writes the PDF file and closes the document; call once, after the last page.
     */
    public void close() throws IOException {

        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } finally {
            document.close();
        }
    }

    /**
     * Opens the PDF in a viewer the user picks.
     */
    public void show(String title) {

        Uri uri = getUri();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MIME_PDF);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the PDF with an app the user picks.
     */
    public void send(String title) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_PDF);
        attach(intent);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the PDF as an e-mail attachment with the recipients, subject and body filled in.
     */
    public void sendMail(String title, String[] to, String subject, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_PDF);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        attach(intent);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Puts the file in EXTRA_STREAM and in the ClipData too, so the read grant also reaches the
     * app picked in the chooser.
     */
    private void attach(Intent intent) {

        Uri uri = getUri();
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private Uri getUri() {

        return FileProvider.getUriForFile(context, authority, file);
    }
}
