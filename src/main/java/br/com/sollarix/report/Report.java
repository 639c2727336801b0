/*
 * Builds a PDF in memory in two phases. addPage turns each Text into PDF text operators right
 * away: the page size goes into pages and the operator string into contents, at the same index.
 * close then numbers the objects, writes them followed by a cross-reference table of their byte
 * offsets, and saves the bytes. show, send and sendMail give other apps a content URI for the file
 * that close writes.
 */
package br.com.sollarix.report;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A PDF built page by page from positioned texts. Each addPage lays its texts out at once, so the
 * caller may reuse its list; close() writes outputPath/outputName. The file is then opened or
 * shared through the FileProvider of the given authority, with read permission granted.
 * The PDF is written here in plain PDF 1.4 with the standard Helvetica fonts (WinAnsi text), so
 * it needs no native PDF library and its text can be searched and copied.
 */
public class Report {

    private static final String MIME_PDF = "application/pdf";

    /**
     * A single-byte encoding matching the fonts' WinAnsiEncoding. It is used for all output, so
     * byte counts equal stream lengths. Characters outside it become the charset's replacement
     * byte.
     */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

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

    /**
     * Starts the chooser and resolves the FileProvider URI.
     */
    private final Activity context;
    private final String authority;
    private final File file;
    /**
     * pages and contents are index-aligned: entry i of each describes page i.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    public Report(Activity context, String authority, String outputPath, String outputName) {

        this.context = context;
        this.authority = authority;
        this.file = new File(outputPath, outputName);
    }

    /**
     * The pages added so far.
     */
    public List<PdfDocument.PageInfo> getPages() {

        // Returns the live list, not a copy. Its size is the page count that close writes.
        return pages;
    }

    /**
     * Adds a page of width x height points with the texts in their paints' size, colour, weight
     * and alignment.
     */
    public void addPage(int width, int height, List<Text> texts) {

        // Page numbers start at 1. close reads back only the width and height.
        pages.add(new PdfDocument.PageInfo.Builder(width, height, pages.size() + 1).create());
        StringBuilder content = new StringBuilder();
        for (Text text : texts) {
            if (text.text == null) {
                continue;
            }
            Paint paint = text.paint;
            float x = text.x;
            // measureText uses the paint's current size and typeface. Centered text shifts left by
            // half its measured width, and right-aligned text by all of it: x 500 and width 80
            // right-aligned start at 420.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= paint.measureText(text.text) / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= paint.measureText(text.text);
            }
            // Any bold typeface selects F2, which close binds to Helvetica-Bold. All other text
            // uses F1, bound to Helvetica.
            boolean bold = paint.getTypeface() != null && paint.getTypeface().isBold();
            int color = paint.getColor();
            // Sets the fill colour (rg, components from 0 to 1, so a red of 255 becomes 1.000),
            // the font and size, and moves to the start point. y is flipped because PDF's origin
            // is bottom-left: height 842 and y 50 give a baseline at 792. Locale.US keeps the dot
            // as decimal separator, which PDF requires.
            content.append(String.format(Locale.US, "%.3f %.3f %.3f rg BT /%s %.1f Tf %.2f %.2f Td (",
                    Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
                    bold ? "F2" : "F1", paint.getTextSize(), x, (float) (height - text.y)));
            for (char c : text.text.toCharArray()) {
                // Backslash-escapes the characters that delimit or escape a PDF literal string, so
                // text such as a(b cannot end the string early.
                if (c == '(' || c == ')' || c == '\\') {
                    content.append('\\');
                }
                content.append(c);
            }
            content.append(") Tj ET\n");
        }
        // Stored as text and encoded to bytes only in close.
        contents.add(content.toString());
    }

    /**
     * Writes the PDF file; call once, after the last page. Objects: 1 catalog, 2 page tree, 3 and
     * 4 the fonts, then a page and its content stream for each page.
     */
    public void close() throws IOException {

        // A missing folder is created first. If that fails, opening the output stream below
        // throws.
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // Built in memory, so each object's byte offset is simply the buffer size when the object
        // starts.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Objects 1 to 4 come first and each page is followed by its content stream, so page
            // objects are numbered 5, 7, 9 and so on. Two pages give 5 0 R 7 0 R.
            kids.append(5 + 2 * i).append(" 0 R ");
        }
        // Call order fixes object numbers, because object gives each object the next number.
        // Reordering these calls would break every hard-coded reference such as 2 0 R or 3 0 R.
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            PdfDocument.PageInfo page = pages.get(i);
            // Page i references content object 6 + 2i, the object written right after it.
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.getPageWidth() + " "
                    + page.getPageHeight() + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            // Length counts encoded bytes, which matches how write encodes the same string below.
            byte[] stream = contents.get(i).getBytes(WIN_ANSI);
            object(pdf, offsets, "<< /Length " + stream.length + " >>\nstream\n"
                    + contents.get(i) + "endstream");
        }
        // startxref must point at the byte where the xref keyword begins.
        int xref = pdf.size();
        // Entry 0 is the required free head of the list, so the table holds offsets.size() + 1
        // entries. Each line is exactly 20 bytes long.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Ten-digit zero-padded offsets, listed in object order 1, 2, 3 and so on.
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%EOF\n");
        write(pdf, table.toString());
        // The file is opened only here, so a failure while building leaves any previous file as it
        // was.
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {

        // Records the offset before writing, then numbers the object by the list's new size.
        // Numbering therefore starts at 1 and matches the xref order.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {

        byte[] bytes = text.getBytes(WIN_ANSI);
        pdf.write(bytes, 0, bytes.length);
    }

    /**
     * Opens the PDF in a viewer the user picks.
     */
    public void show(String title) {

        // getUriForFile throws IllegalArgumentException when the file is not under a path the
        // provider declares for this authority.
        Uri uri = getUri();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MIME_PDF);
        // Lets the chosen viewer read the content URI without any storage permission.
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
        // The chooser is shown even when a default app is set.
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
