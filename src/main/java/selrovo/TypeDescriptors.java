/*
 * Converts between dotted Java class names, slash-separated internal names and JVM type and method
 * descriptors, and parses descriptors back into Module objects looked up through a ClassData.
 * Building descriptors goes through appendDescriptor, which recurses once per array level. Parsing
 * goes through parseTypeAt, which reads one type at a given index and returns the index after it,
 * so a parameter list is walked by chaining calls until it returns -1 at ')'. countArguments and
 * computeSize walk the same grammar without building objects. Several literal pieces used in
 * results and exception messages come from decodeString, which unmasks them from a static table on
 * first use and caches them.
 */
package selrovo;

import java.util.Map;

public class TypeDescriptors
{
 /**
  * Only dots become slashes, so a.b.C gives a/b/C, and a name with no dots comes back equal to the
  * input.
  */
 public static String toInternalName(String className) {
   return className.replace('.', '/');
 }

 public static String toClassName(String classType) {
   return classType.replace('/', '.');
 }

 /**
  * Wraps the slash form in the object-type shape, so java.lang.String gives Ljava/lang/String;.
  */
 public static String toDescriptor(String className) {
   return "L" + toInternalName(className) + ";";
 }

 /**
  * Delegates unchanged to getDescriptor.
  */
 public static String descriptorOf(Module moduleRef) {
   return getDescriptor(moduleRef);
 }

 // Array types are written as descriptors, other types as internal names.
 public static String getInternalName(Module moduleRef) {
   String name;
   if (moduleRef.isArray()) {
     name = getDescriptor(moduleRef);
   } else {
     name = toInternalName(moduleRef.getName());
   }
   return name;
 }

 /**
  * Turns a field descriptor into a source-style name. Leading '[' characters are counted, the
  * element type is read, and then the array suffix from the string table is appended once per
  * dimension. For [[Ljava/lang/String; the loop counts 2, the L branch yields java.lang.String,
  * and two suffixes follow.
  */
 public static String descriptorToClassName(String type) {
   StringBuffer buff;
   int dimensions = 0;
   int index = 0;
   // charAt(0) throws on an empty string. Each '[' advances index, so c ends on the element type
   // code.
   char c = type.charAt(0);
   while (c == '[') {
     dimensions++;
     c = type.charAt(++index);
   }
   String classType;
   if (c == 'L') {
     // index is moved past 'L' before the search and afterwards set to the ';', so the length
     // check below sees the end. For Ljava/util/Map; the ';' is at 14, the name is java.util.Map,
     // and 14 + 1 equals the length 15.
     int lastIndex = type.indexOf(';', ++index);
     classType = type.substring(index, lastIndex).replace('/', '.');
     index = lastIndex;
   } else if (c == 'V') {
     classType = decodeString(-20237, 13953);
   } else if (c == 'I') {
     classType = decodeString(-20246, -8056);
   } else if (c == 'B') {
     classType = decodeString(-20233, 22275);
   } else if (c == 'J') {
     classType = decodeString(-20245, 18900);
   } else if (c == 'D') {
     classType = decodeString(-20239, -14861);
   } else if (c == 'F') {
     classType = decodeString(-20241, 12553);
   } else if (c == 'C') {
     classType = decodeString(-20229, 28159);
   } else if (c == 'S') {
     classType = decodeString(-20242, -16892);
   } else if (c == 'Z') {
     classType = decodeString(-20226, -22410);
   } else {
     throw new RuntimeException(decodeString(-20248, 20185) + type);
   }

   // Rejects trailing characters: only one complete type may be present, so a method descriptor or
   // two concatenated types throw here.
   if (index + 1 != type.length()) {
     throw new RuntimeException(decodeString(-20225, -17821) + type);
   }

   if (dimensions == 0) return classType;

   // A do-while is fine here because dimensions is at least one at this point. It appends exactly
   // dimensions suffixes.
   buff = new StringBuffer(classType);
   do {
     buff.append(decodeString(-20247, 22591));
   } while (--dimensions > 0);
   return buff.toString();
 }

 /**
  * Returns an empty result when typeString equals any of nine fixed table strings, and otherwise
  * the slash form of the name. The comparisons are exact and case-sensitive, so any variation
  * falls through to the conversion.
  */
 public static String internalNameOrEmpty(String typeString) {
   String prefix = "";
   if (typeString.equals(decodeString(-20240, -9998))) return prefix;
   if (typeString.equals(decodeString(-20238, -8975))) return prefix;
   if (typeString.equals(decodeString(-20243, -16218))) return prefix;
   if (typeString.equals(decodeString(-20236, 3585))) return prefix;
   if (typeString.equals(decodeString(-20244, 7717))) return prefix;
   if (typeString.equals(decodeString(-20231, -4370))) return prefix;
   if (typeString.equals(decodeString(-20253, -27990))) return prefix;
   if (typeString.equals(decodeString(-20228, 19464))) return prefix;
   if (typeString.equals(decodeString(-20234, -27313))) return prefix;
   return prefix + toInternalName(typeString) + prefix;
 }

 // Replaces every L<fromClassName>; in the descriptor with L<toClassName>;
 public static String replaceClassReference(String typeString, String fromClassName, String toClassName) {
   // Rewriting happens only while FrameException reports a non-null state. Without one, the
   // descriptor is returned unchanged.
   String state = FrameException.getState();
   if (state == null) return typeString;
   // Cheap pre-check: if the old name occurs nowhere, no scan or copy is done and the same
   // instance is returned.
   if (typeString.indexOf(fromClassName) < 0) return typeString;
   StringBuffer output = new StringBuffer();
   int copiedUntil = 0;
   int typeStart = 0;

   // Each 'L' found is treated as the start of an object type. After it is examined, the scan
   // jumps past that type's ';', so letters inside class names are not revisited. Worked case:
   // (Lfoo/A;I)Lfoo/A; with foo/A to bar/B copies '(', writes Lbar/B;, then copies I) and writes
   // Lbar/B; again, giving (Lbar/B;I)Lbar/B;.
   while ((typeStart = typeString.indexOf('L', typeStart)) >= 0) {
     if (state != null) {
       int nameStart = typeStart + 1;
       // The ';' check stops a longer name that merely starts with fromClassName, such as foo/AB
       // when replacing foo/A, from matching.
       if (typeString.startsWith(fromClassName, nameStart) && typeString.charAt(nameStart + fromClassName.length()) == ';') {
         output.append(typeString.substring(copiedUntil, typeStart));
         output.append('L');
         output.append(toClassName);
         output.append(';');
         // Skips the 'L', the old name and the ';'. For foo/A at index 1 that is 1 + 5 + 2 = 8.
         copiedUntil = typeStart + fromClassName.length() + 2;
       }
       typeStart = typeString.indexOf(';', typeStart) + 1;
       // no terminating ';' left
       if (typeStart < 1) break;
     } else {
       break;
     }
   }

   // When nothing matched, the original string is returned rather than the empty buffer.
   if (copiedUntil < 1 && state != null) return typeString; 
   int tailEnd = typeString.length();
   // Copies whatever follows the last replaced type.
   if (copiedUntil < tailEnd) {
     output.append(typeString.substring(copiedUntil, tailEnd));
   }
   return output.toString();
 }

 // Replaces each class reference that has an entry in the mapping.
 public static String remapClassNames(String typeString, Map classNameMapping) {
   // Unlike replaceClassReference, every L...; span is looked up, so several different classes can
   // be renamed in one pass. A null map leaves the string as it is.
   if (classNameMapping == null) return typeString;
   StringBuffer output = new StringBuffer();
   int copiedUntil = 0;
   int typeStart = 0;
   // Stops at the first 'L' with no later ';'. Everything from copiedUntil on is then copied
   // unchanged below.
   while ((typeStart = typeString.indexOf('L', typeStart)) >= 0) {
     int typeEnd = typeString.indexOf(';', typeStart);
     if (typeEnd < 0) {
       break;
     }
     typeStart++;
     String className = typeString.substring(typeStart, typeEnd);
     // Keys are matched against the slash-form name between 'L' and ';', for example
     // java/util/Map. A map value that is not a String makes the cast throw ClassCastException.
     String replacementName = (String)classNameMapping.get(className);
     if (replacementName != null) {
       // typeStart - 1 is the 'L' position, so the text before the type is copied and the 'L' is
       // written again below. Example: with a/X mapped to b/Y, [La/X; becomes [Lb/Y;.
       output.append(typeString.substring(copiedUntil, typeStart - 1));
       output.append('L');
       output.append(replacementName);
       output.append(';');
       copiedUntil = typeEnd + 1;
     }
     typeStart = typeEnd + 1;
   }
   // No replacement was made, so the original instance is returned instead of an empty buffer.
   if (copiedUntil == 0) return typeString;
   int tailEnd = typeString.length();
   if (copiedUntil < tailEnd) {
     output.append(typeString.substring(copiedUntil, tailEnd));
   }
   return output.toString();
 }

 /**
  * Builds the field descriptor of a Module by letting appendDescriptor write into a fresh buffer.
  */
 public static String getDescriptor(Module moduleRef) {
   StringBuffer buf = new StringBuffer();
   appendDescriptor(buf, moduleRef);
   return buf.toString();
 }
 
 /**
  * Arrays write one '[' and recurse on the component type, so a two-level array writes '[' twice
  * before its element. Primitives take the descriptor that ObjectType supplies, which requires
  * refType to be an ObjectType. Everything else is written as 'L', the slash name and ';'.
  */
 private static void appendDescriptor(StringBuffer buf, Module refType) {
   if (refType.isArray()) {
     buf.append('[');
     try {
       appendDescriptor(buf, refType.getComponentType());
     } catch (ByteCodeException e) {
       // component type not resolvable: strip the trailing "[]" from the name
       buf.append('L');
       String s = refType.getName();
       buf.append(toInternalName(s.substring(0, s.length() - 2)));
       buf.append(';');
     }
   } else if (refType.isPrimitive()) {
     buf.append(((ObjectType)refType).getDescriptor());
   } else {
     buf.append('L');
     buf.append(refType.getName().replace('.', '/'));
     buf.append(';');
   }
 }

 /**
  * Same as getMethodDescriptor with Module.VOID as the return type.
  */
 public static String getVoidMethodDescriptor(Module[] argumentsType) {
   return getMethodDescriptor(Module.VOID, argumentsType);
 }

 /**
  * Concatenates the argument descriptors in order between parentheses. A null argument array gives
  * (), and a null return type leaves nothing after ')', which getArgumentsDescriptor relies on.
  * With one argument of class java.lang.String and no return type, the result is
  * (Ljava/lang/String;).
  */
 public static String getMethodDescriptor(Module returnType, Module[] argumentsType) {
   StringBuffer buf = new StringBuffer();
   buf.append('(');
   if (argumentsType != null) {
     for (int i = 0; i < argumentsType.length; i++) {
       appendDescriptor(buf, argumentsType[i]);
     }
   }
   buf.append(')');
   if (returnType != null) appendDescriptor(buf, returnType); 
   return buf.toString();
 }

 public static String getArgumentsDescriptor(Module[] argumentsType) {
   return getMethodDescriptor(null, argumentsType);
 }

 /**
  * Adds an object type as the last parameter by inserting it just before ')'. For (I)V and a.B the
  * result is (ILa/B;)V. A string without ')' is returned unchanged.
  */
 public static String appendClassArgument(String className, String descriptor) {
   int returnStart = descriptor.indexOf(')');
   if (returnStart < 0) return descriptor;
   StringBuffer buf = new StringBuffer();
   buf.append(descriptor.substring(0, returnStart));
   buf.append('L');
   buf.append(className.replace('.', '/'));
   buf.append(';');
   buf.append(descriptor.substring(returnStart));
   return buf.toString();
 }

 /**
  * Only strings starting with '(' are changed. The text after '(' is kept behind a fixed table
  * prefix, the slash form of className and a ';'.
  */
 public static String prependClassType(String className, String descriptor) {
   if (descriptor.charAt(0) != '(') return descriptor;
   return decodeString(-20235, 28065) + className
     .replace('.', '/') + ';' + descriptor.substring(1); }

 /**
  * Uses the same insertion point as appendClassArgument, but writes the inserted type with
  * appendDescriptor, so array and primitive Modules are accepted too.
  */
 public static String appendArgumentType(Module typeRef, String descriptor) {
   int returnStart = descriptor.indexOf(')');
   if (returnStart < 0) return descriptor;
   StringBuffer buf = new StringBuffer();
   buf.append(descriptor.substring(0, returnStart));
   appendDescriptor(buf, typeRef);
   buf.append(descriptor.substring(returnStart));
   return buf.toString();
 }

 /**
  * Descriptors that do not start with '(' are returned unchanged.
  */
 public static String prependTypeDescriptor(Module typeRef, String descriptor) {
   if (descriptor.charAt(0) != '(') return descriptor; 
   return "" + getDescriptor(typeRef) + descriptor.substring(1);
 }

 /**
  * Keeps everything up to and including ')' and drops the old return type, so (I)V with a.B gives
  * (I)La/B;. A string without ')' is returned unchanged.
  */
 public static String replaceReturnType(String className, String descriptor) {
   int returnStart = descriptor.indexOf(')');
   if (returnStart < 0) return descriptor;
   StringBuffer buf = new StringBuffer();
   buf.append(descriptor.substring(0, returnStart + 1));
   buf.append('L');
   buf.append(className.replace('.', '/'));
   buf.append(';');
   return buf.toString();
 }

 /**
  * The result array is sized by countArguments first. The loop then fills slot i from each type in
  * turn and stops when parseTypeAt meets ')' and returns -1 without writing. For ()V the count is
  * 0 and the first call already hits ')', giving an empty array. A descriptor not starting with
  * '(' yields null.
  */
 public static Module[] parseArgumentTypes(String descriptor, ClassData data) throws ByteCodeException {
   if (descriptor.charAt(0) != '(') return null; 
   Module[] arguments = new Module[countArguments(descriptor)];
   int index = 1;
   // i++ also advances on the final call, but that call writes nothing because ')' is not a type
   // code.
   int i = 0;
   while ((index = parseTypeAt(data, descriptor, index, arguments, i++)) > 0);
   return arguments;
 }

 // Compares the parameter parts of two method descriptors.
 public static boolean sameArgumentTypes(String d1, String d2) {
   if (d1.charAt(0) != '(') return false;
   int i = 0;
   while (true)
   { char c = d1.charAt(i);
     if (c != d2.charAt(i)) return false; 
     if (c == ')') return true;
     i++; }
 
 }

 /**
  * Keeps the text up to and including the first ')'. With no ')' the end index becomes 0 and the
  * result is an empty string.
  */
 public static String getArgumentPart(String descriptor) {
   return descriptor.substring(0, descriptor.indexOf(')') + 1);
 }

 /**
  * Reads the single type right after ')'. An unknown code leaves the slot null, so null comes back
  * both for a missing ')' and for an unreadable return type.
  */
 public static Module parseReturnType(String descriptor, ClassData data) throws ByteCodeException {
   int returnStart = descriptor.indexOf(')');
   if (returnStart < 0) return null; 
   Module[] returnType = new Module[1];
   parseTypeAt(data, descriptor, returnStart + 1, returnType, 0);
   return returnType[0];
 }

 public static int countArguments(String descriptor) {
   int nArguments = 0;
   int i = 1; char c;
   while ((c = descriptor.charAt(i)) != ')') {
     while (c == '[') {
       c = descriptor.charAt(++i);
     } 
     if (c == 'L') {
       // indexOf returns -1 when no ';' follows, which makes i zero. That case is reported with an
       // IndexOutOfBoundsException instead of rescanning from the start.
       if ((i = descriptor.indexOf(';', i) + 1) <= 0) {
         throw new IndexOutOfBoundsException(decodeString(-20227, -16642));
       }
     }
     else {
       i++;
     } 
     nArguments++;
   } 
   return nArguments;
 }

 /**
  * Accepts either a descriptor or a plain slash name. If the code after any '[' is neither 'L' nor
  * a primitive letter, parseTypeAt returns -1 and the name is looked up with slashes turned into
  * dots, so java/lang/String becomes java.lang.String.
  */
 public static Module parseType(String typeName, ClassData data) throws ByteCodeException {
   Module[] type = new Module[1];
   int n = parseTypeAt(data, typeName, 0, type, 0);
   if (n >= 0) return type[0]; 
   return data.get(typeName.replace('/', '.'));
 }

 // Parses one type at firstIndex into refs[i]; returns the index after it, or -1.
 private static int parseTypeAt(ClassData data, String desc, int firstIndex, Module[] refs, int i) throws ByteCodeException {
   String className;
   int dim = 0;
   int index = firstIndex;
   int next;
   char c;
   // Counts leading '[' characters into dim. index ends on the element code.
   for (c = desc.charAt(index); c == '['; c = desc.charAt(index)) {
     dim++;
     index++;
   } 
   // For 'L', the post-increment in substring moves next past the ';' after the name is cut out,
   // so the caller resumes at the following type.
   if (c == 'L') {
     index++;
     next = desc.indexOf(';', index);
     className = desc.substring(index, next++).replace('/', '.');
   } else {
     // A null here means the character is not a type code, including the ')' at the end of a
     // parameter list. -1 is the stop signal that callers check.
     Module m = primitiveTypeOf(c);
     if (m == null) return -1;
     next = index + 1;
     // A non-array primitive returns the shared Module constant directly, with no ClassData
     // lookup.
     if (dim == 0) {
       refs[i] = m;
       return next;
     } 
     className = m.getName();
   } 
   // Array types are resolved by name: the element name gets the table suffix once per dimension,
   // and the result is passed to data.get.
   if (dim > 0) {
     StringBuffer buff = new StringBuffer(className);
     while (dim-- > 0) buff.append(decodeString(-20232, 29285)); 
     className = buff.toString();
   } 
   // Whatever data.get returns, including null, is stored, and next is still returned.
   refs[i] = data.get(className);
   return next;
 }

 /**
  * Maps the nine JVM base type letters, V included, to their Module constants. Any other character
  * yields null.
  */
 static Module primitiveTypeOf(char c) {
   Module m = null;
   if (c == 'V') {
     m = Module.VOID;
   } else if (c == 'I') {
     m = Module.INT;
   } else if (c == 'B') {
     m = Module.BYTE;
   } else if (c == 'J') {
     m = Module.LONG;
   } else if (c == 'D') {
     m = Module.DOUBLE;
   } else if (c == 'F') {
     m = Module.FLOAT;
   } else if (c == 'C') {
     m = Module.CHAR;
   } else if (c == 'S') {
     m = Module.SHORT;
   } else if (c == 'Z') {
     m = Module.BOOLEAN;
   } 
   return m;
 }

 public static int countArrayDimensions(String desc) {
   int i = 0;
   while (desc.charAt(i) == '[') i++; 
   return i;
 }

 public static String substringFrom(String str, int i) {
   return str.substring(i);
 }

 /**
  * Counts arguments negative and the return type positive. For (IJ[D)D the arguments give -1, -2
  * and -1 (an array of double is one reference), a total of -4, and the double return adds 2, so
  * the result is -2.
  */
 public static int getArgumentAndReturnSize(String descriptor) {
   return computeSize(descriptor, true);
 }

 /**
  * Negates the argument-only total, giving a positive word count: 4 for (IJ[D)D.
  */
 public static int getArgumentSize(String desc) {
   return -computeSize(desc, false);
 }

 // Stack words: each argument counts negative (long/double two), the return type positive.
 private static int computeSize(String desc, boolean returnAlso) {
   int size = 0;
   char c = desc.charAt(0);
   if (c == '(') {
     int i = 1;
     while (true) {
       c = desc.charAt(i);
       if (c == ')') {
         // On ')', c is moved to the return type code so that the return sizing below reads it.
         c = desc.charAt(i + 1);
         break;
       } 
       boolean isArray = false;
       // isArray records that the value is a reference, which is why [J and [D count one word, not
       // two.
       while (c == '[') {
         isArray = true;
         i++;
         c = desc.charAt(i);
       } 
       if (c == 'L') {
         if ((i = desc.indexOf(';', i) + 1) <= 0)
           throw new IndexOutOfBoundsException(decodeString(-20230, 14701)); 
       } else {
         i++;
       } 
       if (!isArray && (c == 'J' || c == 'D')) {
         size -= 2;
       } else {
         size--;
       } 
     } 
   } 
   // Without returnAlso, only the non-positive argument total is returned.
   if (returnAlso)
   {
     if (c == 'J' || c == 'D') {
       return size + 2;
     }
     if (c != 'V') {
       return size + 1;
     }
     return size;
   }

   return size;
 }

 /**
  * Delegates to TypeSignatures.formatSignature and returns its result.
  */
 public static String resolveName(String descriptor) {
   return TypeSignatures.formatSignature(descriptor);
 }
 
 private static Exception wrapException(Exception t) {
   return t;
 }

 /**
  * Holds up to 25 packed entries, filled by unpackStrings during class initialisation. Slots that
  * are never filled stay null.
  */
 private static final String[] decodedStrings;
 /**
  * Lazily filled with each entry after decodeString has unmasked it, at the same index.
  */
 private static final String[] decodedCache;

 static {
   // Both calls write into the same array. The second starts at the index returned by the first
   // and uses its own first chunk length and mask.
   String[] strings = new String[25];
   int count = unpackStrings(strings, 0, "", 4, 100);
   unpackStrings(strings, count, "", 6, 102);
   decodedStrings = strings;
   decodedCache = new String[25];
 }

 // Splits a packed literal into length-prefixed chunks, unmasks each one and stores it from index count on.
 private static int unpackStrings(String[] target, int count, String packed, int firstLength, int mask) {
   int length = packed.length();
   if (length == 0) return count;
   // Each chunk after the first is preceded by one character whose value is that chunk's length.
   // With firstLength 4, the first chunk is characters 0 to 3, the next length sits at 4, and its
   // text starts at 5.
   int chunkLength = firstLength;
   // pos starts at -1 so that the pre-increment lands on 0 for the first chunk. Later it lands
   // just past the length character.
   int pos = -1;
   while (true) {
     pos++;
     char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
     int j = 0;
     do {
       int salt;
       // salt cycles through seven fixed values by position within the chunk. Each character is
       // XORed with mask ^ salt, so the same character is masked differently at different
       // positions.
       switch (j % 7) {
         case 0:
           salt = 44; break;
         case 1:
           salt = 35; break;
         case 2:
           salt = 4; break;
         case 3:
           salt = 112; break;
         case 4:
           salt = 116; break;
         case 5:
           salt = 34; break;
         default:
           salt = 33; break;
       }
       chars[j] = (char)(chars[j] ^ (mask ^ salt));
       j++;
     } while (j < chars.length);
     // Interning lets equal decoded entries share one instance.
     target[count++] = new String(chars).intern();
     // Returns the next free slot once the end of packed is reached, which lets a second call
     // continue after the first.
     if ((pos += chunkLength) >= length) return count;
     chunkLength = packed.charAt(pos);
   }
 }

 /**
  * Looks up a table entry by key and unmasks it on first use. The result is cached, so later calls
  * with the same key return the same interned string.
  */
 private static String decodeString(int key, int subKey) {
   int shift1, shift3, i;

   // The key's low 16 bits XOR 0xB0FB give the slot: a key ending in 0xB0FB maps to 0 and one
   // ending in 0xB0FA maps to 1. Callers must pass keys that land within the 25 slots.
   key = ((key ^ 0xFFFFB0FB) & 0xFFFF);
   // An unfilled slot yields an empty string rather than an exception.
   if (decodedStrings[key] == null) return "";

   if (decodedCache[key] == null) {
     char[] chars = decodedStrings[key].toCharArray();
     // The low byte of the entry's first character picks a seed from a fixed table with one value
     // for each of cases 0 to 254 and a default for the rest.
     switch (chars[0] & 0xFF) { case 0:
         shift1 = 178; break;
       case 1:
         shift1 = 128; break;
       case 2:
         shift1 = 186; break;
       case 3:
         shift1 = 197; break;
       case 4:
         shift1 = 70; break;
       case 5:
         shift1 = 209; break;
       case 6:
         shift1 = 226; break;
       case 7:
         shift1 = 172; break;
       case 8:
         shift1 = 28; break;
       case 9:
         shift1 = 94; break;
       case 10:
         shift1 = 89; break;
       case 11:
         shift1 = 21; break;
       case 12:
         shift1 = 15; break;
       case 13:
         shift1 = 162; break;
       case 14:
         shift1 = 78; break;
       case 15:
         shift1 = 24; break;
       case 16:
         shift1 = 22; break;
       case 17:
         shift1 = 144; break;
       case 18:
         shift1 = 167; break;
       case 19:
         shift1 = 189; break;
       case 20:
         shift1 = 90; break;
       case 21:
         shift1 = 142; break;
       case 22:
         shift1 = 135; break;
       case 23:
         shift1 = 205; break;
       case 24:
         shift1 = 140; break;
       case 25:
         shift1 = 35; break;
       case 26:
         shift1 = 219; break;
       case 27:
         shift1 = 133; break;
       case 28:
         shift1 = 217; break;
       case 29:
         shift1 = 1; break;
       case 30:
         shift1 = 8; break;
       case 31:
         shift1 = 255; break;
       case 32:
         shift1 = 123; break;
       case 33:
         shift1 = 117; break;
       case 34:
         shift1 = 185; break;
       case 35:
         shift1 = 53; break;
       case 36:
         shift1 = 81; break;
       case 37:
         shift1 = 203; break;
       case 38:
         shift1 = 63; break;
       case 39:
         shift1 = 98; break;
       case 40:
         shift1 = 183; break;
       case 41:
         shift1 = 105; break;
       case 42:
         shift1 = 240; break;
       case 43:
         shift1 = 177; break;
       case 44:
         shift1 = 9; break;
       case 45:
         shift1 = 52; break;
       case 46:
         shift1 = 196; break;
       case 47:
         shift1 = 171; break;
       case 48:
         shift1 = 29; break;
       case 49:
         shift1 = 13; break;
       case 50:
         shift1 = 149; break;
       case 51:
         shift1 = 179; break;
       case 52:
         shift1 = 39; break;
       case 53:
         shift1 = 153; break;
       case 54:
         shift1 = 165; break;
       case 55:
         shift1 = 26; break;
       case 56:
         shift1 = 82; break;
       case 57:
         shift1 = 18; break;
       case 58:
         shift1 = 62; break;
       case 59:
         shift1 = 245; break;
       case 60:
         shift1 = 148; break;
       case 61:
         shift1 = 218; break;
       case 62:
         shift1 = 130; break;
       case 63:
         shift1 = 59; break;
       case 64:
         shift1 = 200; break;
       case 65:
         shift1 = 222; break;
       case 66:
         shift1 = 75; break;
       case 67:
         shift1 = 125; break;
       case 68:
         shift1 = 48; break;
       case 69:
         shift1 = 88; break;
       case 70:
         shift1 = 2; break;
       case 71:
         shift1 = 51; break;
       case 72:
         shift1 = 237; break;
       case 73:
         shift1 = 108; break;
       case 74:
         shift1 = 74; break;
       case 75:
         shift1 = 65; break;
       case 76:
         shift1 = 254; break;
       case 77:
         shift1 = 164; break;
       case 78:
         shift1 = 187; break;
       case 79:
         shift1 = 110; break;
       case 80:
         shift1 = 134; break;
       case 81:
         shift1 = 251; break;
       case 82:
         shift1 = 23; break;
       case 83:
         shift1 = 38; break;
       case 84:
         shift1 = 137; break;
       case 85:
         shift1 = 5; break;
       case 86:
         shift1 = 20; break;
       case 87:
         shift1 = 72; break;
       case 88:
         shift1 = 241; break;
       case 89:
         shift1 = 239; break;
       case 90:
         shift1 = 182; break;
       case 91:
         shift1 = 32; break;
       case 92:
         shift1 = 248; break;
       case 93:
         shift1 = 127; break;
       case 94:
         shift1 = 122; break;
       case 95:
         shift1 = 103; break;
       case 96:
         shift1 = 109; break;
       case 97:
         shift1 = 139; break;
       case 98:
         shift1 = 92; break;
       case 99:
         shift1 = 34; break;
       case 100:
         shift1 = 95; break;
       case 101:
         shift1 = 250; break;
       case 102:
         shift1 = 252; break;
       case 103:
         shift1 = 101; break;
       case 104:
         shift1 = 7; break;
       case 105:
         shift1 = 96; break;
       case 106:
         shift1 = 212; break;
       case 107:
         shift1 = 147; break;
       case 108:
         shift1 = 129; break;
       case 109:
         shift1 = 54; break;
       case 110:
         shift1 = 73; break;
       case 111:
         shift1 = 207; break;
       case 112:
         shift1 = 60; break;
       case 113:
         shift1 = 157; break;
       case 114:
         shift1 = 84; break;
       case 115:
         shift1 = 208; break;
       case 116:
         shift1 = 247; break;
       case 117:
         shift1 = 136; break;
       case 118:
         shift1 = 152; break;
       case 119:
         shift1 = 227; break;
       case 120:
         shift1 = 159; break;
       case 121:
         shift1 = 243; break;
       case 122:
         shift1 = 184; break;
       case 123:
         shift1 = 58; break;
       case 124:
         shift1 = 49; break;
       case 125:
         shift1 = 151; break;
       case 126:
         shift1 = 204; break;
       case 127:
         shift1 = 175; break;
       case 128:
         shift1 = 10; break;
       case 129:
         shift1 = 30; break;
       case 130:
         shift1 = 27; break;
       case 131:
         shift1 = 221; break;
       case 132:
         shift1 = 50; break;
       case 133:
         shift1 = 16; break;
       case 134:
         shift1 = 154; break;
       case 135:
         shift1 = 188; break;
       case 136:
         shift1 = 244; break;
       case 137:
         shift1 = 206; break;
       case 138:
         shift1 = 143; break;
       case 139:
         shift1 = 145; break;
       case 140:
         shift1 = 61; break;
       case 141:
         shift1 = 80; break;
       case 142:
         shift1 = 232; break;
       case 143:
         shift1 = 47; break;
       case 144:
         shift1 = 170; break;
       case 145:
         shift1 = 180; break;
       case 146:
         shift1 = 31; break;
       case 147:
         shift1 = 229; break;
       case 148:
         shift1 = 102; break;
       case 149:
         shift1 = 56; break;
       case 150:
         shift1 = 199; break;
       case 151:
         shift1 = 83; break;
       case 152:
         shift1 = 213; break;
       case 153:
         shift1 = 119; break;
       case 154:
         shift1 = 238; break;
       case 155:
         shift1 = 112; break;
       case 156:
         shift1 = 40; break;
       case 157:
         shift1 = 176; break;
       case 158:
         shift1 = 160; break;
       case 159:
         shift1 = 64; break;
       case 160:
         shift1 = 141; break;
       case 161:
         shift1 = 190; break;
       case 162:
         shift1 = 77; break;
       case 163:
         shift1 = 246; break;
       case 164:
         shift1 = 155; break;
       case 165:
         shift1 = 46; break;
       case 166:
         shift1 = 99; break;
       case 167:
         shift1 = 79; break;
       case 168:
         shift1 = 100; break;
       case 169:
         shift1 = 198; break;
       case 170:
         shift1 = 69; break;
       case 171:
         shift1 = 163; break;
       case 172:
         shift1 = 230; break;
       case 173:
         shift1 = 0; break;
       case 174:
         shift1 = 124; break;
       case 175:
         shift1 = 215; break;
       case 176:
         shift1 = 253; break;
       case 177:
         shift1 = 193; break;
       case 178:
         shift1 = 111; break;
       case 179:
         shift1 = 33; break;
       case 180:
         shift1 = 104; break;
       case 181:
         shift1 = 76; break;
       case 182:
         shift1 = 150; break;
       case 183:
         shift1 = 224; break;
       case 184:
         shift1 = 106; break;
       case 185:
         shift1 = 37; break;
       case 186:
         shift1 = 249; break;
       case 187:
         shift1 = 19; break;
       case 188:
         shift1 = 156; break;
       case 189:
         shift1 = 173; break;
       case 190:
         shift1 = 192; break;
       case 191:
         shift1 = 166; break;
       case 192:
         shift1 = 201; break;
       case 193:
         shift1 = 36; break;
       case 194:
         shift1 = 68; break;
       case 195:
         shift1 = 93; break;
       case 196:
         shift1 = 118; break;
       case 197:
         shift1 = 44; break;
       case 198:
         shift1 = 216; break;
       case 199:
         shift1 = 115; break;
       case 200:
         shift1 = 233; break;
       case 201:
         shift1 = 12; break;
       case 202:
         shift1 = 210; break;
       case 203:
         shift1 = 211; break;
       case 204:
         shift1 = 120; break;
       case 205:
         shift1 = 228; break;
       case 206:
         shift1 = 85; break;
       case 207:
         shift1 = 66; break;
       case 208:
         shift1 = 146; break;
       case 209:
         shift1 = 158; break;
       case 210:
         shift1 = 91; break;
       case 211:
         shift1 = 116; break;
       case 212:
         shift1 = 3; break;
       case 213:
         shift1 = 225; break;
       case 214:
         shift1 = 45; break;
       case 215:
         shift1 = 107; break;
       case 216:
         shift1 = 191; break;
       case 217:
         shift1 = 113; break;
       case 218:
         shift1 = 132; break;
       case 219:
         shift1 = 71; break;
       case 220:
         shift1 = 161; break;
       case 221:
         shift1 = 231; break;
       case 222:
         shift1 = 242; break;
       case 223:
         shift1 = 234; break;
       case 224:
         shift1 = 235; break;
       case 225:
         shift1 = 169; break;
       case 226:
         shift1 = 41; break;
       case 227:
         shift1 = 43; break;
       case 228:
         shift1 = 138; break;
       case 229:
         shift1 = 25; break;
       case 230:
         shift1 = 42; break;
       case 231:
         shift1 = 131; break;
       case 232:
         shift1 = 86; break;
       case 233:
         shift1 = 195; break;
       case 234:
         shift1 = 220; break;
       case 235:
         shift1 = 4; break;
       case 236:
         shift1 = 14; break;
       case 237:
         shift1 = 126; break;
       case 238:
         shift1 = 6; break;
       case 239:
         shift1 = 168; break;
       case 240:
         shift1 = 214; break;
       case 241:
         shift1 = 87; break;
       case 242:
         shift1 = 194; break;
       case 243:
         shift1 = 181; break;
       case 244:
         shift1 = 67; break;
       case 245:
         shift1 = 236; break;
       case 246:
         shift1 = 97; break;
       case 247:
         shift1 = 121; break;
       case 248:
         shift1 = 11; break;
       case 249:
         shift1 = 174; break;
       case 250:
         shift1 = 17; break;
       case 251:
         shift1 = 57; break;
       case 252:
         shift1 = 202; break;
       case 253:
         shift1 = 114; break;
       case 254:
         shift1 = 55; break;
       default:
         shift1 = 223; break; }

     // low byte of subKey masks even positions, high byte odd positions
     int shift2 = (subKey & 0xFF) - shift1;
     // Both starting masks are reduced modulo 256 after subtracting the seed. A low byte of 10
     // with a seed of 20 gives -10 + 256 = 246.
     if (shift2 < 0) {
       shift2 += 256;
     }
     // Bits 8 to 15 of subKey give the starting mask for odd positions.
     shift3 = (subKey & 0xFFFF) >>> 8;
     int shift = shift3 - shift1;
     if (shift < 0) {
       shift += 256;
     }

     // After each character, the mask for its parity is rotated right by 3 within a byte and XORed
     // with the just-unmasked character. Each position therefore depends on all earlier ones of
     // the same parity, so decoding must run front to back. Example: mask 0x01 rotates to 0x20,
     // and with an unmasked 'A' (0x41) it becomes 0x61.
     for (i = 0; i < chars.length; i++) {
       char temp = (char)shift2;
       if (i % 2 != 0) {
         temp = (char)shift;
       } 
       
       chars[i] = (char)(chars[i] ^ temp);
       if (i % 2 == 0) {
         shift2 = ((shift2 >>> 3 | shift2 << 5) ^ chars[i]) & 0xFF;
       }
       else {
         shift = ((shift >>> 3 | shift << 5) ^ chars[i]) & 0xFF;
       } 
     } 
     
     // Only the first call with a key pays the decoding cost. The interned result is reused for
     // every later call with that key.
     decodedCache[key] = new String(chars).intern();
   } 
   return decodedCache[key];
 }
}
