package com.fr.form.ui;

import com.fr.form.ui.reg.CustomReg;
import com.fr.form.ui.reg.NoneReg;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The regular-expression rule of a text editor, as the page tests it.
 */
public class RegexFieldEditorTest {

    /**
     * A text editor whose only rule is the given pattern.
     */
    private static TextEditor editor(String reg) {
        TextEditor editor = new TextEditor();
        editor.setRegex(new CustomReg(reg));
        return editor;
    }

    @Test
    public void anchoredRuleTakesTheWholeTextAndAnUnanchoredOneAPart() {
        // With ^ and $, the pattern must match the whole text, so a trailing letter fails.
        assertTrue(editor("^\\d+$").fitsRegex("2024"));
        assertFalse(editor("^\\d+$").fitsRegex("2024a"));
        // Without anchors, a match anywhere in the text is enough.
        assertTrue(editor("\\d").fitsRegex("a1"));
    }

    @Test
    public void blankValueAndNoRuleAreLeftToTheBlankRule() {
        // An empty value passes even a digits-only rule, since blanks are left to the blank rule.
        assertTrue(editor("^\\d+$").fitsRegex(""));
        assertTrue(editor("").fitsRegex("anything"));
        TextEditor none = new TextEditor();
        // An editor with no regex set, or with NoneReg, passes any text.
        assertTrue(none.fitsRegex("anything"));
        none.setRegex(new NoneReg());
        assertTrue(none.fitsRegex("anything"));
    }
}
