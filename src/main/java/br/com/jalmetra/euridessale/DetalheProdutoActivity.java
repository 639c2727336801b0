/*
 * Shows one wholesale product with its price tiers and lets the user pick a tier, set a quantity
 * and a unit value, then either add a cart line or update the one being edited. onCreate reads the
 * user, product, cart item, customer and cart totals from the launching intent, binds the views,
 * wires the price list and fills the starting values. The order matters: initInterface reads
 * produto and carrinhoItem, and initValues reads the adapter built in initViewPrice. The tier held
 * in precoSelecionado drives the quantity limits, the shown payment term and the keys used when
 * saving. After a save, a Timer sets an OK result, closes the database and finishes.
 */
package br.com.jalmetra.euridessale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.sollarix.adapter.PrecoAdapter;
import br.com.sollarix.libs.Digest;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.CarrinhoCompraItem;
import br.com.sollarix.model.Preco;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.Paths;
import br.com.sollarix.types.StatusCarrinho;
import br.com.sollarix.types.TipoComercio;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DetalheProdutoActivity extends AppCompatActivity {

    /**
     * When this extra is present the screen works in edit mode: the button reads update, the price
     * list gets no adapter, and the fields are filled from the cart line.
     */
    private static final String EXTRA_CARRINHO_ITEM = "CARRINHO_ITEM";
    /**
     * Used only when handing the product to the image screen; the incoming product is read under
     * the "PRODUCT" key instead.
     */
    private static final String EXTRA_PRODUTO = "PRODUTO";
    private String currencyFormat;
    private String minDoubleFormat;
    /**
     * Delay in milliseconds before the result is set and the screen closes; Integer.parseInt
     * throws NumberFormatException at start-up if the resource is not a whole number.
     */
    private int timerInterval;
    private String shopcartItemsAddError;
    private String stockQueryError;
    private Config config;
    private Util util;
    private DB db;
    private MessageUtil messageUtil;

    private PrecoAdapter precoAdapter;
    private ImageView imageView;
    private TextView id;
    private TextView description;
    private TextView pack;
    private TextView stock;
    private EditText txtQuantidade;
    private EditText txtValor;
    private TextView txtTotal;
    private TextView txtPrazo;
    private Button btnBuy;
    private TextView txtTabelaSelecionada;
    private TextView txtLastPrice;
    private ScrollView scrollView;
    private UsuarioHelper user;
    private TotalCarrinhoCompra totalCompra;
    private ViewProdutoAtacado produto;
    private CarrinhoCompraItem carrinhoItem;
    private ViewCliente cliente;
    /**
     * Current tier, set by initValues and replaced on each tap in the price list; it stays null
     * when the adapter has no prices, which setSelection checks for.
     */
    private Preco precoSelecionado;
    private View divider1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each init step reads fields set by the one before it, so this order must be kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initToolbar();
        initGlobalVariables();
        initInterface();
        initViewPrice();
        initValues();
        setHeaderDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_detail, menu);
        MenuItem item = menu.findItem(R.id.action_lock_scroll_product_detail);
        // Flips the header flag held by Config and applies it again at once.
        item.setOnMenuItemClickListener(item1 -> {
            config.setScrollableProductDetail(!config.isScrollableProductDetail());
            setHeaderDetail();
            return true;
        });

        return true;
    }

    /**
     * True shows the image, code, description, package, stock, last price and divider; false sets
     * them to GONE so they leave the layout and the price area gets the room, and the scroll then
     * returns to the top.
     */
    private void setHeaderDetail(){
        if(config.isScrollableProductDetail()) {
            imageView.setVisibility(View.VISIBLE);
            id.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            pack.setVisibility(View.VISIBLE);
            stock.setVisibility(View.VISIBLE);
            txtLastPrice.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
            id.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            pack.setVisibility(View.GONE);
            stock.setVisibility(View.GONE);
            txtLastPrice.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }
        scrollView.smoothScrollTo(0, 0);
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_product_detail);
        setSupportActionBar(toolbar);
        toolbar.setTitle(this.getString(R.string.title_activity_product_detail));
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initGlobalVariables(){
        // Any of these extras may be absent and come back null; setProduto then rebuilds produto
        // when only a cart line was passed.
        user = (UsuarioHelper) this.getIntent().getSerializableExtra("USER");
        produto = (ViewProdutoAtacado) this.getIntent().getSerializableExtra("PRODUCT");
        carrinhoItem = (CarrinhoCompraItem) this.getIntent().getSerializableExtra(EXTRA_CARRINHO_ITEM);
        cliente = (ViewCliente) this.getIntent().getSerializableExtra("CUSTOMER");
        totalCompra = (TotalCarrinhoCompra) this.getIntent().getSerializableExtra("TOTAL_PURCHASE");
        util = new Util(this);
        config = new Config(this);
        db = new DB(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_product_detail));
        currencyFormat = getString(R.string.currency_format);
        minDoubleFormat = getString(R.string.min_double_format);
        stockQueryError = getString(R.string.stock_query_error);
        timerInterval = Integer.parseInt(this.getString(R.string.timer_interval));
        shopcartItemsAddError = getString(R.string.shopcart_items_add_error);
        setProduto();
    }

    /**
     * Edit mode: the product is loaded from the database by the line's product and company, and
     * its stock is raised by the line's quantity, so the units already on the line still count as
     * available. With stock 10 and 4 on the line, the limits use 14. Only the in-memory object
     * changes.
     */
    private void setProduto(){
        if(produto == null && carrinhoItem != null){
            produto = db.getProduct().find(carrinhoItem.getProduto(), carrinhoItem.getEmpresa());
            produto.setEstoque(produto.getEstoque() + carrinhoItem.getQuantidade());
        }
    }

    /**
     * Subtracts one step and clamps to the tier minimum, e.g. quantity 12, step 6, minimum 10
     * gives 6, which becomes 10; the total is then quantity times the value field, with 1.0 passed
     * as the default value.
     */
    private void diminuirQuantidade() {
        int quantidade = Util.parseInteger(txtQuantidade.getText().toString(), 1);
        double valor = Util.parseDouble(txtValor.getText().toString(), 1.0);
        int step = precoSelecionado.getQuantidadeStep();
        quantidade -= step;
        if(quantidade < precoSelecionado.getQuantidadeMinima()){
            quantidade = precoSelecionado.getQuantidadeMinima();
        }
        txtQuantidade.setText(Integer.toString(quantidade));
        txtTotal.setText(getCurrency(quantidade * valor));
    }

    /**
     * Adds one step and then caps it, first at the tier maximum and then at stock, so the smaller
     * cap wins. For example, 10 plus 6 with maximum 14 and stock 20 gives 14. Both caps are
     * skipped when the value is zero or less.
     */
    private void aumentarQuantidade() {
        int quantidade = Util.parseInteger(txtQuantidade.getText().toString(), 1);
        double valor = Util.parseDouble(txtValor.getText().toString(), precoSelecionado.getPreco());
        int step = precoSelecionado.getQuantidadeStep();
        quantidade += step;
        if(quantidade > precoSelecionado.getQuantidadeMaxima() && valor > 0){
            quantidade = precoSelecionado.getQuantidadeMaxima();
        }

        if(quantidade > produto.getEstoque() && valor > 0){
            quantidade = produto.getEstoque();
        }

        txtQuantidade.setText(Integer.toString(quantidade));
        txtTotal.setText(getCurrency(quantidade * valor));
    }

    private void initInterface() {
        imageView = findViewById(R.id.img_product_buy);
        id = findViewById(R.id.txt_id_detail);
        description = findViewById(R.id.txt_name_detail);
        pack = findViewById(R.id.txt_package_detail);
        stock = findViewById(R.id.txt_stock_detail);
        txtQuantidade = findViewById(R.id.edit_ammount_detail);
        txtValor = findViewById(R.id.edit_value_detail);
        txtTotal = findViewById(R.id.txt_total_detail);
        txtPrazo = findViewById(R.id.txt_payment_detail);
        ImageButton minus = findViewById(R.id.btn_minus_detail);
        ImageButton plus = findViewById(R.id.btn_plus_detail);
        txtTabelaSelecionada = findViewById(R.id.txt_selected_table_detail);

        btnBuy = findViewById(R.id.btn_buy);
        divider1 = findViewById(R.id.divider1);
        if(carrinhoItem != null){
            btnBuy.setText(getString(R.string.title_update));
        }

        id.setText("COD.: "+ produto.getId());
        description.setText(produto.getDescricao());
        pack.setText(String.format("EMB.: %d | %s", produto.getEmbalagem(), produto.getUnidade()));
        int estoque = produto.getEstoque();

        // Stock of 2000 or more is shown as a capped label, e.g. 3500 shows "EST.: 2000+".
        if (estoque >= 2000) {
            stock.setText("EST.: "+ String.format("%d", 2000) + "+");
        }else{
            stock.setText(String.format("EST.: %d", estoque));
        }

        txtLastPrice = findViewById(R.id.txt_last_price_detail);

        if(cliente == null) {
            txtLastPrice.setText("");
        }else{
            // The last price this customer paid for this product, read from the local cart table;
            // the field stays blank when there is no customer or no such record.
            CarrinhoCompra price = db.getShopCart().lastPrice(cliente.getCpfcnpj(), produto.getId());
            if (price != null) {
                DecimalFormat format = new DecimalFormat(currencyFormat);
                txtLastPrice.setText("ANT.: " + format.format(price.getValor()));
            } else {
                txtLastPrice.setText("");
            }
        }

        try {
            // Starts from the local template path and switches to the remote URL only when the
            // file is not downloaded and the device is online. Otherwise Picasso keeps the local
            // path and shows img_not_found if loading fails. Any exception is printed so the rest
            // of the screen still builds.
            String imagePath = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, produto.getId());

            if (Util.isFileDownloadExists(produto.getId() + ".jpg") == false) {
                // check if we connected to network
                if (Util.isOnline(this)) {
                    imagePath = String.format(getString(R.string.url_image_product), produto.getId());
                }
            }

            Picasso.get().load(imagePath).error(R.drawable.img_not_found).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView.setOnClickListener(view -> showProductImage());

        minus.setOnClickListener(view -> diminuirQuantidade());

        plus.setOnClickListener(view -> aumentarQuantidade());

        // The editor action runs the full validation, which clamps the quantity and shows a toast;
        // returning false leaves the event unconsumed, so the default keyboard action still
        // happens.
        txtQuantidade.setOnEditorActionListener((v, actionId, event) -> {
            validarQuantidade(Util.parseInteger(v.getText().toString(), 1));
            return false;
        });

        // Nothing is done here; the typed value is read again when totals are computed or when
        // buying.
        txtValor.setOnEditorActionListener((v, actionId, event) -> {
            return false;
        });



        btnBuy.setOnClickListener(view -> {
            // Buying is blocked only when both the product and the Config report not updated;
            // either flag being true lets it proceed.
            if( !produto.isAtualizado() && !config.isUpdated() ) {
                messageUtil.audioLongToast(getString(R.string.product_desatualiado), config.isAudio());
            } else {
                addCarrinho();
            }
        });

        // Assigned last in this method, but setHeaderDetail needs it and runs only after onCreate
        // has finished binding.
        scrollView = findViewById(R.id.scroll_detail);
    }

    private void initViewPrice() {
        RecyclerView price = findViewById(R.id.view_prices);
        // Tapping the tier that is already selected adds one step, using that same tier's limits.
        // Tapping a different tier resets the quantity to its minimum and the total to minimum
        // times price. The check is by reference with ==. After either branch the value field,
        // term text and selection label follow the new tier.
        price.addOnItemTouchListener(
                new RecyclerItemClickListener(this.getApplicationContext(),
                        (view, position) -> {
                            Preco p =  precoAdapter.getPrices().get(position);
                            double preco = p.getPreco();
                            String codTabela = Util.getOnlyNumber(p.getTabela());
                            if(precoSelecionado == precoAdapter.getPrices().get(position)){
                                // set quantidade + step
                                aumentarQuantidade();
                            }else{
                                // set quantidade minima
                                txtQuantidade.setText(String.valueOf(p.getQuantidadeMinima()));
                                txtTotal.setText(getCurrency(p.getQuantidadeMinima() * p.getPreco()));
                            }
                            precoSelecionado = precoAdapter.getPrices().get(position);
                            txtValor.setText(getDoubleSimpleFormat(preco));
                            txtPrazo.setText(precoSelecionado.getPagamento().toUpperCase());
                            setSelection();
                        }
                )
        );

        price.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        price.setLayoutManager(layoutManager);
        price.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter is built from the product's prices in both modes, because initValues reads
        // it; in edit mode it is not attached, so the list shows no rows.
        precoAdapter = new PrecoAdapter(produto);
        if(carrinhoItem == null) {
            price.setAdapter(precoAdapter);
        }
    }

    /**
     * Picks the starting tier and fills the value and total; a new item's total is one unit's
     * price, and the quantity field is not set here.
     */
    private void initValues() {
        if(precoAdapter.getPrices().size() > 0){
            precoSelecionado = precoAdapter.getPrices().get(0);

            if(this.carrinhoItem != null) {
                for (Preco preco : precoAdapter.getPrices()) {
                    // All prices are scanned and the last one matching the line's term and table
                    // id wins; with no match the first price stays selected.
                    if(preco.getPrazo().equals(carrinhoItem.getPrazo()) && preco.getTabelaId().equals(carrinhoItem.getTabelaId())){
                        precoSelecionado = preco;
                    }
                }
            }

            double preco = precoSelecionado.getPreco();
            txtTotal.setText(getCurrency(preco));
            txtValor.setText(getDoubleSimpleFormat(preco));
        }
        // Edit mode replaces value, quantity and total with the line's stored values, e.g.
        // quantity 3 at 12.5 shows a total of 37.5 in currency form.
        if(carrinhoItem != null){
            txtQuantidade.setText(String.valueOf(carrinhoItem.getQuantidade()));
            txtValor.setText(getDoubleSimpleFormat(carrinhoItem.getValor()));
            txtTotal.setText(getCurrency(carrinhoItem.getQuantidade() * carrinhoItem.getValor()));
        }
        setSelection();
        setPromo();
    }

    // SELEÇÃO: TABELA | VALOR | PAGAMENTO
    private void setSelection() {

        // Builds the label as table, formatted price and payment in upper case, split by bars.
        DecimalFormat format = new DecimalFormat(currencyFormat);
        if(precoSelecionado != null) {
            txtTabelaSelecionada.setText("SELEÇÃO: " + precoSelecionado.getTabela().toUpperCase() + " | " + format.format(precoSelecionado.getPreco()) + " | " + precoSelecionado.getPagamento().toUpperCase());
        }
    }

    /**
     * Clamps the quantity and returns true only when no check had to change it. Zero or less is
     * first replaced by the minimum without a message. Each check that fails shows a toast, and
     * the field and total are always rewritten. For example, minimum 10, maximum 50, stock 30,
     * input 40 and a value above zero pass the first two checks, then become 30 and return false.
     */
    private boolean validarQuantidade(int quantidade){
        if(quantidade <= 0){
            quantidade = precoSelecionado.getQuantidadeMinima();
        }
        double valor = Util.parseDouble(txtValor.getText().toString(), precoSelecionado.getPreco());

        // validar quantidade minima
        int quantidadeMinima = precoSelecionado.getQuantidadeMinima();

        boolean result1 = true;
        if(quantidade < quantidadeMinima){
            quantidade = precoSelecionado.getQuantidadeMinima();
            messageUtil.audioLongToast(getString(R.string.quantidade_minima_requerida), config.isAudio());
            result1 = false;
        }

        boolean result2 = true;
        if(quantidade > precoSelecionado.getQuantidadeMaxima() && valor > 0){
            quantidade = precoSelecionado.getQuantidadeMaxima();
            messageUtil.audioLongToast(getString(R.string.quantidade_maxima_ultrapassada), config.isAudio());
            result2 = false;
        }

        boolean result3 = true;
        if(quantidade > produto.getEstoque() && valor > 0){
            quantidade = produto.getEstoque();
            messageUtil.audioLongToast(getString(R.string.quantidade_ultrapassou_estoque), config.isAudio());
            result3 = false;
        }
        txtQuantidade.setText(Integer.toString(quantidade));
        txtTotal.setText(getCurrency(quantidade * valor));

        return result1 && result2 && result3;
    }

    /**
     * Uses a comma decimal and dot grouping with the resource pattern; a pattern such as #,##0.00
     * would turn 1234.5 into 1.234,50.
     */
    private String getCurrency(double value){
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        dfs.setDecimalSeparator(',');
        dfs.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat(currencyFormat, dfs);
        return format.format(value);
    }

    /**
     * Writes a dot decimal and comma grouping for the value field, which is later parsed back with
     * Util.parseDouble.
     */
    private String getDoubleSimpleFormat(double value){
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        DecimalFormat format = new DecimalFormat(minDoubleFormat, dfs);
        return format.format(value);
    }


    private void showProductImage() {
        Intent intent = new Intent(this, ImagemProdutoActivity.class);
        intent.putExtra(EXTRA_PRODUTO, produto);
        startActivity(intent);
    }

    /**
     * The term of the first item from the cart list, or 0 when the cart is empty; each call runs a
     * new query, and doAddCarrinho can call it three times.
     */
    private int getUltimoPrazo(){
        List<CarrinhoCompraItem> shopCart = db.getShopCartItems().list(null);
        if(shopCart.size() > 0){
            return shopCart.get(0).getPrazo();
        }else{
            return 0;
        }
    }

    private void doAddCarrinho(String cpfCnpj){
        // Cart lines must share one term. If the cart holds term 30 and the tier has 60, a toast
        // naming 30 is shown and nothing is saved. A result of 0 means an empty cart and no limit.
        if(getUltimoPrazo() > 0 && getUltimoPrazo() != precoSelecionado.getPrazo()){
            String format = getString(R.string.prazo_diferentes);
            messageUtil.audioLongToast(String.format(format, getUltimoPrazo()), config.isAudio());
            return;
        }

        int quantidade = Util.parseInteger(txtQuantidade.getText().toString(), 1);
        if( quantidade <= 0 ) {
            String text = getString(R.string.erro_quantidade_zero);
            messageUtil.audioLongToast(text, config.isAudio());
            return;
        }

        // Defaults to 0 here, unlike the validation paths, so an unreadable value takes the insert
        // branch below.
        double valor = Util.parseDouble(txtValor.getText().toString(), 0);

        // Lookup key: company (uppercased, as stored below), user, representative, product, table
        // and term.
        CarrinhoCompra carrinho = db.getShopCart().get(produto.getEmpresa().toUpperCase(), user.getNome(),
                                                       user.getRepresentante(), produto.getId(),
                                                       precoSelecionado.getTabelaId(), precoSelecionado.getPrazo());
        long cart_id = 0;
        // A new row is inserted when no row matches the key or when the value is zero or less.
        // Otherwise the quantities are summed and the value is replaced, e.g. 5 already saved plus
        // 3 gives 8 at the new value.
        if( carrinho == null || valor <= 0 ) {
            carrinho = new CarrinhoCompra();
            carrinho.setId(0);
            carrinho.setEmpresa(produto.getEmpresa().toUpperCase());
            carrinho.setToken("");
            carrinho.setCpfCnpj(cpfCnpj);
            carrinho.setUsuario(user.getNome());
            carrinho.setData(new java.util.Date());
            carrinho.setStatus(StatusCarrinho.ABERTO.toString());
            carrinho.setProdutoId(produto.getId());
            carrinho.setPrazo(precoSelecionado.getPrazo());
            carrinho.setQuantidade(quantidade);
            carrinho.setValor(valor);
            carrinho.setRepresentanteId(user.getRepresentante());
            carrinho.setObservacao("");
            carrinho.setPagamento("");
            carrinho.setTabelaId(precoSelecionado.getTabelaId());
            carrinho.setComercio(TipoComercio.ATACADO.toString());
            // Each new row gets its own integration id from Digest.getUniqueId.
            carrinho.setIntegracao(Digest.getUniqueId());
            // The tier price is kept as the original value, next to the value that may have been
            // typed.
            carrinho.setValorOriginal(precoSelecionado.getPreco());

            cart_id = db.getShopCart().insert(carrinho, produto.getDescricao());
        } else {
            int updatedQuantity = carrinho.getQuantidade() + quantidade;
            cart_id = db.getShopCart().updateQuantidadeValor(updatedQuantity, valor, carrinho.getId());
        }

        // An id of zero or less from insert or update is treated as failure.
        if( cart_id <= 0 ) {
            String text = getString(R.string.shopcart_items_add_error);
            messageUtil.audioLongToast(text, config.isAudio());
            return;
        }
        // When the value is negative, the stored original value is overwritten with that value.
        if(cart_id > 0 && valor < 0){
            db.getShopCart().updateOriginalValue(valor, cart_id);
        }
        String text = getString(R.string.shopcart_items_add_success);
        if(cliente != null)
            text = String.format(getString(R.string.shopcart_items_add_success_of), cliente.getNome());
        messageUtil.audioLongToast(text, config.isAudio());
        // java.util.Timer runs the task on its own background thread after timerInterval, giving
        // time for the toast to be seen.
        Timer timer = new Timer();
        TimerTask timerAdd = new TimerTask() {
            @Override
            public void run() {
                resultIntent();
                finish();
            }
        };
        timer.schedule(timerAdd, timerInterval);

    }

    /**
     * Runs validation, value checks and then either the edit or the add path; each failure shows a
     * toast and returns before anything is saved.
     */
    private void addCarrinho() {

        boolean isValid = validarQuantidade(Util.parseInteger(txtQuantidade.getText().toString(), 1));

        if( !isValid ) {
            return;
        }
        double preco = precoSelecionado.getPreco();
        double valor = Util.parseDouble(txtValor.getText().toString(), 0);
        // A zero or negative value is rejected only while the value field is enabled.
        if( valor <= 0 && txtValor.isEnabled() ) {
            String text = getString(R.string.zero_value_error);
            messageUtil.audioLongToast(text, config.isAudio());
            return;
        }
        // A positive value that fails ValidacaoVenda.isLimit against the tier price is rejected;
        // this toast always plays without audio.
        if( !ValidacaoVenda.isLimit(valor, preco) && valor > 0) {
            String text = getString(R.string.limit_hit_error);
            messageUtil.audioLongToast(text, false);
            return;
        }

        // The button is disabled so the edit path cannot run twice while waiting for the timer;
        // the add path turns it back on just before doAddCarrinho.
        btnBuy.setEnabled(false);
        btnBuy.setBackgroundResource(R.drawable.button_rounded_corners_disable);
        // Edit path: the quantity is checked against stock, which already includes the line's own
        // units, and the row found by the line's id is overwritten rather than summed.
        if(carrinhoItem != null) {
            int quantidade = Util.parseInteger(txtQuantidade.getText().toString(), 1);
            if(quantidade > produto.getEstoque()) {
                messageUtil.audioLongToast(this.getString(R.string.estoque_insuficiente), config.isAudio());
                btnBuy.setEnabled(true);
                btnBuy.setBackgroundResource(R.drawable.button_rounded_corners);
                return;
            }
            db.getShopCart().updateQuantidadeValor(quantidade, valor, carrinhoItem.getId());
            String text = getString(R.string.success_carrinho_atualizado);
            messageUtil.audioLongToast(text, config.isAudio());
            Timer timer = new Timer();
            TimerTask timerUpd = new TimerTask() {
                @Override
                public void run() {
                    resultIntent();
                    finish();
                }
            };
            timer.schedule(timerUpd, timerInterval);
            return;
        }

        btnBuy.setEnabled(true);
        btnBuy.setBackgroundResource(R.drawable.button_rounded_corners);
        // The customer document is null when no customer was passed.
        doAddCarrinho(cliente != null ? cliente.getCpfcnpj() : null);
    }

    /**
     * Builds one line of bucket totals. A leading bar is added when the cart total is above zero,
     * then each bucket above zero is added as label, value and bar. Total 100 with 20 in the 50
     * bucket and 5 in the 70 bucket gives "| 50: 20 | 70: 5 | " if double_format shows no
     * decimals. totalCompra must not be null.
     */
    private void setPromo(){
        DecimalFormat format = new DecimalFormat(currencyFormat);
        TextView promoListView = findViewById(R.id.txt_promotions_detail);
        String promocao = "";

        if (totalCompra.getTotal() > 0) {
            promocao += "| ";
        }
        DecimalFormat formato = new DecimalFormat(getString(R.string.double_format));
        if (totalCompra.getPNR() > 0) {
            promocao += "NR: " + formato.format(totalCompra.getPNR()) + " | ";
        }
        if (totalCompra.getP50() > 0) {
            promocao += "50: " + formato.format(totalCompra.getP50()) + " | ";
        }
        if (totalCompra.getP60() > 0) {
            promocao += "60: " + formato.format(totalCompra.getP60()) + " | ";
        }
        if (totalCompra.getP70() > 0) {
            promocao += "70: " + formato.format(totalCompra.getP70()) + " | ";
        }
        if (totalCompra.getP80() > 0) {
            promocao += "80: " + formato.format(totalCompra.getP80()) + " | ";
        }
        if (totalCompra.getP90() > 0) {
            promocao += "90: " + formato.format(totalCompra.getP90()) + " | ";
        }
        promoListView.setText(promocao);
    }

    /**
     * Reports RESULT_OK with UPDATE_DATA set to true and closes the database, so it must run only
     * just before finish.
     */
    private void resultIntent() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("UPDATE_DATA", true);
        setResult(Activity.RESULT_OK, returnIntent);
        db.close();
    }
}
