/*
 * Raw HashMap subtype with no added behaviour.
 */
package selrovo;

import java.util.HashMap;

public class LocalVariables extends HashMap {
}
