/*
 * Carries a feed response as two lists, subject cards and feed entries, held in public fields;
 * Gson's @SerializedName maps the JSON key abstract onto abstract_text. Each bean also implements
 * Parcelable so it can be put in a Bundle or Intent. writeToParcel and the Parcel constructor must
 * touch the fields in the same order and with the same types, since a Parcel holds values without
 * names. FeedBean nests a VideoInfo, which it writes as a Parcelable.
 */
package com.cyrano.zaozao.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedModel {

    /**
     * No default is set, so both lists are null until they are assigned.
     */
    public List<SubjectBean> subjectItems;
    public List<FeedBean> feedItems;

    /**
     * A subject card: id, title, text, author, image, a String view count, a list of avatar
     * strings and a color.
     */
    public static class SubjectBean implements Parcelable {
        public String id;
        public String title;
        public String desc_text;
        public String nickname;
        public String user_title;
        public String img;
        /**
         * Kept as a String, like FeedBean's counts, so callers parse it if they need a number.
         */
        public String browse_nums;
        public List<String> avatar;
        public String color;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.desc_text);
            dest.writeString(this.nickname);
            dest.writeString(this.user_title);
            dest.writeString(this.img);
            dest.writeString(this.browse_nums);
            dest.writeString(this.color);
            // The avatar list is written last, after color, though it is declared before it; the
            // constructor reads it last too.
            dest.writeStringList(this.avatar);
        }

        public SubjectBean() {
        }

        protected SubjectBean(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.desc_text = in.readString();
            this.nickname = in.readString();
            this.user_title = in.readString();
            this.img = in.readString();
            this.browse_nums = in.readString();
            this.color = in.readString();
            // createStringArrayList returns null when a null list was written, so avatar
            // round-trips as null.
            this.avatar = in.createStringArrayList();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild SubjectBean objects from a
         * Parcel.
         */
        public static final Creator<SubjectBean> CREATOR = new Creator<SubjectBean>() {
            @Override
            public SubjectBean createFromParcel(Parcel source) {
                return new SubjectBean(source);
            }

            @Override
            public SubjectBean[] newArray(int size) {
                // Only allocates the array; its entries start null.
                return new SubjectBean[size];
            }
        };
    }

    /**
     * One feed entry; most values, including counts such as zan_nums and answer_nums, are Strings,
     * while app_id, has_video and is_follow are ints.
     */
    public static class FeedBean implements Parcelable {
        public String id;
        public List<String> titleList;
        public String question_id;
        public String question_title;
        public String question_content;
        public String answer_id;
        public String answer_img;
        public String answer_nums;
        public String answer_title;
        public String answer_video;
        public String answer_content;
        public String content_nums;
        /**
         * browser_nums and browse_nums are separate fields, and both are parceled.
         */
        public String browser_nums;
        public String img;
        public String zan_nums;
        public String title;
        public List<String> avatar;
        public String order_id;
        public String desc_text;
        public String source;
        public String nickname;
        public String owner_nickname;
        public String owner_user_title;
        public String user_avatar;
        public String position;
        public String url;
        public String once;
        /**
         * abstract is a Java keyword, so the JSON key abstract is mapped onto abstract_text.
         */
        @SerializedName("abstract")
        public String abstract_text;
        public String type;
        public int app_id;
        public String browse_nums; // 浏览数
        public String owner_avatar;
        public int has_video;
        public String ucid;

        /**
         * Nested video data; it may be null, and writeParcelable and readParcelable carry the null
         * through.
         */
        public VideoInfo video_info;

        public int is_follow;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two ints go first, then the Strings, then the lists, then is_follow and
            // video_info; this order differs from the field order, and the Parcel constructor must
            // repeat it exactly or every later value is read into the wrong field.
            dest.writeInt(this.app_id);
            dest.writeInt(this.has_video);
            dest.writeString(this.id);
            dest.writeString(this.type);
            dest.writeString(this.ucid);
            dest.writeString(this.question_id);
            dest.writeString(this.question_title);
            dest.writeString(this.question_content);
            dest.writeString(this.answer_id);
            dest.writeString(this.answer_img);
            dest.writeString(this.answer_nums);
            dest.writeString(this.answer_title);
            dest.writeString(this.answer_video);
            dest.writeString(this.answer_content);
            dest.writeString(this.content_nums);
            dest.writeString(this.browser_nums);
            dest.writeString(this.img);
            dest.writeString(this.zan_nums);
            dest.writeString(this.title);
            dest.writeString(this.order_id);
            dest.writeString(this.desc_text);
            dest.writeString(this.source);
            dest.writeString(this.abstract_text);
            dest.writeString(this.browse_nums);
            dest.writeString(this.owner_nickname);
            dest.writeString(this.owner_user_title);
            dest.writeString(this.owner_avatar);
            dest.writeString(this.url);
            dest.writeString(this.once);
            dest.writeString(this.position);
            dest.writeStringList(this.avatar);
            dest.writeStringList(this.titleList);
            dest.writeString(this.nickname);
            dest.writeString(this.user_avatar);
            dest.writeInt(this.is_follow);
            // Writes the class name and then the VideoInfo's own fields; flags are passed through
            // unchanged.
            dest.writeParcelable(this.video_info, flags);
        }

        public FeedBean() {
        }

        protected FeedBean(Parcel in) {
            this.app_id = in.readInt();
            this.has_video = in.readInt();
            this.id = in.readString();
            this.type = in.readString();
            this.ucid = in.readString();
            this.question_id = in.readString();
            this.question_title = in.readString();
            this.question_content = in.readString();
            this.answer_id = in.readString();
            this.answer_img = in.readString();
            this.answer_nums = in.readString();
            this.answer_title = in.readString();
            this.answer_video = in.readString();
            this.answer_content = in.readString();
            this.content_nums = in.readString();
            this.browser_nums = in.readString();
            this.img = in.readString();
            this.zan_nums = in.readString();
            this.title = in.readString();
            this.order_id = in.readString();
            this.desc_text = in.readString();
            this.source = in.readString();
            this.abstract_text = in.readString();
            this.browse_nums = in.readString();
            this.owner_nickname = in.readString();
            this.owner_user_title = in.readString();
            this.owner_avatar = in.readString();
            this.url = in.readString();
            this.once = in.readString();
            this.position = in.readString();
            this.avatar = in.createStringArrayList();
            this.titleList = in.createStringArrayList();
            this.nickname = in.readString();
            this.user_avatar = in.readString();
            this.is_follow = in.readInt();
            // VideoInfo's class loader is used to load the class named in the parcel before its
            // CREATOR builds the object.
            this.video_info = in.readParcelable(VideoInfo.class.getClassLoader());
        }

        /**
         * Found by name by Android when a FeedBean is unparceled, for example from an Intent
         * extra.
         */
        public static final Creator<FeedBean> CREATOR = new Creator<FeedBean>() {
            @Override
            public FeedBean createFromParcel(Parcel source) {
                return new FeedBean(source);
            }

            @Override
            public FeedBean[] newArray(int size) {
                return new FeedBean[size];
            }
        };
    }

    /**
     * Video details; unlike FeedBean, its counts are ints, so an unset value reads as 0 rather
     * than null.
     */
    public static class VideoInfo implements Parcelable {
        public int width;
        public int height;
        public String video_id;
        public String category;
        public String poster_url;
        public int duration;
        /**
         * Vote flag stored as given; nothing here limits its range.
         */
        public int zan_status;
        public int zan_nums;
        public int browse_nums;
        public int share_nums;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Seven ints and three Strings in this order; the Parcel constructor reads them back
            // in the same order.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.video_id);
            dest.writeString(this.category);
            dest.writeString(this.poster_url);
            dest.writeInt(this.duration);
            dest.writeInt(this.zan_status);
            dest.writeInt(this.zan_nums);
            dest.writeInt(this.browse_nums);
            dest.writeInt(this.share_nums);
        }

        public VideoInfo() {
        }

        protected VideoInfo(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.video_id = in.readString();
            this.category = in.readString();
            this.poster_url = in.readString();
            this.duration = in.readInt();
            this.zan_status = in.readInt();
            this.zan_nums = in.readInt();
            this.browse_nums = in.readInt();
            this.share_nums = in.readInt();
        }

        /**
         * Written as Parcelable.Creator while the other beans write Creator; both name the same
         * nested interface.
         */
        public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel source) {
                return new VideoInfo(source);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

}
