/*
 * Lists the saved shopping-cart masters whose dates fall in a chosen range, starting with today,
 * and shows the summed total of every listed cart below the list. The launching intent supplies
 * the user and enterprises, which are passed on unchanged when a row is tapped. A tap opens the
 * item screen for that cart, with a customer built from the cart's own fields when those are
 * complete. Result flags from the item screen are copied into this activity's result before it
 * finishes, so the caller decides what to refresh.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import br.com.sollarix.adapter.CarrinhoCompraMestreAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.CarrinhoCompraMestre;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.AlertCalendarUtil;
import br.com.sollarix.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarrinhoCompraActivity extends AppCompatActivity {

    /**
     * Request code for the item screen; onActivityResult acts only on results carrying this code.
     */
    private static final int REQ_SHOPCART_ITEMS_RESULT = 507;

    private Util util;
    private Config config;
    private DB db;
    private UsuarioHelper user;
    private ArrayList<EmpresaHelper> enterprises;
    private String shopCartQueryError;
    private String customerQueryError;
    private RecyclerView viewShopCart;
    private View messageArea;
    private CarrinhoCompraMestreAdapter carrinhoCompraMestreAdapter;
    private final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);

        initToolbar();
        initGlobalVariables();
        initViewShopCart();

        // The same day is used as start and end, so the first load shows only today's carts; the
        // year-month-day pattern matches what the date picker path passes to the query.
        String today = Util.dateFormat("yyyy-MM-dd", new Date());
        findCarrinho(today, today);
    }

    private void initToolbar(){
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_shopcart);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_shop_cart);
        // Closing from the navigation icon returns whatever result returnIntent has set so far, or
        // none.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initGlobalVariables(){

        messageArea = findViewById(R.id.background_shop_cart);
        util = new Util(this);
        config = new Config(this);
        db = new DB(this);

        Intent intent = getIntent();
        // Both extras are cast unchecked and later forwarded as they are to the item screen.
        user = (UsuarioHelper)intent.getSerializableExtra("USER");
        enterprises = (ArrayList<EmpresaHelper>)intent.getSerializableExtra("ENTERPRISES");

        shopCartQueryError = getString(R.string.shopcart_query_error);
        customerQueryError = getString(R.string.customer_query_error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_cart_master, menu);

        // Each date range picked reloads the list through findCarrinho, which replaces the adapter
        // and the total.
        menu.findItem(R.id.action_date_shop_cart_master).setOnMenuItemClickListener(menuItem ->  {
            AlertCalendarUtil alertCalendar = new AlertCalendarUtil(this);

            alertCalendar.show((dateStart, dateEnd) ->  {
                findCarrinho(Util.dateFormat("yyyy-MM-dd", dateStart), Util.dateFormat("yyyy-MM-dd", dateEnd));
            });

            return true;
        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_shop_cart_master));
        searchView.setOnSearchClickListener(view -> {});
        // Returning false lets SearchView run its default close handling.
        searchView.setOnCloseListener(() -> false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true; //false se não quiser fechar o teclado virtual
            }

            @Override
            public boolean onQueryTextChange(String filter) {
                // Filtering changes the adapter's filtered list, which is the list the tap handler
                // and showShopCartItems index into.
                carrinhoCompraMestreAdapter.getFilter().filter(filter);
                return true;
            }
        });

        return true;
    }

    private void initViewShopCart(){
        viewShopCart = findViewById(R.id.view_shop_cart);

        //Permite o tratamento de eventos de click e click longo
        viewShopCart.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (v, position) ->
        {
            // The position is taken in the filtered list, so it matches the visible row even while
            // a search is active.
            CarrinhoCompraMestre shopCartMaster = carrinhoCompraMestreAdapter.getFiltered().get(position);

            // A customer is passed only when city, UF and CPF/CNPJ are all non-null and non-empty;
            // a single blank field sends null instead.
            if(null == shopCartMaster.getCidade() || shopCartMaster.getCidade().equals("") || null == shopCartMaster.getUF() || shopCartMaster.getUF().equals("") || null == shopCartMaster.getCpfcnpj() || shopCartMaster.getCpfcnpj().equals(""))
                showShopCartItems(position, null);
            else {
                ViewCliente client = new ViewCliente();
                client.setCpfcnpj(shopCartMaster.getCpfcnpj());
                client.setNome(shopCartMaster.getCliente());
                client.setUF(shopCartMaster.getUF());
                client.setCidade(shopCartMaster.getCidade());
                client.setEmail(shopCartMaster.getEmail());
                // The id is what Config keeps when the items screen reopens this cart.
                for (ViewCliente found : db.getCustomer().list(null, null, shopCartMaster.getCpfcnpj()))
                    client.setId(found.getId());
                // If the lookup found no match, the customer keeps ViewCliente's default id; with
                // several matches the last one's id is kept.
                showShopCartItems(position, client);
            }
        }));

        // Fixed size lets the RecyclerView skip relayout when only its contents change.
        viewShopCart.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewShopCart.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        viewShopCart.addItemDecoration(dividerItemDecoration);
    }

    /**
     * The position must index the filtered list; the token read from that row tells the item
     * screen which cart to open.
     */
    private void showShopCartItems(int shopCartMasterPosition, ViewCliente client){
        Intent intent = new Intent(CarrinhoCompraActivity.this, CarrinhoCompraItemActivity.class);
        intent.putExtra("TOKEN", carrinhoCompraMestreAdapter.getFiltered().get(shopCartMasterPosition).getToken());
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISES", enterprises);
        intent.putExtra("CUSTOMER", client);
        startActivityForResult(intent, REQ_SHOPCART_ITEMS_RESULT);
    }

    /**
     * Each call builds a new adapter, so a range change drops the previous adapter and its
     * filtered list.
     */
    private void findCarrinho(String dateStart, String dateEnd){
        List<CarrinhoCompraMestre> shopCartList = db.getShopCartMaster().list(dateStart, dateEnd);

        carrinhoCompraMestreAdapter = new CarrinhoCompraMestreAdapter(this, shopCartList);
        viewShopCart.setAdapter(carrinhoCompraMestreAdapter);

        // The total covers every cart returned for the range, not only the rows a search leaves
        // visible; for carts of 10.5 and 4.5 it shows 15.0 in the currency_format pattern.
        double total = 0;
        for (CarrinhoCompraMestre item : shopCartList) {
            total += item.getTotal();
        }

        TextView txtTotalShopCartList = findViewById(R.id.txt_total_shopcart_list);
        DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.currency_format));
        txtTotalShopCartList.setText(decimalFormat.format(total));
    }

    /**
     * Each call adds its flag to the one result intent, so every flag that came back reaches the
     * caller.
     */
    public void returnIntent(String flag){
        resultIntent.putExtra(flag, true);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results leave this screen open with its list unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode) {

                case REQ_SHOPCART_ITEMS_RESULT: {
                    // Without a data intent no flags can be read, so the screen stays open.
                    if(intent != null){
                        boolean updateData = intent.getBooleanExtra("UPDATE_DATA", false);
                        boolean openShopCart = intent.getBooleanExtra("OPEN_SHOPCART", false);
                        boolean closePurchase = intent.getBooleanExtra("CLOSE_PURCHASE", false);
                        boolean deletePurchase = intent.getBooleanExtra("DELETE_PURCHASE", false);

                        // Each true flag is added to the same result intent, so if UPDATE_DATA and
                        // CLOSE_PURCHASE both came back, both reach the caller.
                        if(updateData) returnIntent("UPDATE_DATA");
                        if(openShopCart) returnIntent("OPEN_SHOPCART");
                        if(closePurchase) returnIntent("CLOSE_PURCHASE");
                        if(deletePurchase) returnIntent("DELETE_PURCHASE");

                        // Finishing happens even when no flag was true; in that case this branch
                        // adds nothing to the result.
                        finish();
                    }
                    break;
                }
            }
        }
    }
}
