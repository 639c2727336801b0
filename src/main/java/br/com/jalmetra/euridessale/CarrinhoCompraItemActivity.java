package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.sollarix.adapter.CarrinhoCompraItemAdapter;
import br.com.sollarix.adapter.PrecoAdapter;
import br.com.sollarix.model.CarrinhoCompraItem;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.Preco;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.StatusCarrinho;
import br.com.sollarix.types.TipoComercio;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarrinhoCompraItemActivity extends AppCompatActivity {

    /**
     * Request codes that tell apart the product detail and payment results in onActivityResult.
     */
    private static final int REQ_PRODUCT_DETAIL_RESULT = 307;

    private static final int REQ_PAYMENT_FORM = 607;

    private static final String EXTRA_PRODUTO = "PRODUTO";

    private Util util;

    private Config config;

    private DB db;

    private Toolbar toolbar;

    private TotalCarrinhoCompra totalCarrinho;

    private ViewCliente cliente;

    private UsuarioHelper usuario;

    private MenuItem deleteAll;

    private MenuItem openShopCart;

    private String token;

    private RecyclerView viewShopCartItems;

    private MenuItem changePrice;

    private MenuItem payment1;

    private MenuItem payment2;

    private MenuItem payment3;

    private MenuItem payment4;

    private Button btnFinishPurchase;

    private List<EmpresaHelper> empresas;

    /**
     * Signed balance rebuilt by atualizarInterfaceTotal from items with valor above zero. Totals
     * outside table band 8000000 to 8999999 are added and totals inside it are subtracted. A
     * negative value blocks finishing while the cart total is above zero.
     */
    private double valueDoublePromo;

    //MESSAGES
    private String shopcartItemsRemoveAllFail;

    private String shopcartItemsUpdateAmmountError;

    private String shopcartItemsIncreaseAmmountError;

    private String currencyFormat;

    private String noPaymentForm;

    private String closePurchase;

    private String finished;

    private String questionRemoveShopcart;

    private String shopcartItemsRemoveSuccess;

    /**
     * Delay in milliseconds before the activity closes after a deletion. It is read from a string
     * resource that must parse as an integer, or onCreate throws NumberFormatException.
     */
    private int timerInterval;

    private String questionRemoveOneShopcart;

    private String shopcartItemsRemoveOneFail;

    private String shopcartItemsRemoveOneSuccess;

    private String shopCartOpened;

    private String shopCartOpenedError;

    private String shopCartQueryError;

    private String createReportError;

    private String shopcartUpdatePaymentSuccess;

    private String shopcartUpdatePaymentFail;

    private CarrinhoCompraItemAdapter carrinhoCompraItemAdapter;

    private MessageUtil messageUtil;

    private final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart_items);

        initToolbar();
        initGlobalVariables();
        initViewShopCartItems();
        // btnFinishPurchase must be bound before onCreateOptionsMenu, because
        // setButtonPurchaseEnabled uses it without a null check.
        initButtonFinish();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_shopcart_items);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_shop_cart_items);
        toolbar.setNavigationOnClickListener(e -> finish());
    }

    /**
     * Init variaveis globais
     */
    private void initGlobalVariables() {
        util = new Util(this);

        config = new Config(this);

        View background = findViewById(R.id.background_shop_cart_items);
        messageUtil = new MessageUtil(this, background);

        // USER is required, since usuario.getNome() is called below without a check.
        usuario = (UsuarioHelper) getIntent().getSerializableExtra("USER");

        cliente = (ViewCliente) getIntent().getSerializableExtra("CUSTOMER");

        token = getIntent().getStringExtra("TOKEN");

        empresas = (ArrayList) getIntent().getSerializableExtra("ENTERPRISES");

        db = new DB(this);

        //MESSAGES
        shopcartItemsRemoveAllFail = getString(R.string.shopcart_items_remove_all_fail);

        shopcartItemsUpdateAmmountError = getString(R.string.shopcart_items_update_ammount);

        shopcartItemsIncreaseAmmountError = getString(R.string.shopcart_items_increase_ammount_error);

        currencyFormat = getString(R.string.currency_format);

        noPaymentForm = getString(R.string.tag_no_payment_form);

        closePurchase = getString(R.string.close_purchase);

        finished = getString(R.string.fishish);

        questionRemoveShopcart = getString(R.string.question_remove_shopcart);

        shopcartItemsRemoveSuccess = getString(R.string.shopcart_items_remove_success);

        questionRemoveOneShopcart = getString(R.string.question_remove_one_shopcart);

        shopcartItemsRemoveOneFail = getString(R.string.shopcart_items_remove_one_fail);

        shopcartItemsRemoveOneSuccess = getString(R.string.shopcart_items_remove_one_success);

        shopCartOpened = getString(R.string.shopcart_opened);

        shopCartOpenedError = getString(R.string.shopcart_opened_error);

        shopCartQueryError = getString(R.string.shopcart_query_error);

        createReportError = getString(R.string.create_report_fail);

        shopcartUpdatePaymentSuccess = getString(R.string.shopcart_update_payment_success);

        shopcartUpdatePaymentFail = getString(R.string.shopcart_update_payment_fail);

        timerInterval = Integer.parseInt(getString(R.string.timer_interval));

        // The same instance is sent to other screens as TOTAL_PURCHASE. Its sums are zero until
        // atualizarInterfaceTotal fills them.
        totalCarrinho = new TotalCarrinhoCompra();
        totalCarrinho.setId(1);
        totalCarrinho.setCpfCnpj("");
        totalCarrinho.setUsuario(usuario.getNome());
        totalCarrinho.setComercio(TipoComercio.ATACADO.toString());
        totalCarrinho.setTotal(0.);
        totalCarrinho.setBase(0.);
        totalCarrinho.setPNR(0.);
        totalCarrinho.setP50(0.);
        totalCarrinho.setP60(0.);
        totalCarrinho.setP70(0.);
        totalCarrinho.setP80(0.);
        totalCarrinho.setP90(0.);
        totalCarrinho.setP1(0.);
        totalCarrinho.setP2(0.);
        totalCarrinho.setP3(0.);
        totalCarrinho.setP4(0.);
    }

    /**
     * Init RecyclerView
     */
    private void initViewShopCartItems() {
        // Init
        viewShopCartItems = findViewById(R.id.view_shop_cart_items);

        // Size fixed
        viewShopCartItems.setHasFixedSize(true);

        // LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        viewShopCartItems.setLayoutManager(layoutManager);

        // Divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        viewShopCartItems.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Iniciar activity de finalizar compra
     */
    private void startActivityFinalizarCarrinho() {
        // Verifica a validação de compra com sal
        if (!ValidacaoVenda.isSalt(totalCarrinho)) {
            // The salt rule is checked before the promotion rule. This message is always silent,
            // whatever config.isAudio() says.
            messageUtil.audioLongToast(getString(R.string.error_insuficient_salt), false);
            return;
        }

        // Verifica se tem total e promoção
        if (totalCarrinho.getTotal() > 0 && valueDoublePromo < 0) {
            // Example: an item of 100 on table 5000001 and one of 150 on table 8000001 give 100 -
            // 150 = -50, so finishing is refused. This reads the value left by the last
            // atualizarInterfaceTotal call.
            messageUtil.audioLongToast(getString(R.string.error_double_sale), config.isAudio());
            return;
        }

        //Cria a lista de enterprise
        List<EmpresaHelper> empresas = new ArrayList<>();

        //Colocar ID e Enterprises
        for (int i = 0; i < carrinhoCompraItemAdapter.getItems().size(); i++) {
            //CRIAR EMPRESA
            final EmpresaHelper empresa = new EmpresaHelper();
            // One EmpresaHelper is made per cart item, with ids 0 to n-1 and taken from the full
            // list rather than the filtered one. Items sharing an empresa produce repeated
            // entries. This local list shadows the empresas field.
            empresa.setId(i);
            empresa.setUser(usuario.getNome());
            empresa.setEnterprise(carrinhoCompraItemAdapter.getItems().get(i).getEmpresa());
            empresa.setRetail("N");
            empresas.add(empresa);
        }

        //Iniciar activity
        final Intent intent = new Intent(this, FormaPagamentoActivity.class);
        intent.putExtra("TOTAL_PURCHASE", totalCarrinho);
        intent.putExtra("USER", usuario);
        intent.putExtra("CUSTOMER", cliente);
        intent.putExtra("ENTERPRISES", (Serializable) empresas);

        //Recuperar os itens e colocar o maior prazo
        int maxPayment = 1;
        // MAX_PAYMENT is the largest item prazo, never below 1. Example: prazos 2, 4 and 1 give 4,
        // and an empty cart gives 1.
        for (CarrinhoCompraItem carrinhoCompraItem : carrinhoCompraItemAdapter.getItems()) {
            maxPayment = Math.max(carrinhoCompraItem.getPrazo(), maxPayment);
        }
        intent.putExtra("MAX_PAYMENT", maxPayment);
        startActivityForResult(intent, REQ_PAYMENT_FORM);
    }

    /**
     * Init button finalizar compra
     */
    private void initButtonFinish() {
        // Init
        btnFinishPurchase = findViewById(R.id.btn_finalize_purchase);

        // Evento
        btnFinishPurchase.setOnClickListener(e -> startActivityFinalizarCarrinho());
    }

    /**
     * Buscar itens do carrinho
     */
    private void findCarrinhoItem() {
        // Define subtitle
        if (cliente != null) {
            // Items are reloaded from the database for the current token, and a new adapter
            // replaces the old one. The open option appears only when the first item's status is
            // FECHADO.
            toolbar.setSubtitle(cliente.getNome());
        }

        // Carrinho de compra
        List<CarrinhoCompraItem> carrinhoCompraItems = db.getShopCartItems().list(token);

        // Set adapter
        setShopCartItemAdapter(carrinhoCompraItems);

        // Atualiar total da venda
        atualizarInterfaceTotal();

        // Configrar menu abrir carrinho
        if (openShopCart != null) {
            // Comparar se o carrinho está FECHADO
            boolean isShowOpenShopCart = (carrinhoCompraItems.size() > 0)
                    && carrinhoCompraItems.get(0).getStatus().equals(StatusCarrinho.FECHADO.toString());

            // Mostra opção abrir carrinho
            openShopCart.setVisible(isShowOpenShopCart);
        }
    }

    /**
     * Start activity para editar item
     *
     * @param carrinhoCompraItem
     */
    private void startActivityEditarItem(final CarrinhoCompraItem carrinhoCompraItem) {
        // Return
        final Intent intent = new Intent(this, DetalheProdutoActivity.class);
        // The detail screen receives the cart item itself as CARRINHO_ITEM. editShopCartOne sends
        // the product as PRODUCT instead.
        intent.putExtra("USER", usuario);
        intent.putExtra("CARRINHO_ITEM", carrinhoCompraItem);
        intent.putExtra("CUSTOMER", cliente);
        intent.putExtra("TOTAL_PURCHASE", totalCarrinho);

        startActivityForResult(intent, REQ_PRODUCT_DETAIL_RESULT);
    }

    /**
     * Set ShopCartItem adapter
     *
     * @param carrinhoCompraItems
     */
    private void setShopCartItemAdapter(List<CarrinhoCompraItem> carrinhoCompraItems) {
        // Url imagem
        String url = getString(R.string.url_image_product);

        // Adapter
        carrinhoCompraItemAdapter = new CarrinhoCompraItemAdapter(this,
                carrinhoCompraItems, url, (v, position) -> {
            // position refers to the filtered list, so every handler indexes getFiltered(), never
            // getItems(), to stay aligned with the search results on screen.
            switch (v.getId()) {
                case R.id.btn_delete_shopcart_items_cell:
                    // Deletar um item
                    deleteShopCartOne(position);
                    break;
                case R.id.btn_editar_shopcart_items_cell:
                    // Editar item (independente de estar aberto ou fechado)
                    // Recuperar item
                    CarrinhoCompraItem carrinhoCompraItem =
                            carrinhoCompraItemAdapter.getFiltered().get(position);

                    // Iniciar activity editar item
                    startActivityEditarItem(carrinhoCompraItem);
                    break;
                case R.id.btn_minus_shopcart_items_cell:
                    diminuirQuantidade(position);
                    break;
                case R.id.btn_plus_shopcart_items_cell:
                    aumentarQuantidade(position);
                    break;
                case R.id.img_product_shopcart_items_cell:
                    getImageProduct(position);
                    break;
            }
        });

        // Set adapter
        viewShopCartItems.setAdapter(carrinhoCompraItemAdapter);
    }

    /**
     * Atualiazr quantidade do item
     *
     * @param carrinhoCompraItem
     */
    private void atualizarQuantidadePrecoItem(CarrinhoCompraItem carrinhoCompraItem) {
        // Atualizar quantidade
        db.getShopCart().updateQuantidadeValor(carrinhoCompraItem.getQuantidade(),
                carrinhoCompraItem.getValor(), carrinhoCompraItem.getId());

        // Atualizar view
        carrinhoCompraItemAdapter.notifyDataSetChanged();

        // Atualiar total da venda
        atualizarInterfaceTotal();
    }

    /**
     * Retorna o preço conforme a tabela e o prazo do item
     *
     * @param carrinhoCompraItem
     * @return
     */
    private Preco getPreco(CarrinhoCompraItem carrinhoCompraItem) {
        // Recuperar produto
        ViewProdutoAtacado viewProdutoAtacado = db.getProduct().find(
                carrinhoCompraItem.getProduto(), carrinhoCompraItem.getEmpresa());

        // Verificar se produto é válido
        if (viewProdutoAtacado == null) {
            return null;
        }

        // Somar ao estoque a quantidade já no carrinho
        viewProdutoAtacado.setEstoque(viewProdutoAtacado.getEstoque() + carrinhoCompraItem.getQuantidade());

        // Adapter de preço
        PrecoAdapter adapter = new PrecoAdapter(viewProdutoAtacado);

        // Verificar o preço da tabela conforme seu prazo
        for (Preco preco : adapter.getPrices())  {
            // Before the loop the in-cart quantity is added to the product's stock, so
            // PrecoAdapter treats the item's own units as available. A price matches only when
            // product id, table id and prazo all equal the item's, and the first match wins. With
            // no match the method returns null, and callers then skip the minimum or maximum
            // clamp.
            if (preco.getId().equals(viewProdutoAtacado.getId()) &&
                    preco.getTabelaId().equals(carrinhoCompraItem.getTabelaId()) &&
                    preco.getPrazo().equals(carrinhoCompraItem.getPrazo())) {
                return preco;
            }
        }

        // Sem preço
        return null;
    }

    /**
     * Diminuir quantidade item
     *
     * @param position
     */
    private void diminuirQuantidade(int position) {
        // Recuperar item
        CarrinhoCompraItem carrinhoCompraItem = carrinhoCompraItemAdapter.getFiltered().get(position);

        // Preço
        Preco preco = getPreco(carrinhoCompraItem);

        // Subtrair 1
        int quantidade = carrinhoCompraItem.getQuantidade() - 1;

        // Respeitar a quantidade mínima do preço
        if (preco != null && quantidade < preco.getQuantidadeMinima()) {
            // The minimum is applied first and the floor of 1 last. Example: quantity 6 with
            // minimum 6 gives 5, which is raised back to 6, so the click changes nothing. With no
            // price found only the floor of 1 applies.
            quantidade = preco.getQuantidadeMinima();
        }

        // Verificar se a quantidade é menor que 1
        quantidade = quantidade <= 0 ? 1 : quantidade;

        // Setar quantidade
        carrinhoCompraItem.setQuantidade(quantidade);

        // Atualizar no banco
        atualizarQuantidadePrecoItem(carrinhoCompraItem);
    }

    /**
     * Aumentar quantidade item
     *
     * @param position
     */
    private void aumentarQuantidade(int position) {
        // Recuperar item
        CarrinhoCompraItem carrinhoCompraItem = carrinhoCompraItemAdapter.getFiltered().get(position);

        // Preço
        Preco preco = getPreco(carrinhoCompraItem);

        // Adicionar 1
        int quantidade = carrinhoCompraItem.getQuantidade() + 1;

        // Respeitar a quantidade máxima do preço
        if (preco != null && quantidade > preco.getQuantidadeMaxima()) {
            // The maximum clamp comes before the stock clamp, so the rise is limited by both.
            // Example: quantity 10, maximum 12 and stock 0 give 11, then 10 + 0 = 10.
            quantidade = preco.getQuantidadeMaxima();
        }

        // Recuperar produto
        ViewProdutoAtacado viewProdutoAtacado = db.getProduct().find(
                carrinhoCompraItem.getProduto(), carrinhoCompraItem.getEmpresa());

        // Verificar se produto é válido
        if (viewProdutoAtacado == null) {
            // The product is looked up again here. A missing product leaves the quantity and the
            // database untouched.
            messageUtil.audioLongToast(getString(R.string.produto_nao_encontrado), config.isAudio());
            return;
        }

        // Verificar se há estoque necessário para aumentar a quantidade
        if ((quantidade - carrinhoCompraItem.getQuantidade()) > viewProdutoAtacado.getEstoque()) {
            // Alterar a quantidade aumentado toda o estoque
            quantidade = carrinhoCompraItem.getQuantidade() + viewProdutoAtacado.getEstoque();
        }

        // Setar quantidade
        carrinhoCompraItem.setQuantidade(quantidade);

        // Atualizar no banco
        atualizarQuantidadePrecoItem(carrinhoCompraItem);
    }

    /**
     * Recalcula o total da venda a partir dos itens e atualiza a tela
     */
    private void atualizarInterfaceTotal() {
        // Txt
        TextView txtItemsCount = findViewById(R.id.txt_items_count);
        TextView txtTotal = findViewById(R.id.txt_total_shop_cart_items);
        TextView txtSalt = findViewById(R.id.txt_salt_shop_cart_items);

        // Zerar valores totais da venda
        totalCarrinho.setTotal(0.);
        // Every total is rebuilt from the full item list on each call, so each field must be
        // zeroed first or values would pile up across calls.
        totalCarrinho.setBase(0.);
        totalCarrinho.setPNR(0.);
        totalCarrinho.setP50(0.);
        totalCarrinho.setP60(0.);
        totalCarrinho.setP70(0.);
        totalCarrinho.setP80(0.);
        totalCarrinho.setP90(0.);
        totalCarrinho.setP1(0.);
        totalCarrinho.setP2(0.);
        totalCarrinho.setP3(0.);
        totalCarrinho.setP4(0.);

        valueDoublePromo = 0;
        int itemsCount = 0;
        // Forma de pagamento
        String payment = "";

        // Calcular total
        for (CarrinhoCompraItem carrinhoItem : carrinhoCompraItemAdapter.getItems()) {
            // Contador de itens
            itemsCount += carrinhoItem.getQuantidade();

            // Atualizar total
            totalCarrinho.setTotal(totalCarrinho.getTotal() + carrinhoItem.getTotal());

            // Atualizar total base
            totalCarrinho.setBase(totalCarrinho.getBase() + carrinhoItem.getBase());

            // Atualizar total NR
            if (carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_50_VALUE) {
                // Table ids fall into bands of 1,000,000 and each item lands in exactly one: below
                // 5000000 is NR, 5000000 to 5999999 is 50, and so on up to 8000000 to 8999999 for
                // 80, with 9000000 and above as 90. For example, table 7123456 adds its total to
                // P70.
                totalCarrinho.setPNR(totalCarrinho.getPNR() + carrinhoItem.getTotal());
            }

            //TABELA 50
            if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_50_VALUE && carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_60_VALUE) {
                totalCarrinho.setP50(totalCarrinho.getP50() + carrinhoItem.getTotal());
            }

            //TABELA 60
            if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_60_VALUE && carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_70_VALUE) {
                totalCarrinho.setP60(totalCarrinho.getP60() + carrinhoItem.getTotal());
            }

            //TABELA 70
            if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_70_VALUE && carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_80_VALUE) {
                totalCarrinho.setP70(totalCarrinho.getP70() + carrinhoItem.getTotal());
            }

            //TABELA 80
            if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_80_VALUE && carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_90_VALUE) {
                totalCarrinho.setP80(totalCarrinho.getP80() + carrinhoItem.getTotal());
            }

            //TABELA 90
            if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_90_VALUE) {
                totalCarrinho.setP90(totalCarrinho.getP90() + carrinhoItem.getTotal());
            }

            // Prazo 1
            if (carrinhoItem.getPrazo() == 1) {
                // Only prazos 1 to 4 have their own bucket. Items with any other prazo count only
                // in total, base and the table bands.
                totalCarrinho.setP1(totalCarrinho.getP1() + carrinhoItem.getTotal());
            }

            // Prazo 2
            if (carrinhoItem.getPrazo() == 2) {
                totalCarrinho.setP2(totalCarrinho.getP2() + carrinhoItem.getTotal());
            }

            // Prazo 3
            if (carrinhoItem.getPrazo() == 3) {
                totalCarrinho.setP3(totalCarrinho.getP3() + carrinhoItem.getTotal());
            }

            // Prazo 4
            if (carrinhoItem.getPrazo() == 4) {
                totalCarrinho.setP4(totalCarrinho.getP4() + carrinhoItem.getTotal());
            }

            // Only items with a positive valor affect the promotion balance. Items with zero or
            // negative valor still count toward every other total above.
            if (carrinhoItem.getValor() > 0) {
                // Fora da tabela 80, somar o total
                if (carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_80_VALUE || carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_90_VALUE) {
                    valueDoublePromo = valueDoublePromo + carrinhoItem.getTotal();
                }
                // Tabela 80, subtrair o total
                if (carrinhoItem.getTabelaId() >= ValidacaoVenda.PROMO_80_VALUE && carrinhoItem.getTabelaId() < ValidacaoVenda.PROMO_90_VALUE) {
                    valueDoublePromo = valueDoublePromo - carrinhoItem.getTotal();
                }
            }

            // Set payment
            payment = carrinhoItem.getPagamento();
        }

        // Atualizar valor total da venda
        totalCarrinho.setTotal(Util.round(totalCarrinho.getTotal(), 2));

        // Atualizar valor base
        totalCarrinho.setBase(Util.round(totalCarrinho.getBase(), 2));

        // Atualizar contador de itens
        if (itemsCount == 1) {
            txtItemsCount.setText(String.format("%d item", itemsCount));
        } else {
            txtItemsCount.setText(String.format("%d itens", itemsCount));
        }

        // Value formatado
        DecimalFormat format = new DecimalFormat(currencyFormat);

        // Atualizar total
        txtTotal.setText(format.format(totalCarrinho.getTotal()));

        // Atualizar salt
        txtSalt.setText(format.format(totalCarrinho.getTotal() - totalCarrinho.getBase()));

        // Cor sal
        if (ValidacaoVenda.isSalt(totalCarrinho)) {
            // The colour uses the same isSalt check that blocks finishing, so green means that
            // check passes. The salt shown is total minus base, both rounded to 2 places.
            txtSalt.setTextColor(ContextCompat.getColorStateList(this,
                    android.R.color.holo_green_dark));
        } else {
            txtSalt.setTextColor(ContextCompat.getColorStateList(this,
                    android.R.color.holo_red_dark));
        }

        // Atualizar forma de pagamento
        TextView txtPayment = findViewById(R.id.txt_payment_shop_cart_items);
        // The payment shown is the pagamento of the last item in the loop. An empty cart ("") or an
        // open cart (null) shows noPaymentForm.
        txtPayment.setText((payment == null || payment.isEmpty()) ? noPaymentForm : payment);

        // Set promotions
        TextView textView = findViewById(R.id.txt_promotions_cart_items);

        // Valores totais das promoções
        String promotions = "| ";
        // The text always starts with "| ", and only bands above zero are listed. Example: PNR 100
        // and P70 50 give "| NR: 100 | 70: 50 | ", with numbers laid out by double_format.
        DecimalFormat formatDecimal = new DecimalFormat(getString(R.string.double_format));
        if (totalCarrinho.getPNR() > 0) {
            promotions = "| NR: " + formatDecimal.format(totalCarrinho.getPNR()) + " | ";
        }
        if (totalCarrinho.getP50() > 0) {
            promotions = promotions + "50: " + formatDecimal.format(totalCarrinho.getP50()) + " | ";
        }
        if (totalCarrinho.getP60() > 0) {
            promotions = promotions + "60: " + formatDecimal.format(totalCarrinho.getP60()) + " | ";
        }
        if (totalCarrinho.getP70() > 0) {
            promotions = promotions + "70: " + formatDecimal.format(totalCarrinho.getP70()) + " | ";
        }
        if (totalCarrinho.getP80() > 0) {
            promotions = promotions + "80: " + formatDecimal.format(totalCarrinho.getP80()) + " | ";
        }
        if (totalCarrinho.getP90() > 0) {
            promotions = promotions + "90: " + formatDecimal.format(totalCarrinho.getP90()) + " | ";
        }

        // Set text
        textView.setText(promotions);

        // Defini se o botão finalizar está ativo
        setButtonPurchaseEnabled();
    }

    /**
     * Defini se o botão finalizar está ativo
     */
    private void setButtonPurchaseEnabled() {
        // Botão habilitado (carrinho aberto)
        btnFinishPurchase.setEnabled(token == null);

        //Verificar se o carrinho está aberto
        if (btnFinishPurchase.isEnabled()) {
            //Mudar o nome do botão
            btnFinishPurchase.setText(closePurchase);

            //Mudar o background
            btnFinishPurchase.setBackgroundResource(R.drawable.button_rounded_corners);

        } else {
            //Mudar o nome do botão
            btnFinishPurchase.setText(finished);

            //Mudar o background
            btnFinishPurchase.setBackgroundResource(R.drawable.button_rounded_corners_disable);
        }

        //Configurar visibilidade no botão deletar
        if (deleteAll != null) {
            // A null token marks an open cart, and every option below follows the button's enabled
            // state. The menu fields stay null until onCreateOptionsMenu binds them, hence the
            // null checks.
            deleteAll.setVisible(btnFinishPurchase.isEnabled());
        }

        //Configurar menu alterar prazo
        if (changePrice != null) {
            // Changing the price term also needs isJumpPayment1 on the current total, and prazo 4
            // needs isJumpPayment2. Both are re-evaluated whenever the totals change.
            changePrice.setVisible(btnFinishPurchase.isEnabled()
                    && ValidacaoVenda.isJumpPayment1(totalCarrinho.getTotal()));
        }

        //Configurar menu alterar prazo 1
        if (payment1 != null) {
            payment1.setVisible(btnFinishPurchase.isEnabled());
        }

        //Configurar menu alterar prazo 2
        if (payment2 != null) {
            payment2.setVisible(btnFinishPurchase.isEnabled());
        }

        //Configurar menu alterar prazo 3
        if (payment3 != null) {
            payment3.setVisible(btnFinishPurchase.isEnabled());
        }

        //Configurar menu alterar prazo 4
        if (payment4 != null) {
            payment4.setVisible(btnFinishPurchase.isEnabled()
                    && ValidacaoVenda.isJumpPayment2(totalCarrinho.getTotal()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_cart_items, menu);

        // Find
        MenuItem searchItem = menu.findItem(R.id.action_search_shop_cart_items);

        // Search
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        
        searchView.setOnSearchClickListener(v -> {
        });

        searchView.setOnCloseListener(() -> false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is created by findCarrinhoItem at the end of onCreateOptionsMenu,
                // before the user can type.
                carrinhoCompraItemAdapter.getFilter().filter(newText);
                return true;
            }
        });

        // Delete all
        deleteAll = menu.findItem(R.id.action_delete_all_shop_cart_items);
        deleteAll.setOnMenuItemClickListener(menuItem -> {
            // Deleção de todos itens
            deleteShopCartAll();
            return true;
        });

        // Abrir carrinho
        openShopCart = menu.findItem(R.id.action_open_shop_cart_items);
        // Hidden by default. findCarrinhoItem shows it only for a closed cart.
        openShopCart.setVisible(false); // Apenas mostra se o carrinho estiver fechado
        openShopCart.setOnMenuItemClickListener(menuItem -> {
            // Status do carrinho (ABERTO)
            int countShopCart = db.getShopCart().open(token);

            // open(token) returns how many rows were reopened; zero or less counts as failure. The
            // token is cleared before reloading, so findCarrinhoItem and setButtonPurchaseEnabled
            // see the cart as open.
            if (countShopCart > 0) {
                // Limpar token
                token = null;

                // Recarregar os itens do carrinho
                findCarrinhoItem();

                // Defini se o botão finalizar está ativo
                setButtonPurchaseEnabled();

                // Mostrar opção deletar todos
                deleteAll.setVisible(true);

                // Remover botão abrir
                menuItem.setVisible(false);

                // Set customer
                config.setCustomer(cliente);

                // Atualizar tela anterior
                returnIntent("OPEN_SHOPCART");

                // Mensagem
                messageUtil.audioLongToast(shopCartOpened, config.isAudio());

            } else {
                // Mensagem
                messageUtil.audioLongToast(shopCartOpenedError, config.isAudio());
            }
            return true;
        });

        // PDF view
        menu.findItem(R.id.action_pdf_view_shop_cart_items).setOnMenuItemClickListener(menuItem -> {
            // Viewing shows the exception's own message, while sending and e-mailing show fixed
            // messages.
            try {
                // Criar PDF
                CarrinhoCompraReport carrinhoCompraReport = new CarrinhoCompraReport(this,
                        token, usuario, cliente, carrinhoCompraItemAdapter.getItems());

                // Criar relatório
                carrinhoCompraReport.createPDF().show("Abrir relatório com...");
            } catch (Exception e) {
                // Mensagem erro
                messageUtil.audioLongToast(e.getMessage(), config.isAudio());

                // Imprimir log
                e.printStackTrace();
            }
            return true;
        });

        // PDF send
        menu.findItem(R.id.action_pdf_send_shop_cart_items).setOnMenuItemClickListener(menuItem -> {
            try {
                // Criar PDF
                CarrinhoCompraReport carrinhoCompraReport = new CarrinhoCompraReport(this,
                        token, usuario, cliente, carrinhoCompraItemAdapter.getItems());

                // Criar relatório
                carrinhoCompraReport.createPDF().send("Enviar relatório com...");
            } catch (Exception e) {
                // Mensagem erro
                messageUtil.audioLongToast(createReportError, config.isAudio());

                // Imprimir log
                e.printStackTrace();
            }
            return true;
        });

        // Send email
        MenuItem sendEmail = menu.findItem(R.id.action_email_shop_cart_items);
        sendEmail.setOnMenuItemClickListener(menuItem -> {
            try {
                // Criar PDF
                CarrinhoCompraReport carrinhoCompraReport = new CarrinhoCompraReport(this,
                        token, usuario, cliente, carrinhoCompraItemAdapter.getItems());

                // Parâmetros
                String title = "Escolha uma opção para enviar e-mail";
                // cliente and its e-mail are used without checks, since this option is visible
                // only when the customer has a non-empty e-mail.
                String[] address = new String[]{cliente.getEmail().toLowerCase()};
                String subject = "PEDIDO DE VENDA - LOJA EXEMPLO";
                String text = "Olá, " + cliente.getNome() + ", \n\n\n" +
                        "segue anexo pedido emitido por \n" +
                        "LOJA EXEMPLO";

                // Criar relatório
                carrinhoCompraReport.createPDF().sendMail(title, address, subject, text);
            } catch (Exception e) {
                // Mensagem erro
                messageUtil.audioLongToast("Não foi possível enviar e-mail", config.isAudio());

                // Imprimir log
                e.printStackTrace();
            }
            return true;
        });

        // Mostra item e-mail
        sendEmail.setVisible(cliente != null && cliente.getEmail() != null && !cliente.getEmail().isEmpty());

        changePrice = menu.findItem(R.id.action_payment_change_price_shop_cart_items);
        changePrice.setOnMenuItemClickListener(menuItem -> {
            menuItem.setChecked(!menuItem.isChecked());
            payment1.setVisible(menuItem.isChecked());
            // Clicking an option closes the overflow menu, so it is reopened 100 ms later to let
            // the user pick a prazo right after toggling.
            new Handler().postDelayed(() -> {
                toolbar.showOverflowMenu();
            }, 100);
            return true;
        });

        payment1 = menu.findItem(R.id.action_payment1_shop_cart_items);
        payment1.setOnMenuItemClickListener(menuItem -> {
            // Prazo 1 always passes true. Prazos 2 to 4 pass the changePrice check state.
            atualizarPrazo(1, true);
            return true;
        });

        payment2 = menu.findItem(R.id.action_payment2_shop_cart_items);
        payment2.setOnMenuItemClickListener(menuItem -> {
            atualizarPrazo(2, changePrice.isChecked());
            return true;
        });

        payment3 = menu.findItem(R.id.action_payment3_shop_cart_items);
        payment3.setOnMenuItemClickListener(menuItem -> {
            atualizarPrazo(3, changePrice.isChecked());
            return true;
        });

        payment4 = menu.findItem(R.id.action_payment4_shop_cart_items);
        payment4.setOnMenuItemClickListener(menuItem -> {
            atualizarPrazo(4, changePrice.isChecked());
            return true;
        });

        // Defini se o botão finalizar está ativo
        setButtonPurchaseEnabled();

        // Buscar itens do carrinho
        findCarrinhoItem();

        // Items are loaded here rather than in onCreate, after every menu field is bound. This
        // lets findCarrinhoItem and setButtonPurchaseEnabled set the visibility of the options.
        return true;
    }

    /**
     * Start imagem do produto
     * @param position
     */
    private void getImageProduct(int position) {
        // Recuperar item
        CarrinhoCompraItem carrinhoCompraItem = carrinhoCompraItemAdapter.getFiltered().get(position);

        // Recuperar produto
        ViewProdutoAtacado viewProdutoAtacado = db.getProduct().find(
                carrinhoCompraItem.getProduto(), carrinhoCompraItem.getEmpresa());

        // Return
        final Intent intent = new Intent(this, ImagemProdutoActivity.class);
        // A product missing from the database is still passed, as null.
        intent.putExtra(EXTRA_PRODUTO, viewProdutoAtacado);
        startActivity(intent);
    }

    /**
     * Atualizar prazo da compra
     *
     * @param payment
     */
    private void atualizarPrazo(int payment, boolean changePrice) {
        // Atualizar prazo
        long idShopCart = db.getShopCart().atualizarPrazo(payment, changePrice);

        // A result of zero or less counts as failure, and the list is left as it was.
        if (idShopCart <= 0) {
            // Mensagem alerta
            messageUtil.audioLongToast(shopcartUpdatePaymentFail, config.isAudio());
        } else {
            // Mensagem alerta
            messageUtil.audioLongToast(shopcartUpdatePaymentSuccess, config.isAudio());

            // Atualizar itens
            findCarrinhoItem();

            // Atualizar tela anterior
            returnIntent("UPDATE_DATA");
        }
    }

    /**
     * Deletar todos os itens do carrinho de compra
     */
    private void deleteShopCartAll() {
        // Dialog de confirmação
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(questionRemoveShopcart);
        // The task runs on the Timer's own thread, timerInterval milliseconds after confirming.
        builder.setPositiveButton("Sim", (dialogInterface, i) -> {
            // Deletar todos os itens
            long success = db.getShopCart().deleteAll();

            if (success <= 0) {
                // Mensagem alerta
                messageUtil.audioLongToast(shopcartItemsRemoveAllFail, config.isAudio());
            } else {
                // Mensagem sucesso
                messageUtil.audioLongToast(shopcartItemsRemoveSuccess, config.isAudio());

                // Voltar activity após o intervalo
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Atualizar dados da tela anterior
                        returnIntent("DELETE_PURCHASE");

                        // Finalizar activity
                        finish();
                    }
                }, timerInterval);
            }
        });
        builder.setNegativeButton("Não", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * Deleta somente um item do carrinho de compra
     *
     * @param position
     */
    private void deleteShopCartOne(int position) {
        // Dialog de confirmação
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(questionRemoveOneShopcart);
        // position was captured when the dialog opened and indexes the filtered list. The item is
        // removed from both lists. The activity closes once the full list from getItems() is
        // empty.
        builder.setPositiveButton("Sim", (dialogInterface, i) -> {
            // Recuperar item
            CarrinhoCompraItem carrinhoCompraItem = carrinhoCompraItemAdapter.getFiltered().get(position);

            // Deleta um item
            long success = db.getShopCart().delete(carrinhoCompraItem.getId());

            if (success <= 0) {
                // Mensagem alerta
                messageUtil.audioLongToast(shopcartItemsRemoveOneFail, config.isAudio());
            } else {
                // Mensagem sucesso
                messageUtil.audioLongToast(shopcartItemsRemoveOneSuccess, config.isAudio());

                // Remover item
                carrinhoCompraItemAdapter.getItems().remove(carrinhoCompraItem);
                carrinhoCompraItemAdapter.getFiltered().remove(carrinhoCompraItem);

                // Atualizar view
                carrinhoCompraItemAdapter.notifyDataSetChanged();

                // Atualizar tela anterior
                returnIntent("UPDATE_DATA");

                // Verificar se o carrinho tem itens
                if (carrinhoCompraItemAdapter.getItems().size() == 0) {
                    // Voltar activity após o intervalo
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Closes the activity once the last item has been deleted.
                            finish();
                        }
                    }, timerInterval);
                }

                // Atualizar total da compra
                atualizarInterfaceTotal();
            }
        });
        builder.setNegativeButton("Não", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * Atualiza somente um item do carrinho de compra
     *
     * @param carrinhoCompraItem
     */
    private void editShopCartOne(CarrinhoCompraItem carrinhoCompraItem) {
        // Recuperar produto
        ViewProdutoAtacado viewProdutoAtacado = db.getProduct().find(
                carrinhoCompraItem.getProduto(), carrinhoCompraItem.getEmpresa().toLowerCase());

        // Verificar se produto é válido
        if (viewProdutoAtacado == null) {
            // Unlike the other product lookups, empresa is lowercased here.
            messageUtil.audioLongToast(getString(R.string.produto_nao_encontrado), config.isAudio());
            return;
        }

        // Iniciar activity alterar
        Intent intent = new Intent(this, DetalheProdutoActivity.class);
        intent.putExtra("USER", usuario);
        intent.putExtra("PRODUCT", viewProdutoAtacado);
        intent.putExtra("CUSTOMER", cliente);
        intent.putExtra("TOTAL_PURCHASE", totalCarrinho);

        startActivityForResult(intent, REQ_PRODUCT_DETAIL_RESULT);
    }

    /**
     * Only sets the result; nothing is returned until finish(). Each call adds its flag to the one
     * result intent, so every flag set reaches the caller.
     */
    public void returnIntent(String returnFlag) {
        // Parâmetros para retornar
        resultIntent.putExtra(returnFlag, true);
        // Definir resultado
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only if result OK
        if (resultCode != RESULT_OK) {
            // Cancelled results are ignored, including a cancelled product edit, which therefore
            // does not reload the list.
            return;
        }

        // Return payment
        if (requestCode == REQ_PAYMENT_FORM) {
            // update data
            boolean update = data != null && data.getBooleanExtra("UPDATE_DATA", false);

            // Finalizar activity
            if (update) {
                // Atualizar dados da tela anterior
                returnIntent("CLOSE_PURCHASE");
                // Finalizar activity
                finish();
            }
        }

        // Return product detail
        if (requestCode == REQ_PRODUCT_DETAIL_RESULT) {
            // Recarregar itens
            findCarrinhoItem();
        }
    }
}
