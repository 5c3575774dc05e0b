/*
 * Holds an id with a start and an end x/y position in the sheet. The positions start at 0 and stay
 * there until set.
 */
package fendato.report.io.excel;

public class TablePosInfo {
	public TablePosInfo(String id){
		// A null id replaces the empty default, so getID() can return null.
		setID(id);
	}

	public String getID(){
		return id;
	}

	public void setID(String id){
		this.id = id;
	}

	public int getStartXInExcel() {
		return startXInExcel;
	}

	public void setStartXInExcel(int startXInExcel){
		this.startXInExcel =startXInExcel ;
	}

	public int getStartYInExcel(){
		return startYInExcel;
	}

	public void setStartYInExcel(int startYInExcel){
		this.startYInExcel=startYInExcel;
	}

	public int getEndXInExcel(){
		return endXInExcel;
	}

	public void setEndXInExcel(int endXInExcel){
		this.endXInExcel=endXInExcel; 
	}

	public int getEndYInExcel(){
		return endYInExcel;
	}

	public void setEndYInExcel(int endYInExcel){
		this.endYInExcel=endYInExcel;
	}

	private String id="";
	private int startXInExcel,startYInExcel;
	private int endXInExcel,endYInExcel;
}
