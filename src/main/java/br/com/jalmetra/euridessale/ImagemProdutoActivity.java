/*
 * Shows one product picture full screen. The product arrives as a Serializable extra. Its id fills
 * the toolbar subtitle and picks the image source. Picasso loads the image, and every failure path
 * ends on the img_not_found drawable.
 */
package br.com.jalmetra.euridessale;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.types.Paths;
import br.com.sollarix.util.Util;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture of the product in the "PRODUTO" extra at full size: the downloaded
 * Download/&lt;id&gt;.jpg when present, otherwise the server image. No product, or a failed load,
 * shows img_not_found.
 */
public class ImagemProdutoActivity extends AppCompatActivity {

    private static final String EXTRA_PRODUTO = "PRODUTO";

    private ViewProdutoAtacado produto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagem_produto);
        // Null when the extra is absent. Both init methods check for this before using it.
        produto = (ViewProdutoAtacado) getIntent().getSerializableExtra(EXTRA_PRODUTO);
        initToolbar();
        initImagem();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_imagem_produto);
        toolbar.setTitle(R.string.title_activity_imagem_produto);
        if (produto != null) {
            // getId can be null here. String.format then prints "null" instead of failing.
            toolbar.setSubtitle(String.format("%d - %s", produto.getId(), produto.getDescricao()));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initImagem() {
        ImageView imageView = findViewById(R.id.img_imagem_produto);
        // Without an id there is no file or URL to build, so the placeholder is shown at once.
        if (produto == null || produto.getId() == null) {
            imageView.setImageResource(R.drawable.img_not_found);
            return;
        }

        // Same choice as the product detail: the local file, or the server image when the file
        // is missing and the device is online.
        try {
            String imagePath = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, produto.getId());
            // The server URL replaces the local path only when the file is missing and the device
            // is online. A missing file while offline keeps the local path, which fails and falls
            // back to the error drawable.
            if (!Util.isFileDownloadExists(produto.getId() + ".jpg") && Util.isOnline(this)) {
                imagePath = String.format(getString(R.string.url_image_product), produto.getId());
            }
            // The error drawable covers load failures that happen later, during Picasso's own
            // loading.
            Picasso.get().load(imagePath).error(R.drawable.img_not_found).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.img_not_found);
        }
    }
}
