/*
 * Checks whether the app is debuggable, has a debugger attached or is being traced, and on any hit
 * shows a dialog whose only button exits the app. checkDebuggableInNotDebugModel runs the checks
 * once when called. It also starts a background thread that repeats the attach and trace checks
 * every five seconds for the life of the process.
 */
package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.torriza.sighthd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class DebuggerUtils
{
	/***
	 * 检测是否动态调试
	 * @param context
	 * @return
     */
	public static boolean isDebuggable(Context context)
	{
		boolean debuggable = false;

		try
		{
			ApplicationInfo appinfo = context.getApplicationInfo();
			// True when the application info carries the debuggable flag; any exception leaves the
			// result false.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e)
		{

		}
		return debuggable;
	}

	/***
	 * 检测是否被动态调试
	 * @param context
     */
	public static void checkDebuggableInNotDebugModel(final Context context)
	{
		if (isDebuggable(context))
		{
			// 显示错误弹窗
			showCheckErrorTips(context, context.getString(R.string.dialog_check_dynamic_debug), context.getString(R.string.dialog_check_dynamic_debug_tips));
		}
		// The loop never ends and an interrupt is only printed, so the thread keeps polling. While
		// a condition holds, a new dialog is built on every pass.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(5000);
						if (Debug.isDebuggerConnected())
						{
							showCheckErrorTips(context, context.getString(R.string.dialog_check_dynamic_debug), context.getString(R.string.dialog_check_dynamic_debug_tips));
						}
						if (isUnderTraced())
						{
							showCheckErrorTips(context, context.getString(R.string.dialog_check_process_tracking), context.getString(R.string.dialog_check_process_tracking_tips));
						}
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		}, "SafeGuardThread").start();
		if (isUnderTraced())
		{
			showCheckErrorTips(context, context.getString(R.string.dialog_check_process_tracking), context.getString(R.string.dialog_check_process_tracking_tips));
		}
	}

	private static boolean isUnderTraced()
	{
		// Reads this process's kernel status file, which holds a line such as "TracerPid:\t1234";
		// any read or parse error returns false.
		String filePath = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
		File filedir = new File(filePath);
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(filedir));
			String line;
			while ((line = br.readLine()) != null)
			{
				if (line.contains("TracerPid"))
				{
					String[] args = line.split(":");
					// Splitting on the colon gives two parts, and a non-zero id means another
					// process is tracing this one; 0 means no tracer.
					if (args.length == 2 && Integer.parseInt(args[1].trim()) != 0)
					{
						return true;
					}
				}
			}
			br.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	public static void showCheckErrorTips(final Context context, String title, String tips) {
		// The dialog cannot be cancelled, so back or an outside touch does not close it; its
		// button's handler exits the app.
		new AlertDialog.Builder(context).setTitle(title).setMessage(tips).setCancelable(false).setPositiveButton(context.getString(R.string.modify_dev_passwd_text_1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//退出程序
						AppManager.getAppManager().AppExit(context);
					}
				}).show();
	}
}
