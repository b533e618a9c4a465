package DraleNix;

abstract class RangeCoderBase {
}
