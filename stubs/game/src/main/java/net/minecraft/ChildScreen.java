package net.minecraft;

/**
 * Stand-in for the plain vanilla screens opened from another screen: closing one returns to its parent.
 */
public class ChildScreen extends class_437 {
    private final class_437 parent;

    protected ChildScreen(String title, class_437 parent) {
        super(class_2561.method_43470(title));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
