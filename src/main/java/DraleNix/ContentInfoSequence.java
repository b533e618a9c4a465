/*
 * Encodes a SEQUENCE OF ContentInfo. Each item's content is written into a temporary buffer, which
 * is then wrapped with the tag and appended to the output. Any item that is not a ContentInfo
 * throws error 222 partway through.
 */
package DraleNix;

/**
 * ASN.1 SEQUENCE OF ContentInfo
 */
class ContentInfoSequence extends SequenceOf {
  public ContentInfoSequence() {
    // 48 is 0x30, the universal constructed SEQUENCE tag.
    tag = 48;
  }


  @Override
  public void encodeContent(BerBuffer out) throws BitStreamException {
    BerBuffer temp = new BerBuffer();
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) instanceof ContentInfo) {
        ContentInfo content = (ContentInfo) items.get(i);
        content.encodeContent(temp);
      } else {
        throw new BitStreamException(222, "Type validation error in " + "ContentInfos.");
      }
    }
    temp.wrap(tag);
    out.append(temp.toEncoded());
  }


  @Override
  protected AsnElement newItem() {
    return new ContentInfo();
  }
}
