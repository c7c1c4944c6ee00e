package com.quarovia.ipsmap.ui.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void searchTextIsSplitIntoCapitalisedWords() {
        assertEquals(Arrays.asList("Gate", "A2", "咖啡"), StringUtils.getContentList("gate a2 咖啡"));
        assertEquals(Arrays.asList("A", "", "B"), StringUtils.getContentList("a  b"));
        assertEquals(Arrays.asList("   "), StringUtils.getContentList("   "));
        assertEquals(0, StringUtils.getContentList(null).size());
        assertEquals(0, StringUtils.getContentList("").size());
    }

    @Test
    public void wordsAreCapitalisedEachFollowedByASpace() {
        assertEquals("North Gate ", StringUtils.wordToUpperCase("north gate"));
        assertEquals("", StringUtils.capitalize(""));
    }
}
