/*
 * Shows product classes as simple RecyclerView rows with a description and an item count, and
 * filters them by description. The caller's list is kept in classes and the rows read from
 * filtered, which starts as that same list and is replaced by each published filter result before
 * a full refresh.
 */
package br.com.sollarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.sollarix.model.Classe;
import br.com.jalmetra.euridessale.R;

import java.util.ArrayList;
import java.util.List;

public class ClasseAdapter extends RecyclerView.Adapter<ClasseAdapter.ViewHolder> implements Filterable {

    /**
     * Full list the filter always searches; it is the caller's list, not a copy.
     */
    private final List<Classe> classes;
    /**
     * List the rows are bound from; the same object as classes until a filter publishes.
     */
    private List<Classe> filtered;

    public List<Classe> getProductClasses() {
        return classes;
    }

    public List<Classe> getFiltered() {
        return filtered;
    }

    public ClasseAdapter(List<Classe> classes) {
        this.classes = classes;
        this.filtered = classes;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_simple_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.description.setText(filtered.get(position).getDescricao());
        // %d needs an integer quantity, or String.format throws; digits follow the default locale.
        holder.ammount.setText(String.format("Quantidade de itens: %d", filtered.get(position).getQuantidade()));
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
                String charString = charSequence.toString();
                List<Classe> result;
                // An empty query restores the full list object itself.
                if (charString.isEmpty()) {
                    result = classes;
                } else {
                    List<Classe> filteredList = new ArrayList<>();
                    for (Classe c : classes) {
                        // Case-insensitive substring match on the description, for example "fio"
                        // matches "Fios e Cabos".
                        if (c.getDescricao().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(c);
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
                // Runs on the UI thread after filtering, so the list swap and refresh happen
                // together there.
                filtered = (ArrayList<Classe>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Static because binding needs no adapter state; it only caches the row's two text views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView description;
        private final TextView ammount;

        public ViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.txt_name_simple_view);
            ammount = view.findViewById(R.id.txt_detail_simple_view);
        }
    }
}
