/*
 * Joins the authorization id, user and password with NUL separators, then encodes the result with
 * the inherited encodingMode.
 */
package DraleNix;

class KeyComposer extends EncodingSettings {

    KeyComposer() {
    }

    public String compose(String user, String password, String authorizationId) {
        String message = authorizationId + '\0' + user + '\0' + password;
        // -1 leaves the composed key unencoded
        if(encodingMode != -1) {
            message = ByteUtil.encode(encodingMode, message);
            // In mode 1, carriage returns and line feeds are removed so the key stays on a single
            // line.
            if(encodingMode == 1) {
                message = message.replace("\r", "");
                message = message.replace("\n", "");
            }
        }
        return message;
    }
}
