/*
 * Emits an isArray call on the first argument's JavaScript text; any further arguments are
 * dropped.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeIsArray extends VBFunctionNode
{
	public VBFunctionNodeIsArray()
	{
		super(41, "IsArray");
	}

	public String convertToJS()
	{
		String result = "isArray(";
		result += ((VBASTNode)children.elementAt(0)).convertToJS();
		result += ")";
		return result;
	}
}
