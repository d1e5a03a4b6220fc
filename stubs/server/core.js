// Stand-in for the app's HTTP API and socket.io server, NOT the real service.
// core.js: the in-memory state (seeded from data.json) and the helpers that the HTTP API
// (api.js) and the socket.io side (socket.js) share: members, sessions, messages, notifications,
// the reply objects the app reads, and the plain placeholder PNGs.
'use strict';
const fs = require('fs'), path = require('path'), crypto = require('crypto'), zlib = require('zlib');

const seed = JSON.parse(fs.readFileSync(process.env.DATA_FILE || path.join(__dirname, 'data.json'), 'utf8'));
const API_PORT = +process.env.API_PORT || 8080;
const PROFILE_KEYS = ['FullName', 'Length', 'Weight', 'HairType', 'HairColor', 'EyesColor', 'SkinColor', 'Health', 'DeenState', 'Prayer', 'Lehya', 'Veil', 'Smoking',
  'Listening2Music', 'Qualification', 'WorkField', 'FinancialSituation', 'AnnualFinancial', 'TypeOFMarriage', 'MaritalStatus', 'NumberOFChildren', 'DoWantChildren',
  'MarriageTypesWanted', 'AcceptedCoun', 'MoreAboutMe', 'MoreAboutOther', 'Nationality', 'CityID', 'AcceptSMS', 'EmailMeForNewUsers'];
const NOTIF_KEYS = ['EmailMeForNewUsers', 'AcceptSMS', 'EmailMeWhenFavUserAddPhoto', 'EmailMeForWhoVisitMyProfile', 'DontSendAnyEmail', 'DontSendAppNotification_Android', 'DontSendAnySMS'];
// FontAwesome glyphs the app shows: favourite on/off, envelope (already written to) / envelope-o.
const FAV_ON = 'f004', FAV_OFF = 'f08a', PM_DONE = 'f0e0', PM_NONE = 'f003';
const NOTIF_ICONS = { 1: 'f0e0', 2: 'f005', 3: 'f06e', 4: 'f030', 5: 'f004', 8: 'f0a1' };

function member(m) {
  const d = { Social: {}, Talkout: {}, Album: [], IsAdmin: '0', Lang: 'ar', ShowRegDate: '1', Points: '0', SMSLeft: '0', AState: '', Status: '1', ProfileImage: '', ProfileImageHidden: '' };
  for (const k of PROFILE_KEYS.concat(NOTIF_KEYS)) d[k] = '';
  Object.assign(d, { EmailMeWhenFavUserAddPhoto: '1', EmailMeForWhoVisitMyProfile: '1', DontSendAnyEmail: '0', DontSendAppNotification_Android: '0', DontSendAnySMS: '0' });
  return Object.assign(d, JSON.parse(JSON.stringify(m)));
}

const S = {
  seed, members: new Map(seed.members.map(m => [m.id, member(m)])),
  favs: seed.favs.slice(), visits: seed.visits.map(v => ({ ...v })), guestVisits: { ...seed.guestVisits }, blocks: seed.blocks.slice(),
  messages: seed.messages.map(m => ({ Attach: '', DeletedBy: [], IsChat: '1', ...m })),
  notifications: seed.notifications.map((n, i) => ({ id: String(i + 1), ...n })),
  stories: seed.stories.slice(), reports: [], mails: [], sms: [], upgrades: [], reveals: new Set(),
  sessions: new Map(), sids: new Map(), files: new Map(), upTokens: new Map(), adsKeys: new Set(), pendingSocial: new Map(), hiddenFields: new Set(),
  seq: {}
};
const maxId = list => list.reduce((a, x) => Math.max(a, +x.id || 0), 0);
S.seq = { member: maxId(seed.members), msg: maxId(seed.messages), notif: S.notifications.length,
  album: Math.max(0, ...seed.members.flatMap(m => (m.Album || []).map(a => +a.id))) };
const nextId = kind => String(++S.seq[kind]);

const now = () => Math.floor(Date.now() / 1000);
const fmt = sec => new Date(sec * 1000).toISOString().slice(0, 16).replace('T', ' ');
const today = () => fmt(now()).slice(0, 10);
const rand = (n = 16) => crypto.randomBytes(n).toString('hex');
function age(m) {
  const [d, mo, y] = String(m.Birthday || '').split('-').map(Number);
  if (!y) return '';
  const t = new Date(), a = t.getFullYear() - y - ((t.getMonth() + 1 < mo || (t.getMonth() + 1 === mo && t.getDate() < d)) ? 1 : 0);
  return String(a);
}
const country = id => seed.countries.find(c => c.id === String(id));
const countryName = id => (country(id) || {}).name || '';
const cityName = m => ((country(m.CountryID) || {}).cities || {})[m.CityID] || '';
const label = (list, v) => (seed.lists[list] || {})[v] || '';
const labels = (list, v) => String(v || '').split(',').filter(Boolean).map(x => label(list, x)).filter(Boolean).join(', ');
// Spinner formats: "many" = one object per entry [{"1":"a"},{"2":"b"}] (ToSelectDB); "one" = [{"1":"a","2":"b"}] (ToSelect).
const many = (obj, all) => (all ? [{ 0: all }] : []).concat(Object.entries(obj).map(([k, v]) => ({ [k]: v })));
const one = obj => [{ ...obj }];
const flags = all => many(Object.fromEntries(seed.countries.map(c => [c.id, c.name])), all);

function baseFrom(host) {
  if (process.env.PUBLIC_BASE_URL) return process.env.PUBLIC_BASE_URL.replace(/\/$/, '');
  return 'http://' + String(host || 'localhost').replace(/:\d+$/, '').replace(/^\[?(.*?)\]?$/, (s, h) => (h.includes(':') ? '[' + h + ']' : h)) + ':' + API_PORT;
}
function imgUrl(base, m, viewer) {
  if (!m.ProfileImage) return base + '/Public/Files/Images/' + (m.Sex === '2' ? 'woman.png' : 'man.png');
  if (m.ProfileImageHidden && (!viewer || viewer.id !== m.id)) return base + '/Public/Files/Images/Blur/IMGsProfile/Medium/' + m.ProfileImageHidden;
  return base + '/Public/Files/Images/IMGsProfile/Medium/' + m.ProfileImage;
}
const typeOf = m => seed.userTypes[m.UserTypeID] || seed.userTypes['1'];
const typeIcon = (base, m) => (typeOf(m).Icon ? base + '/Public/Files/Images/TypesIcons/' + typeOf(m).Icon : '');
const isPaid = m => typeOf(m).IsPaid === '1';

// Relations
const hasFav = (a, b) => S.favs.some(f => f.from === a && f.to === b);
const isBlocked = (a, b) => S.blocks.some(x => x.from === a && x.to === b);
const wroteTo = (a, b) => S.messages.some(x => x.FromID === a && x.ToID === b);
const visible = (m, viewer) => m && m.IsAdmin !== '1' && !['YouStopIt', 'YouStopItCannotActive', 'StopedByAdmin'].includes(m.AState) && (!viewer || m.id !== viewer.id);

// Contact channels: Talkout row key -> [Info switch, drawable name the Profile screen uses].
const TALKOUT = { Email: ['TalkOutShowEmail', 'email_icon'], Mobile: ['TalkOutShowMobile', 'mobile'], WhatsAppAvailable: ['TalkOutShowWhatsApp', 'whatsapp'],
  ViberAvailable: ['TalkOutShowViber', 'viber'], TangoAvailable: ['TalkOutShowTango', 'tango'], WeChat: ['TalkOutShowWeChat', 'wechat'],
  Facebook: ['TalkOutShowFacebook', 'facebook'], Twitter: ['TalkOutShowTwiiter', 'twiiter'], Instagram: ['TalkOutShowInstagram', 'instagram'],
  Skype: ['TalkOutShowSkype', 'skype'], Yahoo: ['TalkOutShowYahoo', 'yahoo'], BBM: ['TalkOutShowBBM', 'bbm'], Kik: ['TalkOutShowKik', 'kik'] };
function talkoutChannels(m) { // [key, value] of the channels the member publishes
  const t = m.Talkout || {}, out = [];
  for (const k of Object.keys(TALKOUT)) {
    let v = t[k] || '';
    if (k === 'Mobile' && t.MobileConfirmed !== '1') v = '';
    if (['WhatsAppAvailable', 'ViberAvailable', 'TangoAvailable', 'WeChat'].includes(k)) v = v && v !== '0' && t.Mobile && t.MobileConfirmed === '1' ? t.Mobile : '';
    if (v) out.push([k, v]);
  }
  return out;
}
function talkoutFlags(m) {
  const ch = Object.fromEntries(talkoutChannels(m)), f = {};
  for (const k of ['Email', 'Mobile', 'Facebook', 'Twitter', 'BBM']) if (ch[k]) f[k] = '1';
  return Object.keys(f).length ? f : undefined;
}

// A member as one row of the member lists (ShowMainPage, SearchGetResult, Client_FavList, Client_PassedBy).
function card(base, viewer, m) {
  return { id: m.id, UserID: m.id, ProfileImage: imgUrl(base, m, viewer), InHisFav: hasFav(viewer.id, m.id) ? FAV_ON : FAV_OFF, Age: age(m),
    CountryID: countryName(m.CountryID), Flag: countryName(m.CountryID), MarriageTypesWanted: labels('MarriageTypesWanted', m.MarriageTypesWanted),
    UserName: m.UserName, TypeIcon: typeIcon(base, m), IsOnline: S.isOnline(m.id) ? '1' : '0', TalkOut: talkoutFlags(m), Talkout: talkoutFlags(m),
    LastLogin: m.LastLogin, RegDate: m.RegDate, SendPMIcon: wroteTo(viewer.id, m.id) ? PM_DONE : PM_NONE };
}
// Why viewer may not chat with m: "" allowed, else the codes Profile.java explains.
function chatBlock(viewer, m) {
  if (m.IsAdmin === '1' && viewer.IsAdmin !== '1') return '4';
  if (viewer.Status !== '1' || m.Status !== '1') return '3';
  if (!S.seed.usersTypesForChat[viewer.UserTypeID]) return '2';
  if (!S.seed.usersTypesForChat[m.UserTypeID] || isBlocked(m.id, viewer.id)) return '1';
  return '';
}
// The full profile object (U_<id> of /API/Profile). reveal: show the contact values.
function profile(base, viewer, m, reveal) {
  const p = { id: m.id, UserName: m.UserName, Age: age(m), CountryName: countryName(m.CountryID), CityName: cityName(m), NationalityName: countryName(m.Nationality),
    MarriageTypesWanted: labels('MarriageTypesWanted', m.MarriageTypesWanted), LastLogin: m.LastLogin, RegDate: m.RegDate, RegDateHide: m.ShowRegDate === '0' ? '1' : '0',
    Length: m.Length ? m.Length + ' cm' : '', Weight: m.Weight ? m.Weight + ' kg' : '', NumberOFChildren: m.NumberOFChildren, MoreAboutMe: m.MoreAboutMe, MoreAboutOther: m.MoreAboutOther,
    UsersReligion: seed.religions[m.ReligionID] || '', Need2CheckForHidden: '1', IsHaveProfileIMG: m.ProfileImage ? imgUrl(base, m, viewer) : '', ProfileIMG: imgUrl(base, m, viewer),
    AlbumIMGs: (m.Album || []).filter(a => a.hidden !== '1' || viewer.id === m.id).map(a => ({ Href: '', IMG: base + '/Public/Files/Images/Album/' + a.file })),
    TypeIcon: typeIcon(base, m), SendPMIcon: wroteTo(viewer.id, m.id) ? PM_DONE : PM_NONE, InHisFav: hasFav(viewer.id, m.id) ? FAV_ON : FAV_OFF,
    OnlineOffline: S.isOnline(m.id) ? '1' : '0', AllowChat: chatBlock(viewer, m) || '0', SendSMS: m.AcceptSMS === '1' && m.Mobile ? '1' : '0', CountryNameByLastLoginIP: '' };
  for (const k of ['HairColor', 'HairType', 'EyesColor', 'SkinColor', 'Health', 'DeenState', 'Prayer', 'Veil', 'Lehya', 'Smoking', 'Listening2Music', 'Qualification',
    'WorkField', 'FinancialSituation', 'AnnualFinancial', 'TypeOFMarriage', 'MaritalStatus', 'DoWantChildren']) p[k] = label(k, m[k]);
  if (m.Sex === '1') p.Veil = p.Lehya; // the veil/beard row's value: a man's beard, a woman's veil
  const ch = talkoutChannels(m);
  p.ConTalkoutStatus = ch.length ? '1' : '0';
  p.TalkOutCond = Object.fromEntries(ch.map(([k, v]) => [TALKOUT[k][1], reveal || viewer.id === m.id ? v : '']));
  return p;
}
// UserInfo; Length "0" = no personal specifications yet (MyMenu and BaseTabBar then open NStep2P1).
function userInfo(m, sess) {
  const t = typeOf(m), left = m.FinishTime ? Math.max(0, Math.ceil((m.FinishTime - now()) / 86400)) : 0;
  return { id: m.id, UserName: m.UserName, Email: m.Email, Sex: m.Sex, Mobile: m.Mobile, CountryID: m.CountryID, Length: m.Length || '0', ProfileImage: m.ProfileImage,
    ProfileImageHidden: m.ProfileImageHidden, Status: m.Status, UserTypeID: m.UserTypeID, UserTypeTitle: t.Title, FinishTimeLeft: left ? left + ' days' : '',
    LastLogin: (sess && sess.lastLogin) || m.LastLogin, RegDate: m.RegDate, IsAdmin: m.IsAdmin, DontSendAppNotification_Android: m.DontSendAppNotification_Android, LoginToken: sess ? sess.token : '' };
}
function confirmTalkout(m) {
  const t = m.Talkout || {};
  return t.Mobile && t.MobileConfirmed === '0' ? 'Your contact mobile ' + t.Mobile + ' is not published until you confirm it.' : '';
}
// The objects every session reply carries (GeneralModel.ReturnDefaultsAPI reads them when SID is present).
function sessionData(m, sess) {
  const { Title, Icon, ...defaults } = typeOf(m);
  return { SID: sess.sid, UserInfo: userInfo(m, sess), UserTypeDefualts: { UserTypeID: m.UserTypeID, ...defaults }, GeneralConfig: seed.generalConfig,
    UsersTypesForChat: seed.usersTypesForChat, ConfirmTalkout: confirmTalkout(m) };
}
function newSession(m) {
  const sess = { token: rand(20), sid: rand(12), uid: m.id, lastLogin: fmt(now()) };
  S.sessions.set(sess.token, sess); S.sids.set(sess.sid, sess);
  m.LastLogin = sess.lastLogin;
  return sess;
}
function endSession(sess) { S.sessions.delete(sess.token); S.sids.delete(sess.sid); S.onLogout(sess); }

// Messages. Read: "1" read, "0" not yet. As chat rows ReadStatus is "1" read / "2" sent.
const msgOut = x => ({ id: x.id, FromID: x.FromID, ToID: x.ToID, Subject: '', MSGBody: x.Body, SentDate: String(x.Time), ReadStatus: x.Read === '1' ? '1' : '2',
  AttachedFile: x.Attach || '', FromIsAdmin: (S.members.get(x.FromID) || {}).IsAdmin || '0', IsChat: x.IsChat, SeenID: x.SeenID || '' });
const conversation = (uid, other) => S.messages.filter(x => !x.DeletedBy.includes(uid) &&
  ((x.FromID === uid && x.ToID === other) || (x.FromID === other && x.ToID === uid))).sort((a, b) => a.Time - b.Time || a.id - b.id);
function chatPage(base, me, otherId, limit) { // one page of a conversation, newest first
  const o = S.members.get(String(otherId)) || { id: String(otherId), UserName: '', Sex: '1' };
  const all = conversation(me.id, o.id).reverse(), from = Math.max(0, +limit || 0), page = all.slice(from, from + 20);
  return { WithUserID: o.id, WithUserName: o.UserName, WithProfileImage: imgUrl(base, o, me), IbannedHim: isBlocked(me.id, o.id) ? '1' : '0',
    YesAdmin: o.IsAdmin === '1' ? '1' : '0', OnlineOffline: S.isOnline(o.id) ? '1' : '0',
  MSGs: page.map(msgOut), Count: page.length, IsLastPage: from + page.length >= all.length ? 1 : 0, NextLimit: from + page.length };
}
function counts(uid) {
  return { TNNNotWMSGs: String(S.notifications.filter(n => n.to === uid && n.read === '0').length),
    TNNMSGs: String(S.messages.filter(x => x.ToID === uid && x.Read === '0' && !x.DeletedBy.includes(uid)).length) };
}
function newChats(uid) { // unread counts per sender, split by whether the sender is online
  const NumCNUO = {}, NumCNBUNO = {};
  for (const x of S.messages) if (x.ToID === uid && x.Read === '0' && !x.DeletedBy.includes(uid)) {
    const t = S.isOnline(x.FromID) ? NumCNUO : NumCNBUNO; t[x.FromID] = (t[x.FromID] || 0) + 1;
  }
  return { NumCNUO, NumCNBUNO };
}
function refreshBadges(uid) { S.push(uid, 'ListenToRefreshNotification', counts(uid)); S.push(uid, 'ListenTONUMNewChats', newChats(uid)); }
// Stores a message and delivers it live to the other member's sockets. The app counts the new chat
// from ListenTONewMSGsChat itself, so only the unread totals follow (per-sender counts would count it twice).
function storeMessage(from, to, body, attach, seenId) {
  const x = { id: nextId('msg'), FromID: from.id, ToID: to.id, Body: body, Time: now(), Read: '0', Attach: attach || '', DeletedBy: [], IsChat: '1', SeenID: seenId || '' };
  S.messages.push(x);
  S.push(to.id, 'ListenTONewMSGsChat', msgOut(x));
  S.push(to.id, 'ChatNewMSG', msgOut(x));
  S.push(to.id, 'ListenToRefreshNotification', counts(to.id));
  return x;
}
function markRead(uid, otherId) {
  let n = 0;
  for (const x of S.messages) if (x.ToID === uid && x.FromID === otherId && x.Read === '0') { x.Read = '1'; n++; }
  return n;
}
function notify(to, type, msg) {
  S.notifications.push({ id: nextId('notif'), to, NofType: String(type), MSG: msg, time: now(), read: '0' });
  refreshBadges(to);
}

// Plain solid-colour PNGs, the colour derived from the name (no drawn content).
const CRC = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
function png(name, w = 120, h = 120) {
  const [r, g, b] = crypto.createHash('md5').update(String(name)).digest();
  const chunk = (t, d) => { const l = Buffer.alloc(4), c = Buffer.alloc(4), td = Buffer.concat([Buffer.from(t), d]); l.writeUInt32BE(d.length); c.writeUInt32BE(crc32(td)); return Buffer.concat([l, td, c]); };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  const row = Buffer.alloc(1 + w * 3); for (let i = 0; i < w; i++) row.set([r, g, b], 1 + i * 3);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// Filled in by socket.js; until then nobody is online.
S.isOnline = () => false; S.push = () => {}; S.onLogout = () => {};

module.exports = { S, seed, makeMember: member, PROFILE_KEYS, NOTIF_KEYS, TALKOUT, FAV_ON, FAV_OFF, NOTIF_ICONS, nextId, now, fmt, today, rand, age, country, countryName, cityName, label, labels,
  many, one, flags, baseFrom, imgUrl, typeOf, typeIcon, isPaid, hasFav, isBlocked, wroteTo, visible, card, chatBlock, profile, userInfo, sessionData, newSession,
  endSession, msgOut, conversation, chatPage, counts, newChats, refreshBadges, storeMessage, markRead, notify, png, talkoutChannels, confirmTalkout };
