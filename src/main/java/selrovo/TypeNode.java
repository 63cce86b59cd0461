/*
 * Describes a type by a numeric code, a number of array dimensions and a class name, and provides
 * join to render a linked list of name parts.
 */
package selrovo;

public class TypeNode {
    int typeCode;
    int dimensions;
    String className;

    public TypeNode(int typeCode, int dimensions, String className) {
        this.typeCode = typeCode;
        this.dimensions = dimensions;
        this.className = className;
    }

    /**
     * The separator goes only between parts. Identifier heads contribute their name and other
     * heads their string form, so parts a and b with '.' give a.b, and a null list gives an empty
     * string.
     */
    public static String join(NodeList parts, char separator) {
        StringBuffer buffer = new StringBuffer();
        for (; parts != null; parts = parts.getTail()) {
            if (buffer.length() > 0)
                buffer.append(separator);
            Object part = parts.getHead();
            buffer.append(part instanceof Identifier ? ((Identifier) part).getName() : String.valueOf(part));
        }
        return buffer.toString();
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getDimensions() {
        return dimensions;
    }

    public String getClassName() {
        return className;
    }
}
