/*
 * Holds the answer to one feedback thread in three levels: the envelope, a body with the original
 * feedback, and the list of answers. Nothing here is Parcelable, and there are no setters, so the
 * values stay as the server sent them.
 */
package com.weltenia.smarthome.entity;

import java.util.List;

/**
 * The whole answer of user/feedback/{id}/answers: the feedback itself and the answers to it.
 */
public class RecodeDetail {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private UserFeedbackBean userFeedback;
        /**
         * The replies to the feedback, each with its own text and epoch-ms time, kept in the order
         * of the server's array.
         */
        private List<AnswersBean> answers;

        public UserFeedbackBean getUserFeedback() {
            return userFeedback;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        /**
         * picurl holds the picture URLs joined by ";"; createTime is epoch ms.
         */
        public static class UserFeedbackBean {

            private String content;
            private String picurl;
            private long createTime;

            public String getContent() {
                return content;
            }

            public String getPicurl() {
                return picurl;
            }

            public long getCreateTime() {
                return createTime;
            }
        }

        public static class AnswersBean {

            private String content;
            private long createTime;

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }
        }
    }
}
