// Stand-in for the app's HTTP API and socket.io server, NOT the real service: a small local
// replacement for tests and screenshots, with in-memory state seeded from data.json.
//   node server.js   API on http://SERVER_HOST:API_PORT (default 127.0.0.1:8080), socket.io on SOCKET_PORT (3000).
//   Env: SERVER_HOST, API_PORT, SOCKET_PORT, DATA_FILE (seed), PUBLIC_BASE_URL (base of image URLs in replies,
//   default http://<Host header name>:API_PORT), CAPTCHA_CODE (default 12345), PLAY_PUBLIC_KEY, QUIET=1.
// Rules a test needs:
//   - Every call is POST /API/<Name>?Wlang=xx (form-urlencoded, or multipart with the file part IMGFile).
//   - Captcha (/API/RestPass): the image at /Apps/Libs/SecurImage/securimage_show.php is a plain colour
//     block, and the code to type is always CAPTCHA_CODE (default "12345").
//   - SMS codes (account /API/ConfirmMobile, contact mobile /API/Client_MobileConfirm): the last 4 digits
//     of the mobile number. Sent "mails" and "SMS" are kept in memory and listed at GET /Debug/Outbox.
//   - E-mail confirmation: GET the link of the mail (/Users/ConfirmEmail/<code>).
//   - Profile fields the administration hides: GET /Debug/HiddenFields?Fields=FullName,DeenState,... sets them
//     (empty Fields shows all again); /API/Client_ChUserInfo then sends UsersHideFullName "1" or the list as "".
//   - Account states (AStatus) that the administration or the site sets while the member is logged in:
//     GET /Debug/AState?UserName=<name>&AState=<state or empty> (without AState: read it); the member's sessions stay.
//   - Member lists page by 10. "Who favourited me" opens for types with AdsRewarded_WhoLikeProfile "1", "who visited me" for
//     paid types (or all when ASKForRateUsForFreeService is "1"); others pay the Config's points once, else must upgrade.
//   - Store purchases never verify (no store and no PLAY_PUBLIC_KEY here), so /API/Client_AdnroidCheckAndUpgrade refuses.
'use strict';
const http = require('http');
const C = require('./core');
const api = require('./api');
const startSocket = require('./socket');
const { S, seed } = C;

const HOST = process.env.SERVER_HOST || '127.0.0.1', API_PORT = +process.env.API_PORT || 8080, SOCKET_PORT = +process.env.SOCKET_PORT || 3000;
const esc = s => String(s).replace(/[&<>"]/g, ch => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[ch]));
const html = (title, body) => '<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' +
  '<title>' + esc(title) + '</title></head><body style="font-family:sans-serif;margin:16px"><h2>' + esc(title) + '</h2>' + body +
  '<p style="color:#888;font-size:small">Stand-in server page, not the real service.</p></body></html>';

function send(res, code, type, body) {
  res.writeHead(code, { 'Content-Type': type, 'Cache-Control': 'no-store', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}
const json = (res, obj) => send(res, 200, 'application/json; charset=utf-8', JSON.stringify(obj));
const page = (res, title, body, code = 200) => send(res, code, 'text/html; charset=utf-8', html(title, body));

function readBody(req) {
  return new Promise((resolve, reject) => {
    const parts = []; let n = 0;
    req.on('data', d => { n += d.length; if (n > 10e6) { reject(new Error('body too large')); req.destroy(); } else parts.push(d); });
    req.on('end', () => resolve(Buffer.concat(parts)));
    req.on('error', reject);
  });
}
function multipart(buf, boundary) {
  const out = { fields: {}, file: null }, sep = Buffer.from('--' + boundary);
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length + 2, next = buf.indexOf(sep, start);
    if (buf.slice(pos + sep.length, pos + sep.length + 2).toString() === '--' || next < 0) break;
    const part = buf.slice(start, next - 2), he = part.indexOf('\r\n\r\n'), head = part.slice(0, he).toString(), body = part.slice(he + 4);
    const name = (/name="([^"]*)"/i.exec(head) || [])[1];
    if (/filename=/i.test(head)) out.file = body; else if (name) out.fields[name] = body.toString('utf8');
    pos = next;
  }
  return out;
}
async function form(req, url) {
  const f = Object.fromEntries(url.searchParams), type = req.headers['content-type'] || '';
  if (req.method !== 'POST') return { f, file: null };
  const buf = await readBody(req), b = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(type);
  if (/multipart\/form-data/i.test(type) && b) { const m = multipart(buf, b[1] || b[2]); return { f: { ...f, ...m.fields }, file: m.file }; }
  return { f: { ...f, ...Object.fromEntries(new URLSearchParams(buf.toString('utf8'))) }, file: null };
}

function image(res, segs) { // /Public/Files/... : an upload, else a plain placeholder
  const name = segs[segs.length - 1], dir = segs.includes('Blur') ? 'Blur' : segs.includes('Album') ? 'Album' : segs.includes('Attachments') ? 'Attachments' : segs.includes('IMGsProfile') ? 'IMGsProfile' : '';
  const up = dir && dir !== 'Blur' && S.files.get(dir + '/' + name);
  const small = segs.includes('TypesIcons') || segs.includes('Payments');
  const body = up || C.png(segs.join('/'), segs.includes('Slides') ? 320 : small ? 48 : 120, small ? 48 : 120);
  res.writeHead(200, { 'Content-Type': body[0] === 0xff ? 'image/jpeg' : 'image/png', 'Content-Length': body.length, 'Cache-Control': 'max-age=60' });
  res.end(body);
}

function upgradePage(res, segs, f) {
  const t = S.upTokens.get(f.UPToken || ''), m = t && S.members.get(t.uid);
  if (!m) return page(res, 'Upgrade', '<p>This link has expired. Open the upgrade page in the app again.</p>', 403);
  const [ptype, offerId, sp] = segs.slice(2), u = seed.upgrade;
  const offer = u.offers.find(o => o.ID === offerId && (sp === undefined || o.IsSPOffer === sp)), method = u.paymentMethods.find(p => p.PType === ptype);
  if (!offer) return page(res, 'Upgrade', '<p>Member: ' + esc(m.UserName) + '</p><ul>' + u.offers.map(o => '<li>' + esc(o.Title) + ': ' + o.USD + ' USD / ' +
    o.Local + ' ' + u.LocalCurrency + '</li>').join('') + '</ul><p>Choose an offer in the app.</p>');
  const usd = u.USDPaymentMethods.includes(ptype);
  page(res, 'Your order', '<p>Member: ' + esc(m.UserName) + '</p><p>Offer: ' + esc(offer.Title) + ' (' + offer.Days + ' days)</p><p>Price: ' +
    (usd ? offer.USD + ' USD' : offer.Local + ' ' + u.LocalCurrency) + '</p><p>Payment method: ' + esc(method ? method.Title : 'unknown') +
    '</p><p><b>No payment can be made here: nothing is charged and the membership does not change.</b></p>');
}

function getPage(req, res, url, segs) {
  const f = Object.fromEntries(url.searchParams), p0 = segs[0] || '', p1 = segs[1] || '';
  if (p0 === 'Public' && p1 === 'Files') return image(res, segs);
  if (p0 === 'Apps' && url.pathname.endsWith('securimage_show.php')) {
    const body = C.png('captcha' + (f.sid || ''), 160, 50);
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': body.length, 'Cache-Control': 'no-store' });
    return res.end(body);
  }
  if (p0 === 'API' && p1 === 'UserConditions') return page(res, 'Terms of use', '<ol><li>Members must be at least 18 years old and looking for marriage.</li>' +
    '<li>Write true information and respect other members.</li><li>Do not ask for money or share others\' contact details.</li>' +
    '<li>Reports are reviewed by the administration, which may stop accounts.</li></ol>');
  if (p0 === 'API' && p1 === 'QandA') return page(res, 'Questions and answers', '<h4>How do I upgrade?</h4><p>My account, then Upgrade.</p>' +
    '<h4>Who sees my photo?</h4><p>Everyone, unless you hide it; hidden photos are shown blurred.</p><h4>How do I stop my account?</h4><p>My account, then Stop my account.</p>');
  if (p0 === 'API' && p1 === 'SupportOnline') {
    const t = S.upTokens.get(f.UPToken || ''), m = t && S.members.get(t.uid), on = [...S.members.values()].some(x => x.IsAdmin === '1' && S.isOnline(x.id));
    return m ? page(res, 'Support', '<p>Hello ' + esc(m.UserName) + '. The support team is ' + (on ? 'online' : 'offline') + '.</p><p>Write to us from Contact us in the app.</p>')
      : page(res, 'Support', '<p>This link has expired.</p>', 403);
  }
  if (p0 === 'API' && p1 === 'UpgradeRedirect') return upgradePage(res, segs, f);
  if (p0 === 'LoginSocial') return page(res, 'Sign in', '<p>Signing in through this provider is not available on the stand-in server.</p>');
  if (p0 === 'Contactus') return page(res, 'Contact us', '<p>Write to support@example.com or use Contact us in the app.</p>');
  if (p0 === 'APPsMobile') return page(res, 'Get the app', '<p>Install the latest version of the app from your store.</p>');
  if (p0 === 'Users' && p1 === 'ConfirmEmail') {
    const m = [...S.members.values()].find(x => x.EmailCode && x.EmailCode === segs[2]);
    if (!m) return page(res, 'E-mail confirmation', '<p>This link is not valid.</p>', 404);
    if (m.AState === 'ByEmail') m.AState = '';
    delete m.EmailCode;
    return page(res, 'E-mail confirmation', '<p>Thank you ' + esc(m.UserName) + ', your e-mail address ' + esc(m.Email) + ' is confirmed.</p>');
  }
  if (p0 === 'Users' && p1 === 'ResetPassword') {
    const m = [...S.members.values()].find(x => x.ResetCode && x.ResetCode === segs[2]);
    return m ? page(res, 'New password', '<form method="post"><p>Member: ' + esc(m.UserName) + '</p><input type="password" name="Password" minlength="6">' +
      '<button>Save</button></form>') : page(res, 'New password', '<p>This link is not valid.</p>', 404);
  }
  if (p0 === 'Debug' && p1 === 'Outbox') return json(res, { mails: S.mails, sms: S.sms, reports: S.reports });
  if (p0 === 'Debug' && p1 === 'HiddenFields') {
    if ('Fields' in f) S.hiddenFields = new Set(f.Fields.split(',').filter(Boolean));
    return json(res, { hidden: [...S.hiddenFields] });
  }
  if (p0 === 'Debug' && p1 === 'AState') {
    const m = [...S.members.values()].find(x => x.UserName === f.UserName);
    if (m && 'AState' in f) m.AState = String(f.AState);
    return json(res, m ? { UserName: m.UserName, AState: m.AState } : { Error: 'No member ' + f.UserName });
  }
  return page(res, 'Not found', '<p>' + esc(url.pathname) + ' is not on the stand-in server.</p>', 404);
}

const PAGES = ['UserConditions', 'QandA', 'SupportOnline', 'UpgradeRedirect'];
async function onRequest(req, res) {
  const url = new URL(req.url, 'http://localhost'), segs = url.pathname.split('/').filter(Boolean).map(decodeURIComponent);
  let cookie = (/(?:^|;\s*)ZSID=([\w-]+)/.exec(req.headers.cookie || '') || [])[1];
  if (!cookie) { cookie = C.rand(12); res.setHeader('Set-Cookie', 'ZSID=' + cookie + '; Path=/; HttpOnly'); }
  const isApi = segs[0] === 'API' && segs[1] && !(req.method !== 'POST' && PAGES.includes(segs[1]));
  if (!isApi && segs[0] === 'Users' && segs[1] === 'ResetPassword' && req.method === 'POST') {
    const { f } = await form(req, url), m = [...S.members.values()].find(x => x.ResetCode && x.ResetCode === segs[2]);
    if (!m || String(f.Password || '').length < 6) return page(res, 'New password', '<p>The link is not valid or the password is shorter than 6 characters.</p>', 400);
    m.Password = String(f.Password); delete m.ResetCode;
    return page(res, 'New password', '<p>Your new password is saved. Log in with it in the app.</p>');
  }
  if (!isApi) return getPage(req, res, url, segs);
  const { f, file } = await form(req, url);
  const out = api.call(segs[1], { f, file, cookie, base: C.baseFrom(req.headers.host), segs });
  if (!process.env.QUIET) console.log(req.method, url.pathname, out.Status, out.MSGs.AStatus || (out.MSGs.TokenUser_Error ? 'TokenUser_Error' : ''), out.Status === '1' ? '' : out.MSGs.Print || '');
  json(res, out);
}

const apiServer = http.createServer((req, res) => onRequest(req, res).catch(e => {
  console.error(e);
  if (!res.headersSent) json(res, { Status: '0', MSGs: { Print: 'Stand-in server error: ' + e.message } });
}));
apiServer.listen(API_PORT, HOST, () => console.log('stand-in API on http://' + HOST + ':' + API_PORT));
startSocket(SOCKET_PORT, HOST).then(() => console.log('stand-in socket.io on http://' + HOST + ':' + SOCKET_PORT));
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => process.exit(0));
