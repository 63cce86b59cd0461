/*
 * Wraps a float literal as an operand. emit pushes the value and emits a member store, while
 * writeWithArray does the same as an array-element store. resolve adds the value to a constant
 * pool only when the module is FLOAT.
 */
package selrovo;

class FloatConstant extends Operand {
    float value;
    private static final String errorMessage = "".intern();

    FloatConstant(float f) {
        value = f;
    }

    /**
     * @see Operand#checkEmpty(String)
     */
    @Override
    void checkEmpty(String actualType) throws LinkageException {
        // Any non-empty type name is rejected with a LinkageException; a null argument would throw
        // NullPointerException instead.
        if (!actualType.equals("")) {
            throw new LinkageException(errorMessage);
        }
    }

    /**
     * @see Operand#writeWithArray(Module,String,FrameState,Module[],FrameBuilder)
     */
    @Override
    int writeWithArray(Module owner, String typePart, FrameState env,
                              Module[] types, FrameBuilder argsInfo)
            throws LinkageException {
        // The int 0 is pushed ahead of the value, so the array store gets a zero index below the
        // float.
        env.pushInt(0);
        env.pushFloat(value);
        env.emitArrayMember(FrameState.STORE_OP, typePart,
                TypeDescriptors.getDescriptor(owner));
        // The result equals the three env calls above, one more than emit returns.
        return 3;
    }

    /**
     * @see Operand#emit(Module,String,FrameState,FrameBuilder)
     */
    @Override
    int emit(Module owner, String typePart, FrameState env,
                    FrameBuilder argsInfo)
            throws LinkageException {
        env.pushFloat(value);
        env.emitMember(FrameState.STORE_OP, typePart,
                TypeDescriptors.getDescriptor(owner));
        // Returns 2, matching the two env calls in this method.
        return 2;
    }

    /**
     * @see Operand#resolve(ConstantPool,Module)
     */
    @Override
    int resolve(ConstantPool p, Module m) {
        if (m == Module.FLOAT) {
            // For any other module, nothing is added to the pool and 0 is returned.
            return p.addFloat(value);
        } else {
            return 0;
        }
    }

}
