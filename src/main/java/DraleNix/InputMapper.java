package DraleNix;

interface InputMapper {
    DataItem map(RequestContext context, RequestParameters parameters) throws FormatException;
}
