package DraleNix;

import java.security.SecureRandom;

class DigestEngine extends SecureRandom {
}
