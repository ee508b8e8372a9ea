/*
 * Holds the page of the user's own feedbacks: the envelope, the server's total and the list of
 * entries. Only an entry is Parcelable, so one feedback can be handed on in an Intent or Bundle.
 * The detail screen can then look it up by its id.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The whole answer of user/{userid}/feedbacks: {data:{total, dataList:[...]}}.
 */
public class RecodeInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The server's count, kept apart from dataList; nothing here ties it to the list's size.
         */
        private int total;
        private List<DataListBean> dataList;

        public int getTotal() {
            return total;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /**
         * One feedback the user sent; createTime is epoch ms.
         */
        public static class DataListBean implements Parcelable {

            /**
             * Kept as text, the same id form that the feedback detail path
             * user/feedback/{id}/answers takes.
             */
            private String id;
            private String content;
            private long createTime;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.id);
                dest.writeString(this.content);
                dest.writeLong(this.createTime);
            }

            /**
             * Declaring the Parcel constructor removes the implicit default one, so the
             * no-argument form is written out.
             */
            public DataListBean() {
            }

            protected DataListBean(Parcel in) {
                this.id = in.readString();
                this.content = in.readString();
                this.createTime = in.readLong();
            }

            /**
             * Android finds a Parcelable's factory through this public static field, which must be
             * named CREATOR.
             */
            public static final Parcelable.Creator<DataListBean> CREATOR = new Parcelable.Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel source) {
                    return new DataListBean(source);
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };
        }
    }
}
