/*
 * Contract for functions evaluated against an OutputSink, with or without parameters, plus value
 * and description getters.
 */
package DraleNix;

public interface FunctionHandler {  
  String evaluate(OutputSink item, String[] params) throws ApiException;
  String evaluate(OutputSink item) throws ApiException;
  String getValue() throws ApiException;
  String getDescription();
}
