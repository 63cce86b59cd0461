package selrovo;

/**
 * Holds a long literal with a numeric type code and folds it with another constant. applyOperator
 * sends long operands to combineLong and double operands to combineDouble. It returns null for any
 * other operand class or an unsupported operator. Long-long folding derives the result type from
 * both operand types, while double folding takes the other operand's type.
 */
public class LongConstant extends Expression {
   protected long value;
   protected int type;

   public LongConstant(long value, int type) {
      this.value = value;
      this.type = type;
   }

   public long getValue() {
      return this.value;
   }

   public void setValue(long value) {
      this.value = value;
   }

   public int getType() {
      return this.type;
   }

   public String toString() {
      return Long.toString(this.value);
   }

   public void accept(Visitor visitor) throws NameTable {
      visitor.accept(this);
   }

   public Expression applyOperator(int operator, Expression operand) {
      try {
         if (operand instanceof LongConstant) {
            return this.combineLong(operator, (LongConstant)operand);
         }
      } catch (PoolException e) {
         throw rethrow(e);
      }

      try {
         if (operand instanceof DoubleConstant) {
            return this.combineDouble(operator, (DoubleConstant)operand);
         }

         return null;
      } catch (PoolException e) {
         throw rethrow(e);
      }
   }

   private LongConstant combineLong(int operator, LongConstant other) {
      int leftType = this.type;
      Attribute[] attributes = Expression.getAttributes();
      int rightType = other.type;
      int resultType;
      // Without attributes, type 403 on either side wins, 401 needs both sides to be 401, and
      // anything else gives 402; for example, 401 with 402 gives 402. With attributes the left
      // type is kept.
      if (attributes != null) {
         resultType = leftType;
      } else if (leftType == 403 || rightType == 403) {
         resultType = 403;
      } else if (leftType == 401 && rightType == 401) {
         resultType = 401;
      } else {
         resultType = 402;
      }

      long left = this.value;
      long right = other.value;
      long result;
      // while attributes are present every case falls through to the final null
      switch (operator) {
      case 43:
         result = left + right;
         if (attributes == null) {
            break;
         }
      case 45:
         result = left - right;
         if (attributes == null) {
            break;
         }
      case 42:
         result = left * right;
         if (attributes == null) {
            break;
         }
      case 47:
         // Division and remainder by zero throw ArithmeticException here instead of returning
         // null.
         result = left / right;
         if (attributes == null) {
            break;
         }
      case 37:
         result = left % right;
         if (attributes == null) {
            break;
         }
      case 124:
         result = left | right;
         if (attributes == null) {
            break;
         }
      case 94:
         result = left ^ right;
         if (attributes == null) {
            break;
         }
      case 38:
         result = left & right;
         if (attributes == null) {
            break;
         }
      case 364:
         // Java uses only the low six bits of a long shift count, so 1 shifted by 65 gives 2;
         // shifts keep the left operand's type.
         result = this.value << (int) right;
         resultType = leftType;
         if (attributes == null) {
            break;
         }
      case 366:
         result = this.value >> (int) right;
         resultType = leftType;
         if (attributes == null) {
            break;
         }
      case 370:
         result = this.value >>> (int) right;
         resultType = leftType;
         if (attributes == null) {
            break;
         }
      default:
         return null;
      }

      return new LongConstant(result, resultType);
   }

   private DoubleConstant combineDouble(int operator, DoubleConstant other) {
      // The long is widened to double, which can lose precision above 2^53; for example, 7 and 2.5
      // with operator 37 give 1.0.
      double left = this.value;
      double right = other.value;

      switch(operator) {
      case 37:
         left %= right;
         break;
      case 42:
         left *= right;
         break;
      case 43:
         left += right;
         break;
      case 45:
         left -= right;
         break;
      case 47:
         left /= right;
         break;
      default:
         return null;
      }

      // The result carries the double operand's type code, not this constant's.
      return new DoubleConstant(left, other.type);
   }

   /**
    * Returns the caught exception so the caller's throw statement rethrows the same object.
    */
   private static PoolException rethrow(PoolException e) {
      return e;
   }
}
