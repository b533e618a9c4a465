/*
 * Reads a comma-separated privilege list from a SQL tokenizer and appends each privilege to the
 * caller's list, joining multi-word names such as LOCK TABLES or SHOW VIEW into one
 * space-separated string. parse takes one token and uses matchesAny to look ahead and decide
 * whether the next token belongs to the same name. It stops at the first privilege not followed by
 * a comma. The tokenizer must already stand on the first privilege.
 */
package DraleNix;

import java.util.List;

final class PrivilegeParser {
    /**
     * Each name is spelled as its words joined by single spaces, which is the form parse builds.
     */
    public static final String select = "SELECT";
    public static final String insert = "INSERT";
    public static final String update = "UPDATE";

    public static final String create = "CREATE";
    public static final String createTemporaryTables = "CREATE TEMPORARY TABLES";
    public static final String createView = "CREATE VIEW";

    public static final String delete = "DELETE";

    public static final String lockTables = "LOCK TABLES";

    public static final String references = "REFERENCES";

    public static final String index = "INDEX";

    public static final String alter = "ALTER";

    public static final String execute = "EXECUTE";
    public static final String event = "EVENT";
    public static final String alterRoutine = "ALTER ROUTINE";
    public static final String createRoutine = "CREATE ROUTINE";

    public static final String show = "SHOW";
    public static final String showDatabases = "SHOW DATABASES";
    public static final String showView = "SHOW VIEW";

    public static final String createUser = "CREATE USER";
    public static final String createTablespace = "CREATE TABLESPACE";

    public static final String grant = "GRANT";
    public static final String grantOption = "GRANT OPTION";

    public static final String all = "ALL";

    public static final String process = "PROCESS";
    public static final String trigger = "TRIGGER";
    public static final String drop = "DROP";
    public static final String file = "FILE";
    public static final String proxy = "PROXY";
    public static final String reload = "RELOAD";
    public static final String shutdown = "SHUTDOWN";
    public static final String superPrivilege = "SUPER";
    public static final String replicationClient = "REPLICATION CLIENT";
    public static final String replicationSlave = "REPLICATION SLAVE";

    private final SqlTokenizer tokenizer;
    private final List<String> privileges;

    public PrivilegeParser(SqlTokenizer tokenizer, List<String> privileges) {
        this.tokenizer = tokenizer;
        this.privileges = privileges;
    }

    public void parse() throws Exception {
        while (true) {
            SqlToken token = tokenizer.next();

            // The token's own text is kept, and each follow-on word is appended after one space.
            String value = token.text;
            if (token.matches(all)) {
                // PRIVILEGES after ALL is consumed but dropped, so ALL PRIVILEGES is stored as
                // just the ALL token text.
                if (matchesAny(new String[]{"PRIVILEGES"}, tokenizer)) {
                    tokenizer.next();
                }
            } else if (token.matches(alter)) {
                if (matchesAny(new String[]{"ROUTINE"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            } else if (token.matches(create)) {
                // CREATE can absorb two words: for CREATE TEMPORARY TABLES, TEMPORARY is taken
                // here and TABLES in the next check. The TABLES check runs on its own, so CREATE
                // TABLES is joined too.
                if (matchesAny(new String[]{"ROUTINE", "TABLESPACE", "TEMPORARY", "USER", "VIEW"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }

                if (matchesAny(new String[]{"TABLES"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            } else if (token.matches(grant)) {
                if (matchesAny(new String[]{"OPTION"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            } else if (token.matches(lockTables.split(" ")[0])) {
                if (matchesAny(new String[]{"TABLES"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            } else if (token.matches("REPLICATION")) {
                if (matchesAny(new String[]{"CLIENT", "SLAVE"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            } else if (token.matches(show)) {
                if (matchesAny(new String[]{"DATABASES", "VIEW"}, tokenizer)) {
                    SqlToken next = tokenizer.next();
                    value += ' ' + next.text;
                }
            }

            // A privilege is added even when its follow-on word is absent, for example a lone
            // SHOW.
            privileges.add(value);

            // Example: for SELECT, REPLICATION SLAVE the loop adds SELECT, consumes the comma,
            // adds REPLICATION SLAVE and stops because no comma follows; the token after the list
            // is only peeked, never consumed.
            if (tokenizer.peek().matches(",")) {
                tokenizer.next();
            } else {
                break;
            }
        }
    }

    /**
     * Peeks without consuming, so callers must call next themselves to take the matched word.
     */
    private boolean matchesAny(String[] options, SqlTokenizer tokenizer) throws Exception {
        SqlToken token = tokenizer.peek();

        for (int i = 0; i < options.length; i++) {
            if (token.matches(options[i])) {
                return true;
            }
        }

        return false;
    }
}
