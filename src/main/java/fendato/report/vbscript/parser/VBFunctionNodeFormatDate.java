/*
 * Emits a formatDate call with the argument and a date pattern chosen from the second argument,
 * whose id defaults to "0".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeFormatDate extends VBFunctionNode
{
    public VBFunctionNodeFormatDate()
    {
        super(83, "FormatDateTime");
    }

    public String convertToJS()
    {
        String result = "formatDate(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();

        String format = "";
        String format_id = "0";

        if(children.size() > 1) {
            format_id = ((VBASTNode)children.elementAt(1)).convertToJS();
        }

        // The id is the argument's generated JavaScript text, trimmed and lowercased, compared
        // with the literals 0 to 4. Any other text, such as a variable, leaves the pattern empty,
        // and ids 0 and 2 give the same pattern.
        format_id = format_id.trim().toLowerCase();

        if(format_id.equals("0")) {
            format = "MM/dd/yy";
        }
        else if(format_id.equals("1")) {
            format = "EEEE, MMMM dd, yyyy";
        }
        else if(format_id.equals("2")) {
            format = "MM/dd/yy";
        }
        else if(format_id.equals("3")) {
            format = "h:mm:ss a";
        }
        else if(format_id.equals("4")) {
            format = "H:mm";
        }

        result += ", \"" + format + "\")";
        
        return result;
    }
}
