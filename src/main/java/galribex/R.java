package galribex;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f130000;

        private xml() {}
    }
    public static final class string {
        public static final int notification_number=0x7f1000cf;
        public static final int number_format=0x7f1000d5;

        private string() {}
    }
    public static final class id {
        public static final int ntoast_layout_id=0x7f09026c;
        public static final int ntoast_layout_id2=0x7f09026d;

        private id() {}
    }
    public static final class drawable {
        public static final int toast_bg=0x7f070370;
        public static final int toast_bg2=0x7f070371;
        public static final int toast_icon=0x7f070372;

        private drawable() {}
    }
    public static final class dimen {
        public static final int toast_size=0x7f0600be;

        private dimen() {}
    }
    public static final class color {
        public static final int theme_color=0x7f0500ca;

        private color() {}
    }
}
