/*
 * Evaluates the operand, then applies numeric negation, a 0/1 logical not or a bitwise not by
 * opcode, with any other case giving an error string.
 */
package DraleNix;

/** This class represents a unary expression with a single operand: negation, logical not or bitwise not. */
class UnaryExpression extends FormulaExpression {
    private int opcode;
    private FormulaExpression operand;

    public UnaryExpression(int operator, FormulaExpression right, int options) {
        super(options);
        this.opcode = operator;
        this.operand = right;
    }

    @Override
    protected Object evaluate(String[] values) throws EvalException {
        // single operand
        Object operandValue = operand.evaluate(values);
        if (isNumber(operandValue)) {
            double value = toNumber(operandValue);
            switch (opcode) {
                case 11 :
                    return 0.0 - value;
                case 12 :
                    // Any nonzero number gives 0 and zero gives 1; for example, 2.5 gives 0.
                    return (value != 0.0) ? 0 : 1;
                case 13 :
                    // The cast truncates toward zero before complementing, so 5.7 becomes 5 and
                    // then -6.
                    return ~(int) value;
                default :
                    break;
            }
        } else if (opcode == 12 && acceptsBooleans()) {
        	// Null, or any text other than true or false in any case, gives the error string; this
        	// branch returns a Boolean, unlike the numeric one.
        	if (operandValue == null) {
        		return "#Error!";
        	} else if (StringUtil.equalsIgnoreCase(String.valueOf(operandValue), "true")) {
        		return Boolean.FALSE;
        	} else if (StringUtil.equalsIgnoreCase(String.valueOf(operandValue), "false")) {
        		return Boolean.TRUE;
        	}
        }
        return "#Error!";
    }

    /** Returns the arity of the operand. */
    @Override
    public int getArity() {
        return operand.getArity();
    }
}
