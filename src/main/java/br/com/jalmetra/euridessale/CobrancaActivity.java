/*
 * Shows the billings for a UF and city, split into an open tab and a history tab, with their
 * summed value in a total label. When the launching intent carries a customer, that customer's UF,
 * city and document replace the spinner choices in every query, and the city listener puts the
 * customer's name in the toolbar subtitle. Each findCobranca call saves the UF and city as config
 * defaults, rebuilds the CobrancaAdapter and recomputes the total. The search box filters that
 * adapter and refreshes the total. Leaving by back or by navigation returns RESULT_OK with the
 * customer it was given.
 */
package br.com.jalmetra.euridessale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.CobrancaAdapter;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.Municipio;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewCobranca;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CobrancaActivity extends AppCompatActivity {

    /**
     * Tab positions that map to the status passed to the billing query.
     */
    private static final int TAB_INDEX_BILLING = 0;
    private static final int TAB_INDEX_HISTORY = 1;

    private Toolbar toolbar;
    private TabLayout tabs;
    private Spinner ufSpinner;
    private Spinner citySpinner;
    private View messageArea;

    private UsuarioHelper user;

    private Util util;

    private Config config;
    private DB db;

    private CobrancaAdapter cobrancaAdapter;

    private ArrayList<EmpresaHelper> enterprises;

    private RecyclerView viewBilling;

    /**
     * When set, this customer overrides the spinner choices in every query.
     */
    private ViewCliente customer;

    private String cityQueryError;
    private String billingQueryError;

    /**
     * initTabs runs before initSpinners because the city listener reads the selected tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billings_list);
        this.initToolbar();
        this.initGlobalVariables();
        this.initTabs();
        this.initSpinners();
        this.initViewBilling();
    }

    private void initToolbar() {
        this.toolbar = findViewById(R.id.toolbar_billings_list);
        this.toolbar.setTitle(getString(R.string.title_activity_billings));
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(v -> onExitActivity());
    }

    private void initGlobalVariables() {
        this.messageArea = findViewById(R.id.background_billings_list);

        this.util = new Util(this);
        this.config = new Config(this);
        this.db = new DB(this);

        this.enterprises = (ArrayList<EmpresaHelper>)  getIntent().getSerializableExtra("ENTERPRISES");
        this.user = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        this.customer = (ViewCliente) getIntent().getSerializableExtra("CUSTOMER");

        this.cityQueryError = getString(R.string.city_query_error);
        this.billingQueryError = getString(R.string.billing_query_error);
    }

    /**
     * There is no all-states entry here, so every query uses a concrete UF taken from the route.
     */
    private void populateUFs() {
        String[] states = this.user.getRota().split(";");
        List<String> state = new ArrayList<>();
        for (String uf : states) {
            state.add(uf.trim());
        }
        ArrayAdapter<String> ufAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, state);
        ufAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.ufSpinner.setAdapter(ufAdapter);
        if (!config.getDefaultUF().isEmpty()) {
            this.ufSpinner.setSelection(Math.max(0, state.indexOf(config.getDefaultUF())));
        }
        if (this.customer != null) {
            // A given customer's UF overrides the saved default. If that UF is not on the route,
            // indexOf returns -1 and Math.max falls back to the first UF.
            this.ufSpinner.setSelection(Math.max(0, state.indexOf(this.customer.getUF())));
        }
    }

    private void populateCities(String uf) {
        this.citySpinner.setAdapter(null);
        // Uses the activity's db field, which stays open until onDestroy.
        List<Municipio> municipios = this.db.getCity().list(uf);
        List<String> cities = new ArrayList<>();
        for (Municipio municipio : municipios) {
            cities.add(municipio.getNome());
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.citySpinner.setAdapter(cityAdapter);
        if (!config.getDefaultCity().isEmpty()) {
            this.citySpinner.setSelection(Math.max(0, cities.indexOf(config.getDefaultCity())));
        }
        if (this.customer != null) {
            // The city gets the same override: the customer's city is selected, or the first city
            // when it is absent from the list.
            this.citySpinner.setSelection(Math.max(0, cities.indexOf(this.customer.getCidade())));
        }
    }

    private void initSpinners() {
        this.ufSpinner = findViewById(R.id.spinner_uf_billings);
        this.populateUFs();

        // Choosing a UF refills the cities, and the city selection then runs the billing query.
        this.ufSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                populateCities(parent.getItemAtPosition(position).toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.citySpinner = findViewById(R.id.spinner_city_billings);
        this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

                String strUF = ufSpinner.getSelectedItem().toString();
                String strCity = parent.getItemAtPosition(position).toString();
                // "C" lists open billings, "H" the history
                String filterBy = tabs.getSelectedTabPosition() == TAB_INDEX_BILLING ? "C" : "H";
                // Without a customer, the query is not narrowed by document.
                String strCPF = null;
                if (customer != null) {
                    strCPF = customer.getCpfcnpj();
                    strUF = customer.getUF();
                    strCity = customer.getCidade();
                    toolbar.setSubtitle(customer.getNome());
                }
                findCobranca(strUF, strCity, strCPF, filterBy);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initTabs() {
        this.tabs = findViewById(R.id.tabs_billings);
        this.tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        // Switching tabs runs the query again for the current filters, using the status for the
        // new tab.
        this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                String strUF = ufSpinner.getSelectedItem().toString();
                // A UF without cities leaves the city spinner empty: no city, so no billing matches.
                Object city = citySpinner.getSelectedItem();
                String strCity = city == null ? null : city.toString();
                String strCPF = null;
                // As in the city listener, a given customer's document, UF and city are queried.
                if (customer != null) {
                    strCPF = customer.getCpfcnpj();
                    strUF = customer.getUF();
                    strCity = customer.getCidade();
                }
                findCobranca(strUF, strCity, strCPF, index == TAB_INDEX_BILLING ? "C" : "H");
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initViewBilling() {
        this.viewBilling = findViewById(R.id.view_billing_list);
        this.viewBilling.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        this.viewBilling.setLayoutManager(layout);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        this.viewBilling.addItemDecoration(divider);
    }

    /**
     * Sums getValor over the given list as a double and formats the sum with the currency_format
     * string; an empty list gives 0. For example, billings of 10.5 and 4.25 show 14.75.
     */
    private void setTotal(List<ViewCobranca> billings) {
        double total = 0.D;
        for (ViewCobranca billing : billings) {
            total += billing.getValor();
        }
        TextView txtTotal = findViewById(R.id.txt_total_billings);
        txtTotal.setText(Util.numberFormat(getString(R.string.currency_format), total));
    }

    private void findCobranca(String strUF, String strCity, String strCPF, String status) {
        // The queried UF and city become the defaults that both this screen and the customer
        // screen read through getDefaultUF and getDefaultCity.
        config.setDefaultUF(strUF);
        config.setDefaultCity(strCity);
        List<ViewCobranca> billings = this.db.getBilling().list(strUF, strCity, strCPF, status);
        // A new adapter is built for each query, so the search box always filters the latest one,
        // and its status matches the tab.
        this.cobrancaAdapter = new CobrancaAdapter(billings, status);
        this.viewBilling.setAdapter(this.cobrancaAdapter);
        this.setTotal(billings);
    }

    /**
     * Returns the same customer object it received, so ClienteActivity can pass it on to its own
     * caller.
     */
    private void returnIntent() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("CUSTOMER", customer);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    private void onExitActivity() {
        returnIntent();
        finish();
    }

    /**
     * Back goes through the same exit as the navigation button, so the result is set on both
     * paths.
     */
    @Override
    public void onBackPressed() {
        onExitActivity();
    }

    @Override
    protected void onDestroy() {
        // Closes the db opened in initGlobalVariables.
        this.db.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.billing_list, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_billing_list));
        searchView.setOnSearchClickListener(item -> {
        });
        searchView.setOnCloseListener(() -> false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // The total is recomputed from the adapter's filtered list once it is published.
                cobrancaAdapter.getFilter().filter(newText, count -> setTotal(cobrancaAdapter.getFiltered()));
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        return true;
    }
}
