package DraleNix;

/** WinZip AES key strength: 1 = 128, 2 = 192, 3 = 256 bits (bit counts are accepted too). */
class AesKeyInfo {
    final int keyBits;

    AesKeyInfo(int keySize) {
        keyBits = keySize <= 3 ? 64 + 64 * keySize : keySize;
    }

    public int getSaltLength() {
        return keyBits / 16;
    }
}
