package DraleNix;

public class ClientServerRandoms {
    public final byte[] clientRandom;
    public final byte[] serverRandom;

    public ClientServerRandoms(byte[] clientRandom, byte[] serverRandom) {
        this.clientRandom = clientRandom;
        this.serverRandom = serverRandom;
    }
}
