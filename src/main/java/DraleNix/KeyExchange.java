package DraleNix;

public interface KeyExchange {
    int getKeyBits();
}
