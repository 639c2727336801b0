/*
 * Signs the user in. entrar checks the fields and first tries the local user table. If that fails,
 * a user already stored means a wrong password; an unknown user is looked up on the server when
 * online. entrarOnline stores the returned user and stores, then repeats the local login, so a
 * password is always checked by the same local call. iniciarSessao saves the credentials and
 * replaces this screen with MainActivity. Every dangerous permission is requested on create.
 */
package br.com.jalmetra.euridessale;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.sollarix.libs.Digest;
import br.com.sollarix.libs.Permission;
import br.com.sollarix.model.UsuarioEmpresa;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.UsuarioRepresentante;
import br.com.sollarix.raccoon.AbstractRaccoonClient;
import br.com.sollarix.raccoon.CustomClient;
import br.com.sollarix.raccoon.RaccoonResponse;
import br.com.sollarix.raccoon.ResponseData;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.MessageUtil;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.sync.SyncThread;

import java.util.Arrays;
import java.util.List;

/**
 * Logs the representative in against the local user table. A user not stored yet (first run) is
 * fetched from the server first, the same way the sync login stores it.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * App version sent to the login route, as the sync does.
     */
    private static final int VERSAO_APP = 312;

    private EditText editUser;
    private EditText editPassword;
    private CheckBox chSavePassword;

    private Util util;
    private Config config;
    private DB db;
    private MessageUtil messageUtil;
    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        initGlobalVariables();
        initInterface();
        // Needs the Permission object that initGlobalVariables creates, so it must stay after that
        // call.
        permission.allowPermissions();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_login);
        toolbar.setTitle(getString(R.string.app_name).toUpperCase());
        toolbar.setSubtitle(R.string.title_activity_login);
        setSupportActionBar(toolbar);
    }

    private void initGlobalVariables() {
        util = new Util(this);
        config = new Config(this);
        db = new DB(this);
        messageUtil = new MessageUtil(this, findViewById(R.id.background_login));
        // Every dangerous permission the app uses, asked once here at the entry screen.
        List<String> permissions = Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        permission = new Permission(this, permissions);
    }

    private void initInterface() {
        editUser = findViewById(R.id.edit_user_login);
        editPassword = findViewById(R.id.edit_password_login);
        chSavePassword = findViewById(R.id.ch_save_password_login);
        Button btnLogin = findViewById(R.id.btn_login);

        // Prefills the last user. The password is prefilled only when the user chose to save it.
        editUser.setText(config.getDefaultUser());
        if (config.isSavePassword()) {
            editPassword.setText(config.getDefaultPassword());
            chSavePassword.setChecked(true);
        }

        btnLogin.setOnClickListener(v -> entrar());
    }

    private void entrar() {
        // The user is trimmed and upper-cased before every lookup and before it is stored. The
        // password is used exactly as typed.
        String user = editUser.getText().toString().trim().toUpperCase();
        String password = editPassword.getText().toString();

        if (user.isEmpty()) {
            editUser.setError(getString(R.string.error_field_required));
            editUser.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            editPassword.setError(getString(R.string.error_field_required));
            editPassword.requestFocus();
            return;
        }
        util.hideKeyboard();

        // Works offline because only the local table is read.
        UsuarioHelper usuario = db.getUser().login(user, password);
        if (usuario != null) {
            iniciarSessao(usuario, user, password);
            return;
        }

        // Offline login failed: a stored user means a wrong password, otherwise ask the server.
        UsuarioHelper busca = new UsuarioHelper();
        busca.setNome(user);
        // The lookup is by name only, so an existing row with a failed login can only mean a wrong
        // password.
        if (db.getUser().exists(busca)) {
            messageUtil.audioLongToast(getString(R.string.login_invalid), config.isAudio());
        } else if (!Util.isOnline(this)) {
            messageUtil.audioLongToast(getString(R.string.no_connection), config.isAudio());
        } else {
            entrarOnline(user, password);
        }
    }

    /**
     * Fetches the user and its stores from the server and stores them as the sync login does,
     * then logs in offline.
     */
    private void entrarOnline(final String user, final String password) {
        CustomClient client = new CustomClient(this);
        client.setOnResultListener(new AbstractRaccoonClient.ResultListener() {
            @Override
            public void onSuccess(RaccoonResponse response) {
                // The empty braces make anonymous subclasses, so the generic type argument is kept
                // in each subclass's declaration. The same response is read once as a single user
                // and once as a list of stores.
                UsuarioRepresentante representante =
                        new ResponseData<UsuarioRepresentante>(response) {
                        }.getSingle();
                List<UsuarioEmpresa> empresas =
                        new ResponseData<UsuarioEmpresa>(response) {
                        }.getList();

                // No user in the response is treated as bad credentials, and nothing is stored.
                if (representante == null) {
                    messageUtil.audioLongToast(getString(R.string.login_invalid), config.isAudio());
                    return;
                }

                // The user is stored before the stores, and the local login is retried only after
                // both, so the password check runs against the freshly stored row.
                db.getUser().sincronizar(representante);
                SyncThread.salvarEmpresas(db, config, representante, empresas);

                UsuarioHelper usuario = db.getUser().login(user, password);
                if (usuario != null) {
                    iniciarSessao(usuario, user, password);
                } else {
                    messageUtil.audioLongToast(getString(R.string.login_invalid), config.isAudio());
                }
            }

            @Override
            public void onError(String msg) {
                // Shows the client's own error text as it is.
                messageUtil.audioLongToast(msg, config.isAudio());
            }
        });
        client.setRoute(getString(R.string.route_get_login));
        // Sends the upper-cased user, the MD5 hex of the typed password and the app version
        // constant.
        client.setParams(user, Digest.getMD5(password), VERSAO_APP);
        client.setResponseDataToListEntity(true);
        client.execute();
    }

    /**
     * Saves the credentials (the plain password is what the sync reads) and opens the main screen.
     */
    private void iniciarSessao(UsuarioHelper usuario, String user, String password) {
        config.setDefaultUser(user);
        // Always saved, even when the checkbox is off. The checkbox only decides whether
        // initInterface prefills it next time.
        config.setDefaultPassword(password);
        config.setSavePassword(chSavePassword.isChecked());

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the logged-in user object under the key "USER".
        intent.putExtra("USER", usuario);
        startActivity(intent);
        // Finishing keeps the back key from returning to the login screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer goes to the Permission object, which asked for the whole list at once.
        permission.defaultResult(requestCode);
    }

    @Override
    protected void onDestroy() {
        // Closed before super, while this screen's database and message objects are still in use.
        db.close();
        messageUtil.shutdown();
        super.onDestroy();
    }
}
