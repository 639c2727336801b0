/*
 * Supplies the base address from the url_server string resource, through the context given to the
 * constructor, reading it again on every execute.
 */
package br.com.sollarix.raccoon;

import android.content.Context;

import br.com.jalmetra.euridessale.R;

/**
 * The app's client: routes are joined to the string resource url_server.
 */
public class CustomClient extends AbstractRaccoonClient {

    public CustomClient(Context context) {
        super(context);
    }

    @Override
    protected String getUrlServer() {
        return getContext().getString(R.string.url_server);
    }
}
