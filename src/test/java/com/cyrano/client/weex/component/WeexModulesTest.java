/*
 * Exercises the dialog, codec, navigator and network modules, each made by pageModule on the
 * Settings page's Weex instance of a launched app. Dialog buttons are clicked through their view
 * ids, and the answers of all dialogs gather in one Answers list in call order.
 */
package com.cyrano.client.weex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.weex.component.codec.CodecModule;
import com.cyrano.client.weex.component.dialog.DialogModule;
import com.cyrano.client.weex.component.navigator.NavigatorModule;
import com.cyrano.client.weex.component.network.NetWorkModule;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.AppRun.Answers;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.page.ZaoWeexActivity;
import com.prilazo.fastpager.BaseWebPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The registered Weex modules, made as the engine makes them, on a page's real instance. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void server() throws Exception {
        // Must run before the Application is created, since it reads the server setting then.
        AppRun.startServer();
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    @Test
    public void modalDialogsAnswerWithTheChosenButtonOrItem() throws Exception {
        DialogModule modal = run.pageModule("Settings", "modal");
        modal.toast(json("{\"message\":\"已保存\"}"));
        // The toast's text is read back from the latest shadow toast.
        assertEquals("已保存", AppRun.toast());

        Answers answers = new Answers();
        modal.alert(json("{\"message\":\"注意\",\"okTitle\":\"知道了\"}"), answers);
        // Clicking OK on the alert answers its okTitle text.
        ShadowDialog.getLatestDialog().findViewById(R.id.besure).performClick();
        modal.confirm(json("{\"message\":\"删除？\",\"okTitle\":\"删除\",\"cancelTitle\":\"算了\"}"), answers);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the confirm answers its cancelTitle text and dismisses the dialog.
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());
        modal.prompt(json("{\"title\":\"昵称\",\"okTitle\":\"好\",\"default\":\"小凿\"}"), answers);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editor)).setText("大凿");
        prompt.findViewById(R.id.besure).performClick();
        modal.list(json("{\"list\":[\"男\",\"女\"]}"), answers);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The adapter builds the second item's view, and clicking it answers that item's text.
        list.getAdapter().getView(1, null, list).performClick();
        run.settle(200);
        // Answers keep call order: alert, confirm, prompt, list.
        assertEquals("[知道了, 算了, {result=好, data=大凿}, 女]", answers.got.toString());

        modal.loading(json("{\"show\":true}"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A loading call without "show" hides the same dialog the earlier call opened.
        modal.loading(json("{}"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void codecNavigatorAndNetwork() throws Exception {
        Answers answers = new Answers();
        CodecModule codec = run.pageModule("Settings", "codec");
        codec.encode("凿凿", answers);
        // Encoding an empty string answers nothing: after the decode there are only two answers.
        codec.encode("", answers);
        String cipher = (String) answers.got.get(0);
        assertFalse(cipher.contains("凿凿"));
        codec.decode(cipher, answers);
        // Decoding the cipher gives back the original text.
        assertEquals("凿凿", answers.got.get(1));
        assertEquals(2, answers.got.size());

        NavigatorModule navigator = run.pageModule("Settings", "navigator");
        navigator.startPage("zaozao://About?from=settings");
        run.settle(1500);
        BaseWebPage about = AppRun.topPage(run.top());
        assertTrue(about instanceof ZaoWeexActivity);
        // The About page is opened as a Weex activity, and its container's first child shows the
        // page name.
        assertEquals("About", ((android.widget.TextView) ((android.view.ViewGroup) about.findViewById(R.id.container)).getChildAt(0)).getText());
        navigator.finishPage();
        run.settle(1000);
        assertFalse(AppRun.topPage(run.top()) == about);

        Answers net = new Answers();
        NetWorkModule network = run.pageModule("Settings", "network");
        network.listen(net);
        // Listening twice still answers once per broadcast, so the second listen adds no second
        // receiver.
        network.listen(net);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle(200);
        assertEquals("[{result=1}]", net.got.toString());
        // After destroy, a connectivity broadcast adds no answer.
        network.destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle(200);
        assertEquals(1, net.got.size());
    }
}
