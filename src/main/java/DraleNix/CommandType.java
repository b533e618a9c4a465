package DraleNix;

/** MySQL client commands (the command byte of a packet). */
public enum CommandType {
    COM_QUIT(0x01, MysqlPrivilege.Unknown_priv),
    COM_INIT_DB(0x02, MysqlPrivilege.Unknown_priv),
    COM_QUERY(0x03, MysqlPrivilege.Unknown_priv),
    COM_FIELD_LIST(0x04, MysqlPrivilege.Select_priv),
    COM_PING(0x0e, MysqlPrivilege.Unknown_priv);

    final int code;
    final MysqlPrivilege privilege;

    CommandType(int code, MysqlPrivilege privilege) {
        this.code = code;
        this.privilege = privilege;
    }

    static CommandType of(int code) {
        for (CommandType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
