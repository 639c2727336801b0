/*
 * Lists falta headers for a date range, filtered by the user's representante and the store passed
 * in the Intent. onCreate queries with today's date as both bounds. The calendar menu item lets
 * the user pick another range and run the query again. Each query builds a new CustomClient, and
 * on success a new FaltaAdapter replaces the current list. The search field filters whichever
 * adapter is current. Tapping a row opens FaltaItemActivity with the store, the header id and the
 * customer name.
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
import android.view.MenuItem;

import br.com.sollarix.adapter.FaltaAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.PedidoHeader;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.util.AlertCalendarUtil;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.util.Date;
import java.util.List;

public class FaltaActivity extends AppCompatActivity {

    /**
     * Var View
     */
    private RecyclerView viewFalta;
    /**
     * Null until the first successful response, and replaced on every later one.
     */
    private FaltaAdapter faltaAdapter;

    /**
     * Var Util
     */
    private MessageUtil messageUtil;
    private Util util;
    private Config config;

    /**
     * Var Serializable
     */
    private String selectedStore;
    /**
     * Its representante value is sent as a query parameter in findFalta.
     */
    private UsuarioHelper user;

    /**
     * Inicialização do Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faltas_list);

        initToolbar();
        initGlobalVariables();
        initViewFalta();

        // Both bounds are today's date in yyyy-MM-dd form, the same format the calendar path uses.
        String date = Util.dateFormat("yyyy-MM-dd", new Date());
        findFalta(date, date);
    }

    /**
     * Inicialização da ToolBar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_faltas_list);
        toolbar.setTitle(getString(R.string.title_activity_faltas));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
        });
    }

    /**
     * Instância as variaveis globais e recebe as informações repassadas de outras Activity
     */
    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        // Store code from the "ENTERPRISE" extra; it is lowercased when sent to the server and
        // passed on unchanged to FaltaItemActivity.
        selectedStore = getIntent().getStringExtra("ENTERPRISE");
        user = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        messageUtil = new MessageUtil(this, findViewById(R.id.background_faltas_list));
    }

    /**
     * Inicialização da lista de item
     */
    private void initViewFalta() {
        viewFalta = findViewById(R.id.view_falta_list);
        viewFalta.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
                (view, position) -> {
                    // The position is resolved against the filtered list, so a tap during a search
                    // opens the header that is actually shown.
                    PedidoHeader headerSelected = faltaAdapter.getFiltered().get(position);
                    startActivityFaltaItem(headerSelected.getId(), headerSelected.getCliente().getNome());
                }));

        viewFalta.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewFalta.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        viewFalta.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Buscar lista de faltas
     * @param dat1 - Data do
     * @param dat2 - Data Ate
     */
    private void findFalta(String dat1, String dat2) {
        // A new client and listener are built for each query, so each range selection issues a
        // separate request.
        CustomClient customClient = new CustomClient(this);
        customClient.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse raccoonResponse) {
                ResponseData<PedidoHeader> result = new ResponseData<PedidoHeader>(raccoonResponse){};
                List<PedidoHeader> listFiltro = result.getList();

                // The whole list is replaced rather than merged with earlier results.
                faltaAdapter = new FaltaAdapter(listFiltro);
                viewFalta.setAdapter(faltaAdapter);
            }

            @Override
            public void onError(String error) {
                // The error text from the client is shown as is, and the current list stays on
                // screen.
                messageUtil.audioLongToast(error, config.isAudio());
            }
        });

        customClient.setRoute(getString(R.string.route_get_falta));
        // Parameter order: start date, end date, representante, then the lowercased store.
        customClient.setParams(dat1, dat2, user.getRepresentante(), selectedStore.toLowerCase());
        customClient.execute();
    }

    /**
     * Iniciando a tela de itens do pedido
     */
    private void startActivityFaltaItem(int id, String customer) {
        // These three extras are what the item screen receives for the selected header.
        Intent it = new Intent(this, FaltaItemActivity.class);
        it.putExtra("ENTERPRISE", selectedStore);
        it.putExtra("ORDER_NUMBER", id);
        it.putExtra("CUSTOMER_NAME", customer);
        startActivity(it);
    }

    /**
     * Inicialização dos botoes do menu da tela
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.falta_list, menu);

        MenuItem calendarFalta = menu.findItem(R.id.action_date_falta_list);
        calendarFalta.setOnMenuItemClickListener((action) -> {
            // The dialog returns two Date values, which are formatted like the default range in
            // onCreate before querying.
            new AlertCalendarUtil(this).show((dat1, dat2) -> {
                /** Recebendo periodo das datas selecionadas */
                String date1 = Util.dateFormat("yyyy-MM-dd", dat1);
                String date2 = Util.dateFormat("yyyy-MM-dd", dat2);

                /** Buscando pedidos */
                findFalta(date1, date2);
            });
            return true;
        });

        MenuItem searchFalta = menu.findItem(R.id.action_search_falta_list);
        SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchFalta);
        searchViewAndroidActionBar.setOnSearchClickListener((view) -> {
        });
        searchViewAndroidActionBar.setOnCloseListener(() -> {
            return false;
        });
        // Submitting does nothing extra; filtering already happens on every text change.
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /** Quando o texto é submetido */
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            /** Quando o texto é alterado */
            @Override
            public boolean onQueryTextChange(String newText) {
                /** A lista pode ainda não ter sido carregada */
                if (faltaAdapter != null) faltaAdapter.getFilter().filter(newText);
                return true;
            }
        });

        return true;
    }
}
