/*
 * Drives the "modal" DialogModule of a running "Settings" page through its grid, alert, confirm,
 * prompt, list and loading calls. After each call the test reads the dialog just shown from
 * ShadowDialog.getLatestDialog() and clicks its views directly. Every reply lands in one
 * AppRun.Answers, in call order, so the checks read answers.last() or index into answers.got. The
 * server is started once for the class, and the module is fetched again before each test.
 */
package com.cyrano.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.weex.component.dialog.DialogModule;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs' paths that WeexModulesTest does not take, through the "modal" module on a running Weex page. */
@RunWith(RobolectricTestRunner.class)
public class DialogButtonsTest {
    /**
     * JUnit makes a new test instance for each test method, so this recorder starts empty in every
     * test and counts only that test's replies.
     */
    private final AppRun.Answers answers = new AppRun.Answers();
    private DialogModule modal;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void page() throws Exception {
        // Rebuilt before each test from a newly run page, so no test reuses another's module
        // instance.
        modal = new AppRun().pageModule("Settings", DialogModule.NAME);
    }

    @Test
    public void gridRepliesChosenAndUnchosenInItemOrder() throws Exception {
        // No cancelTitle is given here, which is why the cancel button is expected to be GONE.
        modal.grid(JSONObject.parseObject("{\"title\":\"兴趣\",\"okTitle\":\"好\",\"grid\":[\"科技\",\"生活\",\"体育\"]}"), answers);
        Dialog grid = ShadowDialog.getLatestDialog();
        assertEquals(Gravity.BOTTOM, grid.getWindow().getAttributes().gravity);
        assertEquals("兴趣", ((TextView) grid.findViewById(R.id.title)).getText().toString());
        assertEquals("no cancel title, no cancel button", View.GONE, grid.findViewById(R.id.cancel).getVisibility());
        GridView cells = grid.findViewById(R.id.grid);
        // Each getView call builds a new cell, yet clicks on those cells still change the
        // selection, so the chosen state lives outside the cell view. Trace: the third item is
        // chosen, the second is toggled on and then off, and the first is chosen. The reply lists
        // chosen items in item order, not click order: first and third, with the second unchosen.
        cells.getAdapter().getView(2, null, cells).performClick();
        View second = cells.getAdapter().getView(1, null, cells);
        second.performClick();
        second.performClick();
        cells.getAdapter().getView(0, null, cells).performClick();
        // The besure button confirms. It must both close the dialog and send the reply.
        grid.findViewById(R.id.besure).performClick();
        assertFalse(grid.isShowing());
        assertEquals("[科技, 体育]", answers.last().get("chosen").toString());
        assertEquals("[生活]", answers.last().get("unChosen").toString());

        // Cancel answers in the same shape, with the state at the moment of the click.
        modal.grid(JSONObject.parseObject("{\"okTitle\":\"好\",\"cancelTitle\":\"算了\",\"grid\":[\"科技\",\"生活\"]}"), answers);
        grid = ShadowDialog.getLatestDialog();
        cells = grid.findViewById(R.id.grid);
        // Only the second item is chosen before Cancel. The reply therefore has the second item as
        // chosen and the first as unchosen.
        cells.getAdapter().getView(1, null, cells).performClick();
        grid.findViewById(R.id.cancel).performClick();
        assertFalse(grid.isShowing());
        assertEquals("[生活]", answers.last().get("chosen").toString());
        assertEquals("[科技]", answers.last().get("unChosen").toString());
        // Each grid call gave exactly one reply.
        assertEquals(2, answers.got.size());
    }

    @Test
    public void cancelPathsDefaultLabelsAndOneDialogAtATime() throws Exception {
        modal.alert(JSONObject.parseObject("{\"message\":\"注意\"}"), answers);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert was given only a message. The confirm button falls back to the "OK" label.
        assertEquals("OK", ((TextView) alert.findViewById(R.id.besure)).getText().toString());
        // A new dialog of the same kind replaces the open one.
        modal.confirm(JSONObject.parseObject("{\"message\":\"删除？\"}"), answers);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(alert.isShowing());
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());

        modal.prompt(JSONObject.parseObject("{\"title\":\"昵称\",\"default\":\"小凿\"}"), answers);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editor)).setText("大凿");
        prompt.findViewById(R.id.cancel).performClick();
        assertFalse(prompt.isShowing());
        // Index 0 is this test's first reply. The confirm's cancel answers with the bare string
        // "Cancel", while the prompt's cancel answers with a map that holds result and data.
        assertEquals("Cancel", answers.got.get(0));
        assertEquals("Cancel", answers.last().get("result"));
        assertEquals("大凿", answers.last().get("data"));

        // A long list shows five rows' height.
        modal.list(JSONObject.parseObject("{\"list\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]}"), answers);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        // Measuring with 0, 0 gives UNSPECIFIED for both sides, so the row reports its natural
        // height. With seven items the list is capped at five rows; for example, a 40-pixel row
        // gives a 200-pixel list.
        row.measure(0, 0);
        assertTrue(row.getMeasuredHeight() > 0);
        assertEquals(row.getMeasuredHeight() * 5, rows.getLayoutParams().height);

        // Showing the loading dialog again replaces the one shown.
        modal.loading(JSONObject.parseObject("{\"show\":true}"));
        Dialog loading = ShadowDialog.getLatestDialog();
        modal.loading(JSONObject.parseObject("{\"show\":true}"));
        // The first loading dialog is dismissed once the second is shown, and only the newer one
        // stays visible.
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        modal.loading(JSONObject.parseObject("{\"show\":false}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
