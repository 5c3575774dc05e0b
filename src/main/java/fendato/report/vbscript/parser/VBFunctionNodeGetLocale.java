/*
 * Ignores any arguments and emits a read of the "locale" property from principal in the generated
 * script.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeGetLocale extends VBFunctionNode
{
    public VBFunctionNodeGetLocale()
    {
        super(114, "GetLocale");
    }

    public String convertToJS()
    {
        String result = "principal.getProperty(\"locale\")";
        return result;
    }
}
