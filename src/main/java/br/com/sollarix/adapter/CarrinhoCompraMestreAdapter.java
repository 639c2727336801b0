/*
 * Shows one RecyclerView row per shopping cart with client document, name, date, company, city and
 * state, status, total and payment, and filters the rows by client name. The caller's list is kept
 * in carrinhos and the rows read from filtered, which starts as the same list and is replaced by
 * each published filter result before a full refresh. The status text is coloured by comparing it
 * with the StatusCarrinho string forms: sent is blue, closed uses the accent colour and every
 * other value is orange. Rows have no click handling here.
 */
package br.com.sollarix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.sollarix.model.CarrinhoCompraMestre;
import br.com.sollarix.types.StatusCarrinho;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarrinhoCompraMestreAdapter extends RecyclerView.Adapter<CarrinhoCompraMestreAdapter.ViewHolder> implements Filterable {

    private final Context context;
    /**
     * Full list the filter always searches; it is the caller's list, not a copy.
     */
    private final List<CarrinhoCompraMestre> carrinhos;
    /**
     * List the rows are bound from, and whose indices are the adapter positions.
     */
    private List<CarrinhoCompraMestre> filtered;

    public List<CarrinhoCompraMestre> getFiltered() {
        return filtered;
    }

    public List<CarrinhoCompraMestre> getCarrinhos() {
        return carrinhos;
    }

    public CarrinhoCompraMestreAdapter(Context context, List<CarrinhoCompraMestre> carrinhos) {
        this.context = context;
        this.carrinhos = carrinhos;
        this.filtered = carrinhos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_shop_cart, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.code.setText("CPF/CNPJ: " + filtered.get(position).getCpfcnpj());
        holder.name.setText(filtered.get(position).getCliente());
        holder.date.setText(filtered.get(position).getData());
        holder.enterprise.setText(filtered.get(position).getEmpresa());
        // City and state are joined with " / ", for example "Recife / PE".
        holder.local.setText(filtered.get(position).getCidade() + " / " + filtered.get(position).getUF());
        holder.status.setText(filtered.get(position).getStatus());
        // Each status ends in exactly one branch, so a recycled row always has its colour reset;
        // open or unknown statuses fall through to orange.
        if (filtered.get(position).getStatus().equals(StatusCarrinho.ENVIADO.toString())) {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, android.R.color.holo_blue_dark);
            holder.status.setTextColor(cs);
        }
        else if (filtered.get(position).getStatus().equals(StatusCarrinho.FECHADO.toString())) {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, R.color.colorAccent);
            holder.status.setTextColor(cs);
        } else {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, android.R.color.holo_orange_dark);
            holder.status.setTextColor(cs);
        }
        // Two fixed decimals with grouping; separators follow the default locale.
        DecimalFormat df = new DecimalFormat("R$ #,##0.00");
        holder.total.setText(df.format(filtered.get(position).getTotal()));
        holder.payment.setText(filtered.get(position).getPagamento());
    }

    @Override
    public int getItemCount() {
        // Counted from filtered, so only matching carts are shown after a search.
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<CarrinhoCompraMestre> result;
                if (charString.isEmpty()) {
                    // An empty query restores the full list object itself.
                    result = carrinhos;
                } else {
                    ArrayList<CarrinhoCompraMestre> filteredList = new ArrayList<>();
                    for (CarrinhoCompraMestre carrinho : carrinhos) {
                        // Case-insensitive substring match on the client name only; document, city
                        // and company are not searched.
                        if (carrinho.getCliente().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(carrinho);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread, so the list swap and the refresh happen
                // together there.
                filtered = (ArrayList<CarrinhoCompraMestre>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Static because binding needs no adapter state; it only caches the eight text views of a row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView code;
        private final TextView name;
        private final TextView date;
        private final TextView enterprise;
        private final TextView local;
        private final TextView status;
        private final TextView total;
        private final TextView payment;

        public ViewHolder(View view) {
            super(view);
            code = view.findViewById(R.id.txt_code_shopcart);
            name = view.findViewById(R.id.txt_name_shopcart);
            date = view.findViewById(R.id.txt_date_shopcart);
            enterprise = view.findViewById(R.id.txt_enterprise_shopcart);
            local = view.findViewById(R.id.txt_local_shopcart);
            status = view.findViewById(R.id.txt_status_shopcart);
            total = view.findViewById(R.id.txt_total_shopcart);
            payment = view.findViewById(R.id.txt_payment_shopcart);
        }
    }
}
