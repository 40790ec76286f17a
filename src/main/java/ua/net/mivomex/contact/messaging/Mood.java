/*
 * Each mood pairs a string code, carried as "mood_code" in incoming messages, with Android
 * resource ids for its bubble colour, text colour, send icon, message background and label text.
 * getByCode turns a received code back into its constant so the UI can style the message.
 */
package ua.net.mivomex.contact.messaging;

import ua.net.mivomex.contact.R;

public enum Mood {

    NEUTRAL("0", R.color.neutralMood,
            R.color.colorGreyText, R.drawable.ic_send_grey,
            R.drawable.neutral_message_bg,
            R.string.neutral_mood),
    CREATIVE("1", R.color.creativeMood,
            R.color.colorText, R.drawable.ic_send_white,
            R.drawable.creative_mood_bg,
            R.string.creative_mood),
    HARMONIOUS("2", R.color.harmoniousMood,
            R.color.colorGreyText, R.drawable.ic_send_grey,
            R.drawable.harmonious_mood_bg,
            R.string.harmonious_mood),
    ROMANTIC("3", R.color.romanticMood,
            R.color.colorText, R.drawable.ic_send_white,
            R.drawable.romantic_mood_bg,
            R.string.romantic_mood),
    SAD("4", R.color.sadMood,
            R.color.colorText, R.drawable.ic_send_white,
            R.drawable.sad_message_bg,
            R.string.sad_mood),
    ANGRY("5", R.color.angryMood,
            R.color.colorText, R.drawable.ic_send_white,
            R.drawable.angry_mood_bg,
            R.string.angry_mood),
    HAPPY("6", R.color.happyMood,
            R.color.colorGreyText, R.drawable.ic_send_grey,
            R.drawable.happy_mood_bg,
            R.string.happy_mood);

    /**
     * Matched exactly by getByCode; the seven constants use the distinct codes "0" to "6".
     */
    public final String code;
    /**
     * Resource ids resolved through R, so each field holds an int handle rather than an actual
     * colour, drawable or string.
     */
    public final int backgroundColor;
    public final int textColor;
    public final int sendImage;
    public final int backgroundImage;
    public final int label;

    Mood(String code, int backgroundColor, int textColor, int sendImage,
                int backgroundImage, int label) {
        this.code = code;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.sendImage = sendImage;
        this.backgroundImage = backgroundImage;
        this.label = label;
    }

    /**
     * Linear scan over values() that returns the first constant whose code equals the argument.
     * Unknown or null codes return null, so callers must handle null; for example "4" gives SAD
     * and "7" gives null.
     */
    public static Mood getByCode(String code) {
        for (Mood mood : Mood.values()) {
            if (mood.code.equals(code)) {
                return mood;
            }
        }
        return null;
    }
}
