package DraleNix;

interface RequestContext {
    DataItem createItem(String name);
}
