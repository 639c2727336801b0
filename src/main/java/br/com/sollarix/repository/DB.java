/*
 * Builds one DatabaseHelper from the given Context and fourteen DAOs that all receive that same
 * helper, then hands each DAO out through a getter. Callers create a DB, use the DAOs they need,
 * and call close() when finished. close() acts only on the shared helper, so it concerns every DAO
 * obtained from this object at once.
 */
package br.com.sollarix.repository;

import android.content.Context;

import br.com.sollarix.dao.CarrinhoCompraDAO;
import br.com.sollarix.dao.CarrinhoCompraItemDAO;
import br.com.sollarix.dao.CarrinhoCompraMestreDAO;
import br.com.sollarix.dao.ClasseDAO;
import br.com.sollarix.dao.ClienteDAO;
import br.com.sollarix.dao.CobrancaDAO;
import br.com.sollarix.dao.DatabaseHelper;
import br.com.sollarix.dao.EmpresaDAO;
import br.com.sollarix.dao.FabricanteDAO;
import br.com.sollarix.dao.FormaPagamentoDAO;
import br.com.sollarix.dao.MunicipioDAO;
import br.com.sollarix.dao.ProdutoDAO;
import br.com.sollarix.dao.PromocaoDAO;
import br.com.sollarix.dao.RepresentanteDAO;
import br.com.sollarix.dao.TotalCarrinhoCompraDAO;

public class DB {
    /**
     * The one helper shared by all DAOs, and the only thing close() releases.
     */
    private final DatabaseHelper helper;
    private final RepresentanteDAO user;
    private final EmpresaDAO enterprise;
    private final MunicipioDAO city;
    private final ClienteDAO customer;
    private final ProdutoDAO product;
    private final PromocaoDAO promocao;
    private final ClasseDAO productClass;
    private final FabricanteDAO manufacturer;
    private final TotalCarrinhoCompraDAO totalShopCart;
    private final CarrinhoCompraDAO shopCart;
    private final CarrinhoCompraItemDAO shopCartItems;
    private final CarrinhoCompraMestreDAO shopCartMaster;
    private final FormaPagamentoDAO paymentForm;
    private final CobrancaDAO billing;

    public DB(final Context context) {
        // The helper must be assigned first because every DAO constructor below takes it.
        this.helper = new DatabaseHelper(context);
        this.user = new RepresentanteDAO(this.helper);
        this.enterprise = new EmpresaDAO(this.helper);
        this.city = new MunicipioDAO(this.helper);
        this.customer = new ClienteDAO(this.helper);
        this.product = new ProdutoDAO(this.helper);
        this.promocao = new PromocaoDAO(this.helper);
        this.productClass = new ClasseDAO(this.helper);
        this.manufacturer = new FabricanteDAO(this.helper);
        this.totalShopCart = new TotalCarrinhoCompraDAO(this.helper);
        this.shopCart = new CarrinhoCompraDAO(this.helper);
        this.shopCartItems = new CarrinhoCompraItemDAO(this.helper);
        this.shopCartMaster = new CarrinhoCompraMestreDAO(this.helper);
        this.paymentForm = new FormaPagamentoDAO(this.helper);
        this.billing = new CobrancaDAO(this.helper);
    }

    /**
     * Closes the shared helper, but the DAO objects stay reachable through the getters afterwards,
     * so call this only once none of them is needed any more.
     */
    public void close() {
        helper.close();
    }

    /**
     * Each getter returns the same instance built in the constructor, so repeated calls never
     * create a new DAO.
     */
    public RepresentanteDAO getUser() {
        return user;
    }

    public EmpresaDAO getEnterprise() {
        return enterprise;
    }

    public MunicipioDAO getCity() {
        return city;
    }

    public ClienteDAO getCustomer() {
        return customer;
    }

    public ProdutoDAO getProduct() {
        return product;
    }

    public PromocaoDAO getPromocao() {
        return promocao;
    }

    public ClasseDAO getProductClass() {
        return productClass;
    }

    public FabricanteDAO getManufacturer() {
        return manufacturer;
    }

    public CarrinhoCompraDAO getShopCart() {
        return shopCart;
    }

    public TotalCarrinhoCompraDAO getTotalShopCart() {
        return totalShopCart;
    }

    public CarrinhoCompraItemDAO getShopCartItems() {
        return shopCartItems;
    }

    public FormaPagamentoDAO getPaymentForm() {
        return paymentForm;
    }

    public CarrinhoCompraMestreDAO getShopCartMaster() {
        return shopCartMaster;
    }

    public CobrancaDAO getBilling() {
        return billing;
    }
}
