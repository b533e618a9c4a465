/*
 * Read handler that, on fetchNext, looks up source in the given sink and stores the answer in
 * resolved.
 */
package DraleNix;

class ParameterResolver implements ReadHandler {

    public String source;
    public String resolved;

    ParameterResolver() {
    }

    @Override
    public void fetchNext(OutputSink outputsink) throws ApiException {
        resolved = outputsink.lookup(source);
    }
}
