/*
 * Shows a searchable list of PedidoExcluido items, each with a product photo, a description built
 * from its Produto, product code, packaging, quantity, payment term, unit value and total. The
 * adapter keeps the full list and a visible list that starts as the same reference. The filter
 * narrows the visible list by description, and binding and counting use only the visible list. The
 * photo comes from a local file when one exists for the product code. Otherwise it comes from
 * urlImage if the device is online, with a placeholder drawable if loading fails.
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

import br.com.sollarix.model.PedidoExcluido;
import br.com.sollarix.model.Produto;
import br.com.sollarix.types.Paths;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FaltaItemAdapter extends RecyclerView.Adapter<FaltaItemAdapter.ViewHolder> implements Filterable{

    private final List<PedidoExcluido> items;
    private List<PedidoExcluido> filtered;
    private String pathImage;

    /**
     * Format pattern that receives the product code to build a remote image address.
     */
    private final String urlImage;
    /**
     * Needed only to ask Util whether the device is online before choosing a remote image.
     */
    private final Context context;

    public FaltaItemAdapter(Context context, List<PedidoExcluido> items, String urlImage) {
        this.context = context;
        this.items = items;
        this.filtered = items;
        this.urlImage = urlImage;
    }

    public List<PedidoExcluido> getItems() {
        return items;
    }

    public List<PedidoExcluido> getFiltered() {
        return filtered;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_view_falta_items_list,
                viewGroup,false);

        return new ViewHolder(view);
    }

    /**
     * Joins name, manufacturer, type and colour with single spaces; Java string concatenation
     * writes a null field as "null". The same text is displayed and searched, so the filter
     * matches what the cell shows.
     */
    private String getDescricao(Produto p){
        return p.getNome() + " " + p.getFabricante() + " " + p.getTipo() + " " + p.getCor();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Produto p = filtered.get(i).getProduto();

        // The product code drives the image choice, the "COD.:" label and the file name checked,
        // e.g. 1234 checks for "1234.jpg".
        int product = filtered.get(i).getProdutoReferencia();

        try {

            String imagePath = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, product);

            // The remote address is used only when no local file exists and the device is online.
            // Offline, or when a local file exists, the local template path is loaded.
            String pathImage = !Util.isFileDownloadExists(product + ".jpg") && Util.isOnline(context) ?
                    String.format(urlImage, product) : imagePath;

            // Picasso loads asynchronously into the recycled ImageView and shows img_not_found if
            // the load fails.
            Picasso.get()
                    .load(pathImage)
                    .error(R.drawable.img_not_found)
                    .into(viewHolder.img);

        } catch (Exception e) {
            // Errors while building the path are only logged, so the text fields below still get
            // bound.
            e.printStackTrace();
        }

        String description = getDescricao(p);
        viewHolder.txtDescricao.setText(description);
        String productString = "COD.: " + product;
        viewHolder.txtProdutoId.setText(productString);

        // For example, packaging 12 and unit "CX" give "EMB.: 12 | CX".
        viewHolder.txtEmbalagem.setText(String.format("EMB.: %d | %s", p.getEmbalagem(), p.getUnidade()));

        viewHolder.txtQuantidade.setText(String.valueOf(filtered.get(i).getQuantidade()));
        viewHolder.txtPrazo.setText(String.valueOf(filtered.get(i).getTipoPagamento()));

        viewHolder.txtValor.setText(Util.numberFormat("R$ #,###,##0.00", filtered.get(i).getValor()));

        viewHolder.txtTotal.setText(Util.numberFormat("R$ #,###,##0.00", filtered.get(i).getTotal()));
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
                List<PedidoExcluido> result;

                if (query.isEmpty()) {
                    result = items;
                }
                else {
                    List<PedidoExcluido> itemFiltradas = new ArrayList<>();

                    for (PedidoExcluido row : items) {

                        // Matches the query case-insensitively anywhere in the joined description,
                        // so a colour or manufacturer word finds the item too.
                        if (getDescricao(row.getProduto()).toLowerCase().contains(query.toLowerCase())) {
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
                // The full list stays untouched; only the visible reference changes before every
                // row is redrawn.
                filtered = (List<PedidoExcluido>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView img;
        private final TextView txtDescricao;
        private final TextView txtProdutoId;
        private final TextView txtEmbalagem;
        private final TextView txtQuantidade;
        private final TextView txtPrazo;
        private final TextView txtValor;
        private final TextView txtTotal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img_product_falta_items_cell);
            txtDescricao = itemView.findViewById(R.id.txt_description_falta_items_cell);
            txtProdutoId = itemView.findViewById(R.id.txt_product_falta_items_cell);
            txtEmbalagem = itemView.findViewById(R.id.txt_package_falta_item_list);
            txtQuantidade = itemView.findViewById(R.id.txt_ammount_falta_items_cell);
            txtPrazo = itemView.findViewById(R.id.txt_payment_falta_items_cell);
            txtValor = itemView.findViewById(R.id.txt_value_falta_items_cell);
            txtTotal = itemView.findViewById(R.id.txt_total_falta_items_cell);
        }
    }
}
