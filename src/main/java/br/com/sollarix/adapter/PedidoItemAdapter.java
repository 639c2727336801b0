/*
 * Shows a searchable list of order items with product photo, description, product code, packaging,
 * quantity, payment, unit value and total. The adapter keeps the full list and a visible list that
 * start as the same reference. The filter narrows the visible list by item description, and
 * binding and counting read only the visible list. The photo is chosen per row from a local file
 * or a remote pattern, the same way FaltaItemAdapter does it, and a placeholder drawable is shown
 * when loading fails.
 */
package br.com.sollarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.sollarix.model.ViewPedidoItem;
import br.com.sollarix.types.Paths;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PedidoItemAdapter extends RecyclerView.Adapter<PedidoItemAdapter.ViewHolder> implements Filterable {

    private final List<ViewPedidoItem> items;
    private List<ViewPedidoItem> filtered;
    private String pathImage;

    /**
     * Format pattern into which the product code is placed to form the remote image address.
     */
    private final String urlImage;
    /**
     * Used only for the online check that decides between the remote and the local image.
     */
    private final Context context;

    public PedidoItemAdapter(Context context, List<ViewPedidoItem> items, String urlImage) {
        this.context = context;
        this.items = items;
        this.filtered = items;
        this.urlImage = urlImage;
    }

    public List<ViewPedidoItem> getItems() {
        return items;
    }

    public List<ViewPedidoItem> getFiltered() {
        return filtered;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_view_order_items_list,
                viewGroup,false);

        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Here getProduto already yields the numeric product code. That code names the local file
        // checked (e.g. 567 checks "567.jpg") and fills the "COD.:" label.
        int product = filtered.get(i).getProduto();

        try {

            String imagePath = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, product);

            // A local copy wins. The remote address is used only when the file is missing and the
            // device is online; otherwise the local template path is tried.
            String pathImage = !Util.isFileDownloadExists(product + ".jpg") && Util.isOnline(context) ?
                    String.format(urlImage, product) : imagePath;

            // Loading is asynchronous and shows img_not_found when the load fails.
            Picasso.get()
                    .load(pathImage)
                    .error(R.drawable.img_not_found)
                    .into(viewHolder.img);

        } catch (Exception ex) {
            // Any error while building the path is only logged, so the text fields below are still
            // bound.
            ex.printStackTrace();
        }

        viewHolder.description.setText(filtered.get(i).getDescricao());
        String productId = "COD.: " + product;
        viewHolder.product.setText(productId);

        // For example, packaging 6 and unit "UN" give "EMB.: 6 | UN".
        viewHolder.pack.setText(String.format("EMB.: %d | %s", filtered.get(i).getEmbalagem(), filtered.get(i).getUnidade()));

        viewHolder.ammount.setText(String.valueOf(filtered.get(i).getQuantidade()));

        viewHolder.payment.setText(String.valueOf(filtered.get(i).getPagamento()));

        // Unit value and total share one currency pattern, and the digit separators follow the
        // default locale.
        DecimalFormat values = new DecimalFormat("R$ #,##0.00");
        viewHolder.value.setText(values.format(filtered.get(i).getValor()));

        viewHolder.total.setText(values.format(filtered.get(i).getTotal()));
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

                String query = charSequence.toString();
                List<ViewPedidoItem> result;

                if (query.isEmpty()) {
                    result = items;
                }
                else {
                    List<ViewPedidoItem> itemFiltradas = new ArrayList<>();

                    for (ViewPedidoItem row : items) {

                        // Keeps items whose description contains the query in any letter case. An
                        // empty query skips this loop and shows the full list.
                        if (row.getDescricao().toLowerCase().contains(query.toLowerCase())) {
                            itemFiltradas.add(row);
                        }
                    }

                    result = itemFiltradas;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the visible reference changes; the full list stays intact for the next
                // query.
                filtered = (ArrayList<ViewPedidoItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView img;
        private final TextView description;
        private final TextView product;
        private final TextView pack;
        private final TextView ammount;
        private final TextView payment;
        private final TextView value;
        private final TextView total;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img_product_order_items_cell);
            description = itemView.findViewById(R.id.txt_description_order_items_cell);
            product = itemView.findViewById(R.id.txt_product_order_items_cell);
            pack = itemView.findViewById(R.id.txt_package_order_item_list);
            ammount = itemView.findViewById(R.id.txt_ammount_order_items_cell);
            payment = itemView.findViewById(R.id.txt_payment_order_items_cell);
            value = itemView.findViewById(R.id.txt_value_order_items_cell);
            total = itemView.findViewById(R.id.txt_total_order_items_cell);
        }
    }
}
