/*
 * Runs a single barcode scan inside this screen. onCreate builds a CaptureManager around the
 * layout's scanner view and starts decoding. Each lifecycle, state-saving and permission callback
 * is then passed on to that manager, so it can open and release the camera in step with the
 * screen. Key presses go to the scanner view first.
 */
package br.com.jalmetra.euridessale;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one barcode with the embedded camera view. CaptureManager asks for the CAMERA permission,
 * and on a read sets RESULT_OK with the code in the String extra "SCAN_RESULT" and finishes; back
 * leaves RESULT_CANCELED.
 */
public class BarcodeReaderActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);
        initToolbar();

        barcodeView = findViewById(R.id.barcode_view_reader);
        barcodeView.setStatusText(getString(R.string.barcode_reader_prompt));
        // The manager can only be built once the view exists. initializeFromIntent applies the
        // launching intent's options and any saved state before decode() starts the single read.
        capture = new CaptureManager(this, barcodeView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_barcode_reader);
        toolbar.setTitle(R.string.title_activity_barcode_reader);
        setSupportActionBar(toolbar);
        // Finishing without a result leaves the default RESULT_CANCELED, the same as the back key.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the camera preview restarts each time the screen becomes
        // visible.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the manager stop the camera while the screen is hidden, so another app can use it.
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the manager's own state, which initializeFromIntent reads back when the screen is
        // recreated.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager asks for the CAMERA permission itself, so it needs the answer to continue.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view does not handle fall through to the default handling, so back
        // still works.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
