/*
 * Declares an empty package-private abstract base class with no members.
 */
package DraleNix;

abstract class AbstractSapFilter {}
