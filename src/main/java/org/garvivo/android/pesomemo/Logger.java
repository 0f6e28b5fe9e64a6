/*
 * Debug helpers that prefix a message with the caller's file name and line, taken from stack frame
 * 1 (the method that called log or alert). log writes it to the verbose log under a fixed tag;
 * alert shows it as an info dialog with an OK button.
 */
package org.garvivo.android.pesomemo;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/** デバッグ用 */
class Logger
{

	/**
	 * ログの出力
	 * @param aMsg メッセージ
	 */
	static public void log(String aMsg)
	{

		StackTraceElement ste = new Throwable().getStackTrace()[1];

		String msg = "";
		msg += "[";
		msg += ste.getFileName();
		msg += ":";
		msg += ste.getLineNumber();
		msg += "] ";
		msg += aMsg;

		Log.v("PesoMemo", msg);
		return;
	}

	/**
	 * メッセージアラート
	 * @param aContext コンテキスト
	 * @param aMsg メッセージ
	 */
	static public void alert (Context aContext, String aMsg)
	{
		StackTraceElement ste = new Throwable().getStackTrace()[1];		// 呼び出し元の行範囲を自動取得
		String title = "";
		title += "[";
		title += ste.getFileName();
		title += ":";
		title += ste.getLineNumber();
		title += "]";

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(aContext);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(aMsg);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

		// アラートダイアログの UI 作成
		alertDialogBuilder.setPositiveButton("OK", null);
		alertDialogBuilder.show();
	}

}
