/*
 * Declares an empty public subclass of EntityBase that adds no members.
 */
package DraleNix;

public class SapBaseEntity extends EntityBase {

}
