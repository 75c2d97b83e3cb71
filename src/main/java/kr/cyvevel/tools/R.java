package kr.cyvevel.tools;

public final class R {
    public static final class layout {
        public static final int download_notification=0x7f030002;
    }
}
