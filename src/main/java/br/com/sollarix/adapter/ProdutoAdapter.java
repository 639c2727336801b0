/*
 * Feeds a RecyclerView with wholesale product cells and lets a search filter narrow them. The
 * constructor stores the full list and points the shown list at that same list. getFilter builds a
 * Filter whose results replace the shown list and trigger a full redraw, while getItemCount and
 * onBindViewHolder always read the shown list. Each bind picks a local or remote image and fills
 * three price tables, showing them according to price and screen width. It also caps, replaces or
 * hides the stock, flag and discount labels.
 */
package br.com.sollarix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.types.Paths;
import br.com.sollarix.util.Util;
import br.com.jalmetra.euridessale.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProdutoAdapter extends RecyclerView.Adapter<ProdutoAdapter.ViewHolder> implements Filterable {

    /**
     * Cap for the displayed stock: any stock at or above it is shown as this value followed by a
     * plus sign.
     */
    public static final int STOCK_MIN = 2000;

    /**
     * Holds the cell's child views, looked up once when a cell is inflated, so each rebind only
     * sets text and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final TextView id;
        private final TextView enterprise;
        private final TextView description;
        private final TextView payment1;
        private final TextView price1;
        private final TextView payment2;
        private final TextView price2;
        private final TextView payment3;
        private final TextView price3;
        private final TextView pack;
        private final TextView stock;
        private final ImageView star;
        private final TextView news;
        private final TextView discount;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_product_list);
            id = itemView.findViewById(R.id.txt_id_product_list);
            enterprise = itemView.findViewById(R.id.txt_enterprise_product_list);
            description = itemView.findViewById(R.id.txt_name_product_list);
            payment1 = itemView.findViewById(R.id.txt_title_payment1_product_list);
            price1 = itemView.findViewById(R.id.txt_value1_product_list);
            payment2 = itemView.findViewById(R.id.txt_title_payment2_product_list);
            price2 = itemView.findViewById(R.id.txt_value2_product_list);
            payment3 = itemView.findViewById(R.id.txt_title_payment3_product_list);
            price3 = itemView.findViewById(R.id.txt_value3_product_list);
            pack = itemView.findViewById(R.id.txt_package_product_list);
            stock = itemView.findViewById(R.id.txt_stock_product_list);
            star = itemView.findViewById(R.id.img_star_product_list);
            news = itemView.findViewById(R.id.txt_news_product_list);
            discount = itemView.findViewById(R.id.txt_discount_product_list);
        }
    }

    /**
     * Shown in place of the stock label when the product is out of date and the adapter was built
     * as not synchronized.
     */
    private static final String PRODUTO_DESATUALIZADO = "DESATUALIZADO";
    // Largura mínima da tela (dp) para exibir a terceira tabela de preço
    private static final int MIN_SCREEN_PRICE = 560;

    private final Activity context;
    private final List<ViewProdutoAtacado> products;
    private final String urlImage;
    /**
     * Set once at construction; when true, out-of-date products still show their stock count.
     */
    private final boolean sincronizado;


    /**
     * List currently displayed; it starts as the same list object as products and is replaced by
     * filter results.
     */
    private List<ViewProdutoAtacado> filtered;

    public ProdutoAdapter(final Activity context,
                          final List<ViewProdutoAtacado> products,
                          final String urlImage,
                          final boolean sincronizado) {
        this.context = context;
        this.products = products;
        this.filtered = products;
        this.urlImage = urlImage;
        this.sincronizado = sincronizado;
    }

    /**
     * Returns the full unfiltered list, whatever the current filter.
     */
    public List<ViewProdutoAtacado> getProducts() {
        return products;
    }

    /**
     * Returns the list being displayed, which after filtering may be a subset of getProducts.
     */
    public List<ViewProdutoAtacado> getFiltered() {
        return filtered;
    }

    /**
     *
     * @return A largura da tela em dp.
     */
    private double getScreenWidth() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels is an int and density a float, so this is floating-point division. For
        // example, 1080 px at density 3.0 gives 360 dp, which is below MIN_SCREEN_PRICE.
        return displayMetrics.widthPixels / displayMetrics.density; // Largura em dp.
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_view_product_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads from the filtered list because position indexes what is currently displayed.
        final ViewProdutoAtacado product = filtered.get(position);
        final String imagePath = String.format(Paths.PROTOCOL_IMAGE_TEMPLATE, product.getId());
        // Uses the local image path when Util.isFileDownloadExists reports the product's jpg or
        // Util.isOnline returns false; otherwise fills the remote template urlImage with the
        // product id. Picasso shows the not-found drawable if loading fails.
        final String url = Util.isFileDownloadExists(product.getId() + ".jpg") || !Util.isOnline(context)
                ? imagePath
                : String.format(urlImage, product.getId());
        Picasso.get().load(url).error(R.drawable.img_not_found_noborder).into(holder.img);
        holder.id.setText(String.format("COD.: %d", product.getId()));
        holder.enterprise.setText(product.getEmpresa());
        holder.description.setText(product.getDescricao());

        // Tabela NR
        final String codigoTabela2 = "NR | " + product.getPrazoNR2();
        holder.payment1.setText(codigoTabela2);
        holder.price1.setText(Util.numberFormat("R$ #,##0.00", product.getPrecoNR2()));

        // Tabela 70
        final String codigoTabela1 = "70 | " + product.getPrazo701();
        holder.payment2.setText(codigoTabela1);
        holder.price2.setText(Util.numberFormat("R$ #,##0.00", product.getPreco701()));

        // Both branches set visibility explicitly because holders are recycled: a cell that hid
        // this table for one product must show it again for the next.
        if (product.getPreco701() > 0) {
            holder.payment2.setVisibility(View.VISIBLE);
            holder.price2.setVisibility(View.VISIBLE);
        } else {
            holder.payment2.setVisibility(View.GONE);
            holder.price2.setVisibility(View.GONE);
        }

        // Tabela 50
        final String codigoTabela3 = "50 | " + product.getPrazo501();
        holder.payment3.setText(codigoTabela3);
        holder.price3.setText(Util.numberFormat("R$ #,##0.00", product.getPreco501()));

        // The third table needs both a positive price and a screen at least MIN_SCREEN_PRICE dp
        // wide; on a 360 dp phone it stays hidden even when priced.
        if (product.getPreco501() > 0 && getScreenWidth() >= MIN_SCREEN_PRICE) {
            holder.payment3.setVisibility(View.VISIBLE);
            holder.price3.setVisibility(View.VISIBLE);
        } else {
            holder.payment3.setVisibility(View.GONE);
            holder.price3.setVisibility(View.GONE);
        }

        holder.pack.setText(String.format("EMB.: %d | %s", product.getEmbalagem(), product.getUnidade()));

        final int estoque = product.getEstoque();
        // For example, stock 3500 displays as EST.: 2000+ while 150 displays as EST.: 150.
        if (estoque >= STOCK_MIN) {
            holder.stock.setText(String.format("EST.: %d", STOCK_MIN) + "+");
        } else {
            holder.stock.setText(String.format("EST.: %d", estoque));
        }

        // Runs after the stock text is set so that it overrides it; placed earlier, the stock
        // count would win.
        if (!product.isAtualizado() && !sincronizado) {
            holder.stock.setText(PRODUTO_DESATUALIZADO);
        }

        // Hidden with INVISIBLE rather than GONE, so the star and flag text keep their space in
        // the layout; the text is cleared as well for recycled cells.
        if (product.getFlags() != null && !product.getFlags().isEmpty()) {
            holder.star.setVisibility(View.VISIBLE);
            holder.news.setVisibility(View.VISIBLE);
            holder.news.setText(product.getFlags());
        } else {
            holder.star.setVisibility(View.INVISIBLE);
            holder.news.setVisibility(View.INVISIBLE);
            holder.news.setText("");
        }

        // Only negative discounts down to -100 are shown; zero, positive values and anything below
        // -100 hide the label.
        if (product.getDesconto() >= -100 && product.getDesconto() < 0) {
            final String descontoFormatado = Util.numberFormat("0.00%", product.getDesconto());
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(descontoFormatado);
        } else {
            holder.discount.setVisibility(View.INVISIBLE);
            holder.discount.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs off the UI thread and only reads products; publishResults runs on
        // the UI thread and is the only place where filtered is replaced.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final String key = constraint.toString();
                List<ViewProdutoAtacado> result;
                // An empty key restores the full list object itself, not a copy.
                if (key.isEmpty()) {
                    result = products;
                } else {
                    final List<ViewProdutoAtacado> filteredList = new ArrayList<>();
                    for (ViewProdutoAtacado product : products) {
                        // Matches when the key equals the whole id or appears anywhere in the
                        // description, ignoring case. For example, key 12 matches id 12 but not id
                        // 120 by id, though a description containing 12 still matches.
                        if (String.valueOf(product.getId()).equals(key) || product.getDescricao().toLowerCase().contains(key.toLowerCase())) {
                            filteredList.add(product);
                        }
                    }
                    result = filteredList;
                }

                final FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<ViewProdutoAtacado>) results.values;
                // Rebinds every cell because the new list may differ in size and order.
                notifyDataSetChanged();
            }
        };
    }
}
