/*
 * Main sales screen: it lets a user browse products by text, voice, barcode, product class or
 * manufacturer, and it keeps the chosen store, customer and cart total in view. The three tabs
 * share one RecyclerView, and each tab swaps in its own adapter. Product searches go to the server
 * through CustomClient when the online switch and the connection allow it, and otherwise to the
 * local DB. The drawer holds the store list, the setting switches and links to the other screens,
 * whose results come back through onActivityResult. onCreate must run its init steps in the order
 * shown, because later steps read fields that earlier ones set. Shared state includes
 * selectedStore, cliente, totalCarrinho and the static ViewProdutoAtacado.PERC_INCREASE.
 */
package br.com.jalmetra.euridessale;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.ClasseAdapter;
import br.com.sollarix.adapter.FabricanteAdapter;
import br.com.sollarix.adapter.ProdutoAdapter;
import br.com.sollarix.libs.Position;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.Classe;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.Fabricante;
import br.com.sollarix.model.Promocao;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.Paths;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the drawer listener so that every drawer item, including the store items added at
 * runtime, is handled by onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Spinner indices of the first two entries that popularPromocoes adds ("PESQUISA" at 0,
     * "INDICADOS" at 1). The spinner listener ignores index 0, so setting it keeps search results
     * from being replaced by hints.
     */
    private final static int INDEX_SPINNER_PESQUISA = 0;
    private final static int INDEX_SPINNER_INDICADOS = 1;
    /**
     * Tab indices compared with tab.getPosition() and getSelectedTabPosition(), so they must match
     * the order of the tabs in the TabLayout.
     */
    private final static int TAB_INDEX_PRODUCT = 0;
    private final static int TAB_INDEX_CLASSES = 1;
    private final static int TAB_INDEX_MANUFACTURER = 2;

    /**
     * Key of the scanned text in the intent that comes back for REQ_CODE_BARCODE_OUTPUT.
     */
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * Request codes used as case labels in onActivityResult. Case labels cannot repeat, so each
     * must differ from the others and from MessageUtil.REQ_CODE_SPEECH_OUTPUT.
     */
    private final static int REQ_CODE_BARCODE_OUTPUT = 243;
    private final static int REQ_PHOTO_PROFILE_RESULT = 207;
    private final static int REQ_PRODUCT_DETAIL_RESULT = 307;
    private final static int REQ_SHOPCART_RESULT = 407;
    private final static int REQ_SHOPCART_ITEMS_RESULT = 507;
    private final static int REQ_SYNC_RESULT = 1107;
    private final static int REQ_CUSTOMER_LIST = 907;
    private final static int REQ_BILLING_LIST = 1207;

    /**
     * Exact length at which an all-digit search text is sent to the product-by-id route instead of
     * the description route. For example "1234567" goes by id, while "123456" and "ABC1234" go by
     * description.
     */
    private final static int MIN_TAMANHO_ID_PRODUTO = 7;

    private Util util;
    private TabLayout tabs;
    private TextView txtQuantidadeItens;
    private TextView txtUser;
    private TextView txtTotalShopCart;
    private NavigationView navigationView;
    private MenuItem navBarStoreItem;
    /**
     * Cart totals read by getTotalCarrinho. The field is null until setHome first runs, which is
     * why onBackPressed checks it.
     */
    private TotalCarrinhoCompra totalCarrinho;
    private DrawerLayout drawer;
    private View footer;
    private TextView txtTotalFooter,
            txtBaseFooter;
    private Toolbar toolbar;
    /**
     * Title of the checked store item, set only by setEmpresaSelecionada. findClasse and
     * findFabricante return early while it is null.
     */
    private String selectedStore;
    private Config config;

    private Spinner spPromocoes;
    private Button
            btnBicicleta,
            btnMoto;
    private SwitchCompat swShowAll;
    private SwitchCompat swAudio;
    private SwitchCompat swHints;
    private SwitchCompat swOnline;

    /**
     * Class filters toggled by the two buttons. Both start true, and both are passed to every
     * findClasse call.
     */
    private boolean
            bicicletaHabilitado,
            motoHabilitado;

    private UsuarioHelper user;
    /**
     * Customer of the current sale. It is restored from config in initToolbar, replaced from the
     * customer list, and cleared when a purchase is closed or deleted.
     */
    private ViewCliente cliente;
    private MessageUtil messageUtil;

    /**
     * Single list shared by all tabs. Its adapter is replaced on each search, and the click
     * handler compares it by identity to know what a row holds.
     */
    private RecyclerView viewData;

    private Position position;
    /**
     * Store list loaded by criarMenuEmpresas and passed as Serializable to the sync, customer,
     * billing, commission and cart screens.
     */
    private List<EmpresaHelper> empresas;
    private DB db;
    private ClasseAdapter classeAdapter;
    private ProdutoAdapter produtoAdapter;
    private FabricanteAdapter fabricanteAdapter;
    private View headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initToolbar sets toolbar before initNavBar builds the drawer
        // toggle on it. initWidgetClasses creates the spinner and buttons that the tab listener
        // and popularPromocoes use. initFooter and initNavBar set the views that criarMenuEmpresas
        // reaches through setHome and getTotalCarrinho.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initGlobalVariables();
        initToolbar();
        initWidgetClasses();
        initFloatButton();
        initFooter();
        initTabs();
        initNavBar();
        initViewData();
        initPosition();
        popularPromocoes();
        deleteOldShopCart();
        criarMenuEmpresas();
    }

    private void initGlobalVariables(){
        util = new Util(this);
        config = new Config(this);
        db = new DB(this);
        // The launching intent must carry a UsuarioHelper under "USER", because initNavBar and the
        // search methods call methods on it without a null check.
        user = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        messageUtil = new MessageUtil(this, findViewById(R.id.background_main));
        cliente = null;
        // Static factor shared by every ViewProdutoAtacado; 1.00 leaves prices unchanged until a
        // customer and store set another factor.
        ViewProdutoAtacado.PERC_INCREASE = 1.00;
    }

    private void initToolbar(){
        String appTitle = getString(R.string.app_name).toUpperCase();
        toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(appTitle);

        // A customer saved in config survives restarts, so its name is shown again as the
        // subtitle.
        cliente = config.getCustomer();

        if (cliente != null)
            toolbar.setSubtitle(cliente.getNome());

        setSupportActionBar(toolbar);
    }

    private void initWidgetClasses() {

        bicicletaHabilitado = true;
        motoHabilitado = true;

        txtQuantidadeItens = findViewById(R.id.txt_quantidade_itens_main);
        spPromocoes = findViewById(R.id.sp_promocoes);
        btnBicicleta = findViewById(R.id.btn_filo_bicicleta_main);
        btnMoto = findViewById(R.id.btn_filo_moto_main);

        // The label starts at zero, and every method that replaces the list adapter rewrites it as
        // "N item(ns)".
        txtQuantidadeItens.setText(getString(R.string.zero_item));


        spPromocoes.setVisibility(View.VISIBLE);
        spPromocoes.setSelection(INDEX_SPINNER_INDICADOS);
        // Choosing any entry except "PESQUISA" reloads the hinted products for that entry through
        // findPromocoes. The search methods set index 0 before showing results, so this listener
        // leaves those results in place.
        spPromocoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == INDEX_SPINNER_PESQUISA)
                    return;

                findPromocoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The buttons stay hidden until the classes tab is shown, and their background tracks the
        // enabled flag.
        btnBicicleta.setVisibility(View.INVISIBLE);
        btnBicicleta.setBackgroundResource(getBackgroundResource(bicicletaHabilitado));
        // Each click flips the flag, redraws the button and reloads the classes with both current
        // flags, so the two filters combine.
        btnBicicleta.setOnClickListener(view -> {
            bicicletaHabilitado = !bicicletaHabilitado;
            btnBicicleta.setBackgroundResource(getBackgroundResource(bicicletaHabilitado));
            findClasse(bicicletaHabilitado, motoHabilitado);
        });

        btnMoto.setVisibility(View.INVISIBLE);
        btnMoto.setBackgroundResource(getBackgroundResource(motoHabilitado));
        btnMoto.setOnClickListener(view -> {
            motoHabilitado = !motoHabilitado;
            btnMoto.setBackgroundResource(getBackgroundResource(motoHabilitado));
            findClasse(bicicletaHabilitado, motoHabilitado);
        });
    }

    private void initFloatButton() {
        FloatingActionButton fabBarcode = findViewById(R.id.fab_barcode);
        // Switches to the product tab before scanning, because the scanned code is searched and
        // shown as products when it comes back in onActivityResult.
        fabBarcode.setOnClickListener(view -> {
            setTabSelected(TAB_INDEX_PRODUCT);
            startActivityBarcodeReader();
        });

        FloatingActionButton fabMicrofone = findViewById(R.id.fab_microfone);
        fabMicrofone.setOnClickListener(view -> {
            // Switches to the product tab before listening, because the spoken text comes back as
            // MessageUtil.REQ_CODE_SPEECH_OUTPUT and is searched as a product.
            setTabSelected(TAB_INDEX_PRODUCT);
            messageUtil.listen(getString(R.string.microphone_prompt));
        });
    }

    private void initFooter() {

        footer = findViewById(R.id.lay_bottom_main);
        txtTotalFooter = findViewById(R.id.txt_total_main);
        txtBaseFooter = findViewById(R.id.txt_base_main);

        // The footer stays hidden until getTotalCarrinho finds a total above zero.
        footer.setVisibility(View.GONE);
        txtTotalFooter.setText(R.string.zero_currency);
        txtBaseFooter.setText(R.string.zero_currency);

        ColorStateList colorTitleNormal =
                ContextCompat.getColorStateList(this, R.color.colorTitleNormal);

        txtBaseFooter.setTextColor(colorTitleNormal);
    }

    /**
     * Each setting switch lives in the action view of its drawer item. Its state is loaded from
     * config, and a tap on the switch itself writes the new state back. A tap on the rest of the
     * row is handled by onNavigationItemSelected, which toggles the same switch.
     */
    private void initMenuSwitches() {
        Menu menu = navigationView.getMenu();

        MenuItem menuItem = menu.findItem(R.id.nav_show_all_enterprises);
        View actionView = MenuItemCompat.getActionView(menuItem);
        swShowAll = actionView.findViewById(R.id.sw_all);
        swShowAll.setChecked(config.isShowAllEnterprises());
        swShowAll.setOnClickListener(view -> config.setShowAllEnterprises(swShowAll.isChecked()));

        menuItem = menu.findItem(R.id.nav_audio);
        actionView = MenuItemCompat.getActionView(menuItem);
        swAudio = actionView.findViewById(R.id.sw_audio);
        swAudio.setChecked(config.isAudio());
        swAudio.setOnClickListener(view -> config.setAudio(swAudio.isChecked()));

        menuItem = menu.findItem(R.id.nav_hints);
        actionView = MenuItemCompat.getActionView(menuItem);
        swHints = actionView.findViewById(R.id.sw_hints);
        swHints.setChecked(config.isHints());
        swHints.setOnClickListener(view -> config.setHints(swHints.isChecked()));

        menuItem = menu.findItem(R.id.nav_online);
        actionView = MenuItemCompat.getActionView(menuItem);
        swOnline = actionView.findViewById(R.id.sw_online);
        swOnline.setChecked(config.isOnline());
        swOnline.setOnClickListener(view -> config.setOnline(swOnline.isChecked()));

        menuItem = menu.findItem(R.id.nav_shop_cart);
        actionView = MenuItemCompat.getActionView(menuItem);
        // Label in the cart row of the drawer; getTotalCarrinho writes the formatted total into
        // it.
        txtTotalShopCart = actionView.findViewById(R.id.txt_total_shopcart_drawer);
    }

    private void initNavBar() {

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_bar_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The ninth top-level drawer item is the one whose submenu holds the stores. Clearing it
        // here leaves criarMenuEmpresas to fill it.
        navBarStoreItem = navigationView.getMenu().getItem(8);
        navBarStoreItem.getSubMenu().clear();

        headerLayout = navigationView.getHeaderView(0);
        // Must follow the assignment of headerLayout, because the photo view is looked up inside
        // the header.
        getPhotoProfile();

        // Must run before the swAudio check below and before criarMenuEmpresas, which use the
        // switches and txtTotalShopCart.
        initMenuSwitches();

        txtUser = headerLayout.findViewById(R.id.txt_user_profile);
        TextView txtNameProfile = headerLayout.findViewById(R.id.txt_name_profile);
        txtUser.setText(user.getNome());
        txtNameProfile.setText(user.getPessoa());

        // The greeting is spoken only when the audio setting, just loaded into the switch, is on.
        if (swAudio.isChecked()) {
            String wellcomeMessage = String.format(getString(R.string.wellcome_message),
                    user.getNome());
            util.speak(wellcomeMessage);
        }
    }

    private void initAdapters() {
        classeAdapter = new ClasseAdapter(new ArrayList<>());
    }

    private void onSelecionarTabClasses() {
        // Only this tab shows the bicycle and motorcycle filters, because the tab listener hides
        // them on every tab change.
        btnBicicleta.setVisibility(View.VISIBLE);
        btnMoto.setVisibility(View.VISIBLE);
        findClasse(bicicletaHabilitado, motoHabilitado);
    }

    private void onSelecionarTabFabricantes() {
        findFabricante();
    }

    private void onSelecionarTabProdutos() {
        // Selecting "PESQUISA" triggers no loading, so the product tab opens with an empty list
        // that waits for a search.
        spPromocoes.setVisibility(View.VISIBLE);
        spPromocoes.setSelection(INDEX_SPINNER_PESQUISA);
        setProdutoAdapter(new ArrayList<>());
    }

    private void onSelecionarTabIndicados() {
        // Selecting "INDICADOS" fires the spinner listener only if the selection actually changes.
        // setHome therefore calls findPromocoes itself afterwards.
        spPromocoes.setVisibility(View.VISIBLE);
        spPromocoes.setSelection(INDEX_SPINNER_INDICADOS);
        setProdutoAdapter(new ArrayList<>());
    }

    /**
     * select() fires onTabSelected only when the tab was not already selected; otherwise
     * onTabReselected runs, and it does nothing. Callers that switch tabs and then search must
     * keep that order, because onTabSelected clears the product list.
     */
    private void setTabSelected(int position) {
        if (tabs == null) return;
        tabs.setScrollPosition(position, 0f, true);
        Objects.requireNonNull(tabs.getTabAt(position)).select();
    }

    private void initTabs() {
        tabs = findViewById(R.id.tabs_main);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        // Each selection first hides the spinner and both filter buttons, and then the case for
        // the new tab shows only what that tab uses.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                spPromocoes.setVisibility(View.INVISIBLE);
                btnBicicleta.setVisibility(View.INVISIBLE);
                btnMoto.setVisibility(View.INVISIBLE);

                switch (tab.getPosition()) {
                    case TAB_INDEX_PRODUCT:
                        onSelecionarTabProdutos();
                        break;
                    case TAB_INDEX_CLASSES:
                        onSelecionarTabClasses();
                        break;
                    case TAB_INDEX_MANUFACTURER:
                        onSelecionarTabFabricantes();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * True only when the current adapter has more items than position. With 3 items, position 2
     * gives true and position 3 gives false.
     */
    private boolean hasPosition(int position) {
        if (viewData == null) return false;
        if (viewData.getAdapter() == null) return false;
        if (viewData.getAdapter().getItemCount() <= 0) return false;
        return viewData.getAdapter().getItemCount() > position;
    }

    private void initViewData() {

        viewData = findViewById(R.id.view_data);

        // The handler acts on a row only when the adapter still belongs to the selected tab, so a
        // tap that lands while another list is shown is ignored.
        viewData.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
                (view, position) -> {

            switch (tabs.getSelectedTabPosition()) {
                case TAB_INDEX_PRODUCT:
                    if (viewData.getAdapter() == produtoAdapter) {
                        if (hasPosition(position)) {
                            // Reads from the filtered list, because positions refer to the rows on
                            // screen after any search-box filtering.
                            ViewProdutoAtacado produto = produtoAdapter.getFiltered().get(position);
                            startActivityDetalheProduto(produto);
                        }
                    }
                    break;
                case TAB_INDEX_CLASSES:
                    if (viewData.getAdapter() == classeAdapter) {
                        if (hasPosition(position)) {
                            String descricao = classeAdapter.getFiltered().get(position).getDescricao();
                            // The tab must switch first: onTabSelected empties the product list,
                            // and the class search that follows then fills it.
                            setTabSelected(TAB_INDEX_PRODUCT);
                            findProdutoByClasse(descricao, config.isOnline());
                        }
                    }
                    break;
                case TAB_INDEX_MANUFACTURER:
                    if (viewData.getAdapter() == fabricanteAdapter) {
                        if (hasPosition(position)) {
                            String descricao = fabricanteAdapter.getFiltered().get(position).getDescricao();
                            setTabSelected(TAB_INDEX_PRODUCT);
                            findProdutoByFabricante(descricao, config.isOnline());
                        }
                    }
                    break;
            }
        }));

        // The list is laid out vertically, with a divider between rows.
        viewData.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewData.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, layoutManager.getOrientation());

        viewData.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Reverse-geocodes the first address for the location. It stores the locality, upper-cased, as
     * the default city, and the state abbreviation from Position as the default UF. An empty
     * abbreviation leaves the UF unchanged, and geocoder I/O errors are printed and skipped.
     */
    private void setCidadeAtual(Position position, Location location) {
        try {
            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> listAddresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);

            if (listAddresses.size() > 0 && listAddresses.get(0) != null) {
                try {

                    String enderecoEstadual = listAddresses.get(0).getAdminArea();
                    String uf = position.getStateAbbreviation(enderecoEstadual);

                    if (listAddresses.get(0).getLocality() != null)
                        config.setDefaultCity(Util.setValidString(listAddresses.get(0).getLocality().toUpperCase()));

                    if (!uf.equals(""))
                        config.setDefaultUF(uf);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the user's position to Firebase under representante/localizacao/<user name>, with
     * separate setValue calls for data, latitude and longitude. The time is formatted as
     * "yyyy-MM-dd HH:mm:ss". Any exception is printed and the update is dropped.
     */
    private void enviarPosicao(Location location) {
        try {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference myRef = firebaseDatabase.getReference("representante").child("localizacao");
            myRef = myRef.child(user.getNome());

            DatabaseReference myRefData = myRef.child("data");
            DatabaseReference myRefLatitude = myRef.child("latitude");
            DatabaseReference myRefLongitude = myRef.child("longitude");

            myRefData.setValue(Util.dateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
            myRefLatitude.setValue(location.getLatitude());
            myRefLongitude.setValue(location.getLongitude());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPosition() {
        try {

            // Every location update is sent to Firebase and also refreshes the default city and
            // UF.
            position = new Position(this, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    enviarPosicao(location);
                    setCidadeAtual(position, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    messageUtil.audioLongToast(getString(R.string.gps_enabled), config.isAudio());
                }

                @Override
                public void onProviderDisabled(String provider) {
                    showErrorGPSDesligado();
                }
            });

            // Both limits come from string resources. A value that is not an integer throws, and
            // the outer catch then skips starting the updates.
            int minTime = Integer.parseInt(getString(R.string.min_time_gps));
            int minDistance = Integer.parseInt(getString(R.string.min_distance_gps));

            position.setMinTime(minTime);
            position.setMinDistance(minDistance);

            // Of the possible failures, only the one whose message matches the disabled-GPS text
            // shows a warning; other errors are silent.
            if (!position.execute()) {
                if (position.getLastError().equals("O GPS está desativado")) {
                    showErrorGPSDesligado();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteOldShopCart() {
        // The toast appears only when deleteOld reports that it removed at least one cart.
        if (db.getShopCart().deleteOld() > 0) {
            messageUtil.audioLongToast(getString(R.string.delete_old_shopcart_success), config.isAudio());
        }
    }

    private void getPhotoProfile() {
        // The picture is looked up under Paths.IMAGES by the default user name in lower case, with
        // the bundled user drawable as the fallback. It is called again after the photo screen
        // returns.
        Bitmap bmpPhotoUser = util.loadImage(Paths.IMAGES,
                config.getDefaultUser().toLowerCase());

        CircleImageView photoProfile = headerLayout.findViewById(R.id.img_photo_profile);
        if (bmpPhotoUser != null)
            photoProfile.setImageBitmap(bmpPhotoUser);
        else photoProfile.setImageResource(R.drawable.user);
    }

    /**
     * Unchecks every store so that only the given one stays checked. It saves the store title as
     * selectedStore and in config, and shows it in the toolbar after the sale prefix.
     */
    private void setEmpresaSelecionada(MenuItem menuItem) {
        for (int x = 0; x < navBarStoreItem.getSubMenu().size(); x++) {
            navBarStoreItem.getSubMenu().getItem(x).setChecked(false);
        }

        selectedStore = ((String) menuItem.getTitle());
        toolbar.setTitle(getString(R.string.app_title_sale_prefix) + " | " + selectedStore);
        config.setDefaultEmpresa(selectedStore);
        menuItem.setChecked(true);
    }

    /**
     * Matches submenu titles exactly against the saved store name, and returns null when none
     * matches, for example when that store is no longer in the list.
     */
    private MenuItem getEmpresaSelecionada() {
        for (int x = 0; x < navBarStoreItem.getSubMenu().size(); x++) {
            MenuItem menuItem = navBarStoreItem.getSubMenu().getItem(x);
            if (menuItem.getTitle().equals(config.getDefaultEmpresa())) {
                return menuItem;
            }
        }
        return null;
    }

    /**
     * Entries built here carry id 0, unlike the promotions loaded from the database that are
     * appended after them.
     */
    private Promocao createPromocao(int codigo, String descricao) {
        Promocao promocao = new Promocao();
        promocao.setId(0);
        promocao.setCodigo(codigo);
        promocao.setDescricao(descricao);
        return promocao;
    }

    /**
     * Fills the spinner with two fixed labels, five fixed codes from 50000 to 90000, and then any
     * promotions from the database. ArrayAdapter shows each Promocao by its toString. It opens its
     * own DB, separate from the field, and closes it at the end.
     */
    private void popularPromocoes() {
        spPromocoes.setAdapter(null);

        DB db = new DB(this);
        List<Promocao> list = new ArrayList<>();
        list.add(createPromocao(0, "PESQUISA"));
        list.add(createPromocao(0, "INDICADOS"));
        list.add(createPromocao(50000, "50.000"));
        list.add(createPromocao(60000, "60.000"));
        list.add(createPromocao(70000, "70.000"));
        list.add(createPromocao(80000, "80.000"));
        list.add(createPromocao(90000, "90.000"));

        List<Promocao> promocoes = db.getPromocao().list();

        if(promocoes.size() > 0){
            list.addAll(promocoes);
        }

        ArrayAdapter<Promocao> arrayAdapter;
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPromocoes.setAdapter(arrayAdapter);

        // "INDICADOS" is preselected only when a default city has been set.
        if(!config.getDefaultCity().isEmpty()){
            spPromocoes.setSelection(INDEX_SPINNER_INDICADOS);
        }
        db.close();
    }

    private void criarMenuEmpresas() {
        empresas = db.getEnterprise().list();

        // With no stores and a drawer present, the whole drawer menu is cleared and the method
        // stops before any store or home screen is set.
        if (empresas.size() == 0) {

            if (navigationView != null) {
                navigationView.getMenu().clear();

                messageUtil.audioLongToast(getString(R.string.nenhuma_empresa_cadastrada),
                        config.isAudio());
                return;
            }
        }

        navBarStoreItem.getSubMenu().clear();

        // Each store becomes a checkable item in the store submenu, titled with its name; a tap on
        // it reaches the default case of onNavigationItemSelected.
        for (EmpresaHelper empresa : empresas) {
            String nome = empresa.getEnterprise();
            MenuItem storeItem = navBarStoreItem.getSubMenu().add(nome);
            storeItem.setIcon(R.drawable.ic_menu_store);
            storeItem.setCheckable(true);
        }

        boolean isNomeEmpresaSelecionada;
        isNomeEmpresaSelecionada = (config.getDefaultEmpresa() != null &&
                !config.getDefaultEmpresa().isEmpty());

        MenuItem menuItem = null;

        if (isNomeEmpresaSelecionada)
            menuItem = getEmpresaSelecionada();

        // Falls back to the first store when there is no saved name or the saved one is not found.
        // For example, a saved "LOJA X" missing from [A, B] selects A.
        if (menuItem == null && navBarStoreItem.getSubMenu().size() > 0)
            setEmpresaSelecionada(navBarStoreItem.getSubMenu().getItem(0));
        else
            setEmpresaSelecionada(menuItem);

        setHome();

        // Showing all stores is offered only when there are at least two.
        swShowAll.setEnabled(empresas.size() > 1);
    }

    private void setHome() {
        // Recomputes the price rule for the current customer and store before any product list is
        // loaded.
        ValidacaoVenda.isPercIncreaseSocialCode(cliente, selectedStore);
        txtUser.setText(user.getNome());

        // Moves to the product tab in "INDICADOS" mode, which clears the list. It then reloads the
        // cart totals, and findPromocoes fills the list.
        setTabSelected(TAB_INDEX_PRODUCT);
        onSelecionarTabIndicados();

        getTotalCarrinho();
        findPromocoes();
    }

    private void startActivityFotoPerfil() {
        Intent intent = new Intent(this, FotoPerfilActivity.class);
        // Returns under REQ_PHOTO_PROFILE_RESULT; on OK the header picture is reloaded.
        startActivityForResult(intent, REQ_PHOTO_PROFILE_RESULT);
    }

    private void startActivityBarcodeReader() {
        Intent intent = new Intent(this, BarcodeReaderActivity.class);
        startActivityForResult(intent, REQ_CODE_BARCODE_OUTPUT);
    }

    private void startActivityDetalheProduto(ViewProdutoAtacado produto) {
        // Passes the user, the product, the customer (possibly null) and the current cart totals.
        // An UPDATE_DATA flag in the result makes this screen refresh the cart.
        Intent intent = new Intent(this, DetalheProdutoActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("PRODUCT", produto);
        intent.putExtra("CUSTOMER", cliente);
        intent.putExtra("TOTAL_PURCHASE", totalCarrinho);
        startActivityForResult(intent, REQ_PRODUCT_DETAIL_RESULT);
    }

    private void startActivitySync() {
        // On OK the result reloads the promotions and rebuilds the store menu.
        Intent intent = new Intent(this, SyncActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISES", (Serializable) empresas);
        startActivityForResult(intent, REQ_SYNC_RESULT);
    }

    /**
     * Always replaces the list with the given products. The count message is chosen by size: 0
     * uses message_0, 1 uses message_1 formatted with 1, and any other count, such as 5, uses
     * message_2 formatted with that count.
     */
    private void doSearchProducts(List<ViewProdutoAtacado> produtos,
                                  boolean mostrarMensagem) {
        setProdutoAdapter(produtos);

        if (!mostrarMensagem) return;

        String message;
        int totalItens = produtos.size();
        switch (totalItens) {
            case 0:
                message = getString(R.string.found_product_message_0);
                break;
            case 1:
                String format = getString(R.string.found_product_message_1);
                message = String.format(format, totalItens);
                break;
            default:
                format = getString(R.string.found_product_message_2);
                message = String.format(format, totalItens);
                break;
        }

        messageUtil.audioLongToast(message, config.isAudio());
    }

    /**
     * With "show all" on, all stores are combined through EmpresaHelper.parse; otherwise only
     * selectedStore is used. The result is lower-cased, and a null result stays null.
     */
    private String parseEmpresaSelecionada() {
        String result = null;
        if (config.isShowAllEnterprises())
            result = EmpresaHelper.parse(empresas);
        else result = selectedStore;

        if (result != null)
            result = result.toLowerCase();

        return result;

    }

    private void findProdutoByClasse(String classe, boolean online) {
        // Setting "PESQUISA" first keeps the spinner listener from replacing the class results
        // with hints.
        spPromocoes.setSelection(INDEX_SPINNER_PESQUISA);

        String filo = user.getFilo();

        // The server is used only when the device is connected and the caller asked for online.
        // The online path receives filo unchanged, while the local query receives null when filo
        // is "T".
        if (Util.isOnline(this) && online) {
            findProdutoOnline(null, classe, null, null, filo, parseEmpresaSelecionada());
            return;
        }

        List<ViewProdutoAtacado> produtos = db.getProduct().list(parseEmpresaSelecionada(),
                null, classe, null, null, filo.equals("T") ? null : filo);
        boolean mostrarMensagem = true;
        doSearchProducts(produtos, mostrarMensagem);
    }

    private void findProdutoByFabricante(String fabricante, boolean online) {
        spPromocoes.setSelection(INDEX_SPINNER_PESQUISA);
        String filo = user.getFilo();

        if (Util.isOnline(this) && online) {
            findProdutoOnline(null, null, fabricante, null, filo, parseEmpresaSelecionada());
            return;
        }

        List<ViewProdutoAtacado> produtos = db.getProduct().list(parseEmpresaSelecionada(),
                null, null, fabricante, null, filo.equals("T") ? null : filo);
        boolean mostrarMensagem = true;
        doSearchProducts(produtos, mostrarMensagem);
    }

    /**
     * With hints off, the list is emptied. Without a store, the list is left as it is. Otherwise
     * the hints for the selected spinner entry are shown without a count message.
     */
    private void findPromocoes() {

        if(!swHints.isChecked()){
            setProdutoAdapter(new ArrayList<>());
            return;
        }

        String empresaSelecionada = parseEmpresaSelecionada();
        if (empresaSelecionada == null || empresaSelecionada.isEmpty()) return;

        Promocao promocao = null;
        if(spPromocoes != null && spPromocoes.getSelectedItem() != null){
            promocao = (Promocao) spPromocoes.getSelectedItem();
        }

        List<ViewProdutoAtacado> produtos = db.getProduct().findPromocoes(empresaSelecionada, promocao);
        boolean mostrarMensagem = false;
        doSearchProducts(produtos, mostrarMensagem);
    }

    private void startActivityCliente() {
        Intent intent = new Intent(this, ClienteActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISES", (Serializable) empresas);
        startActivityForResult(intent, REQ_CUSTOMER_LIST);
    }

    /**
     * Opens billing with OPEN_SHOPCART set to false in the intent extras.
     */
    private void startActivityCobranca() {
        Intent intent = new Intent(this, CobrancaActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISES", (Serializable) empresas);
        intent.putExtra("OPEN_SHOPCART", false);
        startActivityForResult(intent, REQ_BILLING_LIST);
    }

    /**
     * Orders, shortages and commissions are opened without a result, so nothing is refreshed when
     * they close.
     */
    private void startActivityPedido() {
        Intent intent = new Intent(this, PedidoActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISE", selectedStore);
        startActivity(intent);
    }

    private void startActivityFalta() {
        Intent intent = new Intent(this, FaltaActivity.class);
        intent.putExtra("USER", user);
        intent.putExtra("ENTERPRISE", selectedStore);
        startActivity(intent);
    }

    private void startActivityComissao() {
        Intent intent = new Intent(this, ComissaoActivity.class);
        intent.putExtra("ENTERPRISE", selectedStore);
        intent.putExtra("ENTERPRISES", (Serializable) empresas);
        intent.putExtra("USER", user);
        startActivity(intent);
    }

    /**
     * A cart with a total above zero opens its item list with the current customer; otherwise the
     * cart list opens. totalCarrinho must already be loaded, which setHome does.
     */
    private void startActivityCarrinho() {

        if (totalCarrinho.getTotal() > 0) {
            Intent intent = new Intent(this, CarrinhoCompraItemActivity.class);
            intent.putExtra("USER", user);
            intent.putExtra("ENTERPRISES", (Serializable) empresas);
            intent.putExtra("CUSTOMER", cliente);
            startActivityForResult(intent, REQ_SHOPCART_ITEMS_RESULT);
        } else {
            Intent intent = new Intent(this, CarrinhoCompraActivity.class);
            intent.putExtra("USER", user);
            intent.putExtra("ENTERPRISES", (Serializable) empresas);
            startActivityForResult(intent, REQ_SHOPCART_RESULT);
        }
    }

    private void findClasse(boolean bicicletaHabilitado, boolean motoHabilitado) {
        // selectedStore is set by setEmpresaSelecionada; with no store stored there is no list.
        if (selectedStore == null) return;
        // The store name is upper-cased for the query, and the class list replaces whatever
        // adapter was shown.
        List<Classe> classes = db.getProductClass().find(selectedStore.toUpperCase(),
                bicicletaHabilitado, motoHabilitado);

        classeAdapter = new ClasseAdapter(classes);
        viewData.setAdapter(classeAdapter);

        if (txtQuantidadeItens != null) {
            String texto = classes.size() + " item(ns)";
            txtQuantidadeItens.setText(texto);
        }
    }

    private void findFabricante() {
        if (selectedStore == null) return;
        // The store name is upper-cased for the query, and the manufacturer list replaces whatever
        // adapter was shown.
        List<Fabricante> fabricantes = db.getManufacturer().find(selectedStore.toUpperCase());
        fabricanteAdapter = new FabricanteAdapter(fabricantes);
        viewData.setAdapter(fabricanteAdapter);

        if (txtQuantidadeItens != null) {
            String texto = fabricantes.size() + " item(ns)";
            txtQuantidadeItens.setText(texto);
        }

    }

    /**
     * Sends one criterion to the server, with filo and store as the other parameters. The first
     * non-null of product text, barcode, class and manufacturer is used. With none of them, it
     * runs the local search instead.
     */
    private void findProdutoOnline(String produto, String classe,
                                   String fabricante, String barCode, String filo, String empresa) {

        CustomClient client = new CustomClient(this);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                ResponseData<ViewProdutoAtacado> data;
                data = new ResponseData<ViewProdutoAtacado>(response) {
                };
                List<ViewProdutoAtacado> produtos = data.getList();
                // Every product returned is stamped with the current date and written to the local
                // database, so later offline searches find it. Prices are stored without the
                // increase, which the getters apply again on reading.
                double percIncrease = ViewProdutoAtacado.PERC_INCREASE;
                ViewProdutoAtacado.PERC_INCREASE = 1.0;
                for (ViewProdutoAtacado p : produtos) {
                    p.setSyncDate(new Date());
                    db.getProduct().insertOrUpdate(p);
                }
                ViewProdutoAtacado.PERC_INCREASE = percIncrease;
                // The results are shown with the count message, just like a local search.
                doSearchProducts(produtos, true);
            }

            @Override
            public void onError(String message) {
                // Falls back to the local search of the same criterion with online false, so a
                // server error cannot lead back here.
                if (classe != null) findProdutoByClasse(classe, false);
                else if (fabricante != null) findProdutoByFabricante(fabricante, false);
                else findProduto(produto, barCode, false);
            }
        });

        boolean isProdutoCodigo = false;
        if (produto != null) {
            // The text is passed through Util.setValidString and upper-cased, and is sent in that
            // form to either route.
            String descricao = Util.setValidString(produto).toUpperCase();

            // Only an all-digit text of exactly MIN_TAMANHO_ID_PRODUTO characters counts as a
            // product code.
            if (descricao.length() == MIN_TAMANHO_ID_PRODUTO &&
                    Util.isInteger(descricao, 10))
                isProdutoCodigo = true;

            if (isProdutoCodigo) {
                client.setRoute(getString(R.string.route_get_produto_by_id));
            } else client.setRoute(getString(R.string.route_get_produto_by_descricao));

            client.setParams(descricao, filo, empresa);
        } else if (barCode != null) {
            client.setRoute(getString(R.string.route_get_produto_by_barcode));
            client.setParams(barCode, filo, empresa);
        } else if (classe != null) {
            client.setRoute(getString(R.string.route_get_produto_by_classe));
            client.setParams(classe, filo, empresa);
        } else if (fabricante != null) {
            client.setRoute(getString(R.string.route_get_produto_by_fabricante));
            client.setParams(fabricante, filo, empresa);
        } else {
            // Nothing to send, so the local search runs with online false.
            findProduto(produto, barCode, false);
            return;
        }

        client.execute();
    }

    /**
     * Searches by free text or barcode. The online path needs both the flag and a connection; the
     * local query passes filo as null when it is "T".
     */
    private void findProduto(String produto, String barCode, boolean online) {
        spPromocoes.setSelection(INDEX_SPINNER_PESQUISA);
        String filo = user.getFilo();

        if (online && Util.isOnline(this)) {
            findProdutoOnline(produto, null, null, barCode, filo, parseEmpresaSelecionada());
            return;
        }

        List<ViewProdutoAtacado> produtos = db.getProduct().list(parseEmpresaSelecionada(),
                produto, null, null, barCode, filo.equals("T") ? null : filo);
        boolean mostrarMensagem = true;
        doSearchProducts(produtos, mostrarMensagem);
    }

    private void getTotalCarrinho() {
        // Reads fresh totals from the database. The drawer label and the footer show the same
        // formatted total, and the footer appears only when it is above zero.
        totalCarrinho = db.getTotalShopCart().get();
        DecimalFormat format = new DecimalFormat(getString(R.string.currency_format));
        txtTotalShopCart.setText(format.format(totalCarrinho.getTotal()));

        if (totalCarrinho.getTotal() > 0.00)
            footer.setVisibility(View.VISIBLE);
        else footer.setVisibility(View.GONE);

        txtTotalFooter.setText(format.format(totalCarrinho.getTotal()));
        // Shows total minus base. For example, total 1200 and base 1500 show -300, drawn in the
        // accent color because the total is below the base.
        txtBaseFooter.setText(format.format(totalCarrinho.getTotal() - totalCarrinho.getBase()));

        ColorStateList colorTitleNormal =
                ContextCompat.getColorStateList(this, R.color.colorTitleNormal);

        ColorStateList colorWarning =
                totalCarrinho.getTotal() < totalCarrinho.getBase() ?
                        ContextCompat.getColorStateList(this, R.color.colorAccent) : colorTitleNormal;

        txtBaseFooter.setTextColor(colorWarning);

        // The cart toast repeats on each refresh while the total is above zero.
        if (totalCarrinho.getTotal() > 0.00)
            messageUtil.audioLongToast(getString(R.string.opened_shopcart), config.isAudio());

    }

    /**
     * Builds a new adapter on each call with the product image URL and config.isUpdated(), and
     * rewrites the item count label.
     */
    private void setProdutoAdapter(List<ViewProdutoAtacado> produtos) {
        String urlImagem = getString(R.string.url_image_product);
        produtoAdapter = new ProdutoAdapter(this, produtos,
                urlImagem, config.isUpdated());
        viewData.setAdapter(produtoAdapter);

        if (txtQuantidadeItens != null) {
            String texto = produtos.size() + " item(ns)";
            txtQuantidadeItens.setText(texto);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the product list is rebound after a configuration change.
        if (produtoAdapter != null)
            produtoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates that initPosition started.
        position.stop();
        // Shuts down messageUtil before the activity is destroyed.
        messageUtil.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it asks before leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            DialogInterface.OnClickListener yes, no;
            yes = (dialogInterface, i) -> {

                // The saved customer is cleared on exit only when the totals are loaded and the
                // cart total is zero or less, so a customer with an open cart is kept for the next
                // launch.
                if (totalCarrinho != null) {
                    if (totalCarrinho.getTotal() <= 0) {
                        config.setCustomer(null);
                    }
                }

                finish();
            };
            no = (dialogInterface, i) -> dialogInterface.cancel();

            String message = getString(R.string.question_exit_application);
            String titleYes = "SIM";
            String titleNo = "NÃO";
            util.showConfirmationMessage(message, titleYes, titleNo, yes, no);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView searchView =
                (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnSearchClickListener(view -> {
        });

        // Returning false lets the SearchView run its default close behavior.
        searchView.setOnCloseListener(() -> false);

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submitted text searches products only on the product tab, hiding the keyboard
                // first.
                if (tabs.getSelectedTabPosition() == TAB_INDEX_PRODUCT) {
                    util.hideKeyboard();
                    findProduto(s, null, config.isOnline());
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing filters the class or manufacturer list as it changes; the product tab
                // waits for submit.
                switch (tabs.getSelectedTabPosition()) {
                    case TAB_INDEX_PRODUCT:
                        break;
                    case TAB_INDEX_CLASSES:
                        if (classeAdapter != null)
                            classeAdapter.getFilter().filter(s);
                        break;
                    case TAB_INDEX_MANUFACTURER:
                        if (fabricanteAdapter != null)
                            fabricanteAdapter.getFilter().filter(s);
                        break;
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the profile-picture action is handled here; other items go to the default handling.
        if (item.getItemId() == R.id.action_image_profile) {
            startActivityFotoPerfil();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Setting rows toggle their switch and save the new state, mirroring a direct tap on the
        // switch. Orders, shortages and commissions need a connection and show a warning without
        // one.
        switch (id) {
            case R.id.nav_home:
                setHome();
                break;
            case R.id.nav_show_all_enterprises:
                swShowAll.setChecked(!swShowAll.isChecked());
                config.setShowAllEnterprises(swShowAll.isChecked());
                break;
            case R.id.nav_audio:
                swAudio.setChecked(!swAudio.isChecked());
                config.setAudio(swAudio.isChecked());
                break;
            case R.id.nav_hints:
                swHints.setChecked(!swHints.isChecked());
                config.setHints(swHints.isChecked());
                break;
            case R.id.nav_online:
                swOnline.setChecked(!swOnline.isChecked());
                config.setOnline(swOnline.isChecked());
                break;
            case R.id.nav_sync:
                startActivitySync();
                break;
            case R.id.nav_customers:
                startActivityCliente();
                break;
            case R.id.nav_billing:
                startActivityCobranca();
                break;
            case R.id.nav_shop_cart:
                startActivityCarrinho();
                break;
            case R.id.nav_orders:
                if (Util.isOnline(this)) {
                    startActivityPedido();
                } else messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
                break;
            case R.id.nav_faltas:
                if (Util.isOnline(this)) {
                    startActivityFalta();
                } else messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
                break;
            case R.id.nav_commissions:
                if (Util.isOnline(this))
                    startActivityComissao();
                else messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
                break;
            case R.id.nav_about:
                Calendar instance = Calendar.getInstance();
                // The about text is formatted with the current year.
                String msg = String.format(getString(R.string.about_message), instance.get(Calendar.YEAR));
                messageUtil.audioLongToast(msg, config.isAudio());
                break;
            // Any other id is treated as a store from the runtime submenu: it becomes the selected
            // store, and the home view is reloaded for it.
            default:
                setEmpresaSelecionada(item);
                setHome();
                break;
        }

        // The drawer closes after every item, whichever case ran.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request, so a canceled sync or scan
        // changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQ_CODE_BARCODE_OUTPUT:
                if (data != null) {
                    String barCode = data.getStringExtra(EXTRA_SCAN_RESULT);
                    findProduto(null, barCode, config.isOnline());
                }
                break;
            // resultado do reconhecimento de voz
            case MessageUtil.REQ_CODE_SPEECH_OUTPUT:
                if (data != null) {
                    ArrayList<String> matches;
                    // RecognizerIntent lists candidates with the most likely first, and only that
                    // one is searched and read back.
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null) {
                        String produto = matches.get(0);
                        findProduto(produto, null, config.isOnline());
                        messageUtil.audioLongToast(produto, config.isAudio());
                    }
                }
                break;
            case REQ_PHOTO_PROFILE_RESULT:
                getPhotoProfile();
                break;
            case REQ_PRODUCT_DETAIL_RESULT:
                if (data != null) {
                    // The product screen reports through UPDATE_DATA whether the cart totals must
                    // be reloaded.
                    boolean updateData = data.getBooleanExtra("UPDATE_DATA", false);

                    if (updateData)
                        getTotalCarrinho();
                }
                break;
            case REQ_SHOPCART_RESULT:
                if (data != null) {

                    boolean updateData = data.getBooleanExtra("UPDATE_DATA", false);
                    boolean openShopCartItem = data.getBooleanExtra("OPEN_SHOPCART", false);

                    if (updateData)
                        getTotalCarrinho();

                    // When a cart is opened, a customer saved in config fills in for a missing
                    // one, and the totals are refreshed.
                    if (openShopCartItem) {

                        if (cliente == null)
                            if (config.getCustomer() != null)
                                cliente = config.getCustomer();

                        if (cliente != null)
                            toolbar.setSubtitle(cliente.getNome());

                        getTotalCarrinho();
                    }
                }
                break;
            case REQ_SHOPCART_ITEMS_RESULT:
                if (data != null) {

                    boolean updateData = data.getBooleanExtra("UPDATE_DATA", false);
                    boolean openShopCart = data.getBooleanExtra("OPEN_SHOPCART", false);
                    boolean closePurchase = data.getBooleanExtra("CLOSE_PURCHASE", false);
                    boolean deletePurchase = data.getBooleanExtra("DELETE_PURCHASE", false);

                    if (updateData || openShopCart)
                        getTotalCarrinho();

                    // A closed or deleted purchase drops the customer everywhere: in the field,
                    // the price rule, the subtitle and config.
                    if (closePurchase || deletePurchase) {
                        cliente = null;

                        ValidacaoVenda.isPercIncreaseSocialCode(cliente, selectedStore);
                        toolbar.setSubtitle("");
                        config.setCustomer(null);
                        getTotalCarrinho();
                    }
                }
                break;
            case REQ_SYNC_RESULT:
                // Rebuilds the promotion list and the store menu from the local database after a
                // sync.
                popularPromocoes();
                criarMenuEmpresas();
                break;
            case REQ_CUSTOMER_LIST:
                if (data != null) {

                    // A customer can be chosen only while the cart total is zero or less;
                    // otherwise one of two warnings is shown, depending on whether a customer is
                    // already held.
                    if (cliente == null && totalCarrinho.getTotal() > 0) {
                        messageUtil.audioLongToast(getString(R.string.init_shopcart_without_customer),
                                config.isAudio());
                        return;
                    }

                    if (cliente != null && totalCarrinho.getTotal() > 0) {
                        messageUtil.audioLongToast(getString(R.string.customer_already_selected),
                                config.isAudio());
                        return;
                    }

                    // When the result has no customer, nothing changes.
                    cliente = (ViewCliente) data.getSerializableExtra("CUSTOMER");

                    if (cliente != null) {
                        ValidacaoVenda.isPercIncreaseSocialCode(cliente, selectedStore);
                        setHome();
                        config.setCustomer(cliente);
                        toolbar.setSubtitle(cliente.getNome());
                        String message = String.format(getString(R.string.selected_customer),
                                cliente.getNome());
                        messageUtil.audioLongToast(message, config.isAudio());
                    }

                }
                break;
        }
    }

    /**
     * Maps a filter flag to its button background drawable, one for enabled and one for disabled.
     */
    private int getBackgroundResource(boolean enabled) {
        return enabled ? R.drawable.button_rounded_corners_primary : R.drawable.button_rounded_corners_disable;
    }

    /**
     * Used both when Position fails with the disabled-GPS error and when a location provider is
     * turned off.
     */
    private void showErrorGPSDesligado() {
        messageUtil.audioLongToast(getString(R.string.gps_disabled), config.isAudio());
    }

}
