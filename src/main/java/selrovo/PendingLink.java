package selrovo;

/**
 * The original allocation of a replaced expression, carried into the new
 * code: the class and constructor it names, and where the new code holds
 * them until the final type is known.
 */
class PendingLink {
    Module owner;
    int classIndex;
    int methodIndex;
    Module[] args;
    int base;
    int classAt;
    int methodAt;

    PendingLink(Module owner, int classIndex, int methodIndex) {
        this.owner = owner;
        this.classIndex = classIndex;
        this.methodIndex = methodIndex;
    }
}
