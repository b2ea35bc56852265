// Stand-in for the radio platform's HTTP API (a server that can't be had), for runs and tests.
// Usage: node server.js PORT. Listens on 127.0.0.1 and serves data.json beside it: the JSON:API
// documents of the app's Retrofit interfaces, now-playing metadata that moves through a playlist,
// an RSS 2.0 feed, a ViaCEP-style postal-code lookup, placeholder images and audio. Edits, survey
// answers and monetization clicks are kept in memory while it runs. "{base}" in the data becomes
// this server's own URL.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const port = Number(process.argv[2] || 8080);
const base = `http://127.0.0.1:${port}`;
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8').split('{base}').join(base));
const PAGE = 5;
const BYTES_PER_SECOND = 16000;
const started = Date.now();
const clicks = {};
const answers = [];

function send(res, status, body, type) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(status, {'Content-Type': type || 'application/vnd.api+json; charset=utf-8'});
  res.end(text);
}

function listenerOf(req) {
  const id = data.tokens[req.headers.authorization || ''];
  return id && data.listeners[id];
}

function unauthorized(res) {
  send(res, 401, {errors: [{title: 'Token inválido'}]});
}

function readBody(req) {
  return new Promise((resolve) => {
    let body = '';
    req.on('data', (chunk) => body += chunk);
    req.on('end', () => {
      try { resolve(JSON.parse(body)); } catch (e) { resolve(null); }
    });
  });
}

function posts(res, query) {
  const all = data.posts.filter((p) => p.content === query.get('filter[content]'));
  const offset = Number(query.get('page[offset]') || 0);
  const page = {data: all.slice(offset, offset + PAGE).map(({content, ...post}) => post), links: {}};
  if (offset + PAGE < all.length) {
    const next = offset + PAGE;
    page.links.next = `${base}/api/v1/posts?filter[content]=${query.get('filter[content]')}&page[offset]=${next}`;
  }
  send(res, 200, page);
}

async function profile(req, res) {
  const listener = listenerOf(req);
  if (!listener) return unauthorized(res);
  if (req.method === 'PATCH') {
    const body = await readBody(req);
    const attributes = body && body.data && body.data.attributes;
    const errors = [];
    if (!attributes || !attributes.name) errors.push({title: 'Informe o nome'});
    if (!attributes || !attributes.email) errors.push({title: 'Informe o e-mail'});
    if (errors.length) return send(res, 422, {errors});
    Object.assign(listener.attributes, attributes);
  }
  send(res, 200, {data: listener});
}

async function surveyAnswer(req, res) {
  const listener = listenerOf(req);
  if (!listener) return unauthorized(res);
  const body = await readBody(req);
  const rel = body && body.data && body.data.relationships;
  const survey = rel && data.surveys.find((s) => s.id === String(rel.survey.data.id));
  const option = survey && survey.attributes['survey-options'].find((o) => o.id === rel['survey-option'].data.id);
  if (!option) return send(res, 422, {errors: [{title: 'Opção inválida'}]});
  const answer = {id: String(answers.length + 1), type: 'survey-answers',
    attributes: {listener: listener.id, survey: survey.id, 'survey-option': option.id}};
  answers.push(answer);
  console.log(`survey answer: listener ${listener.id}, survey ${survey.id}, option ${option.id}`);
  send(res, 201, {data: answer});
}

function openSurvey(req, res) {
  const listener = listenerOf(req);
  if (!listener) return unauthorized(res);
  const survey = data.surveys.find((s) =>
    !answers.some((a) => a.attributes.listener === listener.id && a.attributes.survey === s.id));
  send(res, 200, {data: survey || null});
}

function monetization(res, query) {
  const item = data['monetization-items'].find((i) => i.type === query.get('filter[type]'));
  send(res, 200, {data: item || null});
}

function click(res, id) {
  if (!data['monetization-items'].some((i) => i.id === id)) return send(res, 404, {errors: [{title: 'Não encontrado'}]});
  clicks[id] = (clicks[id] || 0) + 1;
  send(res, 200, {data: {id, type: 'monetization-clicks', attributes: {clicks: clicks[id]}}});
}

function nowPlaying(res) {
  const playlist = data.playlist;
  const index = Math.floor((Date.now() - started) / (data['playlist-seconds'] * 1000)) % playlist.length;
  send(res, 200, playlist[index], 'application/json; charset=utf-8');
}

function rss(res) {
  const esc = (s) => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
  const items = data.news.map((n) => `<item><title>${esc(n.title)}</title><link>${esc(n.link)}</link>` +
    `<description>${esc(n.description)}</description><content:encoded>${esc(n.content)}</content:encoded>` +
    `<pubDate>${new Date(Date.now() - n['hours-ago'] * 3600000).toUTCString().replace('GMT', '+0000')}</pubDate></item>`);
  send(res, 200, '<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" ' +
    'xmlns:content="http://purl.org/rss/1.0/modules/content/"><channel><title>Notícias</title>' +
    items.join('') + '</channel></rss>', 'application/rss+xml; charset=utf-8');
}

function crc32(buf) {
  let c, crc = 0xffffffff;
  for (const b of buf) {
    c = (crc ^ b) & 0xff;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    crc = (crc >>> 8) ^ c;
  }
  return (crc ^ 0xffffffff) >>> 0;
}

// A 64x64 PNG of one colour, taken from the image's name.
function image(res, name) {
  let hash = 0;
  for (const ch of name) hash = (hash * 31 + ch.charCodeAt(0)) >>> 0;
  const rgb = [hash & 0xff, (hash >> 8) & 0xff, (hash >> 16) & 0xff];
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(64).fill(rgb).flat())]);
  const chunk = (type, body) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(body.length);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(Buffer.concat([Buffer.from(type), body])));
    return Buffer.concat([len, Buffer.from(type), body, crc]);
  };
  const header = Buffer.from([0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0]);
  const png = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(64).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
  res.writeHead(200, {'Content-Type': 'image/png', 'Content-Length': png.length});
  res.end(png);
}

// The live stream never ends; a file has the length in bytes that data.json gives it.
function media(res, name, type) {
  if (name === 'live') {
    res.writeHead(200, {'Content-Type': type});
    const timer = setInterval(() => res.write(Buffer.alloc(BYTES_PER_SECOND / 10)), 100);
    res.on('close', () => clearInterval(timer));
    return;
  }
  const length = data.media[name];
  if (!length) return send(res, 404, 'não encontrado', 'text/plain');
  // after a network's latency, as the app sees a file being fetched
  setTimeout(() => {
    res.writeHead(200, {'Content-Type': type, 'Content-Length': length});
    res.end(Buffer.alloc(length));
  }, 200);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, base);
  const p = url.pathname;
  const q = url.searchParams;
  let m;
  if (p === '/api/v1/stations') send(res, 200, {data: data.stations});
  else if (p === '/api/v1/contents') send(res, 200, {data: data.contents});
  else if (p === '/api/v1/posts') posts(res, q);
  else if (p === '/api/v1/podcasts') send(res, 200, {data: data.podcasts});
  else if (p === '/api/v1/promotions') send(res, 200, {data: data.promotions});
  else if (p === '/api/v1/promotions/beta') send(res, 200, {data: data['promotions-beta']});
  else if (p === '/api/v1/monetization-items') monetization(res, q);
  else if ((m = p.match(/^\/api\/v1\/monetization-items\/([^/]+)\/click$/))) click(res, m[1]);
  else if (p === '/api/v1/listeners/me') profile(req, res);
  else if (p === '/api/v1/surveys/open') openSurvey(req, res);
  else if (p === '/api/v1/survey-answers' && req.method === 'POST') surveyAnswer(req, res);
  else if (p === '/metadata') nowPlaying(res);
  else if (p === '/rss') rss(res);
  else if ((m = p.match(/^\/ws\/(\d+)\/json\/?$/))) send(res, 200, data['postal-codes'][m[1]] || {erro: true}, 'application/json; charset=utf-8');
  else if ((m = p.match(/^\/images\/([\w-]+)\.png$/))) image(res, m[1]);
  else if ((m = p.match(/^\/(audio|video)\/([\w-]+)\.mp[34]$/))) media(res, m[2], m[1] === 'audio' ? 'audio/mpeg' : 'video/mp4');
  else send(res, 404, {errors: [{title: 'Não encontrado'}]});
});
server.listen(port, '127.0.0.1', () => console.log(`stand-in server on ${base}`));
