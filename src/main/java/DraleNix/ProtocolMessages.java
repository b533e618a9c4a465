package DraleNix;

class ProtocolMessages {
    static String format(String message, Object... args) {
        return StringUtil.format(message, args);
    }
}
