package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final public class ConstantPool {
    public static final Module NO_MODULE = null;

    final public static int UTF8_SORT              =  1;
    final public static int NULL_SORT              =  2;
    final public static int INTEGER_SORT           =  3;
    final public static int FLOAT_SORT             =  4;
    final public static int LONG_SORT              =  5;
    final public static int DOUBLE_SORT            =  6;
    final public static int CLASS_SORT             =  7;
    final public static int STRING_SORT            =  8;
    final public static int FIELD_SORT             =  9;

    final public static int CLASS_TAG              =  7;
    final public static int FIELD_REF_TAG          =  9;
    final public static int METHOD_REF_TAG         = 10;
    final public static int INTERFACE_METHOD_REF_TAG
                                                   = 11;
    final public static int STRING_TAG             =  8;
    final public static int INTEGER_TAG            =  3;
    final public static int FLOAT_TAG              =  4;
    final public static int LONG_TAG               =  5;
    final public static int DOUBLE_TAG             =  6;
    final public static int NAME_AND_TYPE_TAG      = 12;
    final public static int UTF8_TAG               =  1;
    final public static int METHOD_HANDLE_TAG      = 15;
    final public static int METHOD_TYPE_TAG        = 16;
    final public static int INVOKE_DYNAMIC_TAG     = 18;

    ConstantTable table;
    int           count;
    int           thisIndex;

    HashMap       entryIndex;

    public ConstantPool(String thisClassName) {
        table     = new ConstantTable();
        entryIndex   = null;
        count     = 0;
        // ..
        // dodaj unused place holder
        // ..
        addEntry(null);
        // ..
        // dodaj this klasu
        // ..
        thisIndex = addClass(thisClassName);
    }

    public ConstantPool(DataInputStream in) throws IOException {
        entryIndex = null;
        // ..
        // cp se ucitava iz klase
        // ..
        thisIndex  = 0;

        readEntries(in);
    }

    void clearCache() {
        // ..
        // obrisati cp indeks
        // ..

        entryIndex = null;
    }

    //----------------------------------------------------------------------
    // BASIC ACCESSOR METHODS
    //
    // Description
    // -----------
    // These methods provide basic information about the constant pool as
    // well as various ways to extract data from individual entries.
    //
    // These methods are the raw interface into the constant pool itself,
    // and are used by the higher-level routines which are more useful for
    // commonly needed data.
    //----------------------------------------------------------------------

    /**
     * This method retrieves the number of constant pool entries.  WARNING:
     * This is not the same as the actual number of entries, since several
     * entries require to consecutive slots (i.e., the Long and Double types).
     * The the return value represents the same value that would appear in a
     * serialized constant pool.
     *
     * @return    The number of constant pool slots.
     */
    public int getCount() {
        return count;
    }

    /**
     * This method returns the class name of the 'this' object.
     *
     * @return    The local class name.
     */
    public String getThisClassName() {
        // ..
        // vraca this string
        // ..
        return getClassName(thisIndex);
    }

    /**
     * This method returns the index of 'this' object (the local class).
     *
     * @return    This class' index.
     */
    public int getThisIndex() {
        return thisIndex;
    }

    void setThisIndex(int thisIndex) {
        this.thisIndex = thisIndex;
    }

    //----------------------------------------------------------------------
    // BASIC ENTRY ACCESS METHODS
    //
    // Description
    // -----------
    // These methods provide access to the constant pool itself for extracting
    // the basic data stored there.  These methods provide the basic interface
    // on top of which all other methods that retrieve more sophisticated
    // information.
    //----------------------------------------------------------------------

    /**
     * This method retrieves the specified constant pool entry.
     *
     * @param index    The constant pool index of the entry to retrieve.
     *
     * @return         The constant pool entry object.
     */
    ConstantEntry getEntry(int index) {
        return table.entryAt(index);
    }

    /**
     * This method returns the constant pool tag for the specified entry.
     * This can be used to determine the precise type of the entry, for
     * further operations.
     *
     * @param index    The index of the entry to examine.
     *
     * @return         The entry's tag.
     */
    public int  getTag(int index) {
        // ..
        // vraca tag specificnog indeksa
        // ..
        return getEntry(index).getTag();
    }

    /**
     * This method retrieves the class-name of the specified class
     * constant.
     *
     * @param index    The index of the class constant entry.
     *
     * @return         The class name.
     */
    public String getClassName(int index) {
        
        ClassEntry entry = (ClassEntry)getEntry(index);

        // ..
        // vraca ime klase, ili null ako entry ne postoji
        // ..
        return ((entry == null) ? null : TypeDescriptors.toClassName(getUtf8Value(entry.nameIndex)));
    }

    /**
     * This method retrieves a class name described by a class constant
     * in its internal form.
     *
     * @param index    The index of the class constant entry.
     *
     * @return         The class name (internal form).
     */
    public String getInternalClassName(int index) {
        ClassEntry entry = (ClassEntry)getEntry(index);

        // ..
        // ako UTF8 vrednost pocinje sa [ vraca je kakva jeste,
        // inace je konvertuje
        // ..
        String className;
        return ((entry == null) ? null : (((className = getUtf8Value(entry.nameIndex)).charAt(0) == '[') ? className : TypeDescriptors.toDescriptor(className)));
    }

    /**
     * This method retrieves the name index of the specified name-and-type
     * constant entry.
     *
     * @param index    The index of the name-and-type constant entry.
     *
     * @return         The entry's name index.
     */
    public int getNameAndTypeNameIndex(int index) {
        return ((NameAndTypeEntry)getEntry(index)).nameIndex;
    }

    /**
     * This method retrieves the type index of the specified name-and-type
     * constant entry.
     *
     * @param index    The index of the name-and-type constant entry.
     *
     * @return         The entry's type index.
     */
    public int getNameAndTypeDescriptorIndex(int index) {
        return ((NameAndTypeEntry)getEntry(index)).descriptorIndex;
    }

    //----------------------------------------------------------------------
    // FIELD AND METHOD ACCESSOR METHODS
    //
    // Description
    // -----------
    // These methods provide access to the various portions of field and
    // method reference constant pool entries.
    //----------------------------------------------------------------------

    /**
     * This method returns the class index of the specified method
     * reference.
     *
     * @param index    The index of the method-reference constant.
     *
     * @return         The method's class index.
     */
    public int getMethodClassIndex(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).classIndex;
    }

    /**
     * This method returns the name and type index of the specified
     * method reference.  Note that this value is returned in its raw
     * form as a constant-pool index.
     *
     * @param index    The index of the method-reference constant.
     *
     * @return         The method's name and type index.
     */
    public int getMethodRefNameAndTypeIndex(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).nameAndTypeIndex;
    }

    /**
     * This method returns the class index of the specified field
     * reference.
     *
     * @param index    A field-reference constant index.
     *
     * @return         The field's class index.
     */
    public int getFieldClassIndex(int index) {
        return ((FieldRefEntry)getEntry(index)).classIndex;
    }

    /**
     * This method returns the class name of the specified field
     * reference.
     *
     * @param index    A field-reference constant index.
     *
     * @return         The field's class name.
     */
    public String getFieldClassName(int index) {
        FieldRefEntry entry = (FieldRefEntry)getEntry(index);

        return ((entry == null) ? null : getClassName(entry.classIndex));
    }

    /**
     * This method returns the name-and-type index of the specified field
     * reference.
     *
     * @param index    A field-reference constant index.
     *
     * @return         The field's name-and-type index.
     */
    public int getFieldNameAndTypeIndex(int index) {
        return ((FieldRefEntry)getEntry(index)).nameAndTypeIndex;
    }

    /**
     * This method retrieves the identifier for a field's name.
     *
     * @param index    A field-reference constant index.
     *
     * @return         The field's name.
     */
    public String getFieldName(int index) {
        // ..
        // ako je field nevazeci vraca null
        // ..

        FieldRefEntry       entry    = (FieldRefEntry)getEntry(index);
        if (entry == null) return null;


        // ..
        // ako je name and type nevazeci vraca null
        // ..

        NameAndTypeEntry    nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        // ..
        // vraca ime iz UTF8 entry-ja
        // ..

        return getUtf8Value(nameType.nameIndex);
    }

    /**
     * This method fetches a field's type-descriptor.
     *
     * @param index    A field-reference constant index.
     *
     * @return         The field's type-descriptor.
     */
    public String getFieldDescriptor(int index) {
        FieldRefEntry       entry    = (FieldRefEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry    nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.descriptorIndex);
    }

    /**
     * This method retrieves the class index of the specified interface
     * method reference.
     *
     * @param index    The index of the interface method reference.
     *
     * @return         The method's class index.
     */
    public int getInterfaceClassIndex(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).classIndex;
    }

    public String getInterfaceClassName(int index) {
        InterfaceMethodRefEntry entry = (InterfaceMethodRefEntry)getEntry(index);

        return ((entry == null) ? null : getClassName(entry.classIndex));
    }

    /**
     * This method retrieves the name-and-type index of the specified
     * interface method reference.
     *
     * @param index    The index of the interface method reference.
     *
     * @return         The interface method's name-and-type index.
     */
    public int getInterfaceNameAndTypeIndex(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).nameAndTypeIndex;
    }

    public String getInterfaceMethodName(int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.nameIndex);
    }

    public String getInterfaceMethodDescriptor(int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.descriptorIndex);
    }

    public int getMethodRefClassIndex(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).classIndex;
    }

    public String getMethodClassName(int index) {
        return getClassName(((InterfaceMethodRefEntry)getEntry(index)).classIndex);
    }

    public int getMethodRefNameAndTypeIndexAlt(int index) {
        return ((InterfaceMethodRefEntry)getEntry(index)).nameAndTypeIndex;
    }

    public String getMethodName(int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.nameIndex);
    }

    public String getMethodDescriptor(int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.descriptorIndex);
    }

    //----------------------------------------------------------------------
    // LITERAL ACCESSOR METHODS
    //----------------------------------------------------------------------

    public Object getConstantValue(int index) {
        Object        value = null;
        ConstantEntry entry = getEntry(index);

        if      (entry instanceof ConstantString)
            value = getStringValue(index);
        else if (entry instanceof FloatEntry)
            value = new Float(getFloatValue(index));
        else if (entry instanceof IntegerEntry)
            value = new Integer(getIntegerValue(index));
        else if (entry instanceof LongEntry)
            value = new Long(getLongValue(index));
        else if (entry instanceof DoubleEntry)
            value = new Double(getDoubleValue(index));

        return value;
    }

    public int getIntegerValue(int index) {
        return ((IntegerEntry)getEntry(index)).value;
    }

    public float getFloatValue(int index) {
        return ((FloatEntry)getEntry(index)).value;
    }

    public long getLongValue(int index) {
        return ((LongEntry)getEntry(index)).value;
    }

    public double getDoubleValue(int index) {
        return ((DoubleEntry)getEntry(index)).value;
    }

    //----------------------------------------------------------------------
    // STRING ACCESSOR METHODS
    //----------------------------------------------------------------------

    public String getStringValue(int index) {
        return getUtf8Value(((ConstantString)getEntry(index)).valueIndex);
    }

    /**
     * This method retrieves the actual character data for a Utf8 entry.  The
     * characters are returned as a string object.
     *
     * @param index    A Utf8 entry index.
     *
     * @return         The Utf8 value as a Java string.
     */
    public String getUtf8Value(int index) {
        return ((Utf8Entry)getEntry(index)).value;
    }

    public String getString(int index) {
        return getUtf8Value(index);
    }

    public int getIndex(String name) {
        return addUtf8(name);
    }

    public int putString(String value) {
        return addUtf8(value);
    }

    public String readUtf8(int index) {
        return getMethodDescriptor(index);
    }

    //----------------------------------------------------------------------
    // METHOD HANDLE, METHOD TYPE AND INVOKE DYNAMIC ACCESSOR METHODS
    //----------------------------------------------------------------------

    public int getMethodHandleReferenceIndex(int index) {
        return ((MethodHandleEntry)getEntry(index)).referenceIndex;
    }

    public int getMethodHandleKind(int index) {
        return ((MethodHandleEntry)getEntry(index)).referenceKind;
    }

    public int getMethodTypeDescriptorIndex(int index) {
        return ((MethodTypeEntry)getEntry(index)).descriptorIndex;
    }

    public int getInvokeDynamicBootstrapIndex(int index) {
        return ((InvokeDynamicEntry)getEntry(index)).bootstrapIndex;
    }

    public int getInvokeDynamicNameAndTypeIndex(int index) {
        return ((InvokeDynamicEntry)getEntry(index)).nameAndTypeIndex;
    }

    public String getInvokeDynamicName(int index) {
        InvokeDynamicEntry entry    = (InvokeDynamicEntry)getEntry(index);
        if (entry == null) return null;

        NameAndTypeEntry   nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (nameType == null) return null;

        return getUtf8Value(nameType.nameIndex);
    }

    //----------------------------------------------------------------------
    // SPECIAL ACCESSORS
    //
    // Description
    // -----------
    // These methods provide more advanced access to the constant pool,
    // allowing for more generic ways to manipulate and extract data
    // from it.
    //----------------------------------------------------------------------

    public int findDescriptorIndex(String className, int index) {
        return findDescriptorIndex(className, decodeString(-23461,-12374), index);
    }

    public int findDescriptorIndex(String className, String methodName, int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        if (!getClassName(entry.classIndex).equals(className)) return 0;

        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);
        if (!getUtf8Value(nameType.nameIndex).equals(methodName)) return 0;

        return nameType.descriptorIndex;
    }

    public String matchClassName(String methodName, String typeDescr, int index) {
        InterfaceMethodRefEntry entry    = (InterfaceMethodRefEntry)getEntry(index);
        NameAndTypeEntry        nameType = (NameAndTypeEntry)getEntry(entry.nameAndTypeIndex);

        if (!getUtf8Value(nameType.nameIndex).equals(methodName)) return null;
        if (!getUtf8Value(nameType.descriptorIndex).equals(typeDescr)) return null;

        return getClassName(entry.classIndex);
    }

    public int matchMethodRef(String className, int index) {
        return getMethodClassName(index).equals(className) ? index : 0;
    }

    public int getNameAndType(int index) {
        return getMethodRefNameAndTypeIndex(index);
    }

    //----------------------------------------------------------------------
    // ADD BY VALUE METHODS
    //----------------------------------------------------------------------

    private int addEntry(ConstantEntry entry) {
        table.addEntry(entry);
        return count++;
    }

    private int addUniqueEntry(ConstantEntry entry) {
        if (entryIndex == null)
            entryIndex = indexEntries(table);

        ConstantEntry oldEntry = (ConstantEntry)entryIndex.get(entry);

        // ..
        // ako entry vec postoji vraca njegov indeks,
        // inace ga dodaje i indeksira
        // ..
        if (oldEntry != null)
            return oldEntry.index;

        table.addEntry(entry);
        entryIndex.put(entry, entry);
        return count++;
    }

    public int remap(int index, ConstantPool newCp, Map map) {
        return ((index == 0) ? 0 : getEntry(index).remap(this, newCp, map));
    }

    public int copyEntry(int index, ConstantPool newCp, Map map) {
        return remap(index, newCp, map);
    }

    int addPlaceholder() {
        return addEntry(new PlaceholderEntry(count));
    }

    //----------------------------------------------------------------------
    // ADD METHODS
    //
    // Description
    // -----------
    // These methods add various kinds of entries to the pool.  Certain
    // classes are unique, meaning there cannot be two entries that define
    // the same data.  Entries of these entry types are guaranteed to be
    // unique.
    //----------------------------------------------------------------------

    public int getClassIndex(Module klass) {
        // NO_MODULE oznacava this klasu
        if (klass == NO_MODULE) {
            return thisIndex;
        }

        if (!klass.isArray()) {
            return addClass(klass.getName());
        }
        else {
            return addClass(TypeDescriptors.descriptorOf(klass));
        }
    }


    /**
     * This method adds a new class constant entry to this constant pool,
     * which corresponds to this class or referenced external-classes.
     *
     * This method will create associated UTF8-entry to reference
     * respective class.
     *
     * @param className               The class name.
     *
     * @return                        A class index entry, which
     *                                can be used to reference
     *                                class attributes.
     */
    public int addClass(String className) {
        int descIndex = addUtf8(TypeDescriptors.toInternalName(className));

        return addUniqueEntry(new ClassEntry(descIndex, count));
    }

    /**
     * This method adds a unique name-and-type constant entry to this
     * constant pool.
     *
     * @param name     The name string.
     * @param type     The type string.
     *
     * @return         A constant pool index for the entry.
     */
    public int addNameAndType(String name, String type) {
        return addNameAndType(addUtf8(name), addUtf8(type));
    }

    /**
     * This method adds a unique name-and-type constant entry to this
     * constant pool.
     *
     * @param name     The name index.
     * @param type     The type index.
     *
     * @return         A constant pool index for the entry.
     */
    public int addNameAndType(int name, int type) {
        return addUniqueEntry(new NameAndTypeEntry(name, type, count));
    }

    /**
     * This method adds a unique field-reference constant entry to this
     * constant pool.
     *
     * @param klass    The klass the field belongs to.
     * @param name     The field name.
     * @param type     The field type.
     *
     * @return         A constant pool index for the entry.
     */
    public int addFieldRef(int klass, String name, String type) {
        return addFieldRef(klass, addNameAndType(name, type));
    }

    /**
     * This method adds a unique field-reference constant entry to this
     * constant pool.
     *
     * @param klass        The klass the field belongs to.
     * @param nameAndType  The field name and type.
     *
     * @return             A constant pool index for the entry.
     */
    public int addFieldRef(int klass, int nameAndType) {
        return addUniqueEntry(new FieldRefEntry(klass, nameAndType, count));
    }

    /**
     * This method adds a unique method-reference constant entry to this
     * constant pool.
     *
     * @param klass    The klass the method belongs to.
     * @param name     The method name.
     * @param type     The method type.
     *
     * @return         A constant pool index for the entry.
     */
    public int addMethodRef(int klass, String name, String type) {
        return addMethodRef(klass, addNameAndType(name, type));
    }

    /**
     * This method adds a unique method-reference constant entry to this
     * constant pool.
     *
     * @param klass        The klass the method belongs to.
     * @param nameAndType  The method name and type.
     *
     * @return             A constant pool index for the entry.
     */
    public int addMethodRef(int klass, int nameAndType) {
        return addUniqueEntry(new MethodRefEntry(klass, nameAndType, count));
    }

    public int addConstantDynamic(int bootstrapIndex, String name, String type)
    {
        return addConstantDynamic(bootstrapIndex, addNameAndType(name, type));
    }

    public int addConstantDynamic(int bootstrapIndex, int nameAndTypeIndex)
    {
        return addUniqueEntry(new ConstantDynamicEntry(bootstrapIndex, nameAndTypeIndex, count));
    }

    //----------------------------------------------------------------------
    // ADD LITERAL CONSTANT METHODS
    //
    // Description
    // -----------
    // These methods add various kinds of constant entries to the pool.
    // An existing equal entry is reused instead of adding a duplicate.
    //----------------------------------------------------------------------

    /**
     * This method adds a unique string constant to the constant pool.
     *
     * @param value    The string value.
     *
     * @return         An index for the added string constant.
     */
    public int addString(String value) {
        int valueIndex = addUtf8(value);

        return addUniqueEntry(new ConstantString(valueIndex, count));
    }

    /**
     * This method adds an integer value entry to the constant pool.
     *
     * @param value    An integer value.
     *
     * @return         The index of the new constant pool entry.
     */
    public int addInteger(int value) {
        // ..
        // formira novi entry i dodaje ga uniqu sekvenci
        // ..

        return addUniqueEntry(new IntegerEntry(value, count));
    }

    /**
     * This method adds a floating point value entry to the constant pool.
     *
     * @param value    A floating point value.
     *
     * @return         The index of the new constant pool entry.
     */
    public int addFloat(float value) {
        return addUniqueEntry(new FloatEntry(value, count));
    }

    /**
     * This method adds a long value entry to the constant pool.
     *
     * @param value    A long value.
     *
     * @return         The index of the new constant pool entry.
     */
    public int addLong(long value) {
        int resultIndex = addUniqueEntry(new LongEntry(value, count));
        // novi long entry zauzima i sledeci slot
        if (resultIndex == (count - 1))
            addPlaceholder();

        return resultIndex;
    }

    /**
     * This method adds a double value entry to the constant pool.
     *
     * @param value    A double value.
     *
     * @return         The index of the new constant pool entry.
     */
    public int addDouble(double value) {
        int resultIndex = addUniqueEntry(new DoubleEntry(value, count));
        // novi double entry zauzima i sledeci slot
        if (resultIndex == (count - 1))
            addPlaceholder();

        return resultIndex;
    }

    /**
     * This method adds an arbitrary UTF8 string value to the constant pool.
     *
     * @param value    A UTF8 value.
     *
     * @return         The index of the added entry.
     */
    public int addUtf8(String value) {
        return addUniqueEntry(new Utf8Entry(value, count));
    }

    //----------------------------------------------------------------------
    // ADD METHOD HANDLE, METHOD TYPE AND INVOKE DYNAMIC METHODS
    //----------------------------------------------------------------------

    public int addMethodHandle(int handleKind, int referenceIndex) {

        return addUniqueEntry(new MethodHandleEntry(handleKind, referenceIndex, count));
    }

    public int addMethodType(int descriptorIndex) {
        return addUniqueEntry(new MethodTypeEntry(descriptorIndex, count));
    }

    public int addInvokeDynamic(int bootstrapIndex, int nameAndTypeIndex) {
        return addUniqueEntry(new InvokeDynamicEntry(bootstrapIndex, nameAndTypeIndex, count));
    }

    //----------------------------------------------------------------------
    // SPECIAL METHODS
    //
    // Description
    // -----------
    // These methods provide special services over and above the simple
    // interfaces previously described.
    //----------------------------------------------------------------------

    /**
     * This method returns a set of all the String values found in the
     * constant pool.  Each element in the table is simply a Java String.
     * Null values are filtered out of the table.
     *
     * @return         A table of string values.
     */
    public Set getStrings() {
        Set             strings = new HashSet();
        ConstantTable   table   = this.table;
        int             count   = this.count;

        for (int ii = 1; ii < count; ii++) {
            String value = table.entryAt(ii).getString(this);

            // ..
            // sve koje valjaju ubacuje u set
            // ..
            if (value != null)
                strings.add(value);
        }

        return strings;
    }

    public void replaceReferences(String oldName, String newName) {
        ConstantTable   table   = this.table;
        int             count   = this.count;

        for (int ii = 1; ii < count; ii++)
            table.entryAt(ii).replaceReferences(this, oldName, newName, entryIndex);
    }

    public void remapClassNames(Map remaps) {
        ConstantTable   table   = this.table;
        int             count   = this.count;

        for (int ii = 1; ii < count; ii++)
            table.entryAt(ii).remapClassNames(this, remaps, entryIndex);
    }

    //----------------------------------------------------------------------
    // IO METHODS
    //
    // Description
    // -----------
    // These methods handle the serialization and deserialization of the
    // constant pool to and from a stream.  Long and Double entries occupy
    // two slots, so a placeholder entry follows each of them.
    //----------------------------------------------------------------------

    private void readEntries(DataInputStream in) throws IOException {
        int      count = in.readUnsignedShort();
        int      tag;

        table     = new ConstantTable(count);
        this.count = 0;

        // Add empty entry for '0', because ConstantPool index starts at 1
        addEntry(null);

        while (--count > 0) {
            tag   = readEntry(in);
            if      (tag == ConstantPool.LONG_TAG || tag == ConstantPool.DOUBLE_TAG) {
                // dodaje placehodlere za ove vrste tipova podataka
                addPlaceholder();
                count--;
            }
        }
    }

    private static HashMap indexEntries(ConstantTable table) {
        // mapa za smestanje vrednosti kao i za review realizovanih objekata u toj sekvenci
        HashMap map   = new HashMap();
        // pocinje od jedan a ne od nule, nulti slot je rezervisan
        int          index = 1;
        ConstantEntry entry;

        // cita elemente iz tabele dok ne naidje na prazan slot
        while ((entry = table.entryAt(index++)) != null)
            map.put(entry, entry);

        return map;
    }

    private int readEntry(DataInputStream in) throws IOException {
        FrameException.currentFrame();
        int type  = in.readUnsignedByte();
        ConstantEntry entry;

        switch (type) {
            case ConstantPool.CLASS_TAG:
                entry = new ClassEntry(in, count);
                break;

            case ConstantPool.FIELD_REF_TAG:
                entry = new FieldRefEntry(in, count);
                break;

            case ConstantPool.METHOD_REF_TAG:
                entry = new MethodRefEntry(in, count);
                break;

            case ConstantPool.INTERFACE_METHOD_REF_TAG:
                entry = new ConstantDynamicEntry(in, count);
                break;

            case ConstantPool.STRING_TAG:
                entry = new ConstantString(in, count);
                break;

            case ConstantPool.INTEGER_TAG:
                entry = new IntegerEntry(in, count);
                break;

            case ConstantPool.FLOAT_TAG:
                entry = new FloatEntry(in, count);
                break;

            case ConstantPool.LONG_TAG:
                entry = new LongEntry(in, count);
                break;

            case ConstantPool.DOUBLE_TAG:
                entry = new DoubleEntry(in, count);
                break;

            case ConstantPool.NAME_AND_TYPE_TAG:
                entry = new NameAndTypeEntry(in, count);
                break;

            case ConstantPool.UTF8_TAG:
                entry = new Utf8Entry(in, count);
                break;

            case ConstantPool.METHOD_HANDLE_TAG:
                entry = new MethodHandleEntry(in, count);
                break;

            case ConstantPool.METHOD_TYPE_TAG:
                entry = new MethodTypeEntry(in, count);
                break;

            case ConstantPool.INVOKE_DYNAMIC_TAG:
                entry = new InvokeDynamicEntry(in, count);
                break;

            default:
                // ..
                // nepoznat tag
                // ..
                throw new IOException(decodeString(-23463,28277) + type + decodeString(-23462,16062) + count);
        }

        addEntry(entry);

        return type;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(count);

        ConstantTable table = this.table;
        int           count = this.count;

        for (int ii = 1; ii < count; ii++)
            table.entryAt(ii).write(out);
    }

    //----------------------------------------------------------------------
    // DUMP METHODS
    //----------------------------------------------------------------------

    public void dump() {
        dump(new PrintWriter(System.out, true));
    }

    public void dump(PrintWriter out) {
        int   count = this.count;
        
        for (int i = 1; i < count; i++) {
            out.print(i);
            out.print(" ");
            table.entryAt(i).dump(out);
        }
    }

    // ------------------------ OBFUSCATED DATA ------------------------

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    static {
        // dekodira tabelu kodiranih stringova; duzina prvog dela je 6,
        // a duzinu svakog sledeceg daje znak ispred njega
        String[] strings = new String[3];
        int stringCount = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0006';
        int pos = -1;

        while (length > 0) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                case 0: mask = 19; break;
                case 1: mask = 101; break;
                case 2: mask = 103; break;
                case 3: mask = 120; break;
                case 4: mask = 27; break;
                case 5: mask = 45; break;
                default: mask = 104;
                }
                chars[i] = (char) (chars[i] ^ (110 ^ mask));
            }

            strings[stringCount++] = new String(chars).intern();

            if ((pos += chunkLength) >= length)
                break;

            chunkLength = encoded.charAt(pos);
        }

        encodedStrings = strings;
        decodedStrings = new String[3];
    }

    private static String decodeString(int s1, int s2) {
        int key = (s1 ^ 0xffffa45b) & 0xffff;
        if (encodedStrings[key] == null) return "";
        String s = decodedStrings[key];
        if (s == null) {
            char[] c = encodedStrings[key].toCharArray();
            int r;
            switch (c[0] & 0xff) {
            case 0: r = 189; break;
            case 1: r = 91; break;
            case 2: r = 251; break;
            case 3: r = 82; break;
            case 4: r = 192; break;
            case 5: r = 138; break;
            case 6: r = 51; break;
            case 7: r = 92; break;
            case 8: r = 146; break;
            case 9: r = 34; break;
            case 10: r = 129; break;
            case 11: r = 161; break;
            case 12: r = 236; break;
            case 13: r = 30; break;
            case 14: r = 24; break;
            case 15: r = 172; break;
            case 16: r = 207; break;
            case 17: r = 134; break;
            case 18: r = 241; break;
            case 19: r = 203; break;
            case 20: r = 13; break;
            case 21: r = 96; break;
            case 22: r = 154; break;
            case 23: r = 158; break;
            case 24: r = 15; break;
            case 25: r = 25; break;
            case 26: r = 201; break;
            case 27: r = 106; break;
            case 28: r = 71; break;
            case 29: r = 152; break;
            case 30: r = 210; break;
            case 31: r = 130; break;
            case 32: r = 19; break;
            case 33: r = 224; break;
            case 34: r = 209; break;
            case 35: r = 61; break;
            case 36: r = 18; break;
            case 37: r = 225; break;
            case 38: r = 160; break;
            case 39: r = 128; break;
            case 40: r = 232; break;
            case 41: r = 153; break;
            case 42: r = 49; break;
            case 43: r = 148; break;
            case 44: r = 240; break;
            case 45: r = 5; break;
            case 46: r = 165; break;
            case 47: r = 175; break;
            case 48: r = 235; break;
            case 49: r = 218; break;
            case 50: r = 102; break;
            case 51: r = 113; break;
            case 52: r = 168; break;
            case 53: r = 2; break;
            case 54: r = 234; break;
            case 55: r = 39; break;
            case 56: r = 149; break;
            case 57: r = 90; break;
            case 58: r = 0; break;
            case 59: r = 208; break;
            case 60: r = 89; break;
            case 61: r = 246; break;
            case 62: r = 231; break;
            case 63: r = 204; break;
            case 64: r = 229; break;
            case 65: r = 125; break;
            case 66: r = 53; break;
            case 67: r = 187; break;
            case 68: r = 194; break;
            case 69: r = 17; break;
            case 70: r = 47; break;
            case 71: r = 136; break;
            case 72: r = 85; break;
            case 73: r = 239; break;
            case 74: r = 108; break;
            case 75: r = 83; break;
            case 76: r = 171; break;
            case 77: r = 131; break;
            case 78: r = 228; break;
            case 79: r = 75; break;
            case 80: r = 144; break;
            case 81: r = 84; break;
            case 82: r = 141; break;
            case 83: r = 216; break;
            case 84: r = 249; break;
            case 85: r = 132; break;
            case 86: r = 184; break;
            case 87: r = 95; break;
            case 88: r = 23; break;
            case 89: r = 4; break;
            case 90: r = 196; break;
            case 91: r = 59; break;
            case 92: r = 93; break;
            case 93: r = 253; break;
            case 94: r = 48; break;
            case 95: r = 97; break;
            case 96: r = 242; break;
            case 97: r = 170; break;
            case 98: r = 237; break;
            case 99: r = 14; break;
            case 100: r = 205; break;
            case 101: r = 121; break;
            case 102: r = 12; break;
            case 103: r = 101; break;
            case 104: r = 169; break;
            case 105: r = 174; break;
            case 106: r = 3; break;
            case 107: r = 20; break;
            case 108: r = 181; break;
            case 109: r = 94; break;
            case 110: r = 99; break;
            case 111: r = 112; break;
            case 112: r = 41; break;
            case 113: r = 103; break;
            case 114: r = 78; break;
            case 115: r = 58; break;
            case 116: r = 255; break;
            case 117: r = 243; break;
            case 118: r = 230; break;
            case 119: r = 250; break;
            case 120: r = 214; break;
            case 121: r = 219; break;
            case 122: r = 81; break;
            case 123: r = 248; break;
            case 124: r = 119; break;
            case 125: r = 147; break;
            case 126: r = 162; break;
            case 127: r = 104; break;
            case 128: r = 26; break;
            case 129: r = 221; break;
            case 130: r = 35; break;
            case 131: r = 8; break;
            case 132: r = 45; break;
            case 133: r = 77; break;
            case 134: r = 73; break;
            case 135: r = 76; break;
            case 136: r = 28; break;
            case 137: r = 117; break;
            case 138: r = 27; break;
            case 139: r = 100; break;
            case 140: r = 63; break;
            case 141: r = 69; break;
            case 142: r = 139; break;
            case 143: r = 159; break;
            case 144: r = 212; break;
            case 145: r = 115; break;
            case 146: r = 157; break;
            case 147: r = 167; break;
            case 148: r = 191; break;
            case 149: r = 126; break;
            case 150: r = 178; break;
            case 151: r = 215; break;
            case 152: r = 56; break;
            case 153: r = 80; break;
            case 154: r = 16; break;
            case 155: r = 87; break;
            case 156: r = 118; break;
            case 157: r = 120; break;
            case 158: r = 37; break;
            case 159: r = 199; break;
            case 160: r = 60; break;
            case 161: r = 155; break;
            case 162: r = 151; break;
            case 163: r = 163; break;
            case 164: r = 10; break;
            case 165: r = 7; break;
            case 166: r = 62; break;
            case 167: r = 79; break;
            case 168: r = 43; break;
            case 169: r = 105; break;
            case 170: r = 143; break;
            case 171: r = 185; break;
            case 172: r = 244; break;
            case 173: r = 133; break;
            case 174: r = 36; break;
            case 175: r = 145; break;
            case 176: r = 186; break;
            case 177: r = 137; break;
            case 178: r = 245; break;
            case 179: r = 238; break;
            case 180: r = 180; break;
            case 181: r = 116; break;
            case 182: r = 107; break;
            case 183: r = 1; break;
            case 184: r = 44; break;
            case 185: r = 110; break;
            case 186: r = 140; break;
            case 187: r = 182; break;
            case 188: r = 31; break;
            case 189: r = 98; break;
            case 190: r = 29; break;
            case 191: r = 135; break;
            case 192: r = 86; break;
            case 193: r = 123; break;
            case 194: r = 127; break;
            case 195: r = 46; break;
            case 196: r = 200; break;
            case 197: r = 254; break;
            case 198: r = 67; break;
            case 199: r = 70; break;
            case 200: r = 64; break;
            case 201: r = 188; break;
            case 202: r = 176; break;
            case 203: r = 142; break;
            case 204: r = 21; break;
            case 205: r = 111; break;
            case 206: r = 179; break;
            case 207: r = 52; break;
            case 208: r = 150; break;
            case 209: r = 124; break;
            case 210: r = 57; break;
            case 211: r = 114; break;
            case 212: r = 217; break;
            case 213: r = 50; break;
            case 214: r = 223; break;
            case 215: r = 190; break;
            case 216: r = 72; break;
            case 217: r = 22; break;
            case 218: r = 206; break;
            case 219: r = 202; break;
            case 220: r = 213; break;
            case 221: r = 193; break;
            case 222: r = 195; break;
            case 223: r = 222; break;
            case 224: r = 6; break;
            case 225: r = 166; break;
            case 226: r = 247; break;
            case 227: r = 122; break;
            case 228: r = 55; break;
            case 229: r = 38; break;
            case 230: r = 42; break;
            case 231: r = 74; break;
            case 232: r = 233; break;
            case 233: r = 156; break;
            case 234: r = 9; break;
            case 235: r = 65; break;
            case 236: r = 109; break;
            case 237: r = 68; break;
            case 238: r = 220; break;
            case 239: r = 66; break;
            case 240: r = 211; break;
            case 241: r = 33; break;
            case 242: r = 173; break;
            case 243: r = 198; break;
            case 244: r = 226; break;
            case 245: r = 197; break;
            case 246: r = 183; break;
            case 247: r = 88; break;
            case 248: r = 11; break;
            case 249: r = 177; break;
            case 250: r = 32; break;
            case 251: r = 227; break;
            case 252: r = 252; break;
            case 253: r = 40; break;
            case 254: r = 164; break;
            default: r = 54;
            }
            int k1 = (s2 & 0xff) - r;
            if (k1 < 0) k1 += 256;
            int k2 = ((s2 & 0xffff) >>> 8) - r;
            if (k2 < 0) k2 += 256;
            int len = c.length;
            for (int i = 0; i < len; i++) {
                if (i % 2 == 0) {
                    c[i] ^= k1;
                    k1 = (((k1 >>> 3) | (k1 << 5)) ^ c[i]) & 0xff;
                } else {
                    c[i] ^= k2;
                    k2 = (((k2 >>> 3) | (k2 << 5)) ^ c[i]) & 0xff;
                }
            }
            s = new String(c).intern();
            decodedStrings[key] = s;
        }
        return s;
    }

}
