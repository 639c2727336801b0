/*
 * Shows the sales representative's commission entries for a date range and their total, starting
 * with today's date and letting the user pick another range from the menu. Setup reads the user,
 * store and enterprise list from the launching intent before any query runs, because the query and
 * the click handler both depend on them. Each query result replaces the list adapter and
 * recomputes the colored total. Tapping an entry with a negative value and a document number opens
 * the billing screen for a customer built from that entry.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import br.com.sollarix.adapter.ComissaoAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewComissao;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.util.AlertCalendarUtil;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComissaoActivity extends AppCompatActivity {
    private RecyclerView viewCommission;
    private ComissaoAdapter comissaoAdapter;

    private MessageUtil messageUtil;
    private Config config;

    private UsuarioHelper user;
    /**
     * Store passed in the "ENTERPRISE" extra; it is lowercased before being sent as a query
     * parameter.
     */
    private String selectedStore;
    /**
     * Kept only so it can be passed on to the billing screen.
     */
    private List<EmpresaHelper> enterprises;
    private String commissionQueryError;
    private String currencyFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        initToolbar();

        // Must run before the other setup steps and the first query, which read the user, store
        // and message helper set here.
        initGlobalVariables();
        initViewCommission();

        // Start and end are the same day, so the first load covers only today.
        String today = Util.dateFormat("yyyy-MM-dd", new Date());
        findComissao(today, today);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commission_list, menu);
        // The calendar dialog returns a start and end date, both formatted as yyyy-MM-dd before a
        // new query replaces the current list.
        menu.findItem(R.id.action_date_commission_list).setOnMenuItemClickListener(item -> {
            new AlertCalendarUtil(this).show((startDate, endDate) ->
                    findComissao(Util.dateFormat("yyyy-MM-dd", startDate), Util.dateFormat("yyyy-MM-dd", endDate)));
            return true;
        });
        return true;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_commission);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(R.string.title_activity_commission);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initGlobalVariables() {
        selectedStore = getIntent().getStringExtra("ENTERPRISE");
        enterprises = (ArrayList<EmpresaHelper>) getIntent().getSerializableExtra("ENTERPRISES");
        // Only its representative code is used here; the whole object is forwarded to the billing
        // screen.
        user = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        commissionQueryError = getString(R.string.commission_query_error);
        currencyFormat = getString(R.string.currency_format);
        config = new Config(this);
        // Messages are shown against the activity's background view.
        messageUtil = new MessageUtil(this, findViewById(R.id.background_commission));
    }

    private void initViewCommission() {
        viewCommission = findViewById(R.id.view_commission);
        viewCommission.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, position) -> {
            // Reads from the current adapter, so the position refers to the most recently loaded
            // list.
            ViewComissao viewComissao = comissaoAdapter.getComissoes().get(position);
            // Only entries with a negative value and a non-empty document number lead to billing;
            // taps on any other entry do nothing.
            if (viewComissao.getValor() < 0 && viewComissao.getCpfcnpj() != null && !viewComissao.getCpfcnpj().isEmpty()) {
                ViewCliente customer = new ViewCliente();
                customer.setNome(viewComissao.getNome());
                customer.setCpfcnpj(viewComissao.getCpfcnpj());
                customer.setUF(viewComissao.getUF());
                customer.setCidade(viewComissao.getCidade());

                showBillings(customer);
            }
        }));

        // Layout size does not depend on the adapter's contents, so new data does not resize the
        // list.
        viewCommission.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewCommission.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        viewCommission.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Each call uses a new client; on success the adapter is rebuilt from the response and the
     * total refreshed, and on failure only a toast is shown, leaving the previous list in place.
     */
    private void findComissao(String dataInicial, String dataFinal) {
        CustomClient customClient = new CustomClient(this);
        customClient.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse raccoonResponse) {
                List<ViewComissao> viewComissaoList = new ResponseData<ViewComissao>(raccoonResponse) {
                }.getList();
                comissaoAdapter = new ComissaoAdapter(ComissaoActivity.this, viewComissaoList);
                viewCommission.setAdapter(comissaoAdapter);

                atualizarInterface(viewComissaoList);
            }

            @Override
            public void onError(String msg) {
                // The toast is spoken aloud only when the audio preference is on.
                messageUtil.audioLongToast(msg, config.isAudio());
            }
        });
        customClient.setRoute(getString(R.string.route_get_comissao));
        // Parameter order is start date, end date, representative, lowercased store.
        customClient.setParams(dataInicial, dataFinal, user.getRepresentante(), selectedStore.toLowerCase());
        customClient.execute();
    }

    /**
     * Sums every entry's value into one total. For values 100 and -30 the total is 70, shown in
     * the primary color; for 50 and -80 it is -30, shown in the accent color.
     */
    private void atualizarInterface(List<ViewComissao> viewComissaoList) {
        TextView txtTotalCommission = findViewById(R.id.txt_total_commission);

        double totalValor = 0;
        for (ViewComissao viewComissao : viewComissaoList) {
            totalValor += viewComissao.getValor();
        }

        // Pattern comes from a string resource, so the currency layout can change without code
        // changes.
        DecimalFormat df = new DecimalFormat(currencyFormat);
        txtTotalCommission.setText(df.format(totalValor));

        // A zero total also takes the accent color.
        if (totalValor > 0) {
            txtTotalCommission.setTextColor(ContextCompat.getColorStateList(this, R.color.colorPrimary));
        } else {
            txtTotalCommission.setTextColor(ContextCompat.getColorStateList(this, R.color.colorAccent));
        }
    }

    /**
     * Forwards the user and enterprise list unchanged together with the customer built from the
     * tapped entry.
     */
    private void showBillings(ViewCliente customer) {
        Intent intent = new Intent(this, CobrancaActivity.class);
        intent.putExtra("USER", user);
        // The cast picks the Serializable overload of putExtra, since List itself is not declared
        // Serializable.
        intent.putExtra("ENTERPRISES", (Serializable) enterprises);
        intent.putExtra("CUSTOMER", customer);
        startActivity(intent);
    }
}
