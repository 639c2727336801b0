/*
 * Shows a searchable list of order headers, one cell per PedidoHeader with order id, client name,
 * state and city, date, time, total and note. The constructor stores the full list and starts the
 * visible list as the same reference. getFilter replaces the visible list with the rows whose
 * client name contains the query, and onBindViewHolder and getItemCount read only that visible
 * list. Each query filters the full list, so a new query starts from all rows rather than from the
 * previous result.
 */
package br.com.sollarix.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.sollarix.model.Cliente;
import br.com.sollarix.model.PedidoHeader;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import java.util.ArrayList;
import java.util.List;

public class FaltaAdapter extends RecyclerView.Adapter<FaltaAdapter.ViewHolder> implements Filterable {

    private final List<PedidoHeader> faltas;
    /**
     * Rows actually shown: either the full list itself or a new list built by the filter. This
     * adapter never copies the full list into it.
     */
    private List<PedidoHeader> filtered;

    public FaltaAdapter(List<PedidoHeader> faltas) {
        this.faltas = faltas;
        this.filtered = faltas;
    }

    public List<PedidoHeader> getFaltas() {
        return faltas;
    }

    /**
     * While a filter is applied, positions reported by the RecyclerView index this list, not
     * getFaltas.
     */
    public List<PedidoHeader> getFiltered() {
        return filtered;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_view_falta_list,
                viewGroup, false);

        return new FaltaAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Position i indexes the filtered list. The header joins order id and client name, e.g.
        // "PED.: 42 - " followed by the name.
        Cliente cliente = filtered.get(i).getCliente();

        String header = "PED.: " + filtered.get(i).getId() + " - " + cliente.getNome();
        String cliente_cidade = cliente.getUF() + " / " + cliente.getCidade();

        viewHolder.txtCliente.setText(header);
        viewHolder.txtCidade.setText(cliente_cidade);
        viewHolder.txtData.setText(Util.dateFormat("dd/MM/yyyy", filtered.get(i).getData()));
        viewHolder.txtHora.setText(Util.dateFormat("HH:mm:ss", filtered.get(i).getHora()));
        viewHolder.txtTotal.setText(Util.numberFormat("R$ #,##0.00", filtered.get(i).getTotal()));
        viewHolder.txtObservacao.setText(filtered.get(i).getObservacao());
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

                // Android's Filter runs this on a worker thread and hands the result to
                // publishResults on the main thread. The test is a case-insensitive substring
                // match, so query "silva" keeps a client named "João Silva".
                String query = charSequence.toString();
                List<PedidoHeader> result;

                if (query.isEmpty()) {
                    // An empty query returns the full list reference itself, so later changes to
                    // that list show through the adapter.
                    result = faltas;
                }
                else {
                    List<PedidoHeader> faltaFiltradas = new ArrayList<>();

                    for (PedidoHeader row : faltas) {

                        if (row.getCliente().getNome().toLowerCase().contains(query.toLowerCase())) {
                            faltaFiltradas.add(row);
                        }
                    }

                    result = faltaFiltradas;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and calling notifyDataSetChanged redraws every row, because no
                // per-item change is computed.
                filtered = (List<PedidoHeader>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCliente;
        private final TextView txtData;
        private final TextView txtHora;
        private final TextView txtTotal;
        private final TextView txtObservacao;
        private final TextView txtCidade;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCliente = itemView.findViewById(R.id.txt_customer_falta_list);
            txtCidade = itemView.findViewById(R.id.txt_cidade_falta_list);
            txtData = itemView.findViewById(R.id.txt_date_falta_list);
            txtHora = itemView.findViewById(R.id.txt_time_falta_list);
            txtTotal = itemView.findViewById(R.id.txt_total_falta_list);
            txtObservacao = itemView.findViewById(R.id.txt_status_observation_falta_list);
        }
    }
}
