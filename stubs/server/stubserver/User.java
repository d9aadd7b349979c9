/*
 * Part of the stand-in back end (see StubServer.java): one user as the stand-in keeps it, and its
 * JSON in the shape the app's UserParser reads (gender "male"/"female", measurement_system
 * "metric"/"imperial", measurements [{measurement_type:{name}, value}], child_users as full users).
 */
package stubserver;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class User {
    /** created_at as DateUtils parses it: milliseconds and a numeric offset such as +0000. */
    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    /** The body measurements counted in measurement_percentage. */
    static final String[] BODY_TYPES = {"chestb", "chestd", "hip", "arm", "foot"};

    final long id;
    /** The lookup key: the JWT sub of the token, or the token itself. */
    final String key;
    /** The token last sent for this user; returned as "token". */
    String token;
    String providerToken;
    String fullName;
    Integer age;
    String email;
    /** 0 male, 1 female, as the app sends them. */
    int gender = 1;
    /** 0 metric, 1 imperial, as the app sends them. */
    int measurementSystem;
    final Map<String, Double> measurements = new LinkedHashMap<>();
    final List<User> children = new ArrayList<>();
    User parent;
    final Set<Long> favorites = new LinkedHashSet<>();
    String createdAt = ZonedDateTime.now(ZoneOffset.UTC).format(CREATED_AT);

    User(long id, String key, String token) {
        this.id = id;
        this.key = key;
        this.token = token;
    }

    /** Measurement value in cm (or kg for weight); 0 when none is stored. */
    double measurement(String type) {
        Double v = measurements.get(type);
        return v == null ? 0 : v;
    }

    /**
     * Takes the fields the app sends in any of its update forms; numbers may come as numbers or
     * numeric strings. Gender and measurement system also take their word forms.
     */
    void update(Map<String, Object> f) {
        if (f.get("name") instanceof String) fullName = (String) f.get("name");
        if (f.get("full_name") instanceof String) fullName = (String) f.get("full_name");
        if (f.get("email") instanceof String) email = (String) f.get("email");
        Double a = Json.num(f.get("age"));
        if (a != null) age = a.intValue();
        Integer g = code(f.get("gender"), "male", "female");
        if (g != null) gender = g;
        Integer ms = code(f.get("measurement_system"), "metric", "imperial");
        if (ms != null) measurementSystem = ms;
        if (f.get("measurements") instanceof List) {
            for (Object o : (List<?>) f.get("measurements")) {
                if (!(o instanceof Map)) continue;
                Map<?, ?> m = (Map<?, ?>) o;
                Object name = m.get("measurement_type_name");
                Double v = Json.num(m.get("value"));
                if (name instanceof String && v != null) measurements.put((String) name, v);
            }
        }
        Double v = Json.num(f.get("value"));
        if (f.get("measurement_type_name") instanceof String && v != null)
            measurements.put((String) f.get("measurement_type_name"), v);
        if (f.get("created_at") instanceof String) createdAt = (String) f.get("created_at");
    }

    /** 0/1 from a number, a numeric string or the two words; null when none of these. */
    private static Integer code(Object o, String zero, String one) {
        if (zero.equals(o)) return 0;
        if (one.equals(o)) return 1;
        Double d = Json.num(o);
        return d == null ? null : (d.intValue() == 0 ? 0 : 1);
    }

    Map<String, Object> toJson() {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", id);
        j.put("token", token);
        j.put("full_name", fullName);
        j.put("age", age);
        j.put("email", email);
        j.put("gender", gender == 0 ? "male" : "female");
        j.put("measurement_system", measurementSystem == 0 ? "metric" : "imperial");
        List<Object> ms = new ArrayList<>();
        for (Map.Entry<String, Double> e : measurements.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("measurement_type", Map.of("name", e.getKey()));
            m.put("value", e.getValue());
            ms.add(m);
        }
        j.put("measurements", ms);
        int done = 0;
        for (String t : BODY_TYPES) if (measurement(t) > 0) done++;
        j.put("measurement_percentage", done * 100 / BODY_TYPES.length);
        List<Object> kids = new ArrayList<>();
        for (User c : children) kids.add(c.toJson());
        j.put("child_users", kids);
        j.put("shared_profile_shares", new ArrayList<>());
        j.put("profile_barcode", String.format("MSID%08d", id));
        j.put("created_at", createdAt);
        return j;
    }
}
