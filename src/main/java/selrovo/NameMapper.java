/*
 * Translates class names and member names into other names by hashing a lookup key and finding the
 * hash in a table whose entries are loaded by parseEntries from strings that decodeString unmasks.
 * mapTypeName, mapMethodName and mapFieldName each turn their input into a key built from the
 * slash-separated type name, the separator and the member name. They pass that key to
 * lookupHashed, which digests it, looks the hash up in hashToName and unmasks the stored text with
 * applyDigestXor, keyed on the same key plus salt. Both hits and misses are kept in resultCache.
 * When a member has no entry on its own type, mapInherited retries the same member part on each
 * supertype that getHierarchy lists. All state is static and shared, and each public method
 * returns its input unchanged when digest is null or when anything throws.
 */
package selrovo;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Translates obfuscated class, method and field names to their original names.
 */
public class NameMapper {

    private static int state;
    /**
     * Appended to the key before the second digest in applyDigestXor, so the unmasking bytes
     * differ from the hash used to find the entry.
     */
    private static String salt;
    /**
     * Encoding used to turn keys into bytes for both digests, so table hashes and masks depend on
     * it.
     */
    private static String charsetName;
    /**
     * Shared by lookupHashed and applyDigestXor, each of which resets it before use, so one call's
     * digest must finish before another begins; while it is null every public mapping method
     * returns its input unchanged.
     */
    private static MessageDigest digest;
    /**
     * Keys are the digest of a lookup key read as a signed BigInteger, values are the masked
     * replacement names as parseEntries stored them.
     */
    private static HashMap hashToName;
    /**
     * Per-class name used in place of the slash-separated class name when a parameter type is
     * written into a method key.
     */
    private static HashMap classNameOverrides;
    private static final boolean debug = false;
    /**
     * Placed between the parts of every lookup key, and after the type name in type keys.
     */
    private static String separator;
    /**
     * Lookup key to unmasked name, or to "" for a key already known to have no entry, so each key
     * is digested at most once.
     */
    private static HashMap resultCache;
    /**
     * Class.getName() to the list of slash-separated supertype names built by getHierarchy.
     */
    private static HashMap hierarchyCache;

    /**
     * Feeds seven decoded strings to parseEntries in turn, so all their pairs end up in map; a
     * later string whose hash repeats an earlier one replaces that entry.
     */
    private static void registerDefaults(HashMap map) {
        // The first argument of decodeString selects a slot of encodedTable and the second seeds
        // the two running keys that unmask it.
        parseEntries(map, decodeString(-14371, 25088));
        parseEntries(map, decodeString(-14374, -3652));
        parseEntries(map, decodeString(-14373, -14670));
        parseEntries(map, decodeString(-14376, 14743));
        parseEntries(map, decodeString(-14375, -24052));
        parseEntries(map, decodeString(-14370, 31220));
        parseEntries(map, decodeString(-14372, -10997));
    }

    /**
     * Leaves map unchanged, as do the other registerGroup methods below.
     */
    private static void registerGroupA(HashMap map) {
    }

    private static void registerGroupB(HashMap map) {
    }

    private static void registerGroupC(HashMap map) {
    }

    private static void registerGroupD(HashMap map) {
    }

    private static void registerGroupE(HashMap map) {
    }

    private static void registerGroupF(HashMap map) {
    }

    private static void registerGroupG(HashMap map) {
    }

    private static void registerGroupH(HashMap map) {
    }

    private static void registerGroupI(HashMap map) {
    }

    private static void registerGroupJ(HashMap map) {
    }

    /**
     * Reads length-prefixed pairs of (name, base-36 hash) and stores them as hash to name.
     */
    private static void parseEntries(HashMap map, String entry) {
        // pos moves through entry as a cursor, each pair advancing it past both length chars and
        // both texts.
        int pos = 0;
        int len = entry.length();
        // The loop reads one pair per pass and stops once pos reaches the end, so entry must hold
        // only whole pairs.
        do {
            // A length is the numeric value of a single char, not digits; for example a char of
            // value 3 followed by "abc" yields the key "abc".
            int keyLen = entry.charAt(pos++);
            String key = entry.substring(pos, pos + keyLen);
            pos += key.length();
            // The value's length is read from the char right after the key text, in the same form.
            int valueLen = entry.charAt(pos++);
            String value = entry.substring(pos, pos + valueLen);
            pos += value.length();
            // A value of "z" parses to 35, so the hash 35 maps to key; any value text may start
            // with '-' to denote a negative hash.
            map.put(new BigInteger(value, 36), key);
        } while (pos < len);

    }

    /**
     * Accepts dotted, slash-separated or descriptor form with any number of leading array
     * brackets, and returns the mapped name rebuilt in that same form. For example "[[Lfoo/Bar;"
     * gives dimensions 2 and cleanName "foo/Bar", the key "foo/Bar" followed by separator is
     * looked up, and a mapped "x/Y" comes back as "[[Lx/Y;".
     */
    public static String mapTypeName(String name) {
        if (digest == null) {
            return name;
        }
        try {
            // lastIndexOf returns -1 when there is no '[', so dimensions is 0 for a plain name and
            // equals the bracket count otherwise.
            int dimensions = name.lastIndexOf("[") + 1;
            String cleanName = name.substring(dimensions);
            if (dimensions > 0 && cleanName.length() == 1) {
                return name;
            }
            boolean descriptor = false;
            // An empty name or element makes charAt throw, and the catch below then returns name.
            if (cleanName.charAt(0) == 'L'
                    && cleanName.charAt(cleanName.length() - 1) == ';') {
                descriptor = true;
                cleanName = cleanName.substring(1, cleanName.length() - 1);
            }
            // Dots are turned into slashes so "a.b.C" and "a/b/C" share one key; the result is
            // turned back into dots below.
            boolean dotted = cleanName.indexOf('.') > -1;
            if (dotted) {
                cleanName = cleanName.replace('.', '/');
            }
            // A type key is the type name followed by one separator, whereas member keys continue
            // with a member name after that separator.
            String hashKey = cleanName + separator;
            String mapped = lookupHashed(hashKey);
            if (mapped == null) {
                return name;
            } else {
                // Only the form of the input is restored, so a dotted input gets a dotted result.
                if (dotted) {
                    mapped = mapped.replace('/', '.');
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < dimensions; i++) {
                    sb.append('[');
                }
                if (descriptor) {
                    sb.append('L');
                }
                sb.append(mapped);
                if (descriptor) {
                    sb.append(';');
                }
                return sb.toString();
            }
        }
        catch (Throwable t) {
            return name;
        }
    }

    /**
     * The key is the internal name of type, then separator, name, separator, and each
     * parameter type name followed by a separator. Writing the separator as S, name "a" with one
     * int parameter on java.util.List gives "java/util/List" S "a" S "int" S.
     */
    public static String mapMethodName(String name, Class type, Class[] paramTypes) {
        // type is required because the key begins with its name.
        if (digest == null || type == null) {
            return name;
        }
        try {
            // Class.getName() gives dotted names, so dots become slashes to match the key form.
            String typeName = type.getName().replace('.', '/');
            StringBuilder sb = new StringBuilder();
            sb.append(separator);
            sb.append(name);
            sb.append(separator);
            // With no parameters, the key ends right after the separator that follows name.
            if (paramTypes != null && paramTypes.length > 0) {
                for (int p = 0; p < paramTypes.length; p++) {
                    Class paramType = paramTypes[p];
                    // An int parameter yields "int" and a String[] yields "[Ljava/lang/String;",
                    // unless classNameOverrides has an entry for that class.
                    String sig = mapClassName(paramType);
                    sb.append(sig);
                    sb.append(separator);
                }
            }
            // methodKey leaves out the type name so that mapInherited can put each supertype name
            // in front of it.
            String methodKey = sb.toString();
            String hashKey = typeName + methodKey;
            String value = lookupHashed(hashKey);
            if (value != null) {
                return value;
            }
            // If type itself has no entry, the same member part is tried on each of its
            // supertypes.
            value = mapInherited(type, methodKey);
            if (value == null) {
                return name;
            }
            else {
                return value;
            }

        }
        catch (Throwable t) {
            // Any failure returns name unchanged.
            return name;
        }
    }

    /**
     * The key is the slash-separated type name, the separator and the field name, with nothing
     * after the name. As with methods, supertypes are tried when the type itself has no entry, and
     * any failure returns name unchanged.
     */
    public static String mapFieldName(Class type, String name) {
        if (digest == null || type == null) {
            return name;
        }
        try {
            String typeName = type.getName().replace('.', '/');
            StringBuilder sb = new StringBuilder();
            sb.append(separator);
            sb.append(name);
            // With no trailing separator, field f on T gives T S f while a no-argument method f
            // gives T S f S, so the two never share an entry.
            String fieldKey = sb.toString();
            String hashKey = typeName + fieldKey;
            String value = lookupHashed(hashKey);
            if (value != null) {
                return value;
            }
            // Supertypes are tried in getHierarchy order and the first hit is returned.
            value = mapInherited(type, fieldKey);
            if (value == null) {
                return name;
            }
            else {
                return value;
            }
        }
        catch (Throwable t) {
            return name;
        }
    }

    /**
     * Returns the unmasked name for key, or null when the table has no entry. Each key is digested
     * at most once because both outcomes are written to resultCache.
     */
    private static String lookupHashed(String key) {
        String value = (String) resultCache.get(key);
        // Because null != "" always holds, this runs exactly when the key is not yet cached; a
        // cached name or "" skips the digest.
        if (value == null && value != "") {
            // The digest is shared with applyDigestXor, so it is cleared before this key is fed
            // in.
            digest.reset();
            try {
                digest.update(key.getBytes(charsetName));
            }
            catch (UnsupportedEncodingException e) {
            }
            byte[] hash = digest.digest();
            // The bytes are read as a signed two's-complement number, so a digest whose first byte
            // is 0x80 or above becomes negative and must be stored as a base-36 value with a
            // leading minus sign.
            BigInteger hashValue = new BigInteger(hash);
            value = (String) hashToName.get(hashValue);
            if (value != null) {
                // The unmasking uses the plain key, not the hash, so each entry only decodes
                // correctly under the key that hashes to it.
                value = applyDigestXor(key, value);
                resultCache.put(key, value);
            }
            else {
                // an empty string marks a key known to have no mapping
                resultCache.put(key, "");
            }
        }
        // This catches the "" marker stored above for a miss, which callers see as null.
        if (value == "") {
            return null;
        }
        else {
            return value;
        }
    }

    /**
     * Produces a mask from the digest of key plus salt and XORs it over msg char by char, turning
     * a stored entry back into its name. The mask depends only on key and salt, so the same call
     * also turns a name into its stored form.
     */
    private static String applyDigestXor(String key, String msg) {
        digest.reset();
        byte[] bytes = null;
        try {
            // If charsetName is not supported, the exception is swallowed here and bytes stays
            // null.
            bytes = (key + salt).getBytes(charsetName);
        }
        catch (UnsupportedEncodingException e) {
        }
        digest.update(bytes);
        byte[] hash = digest.digest();
        int pos = 0;
        int hashPos = 0;
        int mask = -1;
        char[] chars = msg.toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        while (pos < chars.length) {
            char ch = chars[pos];
            // The first hash.length - 1 chars each take their own digest byte. Every later char
            // reuses the byte at index hash.length - 1, because hashPos stops advancing there.
            if (hashPos < hash.length - 1) {
                // Casting a byte to char sign-extends it, so a byte of 0x9C gives mask 0xFF9C and
                // also flips the high 8 bits of the char, while a byte below 0x80 flips only the
                // low bits.
                mask = (char) hash[hashPos++];
            }
            else {
                // For example, with a 16-byte digest chars 0 to 14 use bytes 0 to 14, and char 15
                // onward all use byte 15.
                mask = (char) hash[hashPos % hash.length];
            }
            ch ^= mask;
            sb.append(ch);
            pos++;
        }
        return sb.toString();
    }

    /**
     * Appends memberSig to each supertype name in order and returns the first name found, or null
     * when none of them has an entry.
     */
    private static String mapInherited(Class type, String memberSig) {
        ArrayList baseTypes = getHierarchy(type);
        int s = baseTypes.size();
        for (int i = 0; i < s; i++) {
            String baseType = (String) baseTypes.get(i);
            String hashKey = baseType + memberSig;
            String value = lookupHashed(hashKey);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * classNameOverrides takes priority, so an override changes how every method key that has this
     * type as a parameter is built.
     */
    private static String mapClassName(Class type) {
        if (classNameOverrides.containsKey(type)) {
            return (String) classNameOverrides.get(type);
        }
        else {
            return type.getName().replace('.', '/');
        }
    }

    /**
     * Builds the supertype list of type once and caches it by class name; the cached list itself
     * is returned, so callers read it but do not change it.
     */
    private static ArrayList getHierarchy(Class type) {
        String name = type.getName();
        ArrayList hierarchy = (ArrayList) hierarchyCache.get(name);
        if (hierarchy != null) {
            return hierarchy;
        }
        hierarchy = new ArrayList();
        // A fresh traversed map per build keeps an interface reached by two paths from being
        // listed twice.
        collectSupertypes(type, hierarchy, new HashMap());
        hierarchyCache.put(name, hierarchy);
        return hierarchy;
    }

    /**
     * Walks depth first, going up the full superclass chain before the type's own interfaces. For
     * class C extends B implements I, where B has no interfaces, the list becomes B,
     * java/lang/Object, I.
     */
    private static void collectSupertypes(Class type, ArrayList hierarchy, HashMap traversed) {
        Class base = type.getSuperclass();
        // getSuperclass is null for Object and for interfaces, which ends the chain.
        if (base != null && !traversed.containsKey(base)) {
            hierarchy.add(toInternalName(base));
            traversed.put(base, base);
            collectSupertypes(base, hierarchy, traversed);
        }
        // Interfaces are visited in the order getInterfaces returns them, and each one's own
        // super-interfaces follow it straight away.
        Class[] interfaces = type.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class iface = interfaces[i];
            if (!traversed.containsKey(iface)) {
                hierarchy.add(toInternalName(iface));
                traversed.put(iface, iface);
                collectSupertypes(iface, hierarchy, traversed);
            }
        }

    }

    private static String toInternalName(Class type) {
        return type.getName().replace('.', '/');
    }

    /**
     * Masked strings per slot, read by decodeString; a null slot decodes to "".
     */
    private static final String[] encodedTable;
    /**
     * Decoded and interned text per slot, filled the first time that slot is requested.
     */
    private static final String[] decodedCache;

    static {
        // Both arrays have seven slots, so decodeString can only use slot indexes 0 to 6.
        encodedTable = new String[7];
        decodedCache = new String[7];
    }

    /**
     * Turns offset into a slot index, returns "" for an empty slot, and otherwise unmasks that
     * slot's string once with two running keys seeded from index. The result is cached in
     * decodedCache.
     */
    private static String decodeString(int offset, int index) {
        // The index is the low 16 bits of offset XOR the constant, and it must land in 0 to 6 or
        // the array access throws.
        int i = (offset ^ 0xffffc7d8) & 0xffff;
        if (encodedTable[i] == null) return "";
        if (decodedCache[i] == null) {
            char[] chars = encodedTable[i].toCharArray();
            // The low 8 bits of the first char select k below; each value from 0 to 254 has its
            // own case, so only 255 falls to the default.
            int pad = chars[0] & 0xff;
            int k = 0;
            switch (pad) {
                default:
                    k = 212;
                    break;
                case 0:
                    k = 41;
                    break;
                case 1:
                    k = 132;
                    break;
                case 2:
                    k = 177;
                    break;
                case 3:
                    k = 100;
                    break;
                case 4:
                    k = 101;
                    break;
                case 5:
                    k = 12;
                    break;
                case 6:
                    k = 62;
                    break;
                case 7:
                    k = 103;
                    break;
                case 8:
                    k = 102;
                    break;
                case 9:
                    k = 83;
                    break;
                case 10:
                    k = 204;
                    break;
                case 11:
                    k = 166;
                    break;
                case 12:
                    k = 131;
                    break;
                case 13:
                    k = 230;
                    break;
                case 14:
                    k = 128;
                    break;
                case 15:
                    k = 66;
                    break;
                case 16:
                    k = 157;
                    break;
                case 17:
                    k = 248;
                    break;
                case 18:
                    k = 104;
                    break;
                case 19:
                    k = 137;
                    break;
                case 20:
                    k = 82;
                    break;
                case 21:
                    k = 68;
                    break;
                case 22:
                    k = 135;
                    break;
                case 23:
                    k = 146;
                    break;
                case 24:
                    k = 17;
                    break;
                case 25:
                    k = 172;
                    break;
                case 26:
                    k = 98;
                    break;
                case 27:
                    k = 244;
                    break;
                case 28:
                    k = 30;
                    break;
                case 29:
                    k = 23;
                    break;
                case 30:
                    k = 61;
                    break;
                case 31:
                    k = 152;
                    break;
                case 32:
                    k = 18;
                    break;
                case 33:
                    k = 117;
                    break;
                case 34:
                    k = 185;
                    break;
                case 35:
                    k = 174;
                    break;
                case 36:
                    k = 238;
                    break;
                case 37:
                    k = 175;
                    break;
                case 38:
                    k = 109;
                    break;
                case 39:
                    k = 16;
                    break;
                case 40:
                    k = 6;
                    break;
                case 41:
                    k = 129;
                    break;
                case 42:
                    k = 60;
                    break;
                case 43:
                    k = 191;
                    break;
                case 44:
                    k = 196;
                    break;
                case 45:
                    k = 151;
                    break;
                case 46:
                    k = 8;
                    break;
                case 47:
                    k = 213;
                    break;
                case 48:
                    k = 116;
                    break;
                case 49:
                    k = 47;
                    break;
                case 50:
                    k = 123;
                    break;
                case 51:
                    k = 161;
                    break;
                case 52:
                    k = 122;
                    break;
                case 53:
                    k = 222;
                    break;
                case 54:
                    k = 71;
                    break;
                case 55:
                    k = 84;
                    break;
                case 56:
                    k = 93;
                    break;
                case 57:
                    k = 144;
                    break;
                case 58:
                    k = 225;
                    break;
                case 59:
                    k = 113;
                    break;
                case 60:
                    k = 7;
                    break;
                case 61:
                    k = 64;
                    break;
                case 62:
                    k = 139;
                    break;
                case 63:
                    k = 110;
                    break;
                case 64:
                    k = 241;
                    break;
                case 65:
                    k = 55;
                    break;
                case 66:
                    k = 106;
                    break;
                case 67:
                    k = 240;
                    break;
                case 68:
                    k = 76;
                    break;
                case 69:
                    k = 70;
                    break;
                case 70:
                    k = 14;
                    break;
                case 71:
                    k = 28;
                    break;
                case 72:
                    k = 88;
                    break;
                case 73:
                    k = 43;
                    break;
                case 74:
                    k = 74;
                    break;
                case 75:
                    k = 81;
                    break;
                case 76:
                    k = 176;
                    break;
                case 77:
                    k = 252;
                    break;
                case 78:
                    k = 79;
                    break;
                case 79:
                    k = 197;
                    break;
                case 80:
                    k = 250;
                    break;
                case 81:
                    k = 184;
                    break;
                case 82:
                    k = 48;
                    break;
                case 83:
                    k = 186;
                    break;
                case 84:
                    k = 150;
                    break;
                case 85:
                    k = 143;
                    break;
                case 86:
                    k = 31;
                    break;
                case 87:
                    k = 163;
                    break;
                case 88:
                    k = 140;
                    break;
                case 89:
                    k = 243;
                    break;
                case 90:
                    k = 67;
                    break;
                case 91:
                    k = 214;
                    break;
                case 92:
                    k = 234;
                    break;
                case 93:
                    k = 159;
                    break;
                case 94:
                    k = 242;
                    break;
                case 95:
                    k = 40;
                    break;
                case 96:
                    k = 134;
                    break;
                case 97:
                    k = 126;
                    break;
                case 98:
                    k = 170;
                    break;
                case 99:
                    k = 179;
                    break;
                case 100:
                    k = 111;
                    break;
                case 101:
                    k = 1;
                    break;
                case 102:
                    k = 221;
                    break;
                case 103:
                    k = 155;
                    break;
                case 104:
                    k = 115;
                    break;
                case 105:
                    k = 149;
                    break;
                case 106:
                    k = 73;
                    break;
                case 107:
                    k = 44;
                    break;
                case 108:
                    k = 195;
                    break;
                case 109:
                    k = 181;
                    break;
                case 110:
                    k = 189;
                    break;
                case 111:
                    k = 223;
                    break;
                case 112:
                    k = 218;
                    break;
                case 113:
                    k = 201;
                    break;
                case 114:
                    k = 50;
                    break;
                case 115:
                    k = 203;
                    break;
                case 116:
                    k = 199;
                    break;
                case 117:
                    k = 59;
                    break;
                case 118:
                    k = 133;
                    break;
                case 119:
                    k = 39;
                    break;
                case 120:
                    k = 38;
                    break;
                case 121:
                    k = 105;
                    break;
                case 122:
                    k = 22;
                    break;
                case 123:
                    k = 89;
                    break;
                case 124:
                    k = 46;
                    break;
                case 125:
                    k = 207;
                    break;
                case 126:
                    k = 209;
                    break;
                case 127:
                    k = 183;
                    break;
                case 128:
                    k = 229;
                    break;
                case 129:
                    k = 90;
                    break;
                case 130:
                    k = 173;
                    break;
                case 131:
                    k = 85;
                    break;
                case 132:
                    k = 9;
                    break;
                case 133:
                    k = 227;
                    break;
                case 134:
                    k = 198;
                    break;
                case 135:
                    k = 15;
                    break;
                case 136:
                    k = 211;
                    break;
                case 137:
                    k = 35;
                    break;
                case 138:
                    k = 86;
                    break;
                case 139:
                    k = 202;
                    break;
                case 140:
                    k = 19;
                    break;
                case 141:
                    k = 37;
                    break;
                case 142:
                    k = 127;
                    break;
                case 143:
                    k = 57;
                    break;
                case 144:
                    k = 33;
                    break;
                case 145:
                    k = 219;
                    break;
                case 146:
                    k = 45;
                    break;
                case 147:
                    k = 158;
                    break;
                case 148:
                    k = 145;
                    break;
                case 149:
                    k = 178;
                    break;
                case 150:
                    k = 162;
                    break;
                case 151:
                    k = 255;
                    break;
                case 152:
                    k = 118;
                    break;
                case 153:
                    k = 125;
                    break;
                case 154:
                    k = 95;
                    break;
                case 155:
                    k = 249;
                    break;
                case 156:
                    k = 42;
                    break;
                case 157:
                    k = 167;
                    break;
                case 158:
                    k = 32;
                    break;
                case 159:
                    k = 51;
                    break;
                case 160:
                    k = 215;
                    break;
                case 161:
                    k = 231;
                    break;
                case 162:
                    k = 92;
                    break;
                case 163:
                    k = 251;
                    break;
                case 164:
                    k = 27;
                    break;
                case 165:
                    k = 53;
                    break;
                case 166:
                    k = 10;
                    break;
                case 167:
                    k = 108;
                    break;
                case 168:
                    k = 235;
                    break;
                case 169:
                    k = 119;
                    break;
                case 170:
                    k = 160;
                    break;
                case 171:
                    k = 164;
                    break;
                case 172:
                    k = 94;
                    break;
                case 173:
                    k = 246;
                    break;
                case 174:
                    k = 232;
                    break;
                case 175:
                    k = 4;
                    break;
                case 176:
                    k = 236;
                    break;
                case 177:
                    k = 112;
                    break;
                case 178:
                    k = 91;
                    break;
                case 179:
                    k = 77;
                    break;
                case 180:
                    k = 54;
                    break;
                case 181:
                    k = 206;
                    break;
                case 182:
                    k = 165;
                    break;
                case 183:
                    k = 65;
                    break;
                case 184:
                    k = 253;
                    break;
                case 185:
                    k = 245;
                    break;
                case 186:
                    k = 217;
                    break;
                case 187:
                    k = 200;
                    break;
                case 188:
                    k = 52;
                    break;
                case 189:
                    k = 72;
                    break;
                case 190:
                    k = 99;
                    break;
                case 191:
                    k = 124;
                    break;
                case 192:
                    k = 147;
                    break;
                case 193:
                    k = 210;
                    break;
                case 194:
                    k = 239;
                    break;
                case 195:
                    k = 188;
                    break;
                case 196:
                    k = 228;
                    break;
                case 197:
                    k = 194;
                    break;
                case 198:
                    k = 153;
                    break;
                case 199:
                    k = 180;
                    break;
                case 200:
                    k = 121;
                    break;
                case 201:
                    k = 25;
                    break;
                case 202:
                    k = 208;
                    break;
                case 203:
                    k = 120;
                    break;
                case 204:
                    k = 190;
                    break;
                case 205:
                    k = 226;
                    break;
                case 206:
                    k = 114;
                    break;
                case 207:
                    k = 192;
                    break;
                case 208:
                    k = 142;
                    break;
                case 209:
                    k = 107;
                    break;
                case 210:
                    k = 96;
                    break;
                case 211:
                    k = 5;
                    break;
                case 212:
                    k = 24;
                    break;
                case 213:
                    k = 63;
                    break;
                case 214:
                    k = 58;
                    break;
                case 215:
                    k = 154;
                    break;
                case 216:
                    k = 3;
                    break;
                case 217:
                    k = 34;
                    break;
                case 218:
                    k = 80;
                    break;
                case 219:
                    k = 49;
                    break;
                case 220:
                    k = 141;
                    break;
                case 221:
                    k = 169;
                    break;
                case 222:
                    k = 29;
                    break;
                case 223:
                    k = 216;
                    break;
                case 224:
                    k = 13;
                    break;
                case 225:
                    k = 97;
                    break;
                case 226:
                    k = 254;
                    break;
                case 227:
                    k = 0;
                    break;
                case 228:
                    k = 233;
                    break;
                case 229:
                    k = 171;
                    break;
                case 230:
                    k = 136;
                    break;
                case 231:
                    k = 168;
                    break;
                case 232:
                    k = 21;
                    break;
                case 233:
                    k = 224;
                    break;
                case 234:
                    k = 205;
                    break;
                case 235:
                    k = 26;
                    break;
                case 236:
                    k = 2;
                    break;
                case 237:
                    k = 138;
                    break;
                case 238:
                    k = 78;
                    break;
                case 239:
                    k = 130;
                    break;
                case 240:
                    k = 220;
                    break;
                case 241:
                    k = 156;
                    break;
                case 242:
                    k = 11;
                    break;
                case 243:
                    k = 69;
                    break;
                case 244:
                    k = 182;
                    break;
                case 245:
                    k = 148;
                    break;
                case 246:
                    k = 193;
                    break;
                case 247:
                    k = 56;
                    break;
                case 248:
                    k = 87;
                    break;
                case 249:
                    k = 75;
                    break;
                case 250:
                    k = 247;
                    break;
                case 251:
                    k = 20;
                    break;
                case 252:
                    k = 36;
                    break;
                case 253:
                    k = 187;
                    break;
                case 254:
                    k = 237;
                    break;
            }
            // Both running keys start as one byte of index minus k, wrapped into 0 to 255. For
            // example, with index 0x1234 and k 0x40, i1 is 0x34 - 0x40 + 256 = 244 and i2 is 0x12
            // - 0x40 + 256 = 210.
            int mask1 = k;
            int i1 = index & 0xff;
            i1 -= mask1;
            if (i1 < 0) {
                i1 += 256;
            }
            int i2 = index & 0xffff;
            i2 >>>= 8;
            i2 -= mask1;
            if (i2 < 0) {
                i2 += 256;
            }
            // Even positions, starting with the first char, use i1 and odd positions use i2, so
            // the two keys evolve independently.
            for (int p = 0; p < chars.length; p++) {
                if (p % 2 == 0) {
                    chars[p] ^= i1;
                    // The key is rotated right by 3 within 8 bits and mixed with the char just
                    // decoded, so each char's key depends on the earlier decoded chars at the same
                    // parity; for instance 244 rotates to 158 before the XOR.
                    i1 = (i1 >>> 3 | i1 << 5) ^ chars[p];
                    i1 &= 0xff;
                }
                else {
                    chars[p] ^= i2;
                    i2 = (i2 >>> 3 | i2 << 5) ^ chars[p];
                    i2 &= 0xff;
                }
            }
            // Interning and caching mean a slot is decoded only once, and later calls return the
            // same String instance.
            decodedCache[i] = new String(chars).intern();
        }
        return decodedCache[i];
    }

}
