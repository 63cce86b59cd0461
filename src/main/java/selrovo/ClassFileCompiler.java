/*
 * Compiles expressions of a method body into bytecode through a FrameState, extending BaseCompiler
 * with special handling for a few reserved names, the parameter list, label and lookup-based
 * member calls, and constructor and array calls. Callers set up a method with declareMethod and
 * declareParameters, which record the return type, parameter types and receiver slot and register
 * each parameter as a LocalVariable; the visitors then read these fields. Most visit and emit
 * steps leave the static type of the value just produced in the inherited kind, arrayDepth and
 * internalName fields, and later steps read those fields to choose widths, conversions and checks.
 * Names and messages come from decodeString, which reads a table the static initializer fills
 * once.
 */
package selrovo;

public class ClassFileCompiler extends BaseCompiler
{
  /**
   * Name that visitName and visitOperation treat as the whole parameter list as one array; set by
   * declareParameters, and while it is null no name matches it.
   */
  String className = null;
  /**
   * Argument name that countListSlots and collectSlots expand into one entry per parameter type;
   * set by declareParameters.
   */
  String listName = null;
  /**
   * Parameter types from declareParameters; null means no parameter list, so the list forms expand
   * to nothing and emitArrayLiteral builds an empty array.
   */
  Type[] argTypes = null;

  /**
   * First local slot of the parameter area; with hasReceiver the receiver sits here and parameters
   * start one higher, as getBaseSlot computes.
   */
  private int baseSlot = 0;
  private boolean hasReceiver = false;
  /**
   * Built from the receiver descriptor in declareParameters; visitName rejects the fourth reserved
   * name while it is null.
   */
  private String descriptor = null;
  
  /**
   * Set by setPendingValue; the third reserved name in visitName needs it non-null.
   */
  private Type pendingValue = null;

  public ClassFileCompiler(FrameState frame, Type currentType, ClassData source)
  {
    super(frame, currentType, source);
    // The TypeHandler is given this compiler, so handler and compiler work on the same frame and
    // type state.
    setHandler(new TypeHandler(currentType, source, this));
  }

  /**
   * Slot of the first parameter: baseSlot 0 with a receiver gives 1, without one gives 0.
   */
  private int getBaseSlot() { return baseSlot + (hasReceiver ? 1 : 0); }

  public void setLabelHandler(LabelHandler handler, String labelName)
  {
    // Name and handler work as a pair: visit(MemberExpression) hands member calls on this name to
    // the handler, and a null handler turns the check off.
    this.labelName = labelName;
    labelHandler = handler;
  }

  public void finishUninitialized()
  {
    // Only a value recorded as kind 344 is completed: op 1 is emitted and the state becomes a kind
    // 307 value with no array depth and a fixed internal name. Any other kind is left alone, so
    // emitCallWithArgs and emitPush call this unconditionally.
    if (kind == 344)
    {
      frame.emitOp(1);

      kind = 307;
      arrayDepth = 0;
      internalName = decodeString(6393, -1852);
    }
  }

  /**
   * Four reserved names are handled before deferring to BaseCompiler; a name matching none of
   * them, including any name while className is null, goes to super.visitName.
   */
  @Override
  public void visitName(NameExpression node)
    throws VerifyException
  {
    String name = node.getName();
    if (name.equals(className))
    {
      // The list name builds an array from the parameters, reading from the first slot after the
      // receiver, and records a one-dimensional kind 307 result.
      emitArrayLiteral(frame, argTypes, getBaseSlot());
      kind = 307;
      arrayDepth = 1;
      internalName = decodeString(6393, -1852);
    }
    else if (name.equals(decodeString(6344, -5858)))
    {
      // Pushes the descriptor of a method returning currentType with argTypes as parameters, then
      // makes a virtual call whose result is recorded as a one-dimensional kind 307 value.
      frame.pushDescriptor(TypeDescriptors.getMethodDescriptor(currentType, argTypes));
      frame.invokeVirtual(decodeString(6385, -27174), decodeString(6355, 15388), decodeString(6358, 21756));

      kind = 307;
      arrayDepth = 1;
      internalName = decodeString(6340, 28110);
    }
    else if (name.equals(decodeString(6367, 28924)))
    {
      // setPendingValue must have been called before this name is compiled, or compiling fails.
      if (pendingValue == null)
        throw new VerifyException(decodeString(6394, 24925));
      frame.pushDescriptor(TypeDescriptors.getDescriptor(pendingValue));
      emitMethodCall(decodeString(6392, 17636));
    }
    else if (name.equals(decodeString(6345, -30329)))
    {
      // descriptor exists only after declareParameters received a non-null receiver descriptor.
      if (descriptor == null)
        throw new VerifyException(decodeString(6357, -18217));
      frame.pushDescriptor(descriptor);
      emitMethodCall(decodeString(6339, -19823));
    }
    else
    {
      super.visitName(node);
    }
  }

  /**
   * Shared tail of the last two reserved names: a virtual call on a fixed owner and descriptor
   * with the given method name, recorded as a plain kind 307 value.
   */
  private void emitMethodCall(String name)
  {
    frame.invokeVirtual(decodeString(6347, 32630), name, decodeString(6360, 17129));

    kind = 307;
    arrayDepth = 0;
    internalName = decodeString(6365, 14716);
  }

  /**
   * An operation whose left side is the list name writes the whole parameter list back from an
   * array; every other operation goes to BaseCompiler.
   */
  @Override
  protected void visitOperation(DotExpression exp, int operator, Expression left, Expression right, boolean uses)
    throws VerifyException
  {
    if (((left instanceof NameExpression)) && 
      (((NameExpression)left).getName().equals(className)))
    {
      // Only operator 61 is accepted on the list name; any other fails with the list name in the
      // message.
      if (operator != 61) {
        throw new VerifyException(decodeString(6348, -13066) + className);
      }

      // The right side must compile to the same shape visitName gives the list name, a
      // one-dimensional kind 307 value, because emitArguments reads it element by element.
      right.accept(this);
      if ((arrayDepth != 1) || (kind != 307))
        throw new VerifyException(decodeString(6356, 28588) + className);
      emitArguments(argTypes, frame);

      // When the caller uses the result nothing more is emitted; otherwise op 87 follows the
      // stores.
      if (uses) return;
      frame.emitOp(87);
    }
    else
    {
      super.visitOperation(exp, operator, left, right, uses);
    }
  }

  /**
   * Copies element i of the array on the stack into the local of parameter i. Each round emits op
   * 89, pushes the index and emits op 50, then emitPush converts the element to the parameter's
   * type and storeElement writes it. The argTypes and frame parameters shadow the fields of the
   * same names.
   */
  protected void emitArguments(Type[] argTypes, FrameState frame)
    throws VerifyException
  {
    if (argTypes == null) return;
    // Writing starts after the receiver, at the same slot emitArrayLiteral reads from.
    int slot = getBaseSlot();

    for (int i = 0; i < argTypes.length; i++)
    {
      frame.emitOp(89);
      frame.pushInt(i);
      frame.emitOp(50);
      emitPush(argTypes[i], frame);

      frame.storeElement(slot, argTypes[i]);
      // emitPush has just recorded the parameter's kind, so isWide sets the step: a wide first
      // parameter at slot 1 puts the second at slot 3.
      slot += (isWide(kind, arrayDepth) ? 2 : 1);
    }
  }

  /**
   * Only calls of kind 0 with exactly one argument that is a VariableExpression are intercepted: a
   * name equal to currentName compiles as a constructor call and a second fixed name as a
   * new-array call; everything else goes to BaseCompiler.
   */
  @Override
  public void visit(CallExpression node)
    throws VerifyException
  {
    ArgumentList args = node.getArguments();
    if ((args != null) && (node.getKind() == 0))
    {
      Expression proc = args.getExpression();
      if ((proc instanceof VariableExpression))
      {
        if ((args.getNext() == null) && 
          (((VariableExpression)proc).getName().equals(currentName)))
        {
          visitConstructorCall(node);
          return;
        }if ((args.getNext() == null) && 
          (((VariableExpression)proc).getName().equals(decodeString(6359, -560))))
        {
          visitNewArray(node);
          return;
        }
      }
    }
    super.visit(node);
  }

  /**
   * Compiles the target, then either pushes a value of currentType through emitPush or converts
   * the result in place.
   */
  protected void visitConstructorCall(CallExpression node)
    throws VerifyException
  {
    node.getTarget().accept(this);
    // Kind 344, reference kinds and arrays go through emitPush, which accepts kind 344 only when
    // currentType is VOID.
    if ((kind == 344) || (isReferenceKind(kind)) || (arrayDepth > 0))
    {
      emitPush(currentType, frame);
    } else {
      if ((currentType instanceof ObjectType))
      {
        // Other values are converted from their kind to the code of currentType's sort, and the
        // kind field is updated to match, unlike in convert.
        int newKind = TypeSignatures.typeCodeOf(((ObjectType)currentType).getSort());
        convertKind(kind, newKind);
        kind = newKind;
        arrayDepth = 0;
        internalName = null;
      }
      else
      {
        // Any currentType other than an ObjectType makes this form fail.
        throw new VerifyException(decodeString(6337, 16367));
      }
    }
  }

  /**
   * Wraps the target's value in a new object of the ObjectType that source returns for its kind.
   * When the target yields a reference kind or an array, or source returns another type, nothing
   * more is emitted and the target's kind stays recorded.
   */
  protected void visitNewArray(CallExpression node)
    throws VerifyException
  {
    node.getTarget().accept(this);
    if ((!isReferenceKind(kind)) && (arrayDepth <= 0))
    {
      Type type = source.getType(kind, arrayDepth, internalName);
      if ((type instanceof ObjectType))
      {
        ObjectType otype = (ObjectType)type;
        String wrapperName = otype.getInternalName();

        // After the new object come op 89, then op 94 for a type of more than one dimension or op
        // 93 otherwise, then op 88, all before the constructor call.
        frame.newObject(wrapperName);
        frame.emitOp(89);
        if (otype.getDimensions() > 1) frame.emitOp(94); else {
          frame.emitOp(93);
        }
        frame.emitOp(88);
        // The constructor descriptor is the sort's text followed by a fixed suffix; the result is
        // recorded as a kind 307 value with a fixed internal name.
        frame.invokeConstructor(wrapperName, decodeString(6361, 20455), "" + otype.getSort() + decodeString(6342, 25134)); kind = 307;
        arrayDepth = 0;
        internalName = decodeString(6353, -8683);
      }
    }
  }

  /**
   * Member calls on a plain name have two special forms: the label name when a handler is set, and
   * a fixed name compiled by emitStaticCall. The label check runs first, so a label name equal to
   * the fixed name goes to the handler.
   */
  @Override
  public void visit(MemberExpression node)
    throws VerifyException
  {
    Expression target = node.getTarget();
    if ((target instanceof NameExpression))
    {
      String name = ((NameExpression)target).getName();
      if ((labelHandler != null) && (name.equals(labelName)))
      {
        labelHandler.handle(this, frame, (ArgumentList)node.getArguments());
        return;
      }
      if (name.equals(decodeString(6351, -28709)))
      {
        emitStaticCall((ArgumentList)node.getArguments());
        return;
      }
    }
    super.visit(node);
  }

  /**
   * Resolves its single argument, a dotted name, through source's lookup and emits a special call
   * using the first two lookup entries as owner and name, then a static call on a fixed target.
   * The result is recorded as kind 324 with no array depth.
   */
  protected void emitStaticCall(ArgumentList args)
    throws VerifyException
  {
    StringBuffer typeName = new StringBuffer();
    // Zero arguments or more than one are rejected before any name is built.
    if ((args == null) || (args.getNext() != null)) {
      throw new VerifyException(decodeString(6341, 10854));
    }
    appendName(typeName, args.getExpression());
    
    String qualifiedName = typeName.toString();
    // A null lookup result means the name is unknown and fails with the name in the message.
    Object[] strings = source.getLookup().lookup(qualifiedName);
    if (strings == null) {
      throw new VerifyException(decodeString(6336, -18191) + qualifiedName);
    }
    
    frame.invokeSpecial((String)strings[0], (String)strings[1], decodeString(6352, -7421));
    frame.invokeStatic(decodeString(6395, -12434), decodeString(6398, -24415), decodeString(6346, 17598));
    
    kind = 324;
    arrayDepth = 0;
    internalName = null;
  }

  /**
   * Builds the dotted text in source order by recursing into both sides of each DotExpression with
   * operator 46, so a, b and c give a.b.c whether the dots nest left or right. Any other
   * expression, including a DotExpression with another operator, fails.
   */
  private static void appendName(StringBuffer sb, Expression exp)
    throws VerifyException
  {
    if ((exp instanceof VariableExpression))
    {
      sb.append(((VariableExpression)exp).getName());
    }
    else
    {
      if ((exp instanceof DotExpression))
      {
        DotExpression dot = (DotExpression)exp;
        if (dot.getOperator() == 46)
        {
          appendName(sb, dot.getLeft());
          sb.append('.');
          appendName(sb, dot.getRight());
          return;
        }
      }

      throw new VerifyException(decodeString(6338, -22220));
    }
  }

  public boolean isListName(ArgumentList args)
  {
    // True only when a parameter list exists and the arguments are exactly one NameExpression
    // equal to listName.
    if ((argTypes == null) || (args == null)) return false;
    if (args.getNext() != null) return false;
    Expression exp = args.getExpression();
    if (!(exp instanceof NameExpression)) return false;
    if (!((NameExpression)exp).getName().equals(listName)) return false;
    return true;
  }

  /**
   * Counts the entries collectSlots will fill: one per argument, except that the list name expands
   * to one per parameter type, or none when argTypes is null. For arguments x, list, y with three
   * parameter types the count is 5. Entries are counted, not local slots, so a wide parameter
   * still counts one.
   */
  @Override
  public int countListSlots(ArgumentList args)
  {
    int slots = 0;
    String listName = this.listName;

    for (; args != null; args = args.getNext())
    {
      Expression exp = args.getExpression();
      if (((exp instanceof NameExpression)) && 
        (((NameExpression)exp).getName().equals(listName))) {
        if (argTypes != null) slots += argTypes.length;
      } else
        slots++;
    }
    return slots;
  }

  /**
   * Compiles the arguments in order and records each result's kind, array depth and internal name
   * at the next index of the three arrays, which must hold at least countListSlots(args) entries.
   */
  @Override
  public void collectSlots(ArgumentList args, int[] kinds, int[] arrays, String[] names)
    throws VerifyException
  {
    Type[] argTypes = this.argTypes;
    String listName = this.listName;

    int index = 0;
    for (; args != null; args = args.getNext())
    {
      Expression exp = args.getExpression();
      if (((exp instanceof NameExpression)) && 
        (((NameExpression)exp).getName().equals(listName)))
      {
        // With no parameter list the list name adds nothing, matching countListSlots.
        if (argTypes == null) continue;
        // Each parameter is loaded from its local starting after the receiver; emitLoad returns
        // the width, so the slots follow the layout declareParameters gave them.
        int slot = getBaseSlot();
        for (int j = 0; j < argTypes.length; j++)
        {
          Type type = argTypes[j];
          slot += this.frame.emitLoad(slot, type);
          recordType(type);
          kinds[index] = this.kind;
          arrays[index] = this.arrayDepth;
          names[index] = this.internalName;
          index++;
        }
      } else {
        exp.accept(this);
        kinds[index] = this.kind;
        arrays[index] = this.arrayDepth;
        names[index] = this.internalName;
        index++;
      }
    }
  }

  /**
   * Compiles a call: target first, then every argument with the list name expanded, then the
   * invoke. The recording arrays are sized by countListSlots so collectSlots stays within them;
   * pushLocalRef records the result from the descriptor and finishUninitialized completes a kind
   * 344 result.
   */
  void emitCallWithArgs(Expression target, int methodRef, String methodDescriptor, ArgumentList args)
    throws VerifyException
  {
    target.accept(this);

    int count = countListSlots(args);
    collectSlots(args, new int[count], new int[count], new String[count]);

    frame.emitInvoke(methodRef, methodDescriptor);

    pushLocalRef(methodDescriptor, false, false);
    finishUninitialized();
  }

  @Override
  protected void visit(ExpressionStatement node)
    throws VerifyException
  {
    // In a method whose currentType is VOID the expression is compiled here for its effects and
    // its value dropped, and super.compileValue then gets null; otherwise the expression passes to
    // super.compileValue unchanged.
    Expression exp = node.getExpression();
    if ((exp != null) && (this.currentType == Type.VOID))
    {
      compileExpression(exp);

      // discard the value left on the stack
      if (isWide(kind, arrayDepth))
        frame.emitOp(88);
      else if (kind != 344) {
        // Kind 344 is skipped, so no op is emitted for it.
        frame.emitOp(87);
      }
      // Clearing exp keeps super.compileValue from compiling the expression a second time.
      exp = null;
    }
    super.compileValue(exp);
  }

  /**
   * Records return type, name and descriptor, then, unless descriptor is null, registers a local
   * keyed by the descriptor string with the return type at the current codeSize. With codeSize 3
   * and a wide type it reserves 5 and returns 3; a null descriptor returns -1 and reserves
   * nothing.
   */
  public int declareMethod(Type returnType, String name, String descriptor, LocalVariables locals)
    throws VerifyException
  {
    currentType = returnType;
    currentName = name;
    currentDesc = descriptor;
    if (descriptor == null) return -1;
    int slots = codeSize();
    reserve(slots + addParameter(returnType, descriptor, slots, locals));
    return slots;
  }
  
  public void setPendingValue(Type value) { pendingValue = value; }

  /**
   * Assumes a receiver exactly when staticFlag is false, starts at slot 0 and takes the receiver
   * descriptor from getReceiverName.
   */
  public int declareParameters(Type[] types, boolean staticFlag, String prefix, String currentClass, String currentListName, LocalVariables locals)
      throws VerifyException
    {
      return declareParameters(types, staticFlag, prefix, currentClass, currentListName, !staticFlag, 0, getReceiverName(), locals);
    }

  /**
   * Stores the parameter state the other methods read and registers the receiver and each
   * parameter as locals. The receiver is named by prefix and takes baseSlot; parameters are named
   * prefix1, prefix2 and so on. With prefix p, a receiver, baseSlot 0 and types int then one wide
   * type, p gets slot 0, p1 slot 1, p2 slot 2, and 4 is returned. types must be non-null since its
   * length is read.
   */
  public int declareParameters(Type[] types, boolean staticFlag, String prefix, String currentClass, String currentListName, boolean hasReceiver, int baseSlot, String receiverDescriptor, LocalVariables locals)
    throws VerifyException
  {
    argTypes = types;
    this.locals = locals;
    className = currentClass;
    listName = currentListName;

    this.baseSlot = baseSlot;
    this.hasReceiver = hasReceiver;
    // A null receiver descriptor keeps the descriptor from an earlier call.
    if (receiverDescriptor != null)
    {
      descriptor = TypeSignatures.toDescriptor(receiverDescriptor);
    }

    isStatic = staticFlag;

    int slot = baseSlot;
    if (hasReceiver)
    {
      // String concatenation turns a null prefix into the text null.
      String name = prefix + "";
      LocalVariable receiver = new LocalVariable(307, TypeSignatures.toInternalName(receiverDescriptor), 0, slot++, new VariableExpression(name));

      locals.put(name, receiver);
    }

    for (int i = 0; i < types.length; i++)
    {
      slot += addParameter(types[i], prefix + (i + 1), slot, locals);
    }

    // The reserved size is raised only when it is below the next free slot, never lowered.
    if (codeSize() < slot) reserve(slot);
    return slot;
  }

  public int declareParameter(Type type, String name, LocalVariables locals)
    throws VerifyException
  {
    // Registers one named local at the current codeSize and reserves its width; returns that slot,
    // or -1 with no changes when name is null.
    if (name == null) return -1;
    int slots = codeSize();
    reserve(slots + addParameter(type, name, slots, locals));
    return slots;
  }

  private int addParameter(Type type, String name, int slot, LocalVariables locals)
    throws VerifyException
  {
    // Records the type into kind, arrayDepth and internalName, builds the LocalVariable from them
    // and returns its width, 2 for wide kinds and 1 otherwise. The kind state is left describing
    // this parameter afterwards.
    if (type == Type.VOID)
    {
      // VOID is stored as a kind 307 value with a fixed internal name, the same state
      // finishUninitialized produces.
      kind = 307;
      arrayDepth = 0;
      internalName = decodeString(6393, -1852);
    }
    else
    {
      recordType(type);
    }
    LocalVariable lvar = new LocalVariable(kind, internalName, arrayDepth, slot, new VariableExpression(name));

    this.locals = locals;
    locals.put(name, lvar);

    return isWide(kind, arrayDepth) ? 2 : 1;
  }

  public void addLocal(String typeDesc, String name, int slot, LocalVariables locals)
    throws VerifyException
  {
    // Reads a type descriptor string: leading '[' characters give the array depth and the next
    // character gives the kind through typeCodeOf. typeDesc needs a character after the brackets,
    // or charAt throws.
    int j = 0;
    int count = 0;
    char ch;
    while ((ch = typeDesc.charAt(j++)) == '[') count++;
    int kind = TypeSignatures.typeCodeOf(ch);
    String internalName = null;
    // For kind 307 the internal name lies between the character after the brackets and the last
    // character: [[Lfoo/Bar; has count 2, so substring(3, length - 1) gives foo/Bar.
    if (kind == 307) {
      if (count == 0)
        internalName = typeDesc.substring(1, typeDesc.length() - 1);
      else
        internalName = typeDesc.substring(count + 1, typeDesc.length() - 1);
    }
    LocalVariable lvar = new LocalVariable(kind, internalName, count, slot, new VariableExpression(name));

    this.locals = locals;
    locals.put(name, lvar);
  }

  public static int emitArrayLiteral(FrameState frame, Type[] types, int slot)
  {
    // Builds an array from consecutive locals starting at slot: object types are wrapped by
    // constructing their internal class from the loaded value, others are loaded with loadLocal,
    // and op 83 stores each element. Returns 1 for null types and 8 otherwise; visitName ignores
    // the result.
    if (types == null)
    {
      frame.pushInt(0);
      frame.newArray(decodeString(6397, -19572));

      return 1;
    }

    // One one-element array, refilled per element, serves as the constructor's parameter list.
    Type[] paramTypes = new Type[1];
    int count = types.length;

    frame.pushInt(count);
    frame.newArray(decodeString(6399, 26704));

    for (int i = 0; i < count; i++)
    {
      frame.emitOp(89);
      frame.pushInt(i);

      if (types[i].isObject())
      {
        ObjectType objType = (ObjectType)types[i];
        String className = objType.getInternalName();

        frame.newObject(className);
        frame.emitOp(89);

        // Object elements advance by the width emitLoad reports, others by exactly one slot.
        slot += frame.emitLoad(slot, objType);

        paramTypes[0] = objType;
        frame.invokeConstructor(className, decodeString(6350, 207), TypeDescriptors.getMethodDescriptor(Type.VOID, paramTypes));
      }
      else
      {
        frame.loadLocal(slot);
        slot++;
      }
      frame.emitOp(83);
    }

    return 8;
  }

  protected void emitPush(Type type, FrameState frame)
    throws VerifyException
  {
    // VOID only completes a pending kind 344 value; for any other type an already recorded kind
    // 344 is an error naming currentName.
    if (type == Type.VOID)
    {
      finishUninitialized();
      return;
    }

    if (kind == 344)
    {
      throw new VerifyException(decodeString(6363, -4572) + currentName);
    }

    if ((type instanceof ObjectType))
    {
      ObjectType otype = (ObjectType)type;
      String wrapperClass = otype.getInternalName();

      // ObjectType values are produced by a static method of the type's own internal class, called
      // with the type's name and descriptor after pushClass.
      frame.pushClass(wrapperClass);
      frame.invokeStatic(wrapperClass, otype.getName(), otype.getDescriptor());

      recordType(type);
    }
    else
    {
      frame.pushType(type);

      recordType(type);
    }
  }

  public void recordType(Type type)
    throws VerifyException
  {
    // Starts the type walk at depth 0, so callers get kind, arrayDepth and internalName describing
    // type.
    recordType(type, 0);
  }

  private void recordType(Type type, int depth)
    throws VerifyException
  {
    // Arrays recurse on their component with depth raised by one, so a two-dimensional array of an
    // object type ends with depth 2 and the kind of that type's sort. Object types get the sort's
    // code and no internal name; any other type becomes kind 307 with its class name as internal
    // name.
    if (type.isObject())
    {
      kind = TypeSignatures.typeCodeOf(((ObjectType)type).getSort());
      arrayDepth = depth;
      internalName = null;
    }
    else if (type.isArray())
    {
      try
      {
        recordType(type.getComponentType(), depth + 1);
      } catch (ByteCodeException ex) {
        // A component type that cannot be read becomes a VerifyException naming the array class.
        throw new VerifyException(decodeString(6349, -17701) + type.getClassName());
      }
    }
    else
    {
      kind = 307;
      arrayDepth = depth;
      internalName = TypeSignatures.toInternalName(type.getClassName());
    }
  }

  @Override
  void convertResult()
    throws VerifyException
  {
    // Converts the current value to currentType only when declareMethod has set one.
    if (currentType != null) convert(currentType);
  }

  public void convert(Type type)
    throws VerifyException
  {
    // Converts a non-array, non-reference value from its kind to the code of an ObjectType's sort;
    // the kind field stays as it was. Any other target type fails.
    if (arrayDepth != 0) return;
    if (isReferenceKind(kind)) return;
    if ((type instanceof ObjectType))
    {
      ObjectType otype = (ObjectType)type;
      int newKind = TypeSignatures.typeCodeOf(otype.getSort());
      convertKind(kind, newKind);
    }
    else
    {
      throw new VerifyException(decodeString(6364, -21744));
    }
  }

  /**
   * Set by declareMethod; currentName also selects the constructor form in visit(CallExpression).
   * currentType stays null until then, because the constructor argument of that name goes only to
   * the superclass and the handler.
   */
  String currentName = null;
  Type currentType = null;
  private String currentDesc = null;

  /**
   * Public constants filled during class initialization by decodeString.
   */
  public static final String STRING_A;

  public static final String STRING_B;

  public static final String STRING_C;

  public static final String STRING_D;

  public static final String STRING_E;

  /**
   * Set together by setLabelHandler.
   */
  String labelName = null;
  LabelHandler labelHandler = null;

  /**
   * Both tables have 41 entries indexed by the slot decodeString computes: encodedStrings holds
   * masked entries from the static initializer and decodedStrings caches results.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Decodes an entry of the string table on first use and caches it.
  private static String decodeString(int value, int seed)
  {
    // The slot is value XOR 0x18D9 kept to 16 bits, so 6362 gives 3; only values giving 0 to 40
    // index the tables.
    int slot = (value ^ 0x18D9) & 0xFFFF;
    // An empty table entry yields an empty string and nothing is cached.
    if (encodedStrings[slot] == null) return "";

    if (decodedStrings[slot] == null)
    {
      char[] chars = encodedStrings[slot].toCharArray();

      int scale = 0;

      // The low byte of the first character picks a scale from a fixed table covering all 256 byte
      // values; low byte 0 gives 47.
      switch (chars[0] & 0xFF) {
      case 0:
        scale = 47;
        break;
      case 1:
        scale = 202;
        break;
      case 2:
        scale = 159;
        break;
      case 3:
        scale = 227;
        break;
      case 4:
        scale = 63;
        break;
      case 5:
        scale = 3;
        break;
      case 6:
        scale = 153;
        break;
      case 7:
        scale = 157;
        break;
      case 8:
        scale = 140;
        break;
      case 9:
        scale = 17;
        break;
      case 10:
        scale = 176;
        break;
      case 11:
        scale = 91;
        break;
      case 12:
        scale = 175;
        break;
      case 13:
        scale = 211;
        break;
      case 14:
        scale = 219;
        break;
      case 15:
        scale = 33;
        break;
      case 16:
        scale = 252;
        break;
      case 17:
        scale = 239;
        break;
      case 18:
        scale = 103;
        break;
      case 19:
        scale = 38;
        break;
      case 20:
        scale = 241;
        break;
      case 21:
        scale = 71;
        break;
      case 22:
        scale = 162;
        break;
      case 23:
        scale = 76;
        break;
      case 24:
        scale = 24;
        break;
      case 25:
        scale = 50;
        break;
      case 26:
        scale = 40;
        break;
      case 27:
        scale = 5;
        break;
      case 28:
        scale = 152;
        break;
      case 29:
        scale = 80;
        break;
      case 30:
        scale = 92;
        break;
      case 31:
        scale = 9;
        break;
      case 32:
        scale = 88;
        break;
      case 33:
        scale = 244;
        break;
      case 34:
        scale = 231;
        break;
      case 35:
        scale = 255;
        break;
      case 36:
        scale = 150;
        break;
      case 37:
        scale = 136;
        break;
      case 38:
        scale = 51;
        break;
      case 39:
        scale = 56;
        break;
      case 40:
        scale = 94;
        break;
      case 41:
        scale = 27;
        break;
      case 42:
        scale = 230;
        break;
      case 43:
        scale = 12;
        break;
      case 44:
        scale = 199;
        break;
      case 45:
        scale = 35;
        break;
      case 46:
        scale = 167;
        break;
      case 47:
        scale = 183;
        break;
      case 48:
        scale = 147;
        break;
      case 49:
        scale = 172;
        break;
      case 50:
        scale = 217;
        break;
      case 51:
        scale = 187;
        break;
      case 52:
        scale = 30;
        break;
      case 53:
        scale = 149;
        break;
      case 54:
        scale = 184;
        break;
      case 55:
        scale = 37;
        break;
      case 56:
        scale = 233;
        break;
      case 57:
        scale = 192;
        break;
      case 58:
        scale = 126;
        break;
      case 59:
        scale = 53;
        break;
      case 60:
        scale = 134;
        break;
      case 61:
        scale = 18;
        break;
      case 62:
        scale = 145;
        break;
      case 63:
        scale = 220;
        break;
      case 64:
        scale = 166;
        break;
      case 65:
        scale = 0;
        break;
      case 66:
        scale = 39;
        break;
      case 67:
        scale = 1;
        break;
      case 68:
        scale = 206;
        break;
      case 69:
        scale = 242;
        break;
      case 70:
        scale = 121;
        break;
      case 71:
        scale = 74;
        break;
      case 72:
        scale = 82;
        break;
      case 73:
        scale = 251;
        break;
      case 74:
        scale = 221;
        break;
      case 75:
        scale = 14;
        break;
      case 76:
        scale = 237;
        break;
      case 77:
        scale = 89;
        break;
      case 78:
        scale = 109;
        break;
      case 79:
        scale = 193;
        break;
      case 80:
        scale = 66;
        break;
      case 81:
        scale = 131;
        break;
      case 82:
        scale = 225;
        break;
      case 83:
        scale = 122;
        break;
      case 84:
        scale = 8;
        break;
      case 85:
        scale = 138;
        break;
      case 86:
        scale = 216;
        break;
      case 87:
        scale = 20;
        break;
      case 88:
        scale = 243;
        break;
      case 89:
        scale = 194;
        break;
      case 90:
        scale = 182;
        break;
      case 91:
        scale = 15;
        break;
      case 92:
        scale = 99;
        break;
      case 93:
        scale = 97;
        break;
      case 94:
        scale = 95;
        break;
      case 95:
        scale = 108;
        break;
      case 96:
        scale = 52;
        break;
      case 97:
        scale = 164;
        break;
      case 98:
        scale = 163;
        break;
      case 99:
        scale = 181;
        break;
      case 100:
        scale = 177;
        break;
      case 101:
        scale = 143;
        break;
      case 102:
        scale = 118;
        break;
      case 103:
        scale = 238;
        break;
      case 104:
        scale = 96;
        break;
      case 105:
        scale = 67;
        break;
      case 106:
        scale = 154;
        break;
      case 107:
        scale = 254;
        break;
      case 108:
        scale = 204;
        break;
      case 109:
        scale = 73;
        break;
      case 110:
        scale = 78;
        break;
      case 111:
        scale = 113;
        break;
      case 112:
        scale = 205;
        break;
      case 113:
        scale = 186;
        break;
      case 114:
        scale = 57;
        break;
      case 115:
        scale = 104;
        break;
      case 116:
        scale = 114;
        break;
      case 117:
        scale = 32;
        break;
      case 118:
        scale = 16;
        break;
      case 119:
        scale = 125;
        break;
      case 120:
        scale = 119;
        break;
      case 121:
        scale = 87;
        break;
      case 122:
        scale = 23;
        break;
      case 123:
        scale = 250;
        break;
      case 124:
        scale = 234;
        break;
      case 125:
        scale = 111;
        break;
      case 126:
        scale = 213;
        break;
      case 127:
        scale = 160;
        break;
      case 128:
        scale = 69;
        break;
      case 129:
        scale = 209;
        break;
      case 130:
        scale = 173;
        break;
      case 131:
        scale = 62;
        break;
      case 132:
        scale = 93;
        break;
      case 133:
        scale = 116;
        break;
      case 134:
        scale = 130;
        break;
      case 135:
        scale = 180;
        break;
      case 136:
        scale = 161;
        break;
      case 137:
        scale = 165;
        break;
      case 138:
        scale = 112;
        break;
      case 139:
        scale = 48;
        break;
      case 140:
        scale = 49;
        break;
      case 141:
        scale = 210;
        break;
      case 142:
        scale = 105;
        break;
      case 143:
        scale = 224;
        break;
      case 144:
        scale = 146;
        break;
      case 145:
        scale = 41;
        break;
      case 146:
        scale = 55;
        break;
      case 147:
        scale = 79;
        break;
      case 148:
        scale = 58;
        break;
      case 149:
        scale = 223;
        break;
      case 150:
        scale = 64;
        break;
      case 151:
        scale = 86;
        break;
      case 152:
        scale = 169;
        break;
      case 153:
        scale = 195;
        break;
      case 154:
        scale = 178;
        break;
      case 155:
        scale = 214;
        break;
      case 156:
        scale = 168;
        break;
      case 157:
        scale = 215;
        break;
      case 158:
        scale = 228;
        break;
      case 159:
        scale = 28;
        break;
      case 160:
        scale = 60;
        break;
      case 161:
        scale = 155;
        break;
      case 162:
        scale = 21;
        break;
      case 163:
        scale = 198;
        break;
      case 164:
        scale = 124;
        break;
      case 165:
        scale = 54;
        break;
      case 166:
        scale = 25;
        break;
      case 167:
        scale = 45;
        break;
      case 168:
        scale = 191;
        break;
      case 169:
        scale = 98;
        break;
      case 170:
        scale = 253;
        break;
      case 171:
        scale = 235;
        break;
      case 172:
        scale = 128;
        break;
      case 173:
        scale = 170;
        break;
      case 174:
        scale = 83;
        break;
      case 175:
        scale = 42;
        break;
      case 176:
        scale = 7;
        break;
      case 177:
        scale = 171;
        break;
      case 178:
        scale = 65;
        break;
      case 179:
        scale = 129;
        break;
      case 180:
        scale = 229;
        break;
      case 181:
        scale = 85;
        break;
      case 182:
        scale = 232;
        break;
      case 183:
        scale = 200;
        break;
      case 184:
        scale = 106;
        break;
      case 185:
        scale = 75;
        break;
      case 186:
        scale = 142;
        break;
      case 187:
        scale = 236;
        break;
      case 188:
        scale = 31;
        break;
      case 189:
        scale = 34;
        break;
      case 190:
        scale = 135;
        break;
      case 191:
        scale = 185;
        break;
      case 192:
        scale = 61;
        break;
      case 193:
        scale = 6;
        break;
      case 194:
        scale = 179;
        break;
      case 195:
        scale = 151;
        break;
      case 196:
        scale = 107;
        break;
      case 197:
        scale = 11;
        break;
      case 198:
        scale = 90;
        break;
      case 199:
        scale = 36;
        break;
      case 200:
        scale = 188;
        break;
      case 201:
        scale = 247;
        break;
      case 202:
        scale = 26;
        break;
      case 203:
        scale = 127;
        break;
      case 204:
        scale = 29;
        break;
      case 205:
        scale = 120;
        break;
      case 206:
        scale = 196;
        break;
      case 207:
        scale = 100;
        break;
      case 208:
        scale = 10;
        break;
      case 209:
        scale = 218;
        break;
      case 210:
        scale = 197;
        break;
      case 211:
        scale = 174;
        break;
      case 212:
        scale = 43;
        break;
      case 213:
        scale = 144;
        break;
      case 214:
        scale = 222;
        break;
      case 215:
        scale = 110;
        break;
      case 216:
        scale = 137;
        break;
      case 217:
        scale = 201;
        break;
      case 218:
        scale = 72;
        break;
      case 219:
        scale = 158;
        break;
      case 220:
        scale = 81;
        break;
      case 221:
        scale = 59;
        break;
      case 222:
        scale = 148;
        break;
      case 223:
        scale = 189;
        break;
      case 224:
        scale = 208;
        break;
      case 225:
        scale = 4;
        break;
      case 226:
        scale = 245;
        break;
      case 227:
        scale = 132;
        break;
      case 228:
        scale = 203;
        break;
      case 229:
        scale = 84;
        break;
      case 230:
        scale = 133;
        break;
      case 231:
        scale = 19;
        break;
      case 232:
        scale = 249;
        break;
      case 233:
        scale = 46;
        break;
      case 234:
        scale = 2;
        break;
      case 235:
        scale = 212;
        break;
      case 236:
        scale = 246;
        break;
      case 237:
        scale = 68;
        break;
      case 238:
        scale = 248;
        break;
      case 239:
        scale = 22;
        break;
      case 240:
        scale = 77;
        break;
      case 241:
        scale = 139;
        break;
      case 242:
        scale = 102;
        break;
      case 243:
        scale = 70;
        break;
      case 244:
        scale = 141;
        break;
      case 245:
        scale = 156;
        break;
      case 246:
        scale = 101;
        break;
      case 247:
        scale = 226;
        break;
      case 248:
        scale = 207;
        break;
      case 249:
        scale = 44;
        break;
      case 250:
        scale = 13;
        break;
      case 251:
        scale = 115;
        break;
      case 252:
        scale = 240;
        break;
      case 253:
        scale = 117;
        break;
      case 254:
        scale = 190;
        break;
      default:
        scale = 123;
        break;
      }
      // Two starting keys come from the seed's low byte and its second byte, each minus the scale
      // and wrapped into 0 to 255: seed 5099 is 0x13EB, so with scale 47 the keys are 235 - 47 =
      // 188 and 19 - 47 + 256 = 228.
      int keyByte1 = scale;
      int keyByte0 = (seed & 0xFF) - keyByte1;
      if (keyByte0 < 0) keyByte0 += 256;
      int keyByte3 = ((seed & 0xFFFF) >>> 8) - keyByte1;
      if (keyByte3 < 0) keyByte3 += 256;

      // Even positions use the first key and odd positions the second. After each character its
      // key is rotated right by 3 within 8 bits and XORed with the character just produced, so 188
      // becomes 151 before the XOR, and each result depends on every earlier one of the same
      // parity.
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          int pos = i;chars[pos] = 
            ((char)(chars[pos] ^ keyByte0));
          keyByte0 = ((keyByte0 >>> 3 | keyByte0 << 5) ^ chars[i]) & 0xFF;
        }
        else
        {
          int pos = i;chars[pos] = 
            ((char)(chars[pos] ^ keyByte3));
          keyByte3 = ((keyByte3 >>> 3 | keyByte3 << 5) ^ chars[i]) & 0xFF;
        }
      }

      // The cache plus interning means each slot is worked out once and later calls return the
      // same instance.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Fills the string table from two blocks of length-prefixed entries, each masked with its own key.
  static {
    // Each block is a run of parts: the first part's length is fixed, 6 in the first block and 5
    // in the second, and every later part is preceded by one character holding its length.
    String[] table = new String[41];
    int index = 0;

    String data = "";
    int length = data.length();
    int partLength = 6;
    int lastPos = -1;
    int key = 93;
    boolean firstBlock = true;
    while (length > 0)
    {
      // Stepping one character before each read skips the length character; starting at -1 makes
      // the first part begin at 0, so a part of 6 fills positions 0 to 5, its successor's length
      // sits at 6 and that part starts at 7.
      lastPos++;
      char[] arr = data.substring(lastPos, lastPos + partLength).toCharArray();

      int i = 0;
      do
      {
        int mask;
        // The mask cycles through seven fixed values by position, and each character is XORed with
        // key XOR mask; with key 93 at position 0 that is 93 XOR 68 = 25.
        switch (i % 7) {
        case 0:
          mask = 68;
          break;
        case 1:
          mask = 109;
          break;
        case 2:
          mask = 90;
          break;
        case 3:
          mask = 122;
          break;
        case 4:
          mask = 113;
          break;
        case 5:
          mask = 61;
          break;
        default:
          mask = 20;
          break;
        }
        arr[i] = (char) (arr[i] ^ (key ^ mask));
        i++;
      } while (i < arr.length);

      table[(index++)] = new String(arr).intern();
      lastPos += partLength;
      // Remaining data means the next character gives the following part's length; the end of the
      // first block starts the second with its own key and first length, and the end of the second
      // stops the loop.
      if (lastPos < length)
      {
        partLength = data.charAt(lastPos);
        continue;
      }
      if (!firstBlock) break;

      data = "";
      length = data.length();
      partLength = 5;
      lastPos = -1;
      key = 10;
      firstBlock = false;
    }

    // Both tables must be assigned before the constants below call decodeString, which reads them.
    encodedStrings = table;
    decodedStrings = new String[41];

    STRING_D = decodeString(6362, 5099);

    STRING_C = decodeString(6366, -22036);

    STRING_A = decodeString(6396, 1893);

    STRING_B = decodeString(6343, -16811);

    STRING_E = decodeString(6354, 7349);
  }
}
