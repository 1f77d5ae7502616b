/*
 * Runs a TCP server on a background thread that answers queue messages from clients and passes
 * valid ones to the rest of the app. The static start and stop helpers set the shared isStop flag
 * and start or stop the service. Each start command spawns a thread that accepts one connection at
 * a time. For each connection it reads text up to an end marker, checks it, writes back a JSON
 * reply and posts accepted events on the EventBus.
 */
package com.dianping.horaitv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.model.BaseInfo;
import com.dianping.horaitv.model.ServerInfo;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class QueueServerService extends Service {
	private ServerSocket serverSocket;
	// The port comes from the setting horai.queueserver.port (default 30000).
	private int port = Integer.getInteger("horai.queueserver.port", 30000);
	/**
	 * Shared by the static helpers and the server thread. The loop reads it only between
	 * connections, so setting it does not wake a blocked accept.
	 */
	private static boolean isStop;
	private Thread thread;
	/**
	 * Set when the socket binds and on each accepted connection, and read from other threads
	 * through isAlive and getLastAliveTime.
	 */
	private static long lastAliveTime;

	@Nullable
	@Override
	public android.os.IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Each start command, including a sticky restart, runs startQueueServer again and spawns
		// another server thread.
		startQueueServer();
		return START_STICKY;
	}

	public void onDestroy() {
		try {
			// Closing the server socket makes a blocked accept throw, which ends the server thread
			// through its outer catch.
			serverSocket.close();
			thread.interrupt();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public static void startQueueService(Context context) {
		isStop = false;
		Intent intent = new Intent(context, QueueServerService.class);
		try {
			context.startService(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopQueueService(Context context) {
		isStop = true;
		Intent intent = new Intent(context, QueueServerService.class);
		context.stopService(intent);
	}

	public static boolean isAlive() {
		// For example, a last accept 45 s ago gives true, while 61 s ago gives false.
		return System.currentTimeMillis() - lastAliveTime <= 60000;
	}

	public static long getLastAliveTime() {
		return lastAliveTime;
	}

	private void startQueueServer() {
		final ServerInfo serverInfo = new ServerInfo(CommonUtils.getDeviceName());
		thread = new Thread() {
			@Override
			public void run() {
				BufferedReader bufferedReader;
				OutputStream output;
				Socket socket;
				try {
					serverSocket = new ServerSocket();
					serverSocket.setReuseAddress(true); // 设置重用端口为true
					serverSocket.bind(new InetSocketAddress(port));
					lastAliveTime = System.currentTimeMillis();
					while (!isStop && !serverSocket.isClosed()) {
						socket = serverSocket.accept();
						lastAliveTime = System.currentTimeMillis();
						try {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						String line;
						String serverMsg = "";
						// Lines are joined with no separator until the marker or end of stream, so
						// "ab", "cd", marker gives "abcd".
						while ((line = in.readLine()) != null) { // 读取客户端发来的信息
							if (line.equals("[connection_end]"))
								break;
							serverMsg += line;
						}
						OnQueueInfoReceivedEvent event = new OnQueueInfoReceivedEvent(serverMsg);
						String out;
						// Only a request that passes both checks updates the stored unionid and is
						// posted; a rejected one gets just an error-code reply.
						if (!event.isValidInfo()) {
							NovaCodeLog.e(QueueServerService.class, "QueueServerService", "InValidInfo");
							BaseInfo baseInfo = new BaseInfo();
							baseInfo.code = Constants.CODE_WRONG_MD5;
							out = new Gson().toJson(baseInfo);
						}
						else if (!ConnectionHelper.isValidUnionid(event.getUnionid())) {  // 过滤掉非法UnionId
							NovaCodeLog.e(QueueServerService.class, "QueueServerService", "InValidUnionid");
							BaseInfo baseInfo = new BaseInfo();
							baseInfo.code = 1004;
							out = new Gson().toJson(baseInfo);
						}
						else {
							switch (event.getCode()) {
								case Constants.CODE_START_CONNECT:
									out = new Gson().toJson(serverInfo);
									break;
								case Constants.CODE_DISCONNECT:
									out = new Gson().toJson(new BaseInfo(2000));
									break;
								default:
									out = new Gson().toJson(new BaseInfo(2000));
									break;
							}
							ConnectionHelper.setUnionid(event.getUnionid());
							EventBus.getDefault().post(event);
						}
						output = socket.getOutputStream();
						output.write(out.getBytes("utf-8"));
						output.flush();
						// Half-closing the output tells the client the reply is complete.
						socket.shutdownOutput();
						bufferedReader = in;
						bufferedReader.close();
						output.close();
						socket.close();
						}
						catch (Exception e) {
							// A failure with one client is logged and the loop goes on to the next
							// connection.
							NovaCodeLog.e(QueueServerService.class, "QueueServerService", "Exception : " + CommonUtils.getStackTrace(e));
							e.printStackTrace();
						}
						finally {
							try {
								socket.close();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				catch (BindException e) {
					// A bind failure ends the thread with no retry.
					NovaCodeLog.e(QueueServerService.class, "QueueServerService", "BindException " + port + " : " + CommonUtils.getStackTrace(e));
					e.printStackTrace();
				}
				catch (Exception e) {
					NovaCodeLog.e(QueueServerService.class, "QueueServerService", "Exception : " + CommonUtils.getStackTrace(e));
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

}
