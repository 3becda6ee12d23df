/*
 * Builds, once per process, a table from tool id to an AttachItem made of a string resource label
 * and a drawable icon, and hands out lists of those items in the order callers ask for. The
 * constants 1 to 46 and 101 to 121 are the only keys, each registered by the private constructor.
 * getOperations looks ids up in the table and skips any it lacks. Items are built once, and the
 * same instances are returned on every call.
 */
package app.editor.html;

import android.util.SparseArray;

import com.elnoren.mobile.R;

import chat.message.AttachItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools an editor's panel may offer, by id: each is shown with its label and icon, and the
 * label's string id tells the editor which tool was picked. An editor gets the ids of its tools in
 * the argument "list_tools".
 */
public class OperationRepository {
    /**
     * General ids run from 1 to 46 with no gaps; a new one must be declared here and registered in
     * the constructor, or getOperations will skip it.
     */
    public static final int TOOL_FORMAT = 1;
    public static final int TOOL_IMAGE = 2;
    public static final int TOOL_CAMERA = 3;
    public static final int TOOL_VOICE = 4;
    public static final int TOOL_VIDEO = 5;
    public static final int TOOL_ATTACHMENT = 6;
    public static final int TOOL_LINK = 7;
    public static final int TOOL_AT = 8;
    public static final int TOOL_TOPIC = 9;
    public static final int TOOL_EMOJI = 10;
    public static final int TOOL_TABLE = 11;
    public static final int TOOL_TODO = 12;
    public static final int TOOL_DIVIDER = 13;
    public static final int TOOL_QUOTE = 14;
    public static final int TOOL_MORE = 15;
    /**
     * Ids 16 to 24, 26, 27 and 28 all share the item_chat_note icon, so only their note_richtext
     * or editor_tool labels set them apart on screen.
     */
    public static final int TOOL_BOLD = 16;
    public static final int TOOL_ITALIC = 17;
    public static final int TOOL_UNDERLINE = 18;
    public static final int TOOL_STRIKETHROUGH = 19;
    public static final int TOOL_FONT_SIZE = 20;
    public static final int TOOL_FONT_COLOR = 21;
    public static final int TOOL_ALIGN = 22;
    public static final int TOOL_LIST = 23;
    public static final int TOOL_INDENT = 24;
    /**
     * TOOL_AUDIO is registered with the same label as TOOL_VOICE but with the item_chat_voice icon
     * instead of item_voice.
     */
    public static final int TOOL_AUDIO = 25;
    public static final int TOOL_FORMULA = 26;
    public static final int TOOL_UNDO = 27;
    public static final int TOOL_REDO = 28;
    public static final int TOOL_VOICE_INPUT = 29;
    /**
     * TOOL_PICTURE and TOOL_IMAGE share the image_icon drawable but have different labels,
     * attach_picture and attach_aubum.
     */
    public static final int TOOL_PICTURE = 30;
    public static final int TOOL_ATTACH = 31;
    public static final int TOOL_STYLE = 32;
    public static final int TOOL_FOLDER = 33;
    /**
     * TOOL_CLOUD and TOOL_19 are registered with the same label and icon, so their items look
     * alike.
     */
    public static final int TOOL_CLOUD = 34;
    public static final int TOOL_FILE = 35;
    public static final int TOOL_NOTE = 36;
    public static final int TOOL_BOOK = 37;
    public static final int TOOL_COURSE = 38;
    public static final int TOOL_LIVE = 39;
    public static final int TOOL_MAP = 40;
    public static final int TOOL_LOCATION = 41;
    public static final int TOOL_WEB = 42;
    public static final int TOOL_SCAN = 43;
    public static final int TOOL_TEXT = 44;
    public static final int TOOL_SIGN = 45;
    /**
     * TOOL_QUIZ is registered with the attach_vote label and TOOL_02 with attach_vote_question;
     * both use item_chat_vote.
     */
    public static final int TOOL_QUIZ = 46;
    /** The class-activity tools of a course chapter, in the order the course screens list them. */
    public static final int TOOL_01 = 101;
    /**
     * Kept at 101 and above, clear of 1 to 46, so both ranges share one table without one entry
     * overwriting another.
     */
    public static final int TOOL_02 = 102;
    public static final int TOOL_03 = 103;
    public static final int TOOL_04 = 104;
    public static final int TOOL_05 = 105;
    public static final int TOOL_06 = 106;
    public static final int TOOL_07 = 107;
    public static final int TOOL_08 = 108;
    public static final int TOOL_09 = 109;
    public static final int TOOL_10 = 110;
    public static final int TOOL_11 = 111;
    public static final int TOOL_12 = 112;
    public static final int TOOL_13 = 113;
    public static final int TOOL_14 = 114;
    public static final int TOOL_15 = 115;
    public static final int TOOL_16 = 116;
    public static final int TOOL_17 = 117;
    public static final int TOOL_18 = 118;
    public static final int TOOL_19 = 119;
    public static final int TOOL_20 = 120;
    public static final int TOOL_21 = 121;

    /**
     * Created on the first getInstance call; the constructor fills the table, so that first call
     * does all the registration.
     */
    private static OperationRepository instance;

    /**
     * SparseArray keys on the int id without boxing; get returns null for an id that was never
     * put.
     */
    private final SparseArray<AttachItem> tools = new SparseArray<>();

    /**
     * Synchronized so two threads asking at once don't each build a table.
     */
    public static synchronized OperationRepository getInstance() {
        if (instance == null) {
            instance = new OperationRepository();
        }
        return instance;
    }

    private OperationRepository() {
        put(TOOL_FORMAT, R.string.editor_tool_format, R.drawable.item_chat_note);
        put(TOOL_IMAGE, R.string.attach_aubum, R.drawable.image_icon);
        put(TOOL_PICTURE, R.string.attach_picture, R.drawable.image_icon);
        put(TOOL_CAMERA, R.string.attach_take_pic, R.drawable.photograph_icon);
        put(TOOL_VOICE, R.string.attach_voice, R.drawable.item_voice);
        put(TOOL_AUDIO, R.string.attach_voice, R.drawable.item_chat_voice);
        put(TOOL_VOICE_INPUT, R.string.attach_voice_input, R.drawable.item_chat_voice);
        put(TOOL_VIDEO, R.string.attach_video, R.drawable.item_chat_video);
        put(TOOL_ATTACHMENT, R.string.attach_file, R.drawable.item_att_file);
        put(TOOL_ATTACH, R.string.attach_file, R.drawable.item_att_file);
        put(TOOL_FILE, R.string.attach_local_file, R.drawable.item_att_file);
        put(TOOL_CLOUD, R.string.attach_yun_pan, R.drawable.item_att_cloud);
        put(TOOL_FOLDER, R.string.attach_resource, R.drawable.item_att_reslib);
        put(TOOL_LINK, R.string.attach_linker, R.drawable.item_chat_linkers);
        put(TOOL_WEB, R.string.attach_linker, R.drawable.item_chat_linkers);
        put(TOOL_AT, R.string.attach_sel_person, R.drawable.item_chat_sel_person);
        put(TOOL_TOPIC, R.string.attach_topic, R.drawable.item_chat_topic);
        put(TOOL_NOTE, R.string.attach_note, R.drawable.item_chat_note);
        put(TOOL_BOOK, R.string.attach_datum, R.drawable.item_att_teach_res_lib);
        put(TOOL_COURSE, R.string.attach_select_chapter, R.drawable.item_chat_knowledge);
        put(TOOL_LIVE, R.string.attach_live, R.drawable.item_chat_live);
        put(TOOL_MAP, R.string.attach_location, R.drawable.item_chat_location);
        put(TOOL_LOCATION, R.string.attach_location, R.drawable.item_chat_location);
        put(TOOL_SIGN, R.string.attach_sign_in, R.drawable.item_chat_sign_in);
        put(TOOL_QUIZ, R.string.attach_vote, R.drawable.item_chat_vote);
        put(TOOL_SCAN, R.string.editor_tool_scan, R.drawable.photograph_icon);
        put(TOOL_EMOJI, R.string.editor_tool_emoji, R.drawable.item_chat_my);
        put(TOOL_TABLE, R.string.editor_tool_table, R.drawable.item_chat_note);
        put(TOOL_TODO, R.string.note_richtext_checkbox, R.drawable.item_chat_note);
        put(TOOL_DIVIDER, R.string.editor_tool_divider, R.drawable.item_chat_note);
        put(TOOL_QUOTE, R.string.editor_tool_quote, R.drawable.item_chat_note);
        put(TOOL_MORE, R.string.editor_tool_more, R.drawable.item_chat_my);
        put(TOOL_STYLE, R.string.editor_tool_format, R.drawable.item_chat_note);
        put(TOOL_TEXT, R.string.editor_tool_format, R.drawable.item_chat_note);
        put(TOOL_BOLD, R.string.note_richtext_bold, R.drawable.item_chat_note);
        put(TOOL_ITALIC, R.string.note_richtext_italic, R.drawable.item_chat_note);
        put(TOOL_UNDERLINE, R.string.note_richtext_underline, R.drawable.item_chat_note);
        put(TOOL_STRIKETHROUGH, R.string.note_richtext_line_middleline, R.drawable.item_chat_note);
        put(TOOL_FONT_SIZE, R.string.note_richtext_font_a2, R.drawable.item_chat_note);
        put(TOOL_FONT_COLOR, R.string.note_richtext_red, R.drawable.item_chat_note);
        put(TOOL_ALIGN, R.string.note_richtext_toleft, R.drawable.item_chat_note);
        put(TOOL_LIST, R.string.note_richtext_no_order, R.drawable.item_chat_note);
        put(TOOL_INDENT, R.string.note_richtext_line_toright, R.drawable.item_chat_note);
        put(TOOL_FORMULA, R.string.editor_tool_formula, R.drawable.item_chat_note);
        put(TOOL_UNDO, R.string.note_richtext_undo, R.drawable.item_chat_note);
        put(TOOL_REDO, R.string.note_richtext_redo, R.drawable.item_chat_note);
        // Several class-activity ids reuse a label and icon from the general set, e.g. TOOL_01
        // matches TOOL_SIGN and TOOL_08 matches TOOL_LIVE.
        put(TOOL_01, R.string.attach_sign_in, R.drawable.item_chat_sign_in);
        put(TOOL_02, R.string.attach_vote_question, R.drawable.item_chat_vote);
        put(TOOL_03, R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer);
        put(TOOL_04, R.string.attach_sel_person, R.drawable.item_chat_sel_person);
        put(TOOL_05, R.string.attach_discuss_mission, R.drawable.item_chat_topic);
        put(TOOL_06, R.string.attach_test_mission, R.drawable.item_chat_test_mission);
        put(TOOL_07, R.string.attach_grade, R.drawable.item_chat_grade);
        put(TOOL_08, R.string.attach_live, R.drawable.item_chat_live);
        put(TOOL_09, R.string.attach_notice, R.drawable.item_chat_note);
        put(TOOL_10, R.string.attach_missions, R.drawable.item_chat_test_mission);
        put(TOOL_11, R.string.attach_homework, R.drawable.item_chat_test_mission);
        put(TOOL_12, R.string.attach_punchcard, R.drawable.item_chat_sign_in);
        put(TOOL_13, R.string.attach_white_board, R.drawable.item_chat_note);
        put(TOOL_14, R.string.attach_student_feed_back, R.drawable.item_chat_qa);
        put(TOOL_15, R.string.attach_qa, R.drawable.item_chat_qa);
        put(TOOL_16, R.string.attach_take_pic, R.drawable.photograph_icon);
        put(TOOL_17, R.string.attach_picture, R.drawable.image_icon);
        put(TOOL_18, R.string.attach_video, R.drawable.item_chat_video);
        put(TOOL_19, R.string.attach_yun_pan, R.drawable.item_att_cloud);
        put(TOOL_20, R.string.attach_local_pc_file, R.drawable.item_att_file);
        put(TOOL_21, R.string.attach_linker, R.drawable.item_chat_linkers);
    }

    /**
     * SparseArray.put replaces an earlier entry under the same id, so registering an id twice
     * keeps only the later item; the item is built from the label and icon alone.
     */
    private void put(int id, int label, int icon) {
        tools.put(id, new AttachItem(label, icon));
    }

    /** The tools of the given ids, in their order; unknown ids are left out. */
    public List<AttachItem> getOperations(int[] toolIds) {
        // A null array gives an empty, modifiable list rather than null.
        List<AttachItem> operations = new ArrayList<>();
        if (toolIds == null) {
            return operations;
        }
        // Order follows toolIds and duplicates are kept. {7, 99, 3} gives the link item then the
        // camera item, since 99 is unknown; {3, 3} gives the same camera item twice.
        for (int id : toolIds) {
            AttachItem item = tools.get(id);
            if (item != null) {
                operations.add(item);
            }
        }
        return operations;
    }
}
