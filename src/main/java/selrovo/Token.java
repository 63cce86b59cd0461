/*
 * A token identified only by an integer kind.
 */
package selrovo;

public class Token {
    int kind;

    public Token(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
