/*
 * Connectivity helpers that pick what to show from the active network: a dialog offering network
 * settings, toasts for no network or mobile data, or confirm dialogs that run caller Runnables or
 * send message 1 or 2 to a caller Handler. check and checkShowAlertDialog keep a networkCheckshow
 * flag in the Activity's intent so that only one settings dialog shows at a time. Dialog answers
 * arrive later, so no boolean return carries the user's choice.
 */
package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.duowan.lolvideo.ov.util.ConnectionDetector;

public class NetworkCheck
{
	/**
	 * 网络检测提示
	 * 
	 * @return
	 */
	public static boolean check(final Context context)
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		boolean isOk = connectionDetector.isConnectingToInternet();
		if (!isOk)
		{
			final Activity act = (Activity) context;
			// The flag is set after show and cleared on dismiss, which follows cancel from either
			// button, so repeated offline checks while a dialog is open add no second one.
			if (!act.getIntent().getBooleanExtra("networkCheckshow", false))
			{
				final AlertDialog adialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("网络状况不好，请检查网络连接").create();
				adialog.setButton("设置网络",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog,
									final int which)
							{
								// Opens the system wireless settings with request code 1, which
								// the Activity sees in onActivityResult when the user returns.
								adialog.cancel();
								((Activity) context)
										.startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_WIRELESS_SETTINGS),
												1);
							}
						});
				adialog.setButton2("我知道了",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog,
									final int which)
							{
								adialog.cancel();
							}
						});
				adialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(final DialogInterface dialog)
					{
						act.getIntent().putExtra("networkCheckshow", false);
					}
				});
				adialog.show();
				act.getIntent().putExtra("networkCheckshow", true);
			}
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * 网络检测提示
	 * 
	 * @return
	 */
	public static AlertDialog checkShowAlertDialog(final Context context)
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		boolean isOk = connectionDetector.isConnectingToInternet();
		if (!isOk)
		{
			final Activity act = (Activity) context;
			if (!act.getIntent().getBooleanExtra("networkCheckshow", false))
			{
				final AlertDialog adialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("网络状况不好，请检查网络连接").create();
				adialog.setButton("设置网络",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog,
									final int which)
							{
								adialog.cancel();
								((Activity) context)
										.startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_WIRELESS_SETTINGS),
												1);
							}
						});
				adialog.setButton2("我知道了",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog,
									final int which)
							{
								adialog.cancel();
							}
						});
				adialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(final DialogInterface dialog)
					{
						act.getIntent().putExtra("networkCheckshow", false);
					}
				});
				adialog.show();
				act.getIntent().putExtra("networkCheckshow", true);
				return adialog;
			}
			return null;
		} else
		{
			return null;
		}
	}

	/**
	 * 没有网络，以及本地不为wifi时，弹出toast提示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean showNetworkTips(final Context context)
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		NetworkInfo networkInfo = connectionDetector.getActiveNetworkInfo();
		if ((networkInfo != null) && networkInfo.isConnected())
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return true;
			} else
			{
				// 流量,弹出toast提示
				Toast.makeText(context, "正在使用2G/3G手机流量", Toast.LENGTH_LONG)
						.show();
				return networkInfo.isConnected();
			}
		} else
		{
			// 没有网络，弹出toast提示
			Toast.makeText(context, "网络状况不好，请检查网络连接", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 检测是否有网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(final Context context)
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		NetworkInfo networkInfo = connectionDetector.getActiveNetworkInfo();
		if ((networkInfo != null) && networkInfo.isConnected())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 没有网络时弹出toast提示，本地不为wifi时弹出确认框
	 * 
	 * @param context
	 * @param runner
	 * @param cacelRunner
	 * @return
	 */
	public static boolean showNetworkTipsCallback(final Context context,
			final Runnable runner, final Runnable cacelRunner)
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		NetworkInfo networkInfo = connectionDetector.getActiveNetworkInfo();
		if ((networkInfo != null) && networkInfo.isConnected())
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				// WIFI模式，直接继续
				runner.run();
			} else
			{
				// 流量
				final AlertDialog adialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("正在使用2G/3G手机流量，是否确定继续？").create();
				adialog.setButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog,
							final int which)
					{
						adialog.cancel();
						runner.run();
					}
				});
				adialog.setButton2("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog,
							final int which)
					{
						adialog.cancel();
						cacelRunner.run();
					}
				});
				adialog.show();
			}
			return networkInfo.isConnected();
		} else
		{
			// 没有网络，弹出toast提示
			Toast.makeText(context, "网络状况不好，请检查网络连接", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 网络变更为2G/3G时弹出提示框，通过handler回调选择结果
	 * 
	 * @param context
	 * @param handler
	 * @return
	 */
	public static boolean show3GNetworkCallback(final Context context,
			final Handler handler)
	{
		final AlertDialog adialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("网络连接变更为2G/3G模式，如果播放视频将消耗比较多的手机流量，是否继续播放？")
				.create();
		adialog.setButton("继续",
				new AlertDialog.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog,
							final int which)
					{
						adialog.cancel();
						// 点击继续
						handler.sendEmptyMessage(1);
					}
				});
		adialog.setButton2("暂停", new AlertDialog.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				adialog.cancel();
				// 点击暂停
				handler.sendEmptyMessage(2);
			}
		});
		adialog.show();
		return false;
	}

	/**
	 * Same as the two-argument form but with caller-supplied button texts: the first button sends
	 * 1, the second sends 2.
	 */
	public static boolean show3GNetworkCallback(final Context context,
			final String btn1Text, final String btn2Text, final Handler handler)
	{
		final AlertDialog adialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("网络连接变更为2G/3G模式，如果播放视频将消耗比较多的手机流量，是否继续播放？")
				.create();
		adialog.setButton(btn1Text, new AlertDialog.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				adialog.cancel();
				handler.sendEmptyMessage(1);
			}
		});
		adialog.setButton2(btn2Text, new AlertDialog.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				adialog.cancel();
				handler.sendEmptyMessage(2);
			}
		});
		adialog.show();
		return false;
	}
}
