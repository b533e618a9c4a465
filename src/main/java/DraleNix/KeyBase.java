package DraleNix;

import java.math.BigInteger;

/** An RSA key's numbers and the password that protects it. */
class KeyBase {
    BigInteger modulus;
    BigInteger publicExponent;
    BigInteger primeP;
    BigInteger primeQ;
    BigInteger privateExponent;
    String password = "";

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }
}
