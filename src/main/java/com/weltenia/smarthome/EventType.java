package com.weltenia.smarthome;

/**
 * EventBus events of the app.
 */
public class EventType {

    /**
     * Posted when a friend is gone from the user's family list; getFriendId gives that friend's id.
     */
    public static class FriendListEvent {

        private final String friendId;

        /**
         * The id is kept as given, with no check; a null id stays null.
         */
        public FriendListEvent(String friendId) {
            this.friendId = friendId;
        }

        public String getFriendId() {
            return friendId;
        }
    }
}
