// Stand-in for the school's GraphQL server (see README): a store seeded from school.json, served on 127.0.0.1.
package me.fenromex.madrasti.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLNamedType;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLTypeUtil;
import graphql.schema.idl.FieldWiringEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.WiringFactory;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SchoolServer {
    static final String SCHEMA = "src/main/graphql/me/fenromex/madrasti/schema.graphqls";
    static final Map<String, String> TABLES = Map.of("SchoolType", "schools", "ClassType", "classes", "StudentType", "students",
            "TeacherType", "teachers", "PrincipleType", "principals", "SubjectType", "subjects");
    static final Map<String, String[]> QUERIES = Map.of("announcements", new String[]{"announcements", "school"},
            "absences", new String[]{"absences", "student"}, "dailylessons", new String[]{"dailylessons", "class"},
            "homeworks", new String[]{"homeworks", "class"}, "degrees", new String[]{"degrees", "student"},
            "exams", new String[]{"exams", "class"}, "teacherssubjects", new String[]{"teachersubjects", "classId"},
            "allStudentsByClass", new String[]{"students", "studentClass"});
    static final String[] LESSONS = {"one", "two", "three", "four", "five", "six", "seven", "eight"};
    static final Map<String, List<Map<String, Object>>> STORE = new LinkedHashMap<>();
    static final Map<String, byte[]> FILES = new HashMap<>();
    static String url;
    static GraphQL graphQL;

    public static synchronized String start() {
        if (url != null) return url;
        try {
            reset();
            DataFetcher<Object> fetcher = SchoolServer::fetch;
            RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                    .scalar(GraphQLScalarType.newScalar().name("Date").coercing(new Coercing<String, String>() {
                        public String serialize(Object o) { return o.toString(); }
                        public String parseValue(Object o) { return o.toString(); }
                        public String parseLiteral(Object o) { return ((StringValue) o).getValue(); }
                    }).build())
                    .type("LoginUnion", b -> b.typeResolver(e -> {
                        for (Map.Entry<String, String> t : TABLES.entrySet())
                            if (STORE.get(t.getValue()).contains(e.getObject())) return e.getSchema().getObjectType(t.getKey());
                        return null;
                    }))
                    .wiringFactory(new WiringFactory() {
                        public DataFetcher<Object> getDefaultDataFetcher(FieldWiringEnvironment e) { return fetcher; }
                    }).build();
            graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                    new SchemaParser().parse(Files.readString(Path.of(SCHEMA))), wiring)).build();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SchoolServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("madrasti.server", url);
            return url;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/school.json")) {
            Map<String, Object> seed = (Map<String, Object>) plain(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            List<Object> times = (List<Object>) seed.remove("lessonTimes");
            STORE.clear();
            FILES.clear();
            seed.forEach((k, v) -> STORE.put(k, (List<Map<String, Object>>) v));
            for (Map<String, Object> d : STORE.get("dailylessons")) {
                List<List<Object>> l = (List<List<Object>>) d.remove("lessons");
                for (int i = 0; i < l.size(); i++) {
                    d.put(LESSONS[i], l.get(i).get(0));
                    d.put(LESSONS[i] + "Teacher", l.get(i).get(1));
                    d.put(LESSONS[i] + "Time", times.get(i));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, List<Map<String, Object>>> store() {
        return STORE;
    }

    @SuppressWarnings("unchecked")
    static Object fetch(DataFetchingEnvironment e) {
        String f = e.getField().getName();
        Map<String, Object> a = e.getArguments(), src = e.getSource();
        Map<String, Object> in = (Map<String, Object>) a.get("input");
        List<Object> ad = new ArrayList<>();
        String parent = ((GraphQLObjectType) e.getParentType()).getName();
        switch (parent + "." + f) {
            case "Query.login":
                for (String t : List.of("students", "teachers", "principals"))
                    for (Map<String, Object> r : STORE.get(t)) if (eq(r.get("code"), a.get("id"))) return r;
                return null;
            case "Query.chat":
                return STORE.get("messages").stream().filter(m -> eq(m.get("fromUser"), a.get("fromid")) && eq(m.get("toUser"), a.get("toid"))
                        || eq(m.get("fromUser"), a.get("toid")) && eq(m.get("toUser"), a.get("fromid"))).toList();
            case "ClassType.studentsSet":
                return Map.of("edges", rows("students", "studentClass", src.get("id")).stream().map(s -> Map.of("node", s)).toList());
            case "TeacherType.teachersubjectsSet":
                return rows("teachersubjects", "teacher", src.get("id"));
            case "Mutation.createMessage":
                add("messages", row("fromUser", in.get("fromuser"), "toUser", in.get("touser"), "message", in.get("message")));
                return Map.of("ok", true);
            case "Mutation.createToken":
                STORE.get("tokens").removeIf(r -> eq(r.get("user"), in.get("user")));
                add("tokens", row("user", in.get("user"), "token", in.get("token")));
                return Map.of("ok", true);
            case "Mutation.createDegree":
                add("degrees", row("student", in.get("student"), "subject", in.get("subject"), "month", in.get("month"), "degree", in.get("degree")));
                return Map.of("ok", true);
            case "Mutation.createAbsence":
                for (Map<String, Object> r : (List<Map<String, Object>>) in.get("absences")) {
                    if (rows("students", "id", r.get("student")).isEmpty()) continue; // no such student: not stored, not echoed
                    add("absences", row("student", r.get("student"), "class", r.get("classid"), "teacher", r.get("teacher"),
                            "absenceDate", r.get("date"), "lesson", String.valueOf(r.get("lesson")), "reason", r.get("reason")));
                    ad.add(r.get("absenceid"));
                }
                return Map.of("ad", ad);
            case "Mutation.createHomework":
                Map<String, byte[]> pics = e.getGraphQlContext().getOrDefault("files", Map.of());
                for (Map<String, Object> r : (List<Map<String, Object>>) in.get("homeworks")) {
                    Map<String, Object> h = add("homeworks", row("class", r.get("classs"), "teacher", r.get("teacher"), "subject", r.get("subject"),
                            "homeworkDate", r.get("date"), "content", r.get("content"), "img", ""));
                    byte[] pic = pics.get(String.valueOf(r.get("homeworkid")));
                    if (pic != null) {
                        h.put("img", "homeworkss/" + h.get("id") + ".png");
                        FILES.put((String) h.get("img"), pic);
                    }
                    ad.add(r.get("homeworkid"));
                }
                return Map.of("ad", ad);
        }
        if (parent.equals("Query")) return rows(QUERIES.get(f)[0], QUERIES.get(f)[1], a.get("id"));
        Object v = src.get(f);
        String t = ((GraphQLNamedType) GraphQLTypeUtil.unwrapAll(e.getFieldType())).getName();
        if (v == null || v instanceof Map) return v;
        if (t.equals("UserType")) return Map.of("id", v);
        return TABLES.containsKey(t) ? rows(TABLES.get(t), "id", v).stream().findFirst().orElse(null) : v;
    }

    static List<Map<String, Object>> rows(String table, String key, Object value) {
        return STORE.get(table).stream().filter(r -> eq(r.get(key), value)).toList();
    }

    static Map<String, Object> add(String table, Map<String, Object> r) {
        List<Map<String, Object>> l = STORE.get(table);
        r.put("id", l.stream().mapToInt(x -> Integer.parseInt(String.valueOf(x.get("id")))).max().orElse(0) + 1);
        l.add(r);
        return r;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static Object plain(Object o) throws Exception {
        if (o instanceof JSONObject j) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                String n = k.next();
                m.put(n, plain(j.get(n)));
            }
            return m;
        }
        if (o instanceof JSONArray j) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < j.length(); i++) l.add(plain(j.get(i)));
            return l;
        }
        return o == JSONObject.NULL ? null : o;
    }

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                String p = path.substring(7);
                byte[] b = FILES.get(p);
                if (b == null) try (InputStream in = SchoolServer.class.getResourceAsStream("/" + p)) { b = in == null ? null : in.readAllBytes(); }
                send(x, b == null ? 404 : 200, "image/png", b == null ? "not found".getBytes() : b);
                return;
            }
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            ExecutionInput.Builder input = ExecutionInput.newExecutionInput();
            if (type.startsWith("multipart/")) {
                String s = new String(body, StandardCharsets.ISO_8859_1), query = null;
                Map<String, byte[]> files = new HashMap<>();
                for (String part : s.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                    int h = part.indexOf("\r\n\r\n");
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                    if (h < 0 || !m.find()) continue;
                    byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    if (part.substring(0, h).contains("filename=")) files.put(m.group(1), content);
                    else if (m.group(1).equals("query")) query = new String(content, StandardCharsets.UTF_8);
                }
                input.query(query).graphQLContext(Map.of("files", files));
            } else {
                Map<String, Object> req = (Map<String, Object>) plain(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                input.query((String) req.get("query")).operationName((String) req.get("operationName"));
                if (req.get("variables") != null) input.variables((Map<String, Object>) req.get("variables"));
            }
            Map<String, Object> result;
            synchronized (SchoolServer.class) {
                result = graphQL.execute(input.build()).toSpecification();
            }
            send(x, 200, "application/json", new JSONObject(result).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }
}
