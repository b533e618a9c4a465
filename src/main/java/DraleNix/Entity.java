package DraleNix;

/** What a function name in a statement stands for. */
public class Entity {
    private final String name;
    private final Object target;

    public Entity(String name, Object target) {
        this.name = name;
        this.target = target;
    }
}
