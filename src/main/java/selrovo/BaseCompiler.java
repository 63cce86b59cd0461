/*
 * Compiles a small expression tree into bytecode on a FrameState, acting as the tree's visitor.
 * After each expression is compiled, kind, arrayDepth and internalName describe its value, and
 * later steps read them to choose typed opcodes, conversions and method lookups. Local names
 * resolve to a slot and type through locals. Class and method names resolve through the
 * TypeHandler, which must be set before casts or calls are compiled. At the public entry points a
 * VerifyException is rethrown as NameTable with the same message.
 */
package selrovo;

public class BaseCompiler extends Visitor {
    /**
     * The type of the value most recently compiled, given as a numeric kind code. arrayDepth
     * counts its array dimensions, and internalName names its class for class types and is null
     * otherwise.
     */
    int kind;
    int arrayDepth;
    String internalName;
    FrameState frame;
    ClassData source;
    boolean isStatic;
    Type owner;
    TypeHandler handler;
    LocalVariables locals = new LocalVariables();
    int maxLocals;

    public BaseCompiler(FrameState frame, Type owner, ClassData source) {
        this.frame = frame;
        this.owner = owner;
        this.source = source;
    }

    void setHandler(TypeHandler handler) {
        this.handler = handler;
    }

    /**
     * Dispatches on the node's class. Any other expression class emits nothing and leaves the
     * result type unchanged.
     */
    public void visitExpression(Expression expression) throws NameTable {
        try {
            if (expression instanceof NameExpression)
                visitName((NameExpression) expression);
            else if (expression instanceof DotExpression) {
                DotExpression dot = (DotExpression) expression;
                visitOperation(dot, dot.getOperator(), dot.getLeft(), dot.getRight(), dot.uses);
            } else if (expression instanceof CallExpression)
                visit((CallExpression) expression);
            else if (expression instanceof MemberExpression)
                visit((MemberExpression) expression);
            else if (expression instanceof ExpressionStatement)
                visit((ExpressionStatement) expression);
        } catch (NameTable e) {
            throw e;
        } catch (VerifyException e) {
            throw new NameTable(e.getMessage());
        }
    }

    private void setType(int kind, int arrayDepth, String internalName) {
        this.kind = kind;
        this.arrayDepth = arrayDepth;
        this.internalName = internalName;
    }

    /**
     * Picks a member of the typed opcode families: 21 + offset gives iload through aload, 54 +
     * offset gives istore through astore, and 172 + offset gives ireturn through areturn. Arrays
     * and kinds 307 and 412 take the reference form 4, and unlisted kinds take form 0.
     */
    private static int typeOffset(int kind, int arrayDepth) {
        if (arrayDepth > 0 || kind == 307 || kind == 412)
            return 4;
        return kind == 326 ? 1 : kind == 317 ? 2 : kind == 312 ? 3 : 0;
    }

    private LocalVariable local(String name) throws VerifyException {
        LocalVariable local = (LocalVariable) locals.get(name);
        if (local == null)
            throw new VerifyException(name);
        return local;
    }

    public void visitName(NameExpression node) throws VerifyException {
        LocalVariable local = local(node.getName());
        frame.emitLocal(21 + typeOffset(local.kind, local.arrayDepth), local.slot, isWide(local.kind, local.arrayDepth) ? 2 : 1);
        setType(local.kind, local.arrayDepth, local.internalName);
    }

    protected void visitOperation(DotExpression exp, int operator, Expression left, Expression right, boolean uses)
        throws VerifyException {
        // Only operator 61 with a plain variable on its left is compiled. Any other operator fails
        // with its number as the message.
        if (operator != 61 || !(left instanceof VariableExpression))
            throw new VerifyException(String.valueOf(operator));
        LocalVariable local = local(((VariableExpression) left).getName());
        compileExpression(right);
        if (!isReferenceKind(local.kind) && local.arrayDepth == 0)
            convertKind(kind, local.kind);
        boolean wide = isWide(local.kind, local.arrayDepth);
        // When the assignment's value is used, it is duplicated first (dup2 for wide values, dup
        // otherwise), so a copy stays on the stack after the store.
        if (uses)
            frame.emitOp(wide ? 92 : 89);
        frame.emitLocal(54 + typeOffset(local.kind, local.arrayDepth), local.slot, wide ? -2 : -1);
        // An unused assignment leaves nothing on the stack. Its kind becomes 344, which
        // compileValue answers with a bare return (177).
        setType(uses ? local.kind : 344, local.arrayDepth, local.internalName);
    }

    public void visit(CallExpression node) throws VerifyException {
        StringBuffer name = new StringBuffer();
        // The arguments are joined with dots into a type name, so a, b and c give a.b.c. Each
        // argument must be a VariableExpression.
        for (ArgumentList args = node.getArguments(); args != null; args = args.getNext()) {
            if (name.length() > 0)
                name.append('.');
            name.append(((VariableExpression) args.getExpression()).getName());
        }
        compileExpression(node.getTarget());
        ObjectType primitive = ClassData.primitive(name.toString());
        // A primitive name with kind 0 only converts the target's value to that primitive. It
        // returns before anything is pushed through pushType.
        if (primitive != null && node.getKind() == 0) {
            int code = TypeSignatures.typeCodeOf(primitive.getSort());
            convertKind(kind, code);
            return;
        }
        if (primitive != null)
            setType(TypeSignatures.typeCodeOf(primitive.getSort()), node.getKind(), null);
        else {
            Module type = handler.resolver.lookupClass(name.toString(), false);
            setType(307, node.getKind(), TypeSignatures.toInternalName(type.getName()));
        }
        frame.pushType(source.getType(kind, arrayDepth, internalName));
    }

    public void visit(MemberExpression node) throws VerifyException {
        Expression target = node.getTarget();
        String className = owner.getName();
        boolean receiver = false;
        // A dotted target names a receiver. It is compiled first, and its static type picks the
        // class searched for the method.
        if (target instanceof DotExpression) {
            compileExpression(((DotExpression) target).getLeft());
            className = TypeSignatures.toInternalName(internalName).replace('/', '.');
            target = ((DotExpression) target).getRight();
            receiver = true;
        }
        String name = ((VariableExpression) target).getName();
        ArgumentList args = (ArgumentList) node.getArguments();
        int count = countListSlots(args);
        // The code size after the receiver and before the arguments, kept so that a pop can be
        // inserted at this point later.
        int mark = frame.code.size();
        int[] kinds = new int[count];
        int[] arrays = new int[count];
        String[] names = new String[count];
        collectSlots(args, kinds, arrays, names);
        ClassMember member = handler.findMethod(className, name, kinds, arrays, names);
        String descriptor = member.info.getDescriptor();
        // Public static methods use invokestatic (184), methods whose owner is an interface use
        // invokeinterface (185), and all others use invokevirtual (182).
        int op = member.isPublicStatic() ? 184
            : Flags.isInterface(member.owner.getAccessFlags()) ? 185 : 182;
        if (!receiver && op != 184)
            throw new VerifyException(name);
        // A receiver given for a static method is discarded by rebuilding the code with a pop (87)
        // between the receiver and the arguments.
        if (receiver && op == 184) {
            byte[] code = frame.getCode();
            frame.code.reset();
            frame.code.write(code, 0, mark);
            frame.emitOp(87);
            frame.code.write(code, mark, code.length - mark);
        }
        frame.invokeMethod(op, TypeSignatures.toInternalName(member.owner.getName()), name, descriptor);
        pushLocalRef(descriptor, false, false);
    }

    protected void visit(ExpressionStatement node) throws VerifyException {
        compileValue(node.getExpression());
    }

    void compileValue(Expression exp) throws VerifyException {
        if (exp == null) {
            frame.emitOp(177);
            return;
        }
        compileExpression(exp);
        convertResult();
        // Ends with the return opcode that matches the value's kind, or a plain return (177) for
        // kind 344. A null expression also gives a plain return.
        frame.emitOp(kind == 344 ? 177 : 172 + typeOffset(kind, arrayDepth));
    }

    void convertResult() throws VerifyException {
    }

    public void accept(LongConstant constant) {
        if (constant.getType() == 403)
            frame.pushLong(constant.getValue());
        else
            frame.pushInt((int) constant.getValue());
        setType(constant.getType() == 403 ? 326 : constant.getType() == 401 ? 306 : 324, 0, null);
    }

    public void accept(DoubleConstant constant) {
        frame.pushDouble(constant.value);
        setType(312, 0, null);
    }

    public void accept(StringConstant constant) {
        frame.pushDescriptor(constant.getValue());
        setType(307, 0, "java/lang/String");
    }

    void compileExpression(Expression exp) throws VerifyException {
        exp.accept(this);
    }

    public int countListSlots(ArgumentList args) {
        int count = 0;
        for (; args != null; args = args.getNext())
            count++;
        return count;
    }

    /**
     * Compiles each argument in order, leaving its value on the stack and recording its kind,
     * depth and class at the same index. The arrays must be at least as long as the list, as
     * countListSlots gives.
     */
    public void collectSlots(ArgumentList args, int[] kinds, int[] arrays, String[] names) throws VerifyException {
        for (int i = 0; args != null; args = args.getNext(), i++) {
            compileExpression(args.getExpression());
            kinds[i] = kind;
            arrays[i] = arrayDepth;
            names[i] = internalName;
        }
    }

    void setFrame(Scope scope, int[] kinds, int[] arrays, String[] names) throws NameTable {
        try {
            collectSlots(scope, kinds, arrays, names);
        } catch (NameTable e) {
            throw e;
        } catch (VerifyException e) {
            throw new NameTable(e.getMessage());
        }
    }

    public void visitModule(Module module) throws NameTable {
        int depth = 0;
        Module element = module;
        try {
            for (; element.isArray(); depth++)
                element = element.getComponentType();
        } catch (ByteCodeException e) {
            throw new NameTable(e.getMessage());
        }
        if (element.isPrimitive())
            setType(TypeSignatures.typeCodeOf(((ObjectType) element).getSort()), depth, null);
        else
            setType(307, depth, TypeSignatures.toInternalName(element.getName()));
    }

    /**
     * Reads the return type after ')'. Leading '[' characters give the depth, and an L type gives
     * its name without the L and ';'. So ()[Ljava/lang/String; gives depth 1 and java/lang/String.
     */
    void pushLocalRef(String descriptor, boolean unused, boolean unusedToo) throws NameTable {
        String type = descriptor.substring(descriptor.indexOf(')') + 1);
        int depth = 0;
        while (type.charAt(depth) == '[')
            depth++;
        char sort = type.charAt(depth);
        if (sort == 'L')
            setType(307, depth, type.substring(depth + 1, type.length() - 1));
        else
            setType(TypeSignatures.typeCodeOf(sort), depth, null);
    }

    boolean isWide(int kind, int dims) {
        return dims == 0 && (kind == 326 || kind == 312);
    }

    boolean isReferenceKind(int kind) {
        return kind == 307 || kind == 412;
    }

    /**
     * Maps both kinds to 0-3 as typeOffset does. When they differ, it emits 133 + 3*source +
     * target, less 1 when target > source: from 1 to 0 gives 136 (l2i), and from 0 to 3 gives 135
     * (i2d).
     */
    void convertKind(int from, int to) {
        int source = from == 326 ? 1 : from == 317 ? 2 : from == 312 ? 3 : 0;
        int target = to == 326 ? 1 : to == 317 ? 2 : to == 312 ? 3 : 0;
        if (source != target)
            frame.emitOp(133 + source * 3 + target - (target > source ? 1 : 0));
        // A result in group 0 whose kind differs from the source is then narrowed with 145, 146 or
        // 147 (i2b, i2c, i2s) for kinds 303, 306 and 334.
        if (target == 0 && from != to) {
            if (to == 303)
                frame.emitOp(145);
            else if (to == 306)
                frame.emitOp(146);
            else if (to == 334)
                frame.emitOp(147);
        }
        // The stack depth changes by the slot difference, for example +1 when going from group 0
        // to group 1.
        if (source != target)
            frame.adjust((target == 1 || target == 3 ? 2 : 1) - (source == 1 || source == 3 ? 2 : 1));
        kind = to;
    }

    int codeSize() {
        return maxLocals;
    }

    void reserve(int slots) {
        maxLocals = slots;
    }

    String getReceiverName() {
        return owner.getName();
    }
}
