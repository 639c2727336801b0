/*
 * Lists payment forms as radio buttons and tracks a single chosen form across rows. The adapter
 * remembers the checked RadioButton and its position. onBindViewHolder derives each row's check
 * from that position, and the click listener unchecks the previously checked button and records
 * the new one.
 */
package br.com.sollarix.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import br.com.sollarix.model.FormaPagamento;
import br.com.jalmetra.euridessale.R;

import java.util.List;

public class FormaPagamentoAdapter extends RecyclerView.Adapter<FormaPagamentoAdapter.ViewHolder> {

    private final List<FormaPagamento> paymentForms;
    /**
     * Button last seen checked. Null means no choice yet, and while it is null no row is bound as
     * checked, even though lastCheckedPos defaults to 0.
     */
    private RadioButton lastChecked = null;
    private int lastCheckedPos = 0;

    public FormaPagamentoAdapter(List<FormaPagamento> paymentForms) {
        this.paymentForms = paymentForms;
    }

    public List<FormaPagamento> getPaymentForms() {
        return paymentForms;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_payment_form_view,
                viewGroup, false);

        return new FormaPagamentoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        viewHolder.name.setText(paymentForms.get(i).getNome());

        // The tag carries the position of this bind. The click listener reads it so that a
        // recycled button reports the row it shows now.
        viewHolder.name.setTag(i);
        // A recycled row shows the check of the form it now binds, not of the one it bound before.
        viewHolder.name.setChecked(lastChecked != null && i == lastCheckedPos);
        // Keeps lastChecked pointing at the view that now displays the chosen row, so a later
        // click unchecks the right button.
        if (viewHolder.name.isChecked()) lastChecked = viewHolder.name;

        if (i == 0 && viewHolder.name.isChecked()) {
            lastChecked = viewHolder.name;
            lastCheckedPos = 0;
        }

        viewHolder.name.setOnClickListener(v -> {
            RadioButton cb = (RadioButton) v;

            int clickedPos = (Integer) cb.getTag();

            if (cb.isChecked())
            {
                // Unchecks the former choice directly on its view. When the same button is clicked
                // again, nothing is unchecked.
                if (lastChecked != null && lastChecked != cb)
                {
                    lastChecked.setChecked(false);

                }
                lastChecked = cb;
                lastCheckedPos = clickedPos;
            }
            else
                lastChecked = null;
        });
    }

    @Override
    public int getItemCount() {
        return paymentForms.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final RadioButton name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.rd_name_shopcart_payment_form_view);
        }
    }
}
