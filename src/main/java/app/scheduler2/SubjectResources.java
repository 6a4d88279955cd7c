/*
 * Supplies subject colours and icons to the rest of the app from Android resources. A lazily
 * created singleton fills two static parallel arrays, colour display names and colour resource
 * ids, and builds a SubjectIconMap that links numeric icon ids to drawable resources. Because the
 * arrays are static but assigned in the private constructor, they stay null until getInstance has
 * been called once. Callers map a stored icon id to a drawable with getIconResource, or to a list
 * position with indexOfId, whose positions match the order getIds returns.
 */
package app.scheduler2;

import android.content.Context;
import android.content.res.Resources;

import com.zalririx.app.scheduler.R;

import java.util.ArrayList;

public class SubjectResources {

    private static SubjectResources instance;
    /**
     * Holds whichever context first created the instance; later getInstance calls do not replace
     * it.
     */
    Context context;
    /**
     * Static so it is reachable without an instance, but it is only set when the constructor runs.
     */
    static Resources resources;

    public static String[] colourNames;
    public static Integer[] colourResIds;

    public SubjectIconMap subjectIcons;

    private SubjectResources(Context context) {
        this.context = context;
        resources = context.getResources();

        subjectIcons = new SubjectIconMap();
        // colourNames[i] is the label for colourResIds[i]; both hold 14 entries in the same order,
        // so a colour added to one must go into the other at the same position or labels and
        // colours drift apart.
        colourNames = new String[]{
                resources.getString(R.string.Spinner_text_colour_White),
                resources.getString(R.string.Spinner_text_colour_Red),
                resources.getString(R.string.Spinner_text_colour_Orange),
                resources.getString(R.string.Spinner_text_colour_Yellow),
                resources.getString(R.string.Spinner_text_colour_Green),
                resources.getString(R.string.Spinner_text_colour_Cyan),
                resources.getString(R.string.Spinner_text_colour_Blue),
                resources.getString(R.string.Spinner_text_colour_Indigo),
                resources.getString(R.string.Spinner_text_colour_Purple),
                resources.getString(R.string.Spinner_text_colour_Pink),
                resources.getString(R.string.Spinner_text_colour_Brown),
                resources.getString(R.string.Spinner_text_colour_blueGrey),
                resources.getString(R.string.Spinner_text_colour_fuchsia),
                resources.getString(R.string.Spinner_text_colour_teal)
        };
        // Index 0 is the default colour, paired with the White label above.
        colourResIds = new Integer[]{
                R.color.class_color_default,
                R.color.class_color_red,
                R.color.class_color_orange,
                R.color.class_color_yellow,
                R.color.class_color_green,
                R.color.class_color_cyan,
                R.color.class_color_blue,
                R.color.class_color_indigo,
                R.color.class_color_purple,
                R.color.class_color_pink,
                R.color.class_color_brown,
                R.color.class_color_blueGrey,
                R.color.class_color_fuchsia,
                R.color.class_color_teal
        };

    }

    /**
     * The first context passed is the one whose resources fill the arrays; later arguments are
     * ignored.
     */
    public static SubjectResources getInstance(Context context) {
        if (instance == null) instance = new SubjectResources(context);
        return instance;
    }

    /**
     * Inner class, so each map belongs to a SubjectResources instance; it keeps two lists where
     * the id at a position owns the drawable at the same position.
     */
    public class SubjectIconMap {
        private ArrayList<Integer> iconIds;
        private ArrayList<Integer> iconResIds;
        private int defaultIconRes;

        public SubjectIconMap() {
            iconIds = new ArrayList<>();
            iconResIds = new ArrayList<>();
            // Returned by getIconResource for any id not in the map; it is the same drawable as id
            // 1.
            defaultIconRes = R.drawable.subject_icon_001;

            // Ids are grouped in ranges with gaps (1 to 32, 101 to 126, 201 to 212 and 270 to 275,
            // 301 to 315, 401 to 418, 501 to 510), and insertion order fixes the positions used by
            // getIds and indexOfId.
            add(1, R.drawable.subject_icon_001);
            add(2, R.drawable.subject_icon_002);
            add(3, R.drawable.subject_icon_003);
            add(4, R.drawable.subject_icon_004);
            add(5, R.drawable.subject_icon_005);
            add(6, R.drawable.subject_icon_006);
            add(7, R.drawable.subject_icon_007);
            add(8, R.drawable.subject_icon_008);
            add(9, R.drawable.subject_icon_009);
            add(10, R.drawable.subject_icon_010);
            add(11, R.drawable.subject_icon_011);
            add(12, R.drawable.subject_icon_012);
            add(13, R.drawable.subject_icon_013);
            add(14, R.drawable.subject_icon_014);
            add(15, R.drawable.subject_icon_015);
            add(16, R.drawable.subject_icon_016);
            add(17, R.drawable.subject_icon_017);
            add(18, R.drawable.subject_icon_018);
            add(19, R.drawable.subject_icon_019);
            add(20, R.drawable.subject_icon_020);
            add(21, R.drawable.subject_icon_021);
            add(22, R.drawable.subject_icon_022);
            add(23, R.drawable.subject_icon_023);
            add(24, R.drawable.subject_icon_024);
            add(25, R.drawable.subject_icon_025);
            add(26, R.drawable.subject_icon_026);
            add(27, R.drawable.subject_icon_027);
            add(28, R.drawable.subject_icon_028);
            add(29, R.drawable.subject_icon_029);
            add(30, R.drawable.subject_icon_030);
            add(31, R.drawable.subject_icon_031);
            add(32, R.drawable.subject_icon_032);

            add(101, R.drawable.subject_icon_101);
            add(102, R.drawable.subject_icon_102);
            add(103, R.drawable.subject_icon_103);
            add(104, R.drawable.subject_icon_104);
            add(105, R.drawable.subject_icon_105);
            add(106, R.drawable.subject_icon_106);
            add(107, R.drawable.subject_icon_107);
            add(108, R.drawable.subject_icon_108);
            add(109, R.drawable.subject_icon_109);
            add(110, R.drawable.subject_icon_110);
            add(111, R.drawable.subject_icon_111);
            add(112, R.drawable.subject_icon_112);
            add(113, R.drawable.subject_icon_113);
            add(114, R.drawable.subject_icon_114);
            add(115, R.drawable.subject_icon_115);
            add(116, R.drawable.subject_icon_116);
            add(117, R.drawable.subject_icon_117);
            add(118, R.drawable.subject_icon_118);
            add(119, R.drawable.subject_icon_119);
            add(120, R.drawable.subject_icon_120);
            add(121, R.drawable.subject_icon_121);
            add(122, R.drawable.subject_icon_122);
            add(123, R.drawable.subject_icon_123);
            add(124, R.drawable.subject_icon_124);
            add(125, R.drawable.subject_icon_125);
            add(126, R.drawable.subject_icon_126);

            add(201, R.drawable.subject_icon_201);
            add(202, R.drawable.subject_icon_202);
            add(203, R.drawable.subject_icon_203);
            add(204, R.drawable.subject_icon_204);
            add(205, R.drawable.subject_icon_205);
            add(206, R.drawable.subject_icon_206);
            add(207, R.drawable.subject_icon_207);
            add(208, R.drawable.subject_icon_208);
            add(209, R.drawable.subject_icon_209);
            add(210, R.drawable.subject_icon_210);
            add(211, R.drawable.subject_icon_211);
            add(212, R.drawable.subject_icon_212);
            // In this block the id and drawable numbers differ: id 270 loads subject_icon_275 and
            // id 271 loads subject_icon_270, so read the pairing here rather than assuming the
            // numbers match.
            add(270, R.drawable.subject_icon_275);
            add(271, R.drawable.subject_icon_270);
            add(272, R.drawable.subject_icon_274);
            add(273, R.drawable.subject_icon_272);
            add(274, R.drawable.subject_icon_273);
            add(275, R.drawable.subject_icon_271);

            add(301, R.drawable.subject_icon_301);
            add(302, R.drawable.subject_icon_302);
            add(303, R.drawable.subject_icon_303);
            add(304, R.drawable.subject_icon_304);
            add(305, R.drawable.subject_icon_305);
            add(306, R.drawable.subject_icon_306);
            add(307, R.drawable.subject_icon_307);
            add(308, R.drawable.subject_icon_308);
            add(309, R.drawable.subject_icon_309);
            add(310, R.drawable.subject_icon_310);
            add(311, R.drawable.subject_icon_311);
            add(312, R.drawable.subject_icon_312);
            add(313, R.drawable.subject_icon_313);
            add(314, R.drawable.subject_icon_314);
            add(315, R.drawable.subject_icon_315);

            add(401, R.drawable.subject_icon_401);
            add(402, R.drawable.subject_icon_402);
            add(403, R.drawable.subject_icon_403);
            add(404, R.drawable.subject_icon_404);
            add(405, R.drawable.subject_icon_405);
            add(406, R.drawable.subject_icon_406);
            add(407, R.drawable.subject_icon_407);
            add(408, R.drawable.subject_icon_408);
            add(409, R.drawable.subject_icon_409);
            add(410, R.drawable.subject_icon_410);
            add(411, R.drawable.subject_icon_411);
            add(412, R.drawable.subject_icon_412);
            add(413, R.drawable.subject_icon_413);
            add(414, R.drawable.subject_icon_414);
            add(415, R.drawable.subject_icon_415);
            add(416, R.drawable.subject_icon_416);
            add(417, R.drawable.subject_icon_417);
            add(418, R.drawable.subject_icon_418);

            add(501, R.drawable.subject_icon_501);
            add(502, R.drawable.subject_icon_502);
            add(503, R.drawable.subject_icon_503);
            add(504, R.drawable.subject_icon_504);
            add(505, R.drawable.subject_icon_505);
            add(506, R.drawable.subject_icon_506);
            add(507, R.drawable.subject_icon_507);
            add(508, R.drawable.subject_icon_508);
            add(509, R.drawable.subject_icon_509);
            add(510, R.drawable.subject_icon_510);
        }

        /**
         * No duplicate check: if an id is added twice, lookups find only the first entry because
         * indexOf returns the earliest match.
         */
        public void add(int id, int resId) {
            iconIds.add(id);
            iconResIds.add(resId);
        }

        /**
         * Linear search over the id list; ArrayList.indexOf compares the boxed id with equals. For
         * example, 105 gives subject_icon_105, 271 gives subject_icon_270 and 33 falls back to
         * defaultIconRes.
         */
        public int getIconResource(int id) {
            int index = iconIds.indexOf(id);
            if (index == -1) return defaultIconRes;
            return iconResIds.get(index);
        }

        /**
         * Copies the ids into a fresh Integer array in insertion order, so position i here is
         * position i in both lists and the value indexOfId returns for that id.
         */
        public Integer[] getIds() {
            Object[] array = iconIds.toArray();
            Integer[] integerArray = new Integer[array.length];
            for (int i = 0; i < array.length; i++) {
                integerArray[i] = (Integer) array[i];
            }
            return integerArray;
        }

        /**
         * An unknown id maps to 0, the position of id 1, so this fallback points at the same entry
         * whose drawable getIconResource uses as its default; for example 999 gives 0 and 101
         * gives 32.
         */
        public int indexOfId(int iconId) {
            int index = iconIds.indexOf(iconId);
            return index == -1 ? 0 : index;
        }

    }
}
