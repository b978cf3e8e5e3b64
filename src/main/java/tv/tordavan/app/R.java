package tv.tordavan.app;

/**
 * Static resource ids.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7f040006;
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f080001;
        private string() {}
    }

    public static final class xml {
        public static int network_security = 0x7f0b0001;
        private xml() {}
    }

    public static final class style {
        public static int Theme_TordaVan = 0x7f09000a;
        private style() {}
    }
}
