/*
 * Lists ViewComissao entries (date, history, value) in RecyclerView rows from
 * cell_view_commission. There is no filtering, so the list given to the constructor is read
 * directly. The first row also carries the column titles, and each value is coloured by its sign
 * using theme colours looked up through the stored Context.
 */
package br.com.sollarix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.sollarix.model.ViewComissao;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.List;

public class ComissaoAdapter extends RecyclerView.Adapter<ComissaoAdapter.ViewHolder> {

    // Variables
    private final List<ViewComissao> comissoes;
    /**
     * Used only to resolve the colour resources for the value text.
     */
    private final Context context;

    /**
     * Constructor: ComissaoAdapter
     * Define a populacao do adapter com base na lista recebida
     *
     * @param context  - Contexto da tela chamadora
     * @param comissoes - lista com os dados
     */
    public ComissaoAdapter(Context context, List<ViewComissao> comissoes) {
        this.context = context;
        this.comissoes = comissoes;
    }

    public List<ViewComissao> getComissoes() {
        return comissoes;
    }

    @Override
    public ComissaoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_commission, parent, false);
        return new ComissaoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComissaoAdapter.ViewHolder holder, int position) {
        // Variables
        ColorStateList ctv;

        // Titles are hidden first and re-shown only for position 0, so the first row acts as the
        // header. Without the reset, a holder recycled from row 0 would show titles in other rows.
        holder.titleDate.setVisibility(View.INVISIBLE);
        holder.titleHistory.setVisibility(View.INVISIBLE);
        holder.titleValue.setVisibility(View.INVISIBLE);
        if (position==0) {
            holder.titleDate.setVisibility(View.VISIBLE);
            holder.titleHistory.setVisibility(View.VISIBLE);
            holder.titleValue.setVisibility(View.VISIBLE);
        }

        holder.date.setText(Util.dateFormat("dd/MM/yyyy", comissoes.get(position).getData()));
        holder.history.setText(comissoes.get(position).getHistorico());
        // Uses grouping and two decimals with the default locale's separators; for example, -50
        // prints as -R$ 50.00.
        DecimalFormat df = new DecimalFormat("R$ #,##0.00");
        holder.value.setText(df.format(comissoes.get(position).getValor()));

        // Strictly positive values use colorPrimary; zero and negative values both fall to
        // colorAccent.
        if (comissoes.get(position).getValor() > 0) {
            ctv = ContextCompat.getColorStateList(context, R.color.colorPrimary);
            holder.value.setTextColor(ctv);
        } else {
            ctv = ContextCompat.getColorStateList(context, R.color.colorAccent);
            holder.value.setTextColor(ctv);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the constructor's list directly, so changes to it need an explicit notify from the
        // caller.
        return comissoes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Variaveis
        private final TextView titleDate;
        private final TextView titleHistory;
        private final TextView titleValue;
        private final TextView date;
        private final TextView history;
        private final TextView value;

        /**
         * Constructor: ViewHolder
         * Controi o viewholder com os elementos de tela que serao preenchidos
         *
         * @param view - objeto View da celula
         */
        public ViewHolder(View view) {
            super(view);

            // Associa os objetos ao XML
            titleDate = view.findViewById(R.id.txt_title_date_comission);
            titleHistory = view.findViewById(R.id.txt_title_history_comission);
            titleValue = view.findViewById(R.id.txt_title_value_comission);
            date = view.findViewById(R.id.txt_date_comission_view);
            history = view.findViewById(R.id.txt_history_comission_view);
            value = view.findViewById(R.id.txt_value_commission_view);
        }

    }
}
