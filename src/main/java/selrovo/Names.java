/*
 * Holds one static marker string, which getMarker returns unchanged.
 */
package selrovo;

class Names {
    private static String marker = "";

    static String getMarker() {
        return marker;
    }
}
