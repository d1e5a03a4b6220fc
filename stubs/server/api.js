// Stand-in for the app's HTTP API and socket.io server, NOT the real service.
// api.js: one handler per /API/<Name>. Each answers from the request and the in-memory state
// (core.js): {"Status":"1","MSGs":{...}} on success, Status "0" with Print / TokenUser_Error /
// AStatus otherwise, with the keys and value types the app's Java code reads.
'use strict';
const C = require('./core');
const { S, seed } = C;

const CAPTCHA_CODE = process.env.CAPTCHA_CODE || '12345';
const ok = (m = {}) => ({ Status: '1', MSGs: m });
const no = (m = {}) => ({ Status: '0', MSGs: m });
const err = (Print, more) => no({ Print, ...more });
const str = v => String(v == null ? '' : v).trim();
const opt = v => (['0', '-1'].includes(str(v)) ? '' : str(v)); // "0" = all / not chosen, "-1" = the spinner prompt
const byName = n => [...S.members.values()].find(m => m.UserName.toLowerCase() === str(n).toLowerCase() || m.Email.toLowerCase() === str(n).toLowerCase());
const mobileCode = mobile => String(mobile || '').replace(/\D/g, '').slice(-4); // the "SMS" code: last 4 digits of the number
const isImage = b => b && b.length > 8 && b.length < 8e6 && (b[0] === 0x89 && b[1] === 0x50 || b[0] === 0xff && b[1] === 0xd8);
const ext = b => (b[0] === 0xff ? 'jpg' : 'png');
const page = (list, num, size = 10) => { const p = Math.max(1, parseInt(num, 10) || 1); return { items: list.slice((p - 1) * size, p * size), next: String(p + 1) }; };
const PRINT = {
  WaitMoreInfo: 'Please complete your profile information first.', ByEmail: 'Please confirm your e-mail address first; we sent you a link.',
  ByMobile: 'Please confirm your mobile number first; we sent you a code.', YouStopIt: 'You stopped your account. Do you want to activate it again?',
  YouStopItCannotActive: 'Your account was stopped and cannot be activated again. Please contact support.', StopedByAdmin: 'Your account was stopped by the administration.',
  StopedByAdminForTime: 'Your account is suspended for a while. Upgrading your membership lifts the suspension.' };
const LOGIN_REFUSED = ['YouStopIt', 'YouStopItCannotActive', 'StopedByAdmin', 'StopedByAdminForTime'];
const aState = st => no({ AStatus: st, Print: PRINT[st] || st, ...(st === 'ByMobile' ? { ReSendCodeOptionsAvailable: '1' } : {}) });

// Endpoints that need no login; and those a member in an account state (AStatus) may still call.
const PUBLIC = new Set(['Login', 'LoginSocial', 'Logout', 'NUser', 'RestPass', 'ContactusSendEM', 'ChangeLang', 'Client_UpdateNotificationToken', 'IsSupportOnline', 'SearchCities']);
const STATE_OK = new Set(['Logout', 'NUser', 'ReActiveMyAccount', 'ReSendActiveEmail', 'ConfirmMobile', 'Client_ReSendSMSConfirmAccount', 'ContactusSendEM',
  'ChangeLang', 'Client_UpdateNotificationToken', 'IsSupportOnline', 'SearchCities']);
const STATE_EXTRA = { WaitMoreInfo: ['Client_ChUserInfo'], StopedByAdminForTime: ['Client_UPGrade', 'UPGradeGetToken', 'Client_AdnroidCheckAndUpgrade', 'OnlineStatus'] };

function call(name, c) {
  const h = H[name];
  if (!h) return err('Unknown API ' + name);
  c.sess = S.sessions.get(str(c.f.TokenUser));
  c.me = c.sess && S.members.get(c.sess.uid);
  if (!PUBLIC.has(name)) {
    if (!c.me) return no({ TokenUser_Error: '1', Print: 'Please log in again.' });
    // A member who has not finished the registration (Status "5") is asked for more information.
    const st = c.me.AState || (c.me.Status === '5' ? 'WaitMoreInfo' : '');
    if (st && !STATE_OK.has(name) && !(STATE_EXTRA[st] || []).includes(name)) return aState(st);
  }
  if (c.me) c.me.lastActive = C.now();
  const out = h(c);
  // A woken-up app (AppWakeup=1) gets its session objects again with any successful reply.
  if (out.Status === '1' && c.me && c.sess && c.f.AppWakeup === '1' && !out.MSGs.SID) Object.assign(out.MSGs, C.sessionData(c.me, c.sess));
  return out;
}

function startSession(c, m) {
  if (m.AState === 'YouStopIt' && c.f.ReActiveit === '1') m.AState = '';
  if (LOGIN_REFUSED.includes(m.AState)) return aState(m.AState);
  const sess = C.newSession(m);
  return ok({ ...C.sessionData(m, sess), Result: 'Welcome ' + m.UserName });
}
function member(c, id) { const m = S.members.get(str(id)); return m && (m.id === c.me.id || C.visible(m)) ? m : null; }
const opposite = c => [...S.members.values()].filter(m => C.visible(m, c.me) && m.Sex !== c.me.Sex);
const MISSING = err('This member was not found.');
function sendMail(to, subject, body) { S.mails.push({ to, subject, body, time: C.now() }); }
function userData(m) {
  const d = { CountryID: m.CountryID, CityName: m.CityID };
  for (const k of C.PROFILE_KEYS) if (k !== 'CityID') d[k] = m[k];
  d.AcceptedCoun = str(m.AcceptedCoun).split(',').filter(Boolean);
  return d;
}
function talkoutRow(m) {
  const t = m.Talkout || {}, r = {};
  for (const k of ['Email', 'Mobile', 'Facebook', 'Twitter', 'Instagram', 'Skype', 'Yahoo', 'BBM', 'Kik']) r[k] = t[k] || '';
  for (const k of ['WhatsAppAvailable', 'ViberAvailable', 'TangoAvailable', 'WeChat']) r[k] = t[k] || '0';
  return Object.assign(r, { EmailConfirmed: t.EmailConfirmed || '0', EmailToken: '', MobileConfirmed: t.MobileConfirmed || '0', MobileToken: t.MobileConfirmed === '0' && t.Mobile ? '1' : '' });
}
function stopAccount(m) { m.AState = 'YouStopIt'; for (const s of [...S.sessions.values()]) if (s.uid === m.id) C.endSession(s); }
function visitList(c) { return S.visits.filter(v => v.to === c.me.id && member(c, v.from)).sort((a, b) => b.time - a.time); }
function album(c) {
  return c.me.Album.map(a => ({ id: a.id, IMG: c.base + '/Public/Files/Images/Album/' + a.file, AddDate: a.AddDate, WaitReview: '0', IMGFileNameHidden: a.hidden === '1' ? a.file : '' }));
}
function saveUpload(c, dir, prefix) {
  if (!isImage(c.file)) return null;
  const name = prefix + '-' + C.rand(4) + '.' + ext(c.file);
  S.files.set(dir + '/' + name, c.file);
  return name;
}
function box(c, inbox) {
  const other = x => (inbox ? x.FromID : x.ToID), last = new Map();
  for (const x of S.messages) if ((inbox ? x.ToID : x.FromID) === c.me.id && !x.DeletedBy.includes(c.me.id) && S.members.get(other(x))) {
    const p = last.get(other(x));
    if (!p || x.Time >= p.Time) last.set(other(x), x);
  }
  const from = Math.max(0, parseInt(c.f.Num, 10) || 0);
  const rows = [...last.values()].sort((a, b) => b.Time - a.Time).slice(from, from + 20).map(x => ({ id: x.id, [inbox ? 'FromID' : 'ToID']: other(x),
    UserName: S.members.get(other(x)).UserName, SentDate: C.fmt(x.Time), MSGBody: x.Body, CanAddAttachment: '1',
    ReadStatus: inbox ? (S.messages.some(y => y.FromID === x.FromID && y.ToID === c.me.id && y.Read === '0' && !y.DeletedBy.includes(c.me.id)) ? '0' : '1') : x.Read }));
  return ok({ Result: rows, NextNum: String(from + rows.length) });
}
// A list the member's type does not grant: open once its points are paid (Config cost > 0), else only after an upgrade.
function refused(c, granted, costKey, what) {
  const cfg = seed.generalConfig, cost = +cfg[costKey] || 0, key = what + ':' + c.me.id;
  if (granted || S.reveals.has(key)) return null;
  if (cfg.AdsRewardedStatus === '0' || cost <= 0) return no({ NeedUpgrade: '1', Print: 'Upgrade your membership to see this list.' });
  if (+c.me.Points < cost) return no({ NeedMorePointsToAccess: '1', Print: 'You need ' + cost + ' ' + cfg.AdsRewardedTitle + ' to see this list.' });
  c.me.Points = String(+c.me.Points - cost);
  S.reveals.add(key);
  return null;
}
function inRange(v, range) { const [a, b] = str(range).split('-').map(Number); return !range || (+v >= a && +v <= (b || a)); }
function sendChat(c, toId, body, via) { // shared by SendChatMSG and the socket's ChatSendMSG
  const to = member(c, toId);
  body = str(body);
  if (!to || to.id === c.me.id) return { e: err('This member was not found.') };
  if (!body) return { e: err('Write a message first.') };
  const why = C.chatBlock(c.me, to); // the AllowChat codes of Profile.java
  if (why === '2') return { e: no({ ShowUpgradePage: '1', Print: 'Upgrade your membership to send messages.' }) };
  if (why) return { e: err(why === '4' ? 'Write to the administration through Contact us.' : why === '1' ? to.UserName + ' does not accept messages from you.'
    : c.me.Status !== '1' ? 'Complete your profile before writing to members.' : to.UserName + ' has not completed the registration yet.') };
  // The app sends a message both ways at once (socket and API): whichever comes second confirms the first.
  const dup = S.messages.find(x => x.FromID === c.me.id && x.ToID === to.id && x.Body === body && x.ViaSocket === !via && !x.Confirmed && C.now() - x.Time < 120);
  if (dup) { dup.Confirmed = true; if (via) dup.SeenID = via.SeenID; return { x: dup, to }; }
  const x = C.storeMessage(c.me, to, body, '', via && via.SeenID);
  x.ViaSocket = !!via;
  return { x, to };
}

const H = {
  Login: c => { const m = byName(c.f.UserName); return m && m.Password && m.Password === str(c.f.Password) ? startSession(c, m) : err('Wrong user name, e-mail or password.'); },

  LoginSocial(c) {
    const p = str(c.f.ProviderID), t = str(c.f.TokenLoginSocial);
    if (!p || !t) return err('The sign-in did not finish, please try again.');
    const m = [...S.members.values()].find(x => (x.Social || {})[p] === t);
    if (m) return startSession(c, m);
    S.pendingSocial.set(c.cookie, { p, t }); // a registration from this cookie session is linked to it
    return ok({ HeISNotUser: '1', Result: 'Complete the registration to use this account.' });
  },

  Logout(c) {
    if (c.sess) C.endSession(c.sess);
    return ok({ Result: 'You are logged out.' });
  },

  NUser(c) {
    const f = c.f, me = c.me, social = !me && S.pendingSocial.get(c.cookie);
    if (me && ['ByEmail', 'ByMobile'].includes(me.AState)) return no({ NeedActiveNewAccount: '1', Print: PRINT[me.AState] });
    if (!['Email', 'UserName', 'CountryID', 'Birthday'].some(k => k in f)) {
      const r = { FlagsMobileCode: Object.fromEntries(seed.countries.map(x => [x.id, x.dial])), ListFlags: C.flags(), LSocial: social ? '1' : '0',
        Info: { UsersHideReligion: '0', UsersHideMobile: '0', UsersReligion: C.one(seed.religions) }, SelectedCountryID: me ? me.CountryID : seed.countries[0].id };
      if (me) r.Row = { UserName: me.UserName, Email: me.Email, Birthday: me.Birthday, CountryID: me.CountryID, ReligionID: me.ReligionID, Mobile: me.Mobile,
        HideRegDateStatus: me.ShowRegDate === '0' ? '1' : '0', RegDateShow: me.RegDate };
      return ok(r);
    }
    const e = [], email = str(f.Email), mobile = str(f.Mobile).replace(/[\s-]/g, ''), [d, mo, y] = str(f.Birthday).split('-').map(Number);
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) e.push('Write a valid e-mail address.');
    else if ([...S.members.values()].some(x => x.Email.toLowerCase() === email.toLowerCase() && (!me || x.id !== me.id))) e.push('This e-mail address is already registered.');
    if (!C.country(f.CountryID)) e.push('Choose your country.');
    if (!(d >= 1 && d <= 31 && mo >= 1 && mo <= 12 && y > 1900) || +C.age({ Birthday: str(f.Birthday) }) < 18) e.push('Members must be at least 18 years old.');
    if ('Mobile' in f && !/^\+?\d{6,15}$/.test(mobile)) e.push('Write a valid mobile number.');
    if ('ReligionID' in f && !seed.religions[str(f.ReligionID)]) e.push('Choose your religion.');
    if ((!me && !social) || str(f.Password)) {
      if (str(f.Password).length < 6) e.push('The password needs at least 6 characters.');
      else if (str(f.Password) !== str(f.RePassword)) e.push('The two passwords differ.');
    }
    if (!me) {
      const n = str(f.UserName);
      if (!/^[A-Za-z0-9_.]{3,20}$/.test(n)) e.push('The user name needs 3 to 20 letters, digits, "_" or ".".');
      else if ([...S.members.values()].some(x => x.UserName.toLowerCase() === n.toLowerCase())) {
        const sug = [n + '1', n + '_' + (y || 1990), n + C.today().slice(0, 4), n + '.' + String(C.now()).slice(-3)].filter(s => !byName(s) && s.length <= 20);
        return no({ SujNamesAvi: sug.slice(0, 3), Print: 'The user name ' + n + ' is taken, choose another one.' });
      }
      if (!['1', '2'].includes(str(f.Sex))) e.push('Choose whether you are a man or a woman.');
    }
    if (e.length) return err(e.join('\n'));
    const fields = { Email: email, CountryID: str(f.CountryID), Birthday: str(f.Birthday) };
    if ('Mobile' in f) fields.Mobile = mobile;
    if ('ReligionID' in f) fields.ReligionID = str(f.ReligionID);
    if (me) {
      const passChanged = !!str(f.Password);
      if (passChanged) fields.Password = str(f.Password);
      if ('ShowRegDate' in f) fields.ShowRegDate = str(f.ShowRegDate) === '0' ? '0' : '1';
      if (fields.CountryID !== me.CountryID) fields.CityID = '';
      Object.assign(me, fields);
      return ok({ Row: { Mobile: me.Mobile }, Result: 'Your details were saved.', UserInfo: C.userInfo(me, c.sess), ...(passChanged ? { PassChanged: '1' } : {}) });
    }
    const id = C.nextId('member');
    const nm = C.makeMember({ id, UserName: str(f.UserName), Password: str(f.Password), Sex: str(f.Sex), UserTypeID: '1', Status: '5', RegDate: C.today(),
      SMSLeft: '3', AcceptSMS: '1', EmailMeForNewUsers: '1', Social: social ? { [social.p]: social.t } : {}, ...fields });
    S.members.set(id, nm);
    if (social) S.pendingSocial.delete(c.cookie);
    const sess = C.newSession(nm);
    C.notify(id, 8, 'Welcome ' + nm.UserName + '! Complete your profile to get more visits.');
    return ok({ RegDone: '1', ...C.sessionData(nm, sess), Result: 'Your account was created.' });
  },

  RestPass(c) {
    if (str(c.f.captcha) !== CAPTCHA_CODE) return no({ CapachaError: '1', Print: 'The code from the image is not correct.' });
    const m = byName(c.f.UserName);
    if (!m) return err('No member has this user name or e-mail.');
    if (!m.Password) return no({ ISSocialUser: '1', Print: 'This account signs in with Google or Twitter; use that button to log in.' });
    m.ResetCode = C.rand(8);
    sendMail(m.Email, 'Reset your password', c.base + '/Users/ResetPassword/' + m.ResetCode);
    return ok({ Result: 'We sent a link to reset your password to ' + m.Email.replace(/^(.).*(@.*)$/, '$1***$2') + '.' });
  },

  ReActiveMyAccount(c) {
    if (c.me.AState === 'YouStopIt') { c.me.AState = ''; return no({ AStatus: 'ReActived', Print: 'Your account is active again. Welcome back!' }); }
    if (c.me.AState) return aState(c.me.AState);
    return ok({ Result: 'Your account is active.' });
  },

  ReSendActiveEmail(c) {
    const email = str(c.f.Email), r = {};
    if (email && email.toLowerCase() !== c.me.Email.toLowerCase()) {
      if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return err('Write a valid e-mail address.');
      if (byName(email)) return err('This e-mail address is already registered.');
      c.me.Email = r.NewEmail = email;
    }
    if (c.me.AState !== 'ByEmail') return ok({ ...r, Result: 'Your e-mail address is already confirmed.' });
    c.me.EmailCode = c.me.EmailCode || C.rand(8);
    sendMail(c.me.Email, 'Confirm your e-mail', c.base + '/Users/ConfirmEmail/' + c.me.EmailCode);
    return ok({ ...r, Result: 'We sent a confirmation link to ' + c.me.Email + '.' });
  },

  ConfirmMobile(c) {
    if (c.me.AState !== 'ByMobile') return ok({ Result: 'Your mobile number is already confirmed.' });
    if (str(c.f.RegMobileToken) !== mobileCode(c.me.Mobile)) return err('The code is not correct.');
    c.me.AState = '';
    return ok({ Result: 'Your mobile number is confirmed, thank you.' });
  },

  Client_ReSendSMSConfirmAccount(c) {
    const by = ['call', 'whatsapp', 'sms'].includes(str(c.f.By)) ? str(c.f.By) : 'sms';
    S.sms.push({ to: c.me.Mobile, by, text: 'Your confirmation code is ' + mobileCode(c.me.Mobile), time: C.now() });
    return ok({ Result: 'We sent the code to ' + c.me.Mobile + ' by ' + by + '.' });
  },

  Client_ChUserInfo(c) {
    const f = c.f, me = c.me, co = C.country(me.CountryID) || { cities: {} };
    if (!C.PROFILE_KEYS.concat('CityName').some(k => k in f)) {
      const r = { UserData: userData(me), ListFlags: C.flags(), ListCities: C.many(co.cities), UsersHideFullName: S.hiddenFields.has('FullName') ? '1' : '0', UsersHideAcceptedCountries: '0',
        UsersMaxAboutMeNum: 500, UsersMaxAboutOtherNum: 500, BeforeUpdateLen: me.Status === '5' ? '0' : '1', ShowAcceptSMS: seed.generalConfig.ExtraModules.SendSMS };
      for (const k of Object.keys(seed.lists)) r[k] = C.many(seed.lists[k]);
      r[me.Sex === '2' ? 'Lehya' : 'Veil'] = '';
      for (const k of S.hiddenFields) if (k in seed.lists) r[k] = ''; // fields the administration does not ask for
      return ok(r);
    }
    const e = [], v = {};
    for (const k of C.PROFILE_KEYS) if (k in f) v[k] = seed.lists[k] && k !== 'MarriageTypesWanted' ? opt(f[k]) : str(f[k]);
    for (const k of Object.keys(seed.lists)) if (v[k] && k !== 'MarriageTypesWanted' && !seed.lists[k][v[k]]) e.push('Choose a valid value for ' + k + '.');
    if ('Length' in v && v.Length && !inRange(v.Length, '120-250')) e.push('The length must be between 120 and 250 cm.');
    if ('Weight' in v && v.Weight && !inRange(v.Weight, '30-200')) e.push('The weight must be between 30 and 200 kg.');
    if ('NumberOFChildren' in v && v.NumberOFChildren && !inRange(v.NumberOFChildren, '0-15')) e.push('The number of children must be between 0 and 15.');
    if ('Nationality' in v && !C.country(v.Nationality)) e.push('Choose your nationality.');
    if ('MarriageTypesWanted' in v) {
      v.MarriageTypesWanted = v.MarriageTypesWanted.split(',').map(str).filter(x => seed.lists.MarriageTypesWanted[x]).join(',');
      if (!v.MarriageTypesWanted) e.push('Choose at least one kind of marriage.');
    }
    if ('AcceptedCoun' in v) v.AcceptedCoun = v.AcceptedCoun.split(',').map(x => str(x).replace(/"/g, '')).filter(x => C.country(x)).join(','); // the wizard keeps ids quoted
    for (const k of ['MoreAboutMe', 'MoreAboutOther']) if (str(v[k]).length > 500) e.push(k + ' may have at most 500 characters.');
    if ('CityName' in f) {
      v.CityID = Object.keys(co.cities).length ? opt(str(f.CityName).split('-')[0]) : ''; // a country without cities: no city
      if (v.CityID && !co.cities[v.CityID]) e.push('Choose a city of your country.');
    }
    if (e.length) return err(e.join('\n'));
    Object.assign(me, v);
    const wasNew = me.Status === '5';
    me.Status = '1';
    if (me.AState === 'WaitMoreInfo') me.AState = '';
    return ok({ Status: me.Status, Result: 'Your information was saved.', GoAddTalkout: wasNew ? '1' : '0' });
  },

  Client_TalkOutEdit(c) {
    const me = c.me, t = me.Talkout || (me.Talkout = {}), f = c.f, notes = [];
    if (str(f.ISPOST) === '1') {
      const shown = (flag, v) => (str(f[flag]) === '1' ? str(v) : '');
      const mobile = shown('ShowMobile', f.Mobile).replace(/[\s-]/g, ''), email = shown('ShowEmail', f.Email);
      if (email && !/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return err('Write a valid e-mail address.');
      if (mobile && !/^\+?\d{6,15}$/.test(mobile)) return err('Write a valid mobile number.');
      if (email !== (t.Email || '')) Object.assign(t, { Email: email, EmailConfirmed: email ? '1' : '0' });
      if (mobile !== (t.Mobile || '')) {
        Object.assign(t, { Mobile: mobile, MobileConfirmed: '0' });
        if (mobile) { S.sms.push({ to: mobile, by: 'sms', text: 'Your confirmation code is ' + mobileCode(mobile), time: C.now() }); notes.push('We sent a code to confirm ' + mobile + '.'); }
      }
      for (const k of ['WhatsAppAvailable', 'ViberAvailable', 'TangoAvailable', 'WeChat']) t[k] = mobile && str(f[k]) === '1' ? '1' : '0';
      for (const k of ['Facebook', 'Twitter', 'Instagram', 'Skype', 'Yahoo', 'BBM', 'Kik']) t[k] = shown('Show' + k, f[k]);
      notes.unshift('Your contact details were saved.');
    }
    return ok({ Info: seed.talkoutInfo, Row: talkoutRow(me), ReSendCodeOptionsAvailable: '1', Result: notes.join(' ') });
  },

  Client_MobileConfirm(c) {
    const t = c.me.Talkout || {};
    if (!t.Mobile || t.MobileConfirmed === '1') return err('There is no mobile number waiting for confirmation.');
    if (str(c.f.MobileToken) !== mobileCode(t.Mobile)) return err('The code is not correct.');
    t.MobileConfirmed = '1';
    return ok({ Result: 'Your contact mobile ' + t.Mobile + ' is confirmed and published.' });
  },

  Client_ReSendSMSConfirm(c) {
    const t = c.me.Talkout || {}, by = ['call', 'whatsapp', 'sms'].includes(str(c.f.By)) ? str(c.f.By) : 'sms';
    if (!t.Mobile || t.MobileConfirmed === '1') return err('There is no mobile number waiting for confirmation.');
    S.sms.push({ to: t.Mobile, by, text: 'Your confirmation code is ' + mobileCode(t.Mobile), time: C.now() });
    return ok({ Result: 'We sent the code to ' + t.Mobile + ' by ' + by + '.' });
  },

  Client_ChNotifications(c) {
    if (C.NOTIF_KEYS.some(k => k in c.f)) {
      for (const k of C.NOTIF_KEYS) if (k in c.f) c.me[k] = str(c.f[k]) === '1' ? '1' : '0';
      return ok({ Result: 'Your notification settings were saved.' });
    }
    return ok({ SendSMS: seed.generalConfig.ExtraModules.SendSMS, Seo: '1', Row: Object.fromEntries(C.NOTIF_KEYS.map(k => [k, c.me[k] || '0'])) });
  },

  ChangeLang: c => { if (c.me && ['ar', 'en', 'fr'].includes(str(c.f.NLang))) c.me.Lang = str(c.f.NLang); return ok({ Lang: c.me ? c.me.Lang : str(c.f.NLang) }); },
  Client_UpdateNotificationToken: c => { if (c.me) c.me.PushToken = str(c.f.NAndroidToken); return ok({}); },
  OnlineStatus: c => ok({ UserInfo: C.userInfo(c.me, c.sess), OnlineOffline: S.isOnline(c.me.id) ? '1' : '0' }),
  OnlineUsers: c => ok({ Result: [...S.members.values()].filter(m => C.visible(m, c.me) && S.isOnline(m.id)).map(m => C.card(c.base, c.me, m)) }),

  ShowMainPage(c) {
    const job = str(c.f.Job) || seed.generalConfig.MainPage_Default, me = c.me;
    let list = opposite(c);
    const byLogin = (a, b) => b.LastLogin.localeCompare(a.LastLogin), byReg = (a, b) => b.RegDate.localeCompare(a.RegDate) || b.id - a.id;
    const wants = (m, t) => str(m.MarriageTypesWanted).split(',').includes(t);
    if (job === '1') list.sort(byReg);
    else if (job === '2') list = list.filter(m => m.CountryID === me.CountryID).sort(byReg);
    else if (job === '3') list.sort(byLogin);
    else if (job === '4') list = list.filter(m => m.CountryID === me.CountryID).sort(byLogin);
    else if (job === '5') list = list.filter(m => wants(m, '2')).sort(byLogin);
    else if (job === '6') list = list.filter(m => wants(m, '3') || m.TypeOFMarriage === '2').sort(byLogin);
    else if (job === '7') list = list.filter(m => C.talkoutChannels(m).length).sort(byLogin);
    else { // suggested: members who want one of my kinds of marriage first
      const mine = str(me.MarriageTypesWanted).split(',');
      const score = m => mine.some(t => t && wants(m, t)) ? 1 : 0;
      list.sort((a, b) => score(b) - score(a) || byLogin(a, b));
    }
    if (str(c.f.IMGsFirst) !== '0') list.sort((a, b) => (b.ProfileImage ? 1 : 0) - (a.ProfileImage ? 1 : 0));
    const edge = Math.max(0, parseInt(c.f.Edge, 10) || 0), items = list.slice(edge, edge + 10);
    return ok({ Data: items.map(m => C.card(c.base, me, m)), ShowedIDsSorted: items.map(m => +m.id), Edge: String(edge + items.length), IMGsFirst: str(c.f.IMGsFirst) || '1', Job: job });
  },

  Profile(c) {
    const m = member(c, c.f.UserID);
    if (!m) return MISSING;
    const key = c.me.id + ':' + m.id;
    if (str(c.f.AdsPointsToShowTalkoutInfo) === '1' && !C.isPaid(c.me) && !S.reveals.has(key)) {
      const cost = +seed.generalConfig.AdsRewardedPointsForViewUserInfoForTalkout || 0;
      if (+c.me.Points < cost) return no({ NeedMorePointsToAccess: '1', Print: 'You need ' + cost + ' ' + seed.generalConfig.AdsRewardedTitle + ' to see the contact details.' });
      c.me.Points = String(+c.me.Points - cost);
      S.reveals.add(key);
    }
    const r = {};
    for (const x of [m].concat(str(c.f.GroupIDs).split(',').map(id => member(c, id)).filter(Boolean)))
      r['U_' + x.id] = C.profile(c.base, c.me, x, C.isPaid(c.me) || S.reveals.has(c.me.id + ':' + x.id));
    return ok(r);
  },

  ProfileRefresh(c) {
    const m = member(c, c.f.UserID);
    return m ? ok({ AllowChat: C.chatBlock(c.me, m) || '0', OnlineOffline: S.isOnline(m.id) ? '1' : '0', LastLogin: m.LastLogin }) : MISSING;
  },

  Client_AddFav(c) {
    if (str(c.f.WhoFavID) === '0') return ok({}); // the app's session probe
    const m = member(c, c.f.WhoFavID);
    if (!m || m.id === c.me.id) return MISSING;
    const i = S.favs.findIndex(x => x.from === c.me.id && x.to === m.id);
    if (i >= 0) { S.favs.splice(i, 1); return ok({ InHisFav: C.FAV_OFF, Result: m.UserName + ' was removed from your favourites.' }); }
    S.favs.push({ from: c.me.id, to: m.id, time: C.now() });
    C.notify(m.id, 5, c.me.UserName + ' added you to the favourites');
    return ok({ InHisFav: C.FAV_ON, Result: m.UserName + ' was added to your favourites.' });
  },

  Client_AddVisitFromProfile(c) {
    for (const id of str(c.f.UsersIDs).split(',').map(str)) {
      const m = member(c, id);
      if (!m || m.id === c.me.id) continue;
      let v = S.visits.find(x => x.from === c.me.id && x.to === m.id);
      if (!v || C.now() - v.time > 3600) C.notify(m.id, 3, c.me.UserName + ' visited your profile');
      if (!v) S.visits.push(v = { from: c.me.id, to: m.id, count: 0 });
      v.count++; v.time = C.now();
    }
    return ok({});
  },

  Client_BlockUserChat(c) {
    const m = member(c, c.f.BndID);
    if (!m || m.id === c.me.id) return MISSING;
    if (!C.isBlocked(c.me.id, m.id)) S.blocks.push({ from: c.me.id, to: m.id, time: C.now() });
    return ok({ Result: m.UserName + ' can no longer send you messages.' });
  },

  Client_Banned(c) {
    if (str(c.f.Del)) {
      const i = S.blocks.findIndex(x => x.from === c.me.id && x.to === str(c.f.Del));
      if (i < 0) return err('This member is not blocked.');
      S.blocks.splice(i, 1);
      return ok({ Result: 'The member can send you messages again.' });
    }
    const mine = S.blocks.filter(x => x.from === c.me.id && S.members.get(x.to)).sort((a, b) => b.time - a.time), p = page(mine, c.f.Num);
    return ok({ Result: p.items.map(x => ({ BandedID: x.to, UserName: S.members.get(x.to).UserName, AddDate: C.fmt(x.time) })), NextNum: p.next, Row: { Count: String(mine.length) } });
  },

  Client_AlertAboutUser(c) {
    const m = member(c, c.f.UserID);
    if (!m) return MISSING;
    if (!('ViolationWhere' in c.f)) return ok({ Data: { UserName: m.UserName, ViolationWhereList: C.one(seed.violations.where), ViolationTypeList: C.one(seed.violations.type) } });
    const where = opt(c.f.ViolationWhere), type = opt(c.f.ViolationType);
    if (!seed.violations.where[where] || !seed.violations.type[type]) return err('Choose where and what the violation is.');
    S.reports.push({ from: c.me.id, about: m.id, where, type, MoreInfo: str(c.f.MoreInfo), time: C.now() });
    return ok({ Result: 'Thank you, your report about ' + m.UserName + ' was sent to the administration.' });
  },

  Client_SendSMS(c) {
    const m = member(c, c.f.ToID);
    if (!m || m.id === c.me.id) return MISSING;
    if (m.AcceptSMS !== '1' || !m.Mobile) return err(m.UserName + ' does not accept SMS.');
    if (!('MSGBody' in c.f)) return ok({ UserDet: { id: m.id, UserName: m.UserName }, MaxSMSSendNum: c.me.SMSLeft });
    const body = str(c.f.MSGBody);
    if (!body || body.length > 160) return err('Write a text of 1 to 160 characters.');
    if (+c.me.SMSLeft <= 0) return no({ NeedUpgrade: '1', Print: 'You have no SMS left; upgrade your membership to send more.' });
    c.me.SMSLeft = String(+c.me.SMSLeft - 1);
    S.sms.push({ from: c.me.id, to: m.Mobile, toID: m.id, by: 'sms', text: body, time: C.now() });
    return ok({ Result: 'Your SMS was sent to ' + m.UserName + '. SMS left: ' + c.me.SMSLeft + '.', MaxSMSSendNum: c.me.SMSLeft });
  },

  Client_FavList(c) {
    if (str(c.f.My) === '2') { const r = refused(c, C.typeOf(c.me).AdsRewarded_WhoLikeProfile === '1', 'AdsRewardedPointsForViewWhoFavMe', 'favme'); if (r) return r; }
    const list = str(c.f.My) === '2' ? S.favs.filter(x => x.to === c.me.id).map(x => x.from) : S.favs.filter(x => x.from === c.me.id).map(x => x.to);
    const p = page(list.map(id => member(c, id)).filter(Boolean).reverse(), c.f.Num);
    return ok({ Result: p.items.map(m => C.card(c.base, c.me, m)), NextNum: p.next });
  },

  Client_PassedBy(c) {
    const p = page(visitList(c), c.f.Num);
    return ok({ Result: p.items.map(v => ({ ...C.card(c.base, c.me, S.members.get(v.from)), LastLogin: 'Visited ' + C.fmt(v.time) })), NextNum: p.next });
  },

  Client_ViewMyPage(c) {
    const r = refused(c, C.isPaid(c.me) || seed.generalConfig.ASKForRateUsForFreeService === '1', 'AdsRewardedPointsForViewMyPage', 'visitors');
    if (r) return r;
    const list = visitList(c), p = page(list, c.f.Num);
    return ok({ Row: { NumVisitsByUsers: String(list.reduce((a, v) => a + v.count, 0)), NumVisitsByNoneUsers: String(S.guestVisits[c.me.id] || 0) },
      Result: p.items.map(v => ({ id: v.from, UserName: S.members.get(v.from).UserName, Counts: String(v.count), LastVisit: C.fmt(v.time) })), NextNum: p.next });
  },

  SearchStart(c) {
    const sl = seed.searchLists, r = { ListFlags: C.flags('All'), ReligionID: C.many(seed.religions, 'All') };
    for (const k of Object.keys(sl)) r[k] = C.many(sl[k], 'All');
    for (const k of Object.keys(seed.lists)) r[k] = C.many(seed.lists[k], 'All');
    r[c.me.Sex === '1' ? 'Lehya' : 'Veil'] = ''; // only the searched sex's row
    return ok(r);
  },

  SearchCities: c => ok({ Result: C.many((C.country(c.f.CID) || { cities: {} }).cities, 'All') }),

  SearchGetResult(c) {
    const f = c.f, v = k => opt(f[k]);
    let list = opposite(c);
    const ages = v('SRAge') || [v('Age1') || '18', v('Age2') || '150'].join('-');
    list = list.filter(m => inRange(C.age(m), ages));
    for (const k of ['CountryID', 'Nationality', 'ReligionID', 'HairType', 'HairColor', 'EyesColor', 'SkinColor', 'Health', 'DeenState', 'Prayer', 'Lehya', 'Veil', 'Smoking',
      'Listening2Music', 'Qualification', 'WorkField', 'FinancialSituation', 'AnnualFinancial', 'MaritalStatus', 'DoWantChildren', 'TypeOFMarriage'])
      if (v(k)) list = list.filter(m => m[k] === v(k));
    if (v('CityName')) list = list.filter(m => m.CityID === v('CityName').split('-')[0]);
    if (v('Length')) list = list.filter(m => inRange(m.Length, v('Length')));
    if (v('Weight')) list = list.filter(m => inRange(m.Weight, v('Weight')));
    if (v('MarriageTypesWanted')) list = list.filter(m => str(m.MarriageTypesWanted).split(',').includes(v('MarriageTypesWanted')));
    if (v('OnlyWhoHavePIC') === '1') list = list.filter(m => m.ProfileImage);
    if (v('OnlyWhoWantShowEmails') === '1') list = list.filter(m => C.talkoutChannels(m).some(([k]) => k === 'Email'));
    if (v('OnlyWhoWantShowMobs') === '1') list = list.filter(m => C.talkoutChannels(m).some(([k]) => k === 'Mobile'));
    const name = str(f.SearchBYUserName || f.UNameTXT).toLowerCase();
    if (name) list = list.filter(m => m.UserName.toLowerCase().includes(name));
    const newest = str(f.Ord) === '1';
    list.sort((a, b) => (newest ? b.RegDate.localeCompare(a.RegDate) : b.LastLogin.localeCompare(a.LastLogin)) || b.id - a.id);
    const p = page(list, f.Num);
    return ok({ Result: p.items.map(m => C.card(c.base, c.me, m)), ShowedIDsSorted: p.items.map(m => +m.id), NextNum: p.next, Count: String(list.length) });
  },

  Inbox: c => box(c, true),
  Outbox: c => box(c, false),

  ViewMSGs(c) {
    if (!member(c, c.f.UserID)) return MISSING;
    const p = C.chatPage(c.base, c.me, str(c.f.UserID), c.f.NextLimit);
    if (C.markRead(c.me.id, p.WithUserID)) C.refreshBadges(c.me.id);
    const { MSGs, Count, IsLastPage, NextLimit, ...Info } = p;
    return ok({ Result: p.MSGs, Info, NextLimit: String(p.NextLimit), IsLastPage: String(p.IsLastPage) });
  },

  Client_ChatGetMSGs(c) {
    const from = str(c.f.FrmID), rows = S.messages.filter(x => x.FromID === from && x.ToID === c.me.id && x.Read === '0' && !x.DeletedBy.includes(c.me.id)).map(C.msgOut);
    if (C.markRead(c.me.id, from)) C.refreshBadges(c.me.id);
    return ok({ Result: rows });
  },

  DeleteAllMSGs(c) {
    let n = 0;
    for (const id of str(c.f.UsersIDs).split(',').map(str).filter(Boolean)) for (const x of C.conversation(c.me.id, id)) { x.DeletedBy.push(c.me.id); n++; }
    C.refreshBadges(c.me.id);
    return ok({ Result: n + ' messages were deleted.' });
  },

  Client_DeleteMSG(c) {
    const x = S.messages.find(y => y.id === str(c.f.DeleteMSGID) && (y.FromID === c.me.id || y.ToID === c.me.id) && !y.DeletedBy.includes(c.me.id));
    if (!x) return err('This message was not found.');
    x.DeletedBy.push(c.me.id);
    return ok({ Result: 'The message was deleted.' });
  },

  SendChatMSG(c) {
    const r = sendChat(c, c.f.ToID, c.f.TBdy);
    return r.e || ok({ MSGID: r.x.id, ReadStatus: '2', HideResultMSG: '1', ResultMSG: 'Your message was sent to ' + r.to.UserName + '.' });
  },

  Client_SendAttachmentFile(c) {
    const to = member(c, c.f.ToID);
    if (!to || to.id === c.me.id) return MISSING;
    if (C.isBlocked(to.id, c.me.id)) return err(to.UserName + ' does not accept messages from you.');
    const name = saveUpload(c, 'Attachments', 'att' + c.me.id);
    if (!name) return err('Send a JPEG or PNG image of less than 8 MB.');
    const url = c.base + '/Public/Files/Attachments/' + name;
    const x = C.storeMessage(c.me, to, '📎', url);
    return ok({ AttachName: url, MSGID: x.id });
  },

  Client_GetNewNotification(c) {
    const mine = S.notifications.filter(n => n.to === c.me.id).sort((a, b) => b.time - a.time || b.id - a.id).slice(0, 50);
    const rows = mine.map(n => ({ id: n.id, NofType: n.NofType, Status: n.read === '1' ? '0' : '1', AddDate: C.fmt(n.time), IMG: C.NOTIF_ICONS[n.NofType] || 'f0f3', MSG: n.MSG }));
    mine.forEach(n => { n.read = '1'; });
    C.refreshBadges(c.me.id);
    return ok({ Result: rows });
  },

  Client_UPIMGProfile(c) {
    const name = saveUpload(c, 'IMGsProfile', 'u' + c.me.id);
    if (!name) return err('Send a JPEG or PNG image of less than 8 MB.');
    c.me.ProfileImage = name;
    c.me.ProfileImageHidden = str(c.f.HideIMG) === '2' ? name : '';
    C.notify(c.me.id, 8, 'Your profile photo was accepted.');
    return ok({ NewProfileImage: name, NewProfileImageHidden: c.me.ProfileImageHidden, Result: 'Your profile photo was saved' + (c.me.ProfileImageHidden ? ' and is shown blurred to others.' : '.') });
  },
  Client_IMGProfileDel: c => { c.me.ProfileImage = c.me.ProfileImageHidden = ''; return ok({ Result: 'Your profile photo was deleted.' }); },
  Client_IMGProfileHiddenDel: c => { c.me.ProfileImageHidden = ''; return ok({ Result: 'Your profile photo is now shown to everyone.' }); },

  Client_ViewAlbum(c) {
    if (str(c.f.AddPhoto) !== '1') return ok({ Row: album(c) });
    if (c.me.Album.length >= 10) return err('Your album is full (10 photos); delete one first.');
    const name = saveUpload(c, 'Album', 'a' + c.me.id);
    if (!name) return err('Send a JPEG or PNG image of less than 8 MB.');
    c.me.Album.push({ id: C.nextId('album'), file: name, hidden: str(c.f.HideIMG) === '2' ? '1' : '0', AddDate: C.today() });
    C.notify(c.me.id, 8, 'A photo was added to your album.');
    return ok({ Row: album(c), Result: 'The photo was added to your album.' });
  },

  Client_IMGAlbumDel(c) {
    const i = c.me.Album.findIndex(a => a.id === str(c.f.ID));
    if (i < 0) return err('This photo was not found.');
    c.me.Album.splice(i, 1);
    return ok({ Row: album(c), Result: 'The photo was deleted.' });
  },

  Client_StopMyAccount(c) {
    if (str(c.f.Do) !== '1' && !C.isPaid(c.me) && seed.upgrade.offers.some(o => o.IsSPOffer === '1'))
      return ok({ Result: 'Before you go: a special offer is waiting for you on the upgrade page.', SpecialOfferUpgrade: '1' });
    stopAccount(c.me);
    return ok({ Result: 'Your account was stopped. Log in again at any time to activate it.' });
  },

  Client_NewStory(c) {
    if (C.typeOf(c.me).WrtieSuccStory !== '1') return no({ NeedUpgrade: '1', Print: 'Your membership cannot publish stories.' });
    const t = str(c.f.TheText);
    if (t.length < 20) return err('Write at least 20 characters.');
    S.stories.unshift(c.me.UserName + ': ' + t);
    stopAccount(c.me); // the app's button is "add the story and stop my account"
    return ok({ Result: 'Thank you, your story was published and your account was stopped.' });
  },

  StoriesIndex: c => { const p = page(S.stories, c.f.Num, 10); return ok({ Result: p.items, NextNum: p.next }); },

  ContactusSendEM(c) {
    const m = { from: c.me ? c.me.id : '', SenderName: str(c.f.SenderName), SenderEmail: str(c.f.SenderEmail), Title: str(c.f.Title), Msg: str(c.f.Msg), time: C.now() };
    if (!m.SenderName || !m.Title || !m.Msg) return err('Fill in your name, the title and the message.');
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(m.SenderEmail)) return err('Write a valid e-mail address.');
    S.mails.push({ to: 'support', subject: m.Title, body: m.Msg, ...m });
    return ok({ Result: 'Your message was sent. We will answer you by e-mail.' });
  },

  IsSupportOnline: () => ok({ ISOnline: [...S.members.values()].some(m => m.IsAdmin === '1' && S.isOnline(m.id)) ? '1' : '0' }),

  Client_UPGrade(c) {
    const u = seed.upgrade, types = {};
    for (const o of u.offers) (types[o.TypeID] = types[o.TypeID] || []).push({ ...o, TypeTitle: (seed.userTypes[o.TypeID] || {}).Title || '' });
    let groups = Object.values(types);
    if (str(c.f.ComeFrom) === 'STP') groups = groups.map(g => g.slice().sort((a, b) => b.IsSPOffer - a.IsSPOffer));
    const left = C.userInfo(c.me).FinishTimeLeft;
    return ok({ MyUserTypeTitle: C.typeOf(c.me).Title, DaysLeftForHim: left || (C.isPaid(c.me) ? 'No end date' : '-'), SlideUPIMGs: u.SlideUPIMGs.map(s => c.base + '/Public/Files/Images/Slides/' + s),
      LocalCurrency: u.LocalCurrency, USDPaymentMethods: JSON.stringify(u.USDPaymentMethods),
      Result: { PricesAndOffers: groups, Table: u.table,
        PaymentMethodsList: u.paymentMethods.map(p => ({ Title: p.Title, TitleStander: p.TitleStander, PType: p.PType, IconFile: c.base + '/Public/Files/Images/Payments/' + p.Icon })) } });
  },

  UPGradeGetToken(c) {
    if (str(c.f.Data) !== c.me.id + (c.sess.lastLogin || c.me.LastLogin)) return err('This request could not be verified, please open the page again.');
    const t = C.rand(12);
    S.upTokens.set(t, { uid: c.me.id, time: C.now() });
    return ok({ RandToken: t });
  },

  // Only a purchase whose signature verifies against PLAY_PUBLIC_KEY (the store's public key, base64 DER)
  // upgrades. No key is configured here and no store answers, so every purchase is refused.
  Client_AdnroidCheckAndUpgrade(c) {
    const key = process.env.PLAY_PUBLIC_KEY, sd = str(c.f.signedData), sig = str(c.f.signature);
    let data = null;
    try {
      const pub = require('crypto').createPublicKey({ key: Buffer.from(key, 'base64'), format: 'der', type: 'spki' });
      if (require('crypto').verify('sha1', Buffer.from(sd), pub, Buffer.from(sig, 'base64'))) data = JSON.parse(sd);
    } catch (e) { data = null; }
    const [, sp, id] = /_(\d)_(\d+)$/.exec((data && data.productId) || '') || [];
    const offer = seed.upgrade.offers.find(o => o.ID === id && o.IsSPOffer === sp);
    if (!offer || S.upgrades.some(u => u.token === data.purchaseToken)) return no({ Print: 'The purchase could not be verified.', Result: 'The purchase could not be verified; your membership was not changed.' });
    c.me.UserTypeID = offer.TypeID;
    c.me.FinishTime = Math.max(c.me.FinishTime || 0, C.now()) + 86400 * +offer.Days;
    S.upgrades.push({ uid: c.me.id, offer: offer.ID, token: data.purchaseToken, time: C.now() });
    return ok({ Result: 'Your membership is now: ' + C.typeOf(c.me).Title + '.' });
  },

  Client_AdsRewardedPointsBalance: c => ok({ PointsBalance: c.me.Points }),
  Client_AddToAdsRewardedPoints(c) {
    const k = str(c.f.KeyRandomly);
    if (!k || S.adsKeys.has(k)) return err('This reward was already counted.');
    S.adsKeys.add(k);
    c.me.Points = String(+c.me.Points + (+seed.generalConfig.AdsRewardedForWatchAd || 0));
    return ok({ PointsBalance: c.me.Points, Result: 'You earned ' + seed.generalConfig.AdsRewardedForWatchAd + ' ' + seed.generalConfig.AdsRewardedTitle + '.' });
  }
};

module.exports = { call, sendChat, CAPTCHA_CODE, mobileCode };
