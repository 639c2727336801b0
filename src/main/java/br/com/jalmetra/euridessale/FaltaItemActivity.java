/*
 * Shows the records returned for one order and store in a list screen. The store, order number and
 * customer name come from the launching intent and are read first. The order number and customer
 * name then go into the toolbar. A server request fetches a list of PedidoExcluido for that order
 * and store, and its callback builds the adapter for a vertical RecyclerView with dividers. The
 * app-bar search box filters that adapter as the text changes. Errors appear as a long toast,
 * using the audio flag from Config.
 */
package br.com.jalmetra.euridessale;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.sollarix.adapter.FaltaItemAdapter;
import br.com.sollarix.model.PedidoExcluido;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.util.List;

public class FaltaItemActivity extends AppCompatActivity {

    private RecyclerView viewFaltaItem;
    private FaltaItemAdapter faltaItemAdapter;
    private Toolbar toolbar;

    private String selectedStore, nomeCliente;
    private int pedidoId;

    private Util util;
    private Config config;
    private MessageUtil messageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_falta_items);
        // The order matters: initInterface needs the toolbar and the intent values, and
        // findFaltaItem needs the intent values and the prepared RecyclerView that its callback
        // fills.
        initToolbar();
        initGlobalVariables();
        initInterface();
        initViewFaltaItem();
        findFaltaItem();
    }

    /**
     * Initialize activity toolbar.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_falta_items);
        // Set before setSupportActionBar, so the activity label does not replace the titles set later.
        toolbar.setTitle(R.string.title_activity_falta_items);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Initialize global variables.
     */
    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_falta_items));
        // The "ENTERPRISE" extra is required, because findFaltaItem calls toLowerCase on it.
        selectedStore = getIntent().getStringExtra("ENTERPRISE");
        // Falls back to 0 when the intent has no "ORDER_NUMBER" extra, so the request is then sent
        // for order 0.
        pedidoId = getIntent().getIntExtra("ORDER_NUMBER", 0);
        nomeCliente = getIntent().getStringExtra("CUSTOMER_NAME");
    }

    /**
     * Initialize activity interface.
     */
    private void initInterface() {
        // For order 1234 this gives "PED.  Nº: 1234", with the two spaces kept as written.
        String orderNumber = "PED.  N\u00ba: " + pedidoId;
        toolbar.setTitle(orderNumber);
        toolbar.setSubtitle(nomeCliente);
    }

    /**
     * Initialize UI.
     */
    private void initViewFaltaItem() {
        viewFaltaItem = findViewById(R.id.view_falta_items);
        // Lets the RecyclerView skip re-measuring itself when items change, since its size comes
        // from the layout and not from the list.
        viewFaltaItem.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewFaltaItem.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        viewFaltaItem.addItemDecoration(itemDecoration);
    }

    /**
     * Request to find information about 'faltaItem'.
     */
    private void findFaltaItem() {
        CustomClient client = new CustomClient(this);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // The empty braces create an anonymous subclass, so the PedidoExcluido type
                // argument stays in the class's generic superclass at runtime.
                ResponseData<PedidoExcluido> responseData = new ResponseData<PedidoExcluido>(response) {
                };
                List<PedidoExcluido> list = responseData.getList();
                // Each successful response builds a new adapter around the returned list and
                // replaces any earlier one.
                setFaltaItemAdapter(list);
            }

            @Override
            public void onError(String message) {
                messageUtil.audioLongToast(message, config.isAudio());
            }
        });
        client.setRoute(getString(R.string.route_get_falta_item));
        // Sends the order number first, then the store name in lower case.
        client.setParams(pedidoId, selectedStore.toLowerCase());
        client.execute();
    }

    /**
     * Set {@link FaltaItemAdapter} object and attach to the {@link RecyclerView}.
     *
     * @param faltaItem List of {@link PedidoExcluido}.
     */
    private void setFaltaItemAdapter(List<PedidoExcluido> faltaItem) {
        // The base image URL is passed to the adapter with the list.
        final String URL_IMAGE = getString(R.string.url_image_product);
        faltaItemAdapter = new FaltaItemAdapter(this, faltaItem, URL_IMAGE);
        viewFaltaItem.setAdapter(faltaItemAdapter);
    }

    /*
        AppBar menu actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.falta_items, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_falta_items);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnSearchClickListener(view -> {
        });
        // Returning false leaves the SearchView's default close behaviour in place.
        searchView.setOnCloseListener(() -> false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the SearchView starts no search
                // action of its own; filtering happens only on text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the request has returned
                if (faltaItemAdapter != null) {
                    // Filters on every keystroke. Text typed before the response arrives is not
                    // applied later to the new adapter.
                    faltaItemAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }


}
