/*
 * Checks that the three PDF menu actions of an open cart's items screen each write a new PDF and
 * pass it on through a chooser. The cart is built with FinishPurchaseTest's helpers: pick the
 * customer, buy PNEU, open the cart. chosen pulls each action's chooser from the started intents,
 * and checkPdf maps its content URI back to a file in Downloads and scans the raw PDF text. The
 * shared set makes sure each action wrote a different file.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.FinishPurchaseTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * The PDF report of a cart: each menu option writes the PDF to Downloads and hands it to a
 * chooser through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = FinishPurchaseTest.PHONE)
public class CartReportTest {

    @Test
    public void reportOptionsHandTheCartPdfToAChooser() throws Exception {
        MainActivity main = mainWithData();
        chooseCustomer(main, AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class), CAMPINENSE);
        buy(main, PNEU, 0, 4, 25, null);
        CarrinhoCompraItemActivity items = openCart(main);
        Toolbar toolbar = items.findViewById(R.id.toolbar_shopcart_items);
        // On a phone Downloads lies inside the external storage that the FileProvider's
        // external-path names; Robolectric keeps the two apart.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes the external storage root the parent of Downloads, so files written there fall
        // under the FileProvider's external path.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());

        // checkPdf adds each file to this set and fails if an action hands over a file already
        // seen.
        Set<File> seen = new HashSet<>();
        toolbar.getMenu().performIdentifierAction(R.id.action_pdf_view_shop_cart_items, 0);
        Intent view = chosen(items);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        checkPdf(view.getData(), seen);

        toolbar.getMenu().performIdentifierAction(R.id.action_pdf_send_shop_cart_items, 0);
        Intent send = chosen(items);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        checkPdf(send.getParcelableExtra(Intent.EXTRA_STREAM), seen);

        // The email action must be visible, and its intent must carry the customer's address as
        // the only recipient.
        assertTrue(toolbar.getMenu().findItem(R.id.action_email_shop_cart_items).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_email_shop_cart_items, 0);
        Intent mail = chosen(items);
        assertArrayEquals(new String[]{"rita@campinense.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        checkPdf(mail.getParcelableExtra(Intent.EXTRA_STREAM), seen);
    }

    /** The intent inside the chooser the screen started. */
    private static Intent chosen(CarrinhoCompraItemActivity items) {
        // Pops started intents until a chooser, failing if none is left; its inner intent must
        // grant read access so the receiving app can open the content URI.
        Intent chooser;
        do {
            // Skips what the system answers itself, such as the permission request.
            chooser = shadowOf(items).getNextStartedActivity();
            assertNotNull("no chooser started", chooser);
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((inner.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return inner;
    }

    /**
     * The content URI is the FileProvider's and names a new file in Downloads: a PDF whose
     * (uncompressed) text holds the customer, the cart's line and its total. PdfRenderer has no
     * native part under Robolectric, so the pages are not rendered here.
     */
    private static void checkPdf(Uri uri, Set<File> seen) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals("br.com.sollarix.fileprovider", uri.getAuthority());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The URI's last path segment is taken as the file name inside Downloads.
        File file = new File(downloads, uri.getLastPathSegment());
        assertTrue(file + " missing", file.isFile());
        assertTrue(file.getName().endsWith("-SALE-REPORT.pdf"));
        assertTrue("the same file twice", seen.add(file));
        // A single-byte charset keeps the ASCII text of the uncompressed PDF unchanged, so its
        // literal strings can be found with contains.
        String pdf = new String(Files.readAllBytes(file.toPath()), "windows-1252");
        assertTrue(pdf.startsWith("%PDF-"));
        // The expected total is 25 × 43.09 = 1077.25, formatted with the default locale's
        // separators.
        String total = new DecimalFormat("R$ #,##0.00").format(25 * 43.09);
        // PDF literal strings sit in parentheses, so wrapping each value in ( ) checks that it is
        // a text item of its own.
        for (String text : new String[]{"CLIENTE: BICICLETARIA CAMPINENSE LTDA", "(1001001)",
                "(PNEU BICICLETA ARO 26 X 1.95 CRAVO)", "(25)", "(" + new DecimalFormat("#,##0.00").format(43.09) + ")",
                "TOTAL: " + total}) {
            assertTrue(text + " not in the PDF", pdf.contains(text));
        }
    }
}
