/*
 * Formats descriptors as Java-source type text: formatSignature walks the descriptor and calls
 * appendType once per type, and appendType returns the index after that type so the caller can
 * continue from there.
 */
package selrovo;

// Turns type and method descriptors into readable Java type signatures.
class TypeSignatures {
    private static final String arraySuffix = decode( "" );

    // XOR-decodes a string constant; the first character is decoded before the length is checked.
    private static String decode( String encoded ) {
        // Empty input returns here because the do-while below reads chars[0] before any length
        // test.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;

        do {
            int key;

            // The key cycles through seven values, so character i uses case i % 7.
            switch ( i % 7 ) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 124;
                    break;
                case 4:
                    key = 95;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 39;
                    break;
            }

            // XOR with 40 ^ key is its own inverse, so decoding an already decoded string restores
            // it.
            chars[i] = (char) (chars[i] ^ (40 ^ key));
            i++;
        } while ( i < chars.length );

        return new String( chars ).intern();
    }

    static int typeCodeOf( char c ) throws NameTable {
        return ClassResolver.typeCode( c );
    }

    static String toInternalName( String className ) {
        return TypeDescriptors.toInternalName( className );
    }

    static String toDescriptor( String className ) {
        return TypeDescriptors.toDescriptor( className );
    }

    static String formatSignature( String descriptor ) {
        StringBuffer signature = new StringBuffer();

        int i;

        // A leading '(' marks a parameter list; anything else is read as one type starting at
        // index 0.
        if ( descriptor.charAt( 0 ) == '(' ) {
            signature.append( '(' );

            // index 0 is '('
            i = 1;
            while ( descriptor.charAt( i ) != ')' ) {
                // Every type after the first starts past index 1, so commas fall only between
                // types; with a non-null flag, (Ljava/lang/String;Ljava/lang/Object;)V gives
                // (java.lang.String,java.lang.Object).
                if ( i > 1 ) {
                    signature.append( ',' );
                }

                i = appendType( signature , i , descriptor );
            }

            // The loop stops at ')', so characters after it are not read.
            signature.append( ')' );
        } else {
            appendType( signature , 0 , descriptor );
        }

        return signature.toString();
    }

    // Used by formatSignature().
    static int appendType( StringBuffer signature , int i , String descriptor ) {
        String flowFlag = FlowGuard.value();

        char typeLetter = descriptor.charAt( i );

        // Each leading '[' adds one array level, appended as arraySuffix after the element name.
        int arrayDepth = 0;

        appendName: {
            while ( typeLetter == '[' ) {
                arrayDepth++;
                typeLetter = descriptor.charAt( ++i );

                // With a null flag only one '[' is consumed here, and only one suffix is appended
                // below.
                if ( flowFlag == null ) {
                    break;
                }
            }

            if ( (flowFlag != null) && (typeLetter == 'L') ) {
                // Object type: copy the class name up to ';', turning '/' into '.'
                while ( true ) {
                    typeLetter = descriptor.charAt( ++i );

                    if ( typeLetter == ';' ) {
                        // Leaving the labeled block skips the primitive lookup, with i left on the
                        // ';'.
                        break appendName;
                    }

                    if ( typeLetter == '/' ) {
                        typeLetter = '.';
                    }

                    signature.append( typeLetter );
                }
            }

            // Letters other than 'L', and 'L' itself when the flag is null, are mapped through
            // TypeDescriptors.primitiveTypeOf.
            signature.append( TypeDescriptors.primitiveTypeOf( typeLetter ).getName() );
        }

        while ( arrayDepth-- > 0 ) {
            signature.append( arraySuffix );

            if ( flowFlag == null ) {
                break;
            }
        }

        // i sits on the type's last character, so i + 1 is where the next type begins.
        return i + 1;
    }
}
