package DraleNix;

/**
 * Adds nothing to <code>BaseSettings</code>.
 */
class DefaultSettings2 extends BaseSettings {
}
