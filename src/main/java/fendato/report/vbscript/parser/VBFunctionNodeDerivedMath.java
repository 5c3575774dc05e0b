/*
 * Turns one math function call into an inline JavaScript expression built only from Math
 * functions, choosing the formula by the node's type code. The first child's JavaScript text is
 * spliced into the formula as plain text, so it appears, and is evaluated, as many times as the
 * formula names it. Only type 136 reads a second child, which serves as the base. A type code with
 * no case yields the constant "1".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeDerivedMath extends VBFunctionNode
{
    public VBFunctionNodeDerivedMath(int type)
    {
        super(type, "");
    }

    public String convertToJS()
    {
        String result = "1";
        String param = ((VBASTNode)children.elementAt(0)).convertToJS();

        // Sign of the argument as text: -1, 0 or 1. It is built for every type, but only cases 122
        // and 134 splice it in.
        String sgn = "(((" + param + ") < 0) ? -1 : (((" + param +
            ") > 0) ? 1 : 0))";

        String sgn_minus_one = "((((" + param + ") - 1) < 0) ? -1 : " +
            "((((" + param + ") - 1) > 0) ? 1 : 0))";

        switch(type) {
        case 116: // secant
            result = "1/Math.cos(" + param + ")";
            break;
        case 117: // cosecant
            result = "1/Math.sin(" + param + ")";
            break;
        case 118: // cotangent
            result = "1/Math.tan(" + param + ")";
            break;
        // Wherever 2 * Math.atan(1) appears below, it is π/2. Here x = 0.5 gives atan(0.5 /
        // sqrt(0.75)) = atan(0.577) ≈ 0.5236, which is π/6.
        case 119:
            result = "Math.atan(" + param +
                " / Math.sqrt(-Math.pow(" + param + ", 2) + 1))";
            break;
        // Negates the same quotient and adds π/2, so x = 0.5 gives -π/6 + π/2 = π/3 ≈ 1.047.
        case 120:
            result = "Math.atan(-" + param +
                " / Math.sqrt(-Math.pow(" + param + ", 2) + 1)) + " +
            "2 * Math.atan(1)";
            break;
        // For x = 2, atan(2 / sqrt(3)) ≈ 0.857 and the sign of x - 1 is 1, so π/2 is added for a
        // result of about 2.428.
        case 121:
            result = "Math.atan(" + param +
                " / Math.sqrt(Math.pow(" + param + ", 2) - 1)) + " +
                sgn_minus_one + " * (2 * Math.atan(1))";
            break;
        case 122:
            result = "Math.atan(" + param + " / Math.sqrt(Math.pow(" + param +
                ", 2) - 1)) + (" + sgn + " - 1) * (2 * Math.atan(1))";
            break;
        case 123:
            result = "Math.atan(" + param + ") + 2 * Math.atan(1)";
            break;
        case 124: // hyperbolic sine
            result = "(Math.exp(" + param + ") - Math.exp(-" + param + ")) / 2";
            break;
        case 125: // hyperbolic cosine
            result = "(Math.exp(" + param + ") + Math.exp(-" + param + ")) / 2";
            break;
        case 126: // hyperbolic tangent
            result = "(Math.exp(" + param + ") - Math.exp(-" + param +
                ")) / (Math.exp(" + param + ") + Math.exp(-" + param + "))";
            break;
        case 127: // hyperbolic secant
            result = "2 / (Math.exp(" + param + ") + Math.exp(-" + param + "))";
            break;
        case 128: // hyperbolic cosecant
            result = "2 / (Math.exp(" + param + ") - Math.exp(-" + param + "))";
            break;
        case 129: // hyperbolic cotangent
            result = "(Math.exp(" + param + ") + Math.exp(-" + param +
                ")) / (Math.exp(" + param + ") - Math.exp(-" + param + "))";
            break;
        // Natural-log form on Math.log: x = 0 gives log(0 + sqrt(1)) = 0.
        case 130:
            result = "Math.log(" + param +
                " + Math.sqrt(Math.pow(" + param + ", 2) + 1))";
            break;
        case 131:
            result = "Math.log(" + param +
                " + Math.sqrt(Math.pow(" + param + ", 2) - 1))";
            break;
        // Half the log of (1 + x) / (1 - x): x = 0.5 gives log(3) / 2 ≈ 0.549.
        case 132:
            result = "Math.log((1 + " + param + ") / (1 - " +
                param + ")) / 2";
            break;
        case 133:
            result = "Math.log((Math.sqrt(-Math.pow(" + param + ", 2) + 1) + 1) / " + param + ")";
            break;
        case 134:
            result = "Math.log((" + sgn + " * Math.sqrt(Math.pow(" + param + ", 2) + 1) + 1) / " + param + ")";
            break;
        case 135:
            result = "Math.log((" + param + " + 1) / (" + param + " - 1)) / 2";
            break;
        case 136: // logarithm to a given base
            String baseParam = ((VBASTNode)children.elementAt(1)).convertToJS();

            result = "Math.log(" + param + ") / Math.log(" + baseParam + ")";

            break;
        }

        return result;
    }
}
