package fendato.report.vbscript.parser;

public class VBFunctionNodeIsEmpty extends VBFunctionNode
{
    public VBFunctionNodeIsEmpty()
    {
        super(43, "IsEmpty");
    }

    public String convertToJS()
    {
        // Emits a comparison of the argument with null, so only an uninitialized (undefined or null)
        // value counts as empty, while 0 and "" do not.
        String result = "((";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ") == null)";
        return result;
    }
}
