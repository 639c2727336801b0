package br.com.sollarix.tasks;

import android.content.Context;

import br.com.sollarix.model.ViewCliente;

import org.json.JSONObject;

/**
 * Parses a client registration lookup and fills a ViewCliente for the listener.
 */
public class RegistroTask extends JSONTask {
    public static final String MODEL_NAME = "registro";

    private final ViewCliente cliente = new ViewCliente();

    public RegistroTask(Context context, TaskResultListener taskResultListener) {
        super(context, taskResultListener);
    }

    @Override
    public void onPostExecute(final String response) {
        super.onPostExecute(response);

        // A null response means the request itself failed. The listener receives an empty
        // ViewCliente with TAG_ERROR.
        if (response == null) {
            this.getTaskResultListener().afterExecute(cliente, MODEL_NAME, TAG_ERROR);
        } else {
            try {
                final JSONObject data = new JSONObject(response);

                // getString throws if "status" is missing, and that case ends in the catch below,
                // which reports TAG_ERROR too. Any status other than "OK" is reported as TAG_ERROR.
                if (data.getString("status").equals("OK")) {
                    // All of these keys are required; one missing key aborts the whole fill and
                    // ends in TAG_ERROR.
                    cliente.setNome(data.getString("nome"));
                    cliente.setFantasia(data.getString("fantasia"));
                    cliente.setCpfcnpj(data.getString("cnpj"));
                    cliente.setCep(data.getString("cep"));
                    cliente.setLogradouro(data.getString("logradouro"));
                    cliente.setComplemento(data.getString("complemento"));
                    cliente.setBairro(data.getString("bairro"));
                    cliente.setCidade(data.getString("municipio"));
                    cliente.setUF(data.getString("uf"));
                    cliente.setNumero(data.getString("numero"));
                    cliente.setTelefone(data.getString("telefone"));
                    cliente.setEmail(data.getString("email"));

                    this.getTaskResultListener().afterExecute(cliente, MODEL_NAME, TAG_SUCCESS);
                } else {
                    this.getTaskResultListener().afterExecute(cliente, MODEL_NAME, TAG_ERROR);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.getTaskResultListener().afterExecute(cliente, MODEL_NAME, TAG_ERROR);
            }
        }

    }
}
