/*
 * Carries the title, description, content, thumbnail and link of one share, so ProxyActivity can
 * receive it as an intent extra. writeToParcel writes the five strings in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together. Any field may be null, because writeString and readString pass nulls through.
 */
package com.cyrano.socialsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialScene implements Parcelable {

    private String title;
    private String desc;
    private String content;
    private String thumb;
    private String link;

    public SocialScene() {

    }

    public SocialScene(String title, String desc, String content, String thumb, String link) {
        this.title = title;
        this.desc = desc;
        this.content = content;
        this.thumb = thumb;
        this.link = link;
    }

    /**
     * The read order must match writeToParcel. Swapping two reads would silently exchange those
     * fields.
     */
    public SocialScene(Parcel in) {
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        thumb = in.readString();
        link = in.readString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(thumb);
        dest.writeString(link);
    }

    /**
     * Android looks up this static field by name when unparcelling, which is how
     * getParcelableExtra in ProxyActivity rebuilds the scene.
     */
    public static final Creator<SocialScene> CREATOR = new Creator<SocialScene>() {

        @Override
        public SocialScene createFromParcel(Parcel in) {
            return new SocialScene(in);
        }

        @Override
        public SocialScene[] newArray(int size) {
            return new SocialScene[size];
        }

    };

}
