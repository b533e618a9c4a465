package DraleNix;

/** Output encoding: -1 raw, 1 base64, 2 hex. */
class EncodingSettings {
    int encodingMode = -1;
}
