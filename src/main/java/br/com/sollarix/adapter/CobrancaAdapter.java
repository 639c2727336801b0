/*
 * Shows ViewCobranca billing records in RecyclerView rows from cell_view_billings_list, with
 * search over the client name and CPF/CNPJ. As in the other filterable adapters, the original list
 * is kept and a filtered list drives binding and the item count. The option string given at
 * construction changes how every row is drawn: "C" enables the overdue styling, while "H" shows
 * the days column and relabels the value. There are no click handlers in this adapter.
 */
package br.com.sollarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.sollarix.model.ViewCobranca;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CobrancaAdapter extends RecyclerView.Adapter<CobrancaAdapter.ViewHolder> implements Filterable {

    // Variables
    private final List<ViewCobranca> billings;
    private List<ViewCobranca> filtered;
    /**
     * Compared with "C" and "H" on every bind, so it must be non-null; any other value takes the
     * else branches of both checks.
     */
    private final String option;

    /**
     * Constructor: CobrancaAdapter
     * @param billings - lista com os dados
     */
    public CobrancaAdapter(List<ViewCobranca> billings, String option) {
        this.billings = billings;
        this.filtered = billings;
        this.option = option;
    }

    public List<ViewCobranca> getBillings() {
        return billings;
    }

    public List<ViewCobranca> getFiltered() {
        return filtered;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_billings_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Variables
        String cpfCnpj;
        String code;
        boolean overdue;
        Date expiration;
        Date today;
        // A new formatter is built for each bind. It uses grouping and exactly two decimals with
        // the default locale's separators, so 1234.5 prints as R$ 1,234.50 with comma grouping.
        DecimalFormat df = new DecimalFormat("R$ #,##0.00");

        // Same length-based choice as in the customer list: 11 characters uses printSocialCode, 14
        // uses printCorporateCode, and anything else is shown unchanged.
        cpfCnpj = Util.getOnlyNumber(filtered.get(position).getCpfcnpj());
        if (cpfCnpj.length() == 11) {
            cpfCnpj = Util.printSocialCode(cpfCnpj);
        } else if (cpfCnpj.length() == 14) {
            cpfCnpj = Util.printCorporateCode(cpfCnpj);
        }
        code = "CPF/CNPJ: " + cpfCnpj;
        holder.code.setText(code);

        holder.customer.setText(filtered.get(position).getCliente());
        holder.document.setText(filtered.get(position).getDocumento());
        holder.type.setText(filtered.get(position).getTipo());
        // A single "today" value is passed to parseDate and reused in the overdue check, so both
        // use the same instant.
        today = new Date();
        // The due date is read in yyyy-MM-dd form and shown in dd/MM/yyyy form.
        expiration = Util.parseDate("yyyy-MM-dd", filtered.get(position).getVencimento(), today);
        holder.expiration.setText(Util.dateFormat("dd/MM/yyyy", expiration));
        holder.value.setText(df.format(filtered.get(position).getValor()));
        holder.original.setText(df.format(filtered.get(position).getOriginal()));
        holder.payed.setText(df.format(filtered.get(position).getPago()));
        holder.days.setText(String.valueOf(filtered.get(position).getDias()));

        // A row is overdue only in option "C" and when Util.daysBetween(today, expiration) is
        // positive. This one flag drives both the original-value field and the side bar.
        overdue = option.equals("C") && Util.daysBetween(today, expiration) > 0;
        if (overdue) {
            holder.original.setVisibility(View.VISIBLE);
            holder.titleOriginal.setVisibility(View.VISIBLE);
        } else {
            holder.original.setVisibility(View.GONE);
            holder.titleOriginal.setVisibility(View.GONE);
        }

        // The paid amount and its title are shown only when getPago is positive, so a zero payment
        // hides both.
        if (filtered.get(position).getPago() > 0) {
            holder.payed.setVisibility(View.VISIBLE);
            holder.titlePayed.setVisibility(View.VISIBLE);
        } else {
            holder.payed.setVisibility(View.GONE);
            holder.titlePayed.setVisibility(View.GONE);
        }

        // Option "H" shows the days column and labels the amount "VALOR:"; every other option
        // hides the days column and uses "VALOR A PAGAR:".
        if (option.equals("H")) {
            holder.days.setVisibility(View.VISIBLE);
            holder.titleDays.setVisibility(View.VISIBLE);
            holder.titleValue.setText("VALOR:");
        } else {
            holder.days.setVisibility(View.GONE);
            holder.titleDays.setVisibility(View.GONE);
            holder.titleValue.setText("VALOR A PAGAR:");
        }
        holder.salesman.setText(filtered.get(position).getRepresentante());

        // Visibility is set in both branches because reused holders keep their previous row's
        // state.
        if(overdue){
            holder.bar.setVisibility(View.VISIBLE);
        }else{
            holder.bar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the filtered list so that it matches the positions onBindViewHolder
        // reads.
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<ViewCobranca> result;
                // An empty query shows the complete list again by reference.
                if (charString.isEmpty()) {
                    result = billings;
                } else {
                    ArrayList<ViewCobranca> filteredList = new ArrayList<>();
                    for (ViewCobranca billing : billings) {
                        // Case-insensitive substring match on the client name or CPF/CNPJ text as
                        // stored.
                        if (billing.getCliente().toLowerCase().contains(charString.toLowerCase()) || billing.getCpfcnpj().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(billing);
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
                // Runs on the UI thread, replacing the displayed list and redrawing every row.
                filtered = (ArrayList<ViewCobranca>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    ///////////////////////////////////////////////////////////////////////////////////
    ////////////// Trabalha os objetos da celula //////////////////////////////////////
    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Variaveis
        private final TextView code;
        private final TextView customer;
        private final TextView document;
        private final TextView type;
        private final TextView expiration;
        private final TextView value;
        private final TextView titleValue;
        private final TextView titleOriginal;
        private final TextView original;
        private final TextView titlePayed;
        private final TextView payed;
        private final TextView days;
        private final TextView titleDays;
        private final TextView salesman;
        private final View bar;

        /**
         * Constructor: ViewHolder
         * Controi o viewholder com os elementos de tela que serao preenchidos
         *
         * @param view - objeto View da celula
         */
        public ViewHolder(View view) {
            super(view);

            // Associa os objetos ao XML
            code = view.findViewById(R.id.txt_code_billing_list);
            customer = view.findViewById(R.id.txt_customer_billing_list);
            document = view.findViewById(R.id.txt_document_billing_list);
            type = view.findViewById(R.id.txt_type_billing_list);
            expiration = view.findViewById(R.id.txt_expiration_billing_list);
            value = view.findViewById(R.id.txt_value_billing_list);
            titleValue = view.findViewById(R.id.txt_title_value_billing_list);
            titleOriginal = view.findViewById(R.id.txt_title_original_billing_list);
            original = view.findViewById(R.id.txt_original_billing_list);
            titlePayed = view.findViewById(R.id.txt_title_payed_billing_list);
            payed = view.findViewById(R.id.txt_payed_billing_list);
            days = view.findViewById(R.id.txt_days_billing_list);
            titleDays = view.findViewById(R.id.txt_title_days_billing_list);
            salesman = view.findViewById(R.id.txt_salesman_billing_list);
            bar = view.findViewById(R.id.bar_vertical_billing_list);
        }
    }
}
