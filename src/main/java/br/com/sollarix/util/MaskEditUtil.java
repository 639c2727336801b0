/*
 * Builds TextWatchers that reformat an EditText as the user types, fitting the input into a
 * pattern where each # takes one input character and other characters are inserted literally. Each
 * watcher strips separators with unmask, rebuilds the text against the pattern, writes it back and
 * moves the cursor to the end. Writing back fires the watcher again, so a flag skips that nested
 * call and records the stripped text as the previous value. altMask works the same way but picks
 * one of two patterns by text length.
 */
package br.com.sollarix.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class MaskEditUtil {

    public static final String FORMAT_CELLPHONE = "(##)#####-####";
    public static final String FORMAT_PHONE = "(##)####-####";
    public static final String FORMAT_SOCIAL_CODE = "###.###.###-##";
    public static final String FORMAT_CORPORATE_CODE = "##.###.###/####-##";
    public static final String FORMAT_DATE = "##/##/####";
    public static final String FORMAT_HOUR = "##:##";
    public static final String FORMAT_ZIPCODE = "##.###-###";

    public static TextWatcher mask(EditText editText, String mask) {

        return new TextWatcher() {

            // isUpdating is set just before setText so the nested onTextChanged that setText fires
            // returns early; old then holds the stripped text for the next comparison.
            boolean isUpdating;
            String old = "";

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    String str = MaskEditUtil.unmask(s.toString());
                    String mascara = "";
                    if (this.isUpdating) {
                        this.old = str;
                        this.isUpdating = false;
                        return;
                    }
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        // Literals are added only while the stripped text grows. For ##:##, typing
                        // 3 after old 12 gives 12:3; deleting the 3 leaves 12:, stripped to 12,
                        // which is shorter than 123, so the colon takes the else branch, charAt(2)
                        // fails and the result is 12.
                        if (m != '#' && str.length() > this.old.length()) {
                            mascara += m;
                        } else {
                            try {
                                mascara += str.charAt(i);
                            } catch (Exception e) {
                                // Running out of input ends the loop, and input beyond the
                                // pattern's # slots is dropped because the loop only walks the
                                // pattern.
                                break;
                            }
                            i++;
                        }
                    }
                    this.isUpdating = true;
                    editText.setText(mascara);
                    editText.setSelection(mascara.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static TextWatcher altMask(EditText editText, String mask1, String mask2, int length) {

        return new TextWatcher() {

            boolean isUpdating;
            String old = "";

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Mask is chosen anew on every change from the raw text length
                    String mask = mask1;
                    // s still contains the literals from the previous pass, so this compares the
                    // masked length, not the number of input characters.
                    if (s.length() > length) {
                        mask = mask2;
                    }
                    String str = MaskEditUtil.unmask(s.toString());
                    String mascara = "";
                    if (this.isUpdating) {
                        this.old = str;
                        this.isUpdating = false;
                        return;
                    }
                    int i = 0;
                    for (char m : mask.toCharArray()) {
                        if (m != '#' && str.length() > this.old.length()) {
                            mascara += m;
                        } else {
                            try {
                                mascara += str.charAt(i);
                            } catch (Exception e) {
                                break;
                            }
                            i++;
                        }
                    }
                    this.isUpdating = true;
                    editText.setText(mascara);
                    editText.setSelection(mascara.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Removes only seven separators: dot, dash, slash, both parentheses, colon and space; for
     * example, (12)3456-7890 becomes 1234567890, and letters are kept.
     */
    public static String unmask(String s) {

        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[ ]", "").replaceAll("[:]", "").replaceAll("[)]", "");
    }
}
