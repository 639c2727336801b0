/*
 * Lists a sales representative's orders for a chosen state and city, fetched from a remote route,
 * and opens an order's items when a row is tapped. onCreate reads the store and user extras, then
 * fills the state spinner from the user's route string. Selecting a state rebuilds the city
 * spinner from the local database, and selecting a city queries today's orders. findPedido saves
 * the chosen state and city in Config, which the spinners reselect the next time they are filled.
 * On success it replaces pedidoAdapter and recomputes the totals bar. The calendar menu item
 * reruns the query for a date range, and the search box filters the adapter and recomputes totals
 * over the visible rows.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.PedidoAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.Municipio;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewPedido;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.AlertCalendarUtil;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoActivity extends AppCompatActivity {

    private Spinner ufSpinner;
    private Spinner citySpinner;
    private RecyclerView viewOrder;
    private Config config;
    private Util util;
    private MessageUtil messageUtil;
    /**
     * Store key from the "ENTERPRISE" extra; it is lowercased for the order query and passed
     * unchanged to the item screen.
     */
    private String selectedStore;
    private UsuarioHelper user;
    private String cityQueryError;
    private String orderQueryError;
    /**
     * Stays null until the first successful query; the search handler checks for this before
     * filtering.
     */
    private PedidoAdapter pedidoAdapter;
    /**
     * DecimalFormat pattern from resources, used for every figure in the totals bar.
     */
    private String doubleFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);
        initToolbar();
        initGlobalVariables();
        // Must follow initGlobalVariables: populateUFs reads user and config, and the spinner
        // listeners reach findPedido, which needs selectedStore, user and messageUtil.
        initSpinners();
        initViewOrder();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar_orders_list);
        toolbar.setTitle(getString(R.string.title_activity_orders));
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initGlobalVariables() {

        util = new Util(this);
        config = new Config(this);
        selectedStore = getIntent().getStringExtra("ENTERPRISE");
        user = (UsuarioHelper) getIntent().getSerializableExtra("USER");

        cityQueryError = getString(R.string.city_query_error);
        orderQueryError = getString(R.string.order_query_error);
        doubleFormat = getString(R.string.double_format);

        View view = findViewById(R.id.background_orders_list);
        messageUtil = new MessageUtil(this, view);
    }

    private void populateUFs() {

        // The route is a semicolon-separated list of state codes, each trimmed; for example "SP;
        // MG" yields the options "TD", "SP", "MG", with "TD" always first.
        String[] rota = user.getRota().split(";");
        List<String> ufs = new ArrayList<>();
        ufs.add("TD");

        for (String uf : rota) {
            ufs.add(uf.trim());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ufs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ufSpinner.setAdapter(adapter);

        // indexOf returns -1 when the saved state is not in the list, and Math.max turns that into
        // 0, which selects "TD".
        if (!config.getDefaultUF().isEmpty())
            ufSpinner.setSelection(Math.max(0, ufs.indexOf(config.getDefaultUF())));
    }

    private void populateCities(String uf) {

        citySpinner.setAdapter(null);
        DB db = new DB(this);

        // Cities of the given state come from the local database, behind a leading "TODAS" option;
        // the names are copied into the list, so the database can be closed at the end.
        List<Municipio> municipios = db.getCity().list(uf);
        List<String> cidades = new ArrayList<>();
        cidades.add("TODAS");

        for (Municipio municipio : municipios) {
            cidades.add(municipio.getNome());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cidades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);

        if (!config.getDefaultCity().isEmpty()) {
            // As with the state, a saved city that is absent from this state's list gives index
            // -1, which is clamped to 0 and so selects "TODAS".
            citySpinner.setSelection(Math.max(0, cidades.indexOf(config.getDefaultCity())));
        }

        db.close();
    }

    private void initSpinners() {

        ufSpinner = findViewById(R.id.spinner_uf_orders);
        populateUFs();

        ufSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                String uf = adapterView.getItemAtPosition(i).toString();
                // Changing the state rebuilds the city list; the city spinner's own listener then
                // runs the order query for whatever city ends up selected.
                populateCities(uf);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner = findViewById(R.id.spinner_city_orders);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);

                String uf = ufSpinner.getSelectedItem().toString();
                String city = adapterView.getItemAtPosition(i).toString();
                // Both bounds are today's date in yyyy-MM-dd, so a city change always shows only
                // today's orders; other ranges come from the calendar menu.
                String today = Util.dateFormat("yyyy-MM-dd", new Date());
                findPedido(uf, city, today, today);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initViewOrder() {

        viewOrder = findViewById(R.id.view_order_list);

        viewOrder.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, position) -> {

            // position indexes the filtered list, so after a search the tapped row maps to the
            // order actually shown, not to the full result.
            ViewPedido pedido = pedidoAdapter.getFiltered().get(position);
            showOrderitems(pedido.getId(), pedido.getCliente(), pedido.getTotal(), pedido.getPagamento());
        }));

        viewOrder.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewOrder.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        viewOrder.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Sums the total and commission of every order whose status is not "EXCLUIR", then shows
     * commission as a percentage of total. For example, a total of 1000 and a commission of 50
     * give an average of 5 %. When the total is 0 the average is set to 0 rather than dividing by
     * zero.
     */
    private void setSubTotal(List<ViewPedido> pedidos) {

        TextView txtTotalComission = findViewById(R.id.txt_total_comission_order_list);

        double total = 0.0;
        double comission = 0.0;

        for (ViewPedido model : pedidos) {
            if (!model.getStatus().equals("EXCLUIR")) {
                total += model.getTotal();
                comission += model.getComissao();
            }
        }

        DecimalFormat df2 = new DecimalFormat(doubleFormat);
        double mediaComissao = total > 0 ? comission / total * 100 : 0;

        txtTotalComission.setText("TOTAL: " + df2.format(total)
                + " | COMISSÃO: " + df2.format(comission)
                + " | MÉDIA: " + df2.format(mediaComissao) + " %");
    }

    /**
     * Saves the state and city as defaults before the request, so they are kept even when the
     * request fails. The request runs through CustomClient and reports back through the listener.
     */
    private void findPedido(String uf, String city, String dateIni, String dateEnd) {

        config.setDefaultUF(uf);
        config.setDefaultCity(city);

        CustomClient orderClient = new CustomClient(this);
        orderClient.setOnResultListener(new AbstractRaccoonClient.ResultListener() {

            @Override
            public void onSuccess(RaccoonResponse raccoonResponse) {

                // The empty braces make an anonymous subclass, which keeps ViewPedido in its
                // generic superclass at runtime.
                ResponseData<ViewPedido> responseData = new ResponseData<ViewPedido>(raccoonResponse) {
                };
                List<ViewPedido> pedidos = responseData.getList();

                // instantiate orderAdapter
                pedidoAdapter = new PedidoAdapter(pedidos);
                // Each successful query builds a new adapter, so any search filter applied to the
                // previous list is dropped.
                viewOrder.setAdapter(pedidoAdapter);

                // calculate total and comission for the list of orders
                setSubTotal(pedidos);
            }

            @Override
            public void onError(String error) {
                // Shows the error text from the client; Config decides whether it is also spoken.
                messageUtil.audioLongToast(error, config.isAudio());
            }
        });
        orderClient.setRoute(getString(R.string.route_get_pedido));
        // Parameters are positional: start date, end date, representative, state, city, lowercased
        // store.
        orderClient.setParams(dateIni, dateEnd, user.getRepresentante(), uf, city, selectedStore.toLowerCase());

        orderClient.execute();
    }

    /**
     * Opens the item screen for one order; PedidoItemActivity reads these extras back under the
     * same keys.
     */
    private void showOrderitems(int id, String client, double total, String payType) {

        Intent intent = new Intent(PedidoActivity.this, PedidoItemActivity.class);
        intent.putExtra("ENTERPRISE", selectedStore);
        intent.putExtra("ORDER_NUMBER", id);
        intent.putExtra("CUSTOMER_NAME", client);
        intent.putExtra("TOTAL_ORDER", total);
        intent.putExtra("PAYMENT_ORDER", payType);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_list, menu);

        MenuItem miCalendar = menu.findItem(R.id.action_date_order_list);
        miCalendar.setOnMenuItemClickListener(item -> {

            // The menu can be built before both spinners have a selection; without this check
            // getSelectedItem().toString() would throw. When the check fails, the tap is still
            // consumed and nothing happens.
            if (ufSpinner != null && citySpinner != null
                    && ufSpinner.getSelectedItem() != null
                    && citySpinner.getSelectedItem() != null) {

                AlertCalendarUtil alertCalendarUtil = new AlertCalendarUtil(this);
                // The chosen dates are formatted as yyyy-MM-dd, the same form as the default query
                // for today.
                alertCalendarUtil.show((dateIni, dateEnd) -> findPedido(ufSpinner.getSelectedItem().toString(),
                        citySpinner.getSelectedItem().toString(),
                        Util.dateFormat("yyyy-MM-dd", dateIni),
                        Util.dateFormat("yyyy-MM-dd", dateEnd)));
            }
            return true;
        });

        MenuItem miSearch = menu.findItem(R.id.action_search_order_list);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(miSearch);
        searchView.setOnSearchClickListener(v -> {});

        searchView.setOnCloseListener(() -> false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {

                // no orders loaded yet
                if (pedidoAdapter == null) {
                    return true;
                }

                // Filtering runs asynchronously; the callback recomputes the totals over the
                // filtered rows, so the bar matches what the search shows.
                pedidoAdapter.getFilter().filter(query, count -> setSubTotal(pedidoAdapter.getFiltered()));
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
