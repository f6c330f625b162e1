package com.drarifen.universal.dev2018.structures;

/**
 * Holder of the message search results shown by the messaging adapter.
 */
public class SearchClass {

    public static class SearchResults {

        /**
         * Every field is a string and may be null when the source leaves it out.
         */
        private String alertTitle;
        /**
         * Plain text, or a JSON map with image_id, message and location.
         */
        private String alertContent;
        /**
         * Base64 image of the sender.
         */
        private String photo;
        private String alertTimestamp;
        /**
         * "1", "2" or "3".
         */
        private String alertType;

        public String getAlertTitle() {
            return alertTitle;
        }

        public String getAlertContent() {
            return alertContent;
        }

        public String getPhoto() {
            return photo;
        }

        public String getAlertTimestamp() {
            return alertTimestamp;
        }

        public String getAlertType() {
            return alertType;
        }
    }
}
