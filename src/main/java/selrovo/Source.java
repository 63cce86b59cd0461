/*
 * Pairs a module with one of its member descriptors; both are fixed at construction and read
 * through getters.
 */
package selrovo;

public class Source {
    private Module module;
    private MemberDescriptor descriptor;

    public Source(Module module, MemberDescriptor descriptor) {
        this.module = module;
        this.descriptor = descriptor;
    }

    public Module getModule() {
        return module;
    }

    public MemberDescriptor getDescriptor() {
        return descriptor;
    }
}
