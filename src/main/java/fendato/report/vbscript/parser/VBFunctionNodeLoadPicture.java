/*
 * Emits a getImage call on the first argument's JavaScript text, one of the generated script's
 * runtime functions.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeLoadPicture extends VBFunctionNode
{
    public VBFunctionNodeLoadPicture()
    {
        super(115, "LoadPicture");
    }

    public String convertToJS()
    {
        String result = "getImage(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
