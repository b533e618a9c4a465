package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LdapFilterParserTest {
    static String ber(String filter) {
        return HexUtil.toHex(new LdapFilterParser(filter.getBytes(StandardCharsets.UTF_8), 0).getResult().toByteArray());
    }

    @Test
    void rfc4515ExamplesEncodeAsRfc4511Filters() {
        assertEquals("a30a0402636e040442616273", ber("(cn=Babs)"));
        assertEquals("8702636e", ber("(cn=*)"));
        assertEquals("a41504016f3010" + "8004756e6976" + "81026f66" + "81046d696368", ber("(o=univ*of*mich*)"));
        assertEquals("a919810a322e342e362e382e31308202636e830444696e6f8401ff", ber("(cn:dn:2.4.6.8.10:=Dino)"));
        assertEquals("a013" + "a3070401610402782a" + "a208" + "a306040163040164", ber("(&(a=x\\2a)(!(c=d)))"));
        assertEquals("a5080402736e0402616d", ber("(sn>=am)"));
    }

    @Test
    void emptyValueAndDnWithoutRule() {
        assertEquals("a3060402636e0400", ber("(cn=)"));
        assertEquals("a90d8202636e83044a6f686e8401ff", ber("(cn:dn:=John)"));
        assertEquals("a919810e6361736545786163744d6174636882016f830441636d65", ber("(o:caseExactMatch:=Acme)"));
        BitStreamException e = assertThrows(BitStreamException.class, () -> ber("cn=x"));
        assertEquals(335, e.getCode());
    }
}
