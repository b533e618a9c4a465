/*
 * Serializes a typed block into one byte array in a fixed order: type, key length, key, flags,
 * value length, value, extra length, extra. Each length is written before its data.
 */
package DraleNix;

/** A block of length-prefixed key, value and extra data with a type and flags. */
class EncodedBlock {
  public int type = 0;
  public byte[] keyData;
  public int flags = 0;
  public byte[] valueData;
  public byte[] extraData;

  public byte[] toBytes() {
    ByteWriter sb = new ByteWriter();

    sb.writeInt(type);
    // A null array and an empty one are written the same way, as length 0 with no bytes after it;
    // the value and extra fields below follow the same rule.
    int keyLength = (keyData == null) ? 0 : keyData.length;
    sb.writeInt(keyLength);
    if (keyLength > 0) {
      sb.writeBytes(keyData);
    }

    sb.writeInt(flags);

    int valueLength = (valueData == null) ? 0 : valueData.length;
    sb.writeInt(valueLength);
    if (valueLength > 0) {
      sb.writeBytes(valueData);
    }

    int extraLength = (extraData == null) ? 0 : extraData.length;
    sb.writeInt(extraLength);
    if (extraLength > 0) {
      sb.writeBytes(extraData);
    }

    return sb.toByteArray();
  }
}
