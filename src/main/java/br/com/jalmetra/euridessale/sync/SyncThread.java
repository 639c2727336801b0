/*
 * Runs a sync with the sales server as one chain of steps, where each step's success callback
 * starts the next. The order is: log in and save the stores, then either upload a database backup
 * and stop, or download carts, send new customers, send selected carts, and download routes,
 * payment forms, customers, products, promotions, billings and optionally images. Any error goes
 * to the listener and ends the chain there, because no later step is started. The flags set before
 * execute decide which branches run, and all progress and status reach the caller only through
 * SyncResultListener.
 */
package br.com.jalmetra.euridessale.sync;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import br.com.sollarix.dao.DatabaseHelper;
import br.com.sollarix.libs.Digest;
import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.sollarix.model.Cliente;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.FormaPagamento;
import br.com.sollarix.model.Municipio;
import br.com.sollarix.model.Promocao;
import br.com.sollarix.model.RemoteConfig;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.UsuarioEmpresa;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.UsuarioRepresentante;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewCobranca;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.DownloadFile;
import br.com.sollarix.raccoon.RaccoonRequest;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.raccoon.Unziper;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.TipoContribuinteDFe;
import br.com.sollarix.types.TipoPessoa;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.Config;
import br.com.jalmetra.euridessale.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * setUsuario, setEmpresas and setCarrinhosSelecionados must be called before execute, because
 * later steps use these fields without a null check. doInBackground only starts the first request,
 * so the AsyncTask's own lifetime does not cover the whole chain.
 */
public class SyncThread extends AsyncTask<Void, Integer, Void> {

    /**
     * Sentinel "never synced" date. When the stored or effective last-update date equals it, the
     * download steps wipe their tables and insert everything again instead of upserting.
     */
    public final static String DATA_ATUALIZACAO_BASE = "1900-01-01";
    /**
     * Formatted with the default locale, so 1234.5 prints as "1,234.50" in an English locale and
     * with other separators elsewhere.
     */
    private final static String MENSAGEM_CONCLUSAO = "COM R$ %,.2f DE CARRINHOS ENVIADOS";
    private final static String FAIL_COPY_DB = "FALHA AO COPIAR BANCO DE DADOS";
    /**
     * Used as the multipart field name for the uploaded database file.
     */
    private final static String DB_SALE_DIRECTORY = "db-sale";

    private UsuarioHelper usuario;
    private List<EmpresaHelper> empresas;
    private List<CarrinhoCompraSelecaoSpinnerItem> carrinhosSelecionados;

    private String dataUltimaAtualizacao;
    private boolean forcarAtualizacaoCompleta;
    private boolean enviarCarrinho;
    private boolean enviarDB;
    private boolean baixarImagens;
    private boolean imagensAtualizacao;

    private final DB db;
    private final AppCompatActivity context;
    private final Config config;
    private final Util util;
    private SyncResultListener onResultListener;

    /**
     * Stays null until a cart upload returns a server total. concluirSincronia reads it to add the
     * sent amount to the final message.
     */
    private TotalCarrinhoCompra totalCarrinhoEnviado;
    /**
     * Filled from the login response and read later by checkAppUpdated. It stays null if the
     * response carried no RemoteConfig.
     */
    private RemoteConfig remoteConfig;

    public SyncThread(AppCompatActivity context) {
        this.context = context;
        this.db = new DB(context);
        this.config = new Config(context);
        this.util = new Util(context);
        // This read is overwritten by solicitarCredenciais, which reads the date again when the
        // sync actually starts.
        this.dataUltimaAtualizacao = config.getDateUpdated();
        this.totalCarrinhoEnviado = null;
    }

    public UsuarioHelper getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioHelper usuario) {
        this.usuario = usuario;
    }

    public List<EmpresaHelper> getEmpresas() {
        return empresas;
    }

    public void setEmpresas(List<EmpresaHelper> empresas) {
        this.empresas = empresas;
    }

    public List<CarrinhoCompraSelecaoSpinnerItem> getCarrinhosSelecionados() {
        return carrinhosSelecionados;
    }

    public void setCarrinhosSelecionados(List<CarrinhoCompraSelecaoSpinnerItem> carrinhosSelecionados) {
        this.carrinhosSelecionados = carrinhosSelecionados;
    }

    public boolean isEnviarCarrinho() {
        return enviarCarrinho;
    }

    public void setEnviarCarrinho(boolean enviarCarrinho) {
        this.enviarCarrinho = enviarCarrinho;
    }

    public boolean isForcarAtualizacaoCompleta() {
        return forcarAtualizacaoCompleta;
    }

    public void setForcarAtualizacaoCompleta(boolean forcarAtualizacaoCompleta) {
        this.forcarAtualizacaoCompleta = forcarAtualizacaoCompleta;
    }

    public boolean isEnviarDB() {
        return enviarDB;
    }

    public void setEnviarDB(boolean enviarDB) {
        this.enviarDB = enviarDB;
    }

    public boolean isBaixarImagens() {
        return baixarImagens;
    }

    public void setBaixarImagens(boolean baixarImagens) {
        this.baixarImagens = baixarImagens;
    }

    public boolean isImagensAtualizacao() {
        return imagensAtualizacao;
    }

    public void setImagensAtualizacao(boolean imagensAtualizacao) {
        this.imagensAtualizacao = imagensAtualizacao;
    }

    public SyncResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(SyncResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Reports the step to the listener as a label plus an "n / total" counter, where total is the
     * count of all Operacao values. trim() stops an empty info from leaving a trailing space. The
     * progress bar is reset to 0 even when there is no listener.
     */
    private void iniciarOperacao(Operacao operacao, String info) {
        if (this.onResultListener != null) {
            String totalOperacoes = String.format("%d / %d",
                    SyncUtil.getNumeroOperacao(operacao),
                    Operacao.values().length);
            String desc = SyncUtil.operacaoToString(operacao);
            desc += " " + info;
            this.onResultListener.onIniciar(desc.trim(), totalOperacoes);
        }
        this.publishProgress(0);
    }

    private void iniciarOperacao(Operacao operacao) {
        this.iniciarOperacao(operacao, "");
    }

    private void setErro(String msg) {
        if (this.onResultListener != null) {
            this.onResultListener.onErro(msg);
        }
    }

    /**
     * Divides as doubles and truncates the quotient to int, so 150 and 100 give 1. A zero total
     * gives Infinity, which casts to Integer.MAX_VALUE.
     */
    private int getProgresso(int current, int total) {
        double r = current;
        double t = total;
        return (int) (r / t);
    }

    /**
     * The effective date is captured here, before the login response arrives. A reset done later
     * by salvarEmpresas therefore changes the stored config but not this run's
     * dataUltimaAtualizacao. Forcing a full update changes only this local copy and never the
     * stored date.
     */
    private void solicitarCredenciais() {
        this.dataUltimaAtualizacao = this.config.getDateUpdated();
        if (this.forcarAtualizacaoCompleta) {
            this.dataUltimaAtualizacao = DATA_ATUALIZACAO_BASE;
        }
        this.iniciarOperacao(Operacao.VALIDANDO_CREDENCIAIS);
        CustomClient client = new CustomClient(this.context);
        // The before-listener only relabels the status, so the user sees "importing" once the
        // response starts being processed.
        client.setOnBeforeListener(() -> iniciarOperacao(Operacao.IMPORTANDO_CREDENCIAIS));
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // One response carries three kinds of data: the representative, its list of stores
                // and the remote config. Each is pulled out by an anonymous ResponseData subclass
                // so the generic type is kept at runtime.
                UsuarioRepresentante representante =
                        new ResponseData<UsuarioRepresentante>(response) {
                        }.getSingle();
                List<UsuarioEmpresa> empresas =
                        new ResponseData<UsuarioEmpresa>(response) {
                        }.getList();

                remoteConfig = new ResponseData<RemoteConfig>(response) {
                }.getSingle();

                // The stores are saved before branching, so a backup upload still refreshes them.
                // The enviarDB flag replaces the whole download and send chain with a single
                // upload.
                salvarEmpresas(db, config, representante, empresas);
                if (enviarDB) {
                    enviarDB();
                } else {
                    receberCarrinhos();
                }
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> publishProgress(p));

        String user = this.config.getDefaultUser();
        String password = this.config.getDefaultPassword();

        client.setRoute(context.getString(R.string.route_get_login));
        // The password is sent as its Digest.getMD5 hash. checkAppUpdated compares the server's
        // app version with the same constant.
        client.setParams(user, Digest.getMD5(password), 312);
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    /** Replaces the stored stores with the server's; a change in their number forces a full import. */
    public static void salvarEmpresas(DB db, Config config, UsuarioRepresentante representante,
                                      List<UsuarioEmpresa> empresas) {
        // A changed store count, for example 2 stored and 3 returned, resets the stored date to
        // the base date. receberCarrinhos then sees the base date and can do a clean cart import.
        // An empty server list also clears the table, and resets the date if any stores were
        // stored.
        if (db.getEnterprise().list().size() != empresas.size()) {
            Date date = Util.parseDate("yyyy-MM-dd", DATA_ATUALIZACAO_BASE, new Date());
            config.setDateUpdated(date);
        }
        // The table is replaced outright: all rows are deleted, then each returned store is synced
        // in the server's order.
        db.getEnterprise().deleteAll();
        for (UsuarioEmpresa empresa : empresas) {
            db.getEnterprise().sincronizar(representante, empresa);
        }
    }

    private void enviarDB() {
        this.iniciarOperacao(Operacao.ENVIANDO_BANCO_DE_DADOS);

        // The backup name is a timestamp prefix plus the lowercased user name, such as
        // "2024_01_31_18_05_09_" plus the name. This keeps each upload's file distinct.
        String prefix = Util.dateFormat("yyyy_MM_dd_HH_mm_ss_", new Date());
        final File file = this.util.backupDB(DatabaseHelper.DATABASE,
                prefix + this.usuario.getNome().toLowerCase());
        // If the copy did not produce a file, the error is reported and no upload is attempted.
        if (!file.exists()) {
            this.setErro(FAIL_COPY_DB);
            return;
        }

        CustomClient client = new CustomClient(this.context);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // The local backup is deleted only after a successful upload, and the sync ends
                // here with no other step run. If the upload fails, the backup file is kept.
                file.delete();
                concluirSincronia();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> publishProgress(p));
        client.setRoute(context.getString(R.string.route_post_upload));
        client.setMethod("POST");
        client.addMultipart(DB_SALE_DIRECTORY, file.getAbsolutePath());
        client.setHideProgress(true);
        client.execute();
    }

    private void receberCarrinhos() {
        // Carts are downloaded only on a clean start: the stored date equals the base date and
        // there are no local carts. Otherwise the step shows 100% and goes straight to sending
        // customers. A forced full update alone does not trigger this import, because only the
        // stored date is checked.
        final boolean cleanImport = (this.config.getDateUpdated().equals(DATA_ATUALIZACAO_BASE)) &&
                (this.db.getShopCart().getCount() == 0);
        if (!cleanImport) {
            this.publishProgress(100);
            this.enviarClientes();
            return;
        }
        iniciarOperacao(Operacao.BAIXANDO_CARRINHOS);

        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_CARRINHOS);
            // Carts marked for sync are removed just before the server's carts are written, so the
            // downloaded set replaces them.
            db.getShopCart().deleteToSync();
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                enviarClientes();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> publishProgress(p));
        client.setOnDataListener((data) -> {
            // The stream can hold other entity types, and anything that is not a cart is ignored.
            if (!(data instanceof CarrinhoCompra)) {
                return;
            }
            CarrinhoCompra carrinhoCompra = (CarrinhoCompra) data;
            db.getShopCart().sincronizar(carrinhoCompra);
        });
        client.setRoute(context.getString(R.string.route_get_carrinhos));
        // The store list is serialized by EmpresaHelper.parse and lowercased, the same way for
        // every request that sends stores.
        client.setParams(this.usuario.getNome(),
                EmpresaHelper.parse(this.empresas).toLowerCase());
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    /**
     * Builds one Cliente for each pending local customer. A document with exactly 14 digits after
     * stripping non-digits, such as "12.345.678/0001-90", becomes TipoPessoa.J and a taxpayer. Any
     * other length, such as an 11-digit CPF, becomes TipoPessoa.F and a non-taxpayer.
     */
    private RaccoonRequest<Cliente> createClienteRequest() {
        List<ViewCliente> clientes = this.db.getCustomer().listaParaEnviar();
        List<Cliente> novosClientes = new ArrayList<>();
        for (ViewCliente o : clientes) {
            String tipo = TipoPessoa.F.toString();
            String contribuinte = TipoContribuinteDFe.inNaoContribuinte.toString();
            if (Util.getOnlyNumber(o.getCpfcnpj()).length() == 14) {
                tipo = TipoPessoa.J.toString();
                contribuinte = TipoContribuinteDFe.inContribuinte.toString();
            }

            Cliente cliente = new Cliente();
            cliente.setNome(o.getNome());
            cliente.setFantasia(o.getFantasia());
            cliente.setTipoPessoa(tipo);
            cliente.setCpfcnpj(Util.getOnlyNumber(o.getCpfcnpj()));
            cliente.setIe(Util.getOnlyNumber(o.getIe()));
            cliente.setContato(o.getContato());
            cliente.setLogradouro(o.getLogradouro());
            cliente.setNumero(o.getNumero());
            cliente.setBairro(o.getBairro());
            cliente.setCidade(o.getCidade());
            cliente.setUF(o.getUF());
            cliente.setCep(Util.getOnlyNumber(o.getCep()));
            cliente.setComplemento(o.getComplemento());
            cliente.setEmail(o.getEmail());
            // The single stored phone fills all three phone fields as digits only, and it also
            // goes unformatted into the notes. The birth date is always the moment of sending.
            cliente.setTelefone1(Util.getOnlyNumber(o.getTelefone()));
            cliente.setTelefone2(Util.getOnlyNumber(o.getTelefone()));
            cliente.setTelefone3(Util.getOnlyNumber(o.getTelefone()));
            cliente.setAtivo("S");
            cliente.setTipoContribuinte(contribuinte);
            cliente.setDataNascimento(new Date());
            cliente.setObservacao("TELEFONE: " + o.getTelefone());
            novosClientes.add(cliente);
        }
        RaccoonRequest<Cliente> request = new RaccoonRequest<>();
        request.setData(novosClientes);
        request.setMessage("ATUALIZAR CLIENTES");
        return request;
    }

    private void enviarClientes() {
        iniciarOperacao(Operacao.ENVIANDO_CLIENTES);
        RaccoonRequest<Cliente> requestCliente = createClienteRequest();
        // CLIENTES NAO ENCONTRADOS... INICIAR A PROXIMA VERIFICACAO
        if ((requestCliente == null) || (requestCliente.getData().size() == 0)) {
            this.enviarCarrinhos();
            return;
        }
        CustomClient client = new CustomClient(this.context);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // Customers are marked as sent only after the server accepts them, so a failed
                // upload leaves them pending for the next sync.
                db.getCustomer().updateSended();
                enviarCarrinhos();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> publishProgress(p));
        client.setRoute(context.getString(R.string.route_post_cliente));
        client.setMethod("POST");
        client.setParams();
        client.setRequest(requestCliente);
        client.setHideProgress(true);
        client.execute();
    }

    /**
     * Joins the tokens of the selected items into a quoted list for the local query. With A and C
     * selected and B not, it returns "'A','C'". With nothing selected, it returns an empty string.
     */
    private String getTokensSelecionadas() {
        StringBuilder tokens = new StringBuilder();
        for (CarrinhoCompraSelecaoSpinnerItem item : this.carrinhosSelecionados) {
            if (item.isSelected()) {
                tokens.append("'");
                tokens.append(item.getToken());
                tokens.append("',");
            }
        }
        if (tokens.length() > 0) {
            tokens = tokens.deleteCharAt(tokens.length() - 1);
        }
        return tokens.toString();
    }

    private RaccoonRequest<CarrinhoCompra> createCarrinhoCompraRequest(List<CarrinhoCompra> carrinhos) {
        // Every cart in one upload gets the same new batch id. The passed carts themselves are
        // changed, because the new list holds the same objects.
        String lote = Digest.getUniqueId();
        List<CarrinhoCompra> novosCarrinhos = new ArrayList<>();
        for (CarrinhoCompra carrinhoCompra : carrinhos) {
            carrinhoCompra.setLote(lote);
            novosCarrinhos.add(carrinhoCompra);
        }

        RaccoonRequest<CarrinhoCompra> request = new RaccoonRequest<>();
        request.setMessage("ENVIAR CARRINHOS");
        request.setData(novosCarrinhos);
        return request;
    }

    private void enviarCarrinhos() {
        iniciarOperacao(Operacao.ENVIANDO_CARRINHOS);
        String tokens = getTokensSelecionadas();
        final List<CarrinhoCompra> carrinhos = this.db.getShopCart().listaParaEnviar(tokens);
        RaccoonRequest<CarrinhoCompra> request = createCarrinhoCompraRequest(carrinhos);
        // CARRINHOS NAO ENCONTRADOS... INICIAR A PROXIMA VERIFICACAO
        if ((request == null) || (request.getData().size() == 0)) {
            this.receberRota();
            return;
        }

        CustomClient client = new CustomClient(this.context);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // The upload counts as accepted only if the server's total matches the local sum
                // of integer quantity times value after rounding the difference. A server total of
                // 150.40 against a local 150.00 rounds to 0 and is accepted. A server total of
                // 151.00 rounds to 1 and is reported as an error. Quantities are truncated, so 2.5
                // units count as 2.
                totalCarrinhoEnviado = new ResponseData<TotalCarrinhoCompra>(response) {
                }.getSingle();
                double total = 0;
                for (CarrinhoCompra c : carrinhos) {
                    total += c.getQuantidade().intValue() * c.getValor();
                }
                if ((totalCarrinhoEnviado != null)
                        && (Math.round(totalCarrinhoEnviado.getTotal() - total) == 0)) {
                    // Only the carts in the selected tokens are marked as sent, and only after the
                    // totals agree. On a mismatch they stay pending.
                    db.getShopCart().updateSended(tokens);
                    receberRota();
                    return;
                }
                setErro(context.getString(R.string.shopcart_send_error));
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> publishProgress(p));
        client.setRoute(context.getString(R.string.route_post_carrinhos));
        client.setMethod("POST");
        client.setRequest(request);
        client.setHideProgress(true);
        client.execute();
    }

    private void receberRota() {
        iniciarOperacao(Operacao.BAIXANDO_ROTA);

        // Cart-only mode ends the sync right after sending. Each later download step repeats this
        // check, but this is the first one the chain reaches.
        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }
        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> iniciarOperacao(Operacao.IMPORTANDO_ROTA));
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                receberFormasPagamento();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof Municipio)) {
                return;
            }
            Municipio municipio = (Municipio) data;
            db.getCity().insertOrUpdate(municipio);
        });
        // The current number of local cities is sent with the route. The server receives it before
        // any city from this download is upserted.
        final int totalMunicipios = db.getCity().getCount();
        client.setRoute(context.getString(R.string.route_get_rota));
        client.setParams(this.usuario.getRota(), totalMunicipios);
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberFormasPagamento() {
        iniciarOperacao(Operacao.BAIXANDO_FORMAS_DE_PAGAMENTO);

        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }
        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_FORMAS_DE_PAGAMENTO);
            // Payment forms are always fully replaced: all are deleted and each received one is
            // inserted.
            db.getPaymentForm().deleteAll();
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                receberClientes();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof FormaPagamento)) {
                return;
            }
            FormaPagamento pagamento = (FormaPagamento) data;
            db.getPaymentForm().insert(pagamento);
        });
        client.setRoute(context.getString(R.string.route_get_forma_pagamento));
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberClientes() {
        iniciarOperacao(Operacao.BAIXANDO_CLIENTES);

        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }

        // A full import happens when it is forced or when this run's captured date is the base
        // date. It empties the customer table first and then inserts plainly; otherwise each
        // record is upserted.
        boolean fullImport = this.forcarAtualizacaoCompleta ||
                this.dataUltimaAtualizacao.equals(DATA_ATUALIZACAO_BASE);
        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_CLIENTES);
            if (fullImport) {
                db.getCustomer().deleteAll();
            }
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                receberProdutos();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof ViewCliente)) {
                return;
            }
            ViewCliente cliente = (ViewCliente) data;
            if (fullImport) {
                db.getCustomer().insert(cliente);
            } else {
                db.getCustomer().insertOrUpdate(cliente);
            }
        });
        client.setRoute(context.getString(R.string.route_get_cliente));
        // The captured date is sent so the server can return only records changed since then. On a
        // full import, that date is the base date.
        client.setParams(this.usuario.getRota(),
                dataUltimaAtualizacao,
                EmpresaHelper.parse(this.empresas).toLowerCase());
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberProdutos() {
        iniciarOperacao(Operacao.BAIXANDO_PRODUTOS);

        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }

        boolean fullImport = this.forcarAtualizacaoCompleta ||
                this.dataUltimaAtualizacao.equals(DATA_ATUALIZACAO_BASE);

        // This static is set for every ViewProdutoAtacado before the products are loaded, so it
        // affects all code that reads it and not just this import.
        ViewProdutoAtacado.PERC_INCREASE = 1.0;

        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_PRODUTOS);
            if (fullImport) {
                db.getProduct().deleteAll();
            }
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                receberPromocoes();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof ViewProdutoAtacado)) {
                return;
            }
            ViewProdutoAtacado produto = (ViewProdutoAtacado) data;
            // Each product gets the time it was received here as its sync date.
            produto.setSyncDate(new Date());
            if (fullImport) {
                db.getProduct().insert(produto);
            } else {
                db.getProduct().insertOrUpdate(produto);
            }
        });
        client.setRoute(context.getString(R.string.route_get_sync_produto));
        // Products are requested by usuario.getFilo() rather than by route, together with the
        // captured date and the stores.
        client.setParams(usuario.getFilo(), dataUltimaAtualizacao,
                EmpresaHelper.parse(empresas).toLowerCase());
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberPromocoes() {
        iniciarOperacao(Operacao.BAIXANDO_PROMOCOES);

        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }
        boolean fullImport = this.forcarAtualizacaoCompleta ||
                this.dataUltimaAtualizacao.equals(DATA_ATUALIZACAO_BASE);

        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_PROMOCOES);
            if (fullImport) {
                db.getPromocao().deleteAll();
            }
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                receberCobrancas();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof Promocao)) {
                return;
            }
            Promocao promocao = (Promocao) data;
            if (fullImport) {
                db.getPromocao().insert(promocao);
            } else {
                db.getPromocao().insertOrUpdate(promocao);
            }
        });
        // No parameters are sent, so the full or incremental choice only changes how the
        // promotions are stored locally, not what is requested.
        client.setRoute(context.getString(R.string.route_get_promocao));
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberCobrancas() {
        iniciarOperacao(Operacao.BAIXANDO_COBRANCAS);

        if (this.enviarCarrinho) {
            this.concluirSincronia();
            return;
        }
        boolean fullImport = this.forcarAtualizacaoCompleta ||
                this.dataUltimaAtualizacao.equals(DATA_ATUALIZACAO_BASE);

        CustomClient client = new CustomClient(this.context);
        client.setOnBeforeListener(() -> {
            iniciarOperacao(Operacao.IMPORTANDO_COBRANCAS);
            if (fullImport) {
                db.getBilling().deleteAll();
            }
        });
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // After billings, the chain goes to images, which end the sync themselves whether
                // or not anything is downloaded.
                receberImagens();
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setOnProgressListener(p -> {
            publishProgress(p);
        });
        client.setOnDataListener((data) -> {
            if (!(data instanceof ViewCobranca)) {
                return;
            }
            ViewCobranca cobranca = (ViewCobranca) data;
            if (fullImport) {
                db.getBilling().insert(cobranca);
            } else {
                db.getBilling().insertOrUpdate(cobranca);
            }
        });
        client.setRoute(context.getString(R.string.route_get_cobranca));
        client.setParams(this.usuario.getRota(),
                dataUltimaAtualizacao,
                EmpresaHelper.parse(this.empresas).toLowerCase());
        client.setHideProgress(true);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    private void receberImagens() {
        iniciarOperacao(Operacao.BAIXANDO_IMAGENS);
        // With image download off, the sync ends here. imagensAtualizacao picks the update archive
        // instead of the full product archive.
        if (!this.baixarImagens) {
            this.concluirSincronia();
            return;
        }

        String zipFilename = this.context.getString(R.string.products_zip);
        if (this.imagensAtualizacao) {
            zipFilename = this.context.getString(R.string.update_zip);
        }
        String urlFile = this.context.getString(R.string.url_downloads_product_images) +
                zipFilename;

        // The archive goes into the public Downloads directory. If that directory is missing and
        // cannot be created, the error is reported and the sync stops.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists()) {
            if (!downloadDir.mkdirs()) {
                setErro(this.context.getString(R.string.txt_error_download));
                return;
            }
        }

        // A fresh unique name is used on every run, so the delete below only matters if a name
        // repeats.
        final String zipPath = downloadDir.getAbsolutePath() + "/" + Digest.getUniqueId() + ".zip";
        final File file = new File(zipPath);

        // Se o arquivo ja existe, remove antes de baixar
        if (file.exists()) {
            file.delete();
        }
        DownloadFile client = new DownloadFile(this.context);
        client.setOnResultListener(new DownloadFile.ResultListener() {
            @Override
            public void onSuccess(String msg) {
                // The archive is unpacked into the same Downloads directory it was saved to.
                descompactar(file.getAbsolutePath(), downloadDir.getAbsolutePath());
            }

            @Override
            public void onProgress(int percentage) {
                publishProgress(percentage);
            }

            @Override
            public void onError(String msg) {
                setErro(msg);
            }
        });
        client.setRemoteFilename(urlFile);
        client.setLocalFilename(file.getAbsolutePath());
        client.setHideProgress(true);
        client.execute();
    }

    private void descompactar(String zipPath, String downloadPath) {
        this.iniciarOperacao(Operacao.DESCOMPACTANDO_IMAGENS);
        Unziper unziper = new Unziper();
        unziper.setOnStatusListener(new Unziper.OnStatusListener() {
            @Override
            public void onCompleted() {
                // Reaching the end of the unzip is what completes a sync that downloads images. An
                // unzip error reports the exception message instead.
                concluirSincronia();
            }

            @Override
            public void onProgress(int progress) {
                publishProgress(progress);
            }

            @Override
            public void onError(Exception ex) {
                setErro(ex.getMessage());
            }
        });
        unziper.setZipFileName(zipPath);
        unziper.setUnzipPath(downloadPath);
        unziper.execute();
    }

    private void checkAppUpdated() {
        // A known remote config whose version is at or below the app's constant accepts the sync.
        // The last-update date then becomes now, except for cart-only or database-upload runs,
        // which did not refresh the data. A missing config or a newer version shows the
        // out-of-date message and resets the date to the base date, so the next sync does a full
        // import.
        if ((this.remoteConfig != null) && (this.remoteConfig.getVersaoApp() <= 312)) {
            if ((!this.enviarCarrinho) && (!this.enviarDB)) {
                this.config.setDateUpdated(new Date());
            }
            return;
        }
        this.util.showMessage(this.context.getString(R.string.out_of_date_version));
        Date date = Util.parseDate("yyyy-MM-dd", DATA_ATUALIZACAO_BASE, new Date());
        this.config.setDateUpdated(date);
    }

    private void concluirSincronia() {
        Operacao op = Operacao.SINCRONIA_CONCLUIDA_COM_SUCESSO;
        String info = "";
        // The sent total is appended only when a cart upload returned a positive total. Otherwise
        // the plain success label is used.
        if (this.totalCarrinhoEnviado != null) {
            if (this.totalCarrinhoEnviado.getTotal() > 0) {
                info = String.format(MENSAGEM_CONCLUSAO, this.totalCarrinhoEnviado.getTotal());
            }
        }
        this.iniciarOperacao(op, info);

        MessageUtil msg = new MessageUtil(this.context);
        msg.audioLongToast(SyncUtil.operacaoToString(op), this.config.isAudio());

        // This runs after the success toast, so an out-of-date warning appears after the success
        // message. It runs before onFinalizar, so the stored date is already updated when the
        // listener is told the sync is done.
        this.checkAppUpdated();

        if (this.onResultListener != null) {
            this.onResultListener.onFinalizar();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.onResultListener != null) {
            int progress = values[0];
            // Only the first value is used. Anything outside 0 to 100 is clamped to 100, so both
            // -5 and 150 show as 100.
            if ((values[0] < 0) || (values[0] > 100)) {
                progress = 100;
            }
            this.onResultListener.onProgresso(progress);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // This only starts the login request. Every later step is started from a client callback,
        // so returning null here does not mean the sync has finished.
        this.solicitarCredenciais();
        return null;
    }
}
