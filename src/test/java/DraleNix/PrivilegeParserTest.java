package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PrivilegeParserTest {
    private static List<String> parse(String text) throws Exception {
        List<String> list = new ArrayList<>();
        new PrivilegeParser(new SqlTokenizer(text), list).parse();
        return list;
    }

    @Test
    void joinsMultiWordPrivileges() throws Exception {
        assertEquals(List.of("SELECT", "CREATE TEMPORARY TABLES", "GRANT OPTION"),
                parse("SELECT, CREATE TEMPORARY TABLES, GRANT OPTION ON db.* TO u"));
        assertEquals(List.of("ALL", "LOCK TABLES", "SHOW VIEW"), parse("ALL PRIVILEGES, LOCK TABLES, SHOW VIEW"));
    }

    @Test
    void keepsPrivilegesAfterReplicationSlave() throws Exception {
        assertEquals(List.of("REPLICATION SLAVE", "REPLICATION CLIENT", "INSERT"),
                parse("REPLICATION SLAVE, REPLICATION CLIENT, INSERT"));
    }
}
