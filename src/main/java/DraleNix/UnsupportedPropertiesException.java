package DraleNix;

import org.tukaani.xz.UnsupportedOptionsException;

class UnsupportedPropertiesException extends UnsupportedOptionsException {
    UnsupportedPropertiesException(String message) {
        super(message);
    }
}
