// Stand-in for the app's own backend, which can't be had here: every host the app names, plus the
// chat server its chat-SDK stand-in talks to. One small program; its state lives in memory,
// seeded from seed.json, and POST /__reset starts it over. See README.md, "Stub server".
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const querystring = require('querystring');

const dir = path.join(__dirname, '..', '..', 'target', 'stub-server');
let db;
let files; // uploaded files by name, kept out of /__db

function reset() {
  db = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  Object.assign(db, {sessions: {}, devices: {}, tokens: {}, tracked: [], events: [], otps: {}, failures: {},
    realtime: [], sent: [], pushes: {}, diagnoses: [], nextMessageId: 1, groups: [], messages: []});
  files = {};
  // The pictures the seeded questions name, one colour each, as the device's pictures are.
  for (const m of JSON.stringify(db.questions).matchAll(/\/files\/([\w.-]+\.png)/g)) {
    files[m[1]] = {type: 'image/png', data: png(64, 48, [230, 140, 30])};
  }
  const minutesAgo = minutes => minutes === undefined ? undefined : Date.now() - minutes * 60000;
  for (const q of db.questions) {
    Object.assign(q, {askedAt: minutesAgo(q.askedMinutesAgo), acceptedAt: minutesAgo(q.acceptedMinutesAgo),
      endedAt: minutesAgo(q.endedMinutesAgo)});
    q.answers.forEach((answer, i) => Object.assign(answer, {flow: i, createdAt: minutesAgo(answer.minutesAgo)}));
  }
}

/** A PNG of the given size in one colour ([r, g, b]). */
function png(width, height, rgb) {
  const crc = bytes => {
    let c = ~0;
    for (const byte of bytes) {
      c ^= byte;
      for (let k = 0; k < 8; k++) {
        c = (c >>> 1) ^ (0xedb88320 & -(c & 1));
      }
    }
    return ~c >>> 0;
  };
  const chunk = (type, data) => {
    const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
    const length = Buffer.alloc(4);
    const sum = Buffer.alloc(4);
    length.writeUInt32BE(data.length);
    sum.writeUInt32BE(crc(body));
    return Buffer.concat([length, body, sum]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(width, 0);
  header.writeUInt32BE(height, 4);
  header.set([8, 2, 0, 0, 0], 8);
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array.from({length: width * 3}, (_, i) => rgb[i % 3]))]);
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', header),
    chunk('IDAT', require('zlib').deflateSync(Buffer.concat(Array(height).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

/** "yyyy-MM-dd HH:mm:ss" in this machine's time zone, as the app writes and reads times. */
function formatTime(ms) {
  const d = new Date(ms);
  const two = n => String(n).padStart(2, '0');
  return d.getFullYear() + '-' + two(d.getMonth() + 1) + '-' + two(d.getDate()) + ' ' + two(d.getHours())
      + ':' + two(d.getMinutes()) + ':' + two(d.getSeconds());
}

function parseTime(text) {
  const m = /^(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2}):(\d{2})/.exec(String(text || '').trim());
  return m ? new Date(m[1], m[2] - 1, m[3], m[4], m[5], m[6]).getTime() : NaN;
}

// ---------- answers ----------

function ok(data, extra) {
  return Object.assign({status: 1}, data === undefined ? {} : {data}, extra);
}

function fail(code, message) {
  return {status: 0, error: {code, message}};
}

const SESSION_EXPIRED = fail(140011, 'Your session has expired. Please login again.');

// ---------- users ----------

function userById(id) {
  return db.users.find(u => String(u.id) === String(id));
}

function digits(text) {
  return String(text || '').replace(/\D/g, '').replace(/^0+/, '');
}

/** A user by e-mail, or by mobile number with or without its ISD code. */
function userByLogin(login) {
  const wanted = String(login || '').trim().toLowerCase();
  return db.users.find(u => u.profile.email.toLowerCase() === wanted
      || (digits(wanted) !== '' && (digits(wanted) === digits(u.profile.mobile)
          || digits(wanted) === digits(u.profile.isd + u.profile.mobile))));
}

function sessionUser(req) {
  return userById(db.sessions[req.cookies.MNATION]);
}

function loginAnswer(user) {
  return {id: user.id, profile: user.profile};
}

function fullProfile(user) {
  return {id: user.id, profile: user.profile, school: user.school,
    parent: user.parent, subscription: user.subscription, rewards: {}, friend_count: 0};
}

function startSession(user, res) {
  const token = crypto.randomBytes(16).toString('hex');
  db.sessions[token] = user.id;
  res.headers['Set-Cookie'] = 'MNATION=' + token + '; Path=/; Domain=.example';
  return token;
}

// ---------- routes ----------

const routes = [];

function route(method, pattern, handler) {
  routes.push({method, pattern, handler});
}

/** Like route, but only for a logged-in user, given as req.user. */
function authed(method, pattern, handler) {
  route(method, pattern, (req, res, match) => {
    req.user = sessionUser(req);
    return req.user ? handler(req, res, match) : SESSION_EXPIRED;
  });
}

route('POST', /^\/__reset$/, () => {
  reset();
  io.disconnectSockets(true);
  return ok();
});
// The next call to the given path answers with this error, for trying the app's error paths.
route('POST', /^\/__fail$/, req => {
  const message = req.body.message || 'Something went wrong.';
  db.failures[req.body.path] = req.body.status ? {status: Number(req.body.status), message}
      : fail(Number(req.body.code) || 1, message);
  return ok();
});
// A push to an expert, of any kind the app knows (see README.md, "Stub server").
route('POST', /^\/__push$/, req => userById(req.body.userId) ? ok(push(req.body.userId, req.body)) : fail(1475, 'Invalid user id'));
// The device's push service fetches what was kept for its token.
route('GET', /^\/__pushes$/, req => {
  const pushes = db.pushes[req.query.token] || [];
  delete db.pushes[req.query.token];
  return pushes;
});
// What the server holds now, for a person or a test to look at.
route('GET', /^\/__db$/, () => db);

route('GET', /^\/blog\/?$/, (req, res) => {
  res.type = 'text/html; charset=utf-8';
  return Buffer.from('<html><head><title>Blog</title></head><body><h1>Expert Blog</h1>'
      + '<p>Tips for explaining doubts on chat.</p></body></html>');
});

// Catalogue, location and configuration.
route('GET', /^\/contentapi\/v1\/curriculum$/, () => ok(db.boards));
route('GET', /^\/contentapi\/v1\/grades$/, req => {
  const ids = String(req.query['filters[curriculumId]'] || '').split(',');
  return ok(db.grades.filter(g => ids.includes(String(g.curriculumId))));
});
route('GET', /^\/userapi\/location$/, req => {
  const country = db.countries[req.ip] || db.countries['127.0.0.1'];
  return ok(Object.assign({ip: req.ip, is_active: '1', geoip_id: '1'}, country));
});
route('GET', /^\/mobileapi\/config$/, () => ok({validation: {mobile: '^[1-9][0-9]{6,14}$',
  email: '^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$'}}));
route('GET', /^\/corephp\/uf\/get_server_time$/, () => {
  const now = new Date();
  return ok({timeInSeconds: Math.floor(now.getTime() / 1000), timeInMillis: now.getTime(),
    dateUtc: now.toISOString(), dateLocal: now.toString()});
});

// Login, logout, profile.
route('POST', /^\/mnexpertapi\/v1\/expert\/loginExpert$/, (req, res) => {
  const user = userByLogin(req.body.username);
  if (!user) {
    return fail(1002, 'No account found for this email or mobile number.');
  }
  if (user.password !== req.body.password) {
    return fail(1003, 'The password you entered is incorrect.');
  }
  startSession(user, res);
  if (req.headers.deviceaccesstoken) {
    db.tokens[user.id] = req.headers.deviceaccesstoken;
  }
  return ok(loginAnswer(user));
});
function accountOperation(req) {
  if (req.query.op_code === 'logout') {
    delete db.sessions[req.cookies.MNATION];
    return ok();
  }
  if (req.query.op_code === 'forgot_password') {
    const user = userByLogin(req.body.username);
    return user ? {message: 'We have sent a link to reset your password to ' + user.profile.email + '.'}
        : {error: {code: 1002, message: 'No account found for this email or mobile number.'}};
  }
  return fail(404, 'Unknown operation');
}
route('POST', /^\/userapi\/users$/, (req, res) => {
  if (req.query.op_code) {
    return accountOperation(req, res);
  }
  const field = name => String(req.body['data[profile][' + name + ']'] || '').trim();
  for (const name of ['name', 'email', 'mobile', 'password']) {
    if (!field(name)) {
      return fail(1001, 'Please fill your ' + name + '.');
    }
  }
  if (userByLogin(field('email')) || userByLogin(field('isd') + field('mobile'))) {
    return fail(140054, 'An account with this email or mobile number already exists.');
  }
  const names = field('name').split(/\s+/);
  const user = {id: Math.max(...db.users.map(u => u.id)) + 1, password: field('password'),
    profile: {user_type: 4, name: field('name'), first_name: names[0], last_name: names.slice(1).join(' '),
      email: field('email'), isd: field('isd') || '+91', mobile: field('mobile'), gender: '',
      curriculum_id: Number(field('curriculum_id')), grade_id: Number(field('grade_id')), city_id: 0, country_id: 99,
      state_name: null, pincode: null, created: new Date().toISOString().replace('T', ' ').slice(0, 19),
      is_mobile_verified: 0, is_email_verified: 0, picture: ''},
    school: {}, parent: {}, subscription: {status: 0}};
  db.users.push(user);
  startSession(user, res);
  return ok(loginAnswer(user));
});
authed('GET', /^\/userapi\/users\/me$/, req => ok(loginAnswer(req.user)));
route('GET', /^\/userapi\/users\/(\d+)$/, (req, res, m) => {
  const user = userById(m[1]);
  if (req.query.fields) {
    return user ? ok({id: user.id, profile: {name: user.profile.name, picture: user.profile.picture}})
        : fail(1475, 'Invalid user id');
  }
  const me = sessionUser(req);
  return !me || me.id !== (user && user.id) ? SESSION_EXPIRED : ok(fullProfile(user));
});
authed('POST', /^\/userapi\/users\/(\d+)$/, (req, res, m) => {
  if (req.user.id !== Number(m[1])) {
    return SESSION_EXPIRED;
  }
  for (const [key, value] of Object.entries(req.body)) {
    const field = /^data\[profile\]\[(\w+)\]$/.exec(key);
    if (field && field[1] === 'school_id') {
      req.user.school = Object.assign({}, db.schools.find(school => school.school_id === value));
    } else if (field) {
      req.user.profile[field[1]] = value;
      if (field[1] === 'mobile' || field[1] === 'isd') {
        req.user.profile.is_mobile_verified = 0;
      }
    }
  }
  return ok(loginAnswer(req.user));
});
authed('POST', /^\/userapi\/v1\/users\/(\d+)$/, req => {
  db.devices[req.user.id] = req.body.metadata_device;
  return ok();
});

// One-time passwords, sent by SMS (the log shows it) and echoed to the app, as the real server does.
route('POST', /^\/userapi\/otp$/, req => {
  const mobile = digits(req.body.mobile);
  if (req.query.op_code === 'send') {
    if (mobile.length < 7) {
      return {status: 0, error: JSON.stringify({code: '140013', message: 'Please enter a valid mobile number.'})};
    }
    const otp = String(1000 + crypto.randomInt(9000));
    db.otps[mobile] = otp;
    console.log('SMS from LRNSIT to +' + mobile + ': ' + otp + ' is your OTP to verify your mobile number.');
    return ok({otp});
  }
  const user = userById(req.body.userId);
  if (!user || !db.otps[mobile] || db.otps[mobile] !== String(req.body.otp).trim()) {
    return fail(1101, 'The OTP you entered is incorrect.');
  }
  delete db.otps[mobile];
  user.profile.is_mobile_verified = 1;
  return ok({UserIdentity: {verified: '1'}});
});

// Locations and schools.
route('GET', /^\/userapi\/cities$/, req => {
  const place = db.pincodes[String(req.query.pincode || '').trim()];
  return place ? ok(place) : fail(1201, 'No location found for this pin code.');
});
route('GET', /^\/schoolapi\/schools$/, req => {
  const text = String(req.query.q || '').toLowerCase();
  return ok(db.schools.filter(s => s.city_id === String(req.query.city_id)
      && s.school_name.toLowerCase().includes(text)).map(s => ({school_id: s.school_id, school_name: s.school_name})));
});
authed('POST', /^\/schoolapi\/schools$/, req => {
  const school = {school_id: String(9000 + db.schools.length), school_name: String(req.body.name || '').trim(),
    address: req.body.address, country_id: req.body.country_id, state_id: req.body.state_id, city_id: String(req.body.city_id)};
  if (!school.school_name || !school.city_id) {
    return fail(1202, 'Please give the school\'s name and city.');
  }
  db.schools.push(school);
  return ok({school_id: school.school_id});
});

// Questions: the expert's lists, availability and report.
function questionById(id) {
  return db.questions.find(q => String(q.id) === String(id));
}

function usersOf(questions) {
  const users = {};
  for (const q of questions) {
    const student = userById(q.studentId);
    users[student.id] = {id: student.id, userFullName: student.profile.name, gradeName: q.gradeName};
  }
  return users;
}

/** A question as the app's question parser reads it; a closed one carries the expert's answer. */
function questionJson(q) {
  const closed = q.state === 'closed';
  const answer = {id: String(q.id * 10 + 1), userId: String(q.expertId), html: JSON.stringify(transcript(q)),
    lastAsked: formatTime(q.endedAt || Date.now()), isExpert: '1', hasExpertUp: '0', expertSeal: '1',
    noOfInappAttempt: '0', noOfUp: '0'};
  return {id: String(q.id), userId: String(q.studentId), html: q.html, subjectName: q.subjectName,
    chapterName: q.chapterName, lastAsked: formatTime(q.askedAt), expertSeal: closed ? '1' : '0',
    hasExpertUp: '0', isExpert: '0', noOfComments: String(q.answers.length), Answer: closed ? {1: answer} : {}};
}

function transcript(q) {
  return q.answers.map(a => ({userId: a.userId, created: formatTime(a.createdAt), html: a.html, flow: a.flow}));
}

authed('POST', /^\/expertapi\/v1\/getQuestionList$/, req => {
  const state = req.body.expertQuestionList === '1' ? 'closed' : 'open';
  const all = db.questions.filter(q => q.expertId === req.user.id && q.state === state)
      .sort((a, b) => b.acceptedAt - a.acceptedAt);
  const offset = Number(req.body.offset) || 0;
  const page = all.slice(offset, offset + (Number(req.body.limit) || 10));
  if (offset > 0 && page.length === 0) {
    return fail(1404, 'No more questions.');
  }
  const questionList = {};
  page.forEach((q, i) => questionList[offset + i + 1] = questionJson(q));
  return ok({totalQuestions: String(all.length), questionList, allUserArr: usersOf(page)});
});

function liveMode(expertId) {
  const mode = db.liveModes[expertId];
  return mode && mode.until > Date.now() ? mode : null;
}

authed('POST', /^\/expertapi\/v1\/expert\/_get_live_mode$/, req => {
  const offline = liveMode(req.body.expertId);
  return ok(Object.assign({expertId: Number(req.body.expertId), liveMode: offline ? 0 : 1},
      offline ? {offlineEndTime: formatTime(offline.until)} : {}));
});
authed('POST', /^\/expertapi\/v1\/expert\/_set_live_mode$/, req => {
  if (req.body.mode === '0') {
    db.liveModes[req.body.expertId] = {until: Date.now() + Number(req.body.hours) * 3600000};
  } else {
    delete db.liveModes[req.body.expertId];
  }
  return ok();
});
authed('GET', /^\/expertapi\/v1\/billingreport$/, req => {
  const from = parseTime(req.query.dateFrom);
  const to = parseTime(req.query.dateTo);
  if (isNaN(from) || isNaN(to)) {
    return fail(1301, 'Please give the report\'s dates.');
  }
  const closed = db.questions.filter(q => String(q.expertId) === String(req.query.expertId) && q.state === 'closed'
      && q.endedAt >= from && q.endedAt <= to + 999);
  const rated = closed.filter(q => q.rating);
  const average = rated.length ? rated.reduce((sum, q) => sum + q.rating.stars, 0) / rated.length : 0;
  return ok({totalClosed: String(closed.length), amount: String(closed.length * db.ratePerQuestion),
    avgRating: String(Math.round(average * 10) / 10)});
});

// The student's side of a question (see README.md): asked, it rings on every available expert's
// phone until one accepts it, its wait time runs out or the student pulls it back.
function chatRequestLink(q) {
  return 'mndoubt_expert://expert_chat_request?' + querystring.stringify({e_question_id: q.id, e_user_id: q.studentId,
    e_chat_time: q.chatTime, e_chat_wait_time: q.waitTime, e_question_last_asked: formatTime(q.askedAt),
    e_question_text: q.text, e_image_url: q.imageUrl, e_grade_name: q.gradeName, e_subject_name: q.subjectName,
    e_chapter_name: q.chapterName});
}

function waiting(q) {
  return q.state === 'waiting' && q.askedAt + q.waitTime * 60000 > Date.now();
}

route('POST', /^\/__ask$/, req => {
  const student = userById(req.body.studentId);
  const text = String(req.body.text || '').trim();
  const imageUrl = String(req.body.imageUrl || '').trim();
  if (!student || student.profile.user_type === 4) {
    return fail(1475, 'Invalid student id');
  }
  if (!text && !imageUrl) {
    return fail(1401, 'Please give the question\'s text or image.');
  }
  const q = {id: Math.max(...db.questions.map(x => x.id)) + 1, studentId: student.id, expertId: null, state: 'waiting',
    text, imageUrl, html: text + (imageUrl ? ' <img src="' + imageUrl + '">' : ''), gradeName: req.body.grade || 'Class X',
    subjectName: req.body.subject || 'Mathematics', chapterName: req.body.chapter || '',
    chatTime: Number(req.body.chatTime) || 30, waitTime: Number(req.body.waitTime) || 2, askedAt: Date.now(),
    answers: [], notified: db.users.filter(u => u.profile.user_type === 4 && !liveMode(u.id)).map(u => u.id)};
  db.questions.push(q);
  q.notified.forEach(expertId => push(expertId, {he: '3', title: 'New question from ' + student.profile.name,
    message: text || 'A question with a picture', androidURL: chatRequestLink(q)}));
  return ok({questionId: q.id, notified: q.notified});
});
route('POST', /^\/__pullback$/, req => {
  const q = questionById(req.body.questionId);
  if (!q || !waiting(q)) {
    return fail(1402, 'This question is not waiting for an expert.');
  }
  q.state = 'pulled';
  q.notified.forEach(expertId => push(expertId, {he: '3', title: 'Question withdrawn', message: 'The student withdrew the question',
    androidURL: 'mndoubt_expert://expert_chat_pullback?e_question_id=' + q.id}));
  return ok();
});

route('POST', /^\/expertapi\/v1\/ischatassigned$/, req => {
  const q = questionById(req.body.questionId);
  return q ? ok({expertId: q.expertId ? String(q.expertId) : null, chatDelay: 0, Question: {id: String(q.id)}})
      : fail(1404, 'No such question.');
});
authed('POST', /^\/expertapi\/v1\/expert\/_accept_student_chat$/, req => {
  const q = questionById(req.body.questionId);
  if (q && q.expertId === req.user.id) {
    return ok();
  }
  if (!q || !waiting(q)) {
    return fail(140009, q && q.expertId ? 'This question has been taken by another expert.'
        : 'The student is no longer waiting for an answer.');
  }
  Object.assign(q, {expertId: req.user.id, state: 'open', acceptedAt: Date.now()});
  return ok();
});
authed('POST', /^\/expertapi\/v1\/expert\/_connect_with_student$/, req => {
  const q = questionById(req.body.questionId);
  if (!q || q.expertId !== req.user.id || String(q.studentId) !== String(req.body.studentId)) {
    return fail(1403, 'This question is not yours.');
  }
  q.connectedAt = Date.now();
  return ok();
});
route('POST', /^\/askanswerapi\/v1\/getAnswersForQuestion$/, req => {
  const q = questionById(req.body.questionId);
  return q ? Object.assign(questionJson(q), {allUserArr: usersOf([q])}) : {error: 'No such question.'};
});

authed('POST', /^\/expertapi\/v1\/end_chat$/, req => {
  const q = questionById(req.body.questionId);
  if (!q || q.expertId !== req.user.id || q.state !== 'open') {
    return fail(1402, 'This chat is not open.');
  }
  endChat(q);
  return ok({questionId: q.id});
});

function endChat(q) {
  q.state = 'closed';
  q.endedAt = Date.now();
}

// Rating the student after a chat: the reasons by star, and the rating kept with the question.
route('POST', /^\/expertapi\/v1\/getstarratinglist$/, () => ok(db.ratingOptions));
authed('POST', /^\/askanswerapi\/v1\/putquestionrating$/, req => {
  const q = questionById(req.body.questionId);
  const star = Object.keys(db.ratingOptions).find(key => db.ratingOptions[key].some(o => o.id === String(req.body.rating)));
  if (!q || q.expertId !== req.user.id || q.state !== 'closed') {
    return fail(1403, 'This question is not yours to rate.');
  }
  if (!star) {
    return fail(1405, 'Please choose a reason.');
  }
  q.rating = {stars: Number(star.replace('star', '')), reasonId: String(req.body.rating), comment: String(req.body.comment || '')};
  return ok();
});

// The chat's time left and, once closed, its transcript.
authed('GET', /^\/expertapi\/v1\/question\/(\d+)\/_answers$/, (req, res, m) => {
  const q = questionById(m[1]);
  if (!q || q.expertId !== req.user.id) {
    return fail(1403, 'This question is not yours.');
  }
  const seal = q.state === 'closed' ? '1' : '0';
  const timeLeft = q.state === 'open' ? Math.max(0, Math.round((q.acceptedAt + q.chatTime * 60000 - Date.now()) / 1000)) : 0;
  return ok({timeLeft, expertId: String(q.expertId), Answer: {1: {id: String(q.id * 10 + 1), html: JSON.stringify(transcript(q)),
    expertSeal: seal}}, Question: {id: String(q.id), html: q.html, expertSeal: seal, userId: q.studentId, created: formatTime(q.askedAt)}});
});

function keepFile(file) {
  const name = Date.now() + '-' + Object.keys(files).length + '-' + file.filename.replace(/[^\w.-]/g, '_');
  files[name] = {type: file.type || 'application/octet-stream', data: file.data};
  return {name, size: file.data.length, contentType: files[name].type, url: 'https://www.learnsite.example/files/' + name};
}

function addAnswer(q, userId, text, kept) {
  const html = text + (kept ? ' <img src="' + kept.url + '">' : '');
  q.answers.push({userId: Number(userId), html: html.trim(), flow: q.answers.length, createdAt: Date.now()});
}

// The expert's side of the chat, kept with the question.
authed('POST', /^\/expertapi\/v1\/question\/(\d+)\/_putAnswer$/, (req, res, m) => {
  const q = questionById(m[1]);
  if (!q || q.expertId !== req.user.id || q.state !== 'open') {
    return fail(1402, 'This chat is not open.');
  }
  addAnswer(q, req.user.id, String(req.body.html || ''), req.body.image && keepFile(req.body.image));
  return ok();
});
route('GET', /^\/files\/([\w.-]+)$/, (req, res, m) => {
  const file = files[m[1]];
  if (!file) {
    return {status: 404, message: 'Not found'};
  }
  res.type = file.type;
  return file.data;
});

// The student's side of an open chat (see README.md): write, send a picture, type, read, end.
function openChat(req) {
  const q = questionById(req.body.questionId || req.query.questionId);
  return q && q.state === 'open' ? q : null;
}

/** The chat group with this client id, made with these fields if there is none yet. */
function groupFor(clientGroupId, fields) {
  let group = db.groups.find(g => g.clientGroupId === String(clientGroupId));
  if (!group) {
    group = Object.assign({key: 10000 + db.groups.length, clientGroupId: String(clientGroupId)}, fields);
    db.groups.push(group);
  }
  return group;
}

function groupOf(q) {
  return groupFor(q.id, {name: String(q.id), type: 7,
    members: [q.expertId + '@chatapp.example', q.studentId + '@chatapp.example']});
}

route('POST', /^\/__say$/, req => {
  const q = openChat(req);
  if (!q || (!req.body.text && !req.body.file)) {
    return fail(1402, q ? 'Please give a text or a file.' : 'This chat is not open.');
  }
  const kept = req.body.file && keepFile(req.body.file);
  addAnswer(q, q.studentId, String(req.body.text || ''), kept);
  const groupKey = groupOf(q).key;
  emitTo([q.expertId + '@chatapp.example'], 'typing', {groupKey, userId: q.studentId + '@chatapp.example', typing: false});
  const message = {from: q.studentId + '@chatapp.example', message: String(req.body.text || ''), groupKey,
    contentType: kept ? 2 : 0, metadata: {questionId: String(q.id)}, file: kept || undefined};
  return ok(sendMessage(message));
});
route('POST', /^\/__type$/, req => {
  const q = openChat(req);
  if (!q) {
    return fail(1402, 'This chat is not open.');
  }
  emitTo([q.expertId + '@chatapp.example'], 'typing', {groupKey: groupOf(q).key, userId: q.studentId + '@chatapp.example',
    typing: req.body.typing !== '0'});
  return ok();
});
route('GET', /^\/__messages$/, req => {
  const q = openChat(req);
  if (!q) {
    return fail(1402, 'This chat is not open.');
  }
  const group = groupOf(q);
  readMessages(group, q.studentId + '@chatapp.example');
  return ok(db.messages.filter(msg => msg.groupKey === group.key));
});
route('POST', /^\/__end$/, req => {
  const q = openChat(req);
  if (!q) {
    return fail(1402, 'This chat is not open.');
  }
  endChat(q);
  push(q.expertId, {he: '3', title: 'Chat ended', message: 'The student ended the chat',
    androidURL: 'mndoubt_expert://expert_chat_end?' + querystring.stringify({e_question_id: q.id, e_user_id: q.studentId,
      e_chat_user_id: q.studentId + '@chatapp.example', e_message: 'The student ended the chat'})});
  return ok();
});

// Realtime and push: each push goes to the expert's realtime sockets and is kept for its FCM token.
const sockets = new Map();

function push(userId, fields, onlyToken) {
  const data = {messageId: String(fields.messageId || db.nextMessageId++)};
  for (const key of ['title', 'message', 'androidURL', 'he', 'nt', 'op']) {
    data[key] = String(fields[key] === undefined ? {he: '0', nt: 'NE'}[key] || '' : fields[key]);
  }
  if (!onlyToken) {
    (sockets.get(String(userId)) || []).forEach(socket => socket.emit('doubts_on_chat', {data}));
  }
  const token = onlyToken || db.tokens[userId];
  if (token) {
    (db.pushes[token] = db.pushes[token] || []).push(data);
  }
  db.sent.push(Object.assign({userId: Number(userId)}, data));
  return data;
}

route('POST', /^\/expertapi\/v1\/diagnosenotification$/, req => {
  const user = userById(req.body.userId);
  if (!user) {
    return fail(1475, 'Invalid user id');
  }
  if (req.body.sentRequest === '1') {
    push(user.id, {he: '3', title: 'Notification Testing', message: 'Your test notification',
      androidURL: 'mndoubts://diagnose_notification?e_chat_time=' + encodeURIComponent(formatTime(Date.now()))},
    req.body.accessToken);
  } else if (req.body.deliverRequest === '1') {
    db.diagnoses.push({userId: user.id, deviceId: req.body.deviceId, deliveredAt: formatTime(Date.now())});
  }
  return ok();
});

// Push registration and tracking.
authed('POST', /^\/notificationapi\/devices$/, req => {
  db.tokens[req.user.id] = req.body.deviceAccessToken;
  return ok();
});
route('POST', /^\/notificationapi\/track$/, req => {
  db.tracked.push(req.body);
  return ok();
});
route('POST', /^\/expertapi\/v1\/eventtracking$/, req => {
  db.events.push(req.body);
  return ok();
});

// Chat server (the chat SDK stand-in's side).
function chatUser(id) {
  return userById(String(id || '').split('@')[0]);
}

route('POST', /^\/rest\/login$/, req => {
  const user = chatUser(req.body.userId);
  // The password is the app's session token (client authentication): the chat server asks the app's server.
  return user && db.sessions[req.body.password] === user.id ? {message: 'logged in'}
      : {status: 401, message: 'Invalid chat user or password'};
});
route('POST', /^\/rest\/logout$/, () => ({message: 'logged out'}));
const chatSockets = new Map();

function emitTo(userIds, event, payload) {
  userIds.forEach(userId => (chatSockets.get(userId) || []).forEach(socket => socket.emit(event, payload)));
}

/** Keeps a message and hands it to the group's members who are connected: delivered to them. */
function sendMessage(fields) {
  const group = db.groups.find(g => g.key === fields.groupKey);
  const message = Object.assign({key: crypto.randomUUID(), createdAt: Date.now(), delivered: false, read: false}, fields);
  db.messages.push(message);
  const others = group.members.filter(member => member !== message.from);
  emitTo(others, 'message', message);
  if (others.some(member => chatSockets.has(member) && chatSockets.get(member).size)) {
    message.delivered = true;
    emitTo([message.from], 'delivered', {userId: others[0], groupKey: group.key});
  }
  return message;
}

function readMessages(group, reader) {
  const unread = db.messages.filter(msg => msg.groupKey === group.key && msg.from !== reader && !msg.read);
  unread.forEach(msg => Object.assign(msg, {delivered: true, read: true}));
  emitTo([...new Set(unread.map(msg => msg.from))], 'read', {userId: reader, groupKey: group.key});
}

function memberGroup(userId, key) {
  return db.groups.find(g => g.key === Number(key) && g.members.includes(userId));
}

route('GET', /^\/rest\/messages$/, req => {
  const group = memberGroup(req.query.userId, req.query.groupKey);
  if (!group) {
    return {status: 404, message: 'Not found'};
  }
  const before = Number(req.query.before) || Infinity;
  return {messages: db.messages.filter(msg => msg.groupKey === group.key && msg.createdAt < before)};
});
route('POST', /^\/rest\/messages$/, req => {
  const group = memberGroup(req.body.from, req.body.groupKey);
  if (!group) {
    return {status: 403, message: 'Not a member of this group'};
  }
  const metadata = typeof req.body.metadata === 'string' ? JSON.parse(req.body.metadata) : req.body.metadata;
  return sendMessage({key: req.body.key, from: req.body.from, message: String(req.body.message || ''), groupKey: group.key,
    contentType: Number(req.body.contentType) || 0, metadata: metadata || {}, file: req.body.file ? keepFile(req.body.file) : undefined});
});
route('POST', /^\/rest\/read$/, req => {
  const group = memberGroup(req.body.userId, req.body.groupKey);
  if (group) {
    readMessages(group, req.body.userId);
  }
  return {message: 'read'};
});
route('POST', /^\/rest\/groups$/, req => {
  const members = [req.body.userId].concat(req.body.members || []);
  if (members.some(member => !chatUser(member))) {
    return {status: 400, message: 'Unknown chat user'};
  }
  return groupFor(req.body.clientGroupId, {name: req.body.name, type: req.body.type, members});
});
route('POST', /^\/rest\/push$/, req => {
  const user = chatUser(req.body.userId);
  return user ? {message: 'registered'} : {status: 401, message: 'Not logged in'};
});

// ---------- plumbing ----------

function parseBody(req, raw) {
  const type = req.headers['content-type'] || '';
  if (type.startsWith('application/json')) {
    return raw.length ? JSON.parse(raw.toString('utf8')) : {};
  }
  if (type.startsWith('multipart/form-data')) {
    const body = {};
    const boundary = '--' + /boundary=(.+)$/.exec(type)[1];
    for (const part of raw.toString('latin1').split(boundary).slice(1, -1)) {
      const [head, ...rest] = part.split('\r\n\r\n');
      const content = rest.join('\r\n\r\n').replace(/\r\n$/, '');
      const name = /name="([^"]+)"/.exec(head)[1];
      const file = /filename="([^"]*)"/.exec(head);
      body[name] = file ? {filename: file[1], type: (/Content-Type: (.+)/i.exec(head) || [])[1],
        data: Buffer.from(content, 'latin1')} : Buffer.from(content, 'latin1').toString('utf8');
    }
    return body;
  }
  return querystring.parse(raw.toString('utf8'));
}

function handle(req, res) {
  const chunks = [];
  req.on('data', chunk => chunks.push(chunk));
  req.on('end', () => {
    const url = new URL(req.url, 'https://' + (req.headers.host || 'localhost'));
    const answer = {status: 200, headers: {'Content-Type': 'application/json; charset=utf-8'}};
    const match = routes.find(r => r.method === req.method && r.pattern.test(url.pathname));
    let body = db.failures[url.pathname];
    delete db.failures[url.pathname];
    try {
      req.query = Object.fromEntries(url.searchParams);
      req.body = parseBody(req, Buffer.concat(chunks));
      req.cookies = Object.fromEntries(String(req.headers.cookie || '').split(/;\s*/)
          .filter(Boolean).map(c => c.split('=')));
      req.ip = req.socket.remoteAddress.replace(/^::ffff:/, '');
      body = body || (match ? match.handler(req, answer, match.pattern.exec(url.pathname)) : {status: 404, message: 'Not found'});
    } catch (e) {
      console.error(e);
      body = {status: 500, message: String(e.message || e)};
    }
    if (body instanceof Buffer) {
      answer.headers['Content-Type'] = answer.type || 'application/octet-stream';
    } else {
      // The app's APIs answer 200 with "status" 1 or 0 in the body; the chat server and failures
      // of the stub itself answer with an HTTP error status.
      if (body.status >= 400) {
        answer.status = body.status;
      }
      body = JSON.stringify(body);
    }
    console.log(req.method, req.headers.host, req.url, '->', answer.status);
    res.writeHead(answer.status, answer.headers);
    res.end(body);
  });
}

reset();
const tls = {key: fs.readFileSync(path.join(dir, 'server.key')), cert: fs.readFileSync(path.join(dir, 'server.crt'))};
const secure = https.createServer(tls, handle);
const plain = http.createServer(handle);
// Socket.IO 4 with allowEIO3 speaks to the app's socket.io-client 1.x.
const io = new (require('socket.io').Server)({allowEIO3: true});
io.attach(secure);
io.attach(plain);
io.on('connection', socket => {
  // The chat stand-in's live connection: its messages, delivery, read and typing events.
  socket.on('subscribe', info => {
    const userId = String(info && info.userId);
    chatSockets.set(userId, (chatSockets.get(userId) || new Set()).add(socket));
    socket.on('disconnect', () => chatSockets.get(userId).delete(socket));
  });
  socket.on('typing', event => {
    const group = db.groups.find(g => g.key === Number(event.groupKey));
    if (group) {
      emitTo(group.members.filter(member => member !== event.userId), 'typing', event);
    }
  });
  socket.on('doubts_on_chat', info => {
    const userId = String(info && info.userId);
    sockets.set(userId, (sockets.get(userId) || new Set()).add(socket));
    db.realtime.push({userId: Number(userId), deviceId: info.deviceId, packageId: info.packageId, at: formatTime(Date.now())});
    socket.on('disconnect', () => sockets.get(userId).delete(socket));
  });
});
secure.listen(Number(process.env.HTTPS_PORT || 443), () => console.log('stub server ready'));
plain.listen(Number(process.env.HTTP_PORT || 80));
module.exports = {secure, db: () => db, route, authed, ok, fail, userById};
