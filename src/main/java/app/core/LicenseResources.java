/*
 * Holds integer identifiers, in Android resource-ID form, for bundled license texts. Most licenses
 * have a full and a summary entry; facebook_license and notices stand alone. Callers pass these
 * values wherever a resource ID is expected.
 */
package app.core;

public final class LicenseResources {
    public static final class LicenseIds {
        public static final int asl_20_full = 0x7f080000;
        public static final int asl_20_summary = 0x7f080001;
        public static final int bsd2_full = 0x7f080003;
        public static final int bsd2_summary = 0x7f080004;
        public static final int bsd3_full = 0x7f080005;
        public static final int bsd3_summary = 0x7f080006;
        public static final int ccand_30_full = 0x7f080007;
        public static final int ccand_30_summary = 0x7f080008;
        public static final int ccbysa_30_full = 0x7f080009;
        public static final int ccbysa_30_summary = 0x7f08000a;
        /**
         * This is a blank final set in the static block, so unlike its siblings it is not a
         * compile-time constant. Other classes read it at run time instead of inlining it, and it
         * cannot appear as a switch case label.
         */
        public static final int facebook_license;
        public static final int gpl_20_full = 0x7f08000d;
        public static final int gpl_20_summary = 0x7f08000e;
        public static final int gpl_30_full = 0x7f08000f;
        public static final int gpl_30_summary = 0x7f080010;
        public static final int isc_full = 0x7f080013;
        public static final int isc_summary = 0x7f080014;
        public static final int lgpl_21_full = 0x7f080015;
        public static final int lgpl_21_summary = 0x7f080016;
        public static final int lgpl_3_full = 0x7f080017;
        public static final int lgpl_3_summary = 0x7f080018;
        public static final int mit_full = 0x7f08001b;
        public static final int mit_summary = 0x7f08001c;
        public static final int mpl_11_full = 0x7f08001d;
        public static final int mpl_11_summary = 0x7f08001e;
        public static final int notices = 0x7f08001f;
        public static final int sil_ofl_11_full = 0x7f080020;
        public static final int sil_ofl_11_summary = 0x7f080021;

        static {
            facebook_license = 0x7f08000b;
        }

        /**
         * The class has only static fields, so instances carry no state.
         */
        public LicenseIds() {
        }
    }
}
