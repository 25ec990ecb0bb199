/*
 * Contract a screen implements so callers can show or hide progress and loading dialogs, and
 * report toasts, network errors and parse failures.
 */
package com.pritarix.citizens.base;

public interface IBaseView {
	/** 显示进度 */
	void showProgress(boolean isRereshing, String text);

	/** 隐藏进度 */
	void hideProgress();

	void showNetError();

	void showToast(String toast);

	void showToast(int toastID);

	/** 提示数据解析失败 */
	void showParseError();

	/** 展示加载对话框 */
	void showLoadingDialog(String dialogMsg, boolean isCancel);

	/** 隐藏加载对话框 */
	void dissLoadingDialog();

}
