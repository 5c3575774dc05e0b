package fendato.report.vbscript.parser;

public class VBFunctionNodeInt extends VBFunctionNode
{
    public VBFunctionNodeInt()
    {
        super(69, "Int");
    }

    public String convertToJS()
    {
        // Rounds with toFixed(0) and then parses. For example, 2.5 gives 3 and -2.5 gives -3.
        String result = "parseInt((" +
            ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").toFixed(0))";
        return result;
    }
}
