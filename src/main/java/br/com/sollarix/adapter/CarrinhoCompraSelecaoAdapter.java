/*
 * Spinner adapter that lists carts with a checkbox each so several can be chosen, using the same
 * row layout for the closed spinner and its dropdown. setTitle inserts a header entry at index 0
 * of the caller's list; that header shows only its text, which is the title while nothing is
 * checked and a count of checked carts otherwise. Ticking a box updates the item's selected flag
 * and rewrites the header text, then redraws the spinner. Header and carts share the list, so cart
 * positions start at 1 once the header is added.
 */
package br.com.sollarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.List;

public class CarrinhoCompraSelecaoAdapter extends ArrayAdapter<CarrinhoCompraSelecaoSpinnerItem> {

    private final Context context;
    private final List<CarrinhoCompraSelecaoSpinnerItem> items;
    /**
     * Header text shown while no cart is checked.
     */
    private String title;
    /**
     * Self reference used by updateTitle to request a redraw.
     */
    private final CarrinhoCompraSelecaoAdapter adapter;
    /**
     * True only while binding sets a checkbox, so the change listener can ignore that programmatic
     * change.
     */
    private boolean isFromView = false;

    public CarrinhoCompraSelecaoAdapter(Context context, int resourceId, List<CarrinhoCompraSelecaoSpinnerItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.adapter = this;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A fresh row is inflated and its views cached in the tag; a recycled row reuses the
        // cached holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.cell_spinner_item_shopcart, null);
            holder = new ViewHolder();

            holder.customer = v.findViewById(R.id.txt_customer_shopcart_item_spinner);
            holder.value = v.findViewById(R.id.txt_total_shopcart_item_spinner);
            holder.payment = v.findViewById(R.id.txt_payment_shopcart_item_spinner);
            holder.selected = v.findViewById(R.id.ch_selected_shopcart_item_spinner);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.customer.setText(items.get(position).getCliente());
        final DecimalFormat df = new DecimalFormat("R$ #,##0.00");
        holder.value.setText(df.format(items.get(position).getTotal()));
        holder.payment.setText(items.get(position).getPagamento());
        // setChecked on a recycled row fires the listener left from its previous binding; with the
        // flag set, that listener skips writing the old state into items.
        isFromView = true;
        holder.selected.setChecked(items.get(position).isSelected());
        isFromView = false;

        // Index 0 is the header from setTitle, so only its text is shown; other rows get their
        // views made visible again after recycling.
        if (position == 0) {
            holder.value.setVisibility(View.GONE);
            holder.payment.setVisibility(View.GONE);
            holder.selected.setVisibility(View.GONE);
        } else {
            holder.value.setVisibility(View.VISIBLE);
            holder.payment.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.VISIBLE);
        }

        holder.selected.setTag(position);
        // Set on every bind, replacing the listener from the row's previous use; a user tap stores
        // the new state and refreshes the header.
        holder.selected.setOnCheckedChangeListener((compoundButton, b) -> {
            int pos = (int) compoundButton.getTag();
            if (!isFromView) {
                items.get(position).setSelected(b);
                updateTitle();
            }
        });

        return v;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each call inserts another blank header at index 0 and shifts every cart down by one, so it
     * is meant to run once, before the spinner is shown.
     */
    public void setTitle(String title) {
        this.title = title;
        CarrinhoCompraSelecaoSpinnerItem item = new CarrinhoCompraSelecaoSpinnerItem();
        item.setId(0);
        item.setEmpresa("");
        item.setToken("");
        item.setCpfcnpj("");
        item.setCliente(title);
        item.setCidade("");
        item.setUF("");
        item.setUsuario("");
        item.setData("");
        item.setStatus("");
        item.setTotal(0.00);
        item.setBase(0.00);
        item.setRepresentante(0);
        item.setObservacao("");
        item.setPagamento("");
        item.setComercio("");
        item.setEmail("");
        item.setSelected(false);
        items.add(0, item);
    }

    /**
     * Counts every item with selected set, then writes either the count or the title into the
     * header; for example two checked carts give "2 SELECIONADO(S)" and none gives the title back.
     * The header itself is created unselected and its checkbox is hidden.
     */
    private void updateTitle() {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (CarrinhoCompraSelecaoSpinnerItem item : items) {
            if (item.isSelected()) {
                count += 1;
            }
        }
        if (count > 0) {
            sb.append(count).append(" SELECIONADO(S)");
            items.get(0).setCliente(sb.toString());
        } else {
            items.get(0).setCliente(getTitle());
        }
        this.adapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView customer;
        private TextView value;
        private TextView payment;
        private CheckBox selected;
    }
}
