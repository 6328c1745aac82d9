/*
 * Drives the upload, audio, media, picture, input-method, tracking, rich-text, config, message and
 * business modules through an AppRun, each test getting its module from pageModule so it is bound
 * to the Settings page's Weex instance in a launched app. The helpers play the outside apps:
 * picture and draw write small PNG files, asked takes the next activity started for a result and
 * checks its action, shoot writes a picture to the Uri the module asked for and answers OK, and
 * answer delivers a result and then lets the looper run. Module callbacks are collected in Answers
 * and checked through their sequence of "state" values or their last map.
 */
package com.cyrano.client.weex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.weex.component.audio.AudioModule;
import com.cyrano.client.weex.component.inputmethod.InputMethodModule;
import com.cyrano.client.weex.component.media.MediaModule;
import com.cyrano.client.weex.component.oss.OSSModule;
import com.cyrano.client.weex.component.stat.TrackModule;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.AppRun.Answers;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.d.AppConfig;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.weex.module.BusinessModule;
import com.cyrano.zaozao.weex.module.ConfigModule;
import com.cyrano.zaozao.weex.module.MessageModule;
import com.cyrano.zaozao.weex.module.PictureModule;
import com.taobao.weex.WXSDKEngine;
import com.ut.mini.UTAnalytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The media, upload, audio, input and app modules, made as the engine makes them, on the Settings page's instance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WeexMediaModulesTest {
    /**
     * JUnit makes a new test object for each test, so each test gets a fresh run; the first
     * pageModule call launches the app on it.
     */
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void server() throws Exception {
        // Must run before any test creates the Application, which reads the server setting when it
        // is created; later calls do nothing.
        AppRun.startServer();
    }

    private static File picture(String name, int w, int h) throws Exception {
        // Written to the app's cache directory, so the module under test can read the path it is
        // given.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        draw(new FileOutputStream(file), w, h);
        return file;
    }

    private static void draw(OutputStream out, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Only the top-left pixel is set, from the nanosecond clock, so two pictures of the same
        // size still differ in content.
        image.setRGB(0, 0, (int) System.nanoTime());
        ImageIO.write(image, "png", out);
        // Closing here also closes the content-resolver streams that shoot passes in, so callers
        // never close them.
        out.close();
    }

    /** The activity the module asked for (camera, gallery, crop, file picker). */
    private ShadowActivity.IntentForResult asked(String action) {
        // The next activity started for a result is taken from the top activity's queue, so each
        // call consumes exactly one request.
        ShadowActivity.IntentForResult asked = shadowOf(run.top()).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        return asked;
    }

    /** The camera or crop app writes its picture where the module asked, and answers OK. */
    private void shoot(ShadowActivity.IntentForResult asked, int w, int h) throws Exception {
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The module must hand the camera or crop app a content Uri, not a file Uri; the picture
        // is then written through the content resolver.
        assertEquals("content", out.getScheme());
        draw(run.top().getContentResolver().openOutputStream(out), w, h);
        // Null data, because the camera and crop apps deliver the picture through the output Uri,
        // not through the result intent.
        answer(asked, null);
    }

    private void answer(ShadowActivity.IntentForResult asked, Uri picked) {
        // A picked Uri goes back as the result intent's data; with no Uri the result carries no
        // intent at all.
        shadowOf(run.top()).receiveResult(asked.intent, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        // 200 ms of app time lets the module's decoding finish and its callback fire before the
        // caller checks it.
        run.settle(200);
    }

    private void await(Answers answers) {
        // Waits at most 100 rounds of 100 ms (about 10 s of app time) until an answer has come and
        // the last one is no longer "progress".
        for (int i = 0; i < 100 && (answers.got.isEmpty() || "progress".equals(answers.last().get("state"))); i++) {
            run.settle(100);
        }
    }

    @Test
    public void ossUploadsReportProgressThenTheirUrlOrTheFailure() throws Exception {
        OSSModule oss = run.pageModule("Settings", "oss");
        File photo = picture("face.png", 64, 48);
        Answers image = new Answers();
        Answers secret = new Answers();
        Answers media = new Answers();
        // All three uploads start before any is awaited, so they run at the same time against the
        // replacement server.
        oss.uploadImage(photo.getPath(), image);
        oss.uploadPrivateImage(photo.getPath(), secret);
        oss.uploadFile(photo.getPath(), media);
        await(image);
        await(secret);
        await(media);
        for (Answers a : new Answers[]{image, secret, media}) {
            // states() writes repeated states once, so "progress success" means one or more
            // progress answers followed by a single success.
            assertEquals("progress success", a.states());
            // The answer before the final one is the last progress report; current equal to total
            // means the whole file was sent.
            Map<String, Object> progress = (Map<String, Object>) a.got.get(a.got.size() - 2);
            assertEquals(progress.get("total"), progress.get("current"));
            assertEquals(photo.getPath(), a.last().get("original"));
        }
        String url = (String) image.last().get("target");
        assertTrue(url, url.startsWith("https://cdn.example/") && url.endsWith(".png"));
        // The private-bucket upload of the same file must answer the same target as the public
        // image upload.
        assertEquals(url, secret.last().get("target"));
        String file = (String) media.last().get("target");
        assertTrue(file, file.startsWith("https://media-cdn.example/"));
        // The target, with its prefix removed, names the stored object on the replacement server,
        // whose byte length must equal the file's.
        assertEquals(photo.length(), AppRun.server.getObject(file.substring("https://media-cdn.example/".length())).length);

        // the private bucket's upload stands only when the server confirms it
        AppRun.server.failNext("/upload/uploadImgConfirm", 1);
        // One failed confirm call turns the private upload's answer into "fail" after its progress
        // answers.
        Answers failed = new Answers();
        oss.uploadPrivateImage(photo.getPath(), failed);
        await(failed);
        assertEquals("progress fail", failed.states());
        assertEquals("", failed.last().get("code"));
    }

    @Test
    public void audioRecordsWithVolumeThenPlaysPausesStopsUntilDestroyed() throws Exception {
        // The permission is granted before the module exists, so startRecord records without
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioModule audio = run.pageModule("Settings", "audio");
        Answers record = new Answers();
        audio.startRecord(record);
        // 500 ms of app time gives the recorder time to report volume between its start and end
        // answers.
        run.settle(500);
        audio.stopRecord();
        assertEquals("start volume end", record.states());
        String file = (String) record.last().get("data");
        assertTrue(file, file.endsWith(".m4a") && new File(file).exists());
        // The duration comes back as a string of milliseconds; half a second of recording must
        // count at least 50.
        assertTrue(Long.parseLong((String) record.last().get("duration")) >= 50);

        // The shadow player only prepares sources it has media info for; here the clip lasts 1000
        // ms and takes no time to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Answers play = new Answers();
        audio.startPlay(file, play);
        run.settle(300);
        audio.pausePlay();
        audio.stopPlay();
        audio.startPlay(file, play);
        // 1500 ms is longer than the 1000 ms clip, so this second play runs to its end and answers
        // "end".
        run.settle(1500);
        assertEquals("start pause stop start end", play.states());

        // After destroy, stop calls answer nothing: play keeps its five answers (start pause stop
        // start end), and the recording that was never sent is deleted.
        audio.destroy();
        audio.stopPlay();
        audio.stopRecord();
        assertEquals(5, play.got.size());
        assertFalse("the unsent recording is dropped", new File(file).exists());
    }

    @Test
    public void mediaTakesPicturePicksAndCropsThenEncodes() throws Exception {
        MediaModule media = run.pageModule("Settings", "media");
        Answers camera = new Answers();
        media.takePicture(camera);
        shoot(asked(MediaStore.ACTION_IMAGE_CAPTURE), 64, 48);
        String shot = (String) camera.last().get("path");
        // The camera shot is saved to a directory named Pictures, and its size is read from the
        // 64x48 picture the fake camera wrote.
        assertTrue(shot, new File(shot).getParent().endsWith("Pictures"));
        assertEquals("64x48", camera.last().get("width") + "x" + camera.last().get("height"));

        Answers gallery = new Answers();
        media.takeGallery(gallery);
        File picked = picture("picked.png", 40, 30);
        // A gallery pick answers the picked file's own path and the picture's size, without
        // copying it.
        answer(asked(Intent.ACTION_PICK), Uri.fromFile(picked));
        assertEquals(picked.getPath(), gallery.last().get("path"));
        assertEquals("40", gallery.last().get("width"));

        Answers crop = new Answers();
        media.takeCrop(picked.getPath(), 32, 32, crop);
        ShadowActivity.IntentForResult cropping = asked("com.android.camera.action.CROP");
        // The crop request carries the asked width as "outputX" (32 here).
        assertEquals(32, cropping.intent.getIntExtra("outputX", 0));
        shoot(cropping, 32, 32);
        assertEquals("32", crop.last().get("width"));
        // Cropping writes a new file; the picked picture keeps its path.
        assertFalse(picked.getPath().equals(crop.last().get("path")));

        Answers base64 = new Answers();
        media.base64(shot, base64);
        // base64 answers a bare string, not a map: a jpg data URI with at least 20 base64
        // characters.
        assertTrue(((String) base64.got.get(0)).matches("data:image/jpg;base64,[A-Za-z0-9+/=]{20,}"));

        // audio and video come from the file picker, with their duration
        File voice = new File(picked.getParent(), "voice.m4a");
        File clip = new File(picked.getParent(), "clip.mp4");
        // The voice and clip files are never written; the shadow retriever answers their durations
        // from the metadata registered by path.
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Answers sound = new Answers();
        media.takeAudio(sound);
        answer(asked(Intent.ACTION_GET_CONTENT), Uri.fromFile(voice));
        Answers video = new Answers();
        media.takeVideo(video);
        answer(asked(Intent.ACTION_GET_CONTENT), Uri.fromFile(clip));
        // Each pick answers the chosen file's path and the registered duration in milliseconds, as
        // a string.
        assertEquals(voice.getPath() + " 3000", sound.last().get("path") + " " + sound.last().get("duration"));
        assertEquals(clip.getPath() + " 8000", video.last().get("path") + " " + video.last().get("duration"));

        // a cancelled picker answers nothing
        media.takeGallery(gallery);
        // The same gallery Answers is reused, so its single earlier answer shows that cancelling
        // adds nothing.
        shadowOf(run.top()).receiveResult(asked(Intent.ACTION_PICK).intent, Activity.RESULT_CANCELED, null);
        run.settle(200);
        assertEquals(1, gallery.got.size());
    }

    @Test
    public void pictureAnswersBase64FromCameraOrGalleryCroppingFirstWhenAsked() throws Exception {
        PictureModule picture = run.pageModule("Settings", "picture");
        Answers answers = new Answers();
        // One Answers collects all four takes; each success adds one base64 string.
        picture.takePicture(answers);
        shoot(asked(MediaStore.ACTION_IMAGE_CAPTURE), 64, 48);

        // A cropped picture first asks the camera, and only after the shot asks the crop app.
        picture.takeCropPicture(30, 20, answers);
        shoot(asked(MediaStore.ACTION_IMAGE_CAPTURE), 64, 48);
        ShadowActivity.IntentForResult cropping = asked("com.android.camera.action.CROP");
        // The crop app reads and writes the same Uri: its input data equals its output extra.
        assertEquals(cropping.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropping.intent.getData());
        assertEquals(20, cropping.intent.getIntExtra("outputY", 0));
        // Only the plain take has answered; the cropped take answers after the crop result
        // arrives.
        assertEquals(1, answers.got.size());
        shoot(cropping, 30, 20);

        File picked = picture("album.png", 50, 50);
        picture.takeGallery(answers);
        answer(asked(Intent.ACTION_PICK), Uri.fromFile(picked));
        // The file's length is kept to show that cropping a gallery pick leaves the picked file
        // unchanged.
        long size = picked.length();
        picture.takeCropGallery(30, 20, answers);
        answer(asked(Intent.ACTION_PICK), Uri.fromFile(picked));
        shoot(asked("com.android.camera.action.CROP"), 30, 20);
        assertEquals(size, picked.length());

        // Four answers (take, cropped take, gallery, cropped gallery), each a png data URI, unlike
        // MediaModule's jpg.
        assertEquals(4, answers.got.size());
        for (Object base64 : answers.got) {
            assertTrue((String) base64, ((String) base64).matches("data:image/png;base64,[A-Za-z0-9+/=]{20,}"));
        }
    }

    @Test
    public void inputMethodShowsAndHidesTheKeyboardOfTheFocusedField() throws Exception {
        InputMethodModule input = run.pageModule("Settings", "inputmethod");
        // The first child of the Settings page's container serves as the field to type into.
        View field = ((ViewGroup) AppRun.topPage(run.top()).findViewById(R.id.container)).getChildAt(0);
        // A plain view only takes focus while the device is in touch mode if it is focusable in
        // touch mode.
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        shadowOf(run.top()).setCurrentFocus(field); // the window's focus, as the device reports it
        InputMethodManager imm = (InputMethodManager) run.top().getSystemService(Context.INPUT_METHOD_SERVICE);
        // show and hide act on the window's focused view, which is why setCurrentFocus is set
        // above.
        input.show();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        input.hide();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void trackerSendsNamedHitsOnThePageWithTextParams() throws Exception {
        TrackModule tracker = run.pageModule("Settings", "tracker");
        // The tracker's sent hits already include earlier ones, so only those sent after this
        // count are checked.
        int start = UTAnalytics.getInstance().getDefaultTracker().getSentHits().size();
        tracker.click(JSONObject.parseObject("{\"name\":\"save\",\"params\":{\"id\":42}}"));
        tracker.expose(JSONObject.parseObject("{\"name\":\"avatar\"}"));
        tracker.custom(JSONObject.parseObject("{\"name\":\"logout\",\"params\":{\"ok\":true}}"));
        // A hit without a name and a null argument send nothing, which leaves three hits.
        tracker.click(JSONObject.parseObject("{\"params\":{\"id\":1}}"));
        tracker.custom(null);
        List<Map<String, String>> hits = AppRun.hitsSince(start);
        assertEquals(hits.toString(), 3, hits.size());
        // A click sends event id 2101 on the page name the Settings page tracks as, with its
        // params as text (42 becomes "42").
        assertEquals("2101 Page_Zzao_Edit 42", hits.get(0).get("event_id") + " " + hits.get(0).get("page") + " " + hits.get(0).get("id"));
        // An exposure sends event id 2201.
        assertEquals("2201", hits.get(1).get("event_id"));
        // A custom hit carries its name as "arg1" and a boolean param as the text "true".
        assertEquals("logout true", hits.get(2).get("arg1") + " " + hits.get(2).get("ok"));
    }

    @Test
    public void richTextShowsHtmlWithTappableLinks() throws Exception {
        // Called only to launch the app and open the page so the engine's components are
        // registered; the module itself is not used.
        run.pageModule("Settings", "tracker");
        Object rich = WXSDKEngine.getComponentClass("richtext").newInstance();
        // initComponentHostView is not public, so it is called by reflection, with the top
        // activity as the context.
        Method host = rich.getClass().getDeclaredMethod("initComponentHostView", Context.class);
        host.setAccessible(true);
        TextView view = (TextView) host.invoke(rich, run.top());
        Method value = rich.getClass().getMethod("setValue", String.class);
        value.invoke(rich, "<b>凿凿</b> <a href=\"zaozao://About\">关于</a>");
        // The tags are dropped and only their text is shown.
        assertEquals("凿凿 关于", view.getText().toString());
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
        assertEquals("zaozao://About", links[0].getURL());
        // A movement method must be set for the links to react to taps.
        assertNotNull(view.getMovementMethod());
        // A null value clears the text instead of keeping the old one.
        value.invoke(rich, (Object) null);
        assertEquals("", view.getText().toString());
    }

    @Test
    public void configMessageAndTheBusinessSurvey() throws Exception {
        AppRun.server.setActive(true);
        ConfigModule config = run.pageModule("Settings", "config");
        Answers answers = new Answers();
        config.getConfig(answers);
        // The config answer reports AppConfig.mode as a string, with the OS and the app's package
        // name.
        assertEquals(String.valueOf(AppConfig.mode), answers.last().get("mode"));
        assertEquals("Android com.cyrano.zaozao", answers.last().get("os") + " " + answers.last().get("app_name"));

        AppRun.Events events = AppRun.events();
        MessageModule message = run.pageModule("Settings", "message");
        message.post(31, "done");
        run.settle(200);
        // A posted message reaches the app's bus as an event whose code and object read "31:done".
        assertTrue(events.toString(), events.of().contains("31:done"));

        // the survey shows on the tenth counted visit of a signed-in user, once
        String[] tokens = AppRun.server.signIn("surveyed");
        // The replacement server signs in a user and returns two tokens for the login call.
        UserManager.login(tokens[0], tokens[1]);
        BusinessModule business = run.pageModule("Settings", "business");
        // Dialogs are compared by identity, so the latest dialog before counting shows whether
        // counting opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 9; i++) {
            business.countDiversion();
        }
        // Nine counts open nothing; the tenth opens the survey and the eleventh opens no second
        // one.
        assertSame(before, ShadowDialog.getLatestDialog());
        business.countDiversion();
        Dialog survey = ShadowDialog.getLatestDialog();
        assertNotSame(before, survey);
        business.countDiversion();
        assertSame(survey, ShadowDialog.getLatestDialog());
        // Confirming closes the dialog and opens the survey page, whose web view is then on top.
        survey.findViewById(R.id.besure).performClick();
        run.settle(1500);
        assertFalse(survey.isShowing());
        WebView web = AppRun.topPage(run.top()).findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/survey/AwJN0s8-S"));
        AppRun.server.setActive(false);
    }
}
