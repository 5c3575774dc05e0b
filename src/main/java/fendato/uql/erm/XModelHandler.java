/*
 * Abstract base for model actions: each subclass implements execute to build an XNode from the
 * input value, active selection, model, variables and query, and can reach the XHandler supplied
 * at construction.
 */
package fendato.uql.erm;

import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.XNode;
import fendato.uql.service.XHandler;

public abstract class XModelHandler
{
	public XModelHandler(XHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Execute model action.
	 */
	public abstract XNode execute(Object inputValue, XDataSelection activeData, 
		XDataModel model, VariableTable vars, String[] query)
		throws Exception;

	public XHandler getHandler()
	{
		return handler;
	}

	private XHandler handler;
}
