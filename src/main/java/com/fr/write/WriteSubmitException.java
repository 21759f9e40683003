/*
 * A WriteException that carries two extra values: builtinFail, which is true until changed, and a
 * report index that starts at 0. Both setters return this, so they can be chained onto a new
 * exception before it is thrown.
 */
package com.fr.write;

public class WriteSubmitException  extends WriteException{

	private boolean builtinFail = true;
	private int reportIndex = 0;

	public WriteSubmitException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public WriteSubmitException(String s){
		super(s);
	}
	
	public boolean isBuiltinFail(){
		return this.builtinFail;
	}
	
	public int getReportIndex(){
		return this.reportIndex;
	}
	
	/**
	 * 设置builtinFail两者均是为了更好的为报表集的ServletFeedback提供反馈信息
	 * 
	 * @param fail
	 * @param index
	 */
	public WriteSubmitException setBuiltinFailAndIndex(boolean fail, int index){
		this.builtinFail = fail;
		this.reportIndex = index;
		
		return this;
	}
	
	public WriteSubmitException setBuiltinFail(boolean fail){
		this.builtinFail = fail;
		
		return this;
	}
}
