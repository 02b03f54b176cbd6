// Stand-in for the store's backend (the real one can't be had here): serves the
// catalogue from tienda.json and takes orders, on 127.0.0.1.
const http = require('http');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.PORT || process.argv[2] || 3010);
const storeText = fs.readFileSync(path.join(__dirname, 'tienda.json'), 'utf8');
const store = JSON.parse(storeText);
const orders = [];

function send(res, status, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(text);
}

const blank = (s) => typeof s !== 'string' || s.trim() === '';

// Returns an error message, or null when the order is acceptable.
function check(order) {
  const c = order && typeof order === 'object' ? order.customer || {} : {};
  if (blank(c.name)) return 'Falta el nombre';
  if (String(c.phone || '').replace(/\D/g, '').length < 6) return 'Teléfono inválido';
  if (!Array.isArray(order.items) || order.items.length === 0) return 'El pedido está vacío';
  for (const item of order.items) {
    const p = store.products.find((x) => x.id === (item && item.id));
    if (!p || p.active === false) return `Producto desconocido: ${item && item.id}`;
    const q = item.qty;
    if (!Number.isInteger(q) || q < 1 || q > p.stock) return `Cantidad no válida para ${p.name}`;
  }
  if (c.mode === 'envio' && blank(c.address)) return 'Falta la dirección';
  return null;
}

function placeOrder(order) {
  const c = order.customer;
  const items = order.items.map((it) => {
    const p = store.products.find((x) => x.id === it.id);
    return { id: p.id, name: p.name, price: p.price, qty: it.qty };
  });
  let total = items.reduce((sum, it) => sum + it.price * it.qty, 0);
  if (c.mode === 'envio') total += store.settings.deliveryFee || 0;
  const id = 'P-' + String(orders.length + 1).padStart(4, '0');
  const saved = { id, customer: c, items, total: Math.round(total * 100) / 100 };
  orders.push(saved);
  console.log(JSON.stringify(saved));
  return id;
}

const server = http.createServer((req, res) => {
  const url = req.url.split('?')[0];
  if (req.method === 'GET' && url === '/api/store') return send(res, 200, storeText);
  if (req.method === 'POST' && url === '/api/orders') {
    let body = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
      let order;
      try { order = JSON.parse(body); } catch { return send(res, 400, { ok: false, error: 'Pedido inválido' }); }
      if (!order || typeof order !== 'object') return send(res, 400, { ok: false, error: 'Pedido inválido' });
      const error = check(order);
      if (error) return send(res, 400, { ok: false, error });
      send(res, 200, { ok: true, id: placeOrder(order) });
    });
    return;
  }
  send(res, 404, { ok: false, error: 'No encontrado' });
});

server.listen(PORT, '127.0.0.1', () => console.log(`tienda stub en http://127.0.0.1:${PORT}`));

for (const sig of ['SIGTERM', 'SIGINT']) {
  process.on(sig, () => server.close(() => process.exit(0)));
}
