/*
 * Sends push messages the way the push service would and checks the static state that
 * DemoMessageReceiver keeps. It also checks that login statistics report the push token to the
 * MI_PUSH URL, served here by a local HttpServer that records the query.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lua.thirdsdk.DemoMessageReceiver;
import org.cocos2dx.lua.thirdsdk.ThirdActivity;
import org.junit.Test;

/** The push receiver, and the report of the player's push token. */
public class PushTest extends GameTest {

    /** Sends a message as the push server does. */
    private void serverSends(String type, String topic, String alias) {
        // Addressed to this app's package so only its receiver gets the message. A null topic or
        // alias reads back as null.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message_type", type).putExtra("content", "hello")
                .putExtra("topic", topic).putExtra("alias", alias));
        // Runs the receiver before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesSetTopicOrAliasAndClickOpensTheGame() {
        serverSends("pass_through", "news", null);
        assertEquals("news", DemoMessageReceiver.getmTopic());
        // A message without a topic leaves the earlier topic in place.
        serverSends("arrived", null, "player-alias");
        assertEquals("player-alias", DemoMessageReceiver.mAlias);
        assertEquals("news", DemoMessageReceiver.getmTopic());

        shadowOf(app).clearNextStartedActivities();
        serverSends("clicked", null, null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void loginStatisticsReportsPushTokenToMiPushUrl() throws Exception {
        DemoMessageReceiver.mRegId = null;
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push", exchange -> {
            query.set(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            // MI_PUSH ends in "?", so the report's query is appended directly to it.
            ThirdActivity.initThirdSdk("APP_ID=2882303761517;APP_KEY=5601750;MI_PUSH=http://127.0.0.1:" + port
                    + "/push?;APP_NAME=mi game");
            waitFor("push registration", () -> DemoMessageReceiver.getmRegId() != null);

            ThirdActivity.thirdLoginStatistics("playerId=p 1");
            waitFor("push report", () -> query.get() != null);
            // Spaces are form-encoded as "+", so "mi game" and "p 1" become "mi+game" and "p+1",
            // and the fields must come in this order.
            assertEquals("channel=mi+game&appid=2882303761517&token=" + DemoMessageReceiver.getmRegId()
                    + "&playerId=p+1&topic=13462", query.get());
        } finally {
            // Stopped even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }
}
