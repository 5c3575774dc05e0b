/*
 * Wraps the single argument in decodeURI when the type is 102 and in encodeURI for any other type.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeEscape extends VBFunctionNode
{
    public VBFunctionNodeEscape(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "encodeURI(";

        if(type == 102) {
            result = "decodeURI(";
        }
        
        result += ((VBASTNode)children.elementAt(0)).convertToJS();

        result += ")";

        return result;
    }
}
