package DraleNix;

/** A chunk of rows handed to a plan node. */
public interface ChunkWrapper {
}
