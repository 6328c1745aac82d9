/*
 * Drives the ask page, the answer editor and the reference editor end to end against the local
 * test server, opening each page through the router after the app has started. The helpers stand
 * in for the host. They answer permission prompts and system pickers by draining the activity's
 * started-for-result intents, and they call the Weex "ask" module directly. Each test signs a user
 * in (or not) in start, acts on the page's views, lets the looper run with settle, and then checks
 * the server's stored posts, the recorded events, toasts and the page stack.
 */
package com.cyrano.zaozao.page;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.editor.RichTextEditor;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.weex.module.AskModule;
import com.prilazo.fastpager.BaseWebPage;
import com.taobao.weex.WXSDKEngine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ask, the answer editor and the references page, from the app's start: the page is opened through the router as
 * the app's Weex pages do, the host's part (permission prompt, system picker, Weex module call) is done here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AskEditorJobsTest {
    /**
     * The action and extras Android uses for runtime permission requests; answerPrompt finds the
     * request by this action and sends the names back with one result per name.
     */
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * JUnit makes a new instance for every test, so each test gets its own AppRun while the server
     * started in server() is shared by the class.
     */
    private final AppRun run = new AppRun();
    private AppRun.Events events;
    private MainActivity main;
    /**
     * Set only when start signs a user in; it keys the server lookups of that user's posts and
     * score.
     */
    private String ucid;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void askWithPictureVoiceTagAndInvitee() throws Exception {
        start("asker");
        AskPage page = (AskPage) open("AskPage", null);
        EditText title = page.findViewById(R.id.edit_title);
        // The expected counts (5 for six characters here, 4 for five in the content) show that the
        // space is not counted; the limits are 30 and 200.
        title.setText("怎样 煮咖啡");
        assertEquals("5/30", text(page, R.id.title_count));
        RichTextEditor content = page.findViewById(R.id.edit_content);
        field(content).setText("水温 多少");
        assertEquals("4/200", text(page, R.id.content_count));

        // The picture button first asks for storage permission; only after grant does the picker
        // start with request code 1, which pick answers.
        page.findViewById(R.id.pic).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(1, image());
        String key = awaitImage(content);
        // The key captured from the inserted image URL must name an object the upload put on the
        // server.
        assertNotNull("uploaded object is stored", AppRun.server.getObject(key));

        page.findViewById(R.id.title_mic).performClick();
        grant(Manifest.permission.RECORD_AUDIO);
        // Recognition needs RECORD_AUDIO, and the dialog shows only after the grant, so await
        // polls for it rather than reading it at once.
        Dialog voice = await(page);
        assertTrue("voice dialog opens once recognition starts", voice.isShowing());
        voice.findViewById(R.id.close).performClick();
        run.settle(1500);
        assertFalse(voice.isShowing());
        // Closing the dialog without a recognised result leaves the typed title unchanged.
        assertEquals("怎样 煮咖啡", title.getText().toString());

        // The Weex page would call these module methods; here a fresh instance of the class
        // registered as "ask" is called directly.
        module().pickTag("咖啡");
        JSONObject invitee = new JSONObject();
        invitee.put("id", "u2");
        invitee.put("name", "林小满");
        invitee.put("desc", "咖啡师");
        invitee.put("avatar", "https://cdn.example/seed/avatar2.png");
        invitee.put("score", 20);
        module().pickInvitee(invitee);
        run.settle(300);
        // Both texts are read from the whole screen after settling, because the tag and invitee
        // reach the page asynchronously.
        assertTrue(screen().contains("此次将花费70凿贝") && screen().contains("林小满"));

        // Read before submitting so that the deduction can be checked afterwards.
        int score = AppRun.server.getUser(ucid).getInt("score");
        page.findViewById(R.id.submit).performClick();
        run.settle(1500);
        // The newest question is expected at index 0 of the signed-in user's posts.
        org.json.JSONObject q = AppRun.server.postsOf(ucid).get(0);
        assertEquals("怎样 煮咖啡", q.getString("title"));
        assertEquals("咖啡", q.getString("tag"));
        assertTrue(q.getString("content").contains("https://cdn.example/" + key));
        assertTrue("Event 6 ask", events.posted(6, "ask"));
        assertFalse("page closed", AppRun.topPage(main) instanceof AskPage);
        // The score drops by exactly the invitee's score of 20 put in the JSON above.
        assertEquals("the invitee's cost is paid", score - 20, AppRun.server.getUser(ucid).getInt("score"));
    }

    @Test
    public void askChecksFormSignInAndExit() throws Exception {
        // No user is signed in, so the submit below reaches the server unauthenticated.
        start(null);
        AskPage page = (AskPage) open("AskPage", null);
        page.findViewById(R.id.help).performClick();
        run.settle(800);
        assertTrue("help link", AppRun.topPage(main) instanceof WebPage);
        PageRouter.getInstance().closeCurrentPage();
        run.settle(800);
        // Checks run in order: an empty title is rejected before length, and neither check reaches
        // the server.
        page.findViewById(R.id.submit).performClick();
        assertEquals("请输入问题标题", AppRun.toast());
        EditText title = page.findViewById(R.id.edit_title);
        // Thirty characters plus one makes 31, one over the 30 shown by the title counter.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        page.findViewById(R.id.submit).performClick();
        assertEquals("问题标题过长", AppRun.toast());

        title.setText("没有登录能提问吗");
        page.findViewById(R.id.submit).performClick();
        run.settle(1500);
        // Without sign-in the server's 2002 answer makes the app open the Weex login page; closing
        // it must return to this same ask page instance.
        assertTrue("2002 opens Login", AppRun.topPage(main) instanceof ZaoWeexActivity);
        PageRouter.getInstance().closeCurrentPage();
        run.settle(800);
        assertTrue(AppRun.topPage(main) == page);

        main.onBackPressed();
        run.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && AppRun.text(confirm.getWindow().getDecorView()).contains("是否确定退出？"));
        // Confirming the exit dialog closes the ask page itself, not just the dialog.
        confirm.findViewById(R.id.besure).performClick();
        run.settle(800);
        assertFalse(AppRun.topPage(main) instanceof AskPage);
    }

    @Test
    public void answerWithPictureVideoListAndReferences() throws Exception {
        start("answerer");
        Bundle args = new Bundle();
        args.putString("id", "101");
        args.putString("question", "为什么天空是蓝色的？");
        args.putString("tid", "101");
        args.putInt("type", 1);
        AnswerEditPage page = (AnswerEditPage) open("EditPage", args);
        assertTrue(screen().contains("为什么天空是蓝色的？"));
        ((EditText) page.findViewById(R.id.title_editor)).setText("瑞利散射");
        RichTextEditor content = page.findViewById(R.id.content_editor);
        // Sorting turns on a numbered list, so the text appended next must start with the "1. "
        // prefix.
        page.findViewById(R.id.sort).performClick();
        field(content).append("短波长的光散射更强");
        assertTrue(content.getText().startsWith("1. "));

        page.findViewById(R.id.image).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(1, image());
        String key = awaitImage(content);

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sky.mp4");
        byte[] bytes = new byte[300 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            // A 300 KiB file whose bytes repeat a varying pattern (i*31 truncated to a byte)
            // rather than all zeros.
            bytes[i] = (byte) (i * 31);
        }
        write(video, bytes);
        // The retriever shadow returns this 32x18 frame at time 0 for the file's path, which gives
        // the upload a poster image.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        page.findViewById(R.id.video).performClick();
        // Storage permission was granted for the picture above, so the video picker (request code
        // 2) starts without a prompt.
        pick(2, video);
        // The id must be word characters and the poster a .jpg on the CDN; group 1 keeps the id
        // for the check against the stored post.
        Matcher m = Pattern.compile("<video src=\"(\\w+)\" poster=\"https://cdn\\.example/[^\"]+\\.jpg\"").matcher("");
        // Polls for up to 100 rounds of 200 ms while the video and its poster upload.
        for (int i = 0; i < 100 && !m.reset(content.getHtml()).find(); i++) {
            run.settle(200);
        }
        assertTrue("video id and thumbnail inserted: " + content.getHtml(), m.reset(content.getHtml()).find());

        page.findViewById(R.id.reference).performClick();
        run.settle(800);
        ReferenceEditPage refs = (ReferenceEditPage) AppRun.topPage(main);
        ViewGroup box = refs.findViewById(R.id.referenceBox);
        ((EditText) box.getChildAt(0).findViewById(R.id.refTitle)).setText("维基百科");
        ((EditText) box.getChildAt(0).findViewById(R.id.refContent)).setText("https://wiki.example/ sky");
        refs.findViewById(R.id.save).performClick();
        run.settle(800);
        // Saving returns to the same editor instance, and the references travel back with it.
        assertTrue("back in the editor", AppRun.topPage(main) == page);

        page.findViewById(R.id.submit).performClick();
        run.settle(1500);
        org.json.JSONObject a = AppRun.server.postsOf(ucid).get(0);
        assertEquals("瑞利散射", a.getString("title"));
        assertEquals("https://wiki.example/sky", a.getJSONArray("references").getJSONObject(0).getString("reference_url"));
        assertEquals(m.group(1), a.getString("video_id"));
        // The whole matched tag, with id and poster, is kept in the stored HTML content.
        assertTrue("poster stored: " + a.getString("content"), a.getString("content").contains(m.group()));
        assertTrue(a.getString("content").contains(key));
        assertTrue("Event 6 answer", events.posted(6, "answer"));
        assertFalse(AppRun.topPage(main) instanceof AnswerEditPage);
    }

    @Test
    public void answerEditorAsksBeforeLeaving() throws Exception {
        start(null);
        Bundle args = new Bundle();
        args.putString("id", "101");
        args.putInt("type", 2);
        AnswerEditPage page = (AnswerEditPage) open("EditPage", args);
        // With type 2 the challenge button is visible, and it also demands a title first.
        assertEquals(View.VISIBLE, page.findViewById(R.id.challenge).getVisibility());
        page.findViewById(R.id.challenge).performClick();
        assertEquals("请输入答案标题", AppRun.toast());
        field((RichTextEditor) page.findViewById(R.id.content_editor)).setText("草稿");
        main.onBackPressed();
        run.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.text(confirm.getWindow().getDecorView()).contains("是否确定退出答题？"));
        // Cancelling keeps the draft editor open as the top page.
        confirm.findViewById(R.id.cancel).performClick();
        assertTrue(AppRun.topPage(main) == page);
    }

    @Test
    public void referencesValidateRenumberAndStopAtTen() throws Exception {
        start(null);
        Bundle args = new Bundle();
        args.putString("id", "101");
        args.putString("reference", "[{\"reference_title\":\"甲\",\"reference_url\":\"a.example\"},"
                + "{\"reference_title\":\"乙\",\"reference_url\":\"b.example\"}]");
        ReferenceEditPage page = (ReferenceEditPage) open("ReferencePage", args);
        ViewGroup box = page.findViewById(R.id.referenceBox);
        assertEquals(2, box.getChildCount());
        // Deleting the first of two rows renumbers the survivor to #1 and keeps its own title.
        box.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("参考资料 #1", ((TextView) box.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("乙", ((EditText) box.getChildAt(0).findViewById(R.id.refTitle)).getText().toString());
        // Starting from one row, twelve clicks on add stop at ten rows; the extra clicks add
        // nothing.
        for (int i = 0; i < 12; i++) {
            page.findViewById(R.id.add).performClick();
        }
        assertEquals(10, box.getChildCount());
        ((EditText) box.getChildAt(9).findViewById(R.id.refContent)).setText("c.example");
        page.findViewById(R.id.save).performClick();
        run.settle(500);
        assertEquals("参考资料不完整，请完善后保存", AppRun.toast());
        assertTrue("stays open", AppRun.topPage(main) == page);
    }

    // ---------- the host's part ----------

    private void start(String user) throws Exception {
        // Set up before launch, so the app finds a microphone when the voice button is used.
        AppRun.microphone();
        run.launch(null);
        main = (MainActivity) run.top();
        // The app asks for permissions when it starts, and declining here also drains that
        // request, so later grants see only the requests the test itself triggers.
        answerPrompt(false); // the permissions asked for at the start: the user declines them
        events = AppRun.events();
        if (user != null) {
            String[] tokens = AppRun.server.signIn(user);
            ucid = AppRun.server.ucidOf(tokens[0]);
            // Sign-in goes through the app's UserManager with the server's two tokens; the settle
            // lets the app react to the login.
            UserManager.login(tokens[0], tokens[1]);
            run.settle(800);
        }
    }

    private BaseWebPage open(String name, Bundle args) {
        // Opens the page the way the app's Weex pages do, then returns whatever page is on top
        // once the looper has settled.
        PageRouter.getInstance().openPage(name, args);
        run.settle(1000);
        return AppRun.topPage(main);
    }

    /** The user allows the permission the app asked for. */
    private void grant(String permission) {
        // Passes only when the first permission in the pending request is the expected one.
        assertEquals(permission, answerPrompt(true)[0]);
    }

    /** The system's permission prompt answers the app's pending request; returns the permissions asked for. */
    private String[] answerPrompt(boolean allow) {
        ShadowActivity.IntentForResult asked = null;
        // Drains every intent started for a result and keeps the last permission request, so
        // older, unanswered ones are skipped.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            asked = ASK_PERMISSIONS.equals(next.intent.getAction()) ? next : asked;
        }
        assertNotNull("permission asked", asked);
        String[] names = asked.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                // Granting in the shadow application also lets later permission checks succeed,
                // besides the result sent back.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent answer = new Intent().putExtra(NAMES, names)
                .putExtra(RESULTS, results);
        // Delivers the answer as the system would, so the activity's permission-result path runs.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        return names;
    }

    /** The system picker answers with the file. */
    private void pick(int requestCode, File file) {
        ShadowActivity.IntentForResult asked = null;
        StringBuilder seen = new StringBuilder();
        // Drains all pending intents and keeps the last one with the wanted request code; the
        // failure message lists everything that was seen.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            seen.append(next.requestCode).append(next.intent).append(' ');
            asked = next.requestCode == requestCode ? next : asked;
        }
        assertNotNull("picker started: " + seen, asked);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private AskModule module() throws Exception {
        return (AskModule) WXSDKEngine.getModuleClass("ask").newInstance();
    }

    private String awaitImage(RichTextEditor content) {
        Matcher m = Pattern.compile("<img src=\"https://cdn\\.example/([^\"]+)\"").matcher("");
        // Waits for up to 50 rounds of 200 ms; group 1 is the object key after the CDN host.
        for (int i = 0; i < 50 && !m.reset(content.getHtml()).find(); i++) {
            run.settle(200);
        }
        assertTrue("image inserted: " + content.getHtml(), m.reset(content.getHtml()).find());
        return m.group(1);
    }

    private Dialog await(AskPage page) {
        // Stops when the latest dialog is showing or after 30 rounds; it returns the latest dialog
        // either way, so the caller's assertion decides.
        for (int i = 0; i < 30 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            run.settle(200);
        }
        return ShadowDialog.getLatestDialog();
    }

    private File image() throws Exception {
        // The file name and the fill colour come from nanoTime, with alpha forced opaque, so each
        // picture usually differs in name and content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor((int) System.nanoTime() | 0xff000000);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static EditText field(RichTextEditor editor) {
        // The editor's typing field is taken to be its first child view.
        return (EditText) editor.getChildAt(0);
    }

    private static String text(BaseWebPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String screen() {
        return AppRun.screenText(main);
    }
}
