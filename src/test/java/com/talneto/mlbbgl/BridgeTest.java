/*
 * Robolectric tests of the page-to-app bridge. Each test launches the activity through Page, calls
 * window.yofi methods with JSON strings, and checks both the javascript: URLs sent back and what
 * reached the JuheSDK stub's static fields. Answers take the form callback(code[,data]), naming
 * the callback given in the JSON. The tests expect 0 for success and 1 for failure, with other
 * codes marking events.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.juhe.juhesdk.sdk.JuheSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * This names the callback "cb", so every expected answer reads "javascript:cb(...)".
     */
    private static final String CB = "{\"callback\":\"cb\"}";
    private Page page;

    @Before
    public void launch() {
        // These stub fields are static, so without this reset a value set by one test would carry
        // into the next one's launch.
        JuheSDK.loginAnswer = null;
        JuheSDK.paid = false;
        JuheSDK.serverState = null;
        page = Page.launch();
    }

    @Test
    public void loginRelaysTheSignInThenNewMessagesAndLogout() throws Exception {
        JuheSDK.loginAnswer = "{\"code\":0,\"accessToken\":\"t1\",\"msg\":\"ok\"}";
        // On success the SDK's JSON is echoed unchanged as the second argument, followed by a
        // separate deviceName call carrying Build.MODEL.
        assertEquals(List.of("javascript:cb(0,{\"code\":0,\"accessToken\":\"t1\",\"msg\":\"ok\"})",
                "javascript:deviceName('" + Build.MODEL + "')"), page.call("login", CB));
        // Fires the listener the bridge handed to the stub at login. The new-messages event is
        // expected to arrive as cb(5).
        JuheSDK.loginCallback.onHaveNewMessages();
        assertEquals(List.of("javascript:cb(5)"), page.sent());
        // The logout JSON names no callback, yet the answer goes to cb, so the test expects the
        // callback name from login to be kept.
        assertEquals(List.of("javascript:cb(4)"), page.call("logout", "{}"));
        int shown = JuheSDK.userCenterShown;
        page.call("showUserCenter", "{}");
        assertEquals(shown + 1, JuheSDK.userCenterShown);
    }

    @Test
    public void loginAnswersOneOnFailureOtherCodesOrNoAccessToken() throws Exception {
        // With loginAnswer still null, login is expected to answer only cb(1).
        assertEquals(List.of("javascript:cb(1)"), page.call("login", CB));
        // A nonzero code fails the login, yet deviceName is still expected to follow.
        JuheSDK.loginAnswer = "{\"code\":2,\"accessToken\":\"t1\",\"msg\":\"banned\"}";
        assertEquals(List.of("javascript:cb(1)", "javascript:deviceName('" + Build.MODEL + "')"),
                page.call("login", CB));
        // Code 0 without an accessToken also fails, and this time no deviceName is expected.
        JuheSDK.loginAnswer = "{\"code\":0,\"msg\":\"ok\"}";
        assertEquals(List.of("javascript:cb(1)"), page.call("login", CB));
    }

    @Test
    public void payHandsTheOrderToTheSdkAndAnswersWhetherItIsPaid() throws Exception {
        String order = "{\"callback\":\"cb\",\"param\":{\"cpOrderId\":\"o1\",\"amount\":\"6.00\",\"productId\":\"p1\","
                + "\"productName\":\"gems\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\","
                + "\"roleName\":\"hero\",\"roleLevel\":12,\"extraParam\":\"x\"}}";
        // While the stub's paid flag is false the answer is cb(1). The order fields are still
        // expected to be copied into payInfo, with roleLevel read as the number 12.
        assertEquals(List.of("javascript:cb(1)"), page.call("pay", order));
        assertEquals("o1", JuheSDK.payInfo.getCpOrderId());
        assertEquals("6.00", JuheSDK.payInfo.getAmount());
        assertEquals(12, JuheSDK.payInfo.getRoleLevel());
        assertEquals("x", JuheSDK.payInfo.getExtraParam());
        JuheSDK.paid = true;
        assertEquals(List.of("javascript:cb(0)"), page.call("pay", order));
    }

    @Test
    public void gameDataStageAndContactReachTheSdk() throws Exception {
        // roleCreateTime arrives as the string "1700000000" but is expected back as the long
        // 1700000000L, so the bridge must parse it.
        page.call("submitGameData", "{\"param\":{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":12,"
                + "\"roleCreateTime\":\"1700000000\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"battlePoint\":900,"
                + "\"vipLevel\":3,\"submitType\":2}}");
        assertEquals("r1", JuheSDK.gameData.getRoleId());
        assertEquals(1700000000L, JuheSDK.gameData.getRoleCreateTime());
        assertEquals(3, JuheSDK.gameData.getVipLevel());
        assertEquals(2, JuheSDK.submitType);
        page.call("gameStage", "{\"param\":4}");
        assertEquals(4, JuheSDK.gameStage);
        // Cleared so the next assertion sees only what this showContact call does.
        JuheSDK.contact = null;
        // Without serverName nothing reaches the stub. With all four fields the stub receives
        // roleId, roleName, serverId and serverName in that order.
        page.call("showContact", "{\"callback\":\"cb\",\"param\":{\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\"}}");
        assertNull(JuheSDK.contact);
        page.call("showContact", "{\"callback\":\"cb\",\"param\":{\"roleId\":\"r1\",\"roleName\":\"hero\","
                + "\"serverId\":\"s1\",\"serverName\":\"S1\"}}");
        assertArrayEquals(new String[]{"r1", "hero", "s1", "S1"}, JuheSDK.contact);
    }

    @Test
    public void serverStateIsRelayedOnlyWhenItHasAState() throws Exception {
        // Both a null state and JSON lacking a "state" key answer cb(1). Only JSON that has
        // "state" is relayed, with code 0.
        assertEquals(List.of("javascript:cb(1)"), page.call("getServerState", CB));
        JuheSDK.serverState = "{\"busy\":true}";
        assertEquals(List.of("javascript:cb(1)"), page.call("getServerState", CB));
        JuheSDK.serverState = "{\"state\":2}";
        assertEquals(List.of("javascript:cb(0,{\"state\":2})"), page.call("getServerState", CB));
    }

    @Test
    public void theLoadingScreenHidesShowsAndLogs() throws Exception {
        TextView label = page.activity.findViewById(R.id.progress_label);
        View bg = page.activity.findViewById(R.id.bgImageView);
        // startGame is expected to hide both the label and the background. showStartBGImage shows
        // them again and resets the label to the game_loading string.
        assertEquals(List.of("javascript:cb(0)"), page.call("startGame", CB));
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(List.of("javascript:cb(0)"), page.call("showStartBGImage", CB));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertEquals(page.activity.getString(R.string.game_loading), label.getText().toString());
        // showLoadingLog replaces the label text with the param string as given.
        page.call("showLoadingLog", "{\"param\":\"loading 50%\"}");
        assertEquals("loading 50%", label.getText().toString());
    }

    @Test
    public void deviceFactsAnswerAsWritten() throws Exception {
        // These expectations pin the exact text sent: the version is quoted as a JS string, the
        // SDK name is not, and the phone number is empty.
        assertEquals(List.of("javascript:cb(0,'1.0')"), page.call("getVersion", CB));
        assertEquals(List.of("javascript:cb(0,YoFiSDK)"), page.call("getSDKName", CB));
        assertEquals(List.of("javascript:cb(0,)"), page.call("getPhoneNum", CB));
        assertEquals(List.of("javascript:cb(0,0)"), page.call("getAge", CB));
        assertEquals(List.of("javascript:cb(0,0)"), page.call("isTourist", CB));
    }

    @Test
    public void callsWithoutCallbackOrJsonAnswerNothing() throws Exception {
        // For each of these methods, "{}" (which has no callback) or text that is not JSON is
        // expected to send nothing at all.
        for (String method : List.of("startGame", "login", "getVersion", "getServerState", "submitGameData",
                "gameStage", "eventRecord", "showContact", "yofi")) {
            assertEquals(method, List.of(), page.call(method, "{}"));
            assertEquals(method, List.of(), page.call(method, "not json"));
        }
    }
}
