/*
 * Holds the answer of the message list as three nested levels: the envelope, a page with the
 * server's total, and the message entries. Only the message entries are Parcelable, so a single
 * message can travel in an Intent or Bundle while the envelope cannot. status and confirm are the
 * only fields with setters, so they are the only values that can change after loading.
 */
package com.weltenia.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The whole answer of message/user/{userid}/: {data:{total, dataList:[...]}}.
 */
public class MessageInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The server's count, stored apart from dataList; nothing here checks it against the
         * list's size.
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
         * One message. status 0 = unread, 1 = read; confirm 0 = pending, 1 = agreed, 2 = refused;
         * messageType 5, 6 and 7 are requests; messageData is a JSON string; createTime is epoch ms.
         */
        public static class DataListBean implements Parcelable {

            private int messageId;
            private int messageType;
            private String messageTypeName;
            private String content;
            private long createTime;
            private int status;
            private int confirm;
            private String messageData;

            public int getMessageId() {
                return messageId;
            }

            public int getMessageType() {
                return messageType;
            }

            public String getMessageTypeName() {
                return messageTypeName;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Lets the read state of a message already in memory change, for example from 0 to 1,
             * without reloading the list.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public int getConfirm() {
                return confirm;
            }

            /**
             * Same for the answer to a request: 0 can become 1 or 2 in memory.
             */
            public void setConfirm(int confirm) {
                this.confirm = confirm;
            }

            public String getMessageData() {
                return messageData;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.messageId);
                dest.writeInt(this.messageType);
                dest.writeString(this.messageTypeName);
                dest.writeString(this.content);
                dest.writeLong(this.createTime);
                dest.writeInt(this.status);
                dest.writeInt(this.confirm);
                dest.writeString(this.messageData);
            }

            /**
             * Declaring the Parcel constructor removes the implicit default one, so this empty
             * constructor is written out to keep a no-argument form.
             */
            public DataListBean() {
            }

            protected DataListBean(Parcel in) {
                this.messageId = in.readInt();
                this.messageType = in.readInt();
                this.messageTypeName = in.readString();
                this.content = in.readString();
                this.createTime = in.readLong();
                this.status = in.readInt();
                this.confirm = in.readInt();
                this.messageData = in.readString();
            }

            /**
             * Android's Parcelable contract requires a public static field named exactly CREATOR;
             * it is what rebuilds a message from a Parcel.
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
