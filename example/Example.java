/*
 * Reads the class file named by the first argument into a ClassDefinition, prints its constant
 * pool and each attribute with its size, then runs the stack map generator on every method and
 * prints the number of frames it made.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;

import selrovo.Attribute;
import selrovo.ClassData;
import selrovo.ClassDefinition;
import selrovo.MemberDescriptor;
import selrovo.StackMapAttribute;
import selrovo.StackMapGenerator;

public class Example {
    public static void main(String[] args) throws Exception {
        ClassDefinition definition;
        try (DataInputStream in = new DataInputStream(new FileInputStream(args[0]))) {
            definition = new ClassDefinition(in);
        }
        System.out.println("constant pool:");
        definition.getConstantPool().dump();
        System.out.println("attributes:");
        for (Object attribute : definition.getAttributes())
            System.out.println("  " + ((Attribute) attribute).getName() + ", " + ((Attribute) attribute).getSize() + " bytes");
        System.out.println("generated frames:");
        ClassData data = new ClassData();
        for (Object method : definition.getMethods()) {
            StackMapAttribute map = StackMapGenerator.generate(data, (MemberDescriptor) method);
            // The first two bytes of the map data hold the frame count. A null map is shown as a
            // count of 0 by using a zeroed two-byte array.
            byte[] bytes = map == null ? new byte[2] : map.getData();
            System.out.println("  " + ((MemberDescriptor) method).getName() + ": " + ((bytes[0] & 0xff) << 8 | bytes[1] & 0xff));
        }
    }
}
