/*
 * Binds a list of ViewCliente records to RecyclerView rows built from cell_view_customer_list and
 * supports text search through Filterable. The adapter holds two lists: the full list given to the
 * constructor and a filtered view that starts as the same object. getItemCount and
 * onBindViewHolder read only the filtered list, and the Filter replaces it and calls
 * notifyDataSetChanged. The edit, call, WhatsApp and e-mail buttons appear only when
 * setOptions(true) was called before binding and the client's data allows the action. Each
 * ViewHolder forwards taps on those buttons, with the row position, to the shared
 * ListViewItemClickListener.
 */
package br.com.sollarix.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.sollarix.libs.ListViewItemClickListener;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClienteAdapter extends RecyclerView.Adapter<ClienteAdapter.ViewHolder> implements Filterable {

    // Variables
    private final List<ViewCliente> clientes;
    /**
     * The list actually displayed. It is the same object as clientes until a non-empty search
     * replaces it with a new list, so positions always refer to this list.
     */
    private List<ViewCliente> filtered;
    private final Context context;
    /**
     * Receives button taps from every row; each ViewHolder keeps it only through a WeakReference.
     */
    private final ListViewItemClickListener listener;
    /**
     * Read on every bind, so changing it affects only rows bound afterwards.
     */
    private boolean options;
    private final boolean online;

    /**
     * Constructor: ClienteAdapter
     * Define a populacao do adapter com base na lista recebida
     *
     * @param context  - Contexto da tela chamadora
     * @param clientes - lista com os dados
     * @param listener - listener de cliques nos botoes da celula
     */
    public ClienteAdapter(Context context, List<ViewCliente> clientes, boolean online, ListViewItemClickListener listener) {
        this.context = context;
        this.clientes = clientes;
        this.filtered = clientes;
        this.listener = listener;
        this.options = false;
        this.online = online;
    }

    public List<ViewCliente> getClientes() {
        return clientes;
    }

    public List<ViewCliente> getFiltered() {
        return filtered;
    }

    public boolean isOptions() {
        return options;
    }

    /**
     * Permite definir se o usuario visualizara os botoes de opcoes ou nao
     *
     * @param options - True(exibir) / False (nao exibir)
     */
    public void setOptions(boolean options) {
        // Only stores the flag; rows already on screen keep their buttons until the caller
        // triggers a rebind, for example with notifyDataSetChanged.
        this.options = options;
    }

    @Override
    public ClienteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_customer_list, parent, false);
        return new ClienteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Variaveis
        String cpfcnpj;
        String code;
        String cep;
        String address;
        double credito;
        boolean phone;
        boolean mail;

        // A phone counts as usable when the value returned by Util.getOnlyNumber is non-null and
        // at least 10 characters long. For example, 11 characters passes, while 9 fails and hides
        // the call and WhatsApp buttons below.
        phone = Util.getOnlyNumber(filtered.get(position).getTelefone()) != null && Util.getOnlyNumber(filtered.get(position).getTelefone()).length() >= 10;
        mail = filtered.get(position).getEmail() != null && filtered.get(position).getEmail().length() >= 5 && filtered.get(position).getEmail().contains("@");

        // The call button is made visible only on devices reporting FEATURE_TELEPHONY; the other
        // three buttons depend only on the options flag.
        if (isOptions()) {
            holder.btnEdit.setVisibility(View.VISIBLE);
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                holder.btnPhoneCall.setVisibility(View.VISIBLE);
            }
            holder.btnWhatsApp.setVisibility(View.VISIBLE);
            holder.btnEmail.setVisibility(View.VISIBLE);

        } else {
            holder.btnEdit.setVisibility(View.INVISIBLE);
            holder.btnPhoneCall.setVisibility(View.INVISIBLE);
            holder.btnWhatsApp.setVisibility(View.INVISIBLE);
            holder.btnEmail.setVisibility(View.INVISIBLE);
        }

        // Runs after the options block so that missing contact data wins. With options on and an
        // unusable phone, the call and WhatsApp buttons still end up INVISIBLE.
        if (!phone) {
            holder.btnPhoneCall.setVisibility(View.INVISIBLE);
            holder.btnWhatsApp.setVisibility(View.INVISIBLE);
        }
        if (!mail) {
            holder.btnEmail.setVisibility(View.INVISIBLE);
        }

        cpfcnpj = Util.getOnlyNumber(filtered.get(position).getCpfcnpj());
        if (cpfcnpj.length() == 11) {
            cpfcnpj = Util.printSocialCode(cpfcnpj);
        } else if (cpfcnpj.length() == 14) {
            cpfcnpj = Util.printCorporateCode(cpfcnpj);
        }
        code = "CPF/CNPJ: " + cpfcnpj;
        holder.code.setText(code);
        holder.name.setText(filtered.get(position).getNome());
        holder.fantasy.setText(filtered.get(position).getFantasia());
        holder.contact.setText(filtered.get(position).getContato());
        holder.proprietario.setText(filtered.get(position).getProprietario());
        // Address parts are joined with ", " here and with " / " for city and UF below; a null
        // part becomes the text "null" through string concatenation.
        address = filtered.get(position).getLogradouro() + ", " + filtered.get(position).getNumero();
        holder.street.setText(address);
        holder.block.setText(filtered.get(position).getBairro());
        address = filtered.get(position).getCidade() + " / " + filtered.get(position).getUF();
        holder.city.setText(address);

        // Only an 8-character value goes through printCep; any other length is shown unchanged.
        cep = Util.getOnlyNumber(filtered.get(position).getCep());
        if (cep.length() == 8) {
            cep = Util.printCep(cep);
        }
        holder.zipCode.setText(cep);
        holder.email.setText(filtered.get(position).getEmail());

        // The text is cleared in the else branch because a recycled holder would otherwise still
        // show the previous row's number.
        if (phone) {
            holder.phone.setText(Util.printPhone(filtered.get(position).getTelefone()));
        } else {
            holder.phone.setText("");
        }

        holder.payment.setText(filtered.get(position).getPagamento());
        credito = filtered.get(position).getCredito();
        // The balance is rendered with the pattern passed to Util.numberFormat, with two fixed
        // decimals.
        holder.credito.setText(Util.numberFormat("R$ #,###,##0.00", credito));

        // Both branches set the visibility because holders are reused; only a positive getCobranca
        // shows the bar.
        if(filtered.get(position).getCobranca()>0){
            holder.bar.setVisibility(View.VISIBLE);
        }else{
            holder.bar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // performFiltering runs on the Filter's worker thread, so it only builds a result
                // and does not touch the filtered field.
                String charString = charSequence.toString();
                List<ViewCliente> result;
                // An empty query restores the complete list by reference rather than by copy.
                if (charString.isEmpty()) {
                    result = clientes;
                } else {
                    ArrayList<ViewCliente> filteredList = new ArrayList<>();
                    for (ViewCliente client : clientes) {
                        // Case-insensitive substring match on nome, fantasia or cpfcnpj. For
                        // example, the query "silva" keeps a client named "Maria Silva".
                        if (client.getNome().toLowerCase().contains(charString.toLowerCase()) ||
                                client.getFantasia().toLowerCase().contains(charString.toLowerCase()) ||
                                client.getCpfcnpj().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(client);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // publishResults runs on the UI thread, which is where the displayed list can be
                // swapped and the view redrawn.
                filtered = (ArrayList<ViewCliente>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////////////
    ////////////// Trabalha os objetos da celula //////////////////////////////////////
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Cria uma referencia fraca ao objeto, garantindo que nao qera um memory leak
        private final WeakReference<ListViewItemClickListener> listenerRef;

        // Variaveis
        private final ImageButton btnEdit;
        private final ImageButton btnPhoneCall;
        private final ImageButton btnWhatsApp;
        private final ImageButton btnEmail;
        private final TextView name;
        private final TextView fantasy;
        private final TextView contact;
        private final TextView proprietario;
        private final TextView street;
        private final TextView block;
        private final TextView city;
        private final TextView zipCode;
        private final TextView email;
        private final TextView phone;
        private final TextView code;
        private final View bar;
        private final TextView payment;
        private final TextView credito;

        /**
         * Constructor: ViewHolder
         * Controi o viewholder com os elementos de tela que serao preenchidos
         *
         * @param view - objeto View da celula
         */
        public ViewHolder(View view) {
            super(view);
            // The non-static inner class reads the adapter's listener field directly and holds it
            // weakly.
            listenerRef = new WeakReference<>(listener);

            // Associa os objetos ao XML
            btnEdit = view.findViewById(R.id.btn_edit_customer_list);
            btnPhoneCall = view.findViewById(R.id.btn_phone_call_customer_list);
            btnWhatsApp = view.findViewById(R.id.btn_whatsapp_customer_list);
            btnEmail = view.findViewById(R.id.btn_email_customer_list);
            name = view.findViewById(R.id.txt_name_customer_list);
            fantasy = view.findViewById(R.id.txt_fantasy_customer_list);
            contact = view.findViewById(R.id.txt_contact_customer_list);
            proprietario = view.findViewById(R.id.txt_proprietario_customer_list);
            street = view.findViewById(R.id.txt_street_customer_list);
            block = view.findViewById(R.id.txt_block_customer_list);
            city = view.findViewById(R.id.txt_city_customer_list);
            zipCode = view.findViewById(R.id.txt_zipcode_customer_list);
            email = view.findViewById(R.id.txt_email_customer_list);
            phone = view.findViewById(R.id.txt_phone_customer_list);
            code = view.findViewById(R.id.txt_code_customer_list);
            bar = view.findViewById(R.id.bar_vertical_customer_list);
            payment = view.findViewById(R.id.txt_payment_form_customer_list);
            credito = view.findViewById(R.id.txt_credito_cliente_list);

            // Define o click listener
            btnEdit.setOnClickListener(this);
            btnPhoneCall.setOnClickListener(this);
            btnWhatsApp.setOnClickListener(this);
            btnEmail.setOnClickListener(this);

        }

        /**
         * Retorna um evento de click para a celula acionada
         *
         * @param view - objeto recebido pelo click do usuario
         */
        @Override
        public void onClick(View view) {
            // getAdapterPosition is an index into the current filtered list, so the listener must
            // look the client up in getFiltered(), not in getClientes().
            listenerRef.get().onPositionClicked(view, getAdapterPosition());
        }

    }


}
