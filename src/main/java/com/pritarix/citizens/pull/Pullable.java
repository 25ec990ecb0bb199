package com.pritarix.citizens.pull;

/**
 * 抽象出是否可以加载更多、下拉刷新的操作<br>
 * pulllable就是ScrollView，gridView，listView等内容可以滑动的控件
 * 
 */
public interface Pullable {
	/**
	 * ListView、GridView数据判断可否继续加载更多
	 * 
	 * @return true：可以；false：不可以
	 */
	boolean canPullUp();

	/**
	 * ListView、GridView数据判断可否下拉刷新
	 * 
	 * @return true：可以；false：不可以
	 */
	boolean canPullDown();
}
