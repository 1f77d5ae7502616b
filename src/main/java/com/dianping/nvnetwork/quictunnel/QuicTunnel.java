/*
 * Turns tunnel requests into sessions, sends them over one shared QUIC connection from a lazily
 * started background thread, and completes each session with a response or an error code. send
 * registers a session and schedules it. The session's first run queues it and starts SendThread,
 * and every later run acts as its timeout check. SendThread takes each session, ensures a
 * connection exists, may wait briefly for it to become writable, sends the request and arms an ack
 * timer. Completion goes through done, which unregisters the session, cancels its timers and hands
 * it to the subclass, which also supplies scheduling and session creation.
 */
package com.dianping.nvnetwork.quictunnel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.dianping.networklog.NetWorkLog;
import com.dianping.nvlbservice.GlobalLBService;
import com.dianping.nvlbservice.ILBService;
import com.dianping.nvlbservice.TunnelType;
import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.tn.TNUtils;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.TunnelUtils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * QUIC连接类
 */
public abstract class QuicTunnel implements NVGlobalConfig.TunnelSwitchChangeListener{
	/**
	 * Capacity of sendQueue: add throws once 30 sessions are waiting, and Session.run turns that
	 * into a -155 response.
	 */
	static final int SEND_QUEUE_LIMIT = 30;

	private int quictunnelStatus = -10000;
	/**
	 * Sessions keyed by request id. A session counts as live only while its id still maps to that
	 * same object, and the completion paths check this before answering.
	 */
	final ConcurrentHashMap<String, Session> runningSessions = new ConcurrentHashMap<String, Session>();
	private final List<SocketAddress> serverInfo;
	/**
	 * The single shared connection, where null means none. checkConnections creates one on demand
	 * under connectionLock.
	 */
	private QuicTunnelConnection mConnection = null;
	private final Object connectionLock = new Object();
	private final ILBService mLBService;
	private Context mContext;

	// 发送队列
	protected final BlockingQueue<Session> sendQueue = new LinkedBlockingQueue<Session>(
			QuicTunnel.SEND_QUEUE_LIMIT);
	private Thread sendThread;
	/**
	 * Kept so a later switch change can cancel the pending soft close.
	 */
	private Runnable sofeCloseRunnable;

	/**
	 * These defaults are replaced in the constructor when the load balancer yields a usable
	 * address.
	 */
	private String ip = "203.0.113.29";
	private int port = 443;

	private class SendThread extends Thread {
		/**
		 * Set on every loop pass, so a wait happens only if more than 700 ms have passed since the
		 * previous session was handled.
		 */
		private long lastWaitTime = 0;

		public SendThread() {
			super("quic_send");
		}

		@Override
		public void run() {
			handlerQuicRequest();
		}

		private void handlerQuicRequest() {
			while (true) {
				Session session;
				try {
					// Interruption ends the thread, and sendThread is cleared only if it still
					// refers to this thread, so the next Session.run can start a new one.
					session = sendQueue.take();
				} catch (InterruptedException e) {
					synchronized (QuicTunnel.this) {
						if (sendThread == this) {
							sendThread = null;
						}
					}
					return;
				}
				boolean waited = false;
				boolean sucess = false;
				Exception exception = null;
				// A non-positive configured wait is raised to 1 before it is passed to waitConn.
				long waitTime = NVGlobalConfig.instance().getWaitTunnelTime();
				if (waitTime <= 0) {
					waitTime = 1;
				}
				checkConnections();
				QuicTunnelConnection conn = mConnection;
				synchronized (conn != null ? conn : connectionLock) {
					// Example: the previous pass was at 1000 ms and this one is at 1500 ms. Since
					// 1000 + 700 = 1700 is not below 1500, there is no wait, and a
					// still-unwritable connection fails the session with -150.
					if (conn != null && !conn.isWritable()
							&& lastWaitTime + 700 < timestamp()) {
						conn.waitConn(waitTime);
						waited = true;
						log("quic wait");
					}
					lastWaitTime = timestamp();
				}
				// Re-reads mConnection instead of conn, because postBroke or connectFailed may
				// have cleared it meanwhile.
				if (mConnection != null && mConnection.isWritable()) {
					try {
						mConnection.send(session.request);
						sucess = true;
						session.connection = mConnection;
						// The ack timer fires after the configured hold time unless
						// postServerMiddleStatus cancels it when an ack for this request arrives.
						QuicTunnel.this.scheduleRun(session.ackTimeoutRunnable(),
								NVGlobalConfig.instance().getHttpHold());
					} catch (Exception e) {
						log("send error in " + mConnection + " " + e.getClass()
								+ " " + e.getMessage());
						exception = e;

						// 被断开了，那么就去连接
						if (mConnection != null) {
							mConnection.closeConnection();
						}
						checkConnections();

					}
				}
				if (!sucess) {
					TunnelResponse resp = new TunnelResponse();
					resp.id = session.request.id;
					// The status is -157 when the thread waited and the connection stayed
					// unwritable, and -150 when it did not wait; a send exception overrides both
					// with -154.
					resp.statusCode = waited ? -157 : -150;
					if (exception != null) {
						resp.statusCode = -154;
					}
					// postResponse answers only a session that is still registered, so one already
					// aborted or timed out is not completed again.
					postResponse(resp);
				}

			}
		}
	}

	/**
	 * Registers for tunnel switch changes and takes the QUIC server from the load balancer; the
	 * default ip and port stay if no address is found or reading it throws.
	 */
	public QuicTunnel(Context context) {
		mContext = context;
		NVGlobalConfig.instance().addTunnelSwitchChangeListener(this);
		this.mLBService = GlobalLBService.getInstance();
		this.serverInfo = TNUtils.transAddress(mLBService
				.get(TunnelType.QUIC));
		InetSocketAddress quicAddress = getQuicAddress();

		if(quicAddress !=null){
			try{
				// getHostName may do a reverse lookup, so ip can end up a host name rather than a
				// literal address.
				ip = quicAddress.getAddress().getHostName();
				port = quicAddress.getPort();
				Logan.w("quic server ip "+ip + " port "+ port, 4);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses only the first load-balancer entry: a null or empty list, or a non-InetSocketAddress
	 * entry, yields null.
	 */
	public InetSocketAddress getQuicAddress(){
		if(serverInfo !=null && serverInfo.size()>0){
			SocketAddress socketAddress =  serverInfo.get(0);
			if(socketAddress instanceof InetSocketAddress){
				return (InetSocketAddress)socketAddress;
			}else{
				return null;
			}
		}
		return null;
	}

	public void log(String msg){
		Log.e("quicTunnel", msg);
	}

	public Session getSession(String httpRequestId) {
		return runningSessions.get(httpRequestId);
	}

	public int tunnelStatus() {
		return quictunnelStatus;
	}

	/**
	 * A missing id is generated first because it keys runningSessions and every response.
	 * Scheduling with no delay makes the session's first run enqueue it.
	 */
	public void send(final TunnelRequest request, final int timeout,
					 final Object info) {
		if (request.id == null) {
			request.id = TunnelUtils.generateHttpRequestId();
		}
		// 创建session
		final Session session = createSession(request, info);
		session.timeout = timeout;
		synchronized (runningSessions) {
			runningSessions.put(request.id, session);
		}
		scheduleRun(session, 0);
	}

	public int defaultClientTimeout() {
		return NVGlobalConfig.instance().getCipTimeout();
	}

	abstract public Session createSession(TunnelRequest request, Object info);

	abstract public void unscheduleRun(Runnable runnable);

	abstract public void scheduleRun(Runnable runnable, long delayed);

	abstract public void dispatchDone(Session session);

	/**
	 * Removes the session without building a response or calling dispatchDone, so the caller is
	 * told nothing more. Because the map entry goes first, later timeout, response and
	 * broken-connection paths all see the session as gone.
	 */
	public void abort(String httpRequestId) {
		Session session = runningSessions.remove(httpRequestId);
		if (session != null) {
			sendQueue.remove(session);
			unscheduleRun(session);
			if (session.ackTimeoutRunnable != null) {
				unscheduleRun(session.ackTimeoutRunnable);
			}
		}
	}

	/**
	 * Monotonic milliseconds from nanoTime, used for all wait and timeout arithmetic, so
	 * wall-clock changes do not shift them.
	 */
	long timestamp() {
		return System.nanoTime() / 1000 / 1000;
	}

	protected void handlerRequestAlreadySendToServer(final Session session) {

	}

	/**
	 * Clearing the connection lets the next checkConnections create a fresh one.
	 */
	public void connectFailed() {
		mConnection = null;
	}

	public void connectSuccess() {

	}

	/**
	 * Map removal comes first so competing paths fail their identity check. Queue removal and
	 * timer cancellation then stop further runs before the subclass receives the result held in
	 * session.resp.
	 */
	private void done(final Session session) {
		runningSessions.remove(session.request.id);
		sendQueue.remove(session);
		unscheduleRun(session);
		if (session.ackTimeoutRunnable != null) {
			unscheduleRun(session.ackTimeoutRunnable);
		}
		dispatchDone(session);
	}

	/**
	 * A session is both the request record and its scheduled task: its first run enqueues it, and
	 * every later run is its overall timeout check.
	 */
	public class Session implements Runnable {
		TunnelRequest request;
		TunnelResponse resp;

		long timeout;

		long startTime; // 用户发起时的时间

		QuicTunnelConnection connection;

		Runnable ackTimeoutRunnable;

		/**
		 * Creates at most one ack-timeout task per session. Each firing counts a timeout on the
		 * connection that sent the request, and once the count reaches the configured limit it
		 * reports to the monitor and resets the count.
		 */
		Runnable ackTimeoutRunnable() {
			if (ackTimeoutRunnable == null) {
				ackTimeoutRunnable = new Runnable() {
					@Override
					public void run() {
						if (connection != null) {
							com.dianping.nvnetwork.util.Log.d("ack timeout"
									+ connection.addAckTimeoutTimesAndGet());
							if (connection.getAckTimeoutTimes() >= NVGlobalConfig
									.instance().getAckTimeoutTimes()) {
								if (NVGlobal.monitorService() != null) {
									try {
										NVGlobal.monitorService()
												.pv3(0,
														"ack_timeout",
														NVGlobal.networHelper()
																.getNetworkType(),
														5,
														TunnelUtils
																.ipHash(ip),
														0,
														0,
														200,
														ip,
														100);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								connection.resetAckTimeoutTimes();
							}
						}
					}
				};
			}
			return ackTimeoutRunnable;
		}

		@Override
		public void run() {
			// A startTime of 0 marks the first run.
			if (startTime == 0) {
				// 初始化
				startTime = timestamp();
				// 设置超时回调
				if (timeout > 0) {
					// The same object is rescheduled to act as its own timeout timer.
					scheduleRun(this, timeout);
				}
				// 加入发送队列
				try {
					sendQueue.add(this);
				} catch (Exception e) {
					log("encrypt > sendqueue beyond limit");
					TunnelResponse resp = new TunnelResponse();
					resp.id = request.id;
					resp.statusCode = -155;
					this.resp = resp;
					done(this);
					return;
				}

				// 检查连接和发送线程
				synchronized (QuicTunnel.this) {
					// Starts the send thread lazily, and starts a replacement if an earlier one
					// exited on interruption.
					if (QuicTunnel.this.sendThread == null) {
						QuicTunnel.this.sendThread = new SendThread();
						QuicTunnel.this.sendThread.start();
					}
				}
			} else {
				// Locks the session, as postResponse and postBroke do, so a timeout and a response
				// cannot both complete it.
				synchronized (this) {
					// Example: with startTime 1000, timeout 5000 and a run at 5999, 5999 - 1000 +
					// 1 = 5000 >= 5000, so the session fails with -151. Sessions that are already
					// answered or unregistered are skipped.
					if (timeout > 0
							&& resp == null
							&& QuicTunnel.this.runningSessions.get(request.id) == this
							&& timestamp() - startTime + 1 >= timeout) {
						resp = new TunnelResponse();
						resp.id = request.id;
						resp.statusCode = -151;
						done(this);
					}
				}
			}
		}

	}

	public void prepareConnections() {
		checkConnections();
	}

	/**
	 * Creates a connection and starts it only when none exists; doing this under connectionLock
	 * means concurrent callers create just one.
	 */
	private void checkConnections() {
		InetSocketAddress address = new InetSocketAddress(ip,port);
		synchronized (connectionLock) {
			if (mConnection == null) {
				mConnection = new QuicTunnelConnection(address,QuicTunnel.this,mContext);
				mConnection.connect(ip,port);
			}
			log("quic conn thread "+Thread.currentThread().getName());
		}
	}

	@Override
	public void tunnelSwitchChange(boolean enable) {
		if (enable) {
			// 关闭连接
			softCloseConnection();
		} else {
			// 打开连接
			if (sofeCloseRunnable != null) {
				unscheduleRun(sofeCloseRunnable);
			}
			checkConnections();
		}
	}

	private void softCloseConnection() {
		sofeCloseRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (connectionLock) {
						if (mConnection != null) {
							log("softclose quicconnection");
							NetWorkLog.w("softclose : "+mConnection.toString());
							mConnection.closeConnection();
							mConnection = null;
						}
					}

				} catch (Exception ex) {
					log("softclose quic conn error ");
					NetWorkLog.w("softclose quic conn error ");
				}
			}
		};
		// The close is delayed by the client timeout taken from global config.
		scheduleRun(sofeCloseRunnable, defaultClientTimeout());
	}

	/**
	 * The identity recheck under the session lock ignores responses for sessions already completed
	 * or replaced under the same id.
	 */
	void postResponse(TunnelResponse resp) {
		Session session = this.runningSessions.get(resp.id);
		if (session != null) {
			synchronized (session) {
				if (this.runningSessions.get(resp.id) == session) {
					session.resp = resp;
					done(session);
				}
			}
		}
	}

	// 连接断开分发异常消息
	public void postBroke(QuicTunnelConnection connection, int statusCode) {
		// Copies the sessions first, then completes under each session's lock only those sent on
		// this connection and still registered. A response already set is kept rather than
		// overwritten with statusCode.
		ArrayList<Session> broken = new ArrayList<QuicTunnel.Session>();
		for (Map.Entry<String, Session> item : runningSessions.entrySet()) {
			broken.add(item.getValue());
		}
		// 通知 等待回复的消息 死亡
		for (Session session : broken) {
			synchronized (session) {
				Session check = this.runningSessions.get(session.request.id);
				if (session.connection == connection && session == check) {
					if (session.resp == null) {
						TunnelResponse resp = new TunnelResponse();
						resp.id = session.request.id;
						resp.statusCode = statusCode;
						session.resp = resp;
					}
					done(session);
				}
			}
		}

		// Clears the shared connection so the next send creates a new one.
		mConnection = null;
	}

	/**
	 * Any ack for a registered request cancels its ack timer and resets the connection's
	 * ack-timeout count before the ack value is examined.
	 */
	public void postServerMiddleStatus(QuicTunnelConnection connection, int ack,
									   String httpRequestId) {
		Session ackSession = null;
		if (!TextUtils.isEmpty(httpRequestId)) {
			ackSession = QuicTunnel.this.runningSessions.get(httpRequestId);
			if (ackSession != null) {
				if (ackSession.ackTimeoutRunnable != null) {
					unscheduleRun(ackSession.ackTimeoutRunnable);
				}
				connection.resetAckTimeoutTimes();
			}
		}

		InnerStatusHelper.status(httpRequestId).ackCode(ack);
		// 服务器收到了请求
		if (ack == 1) {
			if (ackSession != null) {
				handlerRequestAlreadySendToServer(ackSession);
				InnerStatusHelper.status(httpRequestId).ack(true);
			}
			return;
		} else if (ack < 0) {
			// Example: an ack of -5 gives code -195 for the parse-failure report.
			int code = ack - 190;
			InnerStatusHelper.status(httpRequestId).ack(false);
			if (NVGlobal.monitorService() != null) {
				String currentUrl = null;
				if (ackSession != null && ackSession.request != null) {
					currentUrl = ackSession.request.url;
				}
				NVGlobal.monitorService().pv4(0,
						"tunnel_response_parse_failed", 1, 5, code,
						0, 0, 0, null, currentUrl);
			}

			if (ackSession != null) {
				// Only with a known session: acks from -199 to -100 report ack_unsent, and acks
				// from -299 to -200 or exactly -1 set the TCP tunnel close flag. Other negative
				// acks get only the parse-failure report.
				if (ack > -200 && ack <= -100) {
					// 说明发送失败
					if (NVGlobal.monitorService() != null) {
						try {
							NVGlobal.monitorService().pv3(
									0,
									"ack_unsent",
									NVGlobal.networHelper().getNetworkType(),
									5, TunnelUtils.ipHash(ip), 0,
									0, 200, ip, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if ((ack > -300 && ack <= -200) || ack == -1) {
					// 服务器端主动断开连接或未连接：关闭TCP通道
					NVGlobalConfig.instance().setCloseTcpTunnel(true);
				}
			}
		}
	}


}
