package DraleNix;

public class AddressTable {
}
