package DraleNix;

interface RequestParameters {
    String[] getParameterNames();

    String[] getParameterValues(String name);
}
