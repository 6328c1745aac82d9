/*
 * Wraps a single EditText in which each image or video is a short label carrying a MediaSpan that
 * holds the media's HTML. setHtml parses HTML into plain text and labels. getHtml walks the spans
 * in start order to rebuild the HTML, and getText walks them the same way to drop the labels.
 * insertImage, insertVideo and insertOrderedList edit the EditText's Editable at the cursor. A
 * TextWatcher turns every change into an old/new pair of label-free texts for the
 * OnTextChangeListener, with oldText holding the last reported value.
 */
package com.cyrano.client.editor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本编辑器：一个 EditText，图片和视频以 "[图片]"/"[视频]" 占位显示，
 * 占位上挂着它们的 HTML 片段。getText() 是纯文本（不含占位），getHtml() 是文字（转义，换行为 br）加媒体标签。
 */
public class RichTextEditor extends FrameLayout {
    /**
     * Matches the only tags setHtml turns back into content: any img tag, a video opening tag with
     * an optional directly following closing tag, and br written as <br>, <br/> or <BR />.
     * Everything between matches is taken as escaped text.
     */
    private static final Pattern TOKEN = Pattern.compile("<img[^>]*>|<video[^>]*>(?:</video>)?|<br\\s*/?>",
            Pattern.CASE_INSENSITIVE);

    private EditText editText;
    private OnTextChangeListener listener;
    /**
     * Last text passed to the listener as newText; it starts empty, so the first change reports ""
     * as the old text.
     */
    private String oldText = "";

    public interface OnTextChangeListener {
        void onEditorTextChanged(String oldText, String newText);
    }

    /**
     * 挂在占位文字上的媒体 HTML
     */
    private static class MediaSpan {
        /**
         * Stored verbatim and emitted unchanged by getHtml, so whatever attributes the tag carries
         * survive a setHtml/getHtml round trip.
         */
        final String html;

        MediaSpan(String html) {
            this.html = html;
        }
    }

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setPadding(0, 0, 0, 0);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // oldText is updated before the listener runs, so if the listener edits the
                // editor, the nested change reports the current text as old rather than a stale
                // one.
                String newText = getText();
                String previous = oldText;
                oldText = newText;
                if (listener != null) {
                    listener.onEditorTextChanged(previous, newText);
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public void setPlaceholder(String placeholder) {
        editText.setHint(placeholder);
    }

    /**
     * @param height 最小高度 dp
     */
    public void setEditorHeight(int height) {
        // Converts dp to pixels for this display, e.g. 200 at density 2.0 gives a 400 px minimum
        // height.
        editText.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                getResources().getDisplayMetrics()));
    }

    /**
     * RGB 颜色（如 0x2c2e31），不含透明度
     */
    public void setEditorFontColor(int color) {
        // Forces full alpha: 0x2c2e31 becomes 0xFF2c2e31, and any alpha bits passed in end up as
        // 0xFF.
        editText.setTextColor(0xFF000000 | color);
    }

    public void setFontSize(int size) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void focusEditor() {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    /**
     * 纯文本，不含图片和视频
     */
    public String getText() {
        Editable text = editText.getText();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        // Spans are visited in start order. One that starts before pos overlaps text already
        // consumed and is skipped. Example: "ab[图片]\ncd" with a span over 2..6 yields "ab" and
        // then "\ncd".
        for (MediaSpan span : sortedSpans(text)) {
            int start = text.getSpanStart(span);
            if (start >= pos) {
                sb.append(text, pos, start);
                pos = text.getSpanEnd(span);
            }
        }
        sb.append(text, pos, text.length());
        return sb.toString();
    }

    public String getHtml() {
        Editable text = editText.getText();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (MediaSpan span : sortedSpans(text)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // A span whose label was partly deleted still emits its full html here, and
            // zero-length spans are skipped. The text around the spans is escaped, so a typed < or
            // & cannot form a tag.
            if (start >= pos && end > start) {
                sb.append(escape(text.subSequence(pos, start).toString()));
                sb.append(span.html);
                pos = end;
            }
        }
        sb.append(escape(text.subSequence(pos, text.length()).toString()));
        return sb.toString();
    }

    /**
     * 读入 getHtml() 的格式：文字、br、img、video
     */
    public void setHtml(String html) {
        // Replacing the text drops the old MediaSpans with it. Each later append goes through the
        // TextWatcher, so the listener sees the intermediate texts while the content is rebuilt.
        editText.setText("");
        if (html == null) {
            return;
        }
        Editable text = editText.getText();
        Matcher m = TOKEN.matcher(html);
        int pos = 0;
        while (m.find()) {
            // Text between tags is unescaped before it is inserted. Tags outside TOKEN, such as
            // <p>, stay in the text literally.
            text.append(unescape(html.substring(pos, m.start())));
            String tag = m.group();
            if (tag.toLowerCase().startsWith("<br")) {
                text.append("\n");
            } else {
                appendMedia(text, tag);
            }
            pos = m.end();
        }
        text.append(unescape(html.substring(pos)));
        editText.setSelection(text.length());
    }

    public void insertImage(String url, String alt) {
        insertMedia("<img src=\"" + attr(url) + "\" alt=\"" + attr(alt) + "\" width=\"100%\">");
    }

    /**
     * @param videoId   上传后视频的 id（作 src）
     * @param posterUrl 上传后的封面地址（VideoUploader.uploadThumbnail 存在 thumbnailUrl 里）
     * @param name      视频所在文件夹名（不写入 HTML）
     */
    public void insertVideo(String videoId, String posterUrl, String name) {
        insertMedia("<video src=\"" + attr(videoId) + "\" poster=\"" + attr(posterUrl) + "\"></video>");
    }

    /**
     * 在当前行首加上序号 "N. "，N 接着上方连续的序号行
     */
    public void insertOrderedList() {
        Editable text = editText.getText();
        // A missing selection (-1) is treated as position 0.
        int cursor = Math.max(editText.getSelectionStart(), 0);
        int lineStart = cursor;
        while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') {
            lineStart--;
        }
        // Numbering continues only from the line directly above: if that line starts with "3. ",
        // the new prefix is "4. ", otherwise it is "1. ". The prefix is added even when the
        // current line already has one.
        int number = 1;
        if (lineStart > 0) {
            int prevStart = lineStart - 1;
            while (prevStart > 0 && text.charAt(prevStart - 1) != '\n') {
                prevStart--;
            }
            Matcher m = Pattern.compile("^(\\d+)\\. ").matcher(text.subSequence(prevStart, lineStart - 1));
            if (m.find()) {
                number = Integer.parseInt(m.group(1)) + 1;
            }
        }
        text.insert(lineStart, number + ". ");
    }

    private void insertMedia(String html) {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (cursor < 0) {
            cursor = text.length();
        }
        Editable media = Editable.Factory.getInstance().newEditable("");
        // The label always sits on its own line. A newline goes before it unless the cursor is
        // already at a line start, and one always follows it. Example: cursor 5 in "hello world"
        // inserts "\n[图片]\n" (6 chars) and moves the cursor to 11.
        if (cursor > 0 && text.charAt(cursor - 1) != '\n') {
            media.append("\n");
        }
        appendMedia(media, html);
        media.append("\n");
        // Inserting a Spanned copies its MediaSpan into the editor's text, which is why the label
        // and span are built in a separate Editable first.
        text.insert(cursor, media);
        editText.setSelection(cursor + media.length());
    }

    private static void appendMedia(Editable text, String html) {
        // The label is chosen from the tag name only: anything not starting with <video, in any
        // case, counts as an image.
        String label = html.toLowerCase().startsWith("<video") ? "[视频]" : "[图片]";
        int start = text.length();
        text.append(label);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the label out of the span.
        text.setSpan(new MediaSpan(html), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static MediaSpan[] sortedSpans(final Spanned text) {
        // getSpans does not promise start order, and the walks in getText and getHtml depend on
        // this sort.
        MediaSpan[] spans = text.getSpans(0, text.length(), MediaSpan.class);
        Arrays.sort(spans, new Comparator<MediaSpan>() {
            @Override
            public int compare(MediaSpan a, MediaSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }

    private static String escape(String s) {
        // Encoding runs before newlines become <br>, so the <br> tags themselves are never
        // escaped.
        return TextUtils.htmlEncode(s).replace("\n", "<br>");
    }

    private static String attr(String s) {
        // Null becomes an empty value, and encoding keeps a quote in a url or alt text from ending
        // the attribute.
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    private static String unescape(String s) {
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". &nbsp; becomes an
        // ordinary space.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
