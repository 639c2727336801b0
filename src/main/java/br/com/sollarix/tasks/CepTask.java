/*
 * Turns the body of a postal-code lookup into one Cep object and reports it to the listener with
 * the model name "municipio". After the base class dismisses the progress dialog, a null body, a
 * body with an "erro" key or any parse failure gives TAG_ERROR. Only a body holding all six
 * address keys gives TAG_SUCCESS.
 */
package br.com.sollarix.tasks;

import android.content.Context;
import android.util.Log;

import br.com.sollarix.model.Cep;

import org.json.JSONObject;

public class CepTask extends JSONTask {
    public static final String MODEL_NAME = "municipio";

    /**
     * The same instance goes to the listener in every outcome, so on TAG_ERROR it may be empty or
     * only partly filled.
     */
    private final Cep cep = new Cep();

    public CepTask(Context context, TaskResultListener taskResultListener) {
        super(context, taskResultListener);
    }

    @Override
    public void onPostExecute(final String response) {
        super.onPostExecute(response);

        if (response == null) {
            this.getTaskResultListener().afterExecute(cep, MODEL_NAME, TAG_ERROR);
        } else {
            try {
                JSONObject data = new JSONObject(response);

                // Only the presence of "erro" matters; its value is never read.
                if (!data.has("erro")) {
                    cep.setCep(data.getString("cep"));
                    cep.setLogradouro(data.getString("logradouro"));
                    cep.setComplemento(data.getString("complemento"));
                    cep.setBairro(data.getString("bairro"));
                    cep.setLocalidade(data.getString("localidade"));
                    cep.setUf(data.getString("uf"));

                    this.getTaskResultListener().afterExecute(cep, MODEL_NAME, TAG_SUCCESS);
                } else {
                    this.getTaskResultListener().afterExecute(cep, MODEL_NAME, TAG_ERROR);
                }
            } catch (Exception ex) {
                // Parse errors are logged and reported as TAG_ERROR.
                Log.i("meuLog", ex.getMessage());
                ex.printStackTrace();
                this.getTaskResultListener().afterExecute(cep, MODEL_NAME, TAG_ERROR);
            }
        }
    }
}
