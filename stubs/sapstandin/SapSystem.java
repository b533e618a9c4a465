// Stand-in SAP system (test stand-in, not part of the driver): a small ABAP system with users, a dictionary, table
// contents, SAP queries and function module interfaces read from the plain text files in data/, and the function
// modules the driver calls, each computed from that data. Reached through the JCo stand-in (com.sap.conn.jco) and
// through SOAP-RFC over HTTP (SoapRfcServer).
package sapstandin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SapSystem {
    /** A record: field name to value. A table is a List of records. Parameter values are String, record or table. */
    public static class Rec extends LinkedHashMap<String, String> {
    }

    /** A logged-on session of one user. */
    public static class Session {
        public final String client;
        public final String user;
        public final String language;

        Session(String client, String user, String language) {
            this.client = client;
            this.user = user;
            this.language = language;
        }
    }

    private static SapSystem instance;

    public final Map<String, String> system = new HashMap<>();
    public final Map<String, Ddic.Struct> ddic = new LinkedHashMap<>();
    public final Map<String, Ddic.Function> functions = new LinkedHashMap<>();
    private final Map<String, List<Rec>> contents = new HashMap<>();
    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> queryLines = new ArrayList<>();
    private final Set<String> executedTids = new HashSet<>();

    public static synchronized SapSystem get() {
        if (instance == null) {
            instance = new SapSystem();
        }
        return instance;
    }

    SapSystem() {
        for (String line : read("system.txt")) {
            int eq = line.indexOf('=');
            system.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        for (String line : read("users.txt")) {
            users.add(line.trim().split("\\s+"));
        }
        loadDdic("ddic.txt");
        loadFunctions("functions.txt");
        loadFunctions("functions-sapops.txt");
        loadDdic("ddic-sapops.txt");
        loadTables("tables-sapops.txt");
        loadTables("tables.txt");
        for (String line : read("queries.txt")) {
            queryLines.add(line.trim().split("\\s+", 6));
        }
    }

    static List<String> read(String name) {
        List<String> lines = new ArrayList<>();
        try (InputStream in = SapSystem.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("Stand-in data file missing: " + name);
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null;) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return lines;
    }

    private void loadDdic(String file) {
        Ddic.Struct current = null;
        for (String line : read(file)) {
            if (!line.startsWith(" ")) {
                String[] p = line.trim().split("\\s+", 3);
                current = new Ddic.Struct();
                current.name = p[0];
                current.transparent = !p[1].equals("S");
                current.crossClient = p[1].equals("C");
                current.text = p.length > 2 ? p[2] : "";
                ddic.put(current.name, current);
            } else {
                String[] p = line.trim().split("\\s+", 4);
                Ddic.Field f = Ddic.elementary(p[0], p[1]);
                f.key = p[2].equals("K");
                f.text = p.length > 3 ? p[3] : "";
                current.fields.add(f);
            }
        }
    }

    private void loadFunctions(String file) {
        Ddic.Function current = null;
        for (String line : read(file)) {
            if (!line.startsWith(" ")) {
                String[] p = line.trim().split("\\s+", 3);
                current = new Ddic.Function();
                current.name = p[0];
                current.group = p[1];
                current.text = p.length > 2 ? p[2] : "";
                functions.put(current.name, current);
            } else {
                String[] p = line.trim().split("\\s+", 5);
                if (p[0].equals("X")) {
                    current.exceptions.add(p[1]);
                    continue;
                }
                Ddic.Param par = new Ddic.Param();
                par.cls = p[0].charAt(0);
                par.name = p[1];
                par.type = typeOf(p[1], p[2]);
                par.optional = p[3].equals("O");
                par.text = p.length > 4 ? p[4] : "";
                current.params.add(par);
            }
        }
    }

    /** A field of the given name whose type is a dictionary structure or an elementary type spec. */
    public Ddic.Field typeOf(String name, String spec) {
        Ddic.Struct s = ddic.get(spec);
        if (s != null) {
            Ddic.Field f = new Ddic.Field();
            f.name = name;
            f.ddicType = "STRU";
            f.struct = s;
            return f;
        }
        return Ddic.elementary(name, spec);
    }

    public boolean servesHost(String host) {
        for (String h : system.get("HOSTS").split(",")) {
            if (h.trim().equalsIgnoreCase(host.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Checks a logon; an SSO2 ticket of this system stands for user and password. */
    public Session logon(String client, String user, String password, String language, String ticket) {
        if (client == null || client.isEmpty()) {
            client = system.get("CLIENT");
        }
        if (ticket != null && !ticket.isEmpty()) {
            String[] t;
            try {
                t = new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8).split("\\|");
            } catch (IllegalArgumentException ex) {
                t = new String[0];
            }
            if (t.length < 4 || !t[0].equals("SSO2") || !t[1].equals(system.get("SYSID"))) {
                throw new AbapError(AbapError.LOGON, "RFC_ERROR_LOGON_FAILURE", "SSO ticket is invalid or expired");
            }
            return new Session(t[2], t[3], language == null || language.isEmpty() ? "EN" : language);
        }
        boolean clientKnown = false;
        for (String[] u : users) {
            if (u[0].equals(client)) {
                clientKnown = true;
                if (u[1].equalsIgnoreCase(user == null ? "" : user) && u[2].equals(password)) {
                    return new Session(client, u[1], language == null || language.isEmpty() ? u[3] : language);
                }
            }
        }
        if (!clientKnown) {
            throw new AbapError(AbapError.LOGON, "RFC_ERROR_LOGON_FAILURE", "Client " + client + " is not available in this system");
        }
        throw new AbapError(AbapError.LOGON, "RFC_ERROR_LOGON_FAILURE", "Name or password is incorrect (repeat logon)");
    }

    public String ssoTicket(Session s) {
        String t = "SSO2|" + system.get("SYSID") + "|" + s.client + "|" + s.user + "|" + System.currentTimeMillis();
        return Base64.getEncoder().encodeToString(t.getBytes(StandardCharsets.UTF_8));
    }

    public Ddic.Function function(String name) {
        return functions.get(name.toUpperCase());
    }

    /** Runs a function module. Returns the export parameters; table and changing parameters are updated in place. */
    public synchronized Map<String, Object> call(Session s, String name, Map<String, Object> params, String tid) {
        Ddic.Function fn = function(name);
        if (fn == null) {
            throw new AbapError(AbapError.SYSTEM, "FU_NOT_FOUND", "Function module \"" + name + "\" not found.");
        }
        for (Ddic.Param p : fn.params) {
            if ((p.cls == 'I' || p.cls == 'C') && !p.optional && !params.containsKey(p.name)) {
                params.put(p.name, "");
            }
            if (p.cls == 'T' && !params.containsKey(p.name)) {
                params.put(p.name, new ArrayList<Rec>());
            }
        }
        if (tid != null) {
            if (executedTids.contains(tid)) {
                return new HashMap<>();
            }
            executedTids.add(tid);
        }
        return new FunctionModules(this, s, params, tid).run(fn.name);
    }

    List<Rec> contents(String table, String client) {
        List<Rec> all = contents.get(table);
        if (all == null) {
            return null;
        }
        Ddic.Struct st = ddic.get(table);
        if (st.crossClient || st.fields.isEmpty() || !st.fields.get(0).ddicType.equals("CLNT")) {
            return all;
        }
        List<Rec> rows = new ArrayList<>();
        for (Rec r : all) {
            if (r.get(st.fields.get(0).name).equals(client)) {
                rows.add(r);
            }
        }
        return rows;
    }

    void insert(String table, Rec r) {
        contents.computeIfAbsent(table, k -> new ArrayList<>()).add(r);
    }

    List<String[]> queryLines() {
        return queryLines;
    }

    /** Whether the user exists in the client. */
    public boolean hasUser(String client, String user) {
        for (String[] u : users) {
            if (u[0].equals(client) && u[1].equalsIgnoreCase(user)) {
                return true;
            }
        }
        return false;
    }

    /** Table contents: "[TABLE]" then one line per row, the fields in dictionary order separated by |. */
    private void loadTables(String file) {
        String table = null;
        for (String line : read(file)) {
            if (line.startsWith("[")) {
                table = line.substring(1, line.indexOf(']'));
                contents.put(table, new ArrayList<>());
            } else {
                String[] values = line.split("\\|", -1);
                Ddic.Struct s = ddic.get(table);
                Rec r = new Rec();
                for (int i = 0; i < s.fields.size(); i++) {
                    Ddic.Field f = s.fields.get(i);
                    r.put(f.name, f.normalise(i < values.length ? values[i] : ""));
                }
                contents.get(table).add(r);
            }
        }
    }
}
