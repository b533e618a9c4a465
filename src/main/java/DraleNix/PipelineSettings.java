package DraleNix;

public interface PipelineSettings {
}
