/*
 * Shows Fabricante items as simple two-line rows from cell_simple_view: the description and an
 * item count. The adapter keeps the original list and a filtered list. Searching by description
 * replaces the filtered list, which is the list that binding and getItemCount read.
 */
package br.com.sollarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.sollarix.model.Fabricante;
import br.com.jalmetra.euridessale.R;

import java.util.ArrayList;
import java.util.List;

public class FabricanteAdapter extends RecyclerView.Adapter<FabricanteAdapter.ViewHolder> implements Filterable {

    // Variables
    private final List<Fabricante> fabricantes;
    /**
     * Starts as the same object as fabricantes and is replaced only by publishResults.
     */
    private List<Fabricante> filtered;

    /**
     * Constructor: FabricanteAdapter
     * Define a populacao do adapter com base na lista recebida
     *
     * @param fabricantes - lista com os dados
     */
    public FabricanteAdapter(List<Fabricante> fabricantes) {
        this.fabricantes = fabricantes;
        filtered = fabricantes;
    }

    public List<Fabricante> getManufacturers() {
        return fabricantes;
    }

    public List<Fabricante> getFiltered() {
        return filtered;
    }

    @Override
    public FabricanteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_simple_view, parent, false);
        return new FabricanteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FabricanteAdapter.ViewHolder holder, int position) {

        holder.description.setText(filtered.get(position).getDescricao());
        // The %d conversion needs an integral value from getQuantidade. For example, 12 gives
        // "Quantidade de itens: 12".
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
            	List<Fabricante> result;
                // An empty query restores the full list by reference, not as a copy.
                if (charString.isEmpty()) {
                    result = fabricantes;
                } else {
                    ArrayList<Fabricante> filteredList = new ArrayList<>();
                    for (Fabricante fabricante : fabricantes) {
                        // Case-insensitive substring match on the description only. For example,
                        // "ac" keeps "ACME".
                        if (fabricante.getDescricao().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(fabricante);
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
                // Called on the UI thread after filtering; it swaps the displayed list and redraws
                // all rows.
                filtered = (ArrayList<Fabricante>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    ///////////////////////////////////////////////////////////////////////////////////
    ///////////   Trabalha os objetos da celula //////////////////////////////////////
    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Variables
        private final TextView description;
        private final TextView ammount;

        /**
         * Constructor: ViewHolder
         * Controi o viewholder com os elementos de tela que serao preenchidos
         *
         * @param view - objeto View da celula
         */
        public ViewHolder(View view) {
            super(view);

            // Associa os objetos ao XML
            description = view.findViewById(R.id.txt_name_simple_view);
            ammount = view.findViewById(R.id.txt_detail_simple_view);

        }

    }

}
