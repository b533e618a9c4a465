package DraleNix;

/** Where a decoder's data comes from; handed through the decoder pipeline. */
interface DataSource {
}
