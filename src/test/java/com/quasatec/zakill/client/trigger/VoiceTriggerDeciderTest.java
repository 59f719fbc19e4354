/*
 * Checks VoiceTriggerDecider.decide, which takes the recognized text, a difficulty and a word list
 * and returns kill, reason and the normalized text. EASY needs the whole utterance to be a trigger
 * word, while HARD needs only a substring.
 */
package com.quasatec.zakill.client.trigger;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class VoiceTriggerDeciderTest {
    @Test
    void easyNeedsTheWholeUtteranceToBeATriggerWord() {
        // Spaces and the "!" are dropped before the exact comparison; "사자" fails and "자" matches,
        // and the reason names that word.
        TriggerDecision yes = VoiceTriggerDecider.decide("  자 !", TriggerDifficulty.EASY, List.of("사자", "자"));
        assertTrue(yes.kill());
        assertEquals("easy_exact_자", yes.reason());
        TriggerDecision no = VoiceTriggerDecider.decide("자 볼까", TriggerDifficulty.EASY, List.of("자"));
        assertFalse(no.kill());
        assertEquals("easy_not_exact", no.reason());
    }

    @Test
    void hardMatchesASubstringAndTheFirstListedWordWins() {
        // "사자" also matches, but "자" is listed before it and wins; the double space collapses to
        // one in the normalized text.
        TriggerDecision d = VoiceTriggerDecider.decide("사자가  왔다", TriggerDifficulty.HARD, List.of("호랑이", "자", "사자"));
        assertTrue(d.kill());
        assertEquals("hard_contains_자", d.reason());
        assertEquals("사자가 왔다", d.normalized());
        // A null difficulty is treated as HARD.
        assertEquals("hard_no_trigger", VoiceTriggerDecider.decide("안녕", null, List.of("자")).reason());
    }

    @Test
    void blankTextAndEmptyWordList() {
        assertEquals("empty_final", VoiceTriggerDecider.decide("   ", TriggerDifficulty.HARD, List.of("자")).reason());
        // With an empty word list the default word "자" is still used, so "의자" matches.
        assertEquals("hard_contains_자", VoiceTriggerDecider.decide("의자", TriggerDifficulty.HARD, List.of()).reason());
    }
}
