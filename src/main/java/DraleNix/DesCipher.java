package DraleNix;

class DesCipher extends GenericCipher {
    DesCipher(Object owner, Object context) {
        super(owner, context);
        algorithm = "DES";
    }
}
