import java.io.DataInputStream;
import java.io.FileInputStream;

import selrovo.Attribute;
import selrovo.ClassDefinition;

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
    }
}
