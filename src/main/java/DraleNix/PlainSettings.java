package DraleNix;

/**
 * Adds nothing to <code>BaseSettings</code>.
 */
class PlainSettings extends BaseSettings {
}
