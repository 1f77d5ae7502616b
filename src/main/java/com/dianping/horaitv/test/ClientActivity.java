/*
 * Test screen that sends fixed JSON messages over TCP to a server at the IP typed by the user and
 * shows the replies. Each button prints the payload, then starts a MyThread. The thread connects,
 * writes the payload followed by an end marker, reads until the server closes the stream and
 * passes the reply text to myHandler. The handler appends that text to the result view on the
 * thread that created the activity.
 */
package com.dianping.horaitv.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.activity.BaseActivity;
import com.dianping.horaitv.model.BaseInfo;
import com.dianping.horaitv.model.ShopInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivity extends BaseActivity {
    /**
     * Appended to each payload so the server can tell where the message ends. The on-screen echo
     * of a payload does not include it.
     */
    private static final String CONNECTION_END_STR = "\n[connection_end]\n";
    EditText ip;
    TextView result;
    /**
     * Sample message with code 1001 that carries shop and version fields. The unionid_2 button
     * rewrites it through ShopInfo.
     */
    private static  final  String DEMO_1001 = "{\n" +
            "  \"code\": 1001,\n" +
            "  \"unionid\": \"unionid_1\",\n" +
            "  \"shopName\": \"沙县小吃\",\n" +
            "   \"versionInfo\": {\n" +
            "      \"versionName\": \"1.0.2\",\n" +
            "      \"versionCode\": 1020,\n" +
            "      \"content\": \"支持显示就餐人数\",\n" +
            "      \"downloadUrl\": \"https://downloads.example/orderdish/dishmerchant_2.4.0_sunmipos-20180529140838-signed.apk\",\n" +
            "      \"downloadFileSha1\": \"178ff66c6c453623d0a70c1ef12f7390b71b1efe\"\n" +
            "   },\n" +
            "  \"time\":29789866\n" +
            "}";

    /**
     * Sample message with code 1003 that carries only a code and a unionid.
     */
    private static  final  String DEMO_1003 = "{\n" +
            "  \"code\": 1003,\n" +
            "  \"unionid\": \"unionid_1\"\n" +
            "}";

    /**
     * Sample message with code 2001 that lists numbers being called and per-table queue states. In
     * the last queue entry queueNum is empty and waitCount is 0.
     */
    private static  final  String DEMO_2001 = "{\n" +
            "  \"code\":2001,\n" +
            "  \"unionid\": \"unionid_1\",\n" +
            "\t\"callingInfoList\": [\n" +
            "    {\n" +
            "      \"callNumber\": \"A081\",\n" +
            "      \"callNumberColor\": \"#0FFF32\"\n" +
            "  \t},\n" +
            "    {\n" +
            "      \"callNumber\": \"A082\",\n" +
            "      \"callNumberColor\": \"#0FFF32\"\n" +
            "  \t},\n" +
            "    {\n" +
            "      \"callNumber\": \"B053\",\n" +
            "      \"callNumberColor\": \"#0FFF32\"\n" +
            "  \t},\n" +
            "    {\n" +
            "      \"callNumber\": \"C032\",\n" +
            "      \"callNumberColor\": \"#0FFF32\"\n" +
            "  \t}\n" +
            "  ],\n" +
            "\t\"queueInfoList\": [{\n" +
            "\t\t\"tableTypeName\": \"小桌\",\n" +
            "\t\t\"peopleCountRange\": \"1-2人\",\n" +
            "\t\t\"queueNum\": \"A082\",\n" +
            "\t\t\"status\": \"请就餐\",\n" +
            "    \"statusColor\": \"#0FFF32\",\n" +
            "\t\t\"waitCount\": \"45\"\n" +
            "\t}, {\n" +
            "\t\t\"tableTypeName\": \"中桌\",\n" +
            "\t\t\"peopleCountRange\": \"3-3人\",\n" +
            "\t\t\"queueNum\": \"B046\",\n" +
            "\t\t\"status\": \"等位\",\n" +
            "    \"statusColor\": \"#FFFFFF\",\n" +
            "\t\t\"waitCount\": \"23\"\n" +
            "\t}, {\n" +
            "\t\t\"tableTypeName\": \"特大桌\",\n" +
            "\t\t\"peopleCountRange\": \"9-12人\",\n" +
            "\t\t\"queueNum\": \"D008\",\n" +
            "\t\t\"status\": \"请就餐\",\n" +
            "    \"statusColor\": \"#0FFF32\",\n" +
            "\t\t\"waitCount\": \"3\"\n" +
            "\t}, {\n" +
            "\t\t\"tableTypeName\": \"宴会大桌\",\n" +
            "\t\t\"peopleCountRange\": \"13-16人\",\n" +
            "\t\t\"queueNum\": \"E003\",\n" +
            "\t\t\"status\": \"等位\",\n" +
            "    \"statusColor\": \"#FFFFFF\",\n" +
            "\t\t\"waitCount\": \"1\"\n" +
            "\t}, {\n" +
            "\t\t\"tableTypeName\": \"大桌\",\n" +
            "\t\t\"peopleCountRange\": \"5-8人\",\n" +
            "\t\t\"queueNum\": \"\",\n" +
            "\t\t\"status\": \"无需排队\",\n" +
            "    \"statusColor\": \"#FFFFFF\",\n" +
            "\t\t\"waitCount\": \"0\"\n" +
            "\t}],\n" +
            "  \"time\":8787284949\n" +
            "}";

    /**
     * 初始化handler
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // MyThread only ever sends messages with what set to 1, so every reply and every
            // timeout notice is appended here. Any other code is ignored.
            if (msg.what == 1) {
                result.append(msg.obj + "\n");
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        // Binding attaches the click listeners through the generated binder. The two views below
        // are looked up by hand because they have no binding annotations.
        ButterKnife.bind(this);
        result = (TextView) findViewById(R.id.result);
        ip = (EditText) findViewById(R.id.ip);
        // The default IP comes from the horai.client.ip system property, and a fixed address is
        // used when the property is not set.
        ip.setText(System.getProperty("horai.client.ip", "172.22.38.182"));
    }

    @OnClick(R.id.send_1001)
    void onSend1001Click() {
        // setText replaces any earlier output, so each button press starts a fresh log before the
        // reply is appended.
        result.setText("客户端发送：" + DEMO_1001 + "\n");
        new MyThread(DEMO_1001).start();
    }

    @OnClick(R.id.send_1003)
    void onSend1003Click() {
        result.setText("客户端发送：" + DEMO_1003 + "\n");
        new MyThread(DEMO_1003).start();
    }

    @OnClick(R.id.send_1001_unionid_2)
    void onSend1001Unionid2Click() {
        // Gson keeps only the fields that ShopInfo declares, so any JSON keys it lacks are dropped
        // from the resent message. By default Gson also leaves out null fields.
        ShopInfo shopInfo = new Gson().fromJson(DEMO_1001, ShopInfo.class);
        shopInfo.unionid = "unionid_2";
        String content = new Gson().toJson(shopInfo);
        result.setText("客户端发送：" + content + "\n");
        new MyThread(content).start();
    }

    @OnClick(R.id.send_2001)
    void onSend2001Click() {
        result.setText("客户端发送：" + DEMO_2001 + "\n");
        new MyThread(DEMO_2001).start();
    }

    @OnClick(R.id.send_2001_unionid_2)
    void onSend2001Unionid2Click() {
        // The lists' strings fit no model class, so only unionid is changed in the parsed JSON.
        String content;
        try {
            content = new JSONObject(DEMO_2001).put("unionid", "unionid_2").toString();
        } catch (JSONException e) {
            // A parse failure sends nothing and shows nothing.
            return;
        }
        result.setText("客户端发送：" + content + "\n");
        new MyThread(content).start();
    }

    @OnClick(R.id.send_1003_unionid_2)
    void onSend1003Unionid2Click() {
        // Only the fields that BaseInfo declares survive the round trip. For this sample that is
        // enough to carry code and the new unionid.
        BaseInfo baseInfo = new Gson().fromJson(DEMO_1003, BaseInfo.class);
        baseInfo.unionid = "unionid_2";
        String content = new Gson().toJson(baseInfo);
        result.setText("客户端发送：" + content + "\n");
        new MyThread(content).start();
    }

    /**
     * 初始化线程
     */
    class MyThread extends Thread {
        public String content;

        public MyThread(String content) {
            // The end marker is appended once, here, so run writes the payload exactly as it is
            // stored.
            this.content = content + CONNECTION_END_STR;

        }

        @Override
        public void run() {

            // A new Message is created for each run because a Message must not be sent twice.
            Message msg = new Message();
            msg.what = 1;
            Socket socket = new Socket();
            try {
                // The port comes from the horai.queueserver.port system property and defaults to
                // 30000. The connect attempt gives up after 1000 ms. No read timeout is set, so
                // the read loop waits until the server closes the stream.
                socket.connect(new InetSocketAddress(ip.getText().toString(), Integer.getInteger("horai.queueserver.port", 30000)), 1 * 1000);
                OutputStream outputStream = socket.getOutputStream();//获取一个输出流，向服务端发送信息
                BufferedReader bis = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The payload is encoded as UTF-8 so that the Chinese text in the samples reaches
                // the server byte for byte.
                outputStream.write(content.getBytes("utf-8"));
                outputStream.flush();
                StringBuilder temp = new StringBuilder("服务端返回值：");
                String line;
                // readLine removes line breaks, so a reply of several lines is shown joined into
                // one line.
                while ((line = bis.readLine()) != null) {
                    temp.append(line);
                }
                msg.obj = temp.toString() + "\n";
                myHandler.sendMessage(msg);
                bis.close();
                outputStream.close();//关闭输出流
                socket.close();
            } catch (SocketTimeoutException e) {
                msg.obj = "服务端返回值：服务器连接失败！请检查网络是否打开";
                myHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
