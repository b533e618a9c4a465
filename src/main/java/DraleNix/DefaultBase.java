/*
 * A subclass of BaseElement that adds no fields or methods of its own.
 */
package DraleNix;

class DefaultBase extends BaseElement {
}
