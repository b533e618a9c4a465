/*
 * Adds nothing to ResultBase; serves as a concrete, package-private subclass.
 */
package DraleNix;

class ResultAdapter extends ResultBase
{

}
