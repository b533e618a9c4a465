/*
 * Data provider that also exposes an attribute table and an execution context.
 */
package DraleNix;

import java.util.Hashtable;

public interface AttributeHolder extends DataProvider
{
    Hashtable getAttributes();
    
    ExecutionContext getContext();
}
