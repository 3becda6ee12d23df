/*
 * A three-level Parcelable tree (card, attachments, lesson) in which each level writes its fields
 * to a Parcel and reads them back in its protected constructor. Each level has a CREATOR that the
 * level above passes to the Parcel to rebuild the inner object, so sending the card through an
 * Intent or Bundle carries the whole tree. Each writeToParcel and its matching constructor must
 * keep the same field order, because Parcel data is read by position, not by name.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A course card a web page asks to forward ({"attachment":[{"att_lesson":{...}}]}): the lesson
 * (course) of its first attachment becomes the chat card.
 */
public class CourseInfoBean implements Parcelable {

    /**
     * May be null, e.g. after the no-arg constructor with no setAttachment call. writeTypedList
     * writes null as a -1 length, and createTypedArrayList turns that back into null.
     */
    private List<AttachmentBean> attachment;

    public CourseInfoBean() {
    }

    protected CourseInfoBean(Parcel in) {
        attachment = in.createTypedArrayList(AttachmentBean.CREATOR);
    }

    public List<AttachmentBean> getAttachment() {
        // A null field yields a fresh empty list that is not stored, so adding to the returned
        // list then leaves the card unchanged.
        return attachment == null ? new ArrayList<AttachmentBean>() : attachment;
    }

    public void setAttachment(List<AttachmentBean> attachment) {
        this.attachment = attachment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each element with its own writeToParcel; the constructor reads the list back
        // using AttachmentBean.CREATOR.
        dest.writeTypedList(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseInfoBean> CREATOR = new Creator<CourseInfoBean>() {
        @Override
        public CourseInfoBean createFromParcel(Parcel in) {
            return new CourseInfoBean(in);
        }

        @Override
        public CourseInfoBean[] newArray(int size) {
            return new CourseInfoBean[size];
        }
    };

    /** One attachment of the card. */
    public static class AttachmentBean implements Parcelable {
        /**
         * Carried through the Parcel unchanged; nothing here reads its value.
         */
        private int attachmentType;
        private AttLessonBean att_lesson;

        public AttachmentBean() {
        }

        protected AttachmentBean(Parcel in) {
            attachmentType = in.readInt();
            // The class loader lets the Parcel resolve the class name that writeParcelable stored;
            // a null lesson comes back as null.
            att_lesson = in.readParcelable(AttLessonBean.class.getClassLoader());
        }

        public int getAttachmentType() {
            return attachmentType;
        }

        public void setAttachmentType(int attachmentType) {
            this.attachmentType = attachmentType;
        }

        public AttLessonBean getAtt_lesson() {
            return att_lesson;
        }

        public void setAtt_lesson(AttLessonBean att_lesson) {
            this.att_lesson = att_lesson;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(attachmentType);
            // The flags are passed on to the lesson's own writeToParcel.
            dest.writeParcelable(att_lesson, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AttachmentBean> CREATOR = new Creator<AttachmentBean>() {
            @Override
            public AttachmentBean createFromParcel(Parcel in) {
                return new AttachmentBean(in);
            }

            @Override
            public AttachmentBean[] newArray(int size) {
                return new AttachmentBean[size];
            }
        };

        /** The course: its id, owner (uid, login and user name), name, cover and share url. */
        public static class AttLessonBean implements Parcelable {
            /**
             * Seven strings, written and read in this order: id, uid, imageurl, loginname, name,
             * surl, uname; any of them may be null.
             */
            private String id;
            private String uid;
            private String imageurl;
            private String loginname;
            private String name;
            private String surl;
            private String uname;

            public AttLessonBean() {
            }

            protected AttLessonBean(Parcel in) {
                id = in.readString();
                uid = in.readString();
                imageurl = in.readString();
                loginname = in.readString();
                name = in.readString();
                surl = in.readString();
                uname = in.readString();
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getImageurl() {
                return imageurl;
            }

            public void setImageurl(String imageurl) {
                this.imageurl = imageurl;
            }

            public String getLoginname() {
                return loginname;
            }

            public void setLoginname(String loginname) {
                this.loginname = loginname;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSurl() {
                return surl;
            }

            public void setSurl(String surl) {
                this.surl = surl;
            }

            public String getUname() {
                return uname;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Any new field must be added at the same position here and in the Parcel
                // constructor, or every later field is read into the wrong slot.
                dest.writeString(id);
                dest.writeString(uid);
                dest.writeString(imageurl);
                dest.writeString(loginname);
                dest.writeString(name);
                dest.writeString(surl);
                dest.writeString(uname);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<AttLessonBean> CREATOR = new Creator<AttLessonBean>() {
                @Override
                public AttLessonBean createFromParcel(Parcel in) {
                    return new AttLessonBean(in);
                }

                @Override
                public AttLessonBean[] newArray(int size) {
                    return new AttLessonBean[size];
                }
            };
        }
    }
}
