/*
 * Resolves class names, fields and overloaded methods for callers that hold a ClassData loader,
 * and offers static helpers for name forms, descriptor type codes and modifier flags. Method
 * lookup runs findMethod, then findMethodInHierarchy, then matchDescriptor, which calls findClass
 * and lookupClass to test class-typed parameters. Class lookup checks a name table shared by every
 * resolver on the same loader, then tries the loader directly, retrying with '$' for nested
 * classes, and finally tries the loader's imports. Error messages and cache markers come from
 * decodeString, which reads tables the static initializer fills, so that initializer must run
 * before any lookup.
 */
package selrovo;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class ClassResolver implements Resolver
{
  /**
   * Cost values from matchDescriptor: EXACT_MATCH ends a search at once, NO_MATCH rejects a
   * candidate, and any positive value counts the conversions needed.
   */
  private static final int EXACT_MATCH=0;
  private static final int NO_MATCH=-1;
  /**
   * Every class load and every import listing goes through this loader, and it is also the key of
   * the shared name cache.
   */
  private ClassData loader;
  private static final String PRELOADED_STRING;
  /**
   * Set lazily by getCache; this strong reference keeps the shared table alive for as long as this
   * resolver lives.
   */
  private Hashtable cache=null;
  /**
   * Maps each loader to a WeakReference to its name table, so a table can be collected once no
   * resolver holds it and the entry can go once the loader is unreachable; guarded by the
   * ClassResolver.class lock.
   */
  private static WeakHashMap sharedCaches;
  /**
   * Parallel 21-slot arrays: encryptedStrings holds the raw slot text from the static initializer,
   * and decodedStrings caches each slot's decoded text on first use.
   */
  private static final String[] encryptedStrings;
  private static final String[] decodedStrings;

  /**
   * Always throws; the compiler cannot see that, so callers such as typeCode still need a return
   * after the call.
   */
  private static void throwUnknownType() throws NameTable
  {
    throw new NameTable(ClassResolver.decodeString(-23279, 6165));
  }

  public ClassResolver(ClassData loader)
  {
    this.loader = loader;
  }

  public ClassData getLoader()
  {
    return this.loader;
  }

  /**
   * Tries the caller-supplied candidate first, but only when cls and fromClass are the same
   * object, then searches cls and its supertypes. An exact match from either step wins at once;
   * otherwise an inherited match beats the candidate, and the candidate is the last fallback.
   * Returns null when nothing fits.
   */
  public ClassMember findMethod(Module cls, Module fromClass,
                                   MemberDescriptor methodInfo, String name,
                                   int[] types, int[] argDimensions,
                                   String[] argDescriptors)
    throws NameTable
  {
    ClassMember bestMatch = null;

    // This is a reference comparison, so an equal but distinct Module skips the candidate check.
    if((methodInfo != null) && (cls == fromClass)) {
      // 看候选方法是否为所需

      String candidateName = methodInfo.getName();

        if(candidateName.equals(name))
        {
          int cost = matchDescriptor(methodInfo.getDescriptor(), types, argDimensions, argDescriptors);

          if(cost != NO_MATCH) {
            bestMatch = new ClassMember(cls, methodInfo, cost);

            // 精确匹配
            if(cost == EXACT_MATCH) {
              return bestMatch;
            }
          }
        }
    }

    // When a candidate was found, the hierarchy search is told to drop inexact matches, so it can
    // return only exact matches and the candidate's cost is never compared with an inherited one.
    ClassMember inheritedMatch = findMethodInHierarchy(cls, name, types, argDimensions, argDescriptors, bestMatch != null);

    if(inheritedMatch != null) {
      return inheritedMatch;
    }

    return bestMatch;
  }

  /**
   * Depth-first search: the class's own methods, then for a class its superclass chain before its
   * interfaces, and for an interface its superinterfaces before its superclass. When
   * dontReturnAmbiguous is false, the first level with any fitting method returns its cheapest
   * one. When it is true, a level returns only an exact match and otherwise passes the search up.
   */
  private ClassMember findMethodInHierarchy(Module cls, String name,
                                           int[] types, int[] argDimensions,
                                           String[] argDescriptors, boolean dontReturnAmbiguous)
    throws NameTable
  {
      ClassMember bestMatch = null;
      ClassDefinition cf = cls.getDefinition();

      if(cf != null)
      {
        List methods = cf.getMethods();

        int count = methods.size();

          // 搜索所有字段和方法 这里是搜索方法
          for (int index = 0; index < count; index++)
          {
            MemberDescriptor memberInfo = (MemberDescriptor)methods.get(index);

              // Methods whose access flags have bit 0x40 set are never candidates.
              if((memberInfo.getName().equals(name)) && ((memberInfo.getAccessFlags() & 0x40) == 0))
              {

                int cost = matchDescriptor(memberInfo.getDescriptor(), types, argDimensions, argDescriptors);

                if(cost != NO_MATCH)
                {
                  ClassMember candidate = new ClassMember(cls, memberInfo, cost);

                  // 精确匹配
                  if(cost == EXACT_MATCH) {
                    return candidate;
                  }

                  // A later method replaces the current best only when bestMatch.flags is strictly
                  // greater than its cost, so on a tie the method listed first is kept.
                  if ((bestMatch == null) || (bestMatch.flags > cost)) {
                    bestMatch = candidate;
                  }

                }

              }
          }

      }

  //When the caller already has a candidate, inexact matches found here
  //are discarded.
    if (dontReturnAmbiguous) {
      bestMatch = null;
    }
    else if (bestMatch != null) {
      return bestMatch;
    }

  //我们查找到实现的接口的所有类和超类。

    boolean isInterface = Flags.isInterface(cls.getAccessFlags());

      // If getSuperclass throws, the superclass branch is skipped and the search goes on to the
      // interfaces.
      try
      {
          if (!isInterface)
          {
              Module superClass = cls.getSuperclass();
              if (superClass != null)
              {
                  ClassMember superMethod = findMethodInHierarchy(superClass, name, types, argDimensions, argDescriptors, dontReturnAmbiguous);
                  if (superMethod != null) {
                      return superMethod;
                  }
              }

          }
      } catch (ByteCodeException superclassException) { }

      //Look in implemented interfaces
      try
      {
          // A ByteCodeException anywhere in this block abandons the remaining interfaces and the
          // interface's superclass, and falls through to return bestMatch.
          Module[] interfaces = cls.getInterfaces();

          for (int index = 0; index < interfaces.length; index++) { Module iface = interfaces[index];

              ClassMember interfaceMethod = findMethodInHierarchy(iface, name, types, argDimensions, argDescriptors, dontReturnAmbiguous);

              if (interfaceMethod != null) {
                  return interfaceMethod;
              }
          }

        //如果class是接口中的某一个
          if(isInterface) {
            // For an interface, the superclass is searched only after all of its superinterfaces.
            Module superClass = cls.getSuperclass();

            if (superClass != null) {
              ClassMember superMethod = findMethodInHierarchy(superClass, name, types, argDimensions, argDescriptors, dontReturnAmbiguous);

              if (superMethod != null) {
                return superMethod;
              }
            }
          }

      } catch (ByteCodeException interfaceException) { }

    return bestMatch;
  }

  // Returns the conversion cost of passing the given arguments to a method
  // with this descriptor: 0 for an exact match, -1 if they do not fit.
  private int matchDescriptor(String descriptor, int[] types, int[] argDimensions, String[] argDescriptors)
    throws NameTable
  {
      String mode = NameTable.getMode();
      int cost = 0;
      // Position 1 skips the descriptor's opening '('. Example: "(La/B;I)V" with argument classes
      // "a/B" and the 'I' code gives cost 0; an argument of the 'S' code in place of the 'I' gives
      // cost 1.
      int pos = 1;
      int argCount = types.length;

      if (mode != null) {
          return pos < argCount ? descriptor.charAt(pos) : NO_MATCH;
      }

      // Filters on argument count before the walk, so most overloads are rejected without parsing
      // their parameters.
      if (argCount != TypeDescriptors.countArguments(descriptor)) {
          return NO_MATCH;
      }

      int end = descriptor.length();
      int arg = 0;

      while (pos < end) {
          char c = descriptor.charAt(pos++);

          if (c == ')') {
              // Reaching ')' with every argument consumed returns the total cost, whose increments
              // come from the class-subtype and int-widening branches below.
              return arg == argCount ? cost : NO_MATCH;
          }

          if (arg >= argCount) {
              return NO_MATCH;
          }

          int dims = 0;
          // Counts the leading '[' so dims is the parameter's array depth and c is its element
          // type letter.
          while (c == '[') {
              dims++;
              c = descriptor.charAt(pos++);
          }

          if (types[arg] == 412) {
              // null argument: fits any reference type
              if (dims == 0 && c != 'L') {
                  return NO_MATCH;
              }
              if (c == 'L') {
                  // A null argument to a class-typed parameter skips past its ';'; a primitive
                  // array element is one letter and was already consumed.
                  pos = descriptor.indexOf(';', pos) + 1;
              }
          } else if (argDimensions[arg] != dims) {
              if (dims != 0 || c != 'L') {
                  return NO_MATCH;
              }
              // On a depth mismatch, only a non-array class parameter starting with this decoded
              // prefix accepts the argument, at a cost of 1.
              if (!descriptor.startsWith(decodeString(-23272, -22493), pos)) {
                  return NO_MATCH;
              }
              pos = descriptor.indexOf(';', pos) + 1;
              cost++;
              // indexOf returns -1 when no ';' follows, which makes pos 0, so this rejects a
              // malformed descriptor.
              if (pos <= 0) {
                  return NO_MATCH;
              }
          } else if (c == 'L') {
              int semicolon = descriptor.indexOf(';', pos);
              if (semicolon < 0) {
                  return NO_MATCH;
              }
              // 307 is the code typeCode gives for 'L' and '[', so only arguments with that code
              // can fill a class-typed parameter.
              if (types[arg] != 307) {
                  return NO_MATCH;
              }
              String className = descriptor.substring(pos, semicolon);
              // Equal names cost nothing; otherwise the argument class must be a subclass of the
              // parameter class, at a cost of 1. A NameTable from findClass is not caught here and
              // fails the whole lookup.
              if (!className.equals(argDescriptors[arg])) {
                  Module argClass = findClass(argDescriptors[arg]);
                  try {
                      if (!argClass.isSubclassOf(findClass(className))) {
                          return NO_MATCH;
                      }
                      cost++;
                  } catch (ByteCodeException e) {
                      // When the subclass test itself throws, the argument is still accepted with
                      // the same cost of 1 as a proven subclass.
                      cost++;
                  }
              }
              pos = semicolon + 1;
          } else {
              int paramType = typeCode(c);
              int argType = types[arg];
              if (paramType != argType) {
                  // int parameters also take short, byte and char arguments
                  if (paramType != 324) {
                      return NO_MATCH;
                  }
                  if (argType != 334 && argType != 303 && argType != 306) {
                      return NO_MATCH;
                  }
                  cost++;
              }
          }

          arg++;
      }

      // Reached only when the descriptor has no ')'.
      return NO_MATCH;
  }

  /**
   * Resolves the owner by its exact dotted name, with no '$' retry but with the import fallback.
   * Both a missing owner and a missing field become a FieldLookupException that carries the
   * expression.
   */
  public Field findField(String internalName, Identifier field, Expression expression)
    throws FieldLookupException
  {
    String fieldName = field.getName();
    Module owner;
    try {
      // Internal "a/b/C" becomes "a.b.C" before lookup; passing true stops loadNested from trying
      // "a.b$C".
      owner = lookupClass(toDottedName(internalName), true);
    } catch (NameTable e) {
      throw new FieldLookupException(internalName + "" + fieldName, expression);
    }
    try {
      return owner.getField(fieldName);
    } catch (ByteCodeException e) {
      String ownerName = toInternalName(owner.getName());
      throw new FieldLookupException(ownerName + "" + fieldName, expression);
    }
  }

  public Field getField(String internalName, Identifier field)
    throws NameTable
  {
    return getFieldByName(toDottedName(internalName), field);
  }

  public Field getFieldByName(String className, Identifier field)
    throws NameTable
  {
    // With exactName false, "a.b.C" may resolve to the nested class "a.b$C" before imports are
    // tried.
    Module owner = lookupClass(className, false);
    try {
      return owner.getField(field.getName());
    } catch (ByteCodeException e) {
      throw new NameTable(decodeString(-23274, -21725) + field.getName());
    }
  }

  /**
   * The name parts are joined with '.' and resolved like any dotted name, so nested classes and
   * imports apply.
   */
  public Module resolveClass(NodeList nameParts)
    throws NameTable
  {
    return lookupClass(TypeNode.join(nameParts, '.'), false);
  }

  public Module findClass(String internalName)
    throws NameTable
  {
    return lookupClass(toDottedName(internalName), false);
  }

  public Module resolveTypeNode(TypeNode type)
    throws NameTable
  {
    return resolveType(type.getTypeCode(), type.getDimensions(), type.getClassName());
  }

  /**
   * A class element type with no dimensions returns the class itself. Otherwise the element name,
   * from the class or from typeName, gets one decoded suffix per dimension and the result is
   * looked up as a class. Zero or negative dimensions add no suffix.
   */
  public Module resolveType(int typeCode, int dimensions, String className)
    throws NameTable
  {
    String name;
    if (typeCode == 307) {
      Module cls = findClass(className);
      if (dimensions <= 0) {
        return cls;
      }
      name = cls.getName();
    } else {
      name = typeName(typeCode);
    }
    // Post-decrement runs the body exactly dimensions times; for example 2 appends the suffix
    // twice.
    while (dimensions-- > 0) {
      name = name + decodeString(-23282, -29476);
    }
    return lookupClass(name, false);
  }

  /**
   * Case labels are the codes typeCode returns for 'Z', 'B', 'C', 'D', 'F', 'I', 'J', 'S' and 'V';
   * 307, the 'L' and '[' code, has no case, so it throws.
   */
  static String typeName(int typeCode)
    throws NameTable
  {
    String name = "";
    switch (typeCode) {
      case 301:
        name = decodeString(-23284, 27628);
        break;
      case 303:
        name = decodeString(-23267, -17861);
        break;
      case 306:
        name = decodeString(-23276, -30901);
        break;
      case 312:
        name = decodeString(-23265, 3530);
        break;
      case 317:
        name = decodeString(-23286, -5303);
        break;
      case 324:
        name = decodeString(-23283, 4829);
        break;
      case 326:
        name = decodeString(-23278, 13425);
        break;
      case 334:
        name = decodeString(-23266, -19497);
        break;
      case 344:
        name = decodeString(-23271, 15964);
        break;
      default:
        throwUnknownType();
        break;
    }
    return name;
  }

  /**
   * Checks the shared name table first: the not-found marker fails at once, and a cached resolved
   * name is loaded directly. A miss, or a cached name that no longer loads, falls through to
   * loadNested and then the imports, and the result's own name is cached under the requested one.
   */
  public Module lookupClass(String className, boolean exactName)
    throws NameTable
  {
    Hashtable names = getCache();
    Object cached = names.get(className);
    // a cached marker string records a name that was not found before
    if (cached == decodeString(-23270, -21147)) {
      throw new NameTable(decodeString(-23273, -21847) + className);
    }
    // If loading the cached name fails, the exception is dropped and full resolution runs as if
    // nothing were cached.
    if (cached != null) {
      try {
        return this.loader.loadClass((String) cached);
      } catch (ByteCodeException e) { }
    }
    Module cls;
    try {
      // Only a ByteCodeException from loadNested leads to the import search; a NameTable from
      // findImported reaches the caller.
      cls = loadNested(className, exactName);
    } catch (ByteCodeException e) {
      cls = findImported(className);
    }
    // Stores cls.getName(), not the class, so later hits reload through the loader; "C" found
    // through an import is cached as its qualified name.
    names.put(className, cls.getName());
    return cls;
  }

  /**
   * Synchronized on the same class lock that getCache uses, so it never reads the map while a
   * table is being added.
   */
  public static synchronized int cacheCount()
  {
    return sharedCaches.size();
  }

  // Name caches are shared between resolvers of the same loader.
  private Hashtable getCache()
  {
    // A quick path with no lock once this resolver has its table; the lock is taken only on first
    // use.
    Hashtable cache = this.cache;
    if (cache == null) {
      // Looks up and creates under one lock so two resolvers on the same loader cannot each
      // install a separate table.
      synchronized (ClassResolver.class) {
        WeakReference reference = (WeakReference) sharedCaches.get(this.loader);
        if (reference != null) {
          cache = (Hashtable) reference.get();
        }
        if (cache == null) {
          cache = new Hashtable<>();
          sharedCaches.put(this.loader, new WeakReference<>(cache));
        }
      }
      // Keeping a strong reference here is what stops the shared table from being collected while
      // it is in use.
      this.cache = cache;
    }
    return cache;
  }

  /**
   * Only names without a dot are tried against imports. For each import it first loads
   * "import.name"; if that fails and the import itself ends with the name, the import is loaded as
   * a whole class. Load failures are swallowed, and when every import fails, the name is marked as
   * not found in the cache and a NameTable is thrown.
   */
  private Module findImported(String className)
    throws NameTable
  {
    if (className.indexOf('.') < 0) {
      Iterator imports = this.loader.getImports();
      while (imports.hasNext()) {
        String imported = (String) imports.next();
        String qualified = imported + '.' + className;
        try {
          return this.loader.loadClass(qualified);
        } catch (ByteCodeException e) {
          try {
            // Only on this branch is loading the import by itself tried; other imports continue to
            // the next entry.
            if (!imported.endsWith("" + className)) {
              continue;
            }
            return this.loader.loadClass(imported);
          } catch (ByteCodeException e2) { }
        }
      }
    }
    // Writes the not-found marker so lookupClass can fail quickly on the same name later.
    getCache().put(className, decodeString(-23268, -6234));
    throw new NameTable(decodeString(-23269, 12797) + className);
  }

  // Retries with the last '.' turned into '$' to reach nested classes.
  private Module loadNested(String className, boolean exactName)
    throws ByteCodeException
  {
    Module cls = null;
    // Each failure turns the last '.' into '$' and retries: "a.b.C" tries "a.b$C", then "a$b$C",
    // and throws the last exception once no '.' remains or when exactName is true.
    do {
      try {
        cls = this.loader.loadClass(className);
      } catch (ByteCodeException e) {
        int lastDot = className.lastIndexOf('.');
        if (exactName || lastDot < 0) {
          throw e;
        }
        StringBuffer buffer = new StringBuffer(className);
        buffer.setCharAt(lastDot, '$');
        className = buffer.toString();
      }
    } while (cls == null);
    return cls;
  }

  /**
   * A null list yields null; otherwise the resolved class's canonical name is returned in '/'
   * form.
   */
  public String internalNameOf(NodeList nameParts)
    throws NameTable
  {
    if (nameParts == null) {
      return null;
    }
    return toInternalName(resolveClass(nameParts).getName());
  }

  /**
   * Round-trips through class resolution, so a short or nested name comes back as the loaded
   * class's full name in '/' form; null maps to null.
   */
  public String canonicalInternalName(String internalName)
    throws NameTable
  {
    if (internalName == null) {
      return null;
    }
    return toInternalName(findClass(internalName).getName());
  }

  /**
   * Throws NameTable both when there is no superclass and when getSuperclass fails, so callers
   * never receive null.
   */
  public static Module superclassOf(Module cls)
    throws NameTable
  {
    try {
      Module superClass = cls.getSuperclass();
      if (superClass != null) {
        return superClass;
      }
    } catch (ByteCodeException e) { }
    throw new NameTable(decodeString(-23280, -25361) + cls.getName());
  }

  /**
   * Checks only the directly implemented interfaces by exact name, not inherited ones; a failing
   * getInterfaces ends in the same NameTable.
   */
  public static Module findInterface(Module cls, String interfaceName)
    throws NameTable
  {
    try {
      Module[] interfaces = cls.getInterfaces();
      for (int index = 0; index < interfaces.length; index++) {
        if (interfaces[index].getName().equals(interfaceName)) {
          return interfaces[index];
        }
      }
    } catch (ByteCodeException e) { }
    throw new NameTable(decodeString(-23275, 31539) + interfaceName + decodeString(-23277, 12279) + cls.getName());
  }

  /**
   * "a.b.C" becomes "a/b/C"; '$' in nested names is left unchanged.
   */
  public static String toInternalName(String className)
  {
    return className.replace('.', '/');
  }

  public static String toDottedName(String internalName)
  {
    return internalName.replace('/', '.');
  }

  /**
   * Maps a descriptor letter to the integer type codes used by matchDescriptor and typeName; 'L'
   * and '[' share one code.
   */
  public static int typeCode(char c)
    throws NameTable
  {
    switch (c) {
      case 'B':
        return 303;
      case 'C':
        return 306;
      case 'D':
        return 312;
      case 'F':
        return 317;
      case 'I':
        return 324;
      case 'J':
        return 326;
      case 'L':
      case '[':
        return 307;
      case 'S':
        return 334;
      case 'V':
        return 344;
      case 'Z':
        return 301;
      default:
        break;
    }
    throwUnknownType();
    // Unreachable, since throwUnknownType always throws; present only so the method compiles.
    return 344;
  }

  // Turns a list of modifier tokens into access flags.
  public static int modifierFlags(NodeList modifiers)
  {
    // Walks the linked list by head and tail and ORs one bit per recognised token kind. Unknown
    // kinds are ignored, repeated modifiers change nothing, and a null list gives 0.
    int flags = 0;
    while (modifiers != null) {
      Token token = (Token) modifiers.getHead();
      modifiers = modifiers.getTail();
      // Each head must be a Token; any other node type fails the cast.
      switch (token.getKind()) {
        case 300:
          flags |= 0x400;
          break;
        case 315:
          flags |= 0x10;
          break;
        case 330:
          flags |= 2;
          break;
        case 327:
          flags |= 0x100;
          break;
        case 331:
          flags |= 4;
          break;
        case 332:
          flags |= 1;
          break;
        case 335:
          flags |= 8;
          break;
        case 338:
          flags |= 0x20;
          break;
        case 342:
          flags |= 0x80;
          break;
        case 345:
          flags |= 0x40;
          break;
        case 347:
          flags |= 0x800;
          break;
        default:
          break;
      }
    }
    return flags;
  }

  /**
   * Maps index to a table slot and decodes that slot once, caching the interned result. Later
   * calls for the same slot return the same String object, which lets results be compared with ==.
   */
  private static String decodeString(int index, int key)
  {
    // XOR with the constant and a 16-bit mask select the slot; for example, -23279 is 0xA511 in 16
    // bits, and 0xA511 ^ 0xA51E is 15.
    int slot = (index ^ 0xffffa51e) & 0xffff;
    if (encryptedStrings[slot] == null) return "";
    if (decodedStrings[slot] == null) {
      char[] chars = encryptedStrings[slot].toCharArray();
      int mask;
      // The first raw character's low byte picks the starting mask from this table; any value not
      // listed uses 60.
      switch (chars[0] & 0xff) {
        case 0: mask = 233; break;
        case 1: mask = 133; break;
        case 2: mask = 192; break;
        case 3: mask = 241; break;
        case 4: mask = 142; break;
        case 5: mask = 219; break;
        case 6: mask = 235; break;
        case 7: mask = 199; break;
        case 8: mask = 211; break;
        case 9: mask = 178; break;
        case 10: mask = 239; break;
        case 11: mask = 105; break;
        case 12: mask = 48; break;
        case 13: mask = 148; break;
        case 14: mask = 96; break;
        case 15: mask = 112; break;
        case 16: mask = 230; break;
        case 17: mask = 162; break;
        case 18: mask = 53; break;
        case 19: mask = 87; break;
        case 20: mask = 214; break;
        case 21: mask = 75; break;
        case 22: mask = 22; break;
        case 23: mask = 188; break;
        case 24: mask = 250; break;
        case 25: mask = 14; break;
        case 26: mask = 106; break;
        case 27: mask = 145; break;
        case 28: mask = 1; break;
        case 29: mask = 215; break;
        case 30: mask = 208; break;
        case 31: mask = 24; break;
        case 32: mask = 50; break;
        case 33: mask = 220; break;
        case 34: mask = 12; break;
        case 35: mask = 26; break;
        case 36: mask = 157; break;
        case 37: mask = 167; break;
        case 38: mask = 156; break;
        case 39: mask = 225; break;
        case 40: mask = 70; break;
        case 41: mask = 99; break;
        case 42: mask = 0; break;
        case 43: mask = 203; break;
        case 44: mask = 243; break;
        case 45: mask = 79; break;
        case 46: mask = 221; break;
        case 47: mask = 100; break;
        case 48: mask = 216; break;
        case 49: mask = 84; break;
        case 50: mask = 222; break;
        case 51: mask = 182; break;
        case 52: mask = 103; break;
        case 53: mask = 25; break;
        case 54: mask = 11; break;
        case 55: mask = 180; break;
        case 56: mask = 175; break;
        case 57: mask = 138; break;
        case 58: mask = 9; break;
        case 59: mask = 179; break;
        case 60: mask = 140; break;
        case 61: mask = 187; break;
        case 62: mask = 95; break;
        case 63: mask = 135; break;
        case 64: mask = 204; break;
        case 65: mask = 201; break;
        case 66: mask = 160; break;
        case 67: mask = 212; break;
        case 68: mask = 185; break;
        case 69: mask = 196; break;
        case 70: mask = 92; break;
        case 71: mask = 165; break;
        case 72: mask = 62; break;
        case 73: mask = 234; break;
        case 74: mask = 21; break;
        case 75: mask = 209; break;
        case 76: mask = 228; break;
        case 77: mask = 109; break;
        case 78: mask = 118; break;
        case 79: mask = 32; break;
        case 80: mask = 85; break;
        case 81: mask = 207; break;
        case 82: mask = 242; break;
        case 83: mask = 27; break;
        case 84: mask = 81; break;
        case 85: mask = 152; break;
        case 86: mask = 229; break;
        case 87: mask = 78; break;
        case 88: mask = 80; break;
        case 89: mask = 154; break;
        case 90: mask = 18; break;
        case 91: mask = 134; break;
        case 92: mask = 52; break;
        case 93: mask = 186; break;
        case 94: mask = 13; break;
        case 95: mask = 67; break;
        case 96: mask = 28; break;
        case 97: mask = 82; break;
        case 98: mask = 39; break;
        case 99: mask = 63; break;
        case 100: mask = 161; break;
        case 101: mask = 173; break;
        case 102: mask = 98; break;
        case 103: mask = 163; break;
        case 104: mask = 115; break;
        case 105: mask = 16; break;
        case 106: mask = 240; break;
        case 107: mask = 144; break;
        case 108: mask = 137; break;
        case 109: mask = 246; break;
        case 110: mask = 65; break;
        case 111: mask = 191; break;
        case 112: mask = 121; break;
        case 113: mask = 34; break;
        case 114: mask = 69; break;
        case 115: mask = 131; break;
        case 116: mask = 46; break;
        case 117: mask = 197; break;
        case 118: mask = 5; break;
        case 119: mask = 190; break;
        case 120: mask = 29; break;
        case 121: mask = 61; break;
        case 122: mask = 210; break;
        case 123: mask = 166; break;
        case 124: mask = 4; break;
        case 125: mask = 237; break;
        case 126: mask = 252; break;
        case 127: mask = 217; break;
        case 128: mask = 141; break;
        case 129: mask = 139; break;
        case 130: mask = 194; break;
        case 131: mask = 150; break;
        case 132: mask = 158; break;
        case 133: mask = 71; break;
        case 134: mask = 193; break;
        case 135: mask = 41; break;
        case 136: mask = 181; break;
        case 137: mask = 88; break;
        case 138: mask = 136; break;
        case 139: mask = 231; break;
        case 140: mask = 90; break;
        case 141: mask = 107; break;
        case 142: mask = 129; break;
        case 143: mask = 151; break;
        case 144: mask = 130; break;
        case 145: mask = 189; break;
        case 146: mask = 183; break;
        case 147: mask = 57; break;
        case 148: mask = 47; break;
        case 149: mask = 56; break;
        case 150: mask = 93; break;
        case 151: mask = 45; break;
        case 152: mask = 223; break;
        case 153: mask = 245; break;
        case 154: mask = 244; break;
        case 155: mask = 59; break;
        case 156: mask = 17; break;
        case 157: mask = 213; break;
        case 158: mask = 172; break;
        case 159: mask = 23; break;
        case 160: mask = 86; break;
        case 161: mask = 218; break;
        case 162: mask = 30; break;
        case 163: mask = 8; break;
        case 164: mask = 126; break;
        case 165: mask = 170; break;
        case 166: mask = 108; break;
        case 167: mask = 254; break;
        case 168: mask = 168; break;
        case 169: mask = 20; break;
        case 170: mask = 164; break;
        case 171: mask = 255; break;
        case 172: mask = 247; break;
        case 173: mask = 155; break;
        case 174: mask = 111; break;
        case 175: mask = 104; break;
        case 176: mask = 128; break;
        case 177: mask = 68; break;
        case 178: mask = 15; break;
        case 179: mask = 251; break;
        case 180: mask = 123; break;
        case 181: mask = 127; break;
        case 182: mask = 83; break;
        case 183: mask = 253; break;
        case 184: mask = 2; break;
        case 185: mask = 73; break;
        case 186: mask = 102; break;
        case 187: mask = 43; break;
        case 188: mask = 89; break;
        case 189: mask = 116; break;
        case 190: mask = 195; break;
        case 191: mask = 19; break;
        case 192: mask = 249; break;
        case 193: mask = 232; break;
        case 194: mask = 44; break;
        case 195: mask = 248; break;
        case 196: mask = 3; break;
        case 197: mask = 35; break;
        case 198: mask = 66; break;
        case 199: mask = 64; break;
        case 200: mask = 159; break;
        case 201: mask = 36; break;
        case 202: mask = 174; break;
        case 203: mask = 58; break;
        case 204: mask = 125; break;
        case 205: mask = 31; break;
        case 206: mask = 117; break;
        case 207: mask = 33; break;
        case 208: mask = 37; break;
        case 209: mask = 6; break;
        case 210: mask = 119; break;
        case 211: mask = 49; break;
        case 212: mask = 76; break;
        case 213: mask = 122; break;
        case 214: mask = 124; break;
        case 215: mask = 97; break;
        case 216: mask = 101; break;
        case 217: mask = 42; break;
        case 218: mask = 74; break;
        case 219: mask = 94; break;
        case 220: mask = 54; break;
        case 221: mask = 55; break;
        case 222: mask = 10; break;
        case 223: mask = 171; break;
        case 224: mask = 110; break;
        case 225: mask = 77; break;
        case 226: mask = 169; break;
        case 227: mask = 202; break;
        case 228: mask = 206; break;
        case 229: mask = 114; break;
        case 230: mask = 51; break;
        case 231: mask = 226; break;
        case 232: mask = 146; break;
        case 233: mask = 120; break;
        case 234: mask = 238; break;
        case 235: mask = 184; break;
        case 236: mask = 227; break;
        case 237: mask = 224; break;
        case 238: mask = 143; break;
        case 239: mask = 132; break;
        case 240: mask = 147; break;
        case 241: mask = 38; break;
        case 242: mask = 177; break;
        case 243: mask = 7; break;
        case 244: mask = 153; break;
        case 245: mask = 91; break;
        case 246: mask = 236; break;
        case 247: mask = 205; break;
        case 248: mask = 176; break;
        case 249: mask = 113; break;
        case 250: mask = 198; break;
        case 251: mask = 40; break;
        case 252: mask = 149; break;
        case 253: mask = 200; break;
        case 254: mask = 72; break;
        default: mask = 60; break;
      }
      // Each key byte minus mask is kept in 0..255 by adding 256 when negative; the low byte seeds
      // the even-position key and the next byte the odd-position key.
      int evenKey = (key & 0xff) - mask;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - mask;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each use their own running key. After each character, that key is
      // rotated right by 3 within 8 bits and XORed with the decoded character, so each output
      // depends on everything before it at the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interning makes equal decoded texts from different slots the same object as well.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Fills encryptedStrings, then decodedStrings, and only then calls decodeString, which needs
   * both arrays; sharedCaches is created last, so getCache is usable only after class
   * initialisation.
   */
  static
  {
    String[] s = new String[21];
    int i = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 5;
    int pos = -1;
    int key = 38;
    boolean secondBlock = false;

    // Unpacks the length-prefixed string chunks of both blocks.
    while (packedLength > 0) {
      // pos points at a chunk's length character; pre-incrementing moves to the chunk's first
      // character, and the first chunk of each block uses its preset length.
      pos++;
      char[] arrayOfChar = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 3;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 46;
            break;
          case 4:
            mask = 115;
            break;
          case 5:
            mask = 65;
            break;
          default:
            mask = 68;
            break;
        }
        // Each character is XORed with the block key combined with one of seven masks chosen by
        // the position in the chunk, so different blocks decode differently.
        arrayOfChar[j] = (char) (arrayOfChar[j] ^ (key ^ mask));
        j++;
      } while (j < arrayOfChar.length);
      s[(i++)] = new String(arrayOfChar).intern();
      pos += chunkLength;
      // A character left after the chunk gives the next chunk's length; at the end of the first
      // block, the loop switches to the second block with its own key and starting length.
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // Resetting pos to -1 lets the pre-increment at the loop top start the second block at
      // position 0.
      packed = "";
      packedLength = "".length();
      chunkLength = 3;
      pos = -1;
      key = 73;
      secondBlock = true;
    }

    encryptedStrings = s;
    decodedStrings = new String[21];
    PRELOADED_STRING = decodeString(-23281, 18469);
    sharedCaches = new WeakHashMap<>();
  }
}
