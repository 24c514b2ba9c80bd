/*
 * Stand-in for the app's backend (the www.*.example hosts, which cannot be had): a small HTTP server on
 * loopback answering the /dictation/... paths the app calls, from an in-memory store seeded from
 * /stubserver/seed.json. Sign-in takes any mobile number; payment notices always answer unpaid.
 */
package dictation.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class StubServer
    {
        private static final long DAY = 24L * 3600 * 1000;
        private static final int RATE = 8000;
        private static final Set<String> USER_PATHS = Set.of("get_vipstate", "get_free_vip", "get_coupon",
                "delete_account", "mine_content", "upload", "set_upload", "get_upload", "get_uploads", "del_uploads",
                "v2/upload_history_v3", "get_histories", "get_history", "get_sharehelp_coupons",
                "get_sharehelp_expire_coupons", "get_sharehelp_first", "get_sharehelp_helpers", "get_sharehelp_history");

        private final HttpServer http;
        private final JSONObject seed;
        private final Map<Integer, JSONObject> courses = new HashMap<>();
        private final Map<Integer, JSONObject> books = new HashMap<>();
        private final Map<Integer, JSONArray> parts = new HashMap<>();
        private final Map<String, Account> accounts = new HashMap<>();
        private final Map<String, String> tokens = new HashMap<>();
        final Map<String, Integer> redeemCodes = new HashMap<>();
        private final Map<String, byte[]> images = new HashMap<>();
        private final List<String> orders = new ArrayList<>();
        private final List<JSONObject> feedbacks = new ArrayList<>();
        private int nextUploadId = 90001;
        private int nextHistoryId = 1;

        /** One signed-up user and what the backend keeps for it. */
        static class Account
            {
                String mobile;
                String name;
                long vipUntil;
                boolean experience;
                boolean freeVipTaken;
                JSONArray coupons = new JSONArray();
                JSONArray rounds;
                List<JSONObject> histories = new ArrayList<>();
                List<Integer> played = new ArrayList<>();
            }

        /** A refusal: answered with code 1 and this message. */
        private static class Refusal extends RuntimeException
            {
                Refusal(String message)
                    {
                        super(message);
                    }
            }

        private StubServer(int port) throws IOException
            {
                try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json"))
                    {
                        seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                for (Object o : seed.getJSONArray("courses"))
                    {
                        JSONObject course = (JSONObject) o;
                        courses.put(course.getInteger("id"), course);
                    }
                for (Object o : seed.getJSONArray("books"))
                    {
                        JSONObject book = (JSONObject) o;
                        books.put(book.getInteger("id"), book);
                        JSONArray all = new JSONArray();
                        for (Object unit : book.getJSONArray("units"))
                            {
                                all.addAll(((JSONObject) unit).getJSONArray("courses"));
                            }
                        link(all, book.getString("name"));
                        JSONObject tables = book.getJSONObject("tables");
                        if (tables != null)
                            {
                                for (String key : tables.keySet())
                                    {
                                        link(tables.getJSONArray(key), book.getString("name"));
                                    }
                            }
                    }
                for (Object publisher : seed.getJSONArray("publishers"))
                    {
                        for (Object id : ((JSONObject) publisher).getJSONArray("books"))
                            {
                                books.get((Integer) id).put("publisher", ((JSONObject) publisher).getString("publisher"));
                            }
                    }
                JSONObject outside = seed.getJSONObject("outside");
                for (String list : outside.keySet())
                    {
                        for (Object b : outside.getJSONArray(list))
                            {
                                for (Object p : ((JSONObject) b).getJSONArray("book_part"))
                                    {
                                        JSONObject part = (JSONObject) p;
                                        parts.put(part.getInteger("part_id"), part.getJSONArray("courses"));
                                        link(part.getJSONArray("courses"), ((JSONObject) b).getString("book_title"));
                                    }
                            }
                    }
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.createContext("/", this::handle);
                http.setExecutor(Executors.newFixedThreadPool(4, r ->
                    {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
            }

        /** Sets prev_id / next_id along a list of course ids (-1 at the ends) and the book each belongs to. */
        private void link(JSONArray ids, String belong)
            {
                for (int i = 0; i < ids.size(); i++)
                    {
                        JSONObject course = courses.get(ids.getInteger(i));
                        course.put("prev_id", i > 0 ? ids.getInteger(i - 1) : -1);
                        course.put("next_id", i < ids.size() - 1 ? ids.getInteger(i + 1) : -1);
                        course.put("belong", belong);
                    }
            }

        public static StubServer start(int port)
            {
                try
                    {
                        StubServer server = new StubServer(port);
                        server.http.start();
                        return server;
                    }
                catch (IOException e)
                    {
                        throw new IllegalStateException("stub server did not start", e);
                    }
            }

        public String origin()
            {
                return "http://127.0.0.1:" + http.getAddress().getPort();
            }

        public void stop()
            {
                http.stop(0);
            }

        /** For tests only: the course ids mine_content reported for the user of this mobile. */
        public synchronized List<Integer> played(String mobile)
            {
                Account account = accounts.get(mobile);
                return account == null ? new ArrayList<>() : new ArrayList<>(account.played);
            }

        public static void main(String[] args)
            {
                StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
                System.out.println(server.origin());
            }

        // ------------------------------------------------------------ HTTP

        private void handle(HttpExchange exchange) throws IOException
            {
                try
                    {
                        String path = exchange.getRequestURI().getPath();
                        if (path.startsWith("/dictation/audio/"))
                            {
                                reply(exchange, 200, "audio/wav", audio(path.substring(17)));
                                return;
                            }
                        if (path.startsWith("/dictation/image/"))
                            {
                                reply(exchange, 200, "image/png", image(path.substring(17)));
                                return;
                            }
                        JSONObject params = params(exchange);
                        String token = exchange.getRequestHeaders().getFirst("token");
                        Object data;
                        try
                            {
                                // the OCR runs outside the store's lock
                                data = path.equals("/dictation/pen_recog") ? recognize(params.getString("img"))
                                        : route(path, params, token);
                            }
                        catch (Refusal refusal)
                            {
                                json(exchange, 200, 1, refusal.getMessage(), null);
                                return;
                            }
                        if (data == null)
                            {
                                json(exchange, 404, 404, "not found", null);
                                return;
                            }
                        json(exchange, 200, 0, "ok", data);
                    }
                catch (Refusal missing)
                    {
                        json(exchange, 404, 404, missing.getMessage(), null);
                    }
                catch (RuntimeException e)
                    {
                        json(exchange, 500, 500, String.valueOf(e), null);
                    }
                finally
                    {
                        exchange.close();
                    }
            }

        /** Parameters from the query string, then a JSON or form body. */
        private static JSONObject params(HttpExchange exchange) throws IOException
            {
                JSONObject params = new JSONObject();
                form(exchange.getRequestURI().getRawQuery(), params);
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (body.startsWith("{"))
                    {
                        params.putAll(JSON.parseObject(body));
                    }
                else
                    {
                        form(body, params);
                    }
                return params;
            }

        private static void form(String text, JSONObject into)
            {
                if (text == null || text.isEmpty())
                    {
                        return;
                    }
                for (String pair : text.split("&"))
                    {
                        int eq = pair.indexOf('=');
                        if (eq > 0)
                            {
                                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                            }
                    }
            }

        private static void json(HttpExchange exchange, int status, int code, String msg, Object data) throws IOException
            {
                JSONObject answer = new JSONObject(true);
                answer.put("code", code);
                answer.put("msg", msg);
                answer.put("message", msg);
                answer.put("data", data);
                byte[] bytes = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                        SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
                reply(exchange, status, "application/json; charset=utf-8", bytes);
            }

        private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
            {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody())
                    {
                        out.write(bytes);
                    }
            }

        // ------------------------------------------------------------ routes

        private synchronized Object route(String path, JSONObject p, String token)
            {
                if (!path.startsWith("/dictation/"))
                    {
                        return null;
                    }
                switch (path.substring(11))
                    {
                        case "login":
                            return login(p.getString("mobile"));
                        case "get_title":
                            return publishers(p.getString("language"), p.getString("grade"));
                        case "get_text_cn":
                            return chineseBook(book(p));
                        case "get_text":
                            return englishBook(book(p));
                        case "get_text_table":
                            return table(book(p), p.getString("table_type"));
                        case "get_text_extra":
                            return previews(parts.getOrDefault(p.getIntValue("part_id"), new JSONArray()));
                        case "get_outside_content":
                            return outside();
                        case "get_audio_v3":
                            return course(p.getIntValue("id"), token);
                        case "get_android_version":
                            return obj("newst_version", 34, "force_update", 0);
                        case "v2/get_price":
                            return seed.getJSONArray("prices");
                        case "v2/feedback":
                            return feedback(p);
                        case "create_order":
                            return order(p, token == null ? null : accountOf(token, false));
                        case "alipay_notice":
                        case "wechatpay_notice":
                            return notice(p.getString("order_id"), token == null ? null : accountOf(token, false));
                        default:
                            return USER_PATHS.contains(path.substring(11)) ? userRoute(path.substring(11), p, user(token)) : null;
                    }
            }

        /** Paths that need a signed-in user. */
        private Object userRoute(String name, JSONObject p, Account user)
            {
                switch (name)
                    {
                        case "get_vipstate":
                            return vipState(user);
                        case "get_free_vip":
                            if (user.freeVipTaken)
                                {
                                    throw new Refusal("您已领取过7天会员");
                                }
                            user.freeVipTaken = true;
                            boolean wasVip = user.vipUntil > System.currentTimeMillis();
                            extendVip(user, 7);
                            user.experience = !wasVip;
                            return vipState(user);
                        case "get_coupon":
                            Integer days = redeemCodes.remove(p.getString("coupon_name"));
                            if (days == null)
                                {
                                    throw new Refusal("优惠码无效");
                                }
                            extendVip(user, days);
                            return new JSONObject();
                        case "delete_account":
                            accounts.remove(user.mobile);
                            tokens.values().removeIf(user.mobile::equals);
                            courses.values().removeIf(c -> user.mobile.equals(c.getString("owner")));
                            return new JSONObject();
                        case "mine_content":
                            user.played.add(p.getIntValue("text_id"));
                            return new JSONObject();
                        case "upload":
                            return upload(user, nextUploadId++, p);
                        case "set_upload":
                            upload(user, p.getIntValue("upload_id"), p);
                            return obj("upload_id", p.getIntValue("upload_id"));
                        case "get_upload":
                            return courseModel(ownUpload(user, p.getIntValue("upload_id")));
                        case "get_uploads":
                            return uploads(user);
                        case "del_uploads":
                            for (Object id : p.getJSONArray("upload_ids"))
                                {
                                    courses.remove(ownUpload(user, (Integer) id).getInteger("id"));
                                    user.histories.removeIf(h -> id.equals(h.getInteger("text_id")));
                                }
                            return new JSONObject();
                        case "v2/upload_history_v3":
                            return history(user, p);
                        case "get_histories":
                            return histories(user);
                        case "get_history":
                            return historyItem(user, p.getIntValue("id"));
                        case "get_sharehelp_coupons":
                            return coupons(user, false);
                        case "get_sharehelp_expire_coupons":
                            return coupons(user, true);
                        case "get_sharehelp_first":
                            if (user.rounds == null)
                                {
                                    user.rounds = new JSONArray();
                                    user.rounds.add(new JSONArray());
                                    return true;
                                }
                            return false;
                        case "get_sharehelp_helpers":
                            return user.rounds == null || user.rounds.isEmpty() ? new JSONArray()
                                    : helpers((JSONArray) user.rounds.get(user.rounds.size() - 1), 0);
                        case "get_sharehelp_history":
                            JSONArray all = new JSONArray();
                            for (int i = 0; user.rounds != null && i < user.rounds.size(); i++)
                                {
                                    all.addAll(helpers(user.rounds.getJSONArray(i), i + 1));
                                }
                            return all;
                        default:
                            return null;
                    }
            }

        // ------------------------------------------------------------ users

        private static JSONObject obj(Object... pairs)
            {
                JSONObject o = new JSONObject(true);
                for (int i = 0; i < pairs.length; i += 2)
                    {
                        o.put((String) pairs[i], pairs[i + 1]);
                    }
                return o;
            }

        private Account user(String token)
            {
                return accountOf(token, true);
            }

        private Account accountOf(String token, boolean required)
            {
                Account account = token == null ? null : accounts.get(tokens.get(token));
                if (account == null && required)
                    {
                        throw new Refusal("请先登录");
                    }
                return account;
            }

        /** The account of a mobile, made on first use with the seed's data for that mobile if any. */
        Account account(String mobile)
            {
                Account account = accounts.get(mobile);
                if (account != null)
                    {
                        return account;
                    }
                account = new Account();
                account.mobile = mobile;
                account.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                for (Object o : seed.getJSONArray("users"))
                    {
                        JSONObject seeded = (JSONObject) o;
                        if (mobile.equals(seeded.getString("mobile")))
                            {
                                account.name = seeded.getString("name");
                                for (Object c : seeded.getJSONArray("coupons"))
                                    {
                                        JSONObject coupon = (JSONObject) ((JSONObject) c).clone();
                                        coupon.put("expiration_time", day(System.currentTimeMillis()
                                                + coupon.getIntValue("days") * DAY));
                                        coupon.remove("days");
                                        account.coupons.add(coupon);
                                    }
                                account.rounds = (JSONArray) seeded.getJSONArray("rounds").clone();
                            }
                    }
                accounts.put(mobile, account);
                return account;
            }

        private JSONObject login(String mobile)
            {
                if (mobile == null || mobile.trim().isEmpty())
                    {
                        throw new Refusal("请输入手机号");
                    }
                Account account = account(mobile.trim());
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, account.mobile);
                JSONObject user = vipState(account);
                user.put("name", account.name);
                user.put("mobile", account.mobile);
                user.put("token", token);
                user.put("student_id", String.valueOf(10000 + Math.abs(account.mobile.hashCode() % 90000)));
                return user;
            }

        static void extendVip(Account account, int days)
            {
                account.vipUntil = Math.max(account.vipUntil, System.currentTimeMillis()) + days * DAY;
            }

        private static JSONObject vipState(Account account)
            {
                long left = account.vipUntil - System.currentTimeMillis();
                boolean vip = left > 0;
                return obj("is_vip", vip, "expiration_time", vip ? day(account.vipUntil) : "",
                        "left_days", vip ? (int) ((left + DAY - 1) / DAY) : 0, "is_experience", vip && account.experience,
                        "is_buy", false, "display_vip_button", true);
            }

        private static String day(long millis)
            {
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
            }

        private static String minute(long millis)
            {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
            }

        // ------------------------------------------------------------ books and courses

        private JSONArray publishers(String language, String grade)
            {
                JSONArray list = new JSONArray();
                for (Object o : seed.getJSONArray("publishers"))
                    {
                        JSONObject p = (JSONObject) o;
                        if (!p.getString("language").equals(language)
                                || grade != null && p.containsKey("grade") && !grade.equals(p.getString("grade")))
                            {
                                continue;
                            }
                        JSONArray bookList = new JSONArray();
                        for (Object id : p.getJSONArray("books"))
                            {
                                JSONObject b = books.get((Integer) id);
                                bookList.add(obj("id", id, "name", b.getString("name"), "publisher", p.getString("publisher")));
                            }
                        list.add(obj("version", p.getString("version"), "publisher", p.getString("publisher"), "books", bookList));
                    }
                return list;
            }

        private JSONObject book(JSONObject p)
            {
                JSONObject book = books.get(p.getIntValue("book_id"));
                if (book == null)
                    {
                        throw new Refusal("书本不存在");
                    }
                return book;
            }

        private JSONArray previews(JSONArray ids)
            {
                JSONArray list = new JSONArray();
                for (Object id : ids)
                    {
                        JSONObject c = courses.get((Integer) id);
                        list.add(obj("id", id, "title", c.getString("title"), "preview", preview(c),
                                "author", c.getString("author"), "dynasty", c.getString("dynasty")));
                    }
                return list;
            }

        private static String preview(JSONObject course)
            {
                return String.join("，", course.getJSONArray("text").toJavaList(String.class));
            }

        private JSONObject chineseBook(JSONObject book)
            {
                JSONArray units = new JSONArray();
                for (Object o : book.getJSONArray("units"))
                    {
                        JSONObject unit = (JSONObject) o;
                        units.add(obj("name", unit.getString("name"), "text", previews(unit.getJSONArray("courses"))));
                    }
                return obj("book_image", imageUrl("book_" + book.get("id")), "book_name", book.getString("name"),
                        "publisher_name", book.getString("publisher"), "texts", units);
            }

        private JSONObject englishBook(JSONObject book)
            {
                JSONArray texts = new JSONArray();
                for (Object unit : book.getJSONArray("units"))
                    {
                        texts.addAll(previews(((JSONObject) unit).getJSONArray("courses")));
                    }
                JSONObject tables = book.getJSONObject("tables");
                return obj("book_image", imageUrl("book_" + book.get("id")), "book_name", book.getString("name"),
                        "publisher_name", book.getString("publisher"), "texts", texts,
                        "know_table_flag", tables != null, "write_table_flag", tables != null, "words_table_flag", tables != null);
            }

        private JSONArray table(JSONObject book, String type)
            {
                if (type == null)
                    {
                        throw new Refusal("缺少table_type");
                    }
                JSONObject tables = book.getJSONObject("tables");
                return previews(tables != null && tables.containsKey(type) ? tables.getJSONArray(type) : new JSONArray());
            }

        private JSONObject outside()
            {
                JSONObject content = new JSONObject(true);
                JSONObject outside = seed.getJSONObject("outside");
                for (String list : outside.keySet())
                    {
                        JSONArray out = new JSONArray();
                        for (Object o : outside.getJSONArray(list))
                            {
                                JSONObject b = (JSONObject) ((JSONObject) o).clone();
                                JSONArray bookParts = new JSONArray();
                                for (Object part : b.getJSONArray("book_part"))
                                    {
                                        bookParts.add(obj("part_id", ((JSONObject) part).get("part_id"),
                                                "part_name", ((JSONObject) part).get("part_name")));
                                    }
                                b.put("book_part", bookParts);
                                b.put("book_image", imageUrl("outside_" + b.get("book_id")));
                                out.add(b);
                            }
                        content.put(list, out);
                    }
                return content;
            }

        private JSONObject course(int id, String token)
            {
                JSONObject course = courses.get(id);
                Account user = token == null ? null : accountOf(token, false);
                if (course == null || course.containsKey("owner") && (user == null || !user.mobile.equals(course.get("owner"))))
                    {
                        throw new Refusal("课程不存在");
                    }
                return courseModel(course);
            }

        /** The sentences read in one language: an English course reads its Chinese meanings as "cn". */
        private static List<String> sentences(JSONObject course, boolean english)
            {
                JSONArray cn = course.getJSONArray("cn");
                return (english || cn == null ? course.getJSONArray("text") : cn).toJavaList(String.class);
            }

        /** A sentence's length in tenths of a second. */
        private static int tenths(String sentence)
            {
                return Math.min(40, Math.round(12 + 1.5f * sentence.length()));
            }

        /** Titles and time nodes: wav_lengths[i] is the second at which sentence i starts. */
        private JSONObject nodes(List<String> sentences)
            {
                JSONArray titles = new JSONArray();
                JSONArray starts = new JSONArray();
                int start = 0;
                for (int i = 0; i < sentences.size(); i++)
                    {
                        titles.add(obj("index", i, "title", sentences.get(i)));
                        starts.add(start / 10f);
                        start += tenths(sentences.get(i));
                    }
                return obj("node", titles, "wav_lengths", starts);
            }

        private JSONObject courseModel(JSONObject course)
            {
                int id = course.getIntValue("id");
                boolean both = course.containsKey("cn");
                JSONArray list = new JSONArray();
                List<String> text = sentences(course, true);
                for (int i = 0; i < text.size(); i++)
                    {
                        JSONObject t = obj("string", text.get(i), "type", 0);
                        if (both)
                            {
                                t.put("word", text.get(i));
                                t.put("phrase", course.getJSONArray("cn").getString(i));
                            }
                        list.add(t);
                    }
                JSONObject model = obj("title", course.getString("title"), "author", course.getString("author"),
                        "belong", course.getString("belong"), "language", course.getString("language") != null
                                ? course.getString("language") : both ? "english" : "chinese",
                        "page_type", both ? 1 : 0, "list", list,
                        "audio", origin() + "/dictation/audio/" + id + "_cn.wav", "nodes", nodes(sentences(course, false)),
                        "prev_id", course.get("prev_id"), "next_id", course.get("next_id"));
                if (both)
                    {
                        model.put("en_audio", origin() + "/dictation/audio/" + id + "_en.wav");
                        model.put("en_nodes", nodes(sentences(course, true)));
                    }
                return model;
            }

        // ------------------------------------------------------------ uploads and histories

        private JSONObject ownUpload(Account user, int id)
            {
                JSONObject course = courses.get(id);
                if (course == null || !user.mobile.equals(course.getString("owner")))
                    {
                        throw new Refusal("内容不存在");
                    }
                return course;
            }

        private JSONObject upload(Account user, int id, JSONObject p)
            {
                String title = p.getString("title");
                String content = p.getString("content");
                JSONArray text = new JSONArray();
                for (String s : (content == null ? "" : content).split("[;；\\n]"))
                    {
                        if (!s.trim().isEmpty())
                            {
                                text.add(s.trim());
                            }
                    }
                if (title == null || title.isEmpty() || text.isEmpty())
                    {
                        throw new Refusal("标题和内容不能为空");
                    }
                JSONObject course = courses.containsKey(id) ? ownUpload(user, id)
                        : obj("id", id, "owner", user.mobile, "create_time", minute(System.currentTimeMillis()));
                course.put("title", title);
                course.put("text", text);
                course.put("language", "english".equals(p.getString("language")) ? "english" : "chinese");
                courses.put(id, course);
                return obj("upload_id", id);
            }

        private JSONArray uploads(Account user)
            {
                JSONArray list = new JSONArray();
                for (JSONObject c : courses.values())
                    {
                        if (user.mobile.equals(c.getString("owner")))
                            {
                                list.add(obj("id", c.get("id"), "title", c.get("title"), "preview", preview(c),
                                        "language", c.get("language"), "create_time", c.get("create_time")));
                            }
                    }
                list.sort((a, b) -> ((JSONObject) b).getIntValue("id") - ((JSONObject) a).getIntValue("id"));
                return list;
            }

        private JSONObject history(Account user, JSONObject p)
            {
                JSONObject course = courses.get(p.getIntValue("text_id"));
                if (course == null)
                    {
                        throw new Refusal("课程不存在");
                    }
                byte[] image = decode(p.getString("image"));
                int id = nextHistoryId++;
                images.put("history_" + id, image);
                user.histories.add(0, obj("history_id", id, "text_id", course.get("id"), "title", course.get("title"),
                        "preview", preview(course), "finish_time", minute(System.currentTimeMillis()),
                        "is_text", course.containsKey("owner") ? 1 : 0));
                return new JSONObject();
            }

        private JSONArray histories(Account user)
            {
                JSONArray list = new JSONArray();
                for (JSONObject h : user.histories)
                    {
                        JSONObject row = (JSONObject) h.clone();
                        row.remove("text_id");
                        list.add(row);
                    }
                return list;
            }

        private JSONObject historyItem(Account user, int id)
            {
                for (JSONObject h : user.histories)
                    {
                        if (h.getIntValue("history_id") == id)
                            {
                                JSONObject course = courses.get(h.getInteger("text_id"));
                                return obj("image_path", imageUrl("history_" + id),
                                        "list", course == null ? new JSONArray() : courseModel(course).get("list"));
                            }
                    }
                throw new Refusal("记录不存在");
            }

        private JSONObject feedback(JSONObject p)
            {
                String content = p.getString("content");
                if (content == null || content.trim().isEmpty())
                    {
                        throw new Refusal("反馈内容不能为空");
                    }
                feedbacks.add(p);
                return new JSONObject();
            }

        // ------------------------------------------------------------ membership

        private JSONArray coupons(Account user, boolean todayOnly)
            {
                String today = day(System.currentTimeMillis());
                JSONArray list = new JSONArray();
                for (Object o : user.coupons)
                    {
                        String expires = ((JSONObject) o).getString("expiration_time");
                        if (todayOnly ? expires.equals(today) : expires.compareTo(today) >= 0)
                            {
                                list.add(o);
                            }
                    }
                return list;
            }

        private JSONArray helpers(JSONArray round, int number)
            {
                JSONArray list = new JSONArray();
                for (Object o : round)
                    {
                        JSONObject h = (JSONObject) o;
                        JSONObject row = obj("net_name", h.get("net_name"), "profile_photo",
                                imageUrl("avatar_" + h.getString("net_name").hashCode()));
                        if (number > 0)
                            {
                                row.put("coupon_price", h.getString("coupon_price"));
                                row.put("round", number);
                            }
                        else
                            {
                                row.put("coupon_price", h.getIntValue("coupon_price"));
                            }
                        list.add(row);
                    }
                return list;
            }

        private JSONObject order(JSONObject p, Account user)
            {
                JSONObject price = null;
                for (Object o : seed.getJSONArray("prices"))
                    {
                        if (((JSONObject) o).getIntValue("id") == p.getIntValue("price_id"))
                            {
                                price = (JSONObject) o;
                            }
                    }
                if (price == null)
                    {
                        throw new Refusal("套餐不存在");
                    }
                float total = price.getFloatValue("price");
                JSONArray usable = user == null ? new JSONArray() : coupons(user, false);
                JSONArray ids = p.getJSONArray("coupon_ids");
                for (int i = 0; ids != null && i < ids.size(); i++)
                    {
                        JSONObject coupon = null;
                        for (Object c : usable)
                            {
                                if (((JSONObject) c).getIntValue("coupon_id") == ids.getIntValue(i))
                                    {
                                        coupon = (JSONObject) c;
                                    }
                            }
                        if (coupon == null)
                            {
                                throw new Refusal("优惠券不可用");
                            }
                        total -= coupon.getFloatValue("coupon_price");
                    }
                if (total <= 0)
                    {
                        throw new Refusal("优惠券总金额不能大于支付金额");
                    }
                String orderId = "D" + System.currentTimeMillis() + orders.size();
                orders.add(orderId);
                if ("wechatpay".equals(p.getString("pay_method")))
                    {
                        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                        // The WeChat Pay fields are fixed made-up values, not a prepay order that
                        // WeChat's payment service issued and signed, so WeChat's SDK could not
                        // take a payment with them, as it can with a real order; the order only
                        // goes into orders, and notice then answers state 0 for it.
                        return obj("order_id", orderId, "order_string", obj("appid", "wx_stub", "partnerid", "stub",
                                "prepayid", "wx" + orderId, "noncestr", UUID.randomUUID().toString().substring(0, 16),
                                "timestamp", stamp, "pkg", "Sign=WXPay", "sign", "stub"));
                    }
                return obj("order_id", orderId, "order_string", "out_trade_no=" + orderId + "&total_amount=" + total);
            }

        /** Payment notices: a stand-in that never confirms a payment. */
        private JSONObject notice(String orderId, Account user)
            {
                if (!orders.contains(orderId))
                    {
                        throw new Refusal("订单不存在");
                    }
                return obj("state", 0, "is_vip", user != null && vipState(user).getBooleanValue("is_vip"));
            }

        // ------------------------------------------------------------ media

        private static byte[] decode(String base64)
            {
                if (base64 == null || base64.isEmpty())
                    {
                        throw new Refusal("图片为空");
                    }
                try
                    {
                        return Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
                    }
                catch (IllegalArgumentException e)
                    {
                        throw new Refusal("图片格式错误");
                    }
            }

        /** Reads the words of an image with Debian's tesseract (chi_sim), one string per line, no spaces beside Chinese. */
        private JSONObject recognize(String base64)
            {
                File file = null;
                try
                    {
                        file = File.createTempFile("pen", ".img");
                        Files.write(file.toPath(), decode(base64));
                        Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim")
                                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0)
                            {
                                throw new Refusal("图片无法识别");
                            }
                        JSONArray words = new JSONArray();
                        for (String line : text.split("\n"))
                            {
                                String word = line.replaceAll("(?<=\\p{IsHan})\\s+|\\s+(?=\\p{IsHan})", "").trim();
                                if (!word.isEmpty())
                                    {
                                        words.add(word);
                                    }
                            }
                        return obj("gateway_cache", false, "gateway_code", 200,
                                "result", obj("code", 0, "distinguish_result", words));
                    }
                catch (IOException | InterruptedException e)
                    {
                        throw new Refusal("识别服务不可用");
                    }
                finally
                    {
                        if (file != null)
                            {
                                file.delete();
                            }
                    }
            }

        private String imageUrl(String name)
            {
                return origin() + "/dictation/image/" + name + ".png";
            }

        /** A stored answer photo, or a plain solid placeholder PNG whose colour follows the name. */
        private byte[] image(String file) throws IOException
            {
                String name = file.replace(".png", "");
                synchronized (this)
                    {
                        if (images.containsKey(name))
                            {
                                return images.get(name);
                            }
                    }
                BufferedImage image = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x406080 + (name.hashCode() & 0x3f3f3f);
                for (int y = 0; y < 128; y++)
                    {
                        for (int x = 0; x < 96; x++)
                            {
                                image.setRGB(x, y, rgb);
                            }
                    }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }

        /** A course's audio: per sentence a quiet 440 Hz tone, then 0.5 s of silence (8 kHz, mono, 16 bit). */
        private byte[] audio(String file)
            {
                String[] parts = file.replace(".wav", "").split("_");
                JSONObject course;
                synchronized (this)
                    {
                        course = courses.get(Integer.parseInt(parts[0]));
                    }
                if (course == null)
                    {
                        throw new Refusal("课程不存在");
                    }
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                for (String sentence : sentences(course, "en".equals(parts[1])))
                    {
                        int total = tenths(sentence) * RATE / 10;
                        int tone = total - RATE / 2;
                        for (int i = 0; i < total; i++)
                            {
                                int v = i < tone ? (int) (1500 * Math.sin(2 * Math.PI * 440 * i / RATE)) : 0;
                                pcm.write(v);
                                pcm.write(v >> 8);
                            }
                    }
                return wav(pcm.toByteArray());
            }

        private static byte[] wav(byte[] pcm)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
                le(out, 36 + pcm.length, 4);
                out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
                le(out, 16, 4);
                le(out, 1, 2);
                le(out, 1, 2);
                le(out, RATE, 4);
                le(out, RATE * 2, 4);
                le(out, 2, 2);
                le(out, 16, 2);
                out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
                le(out, pcm.length, 4);
                out.writeBytes(pcm);
                return out.toByteArray();
            }

        private static void le(ByteArrayOutputStream out, int value, int bytes)
            {
                for (int i = 0; i < bytes; i++)
                    {
                        out.write(value >> (8 * i));
                    }
            }
    }
