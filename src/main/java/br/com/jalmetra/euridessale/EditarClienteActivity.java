/*
 * Edits or creates one customer record, shown in the form fields and held in `cliente`. `cliente`
 * comes from the launching Intent; null means a new customer, and the city and UF fields are then
 * seeded from the "CITY" and "UF" extras. Two buttons query remote services, one by CPF/CNPJ and
 * one by CEP, and copy the returned fields into the form. The toolbar save item runs isValid,
 * which checks the required fields and the CPF/CNPJ check digits. salvarCliente then writes
 * through the local DB, shows a message and, after a delay, returns RESULT_OK to the caller and
 * closes.
 */
package br.com.jalmetra.euridessale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import br.com.sollarix.model.Cep;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;
import br.com.sollarix.tasks.CepTask;
import br.com.sollarix.tasks.JSONTask;
import br.com.sollarix.tasks.RegistroTask;
import br.com.sollarix.util.MaskEditUtil;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditarClienteActivity extends AppCompatActivity {

    /**
     * Var Interface
     */
    private EditText txtCpfcnpj;
    private EditText txtNome;
    private EditText txtFantasia;
    private EditText txtContato;
    private EditText txtProprietario;
    private EditText txtLogradouro;
    private EditText txtNumero;
    private EditText txtBairro;
    private EditText txtCidade;
    private EditText txtCep;
    private EditText txtUf;
    private EditText txtEmail;
    private EditText txtTelefone;
    private EditText txtComplemento;
    private EditText txtIe;

    /**
     * Var Serializable
     */
    private ViewCliente cliente;
    /**
     * Read from the "ENTERPRISES" extra in initGlobalVariables.
     */
    private List<EmpresaHelper> empresas;
    /**
     * Defaults that clearEdits puts into the UF and city fields when no customer was passed in.
     */
    private String selectedUF;
    private String selectedCity;

    /**
     * Var Util
     */
    private MessageUtil messageUtil;
    private Util util;
    private Config config;
    /**
     * Delay in milliseconds between the save message and closing the screen, parsed from a string
     * resource; a non-numeric resource makes Integer.parseInt throw during onCreate.
     */
    private int timerInterval;

    /**
     * Var Db
     */
    private DB db;

    /**
     * Msg
     */
    private String campoObrigatorio;
    /**
     * Loaded once so that every failing branch of isValid reuses the same error texts.
     */
    private String cpfcnpjInvalido;

    /**
     * Inicialização da Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);

        // Order matters: initInterface reads `cliente`, `selectedCity` and `selectedUF`, which
        // initGlobalVariables sets, and MessageUtil needs the view from setContentView.
        initToolbar();
        initGlobalVariables();
        initInterface();
    }

    /**
     * Inicialização da ToolBar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_customer_edit);
        toolbar.setTitle(getString(R.string.title_activity_customer_edit));
        setSupportActionBar(toolbar);
        // Closes without calling setResult, so the caller receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener((view)->{
            finish();
        });
    }

    /**
     * Instância todas as variaveis globais e recebe as informações repassadas de outras Activity
     */
    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        db = new DB(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_customer_edit));
        // A missing "CUSTOMER" extra leaves `cliente` null, which selects new-customer mode both
        // here and in salvarCliente.
        cliente = (ViewCliente) getIntent().getSerializableExtra("CUSTOMER");
        empresas = (ArrayList<EmpresaHelper>) getIntent().getSerializableExtra("ENTERPRISES");
        selectedUF = getIntent().getStringExtra("UF");
        selectedCity = getIntent().getStringExtra("CITY");
        timerInterval = Integer.parseInt(getString(R.string.timer_interval));
        campoObrigatorio = getString(R.string.error_field_required);
        cpfcnpjInvalido = getString(R.string.cpf_cnpj_invalido);
    }

    /**
     * Inicialização do Activity Interface
     */
    private void initInterface() {
        txtCpfcnpj = findViewById(R.id.edit_code_customer);
        txtNome = findViewById(R.id.edit_name_customer);
        txtFantasia = findViewById(R.id.edit_fantasy_customer);
        txtContato = findViewById(R.id.edit_contact_customer);
        txtProprietario = findViewById(R.id.edit_proprietario_customer);
        txtLogradouro = findViewById(R.id.edit_address_customer);
        txtNumero = findViewById(R.id.edit_number_customer);
        txtBairro = findViewById(R.id.edit_block_customer);
        txtCidade = findViewById(R.id.edit_city_customer);
        txtCep = findViewById(R.id.edit_zipcode_customer);
        txtUf = findViewById(R.id.edit_uf_customer);
        txtEmail = findViewById(R.id.edit_email_customer);
        txtTelefone = findViewById(R.id.edit_phone_customer);
        txtComplemento = findViewById(R.id.edit_complement_customer);
        txtIe = findViewById(R.id.edit_ie_customer);

        // Fields are filled before the text watchers below are attached.
        if (cliente == null) clearEdits();
        else setEdits();

        Button btnBuscarCnpj = findViewById(R.id.btn_search_code_customer_edit);
        btnBuscarCnpj.setOnClickListener((view) -> {
            buscarCNPJ();
        });

        Button btnBuscarCep = findViewById(R.id.btn_search_zipcode_customer_edit);
        btnBuscarCep.setOnClickListener((view) -> {
            buscarCEP();
        });

        /** Mascaras dos campos */
        txtCpfcnpj.addTextChangedListener(MaskEditUtil.altMask(txtCpfcnpj, MaskEditUtil.FORMAT_SOCIAL_CODE,
                MaskEditUtil.FORMAT_CORPORATE_CODE, 14));
        // Because the watchers are added only after setEdits or clearEdits, the initial values are
        // formatted by the Util print helpers instead. Text set later by the lookup callbacks does
        // pass through these masks.
        txtTelefone.addTextChangedListener(MaskEditUtil.altMask(txtTelefone, MaskEditUtil.FORMAT_PHONE,
                MaskEditUtil.FORMAT_CELLPHONE, 13));
        txtCep.addTextChangedListener(MaskEditUtil.mask(txtCep, MaskEditUtil.FORMAT_ZIPCODE));
    }

    /**
     * Preenche os campos de acordo com o retornado pelo servidor
     */
    private void buscarCNPJ() {
        // Without a connection the lookup stops at the toast and the form is left untouched.
        if (!util.isOnline(this)) {
            messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
            return;
        }
        // An empty document field makes the button do nothing, with no message.
        if (txtCpfcnpj.getText() != null && !txtCpfcnpj.getText().toString().isEmpty()) {
            String route = getString(R.string.route_get_buscar_cnpj);
            // The digits from the field are substituted into the route resource with
            // String.format, so that resource must contain a format specifier.
            String cnpj = Util.getOnlyNumber(txtCpfcnpj.getText().toString());

            // The callback runs when the task completes; a non-error result is cast to
            // ViewCliente.
            new RegistroTask(this, (result, routeName, responseTag) -> {
                // Only TAG_ERROR is handled as failure here. Any other tag falls through to the
                // result checks.
                if (responseTag == JSONTask.TAG_ERROR) {
                    messageUtil.audioLongToast(getString(R.string.registration_error), config.isAudio());
                    return;
                }
                ViewCliente registro = (ViewCliente) result;
                // A missing record or a blank name counts as a failed lookup and leaves every
                // field as it was.
                if (registro == null || registro.getNome() == null || registro.getNome().isEmpty()) {
                    messageUtil.audioLongToast(getString(R.string.registration_error), config.isAudio());
                    return;
                }

                // Overwrites the address, name and contact fields; contato, proprietário, IE and
                // the document number itself keep whatever the user typed.
                txtNome.setText(Util.setValidString(registro.getNome().toUpperCase()));
                txtFantasia.setText(Util.setValidString(registro.getFantasia().toUpperCase()));
                // Bare digits are set so the CEP mask watcher formats them.
                txtCep.setText(Util.getOnlyNumber(registro.getCep()));
                txtLogradouro.setText(Util.setValidString(registro.getLogradouro().toUpperCase()));
                txtComplemento.setText(Util.setValidString(registro.getComplemento().toUpperCase()));
                txtCidade.setText(Util.setValidString(registro.getCidade().toUpperCase()));
                txtBairro.setText(Util.setValidString(registro.getBairro().toUpperCase()));
                // UF and numero are set without Util.setValidString, unlike the other text fields.
                txtUf.setText(registro.getUF().toUpperCase());
                txtNumero.setText(registro.getNumero());
                // Bare digits too, as the CEP: the registry's "(83) 3421-5566" would otherwise
                // pick the mobile mask.
                txtTelefone.setText(Util.getOnlyNumber(registro.getTelefone()));
                txtEmail.setText(registro.getEmail().toUpperCase());
            }).execute(String.format(route, cnpj));
        }
    }

    /**
     * Preenche os campos de acordo com o retornado pelo servidor
     */
    private void buscarCEP() {
        // Offline check and empty-field check behave the same as in buscarCNPJ.
        if (!util.isOnline(this)) {
            messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
            return;
        }
        if (txtCep.getText() != null && !txtCep.getText().toString().isEmpty()) {
            String route = getString(R.string.route_get_buscar_cep);
            String cep = Util.getOnlyNumber(txtCep.getText().toString());

            // Only the address fields are filled from the CEP result; numero, telefone and the
            // others are left as typed.
            new CepTask(this, (result, routeName, responseTag) -> {
                if (responseTag == JSONTask.TAG_ERROR) {
                    messageUtil.audioLongToast(getString(R.string.zipcode_error), config.isAudio());
                    return;
                }
                Cep endereco = (Cep) result;
                txtLogradouro.setText(Util.setValidString(endereco.getLogradouro().toUpperCase()));
                txtCidade.setText(Util.setValidString(endereco.getLocalidade().toUpperCase()));
                txtBairro.setText(Util.setValidString(endereco.getBairro().toUpperCase()));
                txtComplemento.setText(Util.setValidString(endereco.getComplemento().toUpperCase()));
                txtUf.setText(endereco.getUf().toUpperCase());
            }).execute(String.format(route, cep));
        }
    }

    /**
     * Metodo para limpar os campos
     */
    private void clearEdits() {
        // New-customer mode: the document field is editable and blank. City and UF come from the
        // launch extras, and if those extras are absent the null text shows as empty.
        txtCpfcnpj.setEnabled(true);
        txtCpfcnpj.setText("");
        txtNome.setText("");
        txtFantasia.setText("");
        txtContato.setText("");
        txtProprietario.setText("");
        txtLogradouro.setText("");
        txtNumero.setText("");
        txtBairro.setText("");
        txtCidade.setText(selectedCity);
        txtCep.setText("");
        txtUf.setText(selectedUF);
        txtEmail.setText("");
        txtTelefone.setText("");
        txtComplemento.setText("");
        txtIe.setText("");
    }

    /**
     * Preenche os campos com os dados do cliente recebido
     */
    private void setEdits() {
        // The document field stays editable in edit mode as well.
        txtCpfcnpj.setEnabled(true);

        // The digit count picks the display format: 11 digits use the CPF layout, 14 use the CNPJ
        // layout, and any other length is shown as bare digits.
        String cpfcnpj = Util.getOnlyNumber(cliente.getCpfcnpj());
        if (cpfcnpj.length() == 11) cpfcnpj = Util.printSocialCode(cpfcnpj);
        else if (cpfcnpj.length() == 14) cpfcnpj = Util.printCorporateCode(cpfcnpj);
        txtCpfcnpj.setText(cpfcnpj);

        txtNome.setText(cliente.getNome().toUpperCase());
        txtFantasia.setText(cliente.getFantasia().toUpperCase());
        txtContato.setText(cliente.getContato().toUpperCase());
        txtProprietario.setText(cliente.getProprietario().toUpperCase());
        txtLogradouro.setText(cliente.getLogradouro().toUpperCase());
        txtNumero.setText(cliente.getNumero().toUpperCase());
        txtBairro.setText(cliente.getBairro().toUpperCase());
        txtCidade.setText(cliente.getCidade().toUpperCase());

        // CEP and phone are formatted here by the Util print helpers because the mask watchers are
        // not yet attached.
        String cep = Util.printCep(Util.getOnlyNumber(cliente.getCep()));
        txtCep.setText(cep);

        txtUf.setText(cliente.getUF().toUpperCase());
        // Email is the only field lowercased; the other text fields are shown in uppercase.
        txtEmail.setText(cliente.getEmail().toLowerCase());

        String telefone = Util.printPhone(Util.getOnlyNumber(cliente.getTelefone()));
        txtTelefone.setText(telefone);

        txtComplemento.setText(cliente.getComplemento().toUpperCase());
        // IE is shown as bare digits.
        txtIe.setText(Util.getOnlyNumber(cliente.getIe()));
    }

    /**
     * Validar campos ao salvar o cliente
     */
    private boolean isValid() {
        // Clears errors from the previous attempt so only the current failure is marked.
        txtCpfcnpj.setError(null);
        txtNome.setError(null);
        txtLogradouro.setError(null);
        txtBairro.setError(null);
        txtCidade.setError(null);
        txtCep.setError(null);
        txtUf.setError(null);
        txtTelefone.setError(null);

        // Stops at the first empty field in this order: CPF/CNPJ, nome, logradouro, bairro,
        // cidade, CEP, UF, telefone. Fantasia, contato, proprietário, número, complemento, email
        // and IE may be empty. The check is isEmpty on the raw text, so a field holding only
        // spaces passes.
        if (txtCpfcnpj.getText().toString().isEmpty()) {
            txtCpfcnpj.setError(campoObrigatorio);
            txtCpfcnpj.requestFocus();
            return false;
        } else if (txtNome.getText().toString().isEmpty()) {
            txtNome.setError(campoObrigatorio);
            txtNome.requestFocus();
            return false;
        } else if (txtLogradouro.getText().toString().isEmpty()) {
            txtLogradouro.setError(campoObrigatorio);
            txtLogradouro.requestFocus();
            return false;
        } else if (txtBairro.getText().toString().isEmpty()) {
            txtBairro.setError(campoObrigatorio);
            txtBairro.requestFocus();
            return false;
        } else if (txtCidade.getText().toString().isEmpty()) {
            txtCidade.setError(campoObrigatorio);
            txtCidade.requestFocus();
            return false;
        } else if (txtCep.getText().toString().isEmpty()) {
            txtCep.setError(campoObrigatorio);
            txtCep.requestFocus();
            return false;
        } else if (txtUf.getText().toString().isEmpty()) {
            txtUf.setError(campoObrigatorio);
            txtUf.requestFocus();
            return false;
        } else if (txtTelefone.getText().toString().isEmpty()) {
            txtTelefone.setError(campoObrigatorio);
            txtTelefone.requestFocus();
            return false;
        }

        // Length is checked on digits only, so punctuation from the mask does not count. A value
        // with 12 digits is rejected here before any check-digit test.
        String code = Util.getOnlyNumber(txtCpfcnpj.getText().toString());
        if (code.length() != 11 && code.length() != 14) {
            txtCpfcnpj.setError(cpfcnpjInvalido);
            txtCpfcnpj.requestFocus();
            return false;
        }

        // An 11-digit value is validated as a CPF and a 14-digit value as a CNPJ.
        if (code.length() == 11 && !Util.isValidSocialCode(code)) {
            txtCpfcnpj.setError(cpfcnpjInvalido);
            txtCpfcnpj.requestFocus();
            return false;
        } else if (code.length() == 14 && !Util.isValidCorporateCode(code)) {
            txtCpfcnpj.setError(cpfcnpjInvalido);
            txtCpfcnpj.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Salvar o cliente
     */
    private void salvarCliente() {
        // On failure isValid has already marked and focused the offending field.
        if(!isValid()) return;

        String code = Util.getOnlyNumber(txtCpfcnpj.getText().toString());

        // For a new customer the digit-only document is checked for a duplicate first. On a
        // duplicate, `cliente` stays null, so a later save repeats the check.
        if (cliente == null) {
            if (db.getCustomer().exists(code)) {
                messageUtil.audioLongToast(getString(R.string.cliente_existe), config.isAudio());
                return;
            }
            // A fresh ViewCliente with id 0 is created only after the duplicate check passes; an
            // edited customer keeps its existing id.
            cliente = new ViewCliente();
            cliente.setId(0);
        }

        // Stored forms: the document, CEP and phone as digits only, text fields uppercased through
        // setValidString, email lowercased, and IE and número as typed.
        cliente.setCpfcnpj(code);
        cliente.setNome(Util.setValidString(txtNome.getText().toString().toUpperCase()));
        cliente.setFantasia(Util.setValidString(txtFantasia.getText().toString().toUpperCase()));
        cliente.setContato(Util.setValidString(txtContato.getText().toString().toUpperCase()));
        cliente.setProprietario(Util.setValidString(txtProprietario.getText().toString().toUpperCase()));
        cliente.setLogradouro(Util.setValidString(txtLogradouro.getText().toString().toUpperCase()));
        cliente.setIe(txtIe.getText().toString());
        cliente.setNumero(txtNumero.getText().toString());
        cliente.setBairro(Util.setValidString(txtBairro.getText().toString().toUpperCase()));
        cliente.setCidade(Util.setValidString(txtCidade.getText().toString().toUpperCase()));
        cliente.setCep(Util.getOnlyNumber(txtCep.getText().toString()));
        cliente.setUF(txtUf.getText().toString().toUpperCase());
        cliente.setComplemento(Util.setValidString(txtComplemento.getText().toString().toUpperCase()));
        cliente.setEmail(txtEmail.getText().toString().toLowerCase());
        cliente.setTelefone(Util.getOnlyNumber(txtTelefone.getText().toString()));
        // Every save marks the record active and sets atualizar to 1.
        cliente.setAtivo("S");
        cliente.setAtualizar(1);

        // A result of zero or less is treated as failure, and the screen stays open for another
        // attempt.
        if(db.getCustomer().insertOrUpdate(cliente) <= 0) {
            messageUtil.audioLongToast(getString(R.string.customer_update_error), config.isAudio());
            return;
        }

        messageUtil.audioLongToast(getString(R.string.customer_update_success), config.isAudio());
        // The close runs on the Timer's own thread after timerInterval milliseconds, giving the
        // success message time to show before finish.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                returnIntent();
                finish();
            }
        }, timerInterval);
    }

    /**
     * Retornando e atualizando a lista de clientes
     */
    private void returnIntent() {
        // Hands back UPDATE_DATA and the saved customer's digit-only CPF/CNPJ in the result Intent
        // for the launching activity.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("UPDATE_DATA", true);
        returnIntent.putExtra("CUSTOMER_CODE", cliente.getCpfcnpj());
        setResult(RESULT_OK,returnIntent);
    }

    /**
     * Inicialização do menu da tela
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action is wired here, so salvarCliente runs only from this menu item.
        getMenuInflater().inflate(R.menu.customer_edit, menu);

        MenuItem saveCustomerMenu = menu.findItem(R.id.action_save_customer_edit);
        saveCustomerMenu.setOnMenuItemClickListener((action)->{
            salvarCliente();
            return true;
        });

        return true;
    }
}
