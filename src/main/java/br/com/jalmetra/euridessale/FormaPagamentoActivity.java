/*
 * Runs the payment step of closing a shopping cart: it lists payment forms from the local
 * database, lets the user pick one, lets the user adjust the installment count with plus and minus
 * buttons, and then closes the cart. Intent extras supply the purchase total, the user, the
 * preselected customer, the enterprise list and a default installment cap. The selected payment
 * form, the selected customer and the installment cap are state shared by every handler, and a
 * payment form must be tapped before the plus, minus and close actions can do their work.
 * finalizar runs a chain of validations and then either closes the cart at once or first asks for
 * confirmation when the CPF sales share is exceeded. A successful close finishes the screen after
 * a delay, and a customer picked in ClienteActivity may trigger a prompt to apply a percentage
 * increase to the cart.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.sollarix.adapter.FormaPagamentoAdapter;
import br.com.sollarix.libs.RecyclerItemClickListener;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.FormaPagamento;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.Funcao;
import br.com.sollarix.types.TipoComercio;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FormaPagamentoActivity extends AppCompatActivity {

    /**
     * Request code used to start ClienteActivity and to match its answer in onActivityResult.
     */
    private static final int REQ_CUSTOMER_LIST = 707;
    /**
     * Payment form name compared with getNome(): only a user whose function is GERENTE may pick
     * it, and the cart is then closed with type TRANSF instead of ATACADO.
     */
    private static final String FORMA_PAGAMENTO_TRANSFERENCIA = "TRANSFERENCIA";

    private RecyclerView viewPaymentForms;
    private FormaPagamentoAdapter formaPagamentoAdapter;

    private TextView txtCode, txtName, txtPaymentForm, txtEntradaPagamento;
    private EditText txtObservacao;

    /**
     * Localized texts and formats, read once in initGlobalVariables and used by the handlers
     * below.
     */
    private String currencyFormat, shopCartCloseError, noCustomerSelected,
            noneSelectedPayment, noneSelectedCustomer, noPaymentForm,
            paymentFormQueryError, limitSocialCodeError, shopCartIncreaseError;

    private MessageUtil messageUtil;
    private Button btnFecharCarrinho;
    private Util util;
    private Config config;
    private TotalCarrinhoCompra totalCompra;
    private DB db;
    private UsuarioHelper usuarioRepresentante;
    private List<EmpresaHelper> empresas;
    /**
     * parcelaMaxima is the installment cap in effect, while parcelaMaximaPadrao keeps the
     * MAX_PAYMENT extra so each new selection starts from it. timerInterval is the delay, in
     * milliseconds, before the screen finishes after a successful close.
     */
    private int parcelaMaxima, parcelaMaximaPadrao,timerInterval;
    /**
     * Null until a payment-form row is tapped; updateTotalParcela tests it for null, while the
     * plus and minus handlers guard by checking that txtPaymentForm no longer shows noPaymentForm.
     */
    private FormaPagamento formaPagamentoSelected;
    /**
     * Starts from the CUSTOMER extra, may be null, and is replaced or cleared in onActivityResult.
     */
    private ViewCliente clienteSelecionado;
    /**
     * Average-payment inputs: the first takes an installment count and the second receives the
     * text built from it. Both are visible only for forms with days that are not "CC".
     */
    private EditText edtParcelaPagamentoMedio, edtPagamentoMedio;
    private TextView txtParcelaPagamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_form);

        // The order matters: initGlobalVariables must run before initFooter, which shows
        // noPaymentForm. initPaymentButtons must run before updateTotalParcela, which writes
        // txtEntradaPagamento.
        initToolbar();
        initGlobalVariables();
        initFooter();
        initViewPaymentForm();
        initPaymentButtons();
        initCustomer();
        initObservacao();

        findFormaPagamento();

        updateTotal();
        // Starts with one installment; formaPagamentoSelected is still null here, so no down
        // payment is shown.
        updateTotalParcela(1);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_shopcart_payment_form);
        toolbar.setTitle(R.string.title_activity_shop_cart_payment);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_payment_form));
        db = new DB(this);
        // The extras are cast directly. totalCompra is used everywhere without a null check, so
        // the caller must pass TOTAL_PURCHASE.
        totalCompra = (TotalCarrinhoCompra) getIntent().getSerializableExtra("TOTAL_PURCHASE");
        usuarioRepresentante = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        clienteSelecionado = (ViewCliente) getIntent().getSerializableExtra("CUSTOMER");
        empresas = (ArrayList<EmpresaHelper>) getIntent().getSerializableExtra("ENTERPRISES");
        // Falls back to a cap of 1 when the caller sends no MAX_PAYMENT.
        parcelaMaxima = getIntent().getIntExtra("MAX_PAYMENT", 1);
        parcelaMaximaPadrao = parcelaMaxima;
        noPaymentForm = getString(R.string.tag_no_payment_form);
        noCustomerSelected = getString(R.string.tag_no_customer_selected);
        // The timer_interval resource must hold an integer, or parseInt throws
        // NumberFormatException during onCreate.
        timerInterval = Integer.parseInt(getString(R.string.timer_interval));
        noneSelectedPayment = getString(R.string.none_selected_payment);
        noneSelectedCustomer = getString(R.string.none_selected_customer);
        paymentFormQueryError = getString(R.string.payment_form_query_error);
        currencyFormat = getString(R.string.currency_format);
        shopCartCloseError = getString(R.string.shopcart_close_error);
        limitSocialCodeError = getString(R.string.limit_social_code_campina_error);
        shopCartIncreaseError = getString(R.string.shopcart_items_increase_value_error);
    }

    private void initFooter() {
        txtPaymentForm = findViewById(R.id.txt_payment_shopcart_payment_form);
        txtPaymentForm.setText(noPaymentForm);

        btnFecharCarrinho = findViewById(R.id.btn_close_purchase);
        btnFecharCarrinho.setOnClickListener(v -> finalizar());
        // The cart cannot be closed until a payment form has been chosen from the list.
        desabilitarBotaoFecharCarrinho();
    }

    private void habilitarBotaoFecharCarrinho() {
        btnFecharCarrinho.setEnabled(true);
        btnFecharCarrinho.setBackgroundResource(R.drawable.button_rounded_corners);
    }

    private void desabilitarBotaoFecharCarrinho() {
        btnFecharCarrinho.setEnabled(false);
        btnFecharCarrinho.setBackgroundResource(R.drawable.button_rounded_corners_disable);
    }

    /**
     * Fails when the full total divided by the installment count is strictly below the selected
     * form's minimum value; the close button is then disabled and the minimum is announced.
     * Example: total 300 in 4 installments gives 75, which fails against a minimum of 100, while 3
     * installments give exactly 100 and pass. This needs formaPagamentoSelected to be set.
     */
    private boolean validMinValuePayment(int parcela) {
        if ((totalCompra.getTotal() / parcela) < formaPagamentoSelected.getValorMinimo()) {
            desabilitarBotaoFecharCarrinho();
            DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.double_format));
            String msg = String.format(getString(R.string.order_min_payment_form),
                    decimalFormat.format(formaPagamentoSelected.getValorMinimo()));
            messageUtil.audioLongToast(msg, config.isAudio());
            // Keeps the list usable so that a different payment form can be picked after a
            // rejection.
            viewPaymentForms.setEnabled(true);
            return false;
        }
        return true;
    }

    private void initViewPaymentForm() {
        viewPaymentForms = findViewById(R.id.view_payments_shopcart_payment_form);
        viewPaymentForms.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewPaymentForms.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        viewPaymentForms.addItemDecoration(itemDecoration);

        viewPaymentForms.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), (view, position) -> {
            //Não inverter esta ordem
            formaPagamentoSelected = formaPagamentoAdapter.getPaymentForms().get(position);
            boolean isCC = formaPagamentoSelected.getDocumento().equals("CC");
            // Reset first so that a cap taken from an earlier "CC" selection does not carry over;
            // for "CC" the form's own getMaxParcela replaces it.
            parcelaMaxima = parcelaMaximaPadrao;

            if (isCC) {
                parcelaMaxima = formaPagamentoSelected.getMaxParcela();
            }

            boolean isGerente = usuarioRepresentante.getFuncao().equals(Funcao.GERENTE.toString());
            boolean isFormaPgtoTransferencia = formaPagamentoSelected.getNome().equals(FORMA_PAGAMENTO_TRANSFERENCIA);
            // Finalmente habilita o botão Fechar Carrinho
            habilitarBotaoFecharCarrinho();
            // Verifica se a forma de pagamento selecionada é apenas para gerente
            if (isFormaPgtoTransferencia && !isGerente) {
                messageUtil.audioLongToast(getString(R.string.forma_pagamento_gerente_requerido), config.isAudio());
                // Desabilita o botão Fechar Carrinho
                desabilitarBotaoFecharCarrinho();
                return;
            }

            // The default count is the cap, with one installment dropped for a form that has days
            // and is not "CC", when the cap is above 1. It is then clamped to the form's maximum.
            // Example: cap 4 and a 30-day form give 3; a form whose maximum is 2 brings it down to
            // 2.
            int paymentsNumber = parcelaMaxima;

            if (parcelaMaxima > 1) {
                if (formaPagamentoSelected.getDias() > 0 && !isCC) {
                    paymentsNumber--;
                }
            }

            // Limita o numero de parcelas ao maximo da forma de pagamento
            if (paymentsNumber > formaPagamentoSelected.getMaxParcela()) {
                paymentsNumber = formaPagamentoSelected.getMaxParcela();
            }

            // On failure the displayed count, per-installment amount and payment text keep their
            // earlier values, and the close button stays disabled.
            if (!validMinValuePayment(paymentsNumber)) {
                return;
            }

            // Average-payment inputs appear only for forms with days that are not "CC", matching
            // the case in which one installment was dropped above.
            if ((formaPagamentoSelected.getDias() > 0) && !isCC) {
                edtParcelaPagamentoMedio.setVisibility(View.VISIBLE);
                edtPagamentoMedio.setVisibility(View.VISIBLE);
            } else {
                edtParcelaPagamentoMedio.setVisibility(View.GONE);
                edtPagamentoMedio.setVisibility(View.GONE);
            }

            // Atualiza o valor da parcela
            updateTotalParcela(paymentsNumber);
            // Atualiza a quantidade de parcelas
            txtParcelaPagamento.setText(String.valueOf(paymentsNumber));
            // Atualiza as forma de pagamento
            txtPaymentForm.setText(parsePagamento(paymentsNumber, formaPagamentoSelected.getDias()));
        }));
    }


    private void initPaymentButtons() {
        // Keeps the keyboard hidden when the screen opens, even though it has editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        txtEntradaPagamento = findViewById(R.id.txt_entry_shopcart_payment_form);
        edtParcelaPagamentoMedio = findViewById(R.id.edit_portion_payment_avg_payment_form);
        edtPagamentoMedio = findViewById(R.id.edit_payment_avg_payment_form);
        txtParcelaPagamento = findViewById(R.id.txt_ammount_portion_shopcart_payment_form);

        edtParcelaPagamentoMedio.setVisibility(View.GONE);
        edtPagamentoMedio.setVisibility(View.GONE);

        // Se o valor informado for invalido ou menor ou igual a zero, usa o maximo de parcelas menos um
        edtParcelaPagamentoMedio.setOnEditorActionListener((v, actionId, event) -> {
            if (!v.getText().toString().equals("")) {
                // Unparsable or non-positive input falls back to the cap minus one. Example: cap 5
                // with input "abc" or "0" gives 4, and the result of ValidacaoVenda.getPortions
                // for it is placed in edtPagamentoMedio.
                int parcelaMedio = Util.parseInteger(v.getText().toString(), (parcelaMaxima - 1));
                parcelaMedio = (parcelaMedio <= 0) ? (parcelaMaxima - 1) : parcelaMedio;
                edtPagamentoMedio.setText(ValidacaoVenda.getPortions(parcelaMaxima, totalCompra.getTotal(), parcelaMedio));
            } else {
                edtPagamentoMedio.setText("");
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            return false;
        });

        ImageButton btnMinus = findViewById(R.id.btn_minus_shopcart_payment_form);
        ImageButton btnPlus = findViewById(R.id.btn_plus_shopcart_payment_form);

        btnMinus.setOnClickListener(v -> {
            // The footer text doubles as the flag for "no payment form selected yet".
            if (txtPaymentForm.getText().toString().equals(noPaymentForm)) {
                messageUtil.audioLongToast(noneSelectedPayment, config.isAudio());
                return;
            }
            // Reads the current count back from the displayed text and defaults to 1 when it
            // cannot be parsed.
            int paymentsNumber = Util.parseInteger(txtParcelaPagamento.getText().toString(), 1);
            paymentsNumber--;

            // The minimum-value check runs on the decreased count. Example: going from 3 to 2 with
            // total 300 and minimum 200 fails, since 150 is below 200.
            if (!validMinValuePayment(paymentsNumber)) {
                return;
            }
            // Habilita o botao Fechar Carrinho
            habilitarBotaoFecharCarrinho();

            // Counts below 1 are never displayed.
            if (paymentsNumber >= 1) {
                txtParcelaPagamento.setText(String.valueOf(paymentsNumber));
                updateTotalParcela(paymentsNumber);
                txtPaymentForm.setText(parsePagamento(paymentsNumber, formaPagamentoSelected.getDias()));
            }
        });

        btnPlus.setOnClickListener(v -> {
            if (txtPaymentForm.getText().toString().equals(noPaymentForm)) {
                messageUtil.audioLongToast(noneSelectedPayment, config.isAudio());
                return;
            }

            // The cap is worked out the same way as in the list's tap handler, so both paths agree
            // on the largest allowed count.
            boolean isCC = formaPagamentoSelected.getDocumento().equals("CC");

            int paymentsNumber = Util.parseInteger(txtParcelaPagamento.getText().toString(), 1);
            paymentsNumber++;
            int paymentsNumberMax = parcelaMaxima;

            if (parcelaMaxima > 1) {
                if (formaPagamentoSelected.getDias() > 0 && !isCC) {
                    paymentsNumberMax--;
                }
            }

            // Limita o numero de parcelas ao maximo da forma de pagamento
            if (paymentsNumberMax > formaPagamentoSelected.getMaxParcela()) {
                paymentsNumberMax = formaPagamentoSelected.getMaxParcela();
            }

            // Unlike the minus button, this check uses the largest allowed count, not the new one.
            // Example: total 600, minimum 100 and cap 4 give 150, so the check passes and the
            // increment goes ahead.
            if (!validMinValuePayment(paymentsNumberMax)) {
                return;
            }

            habilitarBotaoFecharCarrinho();

            // Increments past the cap are ignored without a message.
            if (paymentsNumber <= paymentsNumberMax) {
                txtParcelaPagamento.setText(String.valueOf(paymentsNumber));
                updateTotalParcela(paymentsNumber);
                txtPaymentForm.setText(parsePagamento(paymentsNumber, formaPagamentoSelected.getDias()));
            }
        });
    }

    private void initCustomer() {
        txtCode = findViewById(R.id.txt_customer_code_shopcart_payment_form);
        txtName = findViewById(R.id.txt_customer_name_shopcart_payment_form);

        // Without a preselected customer, the name line shows noCustomerSelected and the code is
        // left empty, which finalizar treats as no customer.
        if (clienteSelecionado != null) {
            txtCode.setText(clienteSelecionado.getCpfcnpj());
            txtName.setText(clienteSelecionado.getNome());
        } else {
            txtCode.setText("");
            txtName.setText(noCustomerSelected);
        }

        Button btnCustomer = findViewById(R.id.btn_customer_shopcart_payment_form);
        btnCustomer.setOnClickListener(v -> showCustomers());
    }

    private void initObservacao() {
        txtObservacao = findViewById(R.id.txt_observation_shopcart_payment_form);
        // Reloads the observation stored on the open cart, so text entered earlier is shown again.
        String obs = db.getShopCart().getObservacaoCarrinhoAberto();
        txtObservacao.setText(obs);
    }

    private void showCustomers() {
        // The enterprises, the user and GET_RETURN true go to ClienteActivity; its answer comes
        // back in onActivityResult under REQ_CUSTOMER_LIST.
        Intent i = new Intent(this, ClienteActivity.class);
        i.putExtra("ENTERPRISES", (Serializable) empresas);
        i.putExtra("USER", usuarioRepresentante);
        i.putExtra("GET_RETURN", true);
        startActivityForResult(i, REQ_CUSTOMER_LIST);
    }

    private void findFormaPagamento() {
        // Payment forms are read from the local database each time the screen is created.
        List<FormaPagamento> formaPagamentos = db.getPaymentForm().list();
        formaPagamentoAdapter = new FormaPagamentoAdapter(formaPagamentos);
        viewPaymentForms.setAdapter(formaPagamentoAdapter);
    }

    /**
     * Shows the per-installment amount. When the cart's P1 is positive and the selected form's
     * getEntradaObrigatoria is "S", P1 is taken off the total and shown as a separate down
     * payment. Example: total 1000, P1 200 and 4 installments show "4 X 200"; without the down
     * payment it shows "4 X 250".
     */
    private void updateTotalParcela(int parcelas) {
        TextView txtTotalParcela = findViewById(R.id.txt_total_portion_shopcart_payment_form);
        double total = totalCompra.getTotal();
        DecimalFormat decimal = new DecimalFormat(currencyFormat);

        //Verificar se sera entrada;
        if (totalCompra.getP1() > 0 && formaPagamentoSelected != null && formaPagamentoSelected.getEntradaObrigatoria().equals("S")) {
            total = totalCompra.getTotal() - totalCompra.getP1();
            //desconta o P1 da conta;
            String tx = String.format(getString(R.string.entry_payment_format), decimal.format(totalCompra.getP1()));
            txtEntradaPagamento.setText(tx);
            txtEntradaPagamento.setVisibility(View.VISIBLE);
        } else {
            // parsePagamento reads this visibility to decide whether to add the "A VISTA/DN-"
            // prefix.
            txtEntradaPagamento.setVisibility(View.INVISIBLE);
        }
        total = total / parcelas;
        txtTotalParcela.setText(parcelas + " X " + decimal.format(total));
    }

    private void updateTotal() {
        TextView txtTotal = findViewById(R.id.txt_total_shopcart_payment_form);
        DecimalFormat decimal = new DecimalFormat(currencyFormat);
        txtTotal.setText(decimal.format(totalCompra.getTotal()));
    }

    /**
     * One installment with zero days gives "A VISTA/" plus the document. Otherwise each
     * installment i adds the form's days times i and a slash, with "A VISTA/DN-" first when the
     * down payment is visible. Example: 3 installments of 30 days and document D give
     * "30/60/90/D". The loop multiplies formaPagamentoSelected's days, not the dias argument.
     */
    private String parsePagamento(int parcela, int dias) {
        int i;
        StringBuilder val = new StringBuilder();

        if (parcela == 1 && dias == 0) {
            val.append("A VISTA/");
        } else {
            if (txtEntradaPagamento.getVisibility() == View.VISIBLE) {
                val.append("A VISTA/DN-");
            }

            for (i = 1; i <= parcela; i++) {
                // Formata a parcela do carrinho de compras
                val.append(String.valueOf(formaPagamentoSelected.getDias() * i));
                val.append("/");
            }
        }

        val.append(formaPagamentoSelected.getDocumento());
        return val.toString();
    }

    /**
     * Returns true as soon as an enterprise in special regime has a CPF balance share above
     * ValidacaoVenda.PERC_SALDO_VENDA_CPF. A 14-character code counts as a company and skips the
     * check. Example: CPF balance 150 out of 1000 gives 0.15; a general balance of zero leaves the
     * share at 0, so that enterprise never triggers.
     */
    private boolean checkPercentualCPFAtingido(String cnpjcpf) {
        // Caso o cliente for pessoa jurídica
        if (cnpjcpf.length() == 14) return false;
        // Verifica se alguma empresa em regime especial ultrapassou 10% de venda para CPF.
        for (EmpresaHelper empresa : empresas) {
            if (ValidacaoVenda.isRegimeEspecial(empresa.getEnterprise())) {
                double valorCPF = db.getShopCart().getSaldoCPF(empresa.getEnterprise());
                double valorGeral = db.getShopCart().getSaldoGeral(empresa.getEnterprise());
                double percentual = 0;

                if (valorGeral > 0) {
                    percentual = valorCPF / valorGeral;
                }
                if (percentual > ValidacaoVenda.PERC_SALDO_VENDA_CPF) {
                    return true;
                }
            }
        }
        return false;
    }

    private void doFinalizar(String observation,
                             String cnpjcpf,
                             String formaPagamento,
                             boolean isTransferencia) {

        // A result of zero or less from fecharCarrinho means the cart was not closed, so the
        // button that finalizar disabled is enabled again.
        long r = db.getShopCart().fecharCarrinho(observation, formaPagamento,
                usuarioRepresentante.getNome(),
                cnpjcpf,
                isTransferencia ? TipoComercio.TRANSF.toString() : TipoComercio.ATACADO.toString());

        if (r <= 0) {
            habilitarBotaoFecharCarrinho();
            messageUtil.audioLongToast(shopCartCloseError, config.isAudio());
            return;
        }
        // Deleta todas as promoções de atacado
        db.getProduct().deletePromo();

        // Seta o CPF/CNPJ para null, (Quer dizer que o carrinho foi finalizado)
        config.setCustomer(null);
        messageUtil.audioLongToast(getString(R.string.shopcart_close_success), config.isAudio());
        // Cria uma nova tarefa
        Timer t = new Timer();
        // Define o objeto de tarefa e seu comportamento;
        TimerTask tarefa = new TimerTask() {
            @Override
            public void run() {
                util.updateReturnIntent();
                finish();
            }
        };
        // Agenda a tarefa para execução única; "tempo de espera"
        t.schedule(tarefa, timerInterval);
    }

    private void showMensagemPercentualCPFAtingido(String observation,
                                                   String cnpjcpf,
                                                   String formaPagamento,
                                                   boolean isTransferencia) {
        // "Sim" closes the cart with the same arguments. "Não" enables the button again, because
        // finalizar disabled it before showing this dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.percentual_venda_cpf_atingido));
        alert.setPositiveButton("Sim", (dialog, which) -> doFinalizar(observation, cnpjcpf, formaPagamento, isTransferencia));
        alert.setNegativeButton("Não", (dialog, which) -> {
            habilitarBotaoFecharCarrinho();
            dialog.dismiss();
        });
        alert.create().show();
    }

    /**
     * Turns each of * - . , ; # ( ) N + and space in the typed average payment into a slash. The
     * tests look at the original string, but the replacements chain on val, so every match is
     * replaced. Example: "30-60 90" becomes "30/60/90".
     */
    private String parsePagamentoMedio(String pagamentoMedio) {
        String val = pagamentoMedio;
        if (pagamentoMedio.contains("*")) {
            val = pagamentoMedio.replaceAll("\\*", "/");
        }
        if (pagamentoMedio.contains("-")) {
            val = val.replaceAll("-", "/");
        }
        if (pagamentoMedio.contains(".")) {
            val = val.replaceAll("\\.", "/");
        }
        if (pagamentoMedio.contains(",")) {
            val = val.replaceAll(",", "/");
        }
        if (pagamentoMedio.contains(";")) {
            val = val.replaceAll(";", "/");
        }
        if (pagamentoMedio.contains("#")) {
            val = val.replaceAll("#", "/");
        }
        if (pagamentoMedio.contains("(")) {
            val = val.replaceAll("\\(", "/");
        }
        if (pagamentoMedio.contains(")")) {
            val = val.replaceAll("\\)", "/");
        }
        if (pagamentoMedio.contains("N")) {
            val = val.replaceAll("N", "/");
        }
        if (pagamentoMedio.contains("(")) {
            val = val.replaceAll("\\(", "/");
        }
        if (pagamentoMedio.contains("-")) {
            val = val.replaceAll("-", "/");
        }
        if (pagamentoMedio.contains("+")) {
            val = val.replaceAll("\\+", "/");
        }
        if (pagamentoMedio.contains(" ")) {
            val = val.replaceAll(" ", "/");
        }
        return val;
    }

    private void finalizar() {

        // An empty code, or one shorter than 11 characters, counts as having no customer, even
        // when clienteSelecionado is set.
        if ((clienteSelecionado == null) || txtCode.getText().toString().isEmpty()
                || txtCode.getText().toString().length() < 11) {
            messageUtil.audioLongToast(noneSelectedCustomer, config.isAudio());
            return;
        }
        // Certifica se não há nenhum pedido com as mesmas características
        if (!ValidacaoVenda.isDoubleSale(totalCompra)) {
            messageUtil.audioLongToast(getString(R.string.error_double_sale), config.isAudio());
            return;
        }
        // Valida o limite de venda para cliente com código social
        if (!ValidacaoVenda.isLimitSocialCodeCampina(totalCompra.getTotal(),
                EmpresaHelper.parse(empresas), clienteSelecionado.getUF(),
                clienteSelecionado.getCpfcnpj())) {
            messageUtil.audioLongToast(limitSocialCodeError, config.isAudio());
            return;
        }

        // The displayed code is kept in step with clienteSelecionado by initCustomer and
        // onActivityResult.
        String cnpjcpf = txtCode.getText().toString();
        String observation = txtObservacao.getText().toString().toUpperCase();
        String valPagamento_text = txtPaymentForm.getText().toString();
        // The normalized text is written back, so both the validation and the stored payment text
        // use slashes.
        edtPagamentoMedio.setText(parsePagamentoMedio(edtPagamentoMedio.getText().toString()));
        boolean isTransferencia = formaPagamentoSelected.getNome().equals(FORMA_PAGAMENTO_TRANSFERENCIA);

        // Transfers are allowed only for customers whose getFilial is "S".
        if (isTransferencia && !clienteSelecionado.getFilial().equals("S")) {
            messageUtil.audioLongToast(getString(R.string.cliente_filial_para_transferencia), config.isAudio());
            return;
        }

        if (!edtPagamentoMedio.getText().toString().isEmpty()) {
            //Valida o pagamento medio;
            if (!ValidacaoVenda.isPaymentAvg(parcelaMaxima, totalCompra.getTotal(), edtPagamentoMedio.getText().toString())) {
                messageUtil.audioLongToast(getString(R.string.error_payment_out_avg), config.isAudio());
                return;
            }
            // A non-empty average payment replaces the text built by parsePagamento. Example:
            // "30/45/60" becomes "30/45/60/" followed by the form's document.
            valPagamento_text = edtPagamentoMedio.getText().toString() + "/" + formaPagamentoSelected.getDocumento();
        }

        if (txtPaymentForm.getText().toString().equals(noPaymentForm)) {
            messageUtil.audioLongToast(noneSelectedPayment, config.isAudio());
            return;
        }

        // Disabled so a second tap cannot close the cart twice. A failed close, or "Não" to the
        // CPF prompt, enables it again.
        desabilitarBotaoFecharCarrinho();

        // Caso atingido o percentual de venda para o CPF, pergunta ao usuário se deseja finalizar
        if (checkPercentualCPFAtingido(cnpjcpf)) {
            showMensagemPercentualCPFAtingido(observation,
                    cnpjcpf,
                    valPagamento_text,
                    isTransferencia);
        } else {
            doFinalizar(observation,
                    cnpjcpf,
                    valPagamento_text,
                    isTransferencia);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything other than an OK answer for REQ_CUSTOMER_LIST with SELECTED_DATA true keeps the
        // current customer.
        if (resultCode != RESULT_OK) return;

        if (requestCode != REQ_CUSTOMER_LIST) return;

        if (data == null) return;

        boolean selectedData = data.getBooleanExtra("SELECTED_DATA", false);

        if (!selectedData) return;

        // The new customer replaces the old one before the increase check, so answering "Não"
        // below leaves no customer at all rather than the previous one.
        clienteSelecionado = (ViewCliente) data.getSerializableExtra("CUSTOMER");
        txtCode.setText(clienteSelecionado.getCpfcnpj());
        txtName.setText(clienteSelecionado.getNome());

        // Valida se o incremento de 6% deve ser definido ao usuário
        if (!ValidacaoVenda.isPercIncreaseSocialCode(clienteSelecionado,
                EmpresaHelper.parse(empresas))) {

            return;
        }

        /**
         * Pergunta se o incremento de 6% deve ser aplicado ao carrinho
         */

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // "Sim" applies ValidacaoVenda.PERC_INCREASE_SOCIAL_CODE to the cart and refreshes the
        // return intent. "Não" clears the customer, so finalizar refuses until one is chosen
        // again.
        alert.setMessage(getString(R.string.social_code_selected_message));
        alert.setPositiveButton("Sim", (dialog, which) -> {
            db.getShopCart().updatePerc(ValidacaoVenda.PERC_INCREASE_SOCIAL_CODE);
            util.updateReturnIntent();
        });
        alert.setNegativeButton("Não", (dialog, which) -> {
            clienteSelecionado = null;
            txtCode.setText("");
            txtName.setText(noCustomerSelected);
            dialog.dismiss();
        });
        alert.create().show();
    }
}
