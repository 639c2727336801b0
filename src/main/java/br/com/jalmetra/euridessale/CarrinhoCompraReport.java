/*
 * Builds a multi-page PDF sale report of a cart's items for one seller and an optional customer,
 * on pages of 595 by 842 points, the A4 size. The texts list is a shared buffer. The header,
 * title, rows and footer all append positioned Report.Text entries to it, and each report.addPage
 * call turns the buffered entries into one page before the buffer is cleared. enterprisesToReport
 * collects each page's distinct enterprise codes as a comma-terminated list, printed on that page
 * as a "CD:" line. createPDF drives the whole sequence and closes the report, so one call to it
 * per instance produces the file.
 */
package br.com.jalmetra.euridessale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import br.com.sollarix.libs.Digest;
import br.com.sollarix.model.CarrinhoCompraItem;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.report.Report;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarrinhoCompraReport {
    private static final String AUTHORITY         = "br.com.sollarix.fileprovider";
    /**
     * A4 in PDF points; x = 585 used for right-aligned columns leaves a 10-point right margin.
     */
    private static final int PAGE_WIDTH           = 595;
    private static final int PAGE_HEIGHT          = 842;

    private final Context context;
    private final UsuarioHelper user;
    private final ViewCliente customer;
    private final List<CarrinhoCompraItem> items;
    private final StringBuilder enterprisesToReport;
    private final Paint paintLabel;
    private final Report report;
    private final String reportLine;
    private final ArrayList<Report.Text> texts;

    public CarrinhoCompraReport(final Activity context, final String token, final UsuarioHelper user, final ViewCliente customer, final List<CarrinhoCompraItem> items) throws IOException {
        this.context = context;

        // The file goes to the public Downloads folder; if that folder is null the path is empty.
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final String outputPath = (folder != null) ? folder.getAbsolutePath() : "";
        final String outputName = Digest.getUniqueId() + "-SALE-REPORT.pdf";
        // Underscore rule text drawn at x = 10 to separate header, columns and footer.
        reportLine = "________________________________________________________________________________________________";
        texts = new ArrayList<>();

        this.report = new Report(context, AUTHORITY, outputPath, outputName);
        this.user = user;
        this.customer = customer;
        this.items = items;
        enterprisesToReport = new StringBuilder();

        paintLabel = new Paint();
        paintLabel.setColor(Color.BLACK);
        paintLabel.setTextSize(12f);
        paintLabel.setTypeface(Typeface.create("Arial", Typeface.BOLD));
    }

    /**
     * Adds the centred report title and a right-aligned page label to the current page buffer.
     */
    public void createTitle(final int pageNumber){
        //Carrega a descirção do Cabeçalho
        final Paint paintSubTitle = new Paint();
        paintSubTitle.setColor(Color.BLACK);
        paintSubTitle.setTextSize(18f);
        paintSubTitle.setTextAlign(Paint.Align.CENTER);
        paintSubTitle.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        // x = 298 is about half of the 595-point width, and with centre alignment this centres the
        // title.
        final Report.Text textSubTitle = new Report.Text(context.getString(R.string.report_title), 298, 30, paintSubTitle);
        texts.add(textSubTitle);

        //Numero da Pagina
        final Paint paintPage = new Paint();
        paintPage.setColor(Color.BLACK);
        paintPage.setTextSize(12f);
        paintPage.setTextAlign(Paint.Align.RIGHT);
        paintPage.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        final Report.Text textPage = new Report.Text("PAG.: " + pageNumber, 585, 30, paintPage);
        texts.add(textPage);
    }

    public void createHeader(){
        // Pages are counted before the current one is added, so the first header reads page 1 and
        // each later header reads one more.
        final int pageNumber = report.getPages().size() + 1;
        createTitle(pageNumber);

        //Data da venda
        int currentHeight = 60;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Header rows go down from y = 60: date 60, representative 80, customer 120, city/UF 140,
        // rule 160, column titles 175, rule 180.
        Report.Text text = new Report.Text("DATA: " + dateFormat.format(new Date()), 10, currentHeight, paintLabel);
        texts.add(text);

        //Representante
        currentHeight += 20;
        text = new Report.Text("REPRESENTANTE: " + user.getPessoa(), 10, currentHeight, paintLabel);
        texts.add(text);

        //Dados do Cliente
        if(customer != null){
            currentHeight += 40;
            text = new Report.Text("CLIENTE: " + customer.getNome(), 10, currentHeight, paintLabel);
            texts.add(text);

            currentHeight += 20;
            text = new Report.Text("CIDADE/UF: " + customer.getCidade() + "/" + customer.getUF(), 10, currentHeight, paintLabel);
            texts.add(text);
        }
        else {
            currentHeight += 40;
            text = new Report.Text("CLIENTE: " + context.getString(R.string.tag_no_customer_selected), 10, currentHeight, paintLabel);
            texts.add(text);

            currentHeight += 20;
            text = new Report.Text("CIDADE/UF:", 10, currentHeight, paintLabel);
            texts.add(text);
        }

        currentHeight += 20;
        text = new Report.Text(reportLine, 10, currentHeight, paintLabel);
        texts.add(text);

        final Paint paintHeaderLeft  = new Paint();
        paintHeaderLeft.setColor(Color.BLACK);
        paintHeaderLeft.setTextSize(10f);
        paintHeaderLeft.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paintHeaderLeft.setTextAlign(Paint.Align.LEFT);

        final Paint paintHeaderRight  = new Paint();
        paintHeaderRight.setColor(Color.BLACK);
        paintHeaderRight.setTextSize(10f);
        paintHeaderRight.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paintHeaderRight.setTextAlign(Paint.Align.RIGHT);

        currentHeight += 15;
        // Column x positions (code 10, description 70 left-aligned; quantity 445, value 515, total
        // 585 right-aligned) are the same ones createPDF uses for the rows.
        text = new Report.Text("CODIGO", 10, currentHeight, paintHeaderLeft);
        texts.add(text);

        text = new Report.Text("DESCRIÇÃO", 70, currentHeight, paintHeaderLeft);
        texts.add(text);

        text = new Report.Text("QUANT.", 445, currentHeight, paintHeaderRight);
        texts.add(text);

        text = new Report.Text("VALOR", 515, currentHeight, paintHeaderRight);
        texts.add(text);

        text = new Report.Text("TOTAL", 585, currentHeight, paintHeaderRight);
        texts.add(text);

        currentHeight += 5;
        text = new Report.Text(reportLine, 10, currentHeight, paintLabel);
        texts.add(text);
    }

    /**
     * Writes the last page's CD line and the closing lines below the last row; with the last row
     * at y = 230 the rule lands at 240, the payment method at 255 and the total at 270.
     */
    public void createFooter(int currentHeight, final String paymentMethod, final double total){
        Report.Text text;

        if(enterprisesToReport.length() > 0){
            // Drops the trailing comma, turning "3,7," into "3,7".
            enterprisesToReport.delete(enterprisesToReport.length() - 1, enterprisesToReport.length());
        }

        // The CD line sits at y = 100, in the gap between the representative (80) and the customer
        // (120) rows of the header.
        text = new Report.Text("CD: " + enterprisesToReport.toString(), 10, 100, paintLabel);
        texts.add(text);

        currentHeight += 10;
        text = new Report.Text(reportLine, 10, currentHeight, paintLabel);
        texts.add(text);

        //Forma de pagamento
        currentHeight += 15;
        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12f);
        paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paint.setTextAlign(Paint.Align.RIGHT);
        text = new Report.Text("FORMA DE PAGAMENTO: " + paymentMethod, 585, currentHeight, paint);
        texts.add(text);

        final Paint paintTotal = new Paint();
        paintTotal.setColor(Color.BLACK);
        paintTotal.setTextSize(12f);
        paintTotal.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        paintTotal.setTextAlign(Paint.Align.RIGHT);
        // The grand total uses currency_format, while the rows use double_format.
        final DecimalFormat decimalFormat = new DecimalFormat(context.getString(R.string.currency_format));
        currentHeight += 15;
        text = new Report.Text("TOTAL: " + decimalFormat.format(total), 585, currentHeight, paintTotal);
        texts.add(text);
    }

    public Report createPDF() throws IOException {

        createHeader();

        // Starts 5 points below the header's last rule at 180; each row adds 15 before drawing, so
        // the first row is at y = 200.
        int currentHeight = 185;
        Report.Text text;
        double total = 0.0;
        String paymentMethod = null;
        for (CarrinhoCompraItem item : items) {
            final Paint paintItemLeft  = new Paint();
            paintItemLeft.setTextSize(10f);
            paintItemLeft.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
            paintItemLeft.setTextAlign(Paint.Align.LEFT);

            final Paint paintItemRight  = new Paint();
            paintItemRight.setTextSize(10f);
            paintItemRight.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
            paintItemRight.setTextAlign(Paint.Align.RIGHT);

            // Items with a value of zero or less are drawn in red, and their description gets the
            // "TROCA => " prefix below.
            if(item.getValor() > 0){
                paintItemLeft.setColor(Color.BLACK);
                paintItemRight.setColor(Color.BLACK);
            }
            else {
                paintItemLeft.setColor(Color.RED);
                paintItemRight.setColor(Color.RED);
            }

            // Wrapping both sides in commas keeps codes from matching inside longer ones: with
            // "11," stored, ",11," does not contain ",1,", so code 1 is added.
            if(("," + enterprisesToReport).indexOf("," + item.getEmpresa() + ",") < 0){
                enterprisesToReport.append(item.getEmpresa()).append(",");
            }

            currentHeight += 15;
            text = new Report.Text(String.valueOf(item.getProduto()), 10, currentHeight, paintItemLeft);
            texts.add(text);

            String description = item.getDescricao();
            if(item.getValor() <= 0){
                description = "TROCA => " + description;
            }

            // Truncation to 50 characters is applied after the prefix, so the prefix counts toward
            // the limit.
            description = description.substring(0, Math.min(description.length(), 50));
            text = new Report.Text(description, 70, currentHeight, paintItemLeft);
            texts.add(text);

            text = new Report.Text(String.valueOf(item.getQuantidade()), 445, currentHeight, paintItemRight);
            texts.add(text);

            DecimalFormat decimalFormat = new DecimalFormat(context.getString(R.string.double_format));

            text = new Report.Text(decimalFormat.format(item.getValor()), 515, currentHeight, paintItemRight);
            texts.add(text);

            // The row's total column is quantity times value, while the footer's grand total sums
            // each item's getTotal().
            text = new Report.Text(decimalFormat.format(item.getQuantidade() * item.getValor()), 585, currentHeight, paintItemRight);
            texts.add(text);

            // The payment method printed in the footer comes from the first item that supplies
            // one.
            if(null == paymentMethod) paymentMethod = item.getPagamento();

            total += item.getTotal();

            // The page breaks once a row reaches y ≥ 792; rows sit at 185 + 15n, so the 41st row,
            // at 800, is the last one on a page.
            if(currentHeight >= PAGE_HEIGHT - 50){
                // Closes this page's CD list at y = 100, then empties it so the next page lists
                // only its own enterprises.
                enterprisesToReport.delete(enterprisesToReport.length() - 1, enterprisesToReport.length());

                currentHeight = 100;
                text = new Report.Text("CD: " + enterprisesToReport.toString(), 10, currentHeight, paintLabel);
                texts.add(text);
                enterprisesToReport.setLength(0);

                // The buffer must be cleared after addPage and before createHeader, or the next
                // page would repeat this page's texts.
                report.addPage(PAGE_WIDTH, PAGE_HEIGHT, texts);
                texts.clear();
                createHeader();

                // The next page's rows restart below a fresh header at the same height as the
                // first page.
                currentHeight = 185;
            }
        }

        // If the last item filled a page, the footer is placed on a new page under a new header.
        createFooter(currentHeight, paymentMethod, total);

        report.addPage(PAGE_WIDTH, PAGE_HEIGHT, texts);
        // close finishes the PDF; addPage must not be called after this.
        report.close();

        return report;
    }
}
