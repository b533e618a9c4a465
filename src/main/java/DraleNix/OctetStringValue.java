package DraleNix;

class OctetStringValue extends DerValue {
}
