/*
 * Runs a blocking TCP server that a device on the LAN contacts to start a pairing. Each accepted
 * socket is read line by line until "[connection_end]" or end of stream, validated, and answered
 * with one JSON reply before closing. A valid start-connect request becomes a ShopInfo carrying
 * the peer's address and goes to the IDataReceiver. While the client link is up, the server stops
 * accepting. Bind errors and other failures close the socket, move to the next port and rebind,
 * and onDestroy sets the shared stop flag.
 */
package com.dianping.horaitv.service;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.event.OnQueueInfoReceivedEvent;
import com.dianping.horaitv.model.BaseInfo;
import com.dianping.horaitv.model.ServerInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.ConnectionHelper;
import com.dianping.horaitv.utils.Constants;
import com.dianping.horaitv.utils.ServerIPHistoryManager;
import com.dianping.horaitv.utils.lannet.ClientLanNeter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServerTask implements Runnable {

  /**
   * Exclusive bound: shutDown wraps to MIN_PORT once port reaches it, so retries cycle through
   * 30000 to 30004.
   */
  public static final int MAX_PORT = 30005;
  public static final int MIN_PORT = 30000;

  // The first port comes from the setting horai.queueserver.port (default MIN_PORT).
  private int port = Integer.getInteger("horai.queueserver.port", MIN_PORT);
  /**
   * Static and volatile so a stop set by onDestroy is seen by the server thread; every bind
   * attempt resets it to false.
   */
  private static volatile boolean isStop;
  private ServerSocket serverSocket;
  private ServerInfo serverInfo = new ServerInfo(CommonUtils.getDeviceName());
  private Gson gson = new Gson();

  private IDataReceiver defaultDataReceiver;

  /**
   * Time of the last successful bind or accept, read by isAlive.
   */
  private static long lastAliveTime;

  public SocketServerTask(IDataReceiver defaultDataReceiver) {
    this.defaultDataReceiver = defaultDataReceiver;
  }

  @Override public void run() {
    // Each failed bind moves on to the next port and tries again here, not by recursion, so
    // retries never deepen the stack.
    while (tryBind(serverInfo, gson)) {
    }
  }

  /**
   * Example: a last accept at t=0 stays alive until t=60000 ms; a server idle in accept for over a
   * minute reports false.
   */
  public static boolean isAlive() {
    return System.currentTimeMillis() - lastAliveTime <= 60000;
  }

  /**
   * Returns true to make run retry on the port that shutDown advanced, and false to end the
   * thread: when already connected, when stopped, or when the loop exits normally.
   */
  private boolean tryBind(ServerInfo serverInfo, Gson gson) {
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (ClientLanNeter.getInstance().isConnected()) {
      return false;
    }
    isStop = false;
    try {
      serverSocket = new ServerSocket();
      // Java only honours address reuse when it is set before bind, hence the separate
      // construction step.
      serverSocket.setReuseAddress(true);
      serverSocket.bind(new InetSocketAddress(port));
      lastAliveTime = System.currentTimeMillis();
      while (!isStop && !serverSocket.isClosed()) {
        // wait(1000) works as a one-second poll of isStop and the client link instead of
        // accepting.
        while (!isStop && ClientLanNeter.getInstance().isConnected()) {
          synchronized (this) {
            this.wait(1000);
          }
        }
        // Blocks until a peer connects; closing the server socket from shutDown makes this throw,
        // which lands in the general catch.
        Socket socket = serverSocket.accept();
        lastAliveTime = System.currentTimeMillis();
        try {

        // 获得用了发起链接的远程地址对象
        InetAddress remoteAdd = socket.getInetAddress();
        BufferedReader bff =
            new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String buffer;
        String result = "";
        // 循环读取
        while ((buffer = bff.readLine()) != null) {
          // The sentinel ends a request without the peer closing its stream; lines are joined with
          // no separator.
          if (buffer.equals("[connection_end]")) {
            break;
          }
          result += buffer;
        }
        // An empty reply is sent for an empty request or for any code other than
        // CODE_START_CONNECT.
        String serverContent = "";

        if (!TextUtils.isEmpty(result)) {
          OnQueueInfoReceivedEvent queueInfoReceivedEvent = new OnQueueInfoReceivedEvent(result);
          // Failing validation replies with CODE_WRONG_MD5 and a rejected unionid replies with
          // code 1004; neither reaches the receiver.
          if (!queueInfoReceivedEvent.isValidInfo()) {
            NovaCodeLog.e(SocketServerTask.class, "SocketServerTask", "InValidInfo");
            BaseInfo baseInfo = new BaseInfo();
            baseInfo.code = Constants.CODE_WRONG_MD5;
            serverContent = gson.toJson(baseInfo);
          } else {
            if (!ConnectionHelper.isValidUnionid(queueInfoReceivedEvent.getUnionid())) {
              NovaCodeLog.e(SocketServerTask.class, "SocketServerTask", "InValidUnionid");
              BaseInfo baseInfo = new BaseInfo();
              baseInfo.code = 1004;
              serverContent = gson.toJson(baseInfo);
            } else {
              switch (queueInfoReceivedEvent.getCode()) {
                case Constants.CODE_START_CONNECT:
                  // The whole request is parsed a second time as ShopInfo; the reply is this TV's
                  // ServerInfo.
                  ShopInfo info = new Gson().fromJson(result, ShopInfo.class);
                  updateShopInfo(info, remoteAdd);
                  serverContent = gson.toJson(serverInfo);
                  break;
                default:
                  break;
              }
            }
          }
        }
        OutputStream os = socket.getOutputStream();
        os.write(serverContent.getBytes("utf-8"));
        os.flush();
        // Half-closes output so the peer sees end of stream after the reply.
        socket.shutdownOutput();
        bff.close();
        os.close();
        socket.close();
        } catch (Exception e) {
          NovaCodeLog.e(SocketServerTask.class, "QueueServerService", "Exception : " + e.getMessage());
          e.printStackTrace();
        } finally {
          try {
            // Closes even after a failure; closing an already closed socket has no effect.
            socket.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (BindException e) {
      Log.e("netty socket", e.getMessage());
      NovaCodeLog.e(SocketServerTask.class, "QueueServerService",
          "BindException " + port + " : " + e.getMessage());
      e.printStackTrace();
      // Port in use: close, advance the port, and return true to retry.
      shutDown();
      return true;
    } catch (Exception e) {
      Log.e("netty socket", e.getMessage());
      NovaCodeLog.e(SocketServerTask.class, "QueueServerService", "Exception : " + e.getMessage());
      e.printStackTrace();
      // When onDestroy caused the failure, the thread ends without another shutDown.
      if (isStop) {
        return false;
      }
      shutDown();
      return true;
    }
    return false;
  }

  private void updateShopInfo(ShopInfo info, InetAddress remoteAdd) {
    if (info != null) {
      if (remoteAdd != null) {
        info.serverIp = remoteAdd.toString().substring(1);
        Log.e("lannet", info.serverIp);
        if (TextUtils.isEmpty(info.serverPort)) {
          info.serverPort = String.valueOf(ServerIPHistoryManager.PORT);
        }
      }
      if (info.dataApi <= 0) {
        defaultDataReceiver.onNeedUpdateHoraiAppVersion();
        NovaCodeLog.e(SocketServerTask.class, "排队APP 数据版本是旧版，需要升级排队APP" + info.dataApi);
      } else {
        NovaCodeLog.e(SocketServerTask.class, "排队APP 和 TV都是新版" + info.dataApi);
        defaultDataReceiver.onReceiveShopInfo(0, info);
      }
    }
  }

  /**
   * Closes the channel and the socket, then advances the port, e.g. 30004 becomes 30005, which is
   * at least MAX_PORT and so wraps to 30000. The one-second sleep spaces out retries.
   */
  private void shutDown() {
    if (serverSocket != null) {
      if (serverSocket.getChannel() != null) {
        try {
          serverSocket.getChannel().close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        serverSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    port++;
    if (port >= MAX_PORT) {
      port = MIN_PORT;
    }
    try {
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public void onDestroy() {
    // Set before shutDown so the resulting accept exception reads as a stop rather than a retry.
    isStop = true;
    try {
      shutDown();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
