package DraleNix;

class ParameterResolver implements ReadHandler {

    public String source;
    public String resolved;

    ParameterResolver() {
    }

    @Override
    public void resolve(OutputSink outputsink) throws ApiException {
        resolved = outputsink.lookup(source);
    }
}
