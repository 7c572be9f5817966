// Stand-in game server (not the real one): users, games, invites, friends, blocks, chat and news
// kept in memory, and the answers to the client's calls (the request classes in
// src/main/java/app/callback and the paths that the screens ask app.core.ChessClient for) from
// that state.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class World {

    public static final class User {
        public final long id;
        public String name, password, email, countryCode, region;
        public int rating, peakRating, win, loss, draw, accountLevel;
        public long created = System.currentTimeMillis() - 400L * 86400000L, lastLogin, accountExpiry;
        public boolean guest, optOutLocSearch, autoThreeFold = true, allowTB = true, aUKNINV = true;
        public boolean pgnVerified, pgnUnrated = true, pgnComments, pgnTimedOut = true, pgnFriendsOnly;
        public String pgnEmail, pgnCode, gcmToken, subscription;
        public boolean rewardOffered;
        public final Set<Long> friends = new HashSet<>(), ignores = new HashSet<>();
        public final List<long[]> ratingHistory = new ArrayList<>();

        User(long id, String name, String password, String countryCode, String region, int rating) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.email = name.toLowerCase() + "@example.com";
            this.countryCode = countryCode;
            this.region = region;
            this.rating = rating;
            this.peakRating = rating;
        }
    }

    public static final class Invite {
        public final long id, from;
        public long to;
        public String email;
        public int secPerMove;
        public boolean rated, analyzer, country, premiumOnly, open;
        public final long created = System.currentTimeMillis();

        Invite(long id, long from) {
            this.id = id;
            this.from = from;
        }
    }

    static final class Reply {
        String rcode = "0", message = "";
        Object result = new LinkedHashMap<>();
        final Map<String, Object> top = new LinkedHashMap<>();

        static Reply ok(Object result) {
            Reply r = new Reply();
            r.result = result;
            return r;
        }

        static Reply ok(String message, Object result) {
            Reply r = ok(result);
            r.message = message;
            return r;
        }

        static Reply fail(String code, String message) {
            Reply r = new Reply();
            r.rcode = code;
            r.message = message;
            return r;
        }
    }

    /** The rating classes (code, name) and the lowest rating of each. */
    private static final String[][] CLASSES = {{"E", "Class E"}, {"D", "Class D"}, {"C", "Class C"}, {"B", "Class B"},
            {"A", "Class A"}, {"X", "Expert"}, {"M", "Master"}, {"GM", "Grand Master"}};
    private static final int[] LOWS = {0, 1200, 1400, 1600, 1800, 2000, 2200, 2400};

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Match> games = new LinkedHashMap<>();
    public final Map<Long, Invite> invites = new LinkedHashMap<>();
    public final List<String> outbox = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    public final List<Map<String, Object>> news = new ArrayList<>();
    final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> loginCodes = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 2000;

    World() {
        User alice = add(new User(7, "alice", "alice-pw", "US", "California", 1500));
        User bob = add(new User(9, "bob", "bob-pw", "US", "Texas", 1420));
        User carol = add(new User(11, "carol", "carol-pw", "GB", "London", 1710));
        User dave = add(new User(13, "dave", "dave-pw", "US", "California", 1250));
        add(new User(15, "erin", "erin-pw", "CA", "Ontario", 1200));
        alice.win = 3;
        alice.loss = 1;
        alice.draw = 1;
        alice.peakRating = 1550;
        carol.accountLevel = 10;
        alice.friends.add(bob.id);
        alice.friends.add(carol.id);
        bob.friends.add(alice.id);

        Match g1 = newGame(1001, alice.id, bob.id, 259200, true);
        g1.play("E2", "E4", null);
        g1.play("E7", "E5", null);
        Match g2 = newGame(1002, alice.id, carol.id, 259200, true);
        g2.play("D2", "D4", null);
        Match g3 = newGame(1003, dave.id, alice.id, 86400, true);
        g3.play("F2", "F3", null);
        g3.play("E7", "E5", null);
        g3.play("G2", "G4", null);
        g3.play("D8", "H4", null);
        settle(g3);
        chat(g1, bob.id, "good luck");

        Invite received = invite(501, carol.id, alice.id, 259200, true);
        received.analyzer = true;
        invite(502, alice.id, dave.id, 432000, false);

        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", 1L);
        item.put("text", "Welcome to the new season of Chess Time!");
        item.put("createDate", System.currentTimeMillis() - 86400000L);
        news.add(item);
    }

    private User add(User u) {
        users.put(u.id, u);
        u.ratingHistory.add(new long[]{u.rating, u.created});
        return u;
    }

    private Match newGame(long id, long white, long black, int secPerMove, boolean rated) {
        Match m = new Match(id, white, black, secPerMove, rated, true);
        games.put(id, m);
        return m;
    }

    private Invite invite(long id, long from, long to, int secPerMove, boolean rated) {
        Invite i = new Invite(id, from);
        i.to = to;
        i.secPerMove = secPerMove;
        i.rated = rated;
        invites.put(id, i);
        return i;
    }

    public User user(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ dispatch

    Reply handle(String method, String path, Map<String, String> p) {
        String[] s = path.substring(1).split("/");
        if (s[0].equals("jlogin")) {
            return jlogin(s[1], p);
        }
        Long me = sessions.get(p.get("tkn"));
        if (me == null || !users.containsKey(me)) {
            return Reply.fail("-1", "Your session has ended, please log in again.");
        }
        User u = users.get(me);
        u.lastLogin = System.currentTimeMillis();
        switch (s[0]) {
            case "juser":
                return juser(u, s, p);
            case "jgame":
                return jgame(u, s, p);
            case "jfriend":
                return jfriend(u, s, p);
            case "jignore":
                return jignore(u, s, p);
            default:
                return Reply.fail("1", "Unknown call " + path);
        }
    }

    private Reply jlogin(String call, Map<String, String> p) {
        switch (call) {
            case "serverData": {
                Reply r = Reply.ok(new LinkedHashMap<>());
                r.top.put("timers", List.of(timer("1 Day", 86400), timer("2 Days", 172800), timer("3 Days", 259200),
                        timer("5 Days", 432000), timer("7 Days", 604800), timer("14 Days", 1209600)));
                List<Object> ratings = new ArrayList<>();
                for (int i = 0; i < CLASSES.length; i++) {
                    Map<String, Object> range = new LinkedHashMap<>();
                    range.put("name", CLASSES[i][0]);
                    range.put("desc", CLASSES[i][1]);
                    range.put("lowELO", LOWS[i]);
                    range.put("highELO", i + 1 < LOWS.length ? LOWS[i + 1] - 1 : 9999);
                    ratings.add(range);
                }
                r.top.put("ratings", ratings);
                Map<String, Object> takeBack = new LinkedHashMap<>();
                takeBack.put("code", "T");
                takeBack.put("requestString", "Take back");
                takeBack.put("requestDescString", "Ask your opponent to take back your last move?");
                r.top.put("actions", List.of(takeBack));
                r.top.put("sp", Map.of("aauth", "auth", "xchat", "auth"));
                r.top.put("wlc", "");
                return r;
            }
            case "serverDate":
                return Reply.ok(String.valueOf(System.currentTimeMillis()), null);
            case "init2": {
                User u = user(p.getOrDefault("user", ""));
                if (u == null || u.guest) {
                    return Reply.fail("1", "Unknown user name or password.");
                }
                String code = "c" + Math.abs(random.nextLong());
                loginCodes.put(code, u.id);
                return Reply.ok(code, null);
            }
            case "enter": {
                Long id = loginCodes.remove(p.get("tkn"));
                if (id == null || !p.getOrDefault("password", "").equals(users.get(id).password)) {
                    return Reply.fail("1", "Unknown user name or password.");
                }
                sessions.put(p.get("tkn"), id);
                return Reply.ok(String.valueOf(id), null);
            }
            case "guest": {
                User g = add(new User(nextId++, "Guest" + (10000 + random.nextInt(90000)), "", "US", "", 1200));
                g.guest = true;
                g.email = g.name.toLowerCase() + "@guest.example";
                String token = "g" + Math.abs(random.nextLong());
                sessions.put(token, g.id);
                return Reply.ok(token, null);
            }
            case "checkName":
                return user(p.getOrDefault("name", "")) == null
                        ? Reply.ok(p.get("name") + " is available.", null)
                        : Reply.fail("1", p.get("name") + " is already taken.");
            case "create": {
                String name = p.getOrDefault("name", "").trim();
                if (name.length() < 3 || user(name) != null) {
                    return Reply.fail("1", name.length() < 3 ? "The user name is too short." : name + " is already taken.");
                }
                if (p.getOrDefault("password", "").length() < 4) {
                    return Reply.fail("1", "The password is too short.");
                }
                Long guest = sessions.get(p.get("tkn"));
                User u = guest != null && users.get(guest).guest ? users.get(guest) : add(new User(nextId++, name, "", "US", "", 1200));
                u.name = name;
                u.guest = false;
                u.password = p.get("password");
                u.email = p.getOrDefault("email", u.email);
                return Reply.ok("Your account " + name + " was created.", null);
            }
            case "forgotUsername": {
                for (User u : users.values()) {
                    if (u.email.equalsIgnoreCase(p.getOrDefault("email", ""))) {
                        outbox.add(u.email + ": your user name is " + u.name);
                        return Reply.ok("", null);
                    }
                }
                return Reply.fail("1", "No account uses that e-mail address.");
            }
            case "forgotPassword": {
                User u = user(p.getOrDefault("name", ""));
                if (u == null || !u.email.equalsIgnoreCase(p.getOrDefault("email", ""))) {
                    return Reply.fail("1", "The user name and e-mail address do not match.");
                }
                outbox.add(u.email + ": reset your password");
                return Reply.ok("We sent you an e-mail to reset your password.", null);
            }
            default:
                return Reply.fail("1", "Unknown call " + call);
        }
    }

    private Reply juser(User me, String[] s, Map<String, String> p) {
        switch (s[1]) {
            case "info":
                return Reply.ok(userInfo(me));
            case "update": {
                String name = p.get("name");
                String password = p.get("password");
                if (name != null && !name.equals(me.name)) {
                    if (user(name) != null) {
                        return Reply.fail("1", name + " is already taken.");
                    }
                    if (me.guest) {
                        if (password == null || password.length() < 4) {
                            return Reply.fail("1", "Choose a password for your account.");
                        }
                        me.guest = false;
                        me.password = password;
                    } else if (!me.password.equals(password)) {
                        return Reply.fail("1", "The password is not correct.");
                    }
                    me.name = name;
                } else if (password != null && password.length() > 0) {
                    me.password = password;
                }
                if (p.containsKey("email")) {
                    me.email = p.get("email");
                }
                if (p.containsKey("countryCode") && p.get("countryCode") != null && !p.get("countryCode").equals("null")) {
                    me.countryCode = p.get("countryCode");
                }
                me.optOutLocSearch = flag(p, "optOutLocSearch", me.optOutLocSearch);
                me.allowTB = flag(p, "allowTB", me.allowTB);
                me.aUKNINV = flag(p, "aUKNINV", me.aUKNINV);
                me.autoThreeFold = flag(p, "autoThreeFold", me.autoThreeFold);
                return Reply.ok("Your account was updated.", null);
            }
            case "pwd":
                if (p.getOrDefault("pwd", "").length() < 4) {
                    return Reply.fail("1", "The password is too short.");
                }
                me.password = p.get("pwd");
                return Reply.ok("Your password was changed.", null);
            case "removeAccount":
                users.remove(me.id);
                sessions.values().removeIf(id -> id == me.id);
                return Reply.ok("Your account was removed.", null);
            case "logout":
                sessions.values().removeIf(id -> id == me.id);
                return Reply.ok("", null);
            case "gcmtoken":
                me.gcmToken = p.get("token");
                return Reply.ok("", null);
            case "subscribe":
                me.subscription = p.get("userkey");
                me.accountLevel = Integer.parseInt(p.getOrDefault("subscriptionLevel", "0"));
                me.accountExpiry = Long.parseLong(p.getOrDefault("expDate", "0"));
                return Reply.ok("", null);
            case "report":
                reports.add(me.name + " " + p.get("reasonCode") + " user " + p.get("userId") + " game " + p.get("gameId"));
                return Reply.ok("Thank you, we will look into it.", null);
            case "pgnmail":
                return pgnMail(me, s[2], p);
            case "news":
                return Reply.ok(news);
            case "invite":
                return inviteCall(me, s, p);
            case "invites": {
                List<Object> list = new ArrayList<>();
                for (Invite i : invites.values()) {
                    if (i.from == me.id) {
                        list.add(inviteMap(i));
                    }
                }
                return Reply.ok(list);
            }
            case "findPlayersNearMe": {
                List<Object> list = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.id != me.id && !u.guest && !u.optOutLocSearch && u.countryCode.equals(me.countryCode)
                            && !u.ignores.contains(me.id) && !me.ignores.contains(u.id)) {
                        list.add(player(u));
                    }
                }
                return Reply.ok(list);
            }
            case "opponent": {
                User u = users.get(Long.parseLong(s[2]));
                if (u == null) {
                    return Reply.fail("1", "No such player.");
                }
                Map<String, Object> m = profile(u);
                m.put("lastLogin", u.lastLogin);
                int[] record = new int[3];
                for (Match g : games.values()) {
                    if (g.complete && g.isPlayer(me.id) && g.opponentOf(me.id) == u.id) {
                        record[outcome(g, me.id)]++;
                    }
                }
                m.put("againstWin", record[0]);
                m.put("againstLoss", record[1]);
                m.put("againstDraw", record[2]);
                return Reply.ok(m);
            }
            case "leaders2":
            case "leadersPremium":
                return leaders(me, s[1].equals("leadersPremium"), p.getOrDefault("scope", "Global"));
            default:
                return Reply.fail("1", "Unknown call " + s[1]);
        }
    }

    private Reply pgnMail(User me, String call, Map<String, String> p) {
        switch (call) {
            case "settings":
                if (me.accountLevel == 0) {
                    return Reply.fail("1", "PGN e-mail is a premium feature.");
                }
                String email = p.getOrDefault("email", "");
                if (!email.equalsIgnoreCase(me.pgnEmail == null ? "" : me.pgnEmail)) {
                    me.pgnVerified = false;
                }
                me.pgnEmail = email;
                me.pgnUnrated = flag(p, "unrated", me.pgnUnrated);
                me.pgnComments = flag(p, "addcomments", me.pgnComments);
                me.pgnTimedOut = flag(p, "sendtimedout", me.pgnTimedOut);
                me.pgnFriendsOnly = flag(p, "onlyFriends", me.pgnFriendsOnly);
                return Reply.ok("", null);
            case "sendCode":
                me.pgnCode = String.valueOf(100000 + random.nextInt(900000));
                outbox.add((me.pgnEmail == null ? me.email : me.pgnEmail) + ": your code is " + me.pgnCode);
                return Reply.ok("We sent a code to your e-mail address.", null);
            case "verify":
                if (me.pgnCode == null || !me.pgnCode.equals(p.get("code"))) {
                    return Reply.fail("1", "The code is not correct.");
                }
                me.pgnVerified = true;
                return Reply.ok("Your e-mail address is verified.", null);
            default:
                return Reply.fail("1", "Unknown call " + call);
        }
    }

    private Reply inviteCall(User me, String[] s, Map<String, String> p) {
        String call = s[2];
        if (call.equals("open") || call.equals("player") || call.equals("email")) {
            Invite i = new Invite(nextId++, me.id);
            i.secPerMove = intParam(p, "secPerMove", 259200);
            i.rated = flag(p, "rated", true);
            i.analyzer = flag(p, "analyzer", false);
            if (call.equals("player")) {
                User to = user(p.getOrDefault("name", ""));
                if (to == null || to.id == me.id) {
                    return Reply.fail("1", "There is no player named " + p.get("name") + ".");
                }
                if (to.ignores.contains(me.id)) {
                    return Reply.fail("1", to.name + " does not accept invitations from you.");
                }
                i.to = to.id;
            } else if (call.equals("email")) {
                i.email = p.getOrDefault("email", "");
                if (!i.email.contains("@")) {
                    return Reply.fail("1", "Enter a valid e-mail address.");
                }
                outbox.add(i.email + ": " + me.name + " invites you to a game of chess");
            } else {
                i.open = true;
                i.country = flag(p, "country", false);
                i.premiumOnly = flag(p, "premiumOnly", false);
                if (i.premiumOnly && me.accountLevel == 0) {
                    return Reply.fail("1", "Only premium members can invite premium members only.");
                }
                for (Invite other : invites.values()) {
                    User from = users.get(other.from);
                    if (other.open && other.from != me.id && from != null && !from.ignores.contains(me.id)
                            && !me.ignores.contains(other.from) && (!other.premiumOnly || me.accountLevel > 0)
                            && (!other.country || from.countryCode.equals(me.countryCode))) {
                        invites.remove(other.id);
                        Match g = newGame(nextId++, other.from, me.id, other.secPerMove, other.rated && i.rated);
                        return Reply.ok("Your game against " + from.name + " has started.", gameMap(g, me.id));
                    }
                }
            }
            invites.put(i.id, i);
            return Reply.ok("Your invitation was sent.", null);
        }
        Invite i = invites.get(Long.parseLong(s[3]));
        if (i == null) {
            return Reply.fail("1", "This invitation is no longer available.");
        }
        switch (call) {
            case "accept": {
                if (i.to != me.id && !i.open) {
                    return Reply.fail("1", "This invitation is not for you.");
                }
                invites.remove(i.id);
                Match g = newGame(nextId++, i.from, me.id, i.secPerMove, i.rated);
                g.analyzer = i.analyzer;
                return Reply.ok("", gameMap(g, me.id));
            }
            case "decline":
                if (i.to != me.id) {
                    return Reply.fail("1", "This invitation is not for you.");
                }
                invites.remove(i.id);
                return Reply.ok("", null);
            case "revoke":
                if (i.from != me.id) {
                    return Reply.fail("1", "This is not your invitation.");
                }
                invites.remove(i.id);
                return Reply.ok("", null);
            default:
                return Reply.fail("1", "Unknown call " + call);
        }
    }

    private Reply leaders(User me, boolean premium, String scope) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.guest && (!premium || u.accountLevel > 0)
                    && (!scope.equals("Country") || u.countryCode.equals(me.countryCode))
                    && (!scope.equals("Region") || u.region.equals(me.region) && u.countryCode.equals(me.countryCode))) {
                list.add(u);
            }
        }
        list.sort((a, b) -> b.rating - a.rating);
        List<Object> top = new ArrayList<>();
        for (int i = 0; i < Math.min(20, list.size()); i++) {
            top.add(player(list.get(i)));
        }
        int pos = list.indexOf(me);
        int start = Math.max(0, pos - 2);
        List<Object> local = new ArrayList<>();
        for (int i = start; pos >= 0 && i < Math.min(list.size(), pos + 3); i++) {
            local.add(player(list.get(i)));
        }
        Reply r = Reply.ok(top);
        r.top.put("local", local);
        r.top.put("localStart", start + 1);
        r.top.put("totusers", list.size());
        r.top.put("userpos", pos + 1);
        r.top.put("prov", me.win + me.loss + me.draw == 0);
        r.top.put("country", me.countryCode);
        r.top.put("region", me.region);
        return r;
    }

    private Reply jgame(User me, String[] s, Map<String, String> p) {
        switch (s[1]) {
            case "active": {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("user", player(me));
                result.put("games", gameList(me, g -> true));
                List<Object> received = new ArrayList<>(), sent = new ArrayList<>();
                for (Invite i : invites.values()) {
                    if (i.to == me.id && !me.ignores.contains(i.from)) {
                        received.add(inviteMap(i));
                    } else if (i.from == me.id) {
                        sent.add(inviteMap(i));
                    }
                }
                result.put("invites", received);
                result.put("myInvites", sent);
                result.put("gt", new ArrayList<>());
                if (me.rewardOffered) {
                    result.put("reward", Map.of("offered", true, "days", 3));
                }
                return Reply.ok(result);
            }
            case "stars":
                return Reply.ok(Map.of("games", gameList(me, g -> me.id == g.white ? g.starWhite : g.starBlack)));
            case "ghistory": {
                long against = s.length > 3 ? Long.parseLong(s[3]) : 0;
                List<Object> list = gameList(me, g -> g.complete && (against == 0 || g.opponentOf(me.id) == against));
                java.util.Collections.reverse(list);
                return Reply.ok(Map.of("games", list));
            }
            case "ratingHistory": {
                List<Object> list = new ArrayList<>();
                for (long[] h : me.ratingHistory) {
                    list.add(Map.of("rating", h[0], "game", Map.of("lastMove", h[1])));
                }
                return Reply.ok(list);
            }
            default:
                break;
        }
        Match g = games.get(Long.parseLong(s[2]));
        if (g == null || !g.isPlayer(me.id)) {
            return Reply.fail("1", "No such game.");
        }
        Reply r = gameCall(me, g, s, p);
        settle(g);
        return r;
    }

    private Reply gameCall(User me, Match g, String[] s, Map<String, String> p) {
        boolean myTurn = g.toMove() == me.id;
        long opp = g.opponentOf(me.id);
        switch (s[1]) {
            case "game":
                return Reply.ok(gameMap(g, me.id));
            case "boardHistory": {
                int from = Integer.parseInt(s[3]);
                List<Object> boards = new ArrayList<>();
                for (int i = Math.max(1, from); i <= g.boards.size(); i++) {
                    boards.add(g.boards.get(i - 1));
                }
                return Reply.ok(Map.of("boards", boards));
            }
            case "pgn":
                return Reply.ok(g.pgn(users.get(g.white).name, users.get(g.black).name));
            case "star":
                if (me.id == g.white) {
                    g.starWhite = flag(p, "star", false);
                } else {
                    g.starBlack = flag(p, "star", false);
                }
                return Reply.ok(gameMap(g, me.id));
            case "hide":
                g.hiddenBy.add(me.id);
                return Reply.ok(null);
            case "chat2":
            case "chatdelta2": {
                long after = s.length > 4 ? Long.parseLong(s[4]) : 0;
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : g.chats) {
                    if ((Long) c.get("id") > after) {
                        list.add(c);
                    }
                }
                Reply r = Reply.ok(list);
                r.top.put("chat_count", g.chats.size());
                return r;
            }
            case "chat": {
                String text = p.getOrDefault("comment", "").trim();
                if (text.isEmpty()) {
                    return Reply.fail("1", "Nothing to send.");
                }
                chat(g, me.id, text);
                return Reply.ok(null);
            }
            case "mute":
                if (me.id == g.white) {
                    g.mutedByWhite = flag(p, "mute", true);
                } else {
                    g.mutedByBlack = flag(p, "mute", true);
                }
                return Reply.ok(null);
            default:
                break;
        }
        if (g.complete) {
            if (s[1].equals("resume") && g.reason.equals("CANCELLED") && winner(g) == me.id) {
                g.complete = false;
                g.result = "";
                g.reason = "";
                g.forcedWinColor = null;
                g.settled = false;
                g.deadline = System.currentTimeMillis() + g.secPerMove * 1000L;
                return Reply.ok("The game goes on.", null);
            }
            return Reply.fail("1", "This game is over.");
        }
        switch (s[1]) {
            case "move": {
                if (!myTurn) {
                    return Reply.fail("1", "It is not your move.");
                }
                if (p.containsKey("moveCount") && intParam(p, "moveCount", 0) != g.moves.size()) {
                    return Reply.fail("1", "The game has changed, please reload it.");
                }
                String error = g.play(p.getOrDefault("from", ""), p.getOrDefault("to", ""), p.get("promotion"));
                if (error != null) {
                    return Reply.fail("1", error);
                }
                if (g.threeFold() && users.get(g.white).autoThreeFold && users.get(g.black).autoThreeFold) {
                    g.finish("DRAW", "DRAW", "threefold repetition.");
                }
                // A move that ends the game answers with the result booked.
                settle(g);
                return Reply.ok(gameMap(g, me.id));
            }
            case "resign":
                g.finish(me.id == g.white ? "BLACKWIN" : "WHITEWIN", "RESIGN", "");
                return Reply.ok(null);
            case "offerDraw":
                g.drawOfferedBy = me.id;
                return Reply.ok("Your draw offer was sent.", null);
            case "acceptDraw":
                if (g.drawOfferedBy != opp) {
                    return Reply.fail("1", "There is no draw offer.");
                }
                g.finish("DRAW", "DRAW", "players agreement.");
                return Reply.ok(null);
            case "declineDraw":
                g.drawOfferedBy = 0;
                return Reply.ok(null);
            case "claimDraw":
                if (!g.threeFold()) {
                    return Reply.fail("1", "The position has not occurred three times.");
                }
                g.finish("DRAW", "DRAW", "threefold repetition.");
                return Reply.ok(null);
            case "cancel":
                if (!canCancel(g, me.id)) {
                    return Reply.fail("1", "This game cannot be cancelled now.");
                }
                if (g.moves.size() < 2) {
                    g.finish("", "CANCELLED", "");
                } else {
                    g.finish(me.id == g.white ? "WHITEWIN" : "BLACKWIN", "CANCELLED", "");
                    g.forcedWinColor = me.id == g.white ? "WHITE" : "BLACK";
                }
                return Reply.ok(null);
            case "swap":
                if (!g.moves.isEmpty() || !myTurn) {
                    return Reply.fail("1", "Sides can only be swapped before the first move.");
                }
                long w = g.white;
                g.white = g.black;
                g.black = w;
                return Reply.ok(null);
            case "setMoveAllowedDays":
                if (myTurn) {
                    return Reply.fail("1", "You can only extend the time while your opponent is to move.");
                }
                g.deadline = Math.max(g.deadline, System.currentTimeMillis()) + intParam(p, "days", 7) * 86400000L;
                return Reply.ok(null);
            case "nudge":
                if (myTurn) {
                    return Reply.fail("1", "It is your move.");
                }
                outbox.add(users.get(opp).name + ": " + me.name + " is waiting for your move");
                return Reply.ok("Your opponent was reminded.", null);
            case "action": {
                String code = p.getOrDefault("code", "");
                if (!available(g, me.id).contains(code)) {
                    return Reply.fail("1", "This request is not available now.");
                }
                g.request = code + ":" + me.name + " asks to take back the last move.";
                g.requestFor = opp;
                return Reply.ok("Your request was sent.", null);
            }
            case "review":
            case "reviewDecline":
                if (g.requestFor != me.id || g.request.isEmpty()) {
                    return Reply.fail("1", "There is no request to answer.");
                }
                if (s[1].equals("review") && g.request.startsWith("T:")) {
                    g.takeBack();
                }
                g.request = "";
                g.requestFor = 0;
                return Reply.ok(null);
            default:
                return Reply.fail("1", "Unknown call " + s[1]);
        }
    }

    private Reply jfriend(User me, String[] s, Map<String, String> p) {
        switch (s[1]) {
            case "friends":
                return Reply.ok(players(me.friends));
            case "add": {
                User u = s.length > 2 ? users.get(Long.parseLong(s[2])) : user(p.getOrDefault("name", ""));
                if (u == null || u.id == me.id || u.guest) {
                    return Reply.fail("1", "There is no player named " + p.getOrDefault("name", "") + ".");
                }
                me.friends.add(u.id);
                return Reply.ok(u.name + " is now your friend.", null);
            }
            case "remove":
                me.friends.remove(Long.parseLong(s[2]));
                return Reply.ok(null);
            default:
                return Reply.fail("1", "Unknown call " + s[1]);
        }
    }

    private Reply jignore(User me, String[] s, Map<String, String> p) {
        switch (s[1]) {
            case "ignores":
                return Reply.ok(players(me.ignores));
            case "add": {
                long id = Long.parseLong(s[2]);
                me.ignores.add(id);
                me.friends.remove(id);
                invites.values().removeIf(i -> i.from == id && i.to == me.id);
                return Reply.ok(null);
            }
            case "remove":
                me.ignores.remove(Long.parseLong(s[2]));
                return Reply.ok(null);
            case "reset":
                me.ignores.clear();
                return Reply.ok(null);
            default:
                return Reply.fail("1", "Unknown call " + s[1]);
        }
    }

    // ------------------------------------------------------------------ shapes

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> m = profile(u);
        m.put("globalId", "g-" + u.id);
        m.put("email", u.email);
        m.put("optOutLocSearch", u.optOutLocSearch);
        m.put("autoThreeFold", u.autoThreeFold);
        Map<String, Object> misc = new LinkedHashMap<>();
        misc.put("optOutHelp", "Players near you will not find you in their search.");
        misc.put("allowTB", u.allowTB);
        misc.put("aUKNINV", u.aUKNINV);
        m.put("misc", misc);
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("em", u.pgnEmail == null ? "" : u.pgnEmail);
        ext.put("v", u.pgnVerified);
        ext.put("to", u.pgnTimedOut);
        ext.put("ac", u.pgnComments);
        ext.put("ur", u.pgnUnrated);
        ext.put("fo", u.pgnFriendsOnly);
        m.put("ext1", Json.write(ext));
        m.put("accountExpiry", u.accountExpiry);
        return m;
    }

    private Map<String, Object> player(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("rating", u.rating);
        m.put("ratingName", ratingName(u.rating));
        m.put("accountLevel", u.accountLevel);
        m.put("countryCode", u.countryCode);
        m.put("group", ratingName(u.rating));
        return m;
    }

    /** A player with the record that the account, opponent and invitation screens show. */
    private Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>(player(u));
        m.put("peakRating", u.peakRating);
        m.put("win", u.win);
        m.put("loss", u.loss);
        m.put("draw", u.draw);
        m.put("createDate", u.created);
        return m;
    }

    private List<Object> players(Set<Long> ids) {
        List<Object> list = new ArrayList<>();
        for (long id : ids) {
            if (users.containsKey(id)) {
                list.add(player(users.get(id)));
            }
        }
        return list;
    }

    private Map<String, Object> inviteMap(Invite i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("secPerMove", i.secPerMove);
        m.put("gameAttributes", "R=" + (i.rated ? "Y" : "N") + ",A=" + (i.analyzer ? "Y" : "N"));
        m.put("rated", i.rated);
        m.put("gameType", 0);
        m.put("canBlock", !i.open);
        m.put("createDate", i.created);
        m.put("desc", i.email != null ? i.email : "Open invite");
        m.put("from", profile(users.get(i.from)));
        m.put("to", i.to != 0 && users.containsKey(i.to) ? player(users.get(i.to)) : null);
        return m;
    }

    private List<Object> gameList(User me, java.util.function.Predicate<Match> keep) {
        List<Object> list = new ArrayList<>();
        for (Match g : games.values()) {
            if (g.isPlayer(me.id) && !g.hiddenBy.contains(me.id) && keep.test(g)) {
                list.add(gameMap(g, me.id));
            }
        }
        return list;
    }

    Map<String, Object> gameMap(Match g, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("white", side(g.white));
        m.put("black", side(g.black));
        m.put("turn", g.toMove() == g.white ? 0 : 1);
        m.put("moveCount", g.moves.size());
        m.put("secPerMove", g.secPerMove);
        m.put("nextMoveTimout", g.deadline);
        m.put("lastMove", g.lastMove);
        m.put("createDate", g.created);
        m.put("gameState", g.complete ? "COMPLETE" : "ACTIVE");
        m.put("gameResult", g.result);
        m.put("reason", g.reason);
        m.put("forcedWinColor", g.forcedWinColor);
        m.put("drawReasonStr", g.drawReason);
        m.put("whiteResultRating", g.resultRatingWhite);
        m.put("blackResultRating", g.resultRatingBlack);
        m.put("whiteResultRatingChange", g.changeWhite);
        m.put("blackResultRatingChange", g.changeBlack);
        m.put("gameAttributes", "R=" + (g.rated ? "Y" : "N") + ",A=" + (g.analyzer ? "Y" : "N"));
        m.put("reStartable", g.complete && g.reason.equals("CANCELLED") && g.forcedWinColor != null);
        m.put("threeFold", !g.complete && g.threeFold());
        m.put("inCheck", !g.complete && g.inCheck());
        m.put("canNudge", !g.complete && g.toMove() != viewer);
        m.put("canCancel", canCancel(g, viewer));
        m.put("mutedByWhite", g.mutedByWhite);
        m.put("mutedByBlack", g.mutedByBlack);
        m.put("starredByWhite", g.starWhite);
        m.put("starredByBlack", g.starBlack);
        m.put("numMessages", g.chats.size());
        m.put("pendingOfferUser", Map.of("id", g.drawOfferedBy));
        m.put("qRS", g.requestFor == viewer ? g.request : "");
        m.put("avRC", String.join(",", available(g, viewer)));
        m.put("lAA", "v" + g.historyVersion);
        m.put("gameType", 0);
        m.put("rank", 0);
        m.put("gameData", g.gameData());
        return m;
    }

    private Map<String, Object> side(long id) {
        User u = users.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", u == null ? "(removed)" : u.name);
        m.put("rating", u == null ? 0 : u.rating);
        m.put("ratingName", u == null ? "" : ratingName(u.rating));
        m.put("accountLevel", u == null ? 0 : u.accountLevel);
        m.put("countryCode", u == null ? "" : u.countryCode);
        int waiting = 0;
        for (Match g : games.values()) {
            if (!g.complete && g.toMove() == id) {
                waiting++;
            }
        }
        m.put("myMoveCount", waiting);
        return m;
    }

    private List<String> available(Match g, long viewer) {
        List<String> codes = new ArrayList<>();
        if (!g.complete && g.toMove() != viewer && !g.moves.isEmpty() && g.request.isEmpty()
                && users.get(g.opponentOf(viewer)) != null && users.get(g.opponentOf(viewer)).allowTB) {
            codes.add("T");
        }
        return codes;
    }

    private boolean canCancel(Match g, long viewer) {
        return !g.complete && (g.moves.size() < 2
                || g.toMove() != viewer && System.currentTimeMillis() > g.deadline);
    }

    // ------------------------------------------------------------------ rules

    private void chat(Match g, long from, String text) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId++);
        c.put("fromUser", Map.of("id", from));
        c.put("createDate", System.currentTimeMillis());
        c.put("comment", text);
        c.put("metadata", "m=" + g.moves.size());
        c.put("game", Map.of("id", g.id));
        g.chats.add(c);
    }

    /** Once a game is over, books the result and, for a rated game, the rating change. */
    private void settle(Match g) {
        if (!g.complete || g.settled) {
            return;
        }
        g.settled = true;
        User w = users.get(g.white), b = users.get(g.black);
        if (w == null || b == null || g.result.isEmpty()) {
            return;
        }
        double score = g.result.equals("WHITEWIN") ? 1 : g.result.equals("BLACKWIN") ? 0 : 0.5;
        if (score == 1) {
            w.win++;
            b.loss++;
        } else if (score == 0) {
            b.win++;
            w.loss++;
        } else {
            w.draw++;
            b.draw++;
        }
        if (!g.rated) {
            return;
        }
        double expected = 1 / (1 + Math.pow(10, (b.rating - w.rating) / 400.0));
        int change = (int) Math.round(32 * (score - expected));
        w.rating += change;
        b.rating -= change;
        w.peakRating = Math.max(w.peakRating, w.rating);
        b.peakRating = Math.max(b.peakRating, b.rating);
        g.resultRatingWhite = w.rating;
        g.resultRatingBlack = b.rating;
        g.changeWhite = change;
        g.changeBlack = -change;
        w.ratingHistory.add(new long[]{w.rating, g.lastMove});
        b.ratingHistory.add(new long[]{b.rating, g.lastMove});
    }

    private long winner(Match g) {
        return g.result.equals("WHITEWIN") ? g.white : g.result.equals("BLACKWIN") ? g.black : 0;
    }

    /** 0 won, 1 lost, 2 drawn, from the user's side. */
    private int outcome(Match g, long user) {
        long w = winner(g);
        return w == 0 ? 2 : w == user ? 0 : 1;
    }

    static String ratingName(int rating) {
        String name = CLASSES[0][1];
        for (int i = 0; i < LOWS.length; i++) {
            if (rating >= LOWS[i]) {
                name = CLASSES[i][1];
            }
        }
        return name;
    }

    private static Map<String, Object> timer(String name, int seconds) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("seconds", seconds);
        m.put("enabled", true);
        return m;
    }

    private static boolean flag(Map<String, String> p, String key, boolean def) {
        String v = p.get(key);
        return v == null ? def : v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") || v.equals("1");
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
