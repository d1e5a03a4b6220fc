// Stand-in for the app's HTTP API and socket.io server, NOT the real service.
// socket.js: the socket.io v4 side (port SOCKET_PORT, default 3000), spoken to by
// io.socket:socket.io-client 2.1.2. A client connects with the query
// "Device=3&Lang=..&IsGA=0&ForAPI=1&IsMobile=1&&SID=<SID from a session reply>".
// Online = at least one connected socket whose SID belongs to a live session.
//
// Events. "->" client to server, "<-" server to client. Ids are numbers where the app casts to int.
// Online list (LibsG/NodeJS/Socketio.java, Chat/OnlineUsers_JS.java, CommonFunctions_JS.java):
//   -> AllOnlineUsers "1"                 <- AllOnlineUsers (users[], ids[] of int, nextStartFromId int, numOnline int)
//   -> AllOnlineUsers (knownIds[], startFromId int)   same reply, users with id > startFromId, 200 a batch
//      user = {id, UserName, ProfileImage, AgeForAPI, MarriageTypesWanted(+English, +French), TypeIconForAPI,
//              Count (unread chats from him, string), FlagISOCode, IsAdmin, UserTypeID}
//   <- AddNewToOnlineUsers {"<id>": user}   (to the others, when a member comes online)
//   <- ConfirmUsersLogout [id]               (when a member's last socket goes, or he logs out)
//   <- ListenNumberOfOnline int
//   <- ListenToRefreshNotification {TNNNotWMSGs, TNNMSGs}   (unread notifications / messages, strings)
//   <- ListenTONUMNewChats {NumCNUO: {fromId: n}, NumCNBUNO: {fromId: n}}  (unread chats from online / offline members)
//   -> RefreshLastUSEOnline "1"             <- the two badge events above
//   <- AlertErrorToClient "text"             (a non-empty SID that is not a live session)
//   (ListenToRefreshConn, which the app also listens to, is never sent.)
// Chat (for Chat_JS and MSGView.java). A message object ("msg") is
//   {id, FromID, ToID, Subject:"", MSGBody, SentDate (unix seconds, string), ReadStatus ("2" sent, "1" read),
//    AttachedFile (URL or ""), FromIsAdmin, IsChat, SeenID}
//   -> GetFirstMSGs withUserId (int)         <- ChatMSGs page (first page)
//   -> ChatGetMSGs {WithUserID, Limit}       <- ChatMSGs {WithUserID, WithUserName, WithProfileImage,
//        IbannedHim, YesAdmin, OnlineOffline, MSGs: [msg] NEWEST FIRST (walk in order, prepending each),
//        Count int, IsLastPage int (1 = no older page), NextLimit int (the Limit of the next older page)}
//      Limit is an offset from the newest message (0 = first page), 20 messages a page.
//   -> ChatSendMSG {ToID, MSG, SeenID, SentDate}  stores the message like /API/SendChatMSG and answers
//      <- ChatMSGSent {SeenID, ToID, Sending: "1", ReadStatus: "2", id, MSG: msg}
//      or <- ChatMSGSent {SeenID, ToID, Sending: "false", ReadStatus: "3", Print} when refused (blocked, type may not chat).
//      A /API/SendChatMSG with the same text just after (or before) it confirms that message instead of storing it twice.
//      The receiver's sockets get <- ListenTONewMSGsChat msg and <- ChatNewMSG msg (also for /API/SendChatMSG
//      and attachments), plus ListenToRefreshNotification (the app counts the chat itself from ListenTONewMSGsChat).
//   -> ChatWriting {ToID, Status: "on"|"off"}   the partner gets <- ChatWritingNow {FromID int, Status}
//   -> ChatReadMSGs {WithUserID}   marks his messages to me read; the partner gets <- ChatMSGsRead {ByUserID, Count}
//   -> ChatDeleteMSG {MSGID}       <- ChatMSGDeleted {MSGID, Done: "1"|"0"}  (like /API/Client_DeleteMSG)
'use strict';
const http = require('http');
const { Server } = require('socket.io');
const C = require('./core');
const { S } = C;

module.exports = function startSocket(port, host) {
  const online = new Map(); // member id -> Set of sockets
  const io = new Server({ cors: { origin: '*' }, pingTimeout: 20000 });
  S.isOnline = uid => online.has(String(uid));
  S.push = (uid, ev, ...args) => { for (const s of online.get(String(uid)) || []) s.emit(ev, ...args); };
  S.onLogout = sess => { for (const s of [...(online.get(sess.uid) || [])]) if (s.data.sid === sess.sid) s.disconnect(true); };
  const str = v => String(v == null ? '' : v).trim();

  function userObj(base, viewerId, m) {
    const mt = C.labels('MarriageTypesWanted', m.MarriageTypesWanted);
    const unread = S.messages.filter(x => x.FromID === m.id && x.ToID === viewerId && x.Read === '0' && !x.DeletedBy.includes(viewerId)).length;
    return { id: m.id, UserName: m.UserName, ProfileImage: C.imgUrl(base, m, { id: viewerId }), AgeForAPI: C.age(m), MarriageTypesWanted: mt, MarriageTypesWantedEnglish: mt,
      MarriageTypesWantedFrench: mt, TypeIconForAPI: C.typeIcon(base, m), Count: unread ? String(unread) : '0', FlagISOCode: (C.country(m.CountryID) || {}).iso || '',
      IsAdmin: m.IsAdmin, UserTypeID: m.UserTypeID };
  }
  const eachOnline = fn => { for (const [uid, set] of online) for (const s of set) fn(s, uid); };

  io.on('connection', socket => {
    const base = C.baseFrom(socket.handshake.headers.host), sid = str(socket.handshake.query.SID), sess = S.sids.get(sid);
    if (!sess) {
      if (sid) socket.emit('AlertErrorToClient', 'Your session has ended, please log in again.');
      socket.on('AllOnlineUsers', () => socket.emit('AllOnlineUsers', [], [], 0, online.size));
      return;
    }
    const uid = sess.uid, me = () => S.members.get(uid);
    socket.data.sid = sid;
    if (!online.has(uid)) {
      online.set(uid, new Set());
      eachOnline((s, v) => { if (v !== uid) s.emit('AddNewToOnlineUsers', { [uid]: userObj(base, v, me()) }); });
    }
    online.get(uid).add(socket);
    io.emit('ListenNumberOfOnline', online.size);
    C.refreshBadges(uid);

    socket.on('AllOnlineUsers', (a, b) => {
      const start = Array.isArray(a) ? +b || 0 : 0;
      const list = [...online.keys()].filter(id => id !== uid && +id > start && C.visible(S.members.get(id))).sort((x, y) => x - y).slice(0, 200);
      socket.emit('AllOnlineUsers', list.map(id => userObj(base, uid, S.members.get(id))), list.map(Number), list.length ? +list[list.length - 1] : start, online.size);
    });
    socket.on('RefreshLastUSEOnline', () => { me().lastActive = C.now(); C.refreshBadges(uid); });
    const page = (withId, limit) => socket.emit('ChatMSGs', C.chatPage(base, me(), str(withId), limit));
    socket.on('GetFirstMSGs', id => page(id, 0));
    socket.on('ChatGetMSGs', (o = {}) => page(o.WithUserID, o.Limit));
    socket.on('ChatSendMSG', (o = {}) => {
      const c = { me: me(), base };
      const r = api.sendChat(c, o.ToID, o.MSG, { SeenID: str(o.SeenID) });
      if (r.e) return socket.emit('ChatMSGSent', { SeenID: str(o.SeenID), ToID: str(o.ToID), Sending: 'false', ReadStatus: '3', Print: r.e.MSGs.Print || '' });
      socket.emit('ChatMSGSent', { SeenID: str(o.SeenID), ToID: r.to.id, Sending: '1', ReadStatus: '2', id: r.x.id, MSG: C.msgOut(r.x) });
    });
    socket.on('ChatWriting', (o = {}) => S.push(str(o.ToID), 'ChatWritingNow', { FromID: +uid, Status: str(o.Status) === 'on' ? 'on' : 'off' }));
    socket.on('ChatReadMSGs', (o = {}) => {
      const other = str(o.WithUserID), n = C.markRead(uid, other);
      S.push(other, 'ChatMSGsRead', { ByUserID: uid, Count: n });
      C.refreshBadges(uid);
    });
    socket.on('ChatDeleteMSG', (o = {}) => {
      const x = S.messages.find(y => y.id === str(o.MSGID) && (y.FromID === uid || y.ToID === uid) && !y.DeletedBy.includes(uid));
      if (x) x.DeletedBy.push(uid);
      socket.emit('ChatMSGDeleted', { MSGID: str(o.MSGID), Done: x ? '1' : '0' });
    });
    socket.on('disconnect', () => {
      const set = online.get(uid);
      if (!set) return;
      set.delete(socket);
      if (set.size) return;
      online.delete(uid);
      io.emit('ConfirmUsersLogout', [+uid]);
      io.emit('ListenNumberOfOnline', online.size);
    });
  });

  const api = require('./api');
  const srv = http.createServer((req, res) => { res.writeHead(404); res.end(); });
  io.attach(srv);
  return new Promise(resolve => srv.listen(port, host, () => resolve(srv)));
};
