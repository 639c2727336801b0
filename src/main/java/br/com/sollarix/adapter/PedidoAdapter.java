/*
 * Shows a searchable list of orders with id and client, date, time, total, commission, a status
 * note and four stage icons for analysis, picking, loading and delivery. The status string sets
 * the commission text and whether each stage icon shows complete, in progress or failed. The full
 * list and the visible list start as the same reference. The filter narrows the visible list by
 * client name, and binding and counting read only the visible list.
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
import android.widget.ImageView;
import android.widget.TextView;

import br.com.sollarix.model.ViewPedido;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PedidoAdapter extends RecyclerView.Adapter<PedidoAdapter.ViewHolder> implements Filterable {

    private final List<ViewPedido> orders;
    /**
     * Visible rows; publishResults replaces this reference, and the adapter does not modify the
     * list in place.
     */
    private List<ViewPedido> filtered;

    public PedidoAdapter(List<ViewPedido> orders) {
        this.orders = orders;
        this.filtered = orders;
    }

    public List<ViewPedido> getOrders() {
        return orders;
    }

    public List<ViewPedido> getFiltered() {
        return filtered;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_view_order_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        String header = "PED.: " + filtered.get(i).getId() + " - " + filtered.get(i).getCliente();
        viewHolder.txtCliente.setText(header);
        viewHolder.txtData.setText(Util.dateFormat("dd/MM/yyyy", filtered.get(i).getData()));
        viewHolder.txtHora.setText(Util.dateFormat("HH:mm:ss",filtered.get(i).getHora()));

        // The pattern puts a literal "R$ " before grouped thousands and two decimals. Separators
        // follow the default locale, e.g. 1234.5 shows as "R$ 1.234,50" in a Brazilian locale.
        DecimalFormat values = new DecimalFormat("R$ #,##0.00");
        viewHolder.txtTotal.setText(values.format(filtered.get(i).getTotal()));

        String comissao;
        String status = filtered.get(i).getStatus();

        // A deleted order marks all four stages failed, shows its note and reports zero
        // commission. The switch below has no EXCLUIR case, so these icons stay.
        if (status.equals("EXCLUIR")) {

            viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_fail);
            viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_fail);
            viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_fail);
            viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_fail);

            viewHolder.txtObservacao.setText(filtered.get(i).getObservacao());

            comissao = "R$ 0,00 | 0,00 %";

        } else {

            // Cleared first because a recycled view may still hold a note from an EXCLUIR row.
            // Only IMPRESSO may set the note again below.
            viewHolder.txtObservacao.setText("");

            // The % suffix makes DecimalFormat multiply by 100. Commission 50 on a total of 1000
            // gives 0.05, shown as "5,00 %" in a comma-decimal locale next to "R$ 50,00".
            DecimalFormat percent = new DecimalFormat("0.00 %");

            comissao = values.format(filtered.get(i).getComissao()) + " | " + percent.format(filtered.get(i).getComissao() / filtered.get(i).getTotal());
        }


        viewHolder.txtComissao.setText(comissao);

        // Each later status marks one more stage complete: ANALISANDO marks none, APTO and
        // IMPRESSO mark analysis, SEPARADO and EMBALADO add picking, CARREGADO adds loading and
        // ENTREGUE marks all four.
        switch (status) {
            case "ANALISANDO":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_progress);


                break;
            case "APTO":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_progress);


                break;

            case "IMPRESSO":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_progress);

                // The note appears only when it contains "qtd exc" in any letter case. A null note
                // keeps the empty text set earlier.
                if (filtered.get(i).getObservacao() != null) {

                    if (filtered.get(i).getObservacao().toLowerCase().contains("qtd exc")) {

                        viewHolder.txtObservacao.setText(filtered.get(i).getObservacao());

                    } else {
                        viewHolder.txtObservacao.setText("");
                    }
                }

                break;

            case "SEPARADO":
            case "EMBALADO":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_progress);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_progress);


                break;

            case "CARREGADO":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_progress);


                break;

            case "ENTREGUE":
                viewHolder.imgAnalise.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgSeparacao.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgCarregamento.setImageResource(R.drawable.ic_action_status_complete);
                viewHolder.imgEntrega.setImageResource(R.drawable.ic_action_status_complete);


                break;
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
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {

                String query = charSequence.toString();
                List<ViewPedido> result;

                // An empty query shows every order by reusing the full list reference.
                if (query.isEmpty()) {
                    result = orders;
                } else {
                    List<ViewPedido> filteredList = new ArrayList<>();

                    for (ViewPedido row : orders) {

                        // Case-insensitive substring match on the client name string, e.g. "mar"
                        // keeps both "MARIA" and "Omar".
                        if (row.getCliente().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing the reference and calling notifyDataSetChanged redraws all rows with
                // the new subset.
                filtered = (ArrayList<ViewPedido>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCliente;
        private final TextView txtData;
        private final TextView txtHora;
        private final TextView txtTotal;
        private final TextView txtComissao;
        private final ImageView imgAnalise;
        private final ImageView imgSeparacao;
        private final ImageView imgCarregamento;
        private final ImageView imgEntrega;
        private final TextView txtObservacao;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCliente = itemView.findViewById(R.id.txt_customer_order_list);
            txtData = itemView.findViewById(R.id.txt_date_order_list);
            txtHora = itemView.findViewById(R.id.txt_time_order_list);
            txtComissao = itemView.findViewById(R.id.txt_commission_order_list);
            txtTotal = itemView.findViewById(R.id.txt_total_order_list);
            imgAnalise = itemView.findViewById(R.id.img_status_analize_order_list);
            imgSeparacao = itemView.findViewById(R.id.img_status_picking_order_list);
            imgCarregamento = itemView.findViewById(R.id.img_status_load_order_list);
            imgEntrega = itemView.findViewById(R.id.img_status_delivery_order_list);
            txtObservacao = itemView.findViewById(R.id.txt_status_observation_order_list);
        }
    }
}
