/*
 * Copies each non-null request parameter onto a single item named "_input" with path "*", one
 * attribute per value.
 */
package DraleNix;

/**
 * Maps request parameters.
 */
class ParameterMapper implements InputMapper {
    @Override
    public DataItem map(RequestContext rc, RequestParameters servletRequestWrapper) throws FormatException {
        DataItem op = rc.createItem("_input");

        op.setPath("*");

        String[] paramNames = servletRequestWrapper.getParameterNames();

        for (int n = 0; n < paramNames.length; ++n) {
            String paramName = paramNames[n];

            // Null names are skipped.
            if (paramName != null) {
                String[] paramValues = servletRequestWrapper.getParameterValues(paramName);

                // A parameter present with no values still appears, as an empty attribute.
                if (paramValues.length == 0)
                    op.addAttribute(paramName, "");
                else {
                    // Additional values of the same parameter are added under the name with a "#" suffix.
                    for (int v = 0; v < paramValues.length; ++v) {
                        // For a=1&a=2&a=3 this adds a=1, then a#=2 and a#=3, with both later
                        // values under the same suffixed name.
                        if (v == 0)
                            op.addAttribute(paramName, paramValues[v]);
                        else
                            op.addAttribute(paramName + "#", paramValues[v]);
                    }
                }
            }
        }

        return op;
    }
}
