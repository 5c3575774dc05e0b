package fendato.report.vbscript.parser;

public class VBFunctionNodeIsEmpty extends VBFunctionNode
{
    public VBFunctionNodeIsEmpty()
    {
        super(43, "IsEmpty");
    }

    public String convertToJS()
    {
        // Emits a logical not of the argument, so any falsy value such as 0, "" or null counts as
        // empty.
        String result = "!(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
