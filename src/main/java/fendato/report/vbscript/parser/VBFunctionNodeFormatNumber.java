/*
 * Builds a formatNumber call whose second argument is a pattern assembled from the optional
 * decimal-count, leading-digit and parentheses arguments. Type 82 prefixes "$" and type 85 appends
 * "%". Each argument is compared as generated JavaScript text, so only literals take effect.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeFormatNumber extends VBFunctionNode
{
    public VBFunctionNodeFormatNumber(int type)
    {
        super(type, "");
    }

    public String convertToJS()
    {
        String result = "formatNumber(";
        String mode = "";
        String decimal_params = "";
        String leading = "";
        String parens = "";

        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        int size = children.size();
        
        if(size > 1) {
            decimal_params = ((VBASTNode)children.elementAt(1)).convertToJS();
        }

        if(size > 2) {
            leading = ((VBASTNode)children.elementAt(2)).convertToJS();
        }

        if(size > 3) {
            parens = ((VBASTNode)children.elementAt(3)).convertToJS();
        }

        // currency format
        if(type == 82) {
            mode += "$";
        }

        // A leading-digit flag of -1 or true puts a 0 before the decimal point. For example, 2
        // decimals with the flag set gives "0.00".
        if(leading.equals("-1") || leading.toLowerCase().equals("true")) {
            mode += "0.";
        }
        else {
            mode += ".";
        }

        try {
            int decimals = Integer.parseInt(decimal_params);

            // every decimal place asked for is shown, e.g. 3 decimals of currency give "$.000"
            for(int i = 0; i < decimals; i++) {
                mode += "0";
            }

            // Zero decimals drop the trailing point but keep at least one digit: "." becomes ""
            // and then "0", while "$0." becomes "$0".
            if(decimals == 0) {
                mode = mode.substring(0, mode.length() - 1);

                if(!mode.endsWith("0")) {
                    mode += "0";
                }
            }
        }
        catch(Exception e) {
            if(type == 82) {
                mode += "00";
            }
            else {
                mode = mode.substring(0, mode.length() - 1);
            }
        }

        // percent format
        if(type == 85) {
            mode += "%";
        }

        // The parentheses flag appends a negative section, turning "0.00" into "0.00;(0.00)"; an
        // empty pattern is first set to "0".
        if(parens.equals("-1") || parens.toLowerCase().equals("true")) {
            
            if(mode.equals("")) {
                mode = "0";
            }

            mode += ";(" + mode + ")";
        }

        result += ", \"" + mode + "\")";
        return result;
    }
}
