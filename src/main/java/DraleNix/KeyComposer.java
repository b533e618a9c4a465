package DraleNix;

class KeyComposer extends EncodingSettings {

    KeyComposer() {
    }

    public String compose(String s, String s1, String s2) {
        String s3 = s2 + '\0' + s + '\0' + s1;
        // -1 leaves the composed key unencoded
        if(encodingMode != -1) {
            s3 = ByteUtil.encode(encodingMode, s3);
            if(encodingMode == 1) {
                s3 = s3.replace("\r", "");
                s3 = s3.replace("\n", "");
            }
        }
        return s3;
    }
}
