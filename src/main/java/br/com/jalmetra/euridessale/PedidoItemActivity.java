/*
 * Shows the items of one order given in the intent extras, with the order number and customer in
 * the toolbar and the order total and payment type in a header. onCreate sets up these views, then
 * findPedidoItem asynchronously requests the items for the order number and lowercased store key.
 * On success it builds a PedidoItemAdapter, with the product image base URL, and attaches it to
 * the list. The search box filters that adapter once it exists, while the header total keeps the
 * value passed in by the caller.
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
import android.view.View;
import android.widget.TextView;

import br.com.sollarix.adapter.PedidoItemAdapter;
import br.com.sollarix.model.ViewPedidoItem;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class PedidoItemActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView viewOrderItems;
    private Config config;
    private Util util;
    private MessageUtil messageUtil;
    /**
     * Taken from the "ORDER_NUMBER" extra; it is 0 when the extra is absent.
     */
    private int orderNumber;
    private String customerName;
    /**
     * Order total as sent by the caller, shown in the header; it is not recomputed from the loaded
     * items.
     */
    private double totalOrder;
    private String paymentOrder;
    private String selectedStore;
    private String currencyFormat;
    private String orderItemQueryError;
    private PedidoItemAdapter pedidoItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_items);
        initToolbar();
        initGlobalVariables();
        initInterface();
        initViewOrderItems();
        // Runs last, because the request needs orderNumber, selectedStore and messageUtil, and its
        // result needs the RecyclerView already set up.
        findPedidoItem();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_order_items);
        // initInterface overwrites this title with the order number. Set before
        // setSupportActionBar, so the activity label does not replace the titles set later.
        toolbar.setTitle(R.string.title_activity_order_items);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initGlobalVariables() {

        util = new Util(this);
        config = new Config(this);
        View view = findViewById(R.id.background_order_items);
        messageUtil = new MessageUtil(this, view);

        selectedStore = getIntent().getStringExtra("ENTERPRISE");
        orderNumber = getIntent().getIntExtra("ORDER_NUMBER", 0);
        customerName = getIntent().getStringExtra("CUSTOMER_NAME");
        totalOrder = getIntent().getDoubleExtra("TOTAL_ORDER", 0.0);
        paymentOrder = getIntent().getStringExtra("PAYMENT_ORDER");

        currencyFormat = getString(R.string.currency_format);
        orderItemQueryError = getString(R.string.order_item_query_error);
    }

    private void initInterface() {

        // For order 123 the title reads "PED.  Nº: 123"; the customer name goes in the subtitle.
        String title = "PED.  Nº: " + orderNumber;
        toolbar.setTitle(title);
        toolbar.setSubtitle(customerName);

        TextView txtTotal = findViewById(R.id.txt_total_order_items);
        TextView txtPayType = findViewById(R.id.txt_payment_order_items);

        // currencyFormat is a DecimalFormat pattern from resources, applied only to the total
        // passed in the extras.
        DecimalFormat df2 = new DecimalFormat(currencyFormat);
        txtTotal.setText(df2.format(totalOrder));
        txtPayType.setText(paymentOrder);
    }

    private void initViewOrderItems() {
        viewOrderItems = findViewById(R.id.view_order_items);
        viewOrderItems.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewOrderItems.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        viewOrderItems.addItemDecoration(dividerItemDecoration);
    }

    private void findPedidoItem(){

        CustomClient orderItemClient = new CustomClient(this);
        orderItemClient.setOnResultListener(new AbstractRaccoonClient.ResultListener() {

            @Override
            public void onSuccess(RaccoonResponse raccoonResponse) {

                // The empty braces make an anonymous subclass, which keeps ViewPedidoItem in its
                // generic superclass at runtime.
                ResponseData<ViewPedidoItem> responseData = new ResponseData<ViewPedidoItem>(raccoonResponse){};
                List<ViewPedidoItem> pedidoItens = responseData.getList();
                setOrderItemAdapter(pedidoItens);
            }

            @Override
            public void onError(String error) {
                // Shows the client's error text, spoken too when Config has audio enabled.
                messageUtil.audioLongToast(error, config.isAudio());
            }
        });
        orderItemClient.setRoute(getString(R.string.route_get_pedido_item));
        // Parameters are positional: order number, then the lowercased store key.
        orderItemClient.setParams(orderNumber, selectedStore.toLowerCase());

        orderItemClient.execute();
    }

    private void setOrderItemAdapter(List<ViewPedidoItem> pedidoItens){

        // Base address for product images, handed to the adapter.
        String urlImage = getString(R.string.url_image_product);
        pedidoItemAdapter = new PedidoItemAdapter(this, pedidoItens, urlImage);
        viewOrderItems.setAdapter(pedidoItemAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_items, menu);

        MenuItem miSearch = menu.findItem(R.id.action_search_order_items);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(miSearch);
        searchView.setOnSearchClickListener(view -> {});

        searchView.setOnCloseListener(() -> false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // no items loaded yet
                if (pedidoItemAdapter == null) {
                    return true;
                }
                // Unlike the order list, no callback is passed, since this screen has no totals
                // that depend on the filtered rows.
                pedidoItemAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happens on every text
                // change.
                return true;
            }
        });

        return true;
    }
}
