/*
 * Checks under Robolectric that RepresentanteDAO.sincronizar keeps one stored user across repeated
 * server answers, overwriting password and route, and that login then accepts only the newest
 * password. The helper builds the server's answer as nested model objects, with the password
 * already hashed.
 */
package br.com.sollarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.sollarix.libs.Digest;
import br.com.sollarix.model.FuncaoUsuario;
import br.com.sollarix.model.Pessoa;
import br.com.sollarix.model.Usuario;
import br.com.sollarix.model.UsuarioRepresentante;

/**
 * The stored user as the server's login answer keeps it up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class RepresentanteDAOTest {

    @Test
    public void aSecondSyncUpdatesTheOneStoredUser() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        RepresentanteDAO dao = new RepresentanteDAO(helper);
        // the server's name is not all upper case; the second answer has a new password and route
        dao.sincronizar(representante("Joao", "1234", "PB"));
        dao.sincronizar(representante("Joao", "4321", "PB;PE"));

        // A second sync of the same user replaces the row instead of adding one.
        assertEquals(1, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), RepresentanteDAO.TABLE));
        // login gets the plain text while sincronizar stored its MD5, and the lower-case "joao"
        // finds the user synced as "Joao"; the old password now gives null.
        assertNull(dao.login("joao", "1234"));
        assertEquals("PB;PE", dao.login("joao", "4321").getRota());
        helper.close();
    }

    private static UsuarioRepresentante representante(String nome, String senha, String rota) {
        FuncaoUsuario funcao = new FuncaoUsuario();
        funcao.setNome("REPRESENTANTE");
        Pessoa pessoa = new Pessoa();
        pessoa.setNome("JOAO DA SILVA");
        Usuario usuario = new Usuario();
        usuario.setNome(nome);
        // Hashed here, since the server's answer carries the MD5 and not the password itself.
        usuario.setSenha(Digest.getMD5(senha));
        usuario.setFuncao(funcao);
        usuario.setPessoa(pessoa);
        UsuarioRepresentante representante = new UsuarioRepresentante();
        representante.setUsuario(usuario);
        representante.setRepresentante(7);
        representante.setRota(rota);
        representante.setFilo("T");
        return representante;
    }
}
