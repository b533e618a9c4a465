/*
 * Declares an empty package-private subclass of ResultBase that adds no members.
 */
package DraleNix;

class DefaultSapResult extends ResultBase {}
