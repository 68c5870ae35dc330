package com.ralsadex.mie.smartvoiceassistant.view;

/**
 * View显示在消息列表中
 * 
 */
public interface ISessionView {
	
	/**
	 * 该方法将会在View加入{@link SessionContainer}之前被调用
	 */
	void add();
	
	/**
	 * 是否同一时刻只能允许显示一个该类的View
	 * 
	 * @return True：是
	 */
	boolean isOnly();
	
	/**
	 * View是否只是临时显示在消息列表中的, 在该View之下的View出现时, 该View会自动被删除
	 * 
	 * @return True:临时显示
	 */
	boolean isTemporary();
	
	/**
	 * 当View将要被删除时被调用，以释放View占用的资源
	 */
	void release();
}
