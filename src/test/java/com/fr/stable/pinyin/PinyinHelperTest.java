package com.fr.stable.pinyin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PinyinHelperTest {

    @Test
    public void chineseCharactersGiveTheFirstLettersOfTheirSounds() {
        // Each Chinese character gives the lower-case first letter of its sound. The space and the
        // Latin letters stay as they are.
        assertEquals("zs Li", PinyinHelper.getShortPinyin("张三 Li"));
    }
}
