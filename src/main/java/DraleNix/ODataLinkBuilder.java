/*
 * Copies details of an OData request into the script context's metadata node and returns that
 * node. It records the path and query, an optional WSDL flag, any POST body, the full request
 * link, and each $- or @-prefixed parameter renamed under odata:. The path and parameters come
 * from the RequestQuery argument. The body, headers and server variables come from the session
 * held by ContextHolder, and that part is skipped when there is no session or request.
 */
package DraleNix;

import java.io.IOException;

class ODataLinkBuilder
{
    private static String ATOM_CONTENT_TYPE = "application/atom+xml";
    private static String JSON_CONTENT_TYPE = "application/json";

    public ScriptNode addODataMetadata(ScriptContext context, RequestQuery request, boolean addWsdl) throws ApiException
    {
        //Add custom metadata to a context for ODATA service.
        String path = request.getPath();
        String query = request.getQueryString();
        ScriptNode metadata = context.getMetadata();
        // With addWsdl set, an @wsdl input attribute is cleared from the _input variable, flagged
        // as odata:wsdl, and the output result is emptied.
        if (addWsdl)
        {
            ScriptNode inputElement = context.getInput();
            if (inputElement.getAttribute("@wsdl") != null)
            {
                context.getVariable("_input").setAttribute("@wsdl", (String) null);
                metadata.setAttribute("odata:wsdl", "true");

                //set result to nothing
                context.output.result = "";
            }
        }

        metadata.setAttribute("odata:path", path);
        metadata.setAttribute("odata:query", query);

        //try to get the POST data, if applicable
        SessionContext session = ContextHolder.get();
        if (session != null && session.getRequest() != null)
        {
            String contentType = session.getRequest().getHeader("Content-Type");
            // An IOException anywhere in this block also leaves odata:link unset, not just the
            // body.
            try
            {
                // Only Atom or JSON bodies are read. Atom bodies are stored under both
                // odata:postdata and atom:postdata, JSON bodies under json:postdata, and empty
                // bodies are skipped.
                if (contentType != null)
                {
                    if (contentType.contains(this.ATOM_CONTENT_TYPE))
                    {
                       String postData = session.getRequest().readBody();

                       if (!ScriptUtil.isNullOrEmpty(postData))
                       {
                           metadata.setValue("odata:postdata", postData);
                           metadata.setValue("atom:postdata", postData);
                       }
                    }
                    else if (contentType.contains(this.JSON_CONTENT_TYPE))
                    {
                       String postData = session.getRequest().readBody();

                       if (!ScriptUtil.isNullOrEmpty(postData))
                       {
                           metadata.setValue("json:postdata", postData);
                       }
                    }
                }

                // An HTTPS server variable equal to on, in any case, switches the scheme; the link
                // is then the scheme, "://", the host, the path, and "?" plus the query string
                // when one exists.
                String protocol = "http";
                if ("on".equalsIgnoreCase(session.getRequest().getServerVariable("HTTPS")))
                {
                    protocol = "https";
                }

                //include an "odata:link", which has the full link in it
                String link = protocol + "://" + session.getRequest().getServerVariable("HTTP_HOST") + session.getRequest().getPath();

                //append the query string, if any
                String tempQuery = session.getRequest().getQueryString();
                if (!ScriptUtil.isNullOrEmpty(tempQuery))
                {
                    link += "?" + tempQuery;
                }

                metadata.setValue("odata:link", link);
            }
            catch (IOException exc)
            {
                // Ignore
            }

        }


        //replace a leading $ or @ with 'odata:'
        String[] keys = request.getParameterNames();
        for (int i = 0; i < keys.length; i++)
        {
            String currentKey = keys[i];
            if (!ScriptUtil.isNullOrEmpty(currentKey))
            {
                // Only keys starting with $ or @ are copied, with that first character replaced,
                // so $top becomes odata:top.
                if (currentKey.charAt(0) == '$' || currentKey.charAt(0) == '@')
                {
                    String[] tempValues = request.getParameterValues(currentKey);
                    String key = "odata:" + currentKey.substring(1);
                    // A parameter with no values still gets an empty entry.
                    if (tempValues.length == 0)
                    {
                        metadata.addValue(key, "");
                    }
                    else
                    {
                        // The first value goes under the key and later ones under the key with #
                        // appended, so $filter given twice yields odata:filter and odata:filter#.
                        for( int j = 0; j < tempValues.length; j++){
                           if(j == 0){
                             metadata.addValue(key, tempValues[j]);}
                           else{
                             metadata.addValue(key+"#", tempValues[j]);
                           }
                        }                  }
                }
            }
        }
        return metadata;
    }
}
