package com.cybenex.cole;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;

        public static int purple_200 = 0x7f0502da;

        public static int purple_500 = 0x7f0502db;

        public static int purple_700 = 0x7f0502dc;

        public static int teal_200 = 0x7f0502e9;

        public static int teal_700 = 0x7f0502ea;

        public static int white = 0x7f0502ef;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070090;

        public static int ic_launcher_foreground = 0x7f070091;

        public static int ic_launcher_monochrome = 0x7f070092;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Cole = 0x7f100226;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;

        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
