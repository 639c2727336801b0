/*
 * Turns one wholesale product view into a list of Preco price options and shows each as a row in a
 * RecyclerView. The constructor does all the building once: it checks 24 price slots, four per
 * table, and appends an entry for each slot whose price is above zero, so the list is fixed for
 * the adapter's lifetime. onCreateViewHolder inflates a cell whose ViewHolder caches four text
 * views, and onBindViewHolder fills them from the entry at that position. getPrices hands out the
 * same list, so displayed positions and returned entries line up one to one.
 */
package br.com.sollarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.sollarix.model.Preco;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.jalmetra.euridessale.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are backed only by precos, and nothing in this class adds or removes entries after
 * construction, so no notify calls are made.
 */
public class PrecoAdapter extends RecyclerView.Adapter<PrecoAdapter.ViewHolder> {

    /**
     * Row labels for the tier quantity. onBindViewHolder picks the MAX form when an entry's
     * minimum equals its maximum and the MIN form otherwise, filling %s with getQuantidade.
     */
    private static final String AMMOUNT_MAX = "QUANT. MAX: %s";
    private static final String AMMOUNT_MIN = "QUANT. MIN: %s";

    /**
     * Slot numbers 1 to 4 are written to setPrazo for the first to fourth slot of each table.
     * PAYMENT_1 is also reused as the plain value 1 for minimum quantity and step in the tables
     * that start at a single unit.
     */
    private static final int PAYMENT_1 = 1;
    private static final int PAYMENT_2 = 2;
    private static final int PAYMENT_3 = 3;
    private static final int PAYMENT_4 = 4;

    /**
     * Entries in display order: position n in the RecyclerView is precos.get(n).
     */
    private final ArrayList<Preco> precos = new ArrayList<>();

    // One price entry per tier with a positive price, in table order NR, 70, 80, 60, 50, 90.
    public PrecoAdapter(ViewProdutoAtacado viewProdutoAtacado) {
        // A null product view fails on the first getter. Every slot is optional, so a product with
        // no positive price yields an adapter with zero rows.
        precos.clear();

        // NR slots store minimum 1 and step 1. The table id is the product id itself, because no
        // separate id is read for NR.
        if (viewProdutoAtacado.getPrecoNR1() > 0) {
            Preco preco = new Preco();
            // Every entry gets the product id as its id, so all entries from one product share it
            // and differ only by tabela and prazo.
            preco.setId(viewProdutoAtacado.getId());
            // setPagamento receives the product's prazo value and setPrazo receives the slot
            // number; onBindViewHolder shows pagamento as the row's payment text.
            preco.setPagamento(viewProdutoAtacado.getPrazoNR1());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPrecoNR1());
            preco.setQuantidade(viewProdutoAtacado.getQuantidadeNR1());
            // Tabela is the text shown upper-cased as the row's table name.
            preco.setTabela(viewProdutoAtacado.getTabelaNR());
            preco.setTabelaId(viewProdutoAtacado.getId());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            // Maximum quantity is the first NR slot's quantity when that is above zero, otherwise
            // the stock. For example, quantidadeNR1 0 with estoque 40 gives 40, while
            // quantidadeNR1 10 gives 10 whatever the stock.
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        // The second to fourth NR slots follow the first slot's layout and change only pagamento,
        // prazo, price and quantity. They still take their maximum from quantidadeNR1 or the
        // stock.
        if (viewProdutoAtacado.getPrecoNR2() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazoNR2());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPrecoNR2());
            preco.setQuantidade(viewProdutoAtacado.getQuantidadeNR2());
            preco.setTabela(viewProdutoAtacado.getTabelaNR());
            preco.setTabelaId(viewProdutoAtacado.getId());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        if (viewProdutoAtacado.getPrecoNR3() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazoNR3());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPrecoNR3());
            preco.setQuantidade(viewProdutoAtacado.getQuantidadeNR3());
            preco.setTabela(viewProdutoAtacado.getTabelaNR());
            preco.setTabelaId(viewProdutoAtacado.getId());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        if (viewProdutoAtacado.getPrecoNR4() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazoNR4());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPrecoNR4());
            preco.setQuantidade(viewProdutoAtacado.getQuantidadeNR4());
            preco.setTabela(viewProdutoAtacado.getTabelaNR());
            preco.setTabelaId(viewProdutoAtacado.getId());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        // Table 70 slots read tabela and table id from the 70 fields. The minimum is the slot's
        // own quantity rather than 1, while the step stays 1.
        if (viewProdutoAtacado.getPreco701() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo701());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPreco701());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade701());
            preco.setTabela(viewProdutoAtacado.getTabela70());
            preco.setTabelaId(viewProdutoAtacado.getId70());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            // With quantidade701 12, quantidadeNR1 0 and estoque 12, minimum and maximum are both
            // 12, so the row reads QUANT. MAX: 12. With estoque 50, the same slot reads QUANT.
            // MIN: 12.
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade701());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        // Slots 2 to 4 of table 70 each take their minimum from their own quantity field, so each
        // slot's minimum follows its own quantity.
        if (viewProdutoAtacado.getPreco702() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo702());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPreco702());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade702());
            preco.setTabela(viewProdutoAtacado.getTabela70());
            preco.setTabelaId(viewProdutoAtacado.getId70());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade702());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco703() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo703());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPreco703());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade703());
            preco.setTabela(viewProdutoAtacado.getTabela70());
            preco.setTabelaId(viewProdutoAtacado.getId70());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade703());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco704() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo704());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPreco704());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade704());
            preco.setTabela(viewProdutoAtacado.getTabela70());
            preco.setTabelaId(viewProdutoAtacado.getId70());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade704());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        // Table 80 slots go back to minimum 1 and step 1, as NR does, with tabela and table id
        // from the 80 fields.
        if (viewProdutoAtacado.getPreco801() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo801());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPreco801());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade801());
            preco.setTabela(viewProdutoAtacado.getTabela80());
            preco.setTabelaId(viewProdutoAtacado.getId80());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            // Here the fallback maximum is the slot's own quantity, not the stock. With
            // quantidadeNR1 0 and quantidade801 24, the maximum is 24 and the row shows QUANT.
            // MIN: 24, because the minimum is 1. With quantidade801 1, minimum and maximum are
            // both 1, giving QUANT. MAX: 1.
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getQuantidade801());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        // The remaining table 80 slots use the same rule, each falling back to its own quantity
        // field for the maximum.
        if (viewProdutoAtacado.getPreco802() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo802());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPreco802());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade802());
            preco.setTabela(viewProdutoAtacado.getTabela80());
            preco.setTabelaId(viewProdutoAtacado.getId80());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getQuantidade802());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco803() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo803());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPreco803());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade803());
            preco.setTabela(viewProdutoAtacado.getTabela80());
            preco.setTabelaId(viewProdutoAtacado.getId80());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getQuantidade803());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco804() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo804());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPreco804());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade804());
            preco.setTabela(viewProdutoAtacado.getTabela80());
            preco.setTabelaId(viewProdutoAtacado.getId80());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getQuantidade804());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
        // Table 60 slots take their minimum from the slot quantity and their step from the package
        // size. For example, quantidade601 12 with embalagem 6 is stored as minimum 12 and step 6.
        if (viewProdutoAtacado.getPreco601() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo601());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPreco601());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade601());
            preco.setTabela(viewProdutoAtacado.getTabela60());
            preco.setTabelaId(viewProdutoAtacado.getId60());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade601());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            // Only tables 60 and 50 use getEmbalagem as the step; every other table stores step 1.
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco602() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo602());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPreco602());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade602());
            preco.setTabela(viewProdutoAtacado.getTabela60());
            preco.setTabelaId(viewProdutoAtacado.getId60());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade602());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco603() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo603());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPreco603());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade603());
            preco.setTabela(viewProdutoAtacado.getTabela60());
            preco.setTabelaId(viewProdutoAtacado.getId60());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade603());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco604() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo604());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPreco604());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade604());
            preco.setTabela(viewProdutoAtacado.getTabela60());
            preco.setTabelaId(viewProdutoAtacado.getId60());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade604());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        // Table 50 slots are built the same way as table 60 slots, with the minimum from the slot
        // quantity and the step from the package size, but tabela and table id come from the 50
        // fields.
        if (viewProdutoAtacado.getPreco501() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo501());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPreco501());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade501());
            preco.setTabela(viewProdutoAtacado.getTabela50());
            preco.setTabelaId(viewProdutoAtacado.getId50());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade501());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco502() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo502());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPreco502());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade502());
            preco.setTabela(viewProdutoAtacado.getTabela50());
            preco.setTabelaId(viewProdutoAtacado.getId50());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade502());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco503() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo503());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPreco503());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade503());
            preco.setTabela(viewProdutoAtacado.getTabela50());
            preco.setTabelaId(viewProdutoAtacado.getId50());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade503());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        if (viewProdutoAtacado.getPreco504() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo504());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPreco504());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade504());
            preco.setTabela(viewProdutoAtacado.getTabela50());
            preco.setTabelaId(viewProdutoAtacado.getId50());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(viewProdutoAtacado.getQuantidade504());
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(viewProdutoAtacado.getEmbalagem());
            precos.add(preco);
        }
        // Table 90 slots repeat the NR rules: minimum 1, step 1, and a maximum from quantidadeNR1
        // or the stock. They take tabela and table id from the 90 fields.
        if (viewProdutoAtacado.getPreco901() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo901());
            preco.setPrazo(PAYMENT_1);
            preco.setPreco(viewProdutoAtacado.getPreco901());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade901());
            preco.setTabela(viewProdutoAtacado.getTabela90());
            preco.setTabelaId(viewProdutoAtacado.getId90());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        if (viewProdutoAtacado.getPreco902() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo902());
            preco.setPrazo(PAYMENT_2);
            preco.setPreco(viewProdutoAtacado.getPreco902());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade902());
            preco.setTabela(viewProdutoAtacado.getTabela90());
            preco.setTabelaId(viewProdutoAtacado.getId90());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        if (viewProdutoAtacado.getPreco903() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo903());
            preco.setPrazo(PAYMENT_3);
            preco.setPreco(viewProdutoAtacado.getPreco903());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade903());
            preco.setTabela(viewProdutoAtacado.getTabela90());
            preco.setTabelaId(viewProdutoAtacado.getId90());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }

        // This is the last check, so a positive price in this slot always ends up as the final
        // row.
        if (viewProdutoAtacado.getPreco904() > 0) {
            Preco preco = new Preco();
            preco.setId(viewProdutoAtacado.getId());
            preco.setPagamento(viewProdutoAtacado.getPrazo904());
            preco.setPrazo(PAYMENT_4);
            preco.setPreco(viewProdutoAtacado.getPreco904());
            preco.setQuantidade(viewProdutoAtacado.getQuantidade904());
            preco.setTabela(viewProdutoAtacado.getTabela90());
            preco.setTabelaId(viewProdutoAtacado.getId90());
            preco.setEmbalagem(viewProdutoAtacado.getEmbalagem());
            preco.setQuantidadeMinima(PAYMENT_1);
            preco.setQuantidadeMaxima(viewProdutoAtacado.getQuantidadeNR1() > 0 ? viewProdutoAtacado.getQuantidadeNR1() : viewProdutoAtacado.getEstoque());
            preco.setQuantidadeStep(PAYMENT_1);
            precos.add(preco);
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changing it from outside changes what
     * getItemCount and onBindViewHolder see, and the adapter is not notified of the change.
     */
    public List<Preco> getPrices() {
        return precos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. parent is still
        // passed so the cell's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_price_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The pattern R$ #,##0.00 uses default-locale symbols. For example, 1234.5 becomes R$
        // 1,234.50 under an English locale and R$ 1.234,50 under Brazilian Portuguese. A new
        // formatter is built on every bind.
        final DecimalFormat decimalFormat = new DecimalFormat("R$ #,##0.00");
        holder.payment.setText(precos.get(position).getPagamento());
        holder.price.setText(decimalFormat.format(precos.get(position).getPreco()));
        // equals is called on the minimum, so the minimum must not be null. Both values must also
        // share a boxed type for equal numbers to match. On a match the MAX label is used;
        // otherwise the MIN label is used. Either way it shows getQuantidade, not the stored
        // minimum or maximum.
        String text = precos.get(position).getQuantidadeMinima().equals(precos.get(position).getQuantidadeMaxima()) ? String.format(AMMOUNT_MAX, precos.get(position).getQuantidade()) : String.format(AMMOUNT_MIN, precos.get(position).getQuantidade());
        holder.ammount.setText(text);
        // Entries with a quantity of zero or less keep the label text but hide it with INVISIBLE.
        // Unlike GONE, this still reserves the view's space in the layout. The else branch is
        // needed because recycled holders may carry VISIBLE from an earlier row.
        if (precos.get(position).getQuantidade() > 0) {
            holder.ammount.setVisibility(View.VISIBLE);
        } else {
            holder.ammount.setVisibility(View.INVISIBLE);
        }
        // toUpperCase uses the default locale. If getTabela returns null, binding fails with a
        // NullPointerException.
        holder.table.setText(precos.get(position).getTabela().toUpperCase());
    }

    @Override
    public int getItemCount() {
        // Returns zero when no slot had a positive price, and the list then shows no rows.
        return precos.size();
    }

    // ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the row's four TextViews so each bind sets text without searching the view tree
         * again.
         */
        private final TextView price;
        private final TextView payment;
        private final TextView ammount;
        private final TextView table;

        /**
         * Looks up the four views once per holder. The ids must exist in cell_price_view;
         * otherwise findViewById returns null and the first setText in onBindViewHolder throws.
         */
        public ViewHolder(View view) {
            super(view);
            price = view.findViewById(R.id.txt_value_price_view);
            payment = view.findViewById(R.id.txt_payment_price_view);
            ammount = view.findViewById(R.id.txt_payment_ammount_view);
            table = view.findViewById(R.id.txt_table_price_view);
        }
    }
}
