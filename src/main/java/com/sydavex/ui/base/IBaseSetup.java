/*
 * Three setup steps a screen implements: views, listeners and data.
 */
package com.sydavex.ui.base;

public interface IBaseSetup {
	
	public void setupView();
	
	public void setListener();
	
	public void fillData();

}
