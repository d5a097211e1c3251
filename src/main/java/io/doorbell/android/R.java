package io.doorbell.android;

/**
 * Resource ids used by the doorbell feedback library.
 */
public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int form_side_padding = 2131165418;
    }

    public static final class string {
        private string() {
        }

        public static final int doorbell_cancel = 2131886270;
        public static final int doorbell_email_hint = 2131886271;
        public static final int doorbell_message_hint = 2131886272;
        public static final int doorbell_send = 2131886273;
        public static final int doorbell_sending = 2131886274;
        public static final int doorbell_title = 2131886275;
        public static final int doorbell_version = 2131886276;
    }
}
