/*
 * Checks the static helpers of TypeDescriptors and TypeSignatures on literal descriptor strings.
 * It covers counting and sizing arguments, building and editing method descriptors, and renaming
 * class names inside them.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class CoreDescriptorTest {
    @Test
    void countsAndSizesArguments() {
        assertEquals(4, TypeDescriptors.countArguments("(IJ[DLa;)V"));
        // Sizes count local slots: I, [D and La; take one each and J takes two, so 1 + 2 + 1 + 1 =
        // 5.
        assertEquals(5, TypeDescriptors.getArgumentSize("(IJ[DLa;)V"));
        assertEquals(-1, TypeDescriptors.getArgumentAndReturnSize("(IJ)J"));
        assertEquals(2, TypeDescriptors.countArrayDimensions("[[Ljava/lang/String;"));
    }

    @Test
    void buildsAndComparesDescriptors() {
        assertEquals("(JZ)I", TypeDescriptors.getMethodDescriptor(Module.INT, new Module[] {Module.LONG, Module.BOOLEAN}));
        assertEquals("()V", TypeDescriptors.getVoidMethodDescriptor(null));
        assertEquals("(ILa/B;)V", TypeDescriptors.appendClassArgument("a.B", "(I)V"));
        assertEquals("(ID)V", TypeDescriptors.appendArgumentType(Module.DOUBLE, "(I)V"));
        assertEquals("(I)La/B;", TypeDescriptors.replaceReturnType("a.B", "(I)V"));
        assertEquals("(I)", TypeDescriptors.getArgumentPart("(I)J"));
        assertTrue(TypeDescriptors.sameArgumentTypes("(I)V", "(I)J"));
        assertFalse(TypeDescriptors.sameArgumentTypes("(I)V", "(J)V"));
        assertEquals("a.B", TypeDescriptors.descriptorToClassName("La/B;"));
    }

    @Test
    void renamesClassesInDescriptors() {
        // Only whole class names between L and ; match, so a/BB stays while both a/B occurrences
        // change.
        assertEquals("(La/BB;Lq/R;)Lq/R;", TypeDescriptors.replaceClassReference("(La/BB;La/B;)La/B;", "a/B", "q/R"));
        assertEquals("([Lx/Y;I)La/C;", TypeDescriptors.remapClassNames("([La/B;I)La/C;", Map.of("a/B", "x/Y")));
        // A name absent from the map is left as it is.
        assertEquals("(La/B;)V", TypeDescriptors.remapClassNames("(La/B;)V", Map.of("a/C", "x/Y")));
    }

    @Test
    void formatsMethodSignatures() {
        // The formatted output drops the array brackets and does not show the return type.
        assertEquals("(int,java.lang.String,long)", TypeSignatures.formatSignature("(I[[Ljava/lang/String;J)V"));
    }
}
