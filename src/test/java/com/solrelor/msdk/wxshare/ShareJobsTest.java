/*
 * Drives both share entry points, the JSON taken by UAMain.share and the wxShareContent taken by
 * TDreamMSDK.WXShare, and checks the request recorded in WXAPIFactory.lastRequest. Each test
 * resets the SDK and starts the game first, and whether the WeChat package is installed decides
 * whether anything is sent. WeChat's answer is played back by starting WXEntryActivity, and the
 * result is read from the game's OnShare messages.
 */
package com.solrelor.msdk.wxshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalroto.main.UAMain;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.testing.TestSupport;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cc.solrelor.snh.wxapi.WXEntryActivity;

/**
 * Robolectric supplies the Android classes, looper and package manager these tests need on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Test
    public void pictureShareReachesWeChatInTheSceneOfItsShareType() throws Exception {
        TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        // Width and height differ, so the size checks would catch swapped sides.
        String imgPath = writePng(4, 3);
        // Each pair is a shareType sent in the JSON and the scene WeChat must receive: 1 maps to
        // WXSceneSession, 2 to WXSceneTimeline and 6 to WXSceneFavorite.
        int[][] scenes = {{1, SendMessageToWX.Req.WXSceneSession},
                {2, SendMessageToWX.Req.WXSceneTimeline}, {6, SendMessageToWX.Req.WXSceneFavorite}};
        for (int[] scene : scenes) {
            // Cleared every round, or awaitRequest would return the previous round's request at
            // once.
            WXAPIFactory.lastRequest = null;
            main.share("{\"imgPath\":\"" + imgPath + "\",\"shareType\":" + scene[0] + "}");
            SendMessageToWX.Req req = awaitRequest();
            assertEquals(scene[1], req.scene);
            // The cast fails the test unless the shared media is an image object carrying the
            // decoded picture.
            Bitmap picture = ((WXImageObject) req.message.mediaObject).bitmap;
            assertEquals(4, picture.getWidth());
            assertEquals(3, picture.getHeight());
        }
    }

    @Test
    public void textAndWebPageSharesCarryTheirContent() throws Exception {
        TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        wxShareContent text = new wxShareContent();
        text.txtShare = "来玩吧";
        // No share type is set and a text object is expected, so the default type shares text.
        TDreamMSDK.WXShare(main, text, null);
        assertEquals("来玩吧", ((WXTextObject) awaitRequest().message.mediaObject).text);

        WXAPIFactory.lastRequest = null;
        wxShareContent web = new wxShareContent();
        web.p_WX_SHARETYPE = wxShareContent.ENUM_SHARETYPE.WX_SHARETYPE_WEB;
        web.urlShare = "http://example.com/game";
        web.txtTitle = "游戏";
        web.imgThumb = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        TDreamMSDK.WXShare(main, web, null);
        SendMessageToWX.Req req = awaitRequest();
        assertEquals("http://example.com/game", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("游戏", req.message.title);
        // assertSame requires the very bitmap passed in, not a copy.
        assertSame(web.imgThumb, req.message.thumbImage);
    }

    @Test
    public void weChatsShareResponseReportsSuccessOrCancelToTheGame() throws Exception {
        TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        main.share("{\"imgPath\":\"" + writePng(2, 2) + "\",\"shareType\":1}");
        awaitRequest();

        // No wait follows, so the OnShare message must be sent while WXEntryActivity is being
        // created.
        answerShare(BaseResp.ErrCode.ERR_OK);
        assertEquals("0:分享成功", TestSupport.lastMessage("OnShare"));
        answerShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("2:取消分享", TestSupport.lastMessage("OnShare"));
    }

    @Test
    public void shareWithoutWeChatReportsFailure() throws Exception {
        // With no WeChat package installed, failure must be reported and no request recorded.
        TestSupport.reset();
        UAMain main = TestSupport.startGame();
        main.share("{\"imgPath\":\"" + writePng(2, 2) + "\",\"shareType\":2}");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.lastMessage("OnShare") != null;
            }
        });
        assertEquals("1:分享失败", TestSupport.lastMessage("OnShare"));
        assertNull(WXAPIFactory.lastRequest);
    }

    @Test
    public void shareJsonWithoutImgPathOrShareTypeSendsNothing() throws Exception {
        TestSupport.reset();
        TestSupport.installWeChat();
        UAMain main = TestSupport.startGame();
        // Each call lacks one of the two keys; the asserts run at once without idling the looper,
        // so they see only what the calls did before returning.
        main.share("{\"shareType\":1}");
        main.share("{\"imgPath\":\"" + writePng(2, 2) + "\"}");
        assertNull(WXAPIFactory.lastRequest);
        assertNull(TestSupport.lastMessage("OnShare"));
    }

    private static String writePng(int width, int height) throws Exception {
        File file = File.createTempFile("share", ".png");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so Android ignores the quality value.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static SendMessageToWX.Req awaitRequest() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WXAPIFactory.lastRequest != null;
            }
        });
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    /** Plays the WeChat app handing the share's answer to WXEntryActivity. */
    private static void answerShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent().putExtras(bundle);
        // Only create runs, so the answer counts only if WXEntryActivity handles its intent in
        // onCreate.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
    }
}
