/*
 * Lists customers filtered by a UF and a city chosen in two spinners, and lets the user pick one
 * for the caller, add or edit one, or contact one. The UF list comes from the user's route.
 * Choosing a UF refills the city spinner from the database, and choosing a city runs the customer
 * query that builds a new ClienteAdapter. Tapping a valid customer opens CobrancaActivity when
 * that customer has open billings; otherwise the customer goes straight back to the caller with
 * RESULT_OK. An options mode on the adapter, toggled from the menu, turns taps from selection into
 * the row's edit, call, email and WhatsApp actions.
 */
package br.com.jalmetra.euridessale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import br.com.sollarix.adapter.ClienteAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.Municipio;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewCobranca;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClienteActivity extends AppCompatActivity {

    private static final String SUBJECT_EMAIL = "Contato";
    /**
     * Request codes let onActivityResult tell a return from CobrancaActivity apart from a return
     * from EditarClienteActivity.
     */
    private static final int REQ_BILLING_LIST = 1207;
    private static final int REQ_EDIT_CUSTOMER = 807;

    /**
     * Read from the launching intent; its route supplies the UF list, and it is forwarded to
     * CobrancaActivity.
     */
    private UsuarioHelper user;

    private Spinner ufSpinner;
    private Spinner citySpinner;

    private Util util;
    private Config config;
    private MessageUtil messageUtil;
    /**
     * Opened in initGlobalVariables and shared by the customer and billing queries until onDestroy
     * closes it.
     */
    private DB db;

    /**
     * Rebuilt by each findCliente call, so the menu's search filter and options toggle act on the
     * latest result list.
     */
    private ClienteAdapter clienteAdapter;

    private RecyclerView viewCustomer;

    private String cityQueryError;
    private String customerQueryError;
    private String billingQueryError;
    private String helloMessage;

    /**
     * Passed on unchanged to the edit and billing screens.
     */
    private List<EmpresaHelper> enterprises;

    /**
     * initGlobalVariables must run before initSpinners, because populateUFs reads the user and
     * config it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        this.initToolbar();
        this.initFloatButton();
        this.initGlobalVariables();
        this.initSpinners();
        this.initViewCustomer();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_customer_list);
        toolbar.setTitle(getString(R.string.title_activity_customer));
        setSupportActionBar(toolbar);
        // Navigation finishes without calling setResult here, so no customer is handed back on
        // this path.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initFloatButton() {
        FloatingActionButton fab = findViewById(R.id.fab);
        // A null customer opens the editor for a new record.
        fab.setOnClickListener(view -> showEditCustomer(null));
    }

    private void initGlobalVariables() {
        View messageArea = findViewById(R.id.background_customer_list);
        this.messageUtil = new MessageUtil(this, messageArea);
        this.util = new Util(this);
        this.config = new Config(this);
        this.db = new DB(this);

        // These are unchecked casts, so the caller has to put an ArrayList of EmpresaHelper under
        // ENTERPRISES and a UsuarioHelper under USER.
        this.enterprises = (ArrayList<EmpresaHelper>)  getIntent().getSerializableExtra("ENTERPRISES");
        this.user = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        this.cityQueryError = getString(R.string.city_query_error);
        this.customerQueryError = getString(R.string.customer_query_error);
        this.billingQueryError = getString(R.string.billing_query_error);
        this.helloMessage = getString(R.string.hello_message);
    }

    private void populateUFs() {
        // The route is a semicolon-separated UF list and each entry is trimmed, so a route of "SP;
        // MG" yields TD, SP, MG.
        String[] states = this.user.getRota().split(";");
        List<String> state = new ArrayList<>();
        // "TD" stands for all states
        state.add("TD");
        for (String uf : states) {
            state.add(uf.trim());
        }
        ArrayAdapter<String> ufAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, state);
        ufAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.ufSpinner.setAdapter(ufAdapter);
        if (!config.getDefaultUF().isEmpty()) {
            // indexOf returns -1 for a saved UF that is not on the route, and Math.max turns that
            // into 0, which falls back to TD. With a saved default of MG in the example, index 2
            // is selected.
            this.ufSpinner.setSelection(Math.max(0, state.indexOf(config.getDefaultUF())));
        }
    }

    private void populateCities(String strUF) {
        // Clearing the adapter first drops the previous UF's cities before the new list is loaded.
        this.citySpinner.setAdapter(null);

        // Opens its own DB instance for this lookup and closes it at the end, apart from the db
        // field.
        DB db = new DB(this);
        List<Municipio> municipios = db.getCity().list(strUF);
        List<String> cities = new ArrayList<>();
        // findCliente turns this entry into a null city filter.
        cities.add("TODAS");
        for (Municipio municipio : municipios) {
            cities.add(municipio.getNome());
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.citySpinner.setAdapter(cityAdapter);
        if (!config.getDefaultCity().isEmpty()) {
            // Same fallback as for the UF: a saved city missing from the list selects index 0,
            // TODAS.
            this.citySpinner.setSelection(Math.max(0, cities.indexOf(config.getDefaultCity())));
        }
        db.close();
    }

    private void initSpinners() {
        this.ufSpinner = findViewById(R.id.spinner_uf_customer);
        this.populateUFs();

        // Selecting a UF refills the cities, and the city spinner's selection then runs the
        // customer query. A UF change therefore reaches the list through the city listener.
        this.ufSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // The chosen UF is passed to the city lookup as it is, TD included.
                populateCities(parent.getItemAtPosition(position).toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.citySpinner = findViewById(R.id.spinner_city_customer);
        this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // The query uses the UF still selected in the other spinner and no third filter.
                findCliente(ufSpinner.getSelectedItem().toString(), parent.getItemAtPosition(position).toString(), null);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks the required fields in a fixed order and stops at the first missing one. Its message
     * is shown as a toast, with audio when config enables it. Returns true only when every check
     * passes.
     */
    private boolean clienteValido(ViewCliente customer) {
        if (customer == null) {
            messageUtil.audioLongToast(
                getString(R.string.cliente_nao_selecionado), config.isAudio());
            return false;
        }
        // The document, CEP and phone are judged by their digits alone, so a value made only of
        // punctuation counts as missing.
        if (Util.getOnlyNumber(customer.getCpfcnpj()).isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.cpf_cnpj_requerido), config.isAudio());
            return false;
        }
        if (customer.getNome() == null ||customer.getNome().isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.nome_requerido), config.isAudio());
            return false;
        }
        if (customer.getCidade() == null || customer.getCidade().isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.cidade_requerida), config.isAudio());
            return false;
        }
        if (customer.getUF() == null || customer.getUF().isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.uf_requerido), config.isAudio());
            return false;
        }
        if (customer.getLogradouro() == null || customer.getLogradouro().isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.logradouro_requerido), config.isAudio());
            return false;
        }
        if (customer.getBairro() == null || customer.getBairro().isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.bairro_requerido), config.isAudio());
            return false;
        }
        if (Util.getOnlyNumber(customer.getCep()).isEmpty()) {
            messageUtil.audioLongToast(
                    getString(R.string.cep_requerido), config.isAudio());
            return false;
        }
        if (customer.getContato() == null || customer.getContato().isEmpty()) {
            messageUtil.audioLongToast(
                getString(R.string.contato_selecionado), config.isAudio());
            return false;
        }
        if (Util.getOnlyNumber(customer.getTelefone()).isEmpty()) {
            messageUtil.audioLongToast(
                getString(R.string.telefone_selecionado), config.isAudio());
            return false;
        }
        return true;
    }

    private void initViewCustomer() {
        this.viewCustomer = findViewById(R.id.view_customer_list);

        // Row taps select a customer only while options mode is off; in options mode, the
        // adapter's button callback in findCliente handles taps instead.
        this.viewCustomer.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, position) -> {
            // The position indexes the filtered list, the one on screen while a search is active.
            ViewCliente customer = clienteAdapter.getFiltered().get(position);
            if (!clienteAdapter.isOptions()) {
                // An incomplete customer is neither returned nor sent to billing; the toast from
                // clienteValido names the missing field.
                if (!clienteValido(customer)) {
                    return;
                }
                findCobranca(customer);
            }
        }));
        viewCustomer.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        this.viewCustomer.setLayoutManager(layout);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        this.viewCustomer.addItemDecoration(divider);
    }

    /**
     * strCPF narrows the query further. The spinners pass null, and onActivityResult passes the
     * code returned by the editor.
     */
    private void findCliente(String strUF, String strCity, String strCPF) {
        // Only concrete choices are saved as defaults, so picking TD or TODAS keeps the previous
        // default.
        if (!strUF.equals("TD")) {
            config.setDefaultUF(strUF);
        }
        if (!strCity.equals("TODAS")) {
            config.setDefaultCity(strCity);
        }
        // The city name goes through Util.setValidString before querying, the same treatment
        // showEditCustomer gives the city it forwards.
        String validCity = Util.setValidString(strCity);
        // TD and TODAS become null filters, meaning no restriction on UF or city.
        List<ViewCliente> customers = this.db.getCustomer().list(strUF.equals("TD") ? null : strUF, strCity.equals("TODAS") ? null : validCity, strCPF);

        this.clienteAdapter = new ClienteAdapter(this, customers, false,  (view, position) -> {
            if (this.clienteAdapter.isOptions()) {
                String email, name, whatsapp;
                switch (view.getId()) {
                    case R.id.btn_edit_customer_list:
                        showEditCustomer(this.clienteAdapter.getFiltered().get(position));
                        // Leaving options mode after opening the editor makes row taps select
                        // customers again.
                        this.clienteAdapter.setOptions(false);
                        this.clienteAdapter.notifyDataSetChanged();
                        break;
                    case R.id.btn_phone_call_customer_list:
                        String phone = this.clienteAdapter.getFiltered().get(position).getTelefone();
                        // Only the digits are dialed, and a phone with no digits does nothing.
                        phone = Util.getOnlyNumber(phone);
                        if (!phone.isEmpty()) {
                            this.util.phoneCall(phone);
                        }
                        break;
                    case R.id.btn_email_customer_list:
                        email = this.clienteAdapter.getFiltered().get(position).getEmail().toLowerCase();
                        name = this.clienteAdapter.getFiltered().get(position).getFantasia();
                        // The greeting uses getFantasia and falls back to getNome when it is
                        // empty.
                        if (name.isEmpty()) {
                            name = this.clienteAdapter.getFiltered().get(position).getNome();
                        }
                        this.util.sendMail(new String[]{email}, SUBJECT_EMAIL, String.format(helloMessage, name));
                        break;
                    case R.id.btn_whatsapp_customer_list:
                        whatsapp = this.clienteAdapter.getFiltered().get(position).getTelefone();
                        name = this.clienteAdapter.getFiltered().get(position).getFantasia();
                        if (name.isEmpty()) {
                            name = this.clienteAdapter.getFiltered().get(position).getNome();
                        }
                        // The number is reduced to digits before messaging; with no digits left,
                        // the message is skipped.
                        whatsapp = Util.getOnlyNumber(whatsapp);
                        if (!whatsapp.isEmpty()) {
                            this.util.whatsAppMessage(whatsapp, String.format(helloMessage, name));
                        }
                        break;
                }
            }
        });
        this.viewCustomer.setAdapter(this.clienteAdapter);
    }

    private void findCobranca(ViewCliente customer) {
        // Only billings with status C decide the route. With at least one, the billing screen
        // opens; with none, the customer goes straight back to the caller.
        List<ViewCobranca> billings = this.db.getBilling().list(customer.getUF(),  customer.getCidade(), customer.getCpfcnpj(), "C");
        if (billings.size() > 0) {
            startActivityCobranca(customer);
        } else {
            returnIntent(customer);
            finish();
        }
    }

    /**
     * The editor receives the current filters, with empty strings in place of TD and TODAS. It
     * also receives the customer, which is null for a new record.
     */
    private void showEditCustomer(ViewCliente customer) {
        Intent startEditCustomer = new Intent(this, EditarClienteActivity.class);
        startEditCustomer.putExtra("CUSTOMER", customer);
        if (this.ufSpinner.getSelectedItem().equals("TD")) {
            startEditCustomer.putExtra("UF", "");
        } else {
            startEditCustomer.putExtra("UF", this.ufSpinner.getSelectedItem().toString());
        }
        if (this.citySpinner.getSelectedItem().equals("TODAS")) {
            startEditCustomer.putExtra("CITY", "");
        } else {
            startEditCustomer.putExtra("CITY", Util.setValidString(this.citySpinner.getSelectedItem().toString()));
        }
        startEditCustomer.putExtra("ENTERPRISES", (Serializable) this.enterprises);
        startActivityForResult(startEditCustomer, REQ_EDIT_CUSTOMER);
    }

    @Override
    protected void onDestroy() {
        // Closes the shared db and shuts down messageUtil when the screen goes away.
        this.db.close();
        this.messageUtil.shutdown();
        super.onDestroy();
    }

    /**
     * SELECTED_DATA tells the caller that a customer was chosen; the customer itself travels under
     * CUSTOMER.
     */
    private void returnIntent(ViewCliente customer) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECTED_DATA", true);
        returnIntent.putExtra("CUSTOMER", customer);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    private void startActivityCobranca(ViewCliente customer) {
        Intent startCobrancaActivity = new Intent(this, CobrancaActivity.class);
        startCobrancaActivity.putExtra("USER", this.user);
        startCobrancaActivity.putExtra("ENTERPRISES", (Serializable) this.enterprises);
        startCobrancaActivity.putExtra("CUSTOMER", customer);
        // The result comes back through onActivityResult under REQ_BILLING_LIST.
        startActivityForResult(startCobrancaActivity, REQ_BILLING_LIST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_list, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_customer_list));
        searchView.setOnSearchClickListener(item -> {
        });
        searchView.setOnCloseListener(() -> false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // The search text gets the same Util.setValidString treatment as city names before
                // it filters the adapter.
                newText = Util.setValidString(newText);
                clienteAdapter.getFilter().filter(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });

        MenuItem options = menu.findItem(R.id.action_options_customer_list);
        options.setOnMenuItemClickListener(item -> {
            // Flips options mode and redraws every row so the rows reflect the new mode.
            clienteAdapter.setOptions(!clienteAdapter.isOptions());
            clienteAdapter.notifyDataSetChanged();
            return true;
        });
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK from either child leaves the list and this screen
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_EDIT_CUSTOMER && data != null) {
            String customerCode = data.getStringExtra("CUSTOMER_CODE");
            // After an edit, the list is queried again with the current spinner choices, using the
            // returned CUSTOMER_CODE as the third filter.
            findCliente(this.ufSpinner.getSelectedItem().toString(), this.citySpinner.getSelectedItem().toString(), customerCode);
        }
        if (requestCode == REQ_BILLING_LIST && data != null) {
            // The customer that CobrancaActivity sends back is forwarded to this screen's caller,
            // which ends the selection.
            ViewCliente customer = (ViewCliente) data.getSerializableExtra("CUSTOMER");
            returnIntent(customer);
            finish();
        }
    }
}
