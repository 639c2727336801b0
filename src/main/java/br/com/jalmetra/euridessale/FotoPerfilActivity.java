/*
 * Lets the user replace the profile photo. The screen first shows the stored photo, then a camera
 * thumbnail or a gallery picture sampled down in decodificar. The result arrives in
 * onActivityResult and is kept in the field foto. salvar writes foto as JPEG under the private
 * files folder, named after the lower-cased default user, and closes with RESULT_OK. A camera tap
 * without the CAMERA permission first asks for it and retries once it is granted.
 */
package br.com.jalmetra.euridessale;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;

import br.com.sollarix.types.Paths;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the profile photo with the camera app or picks it from the gallery, and stores it as
 * files/com.sollarix.images/&lt;default user in lower case&gt;.jpg, where the main screen reads it.
 */
public class FotoPerfilActivity extends AppCompatActivity {

    /**
     * The three request codes must differ, since onActivityResult and onRequestPermissionsResult
     * tell the flows apart only by them.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_GALLERY = 2;
    private static final int REQ_CAMERA_PERMISSION = 3;
    /**
     * Gallery pictures are scaled down to about this size (pixels) before they are kept.
     */
    private static final int MAX_SIZE = 512;

    private ImageView imgFoto;
    /**
     * Null until a camera or gallery result decodes. The stored photo shown at start is never put
     * here, so saving before a new pick shows the none-selected message.
     */
    private Bitmap foto;

    private Util util;
    private Config config;
    private MessageUtil messageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_perfil);
        initToolbar();
        initGlobalVariables();
        initInterface();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_foto_perfil);
        toolbar.setTitle(R.string.title_activity_foto_perfil);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_foto_perfil));
    }

    private void initInterface() {
        imgFoto = findViewById(R.id.img_foto_perfil);
        Button btnCamera = findViewById(R.id.btn_camera_foto_perfil);
        Button btnGallery = findViewById(R.id.btn_gallery_foto_perfil);
        Button btnSave = findViewById(R.id.btn_save_foto_perfil);

        // Uses the same folder constant and lower-cased user name that salvar writes to, so the
        // picture shown is the one last saved.
        Bitmap atual = util.loadImage(Paths.IMAGES, config.getDefaultUser().toLowerCase());
        if (atual != null) {
            imgFoto.setImageBitmap(atual);
        }

        // Each button starts its own flow, and both flows end in onActivityResult.
        btnCamera.setOnClickListener(v -> abrirCamera());
        btnGallery.setOnClickListener(v -> abrirGaleria());
        btnSave.setOnClickListener(v -> salvar());
    }

    /**
     * The CAMERA permission is declared in the manifest (barcode reader), so the camera app may
     * only be started once it is granted.
     */
    private void abrirCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            return;
        }
        // No EXTRA_OUTPUT is set, so the camera app returns only a small bitmap in the result
        // extras.
        iniciar(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
    }

    private void abrirGaleria() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        iniciar(intent, REQ_GALLERY);
    }

    private void iniciar(Intent intent, int requestCode) {
        try {
            // Throws ActivityNotFoundException when no installed app handles the intent, which
            // becomes a message instead of a crash.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            messageUtil.audioLongToast(getString(R.string.foto_perfil_app_not_found), config.isAudio());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or an empty result from a cancelled dialog, does nothing further. The
        // user can tap the button again.
        if (requestCode == REQ_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Checks the permission again, finds it granted and starts the camera app.
            abrirCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing intent ends the flow silently and keeps any earlier pick.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        Bitmap bitmap = null;
        if (requestCode == REQ_CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera app returns a thumbnail in "data".
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQ_GALLERY && data.getData() != null) {
            // A gallery pick is decoded here and sampled down, unlike the camera thumbnail, which
            // is used as returned.
            bitmap = decodificar(data.getData());
        }

        if (bitmap != null) {
            foto = bitmap;
            imgFoto.setImageBitmap(foto);
        } else {
            // Also reached when the request code matches neither flow, or the expected extra or
            // URI is absent.
            messageUtil.audioLongToast(getString(R.string.foto_perfil_load_error), config.isAudio());
        }
    }

    /**
     * Reads a picked picture, sampled down so its larger side is near MAX_SIZE; null on failure.
     */
    private Bitmap decodificar(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight, without loading pixels. It uses
            // up the stream, so the second pass opens the URI again.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Halves while the next halving still leaves the larger side at 512 or more. For
            // 3000x2000: 1500 ≥ 512 gives 2, 750 ≥ 512 gives 4, 375 stops, so the result is about
            // 750x500. When the size can't be read, outWidth is -1 and the loop never runs.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds, so this pass decodes real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void salvar() {
        if (foto == null) {
            messageUtil.audioLongToast(getString(R.string.foto_perfil_none_selected), config.isAudio());
            return;
        }
        // mkdirs creates the images folder on first save. Its false result when the folder already
        // exists is ignored, and any real problem surfaces as an IOException below.
        File dir = new File(getFilesDir(), Paths.IMAGES);
        File file = new File(dir, config.getDefaultUser().toLowerCase() + ".jpg");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Saved at JPEG quality 90 whether the bitmap came from the camera or the gallery.
            foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            messageUtil.audioLongToast(getString(R.string.foto_perfil_save_error), config.isAudio());
            return;
        }
        // Set only after the file has been written, so the caller sees RESULT_OK only for a saved
        // photo.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
