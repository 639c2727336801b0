# Stands in for the company's sales server, the CEP lookup and the CNPJ registry, which these machines cannot reach.
# (Sales server = the app's /api routes, product pictures and picture zips.)
"""Replacement server for development and tests (Python 3, standard library only).

    python3 stubs/server.py [--port 18080] [--data stubs/data.json] [--upload-dir target/uploads]

Listens on 127.0.0.1 only. Data comes from a plain JSON file (stubs/data.json, read once at start);
what the app posts (customers, carts) is kept in memory, an uploaded database file is written to the
upload directory. One thread per request; one short line per request on stderr.

Routes
  GET  /api/<route>/<param>/<param>...   every parameter a percent-encoded path segment
  POST /api/post_cliente, /api/post_carrinhos   JSON body {"message": ..., "data": [...]}
  POST /api/post_upload                  multipart/form-data, part "db-sale" = the SQLite file
  GET  /images/<productId>.jpg           solid-colour picture of the product (PNG bytes), 404 if unknown
  GET  /downloads/products.zip           every product picture as <productId>.jpg at the zip root
  GET  /downloads/update.zip             only pictures of products changed in the last UPDATE_DAYS days
  GET  /cep/<8 digits>/                  {cep, logradouro, complemento, bairro, localidade, uf} or {"erro": true}
  GET  /cnpj/<14 digits>/                {"status": "OK", nome, fantasia, cnpj, ...} or {"status": "ERROR", "message": ...}

Every /api answer is HTTP 200 with Content-Length and the app's envelope:
  {"success": true, "status": 200, "message": "...", "timestamp": "dd/MM/yyyy HH:mm:ss", "count": N,
   "data": {"br.com.sollarix.model.X": [{...}]}}
errors: success false, a Portuguese message, count -1, data {}. Model keys are the Java field names
of br.com.sollarix.model.*, dates "yyyy-MM-dd HH:mm:ss". JSON is sent ASCII-only (\\u escapes), so
the character count the client reads equals Content-Length.
"""

import argparse
import datetime
import hashlib
import io
import json
import os
import re
import struct
import sys
import threading
import unicodedata
import urllib.parse
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_DATA = os.path.join(HERE, "data.json")
DEFAULT_UPLOAD_DIR = os.path.join(os.path.dirname(HERE), "target", "uploads")

MODEL_PACKAGE = "br.com.sollarix.model."
BASE_DATE = datetime.date(1900, 1, 1)
# update.zip holds the pictures of products whose _alterado is at most this many days old.
UPDATE_DAYS = 7
IMAGE_SIZE = 240
DATETIME_FMT = "%Y-%m-%d %H:%M:%S"

# Tables of a product, in the order of the ViewProdutoAtacado fields, and their field-name parts.
PRICE_TABLES = ["NR", "50", "60", "70", "80", "90"]


def _product_fields():
    fields = [("classe", "S"), ("fabricante", "S"), ("descricao", "S"), ("ativo", "S"), ("ean", "S"),
              ("empresa", "S"), ("filo", "S"), ("indicado", "S")]
    for tab in PRICE_TABLES:
        fields.append(("tabela" + tab, "S"))
        for slot in range(1, 5):
            fields += [("prazo%s%d" % (tab, slot), "S"), ("preco%s%d" % (tab, slot), "d"),
                       ("quantidade%s%d" % (tab, slot), "i")]
    fields += [("id50", "i"), ("id60", "i"), ("id70", "i"), ("id80", "i"), ("id90", "i"),
               ("novidades", "i"), ("unidade", "S"), ("id", "i"), ("flags", "S"), ("embalagem", "i"),
               ("estoque", "i"), ("desconto", "d")]
    return fields


# Field names and types of the model classes the server sends (S text, i integer, d number,
# D date-time text, O nested object passed through). Only these keys go on the wire.
MODELS = {
    "Municipio": [("id", "i"), ("codUF", "i"), ("codMunicipio", "i"), ("UF", "S"), ("nome", "S")],
    "FormaPagamento": [("id", "i"), ("nome", "S"), ("documento", "S"), ("maxParcela", "i"), ("dias", "i"),
                       ("comercio", "S"), ("valorMinimo", "d"), ("entradaObrigatoria", "S")],
    "Promocao": [("id", "i"), ("codigo", "i"), ("descricao", "S")],
    "ViewCliente": [("id", "i"), ("nome", "S"), ("fantasia", "S"), ("contato", "S"), ("proprietario", "S"),
                    ("logradouro", "S"), ("bairro", "S"), ("cidade", "S"), ("cep", "S"), ("UF", "S"),
                    ("numero", "S"), ("complemento", "S"), ("email", "S"), ("telefone", "S"),
                    ("cpfcnpj", "S"), ("ie", "S"), ("ativo", "S"), ("empresa", "S"), ("filial", "S"),
                    ("pagamento", "S"), ("atualizar", "i"), ("cobranca", "d"), ("credito", "d")],
    "ViewCobranca": [("id", "i"), ("cliente", "S"), ("cpfcnpj", "S"), ("cidade", "S"), ("UF", "S"),
                     ("empresa", "S"), ("documento", "S"), ("tipo", "S"), ("opcao", "S"),
                     ("representante", "S"), ("vencimento", "S"), ("valor", "d"), ("original", "d"),
                     ("pago", "d"), ("dias", "i")],
    "CarrinhoCompra": [("id", "i"), ("empresa", "S"), ("token", "S"), ("cpfCnpj", "S"), ("usuario", "S"),
                       ("data", "D"), ("status", "S"), ("produtoId", "i"), ("prazo", "i"),
                       ("quantidade", "i"), ("valor", "d"), ("representanteId", "i"), ("observacao", "S"),
                       ("pagamento", "S"), ("tabelaId", "i"), ("comercio", "S"), ("integracao", "S"),
                       ("valorOriginal", "d"), ("saltos", "i"), ("filo", "S"), ("frete", "d"),
                       ("separado", "S"), ("lote", "S")],
    "TotalCarrinhoCompra": [("id", "i"), ("cpfCnpj", "S"), ("usuario", "S"), ("comercio", "S"),
                            ("total", "d"), ("base", "d"), ("PNR", "d"), ("P50", "d"), ("P60", "d"),
                            ("P70", "d"), ("P80", "d"), ("P90", "d"), ("P1", "d"), ("P2", "d"),
                            ("P3", "d"), ("P4", "d")],
    "ViewProdutoAtacado": _product_fields(),
    "ViewPedido": [("id", "i"), ("cliente", "S"), ("data", "D"), ("hora", "D"), ("total", "d"),
                   ("comissao", "d"), ("status", "S"), ("observacao", "S"), ("pagamento", "S")],
    "ViewPedidoItem": [("produto", "i"), ("descricao", "S"), ("embalagem", "i"), ("unidade", "S"),
                       ("quantidade", "i"), ("pagamento", "S"), ("valor", "d"), ("total", "d")],
    "PedidoHeader": [("id", "i"), ("cliente", "O"), ("data", "D"), ("hora", "D"), ("total", "d"),
                     ("observacao", "S")],
    "PedidoExcluido": [("produto", "O"), ("produtoReferencia", "i"), ("quantidade", "i"),
                       ("tipoPagamento", "S"), ("valor", "d"), ("total", "d")],
    "ViewComissao": [("data", "D"), ("historico", "S"), ("valor", "d"), ("cpfcnpj", "S"), ("nome", "S"),
                     ("UF", "S"), ("cidade", "S")],
    "UsuarioRepresentante": [("usuario", "O"), ("representante", "i"), ("filo", "S"), ("rota", "S")],
    "UsuarioEmpresa": [("empresa", "O")],
    "RemoteConfig": [("versaoApp", "i")],
}


class ParamError(Exception):
    """A request the server refuses; the message goes to the app as the envelope's message."""

    def __init__(self, message, status=400):
        super().__init__(message)
        self.status = status


# ---------------------------------------------------------------- small helpers

HOJE_RE = re.compile(r"^hoje(?:([+-])(\d+))?(?: (\d{2}:\d{2}:\d{2}))?$")


def resolve_dates(obj, today):
    """Turns the relative dates of the data file ("hoje", "hoje-3", "hoje+1 10:00:00") into real ones."""
    if isinstance(obj, dict):
        return {k: resolve_dates(v, today) for k, v in obj.items()}
    if isinstance(obj, list):
        return [resolve_dates(v, today) for v in obj]
    if isinstance(obj, str):
        m = HOJE_RE.match(obj)
        if m:
            days = int(m.group(2) or 0) * (-1 if m.group(1) == "-" else 1)
            text = (today + datetime.timedelta(days=days)).isoformat()
            return text + (" " + m.group(3) if m.group(3) else "")
    return obj


def norm(text):
    """Upper case, no accents, single spaces: how names, cities and descriptions are compared."""
    text = unicodedata.normalize("NFKD", str(text or ""))
    text = "".join(c for c in text if not unicodedata.combining(c))
    return " ".join(text.upper().split())


def digits(text):
    return re.sub(r"\D", "", str(text or ""))


def date_of(value, default=BASE_DATE):
    """Date part of a "yyyy-MM-dd[ HH:mm:ss]" value."""
    try:
        return datetime.date.fromisoformat(str(value)[:10])
    except (TypeError, ValueError):
        return default


def money(value):
    return round(float(value) + 0.0, 2)


def valid_cpf(cpf):
    if len(cpf) != 11 or cpf == cpf[0] * 11:
        return False
    nums = [int(c) for c in cpf]
    for n in (9, 10):
        total = sum(nums[i] * (n + 1 - i) for i in range(n))
        check = (total * 10) % 11 % 10
        if check != nums[n]:
            return False
    return True


def valid_cnpj(cnpj):
    if len(cnpj) != 14 or cnpj == cnpj[0] * 14:
        return False
    nums = [int(c) for c in cnpj]
    for n in (12, 13):
        weights = [6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2][13 - n:]
        rest = sum(a * b for a, b in zip(nums[:n], weights)) % 11
        if (0 if rest < 2 else 11 - rest) != nums[n]:
            return False
    return True


def to_model(cls, record):
    """The record as model `cls`: exactly its fields, in order, missing ones with a neutral value."""
    out = {}
    for name, kind in MODELS[cls]:
        value = record.get(name)
        if kind == "S":
            out[name] = "" if value is None else str(value)
        elif kind == "i":
            out[name] = int(value or 0)
        elif kind == "d":
            out[name] = float(value or 0)
        else:
            out[name] = value
    return out


def timestamp():
    # Same pattern as the app's RaccoonResponse: "dd/MM/yyyy HH:mm:ss" (24-hour clock).
    return datetime.datetime.now().strftime("%d/%m/%Y %H:%M:%S")


def envelope(lists, message):
    data = {}
    count = 0
    for cls, items in lists:
        data[MODEL_PACKAGE + cls] = items
        count += len(items)
    return {"success": True, "status": 200, "message": message, "timestamp": timestamp(),
            "count": count, "data": data}


def envelope_error(message, status):
    return {"success": False, "status": status, "message": message, "timestamp": timestamp(),
            "count": -1, "data": {}}


def found(n):
    return "%d REGISTRO(S) ENCONTRADO(S)" % n


def png_bytes(width, height, rgb):
    """A solid-colour PNG built with zlib/struct (8-bit RGB, no filter)."""
    row = b"\x00" + bytes(rgb) * width
    raw = row * height

    def chunk(kind, payload):
        return (struct.pack(">I", len(payload)) + kind + payload
                + struct.pack(">I", zlib.crc32(kind + payload) & 0xFFFFFFFF))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


# ---------------------------------------------------------------- the data and the routes

class Store:
    """The data file plus what the app posted, behind one lock."""

    def __init__(self, data_path, upload_dir):
        self.today = datetime.date.today()
        with open(data_path, encoding="utf-8") as f:
            raw = json.load(f)
        self.data = resolve_dates(raw, self.today)
        self.upload_dir = upload_dir
        self.lock = threading.Lock()
        d = self.data
        self.stores = {norm(e["tag"]): e for e in d["empresas"]}
        self.tables = {t["tabela"]: t for t in d["tabelas"]}
        self.customers = [dict(c) for c in d["clientes"]]
        self.carts = [dict(c) for c in d.get("carrinhos", [])]
        self.received_customers = []
        self.uploads = []
        self.products = {}
        for p in d["produtos"]:
            self.products[int(p["id"])] = p
        self.images = {}

    # -------- lookups

    def customer(self, cpfcnpj):
        key = digits(cpfcnpj)
        for c in self.customers:
            if digits(c.get("cpfcnpj")) == key:
                return c
        return {}

    def parse_stores(self, csv):
        names = [norm(s) for s in str(csv).split(",") if s.strip()]
        if not names:
            raise ParamError("EMPRESA NÃO INFORMADA")
        for name in names:
            if name not in self.stores:
                raise ParamError("EMPRESA DESCONHECIDA: %s" % name, 404)
        return names

    @staticmethod
    def parse_route(rota):
        ufs = {norm(uf) for uf in str(rota).split(";") if uf.strip()}
        if not ufs or any(not re.fullmatch(r"[A-Z]{2}", uf) for uf in ufs):
            raise ParamError("ROTA INVÁLIDA: %s" % rota)
        return ufs

    @staticmethod
    def parse_date(text):
        try:
            return datetime.datetime.strptime(str(text)[:10], "%Y-%m-%d").date()
        except ValueError:
            raise ParamError("DATA INVÁLIDA: %s (USE yyyy-MM-dd)" % text)

    @staticmethod
    def parse_int(text, what):
        try:
            return int(str(text).strip())
        except ValueError:
            raise ParamError("%s INVÁLIDO: %s" % (what, text))

    @staticmethod
    def parse_filo(filo):
        filo = norm(filo)
        if filo not in ("T", "B", "M"):
            raise ParamError("FILO INVÁLIDO: %s (USE T, B OU M)" % filo)
        return filo

    @staticmethod
    def filo_matches(product_filo, filo):
        # T = every product; B or M = that kind plus the products that serve both ("O").
        return filo == "T" or product_filo in (filo, "O")

    # -------- products

    def product_rows(self, stores, filo, since=BASE_DATE, only_in_stock=False):
        """ViewProdutoAtacado rows, one per product and store of the store list."""
        rows = []
        for p in self.products.values():
            if not self.filo_matches(p.get("filo"), filo):
                continue
            if date_of(p.get("_alterado")) < since:
                continue
            for store, stock in p.get("_estoque", {}).items():
                if norm(store) not in stores:
                    continue
                if only_in_stock and (int(stock) <= 0 or p.get("ativo", "S") != "S"):
                    continue
                rows.append(self.expand_product(p, norm(store), int(stock)))
        rows.sort(key=lambda r: (r["classe"], r["descricao"], r["id"], r["empresa"]))
        return rows

    def expand_product(self, p, store, stock):
        row = {k: v for k, v in p.items() if not k.startswith("_")}
        pid = int(p["id"])
        row["empresa"] = store
        row["estoque"] = stock
        row.setdefault("ativo", "S")
        row.setdefault("indicado", "N")
        without = set(p.get("_tabelasSemPreco", []))
        for tab in PRICE_TABLES:
            t = self.tables[tab]
            row["tabela" + tab] = t["nome"]
            for slot in range(1, 5):
                price = 0.0 if tab in without else money(p["_preco"] * t["fatores"][slot - 1])
                row["prazo%s%d" % (tab, slot)] = t["prazos"][slot - 1]
                row["preco%s%d" % (tab, slot)] = price
                row["quantidade%s%d" % (tab, slot)] = t["quantidades"][slot - 1]
            if tab != "NR":
                row["id" + tab] = t["idBase"] + pid % 1000000
        return to_model("ViewProdutoAtacado", row)

    def product_info(self, pid):
        return self.products.get(int(pid), {})

    def image(self, pid):
        with self.lock:
            if pid not in self.images:
                p = self.products[pid]
                # Colour taken from the description, lightened so the pictures are never too dark.
                h = hashlib.md5(p["descricao"].encode("utf-8")).digest()
                rgb = tuple(64 + b % 160 for b in h[:3])
                self.images[pid] = png_bytes(IMAGE_SIZE, IMAGE_SIZE, rgb)
            return self.images[pid]

    def images_zip(self, update):
        since = self.today - datetime.timedelta(days=UPDATE_DAYS)
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            for pid, p in sorted(self.products.items()):
                if update and date_of(p.get("_alterado")) < since:
                    continue
                z.writestr("%d.jpg" % pid, self.image(pid))
        return buf.getvalue()

    # -------- customers, billings

    def open_billing_total(self, cpfcnpj):
        return money(sum(b["valor"] for b in self.data["cobrancas"]
                         if digits(b.get("cpfcnpj")) == digits(cpfcnpj) and b.get("opcao") == "C"))

    def customer_row(self, c):
        row = dict(c)
        row["atualizar"] = 0
        row["cobranca"] = self.open_billing_total(c.get("cpfcnpj"))
        return to_model("ViewCliente", row)

    def billing_row(self, b):
        row = dict(b)
        c = self.customer(b.get("cpfcnpj"))
        row.setdefault("cliente", c.get("nome"))
        row.setdefault("cidade", c.get("cidade"))
        row.setdefault("UF", c.get("UF"))
        if b.get("opcao") == "C":
            row["dias"] = max(0, (self.today - date_of(b.get("vencimento"), self.today)).days)
        return to_model("ViewCobranca", row)

    @staticmethod
    def customer_in_stores(record, stores):
        store = norm(record.get("empresa"))
        return not store or store in stores

    # -------- orders, faltas, commissions

    def order_place(self, record):
        c = self.customer(record.get("_cpfcnpj"))
        return c.get("nome", ""), norm(c.get("UF")), norm(c.get("cidade"))

    def order_items(self, order):
        items = []
        for it in order.get("_itens", []):
            p = self.product_info(it["produto"])
            row = dict(it)
            row["descricao"] = p.get("descricao", "")
            row["embalagem"] = p.get("embalagem", 1)
            row["unidade"] = p.get("unidade", "UN")
            row["total"] = money(it["quantidade"] * it["valor"])
            items.append(to_model("ViewPedidoItem", row))
        return items

    def order_row(self, order):
        row = dict(order)
        row["cliente"] = self.order_place(order)[0]
        row["total"] = money(sum(i["total"] for i in self.order_items(order)))
        row["comissao"] = 0.0 if order.get("status") == "EXCLUIR" else money(
            row["total"] * float(order.get("_comissao", 0.03)))
        return to_model("ViewPedido", row)

    def falta_items(self, falta):
        items = []
        for it in falta.get("_itens", []):
            p = self.product_info(it["produtoReferencia"])
            row = dict(it)
            row["produto"] = {"nome": p.get("descricao", ""), "fabricante": p.get("fabricante", ""),
                              "tipo": p.get("classe", ""), "cor": p.get("_cor", ""),
                              "unidade": p.get("unidade", "UN"), "embalagem": p.get("embalagem", 1)}
            row["total"] = money(it["quantidade"] * it["valor"])
            items.append(to_model("PedidoExcluido", row))
        return items

    def falta_row(self, falta):
        c = self.customer(falta.get("_cpfcnpj"))
        row = dict(falta)
        row["cliente"] = {"nome": c.get("nome", ""), "UF": c.get("UF", ""), "cidade": c.get("cidade", "")}
        row["total"] = money(sum(i["total"] for i in self.falta_items(falta)))
        return to_model("PedidoHeader", row)

    def commissions(self):
        """Commission of every order not deleted, plus the adjustments of the data file."""
        rows = []
        for o in self.data["pedidos"]:
            if o.get("status") == "EXCLUIR":
                continue
            v = self.order_row(o)
            rows.append({"_empresa": o["_empresa"], "_representante": o["_representante"], "data": o["data"],
                         "historico": "COMISSAO PEDIDO %d - %s" % (v["id"], v["cliente"]),
                         "valor": v["comissao"], "cpfcnpj": "", "nome": "", "UF": "", "cidade": ""})
        for k in self.data.get("comissoes", []):
            row = dict(k)
            if digits(k.get("cpfcnpj")):
                c = self.customer(k["cpfcnpj"])
                row.setdefault("nome", c.get("nome", ""))
                row.setdefault("UF", c.get("UF", ""))
                row.setdefault("cidade", c.get("cidade", ""))
            rows.append(row)
        rows.sort(key=lambda r: r["data"])
        return rows

    # ---------------------------------------------------------------- /api routes

    def api_get_login(self, user, senha, versao):
        u = next((u for u in self.data["usuarios"] if norm(u["nome"]) == norm(user)), None)
        if u is None or u["senha"].lower() != str(senha).strip().lower():
            raise ParamError("USUÁRIO OU SENHA INVÁLIDOS", 401)
        rep = to_model("UsuarioRepresentante", {
            "usuario": {"nome": u["nome"], "senha": u["senha"].lower(), "funcao": {"nome": u["funcao"]},
                        "pessoa": {"nome": u["pessoa"]}},
            "representante": u["representante"], "filo": u["filo"], "rota": u["rota"]})
        stores = [to_model("UsuarioEmpresa", {"empresa": {"tag": self.stores[norm(e)]["tag"],
                                                          "varejo": self.stores[norm(e)]["varejo"]}})
                  for e in u["empresas"]]
        remote = to_model("RemoteConfig", dict(self.data["remoteConfig"], **u.get("_remoteConfig", {})))
        return envelope([("UsuarioRepresentante", [rep]), ("UsuarioEmpresa", stores),
                         ("RemoteConfig", [remote])], "LOGIN EFETUADO COM SUCESSO")

    def api_get_carrinhos(self, usuario, empresas):
        stores = self.parse_stores(empresas)
        with self.lock:
            rows = [to_model("CarrinhoCompra", c) for c in self.carts
                    if norm(c.get("usuario")) == norm(usuario) and norm(c.get("empresa")) in stores]
        return envelope([("CarrinhoCompra", rows)], found(len(rows)))

    def api_get_rota(self, rota, quantidade):
        ufs = self.parse_route(rota)
        self.parse_int(quantidade, "QUANTIDADE DE MUNICÍPIOS")
        rows = [to_model("Municipio", m) for m in self.data["municipios"] if norm(m["UF"]) in ufs]
        return envelope([("Municipio", rows)], found(len(rows)))

    def api_get_forma_pagamento(self):
        rows = [to_model("FormaPagamento", f) for f in self.data["formasPagamento"]]
        return envelope([("FormaPagamento", rows)], found(len(rows)))

    def api_get_promocao(self):
        rows = [to_model("Promocao", p) for p in self.data["promocoes"]]
        return envelope([("Promocao", rows)], found(len(rows)))

    def api_get_cliente(self, rota, data, empresas):
        ufs, since, stores = self.parse_route(rota), self.parse_date(data), self.parse_stores(empresas)
        with self.lock:
            rows = [self.customer_row(c) for c in self.customers
                    if norm(c.get("UF")) in ufs and self.customer_in_stores(c, stores)
                    and date_of(c.get("_alterado")) >= since]
        rows.sort(key=lambda r: r["nome"])
        return envelope([("ViewCliente", rows)], found(len(rows)))

    def api_get_cobranca(self, rota, data, empresas):
        ufs, since, stores = self.parse_route(rota), self.parse_date(data), self.parse_stores(empresas)
        rows = []
        with self.lock:
            for b in self.data["cobrancas"]:
                row = self.billing_row(b)
                if (norm(row["UF"]) in ufs and norm(b.get("empresa")) in stores
                        and date_of(b.get("_alterado")) >= since):
                    rows.append(row)
        return envelope([("ViewCobranca", rows)], found(len(rows)))

    def api_get_sync_produto(self, filo, data, empresas):
        filo, since, stores = self.parse_filo(filo), self.parse_date(data), self.parse_stores(empresas)
        rows = self.product_rows(stores, filo, since)
        return envelope([("ViewProdutoAtacado", rows)], found(len(rows)))

    def _search(self, filo, empresas, match):
        filo, stores = self.parse_filo(filo), self.parse_stores(empresas)
        rows = [r for r in self.product_rows(stores, filo, only_in_stock=True) if match(r)]
        return envelope([("ViewProdutoAtacado", rows)], found(len(rows)))

    def api_get_produto_by_id(self, produto, filo, empresas):
        pid = self.parse_int(produto, "CÓDIGO DE PRODUTO")
        return self._search(filo, empresas, lambda r: r["id"] == pid)

    def api_get_produto_by_descricao(self, descricao, filo, empresas):
        words = norm(descricao).split()
        return self._search(filo, empresas, lambda r: all(w in norm(r["descricao"]) for w in words))

    def api_get_produto_by_barcode(self, ean, filo, empresas):
        code = str(ean).strip()
        return self._search(filo, empresas, lambda r: r["ean"] == code)

    def api_get_produto_by_classe(self, classe, filo, empresas):
        return self._search(filo, empresas, lambda r: norm(r["classe"]) == norm(classe))

    def api_get_produto_by_fabricante(self, fabricante, filo, empresas):
        return self._search(filo, empresas, lambda r: norm(r["fabricante"]) == norm(fabricante))

    def _period(self, inicio, fim, representante, empresa):
        first, last = self.parse_date(inicio), self.parse_date(fim)
        if last < first:
            raise ParamError("PERÍODO INVÁLIDO: %s A %s" % (inicio, fim))
        return first, last, self.parse_int(representante, "REPRESENTANTE"), self.parse_stores(empresa)

    def api_get_pedido(self, inicio, fim, representante, uf, cidade, empresa):
        first, last, rep, stores = self._period(inicio, fim, representante, empresa)
        uf, cidade = norm(uf), norm(cidade)
        rows = []
        for o in self.data["pedidos"]:
            _, o_uf, o_city = self.order_place(o)
            if (int(o["_representante"]) == rep and norm(o["_empresa"]) in stores
                    and first <= date_of(o["data"]) <= last
                    and uf in ("TD", o_uf) and cidade in ("TODAS", o_city)):
                rows.append(self.order_row(o))
        rows.sort(key=lambda r: (r["data"], r["id"]))
        return envelope([("ViewPedido", rows)], found(len(rows)))

    def api_get_pedido_item(self, pedido, empresa):
        pid, stores = self.parse_int(pedido, "PEDIDO"), self.parse_stores(empresa)
        order = next((o for o in self.data["pedidos"]
                      if int(o["id"]) == pid and norm(o["_empresa"]) in stores), None)
        if order is None:
            raise ParamError("PEDIDO %d NÃO ENCONTRADO" % pid, 404)
        rows = self.order_items(order)
        return envelope([("ViewPedidoItem", rows)], found(len(rows)))

    def api_get_falta(self, inicio, fim, representante, empresa):
        first, last, rep, stores = self._period(inicio, fim, representante, empresa)
        rows = [self.falta_row(f) for f in self.data["faltas"]
                if int(f["_representante"]) == rep and norm(f["_empresa"]) in stores
                and first <= date_of(f["data"]) <= last]
        rows.sort(key=lambda r: (r["data"], r["id"]))
        return envelope([("PedidoHeader", rows)], found(len(rows)))

    def api_get_falta_item(self, pedido, empresa):
        pid, stores = self.parse_int(pedido, "PEDIDO"), self.parse_stores(empresa)
        falta = next((f for f in self.data["faltas"]
                      if int(f["id"]) == pid and norm(f["_empresa"]) in stores), None)
        if falta is None:
            raise ParamError("FALTA DO PEDIDO %d NÃO ENCONTRADA" % pid, 404)
        rows = self.falta_items(falta)
        return envelope([("PedidoExcluido", rows)], found(len(rows)))

    def api_get_comissao(self, inicio, fim, representante, empresa):
        first, last, rep, stores = self._period(inicio, fim, representante, empresa)
        rows = [to_model("ViewComissao", k) for k in self.commissions()
                if int(k["_representante"]) == rep and norm(k["_empresa"]) in stores
                and first <= date_of(k["data"]) <= last]
        return envelope([("ViewComissao", rows)], found(len(rows)))

    @staticmethod
    def request_list(body):
        try:
            request = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise ParamError("CORPO DA REQUISIÇÃO NÃO É UM JSON VÁLIDO")
        items = request.get("data") if isinstance(request, dict) else None
        if not isinstance(items, list) or not all(isinstance(i, dict) for i in items):
            raise ParamError("REQUISIÇÃO SEM LISTA 'data'")
        return items

    def api_post_cliente(self, body):
        items = self.request_list(body)
        now = datetime.datetime.now().strftime(DATETIME_FMT)
        for cli in items:
            code = digits(cli.get("cpfcnpj"))
            if not (valid_cpf(code) or valid_cnpj(code)):
                raise ParamError("CPF/CNPJ INVÁLIDO: %s" % (cli.get("cpfcnpj") or ""))
        accepted = 0
        with self.lock:
            for cli in items:
                code = digits(cli.get("cpfcnpj"))
                self.received_customers.append(dict(cli, _recebido=now))
                current = self.customer(code)
                if not current:
                    current = {"id": max([int(c.get("id") or 0) for c in self.customers] + [0]) + 1,
                               "proprietario": "", "empresa": "", "filial": "N", "pagamento": "",
                               "credito": 0.0}
                    self.customers.append(current)
                current.update({
                    "nome": cli.get("nome"), "fantasia": cli.get("fantasia"), "contato": cli.get("contato"),
                    "logradouro": cli.get("logradouro"), "numero": cli.get("numero"),
                    "bairro": cli.get("bairro"), "cidade": norm(cli.get("cidade")), "UF": norm(cli.get("UF")),
                    "cep": digits(cli.get("cep")), "complemento": cli.get("complemento"),
                    "email": cli.get("email"), "telefone": digits(cli.get("telefone1")), "cpfcnpj": code,
                    "ie": cli.get("ie"), "ativo": cli.get("ativo") or "S", "_alterado": now})
                accepted += 1
        result = envelope([], "%d CLIENTE(S) RECEBIDO(S)" % accepted)
        result["count"] = accepted
        return result

    def api_post_carrinhos(self, body):
        items = self.request_list(body)
        total = {k: 0.0 for k in ("total", "base", "PNR", "P50", "P60", "P70", "P80", "P90",
                                   "P1", "P2", "P3", "P4")}
        for c in items:
            try:
                amount = int(c["quantidade"]) * float(c["valor"])
                base = int(c["quantidade"]) * float(c.get("valorOriginal") or 0)
                table, term = int(c.get("tabelaId") or 0), int(c.get("prazo") or 0)
            except (KeyError, TypeError, ValueError):
                raise ParamError("ITEM DE CARRINHO SEM QUANTIDADE OU VALOR")
            total["total"] += amount
            total["base"] += base
            group = "PNR" if table < 5000000 else "P%d" % (table // 1000000 * 10)
            if group in total:
                total[group] += amount
            if 1 <= term <= 4:
                total["P%d" % term] += amount
        with self.lock:
            for c in items:
                key = c.get("integracao")
                if key:
                    self.carts = [x for x in self.carts if x.get("integracao") != key]
                stored = dict(c)
                if not stored.get("data"):
                    stored["data"] = datetime.datetime.now().strftime(DATETIME_FMT)
                self.carts.append(stored)
        first = items[0] if items else {}
        row = {k: money(v) for k, v in total.items()}
        user = next((u for u in self.data["usuarios"] if norm(u["nome"]) == norm(first.get("usuario"))), {})
        row["total"] = money(row["total"] + float(user.get("_ajusteTotalCarrinho", 0)))
        row.update({"id": len(items), "cpfCnpj": "-", "usuario": first.get("usuario", ""),
                    "comercio": first.get("comercio") or "ATACADO"})
        return envelope([("TotalCarrinhoCompra", [to_model("TotalCarrinhoCompra", row)])],
                        "%d ITEM(NS) DE CARRINHO RECEBIDO(S), TOTAL R$ %.2f" % (len(items), row["total"]))

    def api_post_upload(self, body, content_type):
        m = re.search(r'boundary=(?:"([^"]+)"|([^;\s]+))', content_type or "")
        if not m or "multipart/form-data" not in (content_type or ""):
            raise ParamError("ENVIE O BANCO DE DADOS COMO multipart/form-data")
        boundary = (m.group(1) or m.group(2)).encode("latin-1")
        content, filename = None, None
        for part in body.split(b"--" + boundary)[1:]:
            if part.startswith(b"--"):
                break
            head, sep, payload = part.partition(b"\r\n\r\n")
            if not sep:
                continue
            head = head.decode("utf-8", "replace")
            if not re.search(r'name="db-sale"', head):
                continue
            if payload.endswith(b"\r\n"):
                payload = payload[:-2]
            fn = re.search(r'filename="([^"]*)"', head)
            content, filename = payload, (fn.group(1) if fn else "")
            break
        if content is None:
            raise ParamError("PARTE 'db-sale' NÃO RECEBIDA")
        name = re.sub(r"[^A-Za-z0-9._-]", "_", os.path.basename(filename or "")) or "db-sale.db"
        name = datetime.datetime.now().strftime("%Y%m%d_%H%M%S_") + name
        os.makedirs(self.upload_dir, exist_ok=True)
        path = os.path.join(self.upload_dir, name)
        with open(path, "wb") as f:
            f.write(content)
        with self.lock:
            self.uploads.append(path)
        result = envelope([], "BANCO DE DADOS RECEBIDO (%d BYTES)" % len(content))
        result["count"] = 1
        return result

    # ---------------------------------------------------------------- CEP and CNPJ lookups

    def cep(self, code):
        code = digits(code)
        for c in self.data.get("ceps", []):
            if digits(c["cep"]) == code:
                return {k: c.get(k, "") for k in ("cep", "logradouro", "complemento", "bairro", "localidade", "uf")}
        return {"erro": True}

    def cnpj(self, code):
        code = digits(code)
        if not valid_cnpj(code):
            return {"status": "ERROR", "message": "CNPJ inválido"}
        keys = ("nome", "fantasia", "cnpj", "cep", "logradouro", "complemento", "bairro", "municipio", "uf",
                "numero", "telefone", "email")
        for c in self.data.get("cnpjs", []):
            if digits(c["cnpj"]) == code:
                return dict({"status": "OK"}, **{k: c.get(k, "") for k in keys})
        with self.lock:
            c = self.customer(code)
        if c:
            # The registry also knows the companies that are customers already.
            cep = digits(c.get("cep"))
            return {"status": "OK", "nome": c.get("nome", ""), "fantasia": c.get("fantasia", ""),
                    "cnpj": "%s.%s.%s/%s-%s" % (code[:2], code[2:5], code[5:8], code[8:12], code[12:]),
                    "cep": "%s.%s-%s" % (cep[:2], cep[2:5], cep[5:]) if len(cep) == 8 else cep,
                    "logradouro": c.get("logradouro", ""), "complemento": c.get("complemento", ""),
                    "bairro": c.get("bairro", ""), "municipio": c.get("cidade", ""), "uf": c.get("UF", ""),
                    "numero": c.get("numero", ""), "telefone": c.get("telefone", ""),
                    "email": c.get("email", "")}
        return {"status": "ERROR", "message": "CNPJ não encontrado"}


# Route name -> (HTTP method, number of path parameters). The handler is Store.api_<route>.
ROUTES = {
    "get_login": ("GET", 3), "get_carrinhos": ("GET", 2), "get_rota": ("GET", 2),
    "get_forma_pagamento": ("GET", 0), "get_promocao": ("GET", 0), "get_cliente": ("GET", 3),
    "get_cobranca": ("GET", 3), "get_sync_produto": ("GET", 3),
    "get_produto_by_id": ("GET", 3), "get_produto_by_descricao": ("GET", 3),
    "get_produto_by_barcode": ("GET", 3), "get_produto_by_classe": ("GET", 3),
    "get_produto_by_fabricante": ("GET", 3),
    "get_pedido": ("GET", 6), "get_pedido_item": ("GET", 2), "get_falta": ("GET", 4),
    "get_falta_item": ("GET", 2), "get_comissao": ("GET", 4),
    "post_cliente": ("POST", 0), "post_carrinhos": ("POST", 0), "post_upload": ("POST", 0),
}


class Handler(BaseHTTPRequestHandler):
    server_version = "StubServer/1.0"
    protocol_version = "HTTP/1.1"
    store = None  # set in main()

    def log_message(self, fmt, *args):
        pass  # one line per request is written by send()

    def send(self, status, body, content_type, note=""):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)
        self.close_connection = True
        sys.stderr.write("%s %s %s -> %d %s(%d bytes)\n" % (
            datetime.datetime.now().strftime("%H:%M:%S"), self.command, self.path, status,
            note + " " if note else "", len(body)))

    def send_json(self, obj, note=""):
        self.send(200, json.dumps(obj, ensure_ascii=True).encode("ascii"), "application/json; charset=utf-8", note)

    def not_found(self):
        self.send(404, b"not found\n", "text/plain; charset=utf-8")

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def do_GET(self):
        self.dispatch(b"")

    def do_POST(self):
        self.dispatch(self.read_body())

    def dispatch(self, body):
        try:
            path = urllib.parse.urlsplit(self.path).path
            segments = path.split("/")[1:]
            head = segments[0] if segments else ""
            if head == "api":
                self.api(segments[1:], body)
            elif head == "images" and self.command == "GET" and len(segments) == 2:
                m = re.fullmatch(r"(\d+)\.jpg", segments[1])
                if m and int(m.group(1)) in self.store.products:
                    self.send(200, self.store.image(int(m.group(1))), "image/png")
                else:
                    self.not_found()
            elif head == "downloads" and self.command == "GET" and len(segments) == 2 \
                    and segments[1] in ("products.zip", "update.zip"):
                self.send(200, self.store.images_zip(segments[1] == "update.zip"), "application/zip")
            elif head == "cep" and self.command == "GET" and 2 <= len(segments) <= 3:
                self.send_json(self.store.cep(urllib.parse.unquote(segments[1])))
            elif head == "cnpj" and self.command == "GET" and 2 <= len(segments) <= 3:
                self.send_json(self.store.cnpj(urllib.parse.unquote(segments[1])))
            else:
                self.not_found()
        except (BrokenPipeError, ConnectionResetError):
            pass

    def api(self, segments, body):
        route = segments[0] if segments else ""
        # "+" is read as a space too: clients that encode with java.net.URLEncoder send spaces so.
        params = [urllib.parse.unquote_plus(s) for s in segments[1:]]
        try:
            if route not in ROUTES:
                raise ParamError("ROTA DESCONHECIDA: %s" % route, 404)
            method, count = ROUTES[route]
            if self.command != method:
                raise ParamError("A ROTA %s ACEITA APENAS %s" % (route, method), 405)
            while len(params) > count and params[-1] == "":
                params.pop()
            if len(params) != count:
                raise ParamError("A ROTA %s ESPERA %d PARÂMETRO(S), RECEBEU %d" % (route, count, len(params)))
            handler = getattr(self.store, "api_" + route)
            if route == "post_upload":
                result = handler(body, self.headers.get("Content-Type"))
            elif method == "POST":
                result = handler(body)
            else:
                result = handler(*params)
            self.send_json(result, "ok count=%d" % result["count"])
        except ParamError as e:
            self.send_json(envelope_error(str(e), e.status), "erro: %s" % e)
        except Exception as e:  # never leave the app without an answer
            self.send_json(envelope_error("ERRO INTERNO DO SERVIDOR: %s" % e, 500), "erro interno: %r" % e)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("--data", default=DEFAULT_DATA)
    parser.add_argument("--upload-dir", default=DEFAULT_UPLOAD_DIR)
    args = parser.parse_args()

    Handler.store = Store(args.data, args.upload_dir)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    sys.stderr.write("Servidor substituto em http://127.0.0.1:%d (dados: %s, uploads: %s)\n"
                     % (args.port, args.data, args.upload_dir))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
