package stubserver;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.*;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.*;

/**
 * Stand-in for the training school's own backend, which cannot be had: the app's HTTP API (every key of
 * src/main/assets/api_infos.json, paths and methods read from that table), its web pages and its push socket.
 * In memory, seeded by {@link Seed}. No envelope: a 2xx body is the data itself, an error body is a JSON string.
 * The session is the cookie app_solvelix set by login. Started through {@link StubServer}.
 */
public class Backend {

    static final String HOST = "app.exampleco.example", PUSH_HOST = "push.exampleco.example", COOKIE = "app_solvelix";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), KEY = DateTimeFormatter.ofPattern("yyyyMMdd"),
            TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final long SMS_LIFE = 10 * 60 * 1000L;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    /** api key -> {method, path regex, path} */
    final Map<String, String[]> api = new LinkedHashMap<>();
    final Map<String, Row> trainees = new LinkedHashMap<>();
    /** rows of each kind; keys starting with '_' stay on the server. Lists keep the newest first */
    final List<Row> classes = new ArrayList<>(), notices = new ArrayList<>(),
            scores = new ArrayList<>(), honors = new ArrayList<>(),
            datas = new ArrayList<>(), courses = new ArrayList<>(),
            leaves = new ArrayList<>();
    /** what the app sends and nothing lists: logs, feedbacks, recommends, signs */
    final Map<String, List<Row>> records = new HashMap<>();
    /** trainee id -> (mall course id -> order time) */
    final Map<String, Map<String, String>> orders = new HashMap<>();
    /** session token -> {trainee id, expiry millis} */
    final Map<String, String[]> sessions = new HashMap<>();
    /** phone -> {code, issue millis} */
    final Map<String, String[]> smsCodes = new HashMap<>();
    /** image name -> {content type, bytes} */
    final Map<String, Object[]> images = new HashMap<>();
    /** open push sockets -> session token ("" while not signed in) */
    final Map<WebSocket, String> sockets = new LinkedHashMap<>();
    int seq = 0;
    MockWebServer http, push;

    Backend() throws IOException {
        byte[] table = Files.readAllBytes(Paths.get("src/main/assets/api_infos.json"));
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(table, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            String path = e.getValue().getAsJsonObject().get("p").getAsString();
            api.put(e.getKey(), new String[]{e.getValue().getAsJsonObject().get("m").getAsString(), Pattern.quote(path).replace("%s", "\\E([^/]+)\\Q"), path});
        }
        for (String kind : new String[]{"logs", "feedbacks", "recommends", "signs"})
            records.put(kind, new ArrayList<>());
        Seed.fill(this);
    }

    void listen(InetAddress httpAddress, InetAddress pushAddress) throws IOException {
        http = new MockWebServer();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                http.takeRequest(0, TimeUnit.MILLISECONDS); // the server keeps no request log
                return handle(request);
            }
        });
        push = new MockWebServer();
        push.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                push.takeRequest(0, TimeUnit.MILLISECONDS);
                return new MockResponse().withWebSocketUpgrade(new PushListener());
            }
        });
        http.start(httpAddress, 80);
        try {
            push.start(pushAddress, 7070);
        } catch (IOException e) {
            http.shutdown();
            throw e;
        }
    }

    public void shutdown() throws IOException {
        http.shutdown();
        push.shutdown();
    }

    // ---- Java calls of StubServer (documented there)

    public synchronized String createNotice(String traineeId, String name, String content) {
        Row notice = row("id", id(), "name", name, "content", content, "create_time", now().format(TIME), "_trainee", traineeId);
        notices.add(0, notice);
        String message = gson.toJson(row("type", 7, "data", pub(notice)));
        for (Map.Entry<WebSocket, String> e : sockets.entrySet())
            if (traineeId.equals(traineeOf(e.getValue())))
                e.getKey().send(message);
        return notice.s("id");
    }

    public synchronized String lastSmsCode(String phone) {
        String[] code = smsCodes.get(phone);
        return code == null ? null : code[0];
    }

    public synchronized String signUrl(String class1Id) {
        Row c = find(classes, class1Id);
        return c == null ? null : "http://" + HOST + api.get("sign")[2] + "?class1_id=" + class1Id + "&code=" + c.get("_code");
    }

    public synchronized List<String> records(String kind) {
        List<String> out = new ArrayList<>();
        for (Row r : records.getOrDefault(kind, new ArrayList<>()))
            out.add(gson.toJson(pub(r)));
        return out;
    }

    public synchronized int socketCount(String traineeId) {
        int n = 0;
        for (String token : sockets.values())
            if (traineeId.equals(traineeOf(token)))
                n++;
        return n;
    }

    public synchronized void dropSockets() {
        for (WebSocket socket : sockets.keySet())
            socket.close(1001, "going away");
        sockets.clear();
    }

    // ---- HTTP

    /** A refused request: status and the message the app shows. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One record; JSON keys are its keys. */
    static class Row extends LinkedHashMap<String, Object> {
        String s(String key) {
            return (String) get(key);
        }

        int n(String key) {
            return (Integer) get(key);
        }
    }

    static void check(boolean ok, int code, String message) {
        if (!ok)
            throw new Fail(code, message);
    }

    /** One request: query, JSON body, session. */
    class Req {
        final RecordedRequest raw;
        final HttpUrl url;
        final JsonObject body;
        final String token, trainee;

        Req(RecordedRequest raw) {
            this.raw = raw;
            this.url = raw.getRequestUrl();
            String type = raw.getHeader("Content-Type");
            JsonObject json = null;
            if (raw.getBodySize() > 0 && type != null && type.contains("json")) {
                json = JsonParser.parseString(raw.getBody().readUtf8()).getAsJsonObject();
            }
            this.body = json == null ? new JsonObject() : json;
            this.token = cookie(raw.getHeader("Cookie"));
            this.trainee = traineeOf(token);
        }

        String q(String key) {
            return url.queryParameter(key);
        }

        String b(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** The signed-in trainee; 401 without a live session. */
        Row me() {
            check(trainee != null, 401, "请先登录");
            return trainees.get(trainee);
        }
    }

    MockResponse handle(RecordedRequest raw) {
        String path = raw.getRequestUrl().encodedPath(), method = raw.getMethod();
        try {
            if ("GET".equals(method) && path.startsWith("/images/"))
                return image(path.substring(8));
            for (Map.Entry<String, String[]> e : api.entrySet()) {
                Matcher m = Pattern.compile(e.getValue()[1]).matcher(path);
                if (e.getValue()[0].equals(method) && m.matches()) {
                    MockResponse res;
                    synchronized (this) {
                        res = route(e.getKey(), m.groupCount() > 0 ? m.group(1) : null, new Req(raw));
                    }
                    String expires = raw.getHeader("data-expires");
                    if ("GET".equals(method) && expires != null && res.getStatus().contains(" 2"))
                        res.setHeader("Cache-Control", "max-age=" + expires).setHeader("Vary", "Cookie");
                    return res;
                }
            }
            throw new Fail(404, "没有这个接口");
        } catch (Fail f) {
            return send(f.code, "application/json; charset=utf-8", gson.toJson(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return send(500, "application/json; charset=utf-8", gson.toJson(String.valueOf(e)));
        }
    }

    MockResponse route(String key, String id, Req r) {
        switch (key) {
            case "login":
                return login(r);
            case "logout": {
                MockResponse res = json(1);
                if (sessions.remove(r.token) != null)
                    res.addHeader("Set-Cookie", COOKIE + "=; Max-Age=0; Path=/");
                return res;
            }
            case "radar":
                return json(radar(r.me()));
            case "trainee_item": {
                r.me();
                Row t = trainees.get(id);
                check(t != null, 404, "学员不存在");
                return json(pub(t));
            }
            case "trainee_update":
                return json(updateTrainee(r, r.me()));
            case "trainee_phone": {
                Row me = r.me();
                check(me.get("_password").equals(r.b("password")), 400, "密码错误");
                String phone = r.b("phone");
                Row owner = byAccount(phone);
                check(owner == null || owner == me, 406, "手机号已存在");
                useSmsCode(phone, r.b("code"));
                me.put("phone", phone);
                return json(pub(me));
            }
            case "trainee_password": {
                Row me = r.me();
                me.put("_password", r.b("password"));
                return json(1);
            }
            case "trainee_password_find": {
                String phone = r.b("phone");
                Row t = byAccount(phone);
                check(t != null && phone.equals(t.get("phone")), 404, "手机号未注册");
                String password = r.b("password");
                useSmsCode(phone, r.b("code"));
                t.put("_password", password);
                return json(1);
            }
            case "trainee_recommend":
                return json(recommend(r));
            case "sign":
                return json(sign(r));
            case "log": {
                String message = r.b("message");
                check(message != null && !message.isEmpty(), 400, "日志内容为空");
                return json(pub(store("logs", row("id", id(), "time", r.b("time"), "message", message, "client_info", r.raw.getHeader("client-info")))));
            }
            case "existence":
                return json(existence(r.q("field"), r.q("value")));
            case "smscode": {
                String phone = r.q("phone");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("[stub server] SMS to " + phone + ": code " + code);
                return json(1);
            }
            case "feedbacks": {
                String content = r.b("content");
                check(content != null && !content.trim().isEmpty(), 400, "请填写反馈内容");
                return json(pub(store("feedbacks", row("id", id(), "content", content, "create_time", now().format(TIME), "_trainee", r.trainee))));
            }
            case "protocol":
                return html("用户服务协议", "<p>本协议是学员与培训学校之间关于使用学员客户端的约定。</p>"
                        + "<p>一、学员应使用本人手机号注册并妥善保管密码。</p><p>二、学校仅为教学管理使用学员的资料，不向第三方提供。</p>"
                        + "<p>三、学员应遵守校区的课程预约、请假与签到规定。</p>");
            case "image_upload":
                return upload(r);
            case "class1s_mine":
            case "class1s": {
                String me = "class1s".equals(key) ? r.trainee : r.me().s("id");
                return json(page(r, where(classes, c -> "class1s".equals(key) || members(c).contains(me)), c -> classRow(c, me)));
            }
            case "class1_item":
                return json(classRow(findOr404(classes, id, "班级不存在"), r.trainee));
            case "class1_item_confirm":
            case "class1_item_cancel":
                return json(book(findOr404(classes, id, "班级不存在"), r.me().s("id"), "class1_item_confirm".equals(key)));
            case "trainee_timetable":
                return json(timetable(r.me().s("id"), Collections.<String>emptySet()));
            case "mallcourses_mine": {
                Map<String, String> mine = orders.getOrDefault(r.me().s("id"), Collections.emptyMap());
                return json(page(r, where(courses, c -> mine.containsKey(c.s("id"))), c -> {
                    Row out = pub(c);
                    out.put("order_time", mine.get(c.s("id")));
                    return out;
                }));
            }
            case "mallcourses":
                return json(page(r, courses, null));
            case "mallcourse_html":
                return courseHtml(findOr404(courses, id, "课程不存在"), r.trainee);
            case "honors_mine":
                return json(page(r, mine(honors, r), null));
            case "datas_mine":
                return json(page(r, mine(datas, r), null));
            case "data_item":
                return json(pub(findOr404(mine(datas, r), id, "记录不存在")));
            case "notices_mine":
                return json(page(r, mine(notices, r), null));
            case "scores_mine": {
                String type = r.q("type1");
                return json(page(r, where(mine(scores, r), x -> type == null || type.equals(String.valueOf(x.n("type1")))), null));
            }
            case "leaves_list": {
                int status = number(r.q("status1"), -1);
                return json(page(r, where(mine(leaves, r), x -> status < 0 || status == x.n("status1")), this::leaveRow));
            }
            case "leaves_create": {
                String me = r.me().s("id");
                Row leave = row("id", id(), "status1", 0, "result", "", "create_time", now().format(TIME), "_trainee", me);
                fillLeave(leave, r);
                leaves.add(0, leave);
                return json(leaveRow(leave));
            }
            case "leaves_item":
                return json(leaveRow(findOr404(mine(leaves, r), id, "请假不存在")));
            case "leaves_update": {
                Row leave = findOr404(mine(leaves, r), id, "请假不存在");
                check(leave.n("status1") != 1, 406, "请假已通过，不能修改");
                fillLeave(leave, r);
                leave.put("status1", 0);
                leave.put("result", "");
                return json(leaveRow(leave));
            }
            case "leaves_delete":
                leaves.remove(findOr404(mine(leaves, r), id, "请假不存在"));
                return json(1);
            default:
                throw new Fail(404, "没有这个接口");
        }
    }

    MockResponse login(Req r) {
        String account = r.b("account"), password = r.b("password");
        check(account != null && !account.isEmpty() && password != null && !password.isEmpty(), 400, "请输入账号和密码");
        Row t = byAccount(account);
        check(t != null, 404, "账号不存在");
        check(password.equals(t.get("_password")), 400, "密码错误");
        int days = Math.max(1, number(r.b("remember"), 7));
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, new String[]{t.s("id"), String.valueOf(System.currentTimeMillis() + days * 86400000L)});
        return json(pub(t)).addHeader("Set-Cookie", COOKIE + "=" + token + "; Max-Age=" + days * 86400 + "; Path=/");
    }

    /** Phone or certificate code (trainee number) -> trainee. */
    Row byAccount(String account) {
        for (Row t : trainees.values())
            if (account.equals(t.get("phone")) || account.equals(t.get("trainee_number")))
                return t;
        return null;
    }

    int existence(String field, String value) {
        if (!"phone".equals(field) || value == null)
            return -1;
        Row t = byAccount(value);
        return t != null && value.equals(t.get("phone")) ? 1 : 0;
    }

    void useSmsCode(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        check(sent != null && sent[0].equals(code) && System.currentTimeMillis() - Long.parseLong(sent[1]) < SMS_LIFE, 400, "验证码错误");
        smsCodes.remove(phone);
    }

    Row updateTrainee(Req r, Row me) {
        check(r.body.size() > 0, 400, "没有要修改的内容");
        Row changes = new Row();
        for (String field : r.body.keySet()) {
            String value = r.b(field);
            check(value != null, 400, "内容不能为空");
            if ("sex".equals(field)) {
                check(value.matches("[012]"), 400, "性别不正确");
                changes.put(field, Integer.parseInt(value));
            } else if ("birthday".equals(field)) {
                changes.put(field, value);
            } else {
                check(field.matches("desc1|logo_url|province|city|county|name"), 400, "不能修改" + field);
                changes.put(field, value);
            }
        }
        me.putAll(changes);
        return pub(me);
    }

    Row recommend(Req r) {
        Row me = r.me();
        String name = r.b("name"), phone = r.b("phone"), sex = r.b("sex");
        check(name != null && !name.trim().isEmpty(), 400, "请填写姓名");
        check(phone != null, 400, "请填写手机号");
        check(sex != null && sex.matches("[012]"), 400, "性别不正确");
        check(existence("phone", phone) == 0, 406, "该手机号已是学员");
        for (Row old : records.get("recommends"))
            check(!phone.equals(old.get("phone")), 406, "该手机号已被推荐");
        return pub(store("recommends", row("id", id(), "name", name, "sex", Integer.parseInt(sex), "phone", phone, "mark", r.b("mark"),
                "trainee_id", me.get("id"), "create_time", now().format(TIME))));
    }

    Row sign(Req r) {
        String me = r.me().s("id");
        Row c = findOr404(classes, r.q("class1_id"), "班级不存在");
        check(c.get("_code").equals(r.q("code")), 400, "签到码无效");
        check(members(c).contains(me), 406, "没有预约这个班级");
        String today = LocalDate.now().format(DAY);
        for (Row s : records.get("signs"))
            check(!(me.equals(s.get("trainee_id")) && c.get("id").equals(s.get("class1_id")) && (s.s("create_time")).startsWith(today)),
                    406, "今天已经签到过了");
        return pub(store("signs", row("id", id(), "trainee_id", me, "class1_id", c.get("id"), "create_time", now().format(TIME))));
    }

    /** [[max x5], [value x5]] on the axes image (body data), brand (scores type 2), quality (type 3), honours, skill (type 1). */
    float[][] radar(Row me) {
        String id = me.s("id");
        float image = 0, honours = 0;
        for (Row d : datas)
            if (id.equals(d.get("_trainee"))) {
                image = (float) Math.max(40, 100 - Math.abs((Double) d.get("bmi") - 21) * 10);
                break;
            }
        for (Row h : honors)
            if (id.equals(h.get("_trainee")))
                honours = Math.min(100, honours + 7);
        return new float[][]{{100, 100, 100, 100, 100}, {image, average(id, 2), average(id, 3), honours, average(id, 1)}};
    }

    float average(String trainee, int type) {
        int sum = 0, n = 0;
        for (Row s : scores)
            if (trainee.equals(s.get("_trainee")) && type == s.n("type1")) {
                sum += s.n("score");
                n++;
            }
        return n == 0 ? 0 : Math.round(sum * 10f / n) / 10f;
    }

    MockResponse upload(Req r) {
        r.me();
        String type = r.raw.getHeader("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        check(type != null && type.startsWith("multipart/") && b.find(), 400, "请用表单上传图片");
        String body = new String(r.raw.getBody().readByteArray(), StandardCharsets.ISO_8859_1), file = null;
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split), content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && "image".equals(name.group(1)) && filename.find() && !content.isEmpty()) {
                String ext = filename.group(1).replaceAll("^.*\\.|^[^.]*$", "").toLowerCase();
                ext = ext.matches("png|gif|webp|jpeg|jpg") ? ext : "jpg";
                file = id() + "." + ext;
                images.put(file, new Object[]{"image/" + ext.replace("jpg", "jpeg"), content.getBytes(StandardCharsets.ISO_8859_1)});
            }
        }
        check(file != null, 400, "没有收到图片");
        String host = r.raw.getHeader("Host");
        System.out.println("[stub server] image " + file + " stored");
        return send(200, "text/plain; charset=utf-8", "http://" + (host == null ? HOST : host) + "/images/" + file);
    }

    /** Uploaded images, and seed pictures "seed-RRGGBB.png": a plain square of that colour. */
    MockResponse image(String name) {
        Object[] stored;
        synchronized (this) {
            stored = images.get(name);
        }
        if (stored == null && name.matches("seed-[0-9A-Fa-f]{6}\\.png")) {
            try {
                BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = picture.getGraphics();
                g.setColor(new Color(Integer.parseInt(name.substring(5, 11), 16)));
                g.fillRect(0, 0, 96, 96);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", out);
                stored = new Object[]{"image/png", out.toByteArray()};
            } catch (IOException e) {
                throw new Fail(404, "图片不存在");
            }
        }
        check(stored != null, 404, "图片不存在");
        return new MockResponse().setHeader("Content-Type", stored[0]).setBody(new okio.Buffer().write((byte[]) stored[1]));
    }

    // ---- classes, timetable, leaves

    @SuppressWarnings("unchecked")
    static Set<String> members(Row c) {
        return (Set<String>) c.get("_members");
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, List<String[]>> hours(Row c) {
        return (TreeMap<String, List<String[]>>) c.get("_hours");
    }

    /** Start (index 0) or end (1) of the first/last hour. */
    static LocalDateTime at(String key, String[] hour, int index) {
        return LocalDateTime.parse(key + hour[index], DateTimeFormatter.ofPattern("yyyyMMddHH:mm"));
    }

    /** The class as the trainee (null: a guest) sees it: numbers, period, next class time, appointment and action. */
    Row classRow(Row c, String trainee) {
        Row out = pub(c);
        TreeMap<String, List<String[]>> hours = hours(c);
        LocalDateTime now = now(), next = null, lastStart = null, last = null;
        int period = 0;
        for (Map.Entry<String, List<String[]>> day : hours.entrySet())
            for (String[] hour : day.getValue()) {
                period++;
                LocalDateTime start = at(day.getKey(), hour, 0);
                if (next == null && !start.isBefore(now))
                    next = start;
                lastStart = start;
                last = at(day.getKey(), hour, 1);
            }
        out.put("numbers", members(c).size());
        out.put("period", period);
        out.put("class_time", (next != null ? next : lastStart).format(TIME));
        boolean open = c.n("status1") == 1 && !now.isBefore(LocalDateTime.parse(c.s("open_time"), MINUTE))
                && !now.isAfter(LocalDateTime.parse(c.s("close_time"), MINUTE));
        int appointment, action = 0;
        if (trainee != null && members(c).contains(trainee)) {
            appointment = now.isAfter(last) ? 2 : 1;
            action = appointment == 1 && open ? 2 : 0;
        } else if (!open) {
            appointment = -2;
        } else if (members(c).size() >= c.n("_capacity")) {
            appointment = -1;
        } else {
            appointment = 0;
            action = 1;
        }
        out.put("appointment", appointment);
        out.put("action1", action);
        return out;
    }

    Row book(Row c, String trainee, boolean join) {
        int action = classRow(c, trainee).n("action1");
        if (join) {
            check(!members(c).contains(trainee), 406, "已经预约过这个班级");
            check(action == 1, 406, c.n("status1") == 1 && members(c).size() >= c.n("_capacity") ? "班级已满" : "现在不能预约");
            members(c).add(trainee);
        } else {
            check(members(c).contains(trainee), 406, "没有预约这个班级");
            check(action == 2, 406, "现在不能取消预约");
            members(c).remove(trainee);
        }
        return classRow(c, trainee);
    }

    /** yyyy-MM-dd -> [{class1_id, name, hours}] of the trainee's booked classes, from today on plus the given days. */
    Map<String, List<Row>> timetable(String trainee, Set<String> alsoDays) {
        String today = LocalDate.now().format(DAY);
        Map<String, List<Row>> out = new TreeMap<>();
        for (Row c : classes) {
            if (!members(c).contains(trainee))
                continue;
            for (Map.Entry<String, List<String[]>> day : hours(c).entrySet()) {
                String date = LocalDate.parse(day.getKey(), KEY).format(DAY);
                if (date.compareTo(today) < 0 && !alsoDays.contains(date))
                    continue;
                if (!out.containsKey(date))
                    out.put(date, new ArrayList<>());
                out.get(date).add(row("class1_id", c.get("id"), "name", c.get("name"), "hours", day.getValue()));
            }
        }
        return out;
    }

    /** Checks and stores leave_hours and desc1 of a create or update. */
    void fillLeave(Row leave, Req r) {
        String desc = r.b("desc1"), text = r.b("leave_hours"), me = leave.s("_trainee");
        check(desc != null && !desc.trim().isEmpty(), 400, "请填写请假事由");
        List<Map<String, String>> hours = gson.fromJson(text, new TypeToken<List<Map<String, String>>>() {}.getType());
        check(hours != null && !hours.isEmpty(), 400, "请选择请假的课时");
        Set<String> before = hourKeys(leave.get("leave_hours")), chosen = new LinkedHashSet<>(), taken = new LinkedHashSet<>();
        for (Row other : leaves)
            if (other != leave && me.equals(other.get("_trainee")) && other.n("status1") != 2)
                taken.addAll(hourKeys(other.get("leave_hours")));
        String today = LocalDate.now().format(DAY);
        for (Map<String, String> h : hours) {
            String key = h.get("class1_id") + "/" + h.get("date") + "/" + h.get("time");
            check(hasHour(me, h.get("class1_id"), h.get("date"), h.get("time")), 400, "课表里没有这个课时");
            check(before.contains(key) || h.get("date").compareTo(today) >= 0, 406, "不能为过去的课时请假");
            check(!taken.contains(key), 406, "这个课时已经请过假了");
            chosen.add(key);
        }
        List<Row> clean = new ArrayList<>();
        for (String key : chosen) {
            String[] p = key.split("/");
            clean.add(row("class1_id", p[0], "date", p[1], "time", p[2]));
        }
        leave.put("leave_hours", gson.toJson(clean));
        leave.put("desc1", desc);
    }

    Set<String> hourKeys(Object leaveHours) {
        Set<String> keys = new LinkedHashSet<>();
        if (leaveHours != null)
            for (Map<String, String> h : gson.<List<Map<String, String>>>fromJson((String) leaveHours, new TypeToken<List<Map<String, String>>>() {}.getType()))
                keys.add(h.get("class1_id") + "/" + h.get("date") + "/" + h.get("time"));
        return keys;
    }

    boolean hasHour(String trainee, String class1Id, String date, String time) {
        Row c = find(classes, class1Id);
        if (c == null || !members(c).contains(trainee) || date == null)
            return false;
        List<String[]> day = hours(c).get(date.replace("-", ""));
        if (day != null)
            for (String[] hour : day)
                if (hour[0].equals(time))
                    return true;
        return false;
    }

    /** The leave with class1_hours: the hours it may choose from (the timetable, plus its own days). */
    Row leaveRow(Row leave) {
        Row out = pub(leave);
        Set<String> days = new LinkedHashSet<>();
        for (String key : hourKeys(leave.get("leave_hours")))
            days.add(key.split("/")[1]);
        out.put("class1_hours", gson.toJson(timetable(leave.s("_trainee"), days)));
        return out;
    }

    // ---- pages

    MockResponse courseHtml(Row c, String trainee) {
        String ordered = orders.getOrDefault(trainee, Collections.emptyMap()).get(c.s("id"));
        return html(String.valueOf(c.get("name")), "<img src=\"" + c.get("image_url") + "\" width=\"100%\"/>"
                + "<p>课时：" + c.get("period") + "</p><p>价格：" + c.get("price") + " 元，折扣：" + c.get("discount") + " 折</p>"
                + "<p>" + escape(String.valueOf(c.get("desc1"))) + "</p>"
                + (ordered != null ? "<p>已于 " + ordered + " 购买</p>" : "<p>请到校区前台报名购买</p>"));
    }

    MockResponse html(String title, String body) {
        return send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    String id() {
        return String.valueOf(++seq);
    }

    static Row row(Object... keyValues) {
        Row row = new Row();
        for (int i = 0; i < keyValues.length; i += 2)
            row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    /** The row without its server-side keys. */
    static Row pub(Row row) {
        Row out = new Row();
        for (Map.Entry<String, Object> e : row.entrySet())
            if (!e.getKey().startsWith("_"))
                out.put(e.getKey(), e.getValue());
        return out;
    }

    Row store(String kind, Row record) {
        records.get(kind).add(0, record);
        return record;
    }

    static Row find(List<Row> rows, String id) {
        for (Row row : rows)
            if (row.get("id").equals(id))
                return row;
        return null;
    }

    static Row findOr404(List<Row> rows, String id, String message) {
        Row row = find(rows, id);
        check(row != null, 404, message);
        return row;
    }

    /** The signed-in trainee's rows (401 without a session). */
    List<Row> mine(List<Row> rows, Req r) {
        Object me = r.me().get("id");
        return where(rows, x -> me.equals(x.get("_trainee")));
    }

    static List<Row> where(List<Row> rows, java.util.function.Predicate<Row> test) {
        List<Row> out = new ArrayList<>();
        for (Row row : rows)
            if (test.test(row))
                out.add(row);
        return out;
    }

    /** One page (page from 1, rows per page, default 1 and 10) of rows, each shown by fn (default: pub). */
    static List<Object> page(Req r, List<Row> rows, Function<Row, Object> fn) {
        int page = number(r.q("page"), 1), size = number(r.q("rows"), 10);
        List<Object> out = new ArrayList<>();
        for (long i = (long) (page - 1) * size; i < rows.size() && i < (long) page * size; i++)
            out.add(fn == null ? pub(rows.get((int) i)) : fn.apply(rows.get((int) i)));
        return out;
    }

    static int number(String text, int otherwise) {
        if (text == null || text.isEmpty())
            return otherwise;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数不是数字：" + text);
        }
    }

    static String cookie(String header) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + COOKIE + "=([^;]*)").matcher(header == null ? "" : header);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The trainee of a live session, or null. */
    String traineeOf(String token) {
        String[] session = token == null ? null : sessions.get(token);
        if (session != null && Long.parseLong(session[1]) < System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        return session == null ? null : session[0];
    }

    MockResponse json(Object data) {
        return send(200, "application/json; charset=utf-8", gson.toJson(data));
    }

    static MockResponse send(int code, String type, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body);
    }

    // ---- push socket (port 7070)

    /** JSON text frames: 1 ping -> 2; 4 cookies -> 5 with status 1 (live session) or 0; 6 ack (sign-out) -> 2; the server sends 7 notices. */
    class PushListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (Backend.this) {
                sockets.put(socket, "");
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            int type;
            JsonObject message;
            try {
                message = JsonParser.parseString(text).getAsJsonObject();
                type = message.get("type").getAsInt();
            } catch (RuntimeException e) {
                return;
            }
            synchronized (Backend.this) {
                if (type == 1) {
                    socket.send("{\"type\":2}");
                } else if (type == 4) {
                    JsonElement data = message.get("data");
                    String token = cookie(data == null || data.isJsonNull() ? null : data.getAsString());
                    boolean live = traineeOf(token) != null;
                    sockets.put(socket, live ? token : "");
                    socket.send("{\"type\":5,\"status\":" + (live ? 1 : 0) + "}");
                } else if (type == 6) {
                    sockets.put(socket, "");
                    socket.send("{\"type\":2}");
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            onClosed(socket, code, reason);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (Backend.this) {
                sockets.remove(socket);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            onClosed(socket, 0, null);
        }
    }
}
