package DraleNix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** One MySQL client of the remoting server: handshake, sign-in, then COM_QUERY, COM_FIELD_LIST, COM_INIT_DB, COM_PING and COM_QUIT. */
final class MySqlRemotingSession extends SequencedBase implements Runnable {
    static final String SERVER_VERSION = "5.7.0-SAPERP";
    static final String AUTH_PLUGIN = "mysql_native_password";
    static final int STATUS_AUTOCOMMIT = 2;
    private static final String[] STATISTICS = {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "INDEX_SCHEMA", "INDEX_NAME", "SEQ_IN_INDEX", "COLUMN_NAME"};
    private static final int CLIENT_CONNECT_WITH_DB = 8;
    private static final int CLIENT_SECURE_CONNECTION = 0x8000;
    private static final int CLIENT_PLUGIN_AUTH = 0x80000;
    private static final int CLIENT_LENENC_AUTH = 0x200000;
    /* LONG_PASSWORD, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION, PLUGIN_AUTH */
    private static final int CAPABILITIES = 0x1 | 0x4 | CLIENT_CONNECT_WITH_DB | 0x200 | 0x2000 | CLIENT_SECURE_CONNECTION | CLIENT_PLUGIN_AUTH;

    private final MySqlRemotingConnection server;
    private final Socket socket;
    private final InputStream in;
    private final CatalogSource source;
    private final ResultTarget target;
    private final byte[] seed = new byte[20];
    private SessionInfo helper;

    MySqlRemotingSession(MySqlRemotingConnection server, Socket socket, SchemaCatalog catalog) throws IOException {
        super(socket.getLocalAddress().getHostAddress(), String.valueOf(socket.getLocalPort()), catalog::findSchema);
        this.server = server;
        this.socket = socket;
        this.in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        this.source = new CatalogSource(catalog);
        this.target = packet -> {
            out.write(packet);
            out.flush();
        };
        setLogger(server.log);
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            if (!signIn()) {
                return;
            }
            byte[] payload;
            while ((payload = readPacket()) != null && payload.length > 0) {
                CommandPacket packet = new CommandPacket(payload);
                if (packet.getCommand() == CommandType.COM_QUIT.code) {
                    return;
                }
                ByteSource response;
                try {
                    response = execute(packet);
                } catch (Exception ex) {
                    logger.log(0, getConnectionId(), StringUtil.describe(ex));
                    response = new ErrorResponse(this, ErrorCode.QUERY_FAILED.withMessage(StringUtil.describe(ex)));
                }
                target.write(response.getData());
            }
        } catch (Exception ex) {
            if (!socket.isClosed()) {
                logger.log(0, getConnectionId(), StringUtil.describe(ex));
            }
        }
    }

    ByteSource execute(CommandPacket packet) throws Exception {
        if (packet.getCommand() == CommandType.COM_QUERY.code) {
            return query(packet.getArgument());
        }
        if (packet.getCommand() == CommandType.COM_FIELD_LIST.code) {
            return new FieldListHandler(this, new CommandDescriptor(CommandType.COM_FIELD_LIST)).handle(packet);
        }
        if (packet.getCommand() == CommandType.COM_INIT_DB.code) {
            SchemaEntry schema = source.catalog.findSchema(packet.getArgument());
            if (schema == null) {
                return new ErrorResponse(this, ErrorCode.UNKNOWN_DATABASE.withMessage("Unknown database '" + packet.getArgument() + "'"));
            }
            helper.currentSchema = schema;
            return new OkResponse(this, 0);
        }
        if (packet.getCommand() == CommandType.COM_PING.code) {
            return new OkResponse(this, 0);
        }
        logger.log(0, getConnectionId(), CommandPacket.commandName(packet.getCommand()) + " is not supported.");
        return new ErrorResponse(this, ErrorCode.UNKNOWN_COMMAND);
    }

    /** Runs the statement through the driver's connection; a result set goes back in the text protocol. */
    private ByteSource query(String sql) throws Exception {
        logger.log(2, getConnectionId(), "COM_QUERY " + sql);
        if (sql.trim().regionMatches(true, 0, "SET ", 0, 4)) {
            return new OkResponse(this, 0); // the session settings clients send at sign-in; the driver keeps none
        }
        if (sql.trim().equalsIgnoreCase("SHOW TABLES")) {
            sql = "SELECT TableName FROM sys_tables"; // the list of tables mysqlshow asks for
        }
        if (sql.matches("(?is)\\s*SELECT\\s.*\\sFROM\\s+INFORMATION_SCHEMA\\.STATISTICS\\b.*")) {
            return statistics(sql);
        }
        Connection c = server.getDataSource().getConnection();
        synchronized (c) {
            try (Statement st = c.createStatement()) {
                server.prepare(st);
                if (st.execute(sql)) {
                    try (ResultSet rs = st.getResultSet()) {
                        return new TextResultResponse(this, rs);
                    }
                }
                return new OkResponse(this, Math.max(st.getUpdateCount(), 0));
            } catch (SQLException ex) {
                logger.log(0, getConnectionId(), ex.getMessage());
                return new ErrorResponse(this, ErrorCode.QUERY_FAILED.withMessage(String.valueOf(ex.getMessage())));
            }
        }
    }

    /** INFORMATION_SCHEMA.STATISTICS, narrowed by TABLE_SCHEMA = '..' and TABLE_NAME = '..': the key columns of the tables. */
    private ByteSource statistics(String sql) throws Exception {
        TableSelect select = new SqlStatementParser(sql.replaceFirst("(?i)INFORMATION_SCHEMA\\.STATISTICS", "STATISTICS")).parseSelect();
        List<FieldDef> defs = new ArrayList<FieldDef>();
        for (ColumnReference c : select.getColumns()) {
            for (String name : c instanceof WildcardColumn ? STATISTICS : new String[] {c.getName()}) {
                defs.add(new FieldDef(name, "", 64, 0, "C", ""));
            }
        }
        QueryContext context = new QueryContext(source.catalog, helper.currentSchema.getName(), null, null);
        return new TextResultResponse(this, CacheRouter.toResultSet(null, new IndexInfoCursor(select, context, defs.toArray(new FieldDef[0])).open()));
    }

    /** Handshake v10 with a mysql_native_password seed, the client's answer, then OK or an access-denied error. */
    private boolean signIn() throws Exception {
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < seed.length; i++) {
            seed[i] = (byte) (33 + random.nextInt(94));
        }
        setSequence((byte) -1);
        target.write(new MysqlPacketBuilder().put(10).putText(SERVER_VERSION).put(0).putInt4(getConnectionId())
                .putBytes(java.util.Arrays.copyOf(seed, 8)).put(0).putInt2(CAPABILITIES & 0xffff).put(33).putInt2(getStatus())
                .putInt2(CAPABILITIES >>> 16).put(21).putBytes(new byte[10]).putBytes(java.util.Arrays.copyOfRange(seed, 8, 20)).put(0)
                .putText(AUTH_PLUGIN).put(0).end(nextSequence()).toBytes());
        byte[] r = readPacket();
        if (r == null) {
            return false;
        }
        int caps = ByteReader.readInt24(r, 0) | (r[3] & 0xff) << 24;
        int[] at = {32};
        String user = cString(r, at);
        byte[] answer;
        if ((caps & CLIENT_LENENC_AUTH) != 0 || (caps & CLIENT_SECURE_CONNECTION) != 0) {
            int n = r[at[0]++] & 0xff;
            answer = java.util.Arrays.copyOfRange(r, at[0], at[0] + n);
            at[0] += n;
        } else {
            answer = cString(r, at).getBytes(StandardCharsets.UTF_8);
        }
        String db = (caps & CLIENT_CONNECT_WITH_DB) != 0 && at[0] < r.length ? cString(r, at) : null;
        String plugin = (caps & CLIENT_PLUGIN_AUTH) != 0 && at[0] < r.length ? cString(r, at) : AUTH_PLUGIN;
        if (!AUTH_PLUGIN.equals(plugin)) {
            target.write(new MysqlPacketBuilder().put(0xfe).putText(AUTH_PLUGIN).put(0).putBytes(seed).put(0).end(nextSequence()).toBytes());
            answer = readPacket();
        }
        String host = socket.getInetAddress().getHostAddress();
        helper = new SessionInfo(new ServerUser(user, host));
        if (!server.checkPassword(user, seed, answer)) {
            String message = "Access denied for user '" + user + "'@'" + host + "' (using password: " + (answer.length > 0 ? "YES" : "NO") + ")";
            logger.log(0, getConnectionId(), message);
            target.write(new ErrorResponse(this, ErrorCode.LOGIN_FAILED.withMessage(message)).getData());
            return false;
        }
        helper.currentSchema = db == null || db.isEmpty() ? source.catalog.schemas.get(0) : source.catalog.findSchema(db);
        if (helper.currentSchema == null) {
            target.write(new ErrorResponse(this, ErrorCode.UNKNOWN_DATABASE.withMessage("Unknown database '" + db + "'")).getData());
            return false;
        }
        target.write(new OkResponse(this, 0).getData());
        return true;
    }

    private static String cString(byte[] b, int[] at) {
        int start = at[0];
        while (at[0] < b.length && b[at[0]] != 0) {
            at[0]++;
        }
        return new String(b, start, at[0]++ - start, StandardCharsets.UTF_8);
    }

    /** The payload of the next packet (its sequence number taken over), or null at the end of the stream. */
    private byte[] readPacket() throws Exception {
        byte[] header = new byte[4];
        if (in.readNBytes(header, 0, 4) < 4) {
            return null;
        }
        Packet p = Packet.parse(header, 0xffffffL);
        setSequence(p.type);
        byte[] payload = in.readNBytes(p.length - 4);
        if (payload.length < p.length - 4) {
            throw new EOFException("The client closed the connection.");
        }
        return payload;
    }

    @Override
    public int getPrecision() {
        return 0;
    }

    @Override
    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    @Override
    public Charset getOutputCharset() {
        return StandardCharsets.UTF_8;
    }

    @Override
    public int getStatus() {
        return STATUS_AUTOCOMMIT;
    }

    @Override
    public MetadataCache getMeta() {
        return null;
    }

    @Override
    public CatalogSource getSource() {
        return source;
    }

    @Override
    public ResultTarget getTarget() {
        return target;
    }

    @Override
    public SessionInfo getHelper() {
        return helper;
    }
}
