/*
 * Decides whether recognized speech should trigger a kill. decide normalizes the text, rejects
 * blank input, fills in a default word list and difficulty, then dispatches by mode: EASY requires
 * the whole utterance to equal a trigger word once spaces and punctuation are removed, while HARD
 * fires when any trigger word appears anywhere as a substring.
 */
package com.quasatec.zakill.client.trigger;

import java.util.List;
import java.util.Locale;

public final class VoiceTriggerDecider {
    private VoiceTriggerDecider() {}

    public static TriggerDecision decide(String rawText, TriggerDifficulty difficulty, List<String> triggerWords) {
        String normalized = normalize(rawText);
        if (normalized.isBlank()) {
            return TriggerDecision.no("empty_final", normalized);
        }

        // A null or empty list falls back to a single built-in default word.
        List<String> words = triggerWords == null || triggerWords.isEmpty()
                ? List.of("자")
                : triggerWords;

        // A null difficulty is treated as HARD, which is the same fallback
        // TriggerDifficulty.fromString uses.
        var mode = difficulty == null ? TriggerDifficulty.HARD : difficulty;
        return switch (mode) {
            case EASY -> decideEasy(normalized, words);
            case HARD -> decideHard(normalized, words);
        };
    }

    private static TriggerDecision decideEasy(String normalized, List<String> words) {
        String stripped = stripPunctuationAndSpaces(normalized);

        for (String word : words) {
            String candidate = stripPunctuationAndSpaces(normalize(word));
            if (candidate.isBlank()) continue;
            // Both sides are stripped the same way, so "Ja!" matches the trigger "ja", but "ja
            // please" does not.
            if (stripped.equals(candidate)) {
                return TriggerDecision.yes("easy_exact_" + candidate, normalized);
            }
        }

        return TriggerDecision.no("easy_not_exact", normalized);
    }

    private static TriggerDecision decideHard(String normalized, List<String> words) {
        for (String word : words) {
            String candidate = normalize(word);
            if (candidate.isBlank()) continue;
            // The first matching word in list order wins, and a plain substring check means the
            // trigger "go" also matches "ago".
            if (normalized.contains(candidate)) {
                return TriggerDecision.yes("hard_contains_" + candidate, normalized);
            }
        }
        return TriggerDecision.no("hard_no_trigger", normalized);
    }

    public static String normalize(String input) {
        if (input == null) return "";
        return input.trim()
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);
    }

    private static String stripPunctuationAndSpaces(String input) {
        if (input == null) return "";
        return input.replaceAll("[\\s\\p{Punct}！？。，、~…·]+", "");
    }
}
