/*
 * Shows the items of a shopping cart as RecyclerView rows, each with product image, codes,
 * company, description, quantity, payment term, unit value and total, and lets the rows be
 * narrowed by description. The full list stays in items while rows read from filtered; both start
 * as the same list, and filtered is replaced by the filter's results before a full refresh. Taps
 * on a row's image and its four buttons go to the listener given to the constructor, together with
 * the row's position, so the caller tells the actions apart by the clicked view. The quantity,
 * edit and remove buttons are shown only while the item's status string equals the open cart
 * status.
 */
package br.com.sollarix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.sollarix.libs.ListViewItemClickListener;
import br.com.sollarix.model.CarrinhoCompraItem;
import br.com.sollarix.types.Paths;
import br.com.sollarix.types.StatusCarrinho;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarrinhoCompraItemAdapter extends RecyclerView.Adapter<CarrinhoCompraItemAdapter.ViewHolder> implements Filterable {

    /**
     * Absolute path of the public Downloads directory, set only when the platform returns a
     * directory; otherwise it stays null.
     */
    private String pathImage;
    private final Context context;
    private final ListViewItemClickListener listener;
    /**
     * Full, unfiltered list; the filter always searches this list, never the current filtered
     * result.
     */
    private final List<CarrinhoCompraItem> items;
    /**
     * List the rows are bound from; it is the same object as items until a filter publishes a
     * result.
     */
    private List<CarrinhoCompraItem> filtered;
    /**
     * Format template for the remote image address; the product code is passed to String.format to
     * fill it.
     */
    private final String urlImage;

    public List<CarrinhoCompraItem> getItems() {
        return items;
    }

    /**
     * Positions reported to the click listener index into this list, not into items, once a filter
     * has been applied.
     */
    public List<CarrinhoCompraItem> getFiltered() {
        return filtered;
    }

    public CarrinhoCompraItemAdapter(Context context, List<CarrinhoCompraItem> items, String urlImage, ListViewItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // The caller's list is kept as given, so changes made to it through the caller appear on
        // the next bind or refresh.
        this.filtered = items;
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) pathImage = dir.getAbsolutePath();
        this.urlImage = urlImage;
    }

    @Override
    public CarrinhoCompraItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_view_shop_cart_items_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            String uri = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, filtered.get(position).getProduto());

            // The local template is used when a downloaded "<produto>.jpg" exists or the device is
            // offline; only an online device without that file loads from urlImage. Offline with
            // no file still loads the local address, and Picasso shows img_not_found if that
            // fails.
            if (Util.isFileDownloadExists(filtered.get(position).getProduto() + ".jpg") || !Util.isOnline(context)) {
                Picasso.get().load(uri).error(R.drawable.img_not_found).into(holder.img);
            } else {
                uri = String.format(urlImage, filtered.get(position).getProduto());
                Picasso.get().load(uri)
                        .error(R.drawable.img_not_found)
                        .into(holder.img);
            }
        } catch (Exception e) {
            // Any failure while building or loading the image is only printed, so the text fields
            // below are still bound.
            e.printStackTrace();
        }
        holder.id.setText("COD.: " + String.valueOf(filtered.get(position).getProduto()));
        holder.tableId.setText("TAB.: " + String.valueOf(filtered.get(position).getTabelaId()));
        holder.enterprise.setText(filtered.get(position).getEmpresa());
        holder.name.setText(filtered.get(position).getDescricao());
        holder.ammount.setText(String.valueOf(filtered.get(position).getQuantidade()));
        holder.payment.setText("PRAZO: " + filtered.get(position).getPrazo());

        // Pattern with grouping and exactly two decimals; the separators follow the default
        // locale, so 1234.5 shows as "R$ 1.234,50" in a Brazilian locale.
        DecimalFormat df = new DecimalFormat("R$ #,##0.00");
        holder.total.setText(df.format(filtered.get(position).getTotal()));

        DecimalFormat df2 = new DecimalFormat("R$ #,##0.00");
        holder.value.setText(df2.format(filtered.get(position).getValor()));

        // Total and base are compared after Util.round with two places, not as the raw doubles.
        double total = Util.round(filtered.get(position).getTotal(), 2);
        double base = Util.round(filtered.get(position).getBase(), 2);

        // These checks run in order and later ones overwrite earlier ones: a positive total below
        // base ends in the warning colour. Every total falls in one branch, so a recycled row never
        // keeps a colour from its previous item.
        if (total > 0) {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, R.color.colorValueDark);
            holder.value.setTextColor(cs);
            holder.total.setTextColor(cs);
        }
        if (total > 0 && total < base) {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, R.color.colorAccent);
            holder.value.setTextColor(cs);
            holder.total.setTextColor(cs);
        }
        if (total <= 0) {
            ColorStateList cs = ContextCompat.getColorStateList(this.context, R.color.colorAccent);
            holder.value.setTextColor(cs);
            holder.total.setTextColor(cs);
        }

        // Equality is checked on the status string against StatusCarrinho.ABERTO's string form.
        boolean isOpen = filtered.get(position).getStatus().equals(StatusCarrinho.ABERTO.toString());
        boolean isValidValue = filtered.get(position).getValor() > 0;
        // Plus and minus need an open item with a positive unit value: an open item with value 0
        // keeps edit and remove but hides plus and minus.
        if (isOpen && isValidValue) {
            holder.minus.setVisibility(View.VISIBLE);
            holder.plus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the buttons' space, so the row layout does not shift between items.
            holder.minus.setVisibility(View.INVISIBLE);
            holder.plus.setVisibility(View.INVISIBLE);
        }
        if (!isOpen) {
            holder.remove.setVisibility(View.INVISIBLE);
            holder.edit.setVisibility(View.INVISIBLE);
        } else {
            holder.remove.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a search only the matching items are rows.
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; performFiltering runs on a worker thread and
        // publishResults on the UI thread, which is why filtered is only swapped in the latter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<CarrinhoCompraItem> result;
                // An empty query gives back items itself, not a copy.
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<CarrinhoCompraItem> filteredList = new ArrayList<>();
                    for (CarrinhoCompraItem cci : items) {
                        // Case-insensitive substring match on the description, for example "cab"
                        // matches "Cabo USB".
                        if (cci.getDescricao().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(cci);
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
                filtered = (ArrayList<CarrinhoCompraItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Inner, non-static class, so its constructor can read the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Held weakly, so the row views do not keep the listener object reachable by themselves.
         */
        private final WeakReference<ListViewItemClickListener> listenerRef;
        private final ImageView img;
        private final TextView id;
        private final TextView tableId;
        private final TextView enterprise;
        private final TextView name;
        private final TextView ammount;
        private final TextView payment;
        private final TextView total;
        private final TextView value;
        private final ImageButton remove;
        private final ImageButton edit;
        private final ImageButton minus;
        private final ImageButton plus;

        public ViewHolder(View view) {
            super(view);
            listenerRef = new WeakReference<>(listener);
            img = view.findViewById(R.id.img_product_shopcart_items_cell);
            id = view.findViewById(R.id.txt_id_shopcart_items_cell);
            tableId = view.findViewById(R.id.txt_tableid_shopcart_items_cell);
            enterprise = view.findViewById(R.id.txt_enterprise_shopcart_items_cell);
            name = view.findViewById(R.id.txt_name_shopcart_items_cell);
            ammount = view.findViewById(R.id.txt_ammount_shopcart_items_cell);
            payment = view.findViewById(R.id.txt_payment_shopcart_items_cell);
            // The total amount goes to the view with id txt_value_shopcart_items_cell, and the
            // unit value to txt_unity_shopcart_items_cell.
            total = view.findViewById(R.id.txt_value_shopcart_items_cell);
            value = view.findViewById(R.id.txt_unity_shopcart_items_cell);
            remove = view.findViewById(R.id.btn_delete_shopcart_items_cell);
            edit = view.findViewById(R.id.btn_editar_shopcart_items_cell);
            minus = view.findViewById(R.id.btn_minus_shopcart_items_cell);
            plus = view.findViewById(R.id.btn_plus_shopcart_items_cell);
            img.setOnClickListener(this);
            remove.setOnClickListener(this);
            edit.setOnClickListener(this);
            minus.setOnClickListener(this);
            plus.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The clicked view is passed so the listener can tell the five targets apart by id;
            // getAdapterPosition gives the row's current index in the filtered list.
            listenerRef.get().onPositionClicked(view, getAdapterPosition());
        }
    }
}
