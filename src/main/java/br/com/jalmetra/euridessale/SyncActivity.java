/*
 * Lets the user pick what a sync run does and shows its progress. The options are downloading
 * images (full or update only), sending closed shopping carts (all, or one picked in the spinner),
 * forcing a full update and sending the database. The start button checks connectivity, then
 * builds a SyncThread carrying these flags and starts it. The thread reports through
 * SyncResultListener callbacks, which post to the UI thread to lock the controls, show the
 * percentage, show errors and, on finish, reload the cart list, unlock the controls and set
 * RESULT_OK. Config.isUpdated decides whether a full update is forced.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.CarrinhoCompraSelecaoAdapter;
import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.sync.SyncResultListener;
import br.com.jalmetra.euridessale.sync.SyncThread;

import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends AppCompatActivity {
    private DB db;
    private UsuarioHelper usuario;
    private List<EmpresaHelper> empresas;
    private TextView txtOperacao, txtErro;
    private CheckBox chImagens;
    private RadioButton rbImagemTotal, rbImagemAtualizacao;
    private CheckBox chEnviarCarrinho;
    private CheckBox chForcarAtualizacaoCompleta;
    private CheckBox chEnviarDB;
    private Button btnTarefas;
    private Button btnProgresso;
    private Config config;
    private Spinner spCarrinhoSelecionado;
    /**
     * Carts pending sending, read from the database; the whole list is handed to SyncThread at
     * each start.
     */
    private List<CarrinhoCompraSelecaoSpinnerItem> carrinhosSelecionados;
    private boolean canReceberDados;
    private MessageUtil messageUtil;
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        initToolbar();
        initGlobalVariables();
        initInterface();
        // Needs db from initGlobalVariables and the spinner found in initInterface.
        initSpinner();
    }

    /**
     * Seta a toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_sync);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_sync);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Inicializa as variaveis globais
     */
    private void initGlobalVariables() {
        View view = findViewById(R.id.background_sync);
        messageUtil = new MessageUtil(this, view);

        usuario = (UsuarioHelper) getIntent().getSerializableExtra("USER");
        //noinspection unchecked
        empresas = (List<EmpresaHelper>) getIntent().getSerializableExtra("ENTERPRISES");
        util = new Util(this);
        config = new Config(this);
        // Used by initSpinner, including after each sync. returnIntent and onDestroy close it.
        db = new DB(this);
    }

    /**
     * Inicializa a interface do usuario
     */
    private void initInterface() {

        chImagens = findViewById(R.id.ch_download_imagens_sync);
        rbImagemTotal = findViewById(R.id.rb_total);
        rbImagemAtualizacao = findViewById(R.id.rb_update);

        chEnviarCarrinho = findViewById(R.id.ch_enviar_carrinho_sync);
        spCarrinhoSelecionado = findViewById(R.id.sp_enviar_carirnho_selecionado_sync);

        chForcarAtualizacaoCompleta = findViewById(R.id.ch_forcar_atualizacao_completa_sync);

        chEnviarDB = findViewById(R.id.ch_enviar_db_sync);
        // The image mode buttons stay disabled until chImagens is clicked to checked; update mode
        // is preselected.
        rbImagemTotal.setEnabled(false);
        rbImagemAtualizacao.setEnabled(false);
        rbImagemAtualizacao.setChecked(true);
        // While Config is not marked updated, the full update is checked and locked on; after that
        // it starts unchecked and is left to the user.
        chForcarAtualizacaoCompleta.setChecked(!config.isUpdated());
        chForcarAtualizacaoCompleta.setEnabled(config.isUpdated());

        chImagens.setOnClickListener(v -> {
            rbImagemTotal.setEnabled(chImagens.isChecked());
            rbImagemAtualizacao.setEnabled(chImagens.isChecked());
        });

        chEnviarCarrinho.setOnClickListener(v -> {
            if (chEnviarCarrinho.isChecked()) {
                spCarrinhoSelecionado.setVisibility(View.VISIBLE);
            } else {
                spCarrinhoSelecionado.setVisibility(View.GONE);
            }
        });

        txtOperacao = findViewById(R.id.txt_operacao_sync);
        txtErro = findViewById(R.id.txt_error_sync);
        btnTarefas = findViewById(R.id.btn_tarefas_sync);
        btnProgresso = findViewById(R.id.btn_progresso_sync);
        btnProgresso.setOnClickListener(v -> {

            // Connectivity is checked before any thread is created; when offline, only a message
            // is shown.
            if (!Util.isOnline(SyncActivity.this)) {
                messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
            } else {
                sincronizar();
            }
        });
    }

    /**
     * Inicia o conteudo da lista de carrinho fechado
     */
    private void initSpinner() {
        carrinhosSelecionados = new ArrayList<>();
        carrinhosSelecionados = db.getShopCartMaster().listToSend();
        // The title is the text for the spinner entry that sends all closed carts.
        CarrinhoCompraSelecaoAdapter adapter = new CarrinhoCompraSelecaoAdapter(this, 0, carrinhosSelecionados);
        adapter.setTitle(getString(R.string.send_all_shopcart_closed));
        spCarrinhoSelecionado.setAdapter(adapter);
    }

    /**
     * busy true disables every control and shows the wait label; false restores them. The image
     * mode buttons are re-enabled only if chImagens is checked. The work is posted with
     * runOnUiThread, so this can be called from any thread.
     */
    private void habilitarInterface(boolean busy) {

        runOnUiThread(() -> {
            btnProgresso.setText(busy ? R.string.title_aguarde : R.string.title_iniciar);
            btnProgresso.setEnabled(!busy);
            btnProgresso.setBackgroundResource(busy ? R.drawable.circle_background_disable : R.drawable.circle_background);

            chImagens.setEnabled(!busy);

            rbImagemTotal.setEnabled(!busy && chImagens.isChecked());
            rbImagemAtualizacao.setEnabled(!busy && chImagens.isChecked());

            chForcarAtualizacaoCompleta.setEnabled(!busy);

            chEnviarDB.setEnabled(!busy);
            chEnviarCarrinho.setEnabled(!busy);
            // The cart spinner is usable only when the send-carts box is both checked and enabled,
            // so it is locked while busy.
            spCarrinhoSelecionado.setEnabled(chEnviarCarrinho.isChecked() && chEnviarCarrinho.isEnabled());
        });
    }

    private void returnIntent() {
        setResult(RESULT_OK, new Intent());
        db.close();
    }

    @Override
    protected void onDestroy() {
        db.close();
        messageUtil.shutdown();
        super.onDestroy();
    }

    private void sincronizar() {

        // Reapplies the startup rule, so a run started before the first full update always forces
        // one.
        if (!config.isUpdated()) {
            chForcarAtualizacaoCompleta.setChecked(true);
            chForcarAtualizacaoCompleta.setEnabled(false);
        }

        SyncThread syncThread = new SyncThread(this);
        syncThread.setUsuario(usuario);
        syncThread.setEmpresas(empresas);
        syncThread.setCarrinhosSelecionados(carrinhosSelecionados);
        syncThread.setEnviarCarrinho(chEnviarCarrinho.isChecked());
        syncThread.setEnviarDB(chEnviarDB.isChecked());
        syncThread.setForcarAtualizacaoCompleta(chForcarAtualizacaoCompleta.isChecked());
        syncThread.setBaixarImagens(chImagens.isChecked());
        // true sends update-only image mode; false, when chImagens is checked, means the full set.
        syncThread.setImagensAtualizacao(rbImagemAtualizacao.isChecked());

        syncThread.setOnResultListener(new SyncResultListener() {

            @Override
            public void onIniciar(String title, String totalTasks) {
                // SyncThread callbacks may arrive off the UI thread, so each one posts its view
                // changes.
                runOnUiThread(() -> {
                    habilitarInterface(true);
                    txtOperacao.setText(title.toUpperCase());
                    btnTarefas.setText(totalTasks.toUpperCase());
                    txtErro.setText("");
                });
            }

            @Override
            public void onProgresso(int progresso) {
                runOnUiThread(() -> {
                    // The percentage is shown only while the button is disabled, which is only
                    // during a run, so a late progress call cannot overwrite the "start" label.
                    if (!btnProgresso.isEnabled()) {
                        btnProgresso.setText(String.format("%d%%", progresso));
                    }
                });
            }

            @Override
            public void onErro(String message) {

                runOnUiThread(() -> {
                    txtErro.setText(message);
                    habilitarInterface(false);
                });
            }

            @Override
            public void onFinalizar() {
                runOnUiThread(() -> {
                    // The pending cart list is read again, because a run that sent carts may have
                    // changed which carts remain.
                    initSpinner();
                    habilitarInterface(false);
                    // Sets RESULT_OK for the caller and closes the database, on the UI thread
                    // after the reload, so the close never overlaps it.
                    returnIntent();
                });
            }
        });

        syncThread.execute();
    }
}
