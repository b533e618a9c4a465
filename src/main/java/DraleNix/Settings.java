package DraleNix;

/** One "Name=Value" configuration setting. */
class Settings extends KeyValueLine {
    Settings(String entry) {
        super(entry);
    }
}
