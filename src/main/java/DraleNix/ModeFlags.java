/*
 * Package-private integer constants: NONE is zero and ONE is one.
 */
package DraleNix;

class ModeFlags {
  static final int NONE = 0;
  static final int ONE = 1;
}
