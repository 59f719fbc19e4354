/*
 * Settings screen that edits the shared client config through buttons, sliders, a text field and
 * two microphone calibration actions. Each handler writes straight into the config object and then
 * calls saveAndApplyConfig, first copying the trigger-word text field into config so typed text is
 * kept. Loud calibration is driven by the render pass: startLoudCalibration arms a one-second
 * window, and updateLoudCalibration collects RMS samples each frame until the window ends, then
 * calibrates. The calibration buttons show a short result and revert to their default labels after
 * 3.5 s through updateCalibrationButtonLabels. The done button and onClose both save and return to
 * the parent screen.
 */
package com.quasatec.zakill.client.gui;

import com.quasatec.zakill.client.ZaKillClient;
import com.quasatec.zakill.client.config.ZaKillConfig;
import com.quasatec.zakill.client.hud.ZaKillHudState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ZaKillConfigScreen extends Screen {
    /**
     * Let toggleButton read and flip a boolean config field through lambdas, without one handler
     * per field.
     */
    @FunctionalInterface private interface BoolGetter { boolean get(); }
    @FunctionalInterface private interface BoolSetter { void set(boolean value); }

    private final Screen parent;
    private final ZaKillConfig config;

    private EditBox triggerWordsField;

    private ConfigSlider silenceThresholdSlider;
    private ConfigSlider loudThresholdSlider;

    private Button silenceCalibrationButton;
    private Button loudCalibrationButton;

    /**
     * Wall-clock times at which the calibration buttons' labels revert; 0 means no revert is
     * pending.
     */
    private long silenceCalibrationButtonResetMs = 0L;
    private long loudCalibrationButtonResetMs = 0L;

    /**
     * End of the loud-sampling window in epoch ms. Any value above 0 means a measurement is
     * running, which the update methods and the header line all check.
     */
    private long loudCalibrationEndMs = 0L;
    /**
     * Header message and its expiry time, both set only through setCalibrationMessage.
     */
    private String calibrationMessage = "";
    private long calibrationMessageUntilMs = 0L;
    /**
     * RMS values gathered frame by frame during the loud window; cleared when a window starts and
     * when it finishes.
     */
    private final List<Double> loudCalibrationSamples = new ArrayList<>();

    public ZaKillConfigScreen(Screen parent) {
        super(Component.literal("Za-Killer 설정"));
        this.parent = parent;
        // Widgets mutate this instance in place, so saveAndApplyConfig persists whatever they
        // changed.
        this.config = ZaKillClient.getConfig();
    }

    @Override
    protected void init() {
        // One centered column 330 px wide. Rows start at y=46 and are 22 px apart (46, 68, 90,
        // ...), so the fifteenth row sits at 354. The done button is instead anchored 30 px above
        // the bottom edge.
        int w = 330;
        int h = 20;
        int x = width / 2 - w / 2;
        int y = 46;
        int gap = 22;

        addRenderableWidget(Button.builder(difficultyText(), b -> {
            // Copy pending text first so this save does not drop trigger words typed but not yet
            // stored, then cycle the value, save, and refresh this button's label.
            saveTextFieldsToConfig();
            config.difficulty = config.difficulty.next();
            ZaKillClient.saveAndApplyConfig();
            b.setMessage(difficultyText());
        }).bounds(x, y, w, h).build());
        y += gap;

        addRenderableWidget(Button.builder(hudModeText(), b -> {
            saveTextFieldsToConfig();
            config.hudMode = config.hudMode.next();
            ZaKillClient.saveAndApplyConfig();
            b.setMessage(hudModeText());
        }).bounds(x, y, w, h).build());
        y += gap;

        triggerWordsField = new EditBox(font, x, y, w, h, Component.literal("사망 인식 글자"));
        triggerWordsField.setMaxLength(512);
        triggerWordsField.setValue(config.triggerWords);
        addRenderableWidget(triggerWordsField);
        y += gap;

        addRenderableWidget(Button.builder(literal("소리 시야: " + onOff(config.soundVisionEnabled)), b -> {
            saveTextFieldsToConfig();
            config.soundVisionEnabled = !config.soundVisionEnabled;
            ZaKillClient.saveAndApplyConfig();
            b.setMessage(literal("소리 시야: " + onOff(config.soundVisionEnabled)));
        }).bounds(x, y, w, h).build());
        y += gap;

        // intSlider works in doubles, so the setter rounds back to an int; a raw value of 7.6 is
        // stored as 8.
        addRenderableWidget(intSlider(x, y, w, h, "최소 시야", 1, 16, config.minVisionBlocks, 1,
                val -> config.minVisionBlocks = (int) Math.round(val),
                val -> (int) Math.round(val) + "블록"));
        y += gap;

        addRenderableWidget(intSlider(x, y, w, h, "최대 시야", 16, 512, config.maxVisionBlocks, 8,
                val -> config.maxVisionBlocks = (int) Math.round(val),
                val -> (int) Math.round(val) + "블록"));
        y += gap;

        // Kept in fields so both calibrations can move these knobs to the newly computed
        // thresholds.
        silenceThresholdSlider = slider(x, y, w, h, "무음 기준", 0.000, 0.120, config.silenceThreshold, 0.001,
                val -> config.silenceThreshold = val,
                val -> String.format(Locale.ROOT, "%.3f", val));
        addRenderableWidget(silenceThresholdSlider);
        y += gap;

        loudThresholdSlider = slider(x, y, w, h, "큰 소리 기준", 0.020, 0.900, config.loudThreshold, 0.005,
                val -> config.loudThreshold = val,
                val -> String.format(Locale.ROOT, "%.3f", val));
        addRenderableWidget(loudThresholdSlider);
        y += gap;

        silenceCalibrationButton = Button.builder(literal("현재 소음을 무음 기준으로 저장"), b -> {
            saveTextFieldsToConfig();
            // Prefers the running average over the instantaneous RMS whenever the average is
            // positive.
            double measured = ZaKillHudState.audioRmsAverage > 0.0 ? ZaKillHudState.audioRmsAverage : ZaKillHudState.audioRms;
            String result = config.calibrateSilenceFromCurrentRms(measured);
            // Both sliders are resynced from config after calibrating, so their knobs match
            // whatever the calibration wrote.
            if (silenceThresholdSlider != null) silenceThresholdSlider.setCurrentValue(config.silenceThreshold);
            if (loudThresholdSlider != null) loudThresholdSlider.setCurrentValue(config.loudThreshold);
            ZaKillClient.saveAndApplyConfig();
            setCalibrationMessage(result);
            b.setMessage(literal(shortStatus(result)));
            // The short result stays on the button for 3.5 s, then updateCalibrationButtonLabels
            // restores the default text.
            silenceCalibrationButtonResetMs = System.currentTimeMillis() + 3500L;
        }).bounds(x, y, w, h).build();
        addRenderableWidget(silenceCalibrationButton);
        y += gap;

        // The click only arms the window. The measurement is finished later by
        // updateLoudCalibration from the render pass.
        loudCalibrationButton = Button.builder(literal("현재 목소리를 큰 소리 기준으로 측정"), this::startLoudCalibration).bounds(x, y, w, h).build();
        addRenderableWidget(loudCalibrationButton);
        y += gap;

        addRenderableWidget(slider(x, y, w, h, "시야 확장 속도", 0.01, 1.00, config.visionExpandSpeed, 0.01,
                val -> config.visionExpandSpeed = val,
                val -> String.format(Locale.ROOT, "%.2f", val)));
        y += gap;

        addRenderableWidget(slider(x, y, w, h, "시야 감소 속도", 0.01, 1.00, config.visionShrinkSpeed, 0.01,
                val -> config.visionShrinkSpeed = val,
                val -> String.format(Locale.ROOT, "%.2f", val)));
        y += gap;

        addRenderableWidget(slider(x, y, w, h, "안개 시작 비율", 0.05, 0.95, config.soundVisionFogStartRatio, 0.01,
                val -> config.soundVisionFogStartRatio = val,
                val -> String.format(Locale.ROOT, "%.2f", val)));
        y += gap;

        addRenderableWidget(toggleButton(x, y, w, h, "FINAL 파일 로그", () -> config.logFinalToFile, val -> config.logFinalToFile = val));
        y += gap;

        addRenderableWidget(toggleButton(x, y, w, h, "싱글플레이 전용", () -> config.singleplayerOnly, val -> config.singleplayerOnly = val));

        addRenderableWidget(Button.builder(Component.literal("완료"), b -> {
            saveTextFieldsToConfig();
            ZaKillClient.saveAndApplyConfig();
            if (minecraft != null) minecraft.setScreen(parent);
        }).bounds(x, height - 30, w, h).build());
    }

    /**
     * Starts a fresh 1000 ms window. Clicking again mid-window discards earlier samples and
     * restarts the timer. The header text lasts 1200 ms, slightly longer than the window.
     */
    private void startLoudCalibration(Button button) {
        saveTextFieldsToConfig();
        loudCalibrationSamples.clear();
        loudCalibrationEndMs = System.currentTimeMillis() + 1000L;
        setCalibrationMessage("측정 중... 크게 말하세요!", 1200L);
        button.setMessage(literal("측정 중... 크게 말하세요!"));
    }

    /**
     * Runs once per rendered frame and returns at once when no window is armed. The sample count
     * depends on frame rate, about 60 at 60 fps. Non-finite or negative readings are skipped, and
     * a sample is still taken on the frame that ends the window.
     */
    private void updateLoudCalibration() {
        if (loudCalibrationEndMs <= 0L) return;
        double current = ZaKillHudState.audioRms;
        if (Double.isFinite(current) && current >= 0.0) loudCalibrationSamples.add(current);
        long now = System.currentTimeMillis();
        if (now < loudCalibrationEndMs) return;

        // Averaging only the loudest quarter keeps quiet gaps between words from pulling the loud
        // threshold down.
        double top25 = computeTopQuarterAverage(loudCalibrationSamples);
        String result = config.calibrateLoudFromCurrentRms(top25);
        if (silenceThresholdSlider != null) silenceThresholdSlider.setCurrentValue(config.silenceThreshold);
        if (loudThresholdSlider != null) loudThresholdSlider.setCurrentValue(config.loudThreshold);
        ZaKillClient.saveAndApplyConfig();
        setCalibrationMessage(result);
        loudCalibrationSamples.clear();
        // Zeroing the end time closes the window. This also stops the countdown and lets the
        // button label reset later.
        loudCalibrationEndMs = 0L;
        if (loudCalibrationButton != null) {
            loudCalibrationButton.setMessage(literal(shortStatus(result)));
            loudCalibrationButtonResetMs = System.currentTimeMillis() + 3500L;
        }
    }

    private void updateCalibrationButtonLabels() {
        long now = System.currentTimeMillis();
        if (silenceCalibrationButton != null && silenceCalibrationButtonResetMs > 0L && now >= silenceCalibrationButtonResetMs) {
            silenceCalibrationButton.setMessage(literal("현재 소음을 무음 기준으로 저장"));
            silenceCalibrationButtonResetMs = 0L;
        }
        // The loud label only resets when no measurement is running, so a stale timer cannot
        // overwrite the measuring label of a newly started window.
        if (loudCalibrationButton != null && loudCalibrationButtonResetMs > 0L && now >= loudCalibrationButtonResetMs && loudCalibrationEndMs <= 0L) {
            loudCalibrationButton.setMessage(literal("현재 목소리를 큰 소리 기준으로 측정"));
            loudCalibrationButtonResetMs = 0L;
        }
    }

    /**
     * Sorts a copy in descending order and averages the first ceil(n/4) values. With 10 samples,
     * ceil(2.5)=3, so the three largest are averaged; a single sample is returned as is. An empty
     * list falls back to the same average-or-instant reading used by silence calibration.
     */
    private static double computeTopQuarterAverage(List<Double> samples) {
        if (samples == null || samples.isEmpty()) {
            return ZaKillHudState.audioRmsAverage > 0.0 ? ZaKillHudState.audioRmsAverage : ZaKillHudState.audioRms;
        }
        List<Double> sorted = new ArrayList<>(samples);
        sorted.sort(Comparator.reverseOrder());
        int count = Math.max(1, (int) Math.ceil(sorted.size() * 0.25));
        double sum = 0.0;
        for (int i = 0; i < count; i++) sum += sorted.get(i);
        return sum / count;
    }

    private ConfigSlider slider(int x, int y, int w, int h, String label, double min, double max, double current, double step, ConfigSlider.ValueSetter setter, ConfigSlider.Formatter formatter) {
        // Wraps the setter so normalizeValues runs after every value change. The last callback
        // copies the text field and saves.
        return new ConfigSlider(x, y, w, h, label, min, max, current, step, val -> { setter.set(val); config.normalizeValues(); }, formatter, () -> { saveTextFieldsToConfig(); ZaKillClient.saveAndApplyConfig(); });
    }

    private ConfigSlider intSlider(int x, int y, int w, int h, String label, int min, int max, int current, int step, ConfigSlider.ValueSetter setter, ConfigSlider.Formatter formatter) {
        return slider(x, y, w, h, label, min, max, current, step, setter, formatter);
    }

    private Button toggleButton(int x, int y, int w, int h, String label, BoolGetter getter, BoolSetter setter) {
        // The label is rebuilt from the getter after the setter runs, so it shows the value
        // actually stored in config.
        return Button.builder(toggleText(label, getter.get()), b -> {
            saveTextFieldsToConfig();
            setter.set(!getter.get());
            ZaKillClient.saveAndApplyConfig();
            b.setMessage(toggleText(label, getter.get()));
        }).bounds(x, y, w, h).build();
    }

    /**
     * Guards against calls before init has created the field.
     */
    private void saveTextFieldsToConfig() {
        if (triggerWordsField != null) config.triggerWords = triggerWordsField.getValue();
    }

    private void setCalibrationMessage(String message) {
        setCalibrationMessage(message, 3500L);
    }

    /**
     * Null becomes an empty string so the header's isBlank check works, and any message stays
     * visible for at least 500 ms.
     */
    private void setCalibrationMessage(String message, long durationMs) {
        calibrationMessage = message == null ? "" : message;
        calibrationMessageUntilMs = System.currentTimeMillis() + Math.max(500L, durationMs);
    }

    private Component difficultyText() {
        return Component.literal("난이도: " + difficultyKo(config.difficulty.name()) + "  (쉬움/어려움)");
    }

    private Component hudModeText() {
        return Component.literal("HUD: " + hudKo(config.hudMode.name()) + "  (F8은 설정 열기)");
    }

    private static String onOff(boolean value) { return value ? "켜짐" : "꺼짐"; }
    private static Component toggleText(String label, boolean value) { return Component.literal(label + ": " + onOff(value)); }

    /**
     * Names without a translation are shown unchanged.
     */
    private static String difficultyKo(String name) {
        return switch (name) {
            case "EASY" -> "쉬움";
            case "HARD" -> "어려움";
            default -> name;
        };
    }

    /**
     * Unknown HUD mode names also fall through unchanged.
     */
    private static String hudKo(String name) {
        return switch (name) {
            case "OFF" -> "꺼짐";
            case "SIMPLE" -> "간단";
            case "DEBUG" -> "디버그";
            default -> name;
        };
    }

    private static Component literal(String text) { return Component.literal(text); }

    /**
     * The substring checks run in order, so a message containing several of them gets the first
     * match. Anything unmatched is cut to 34 characters plus an ellipsis.
     */
    private static String shortStatus(String message) {
        if (message == null || message.isBlank()) return "결과 없음";
        if (message.contains("너무 작")) return "실패: 소리가 너무 작습니다";
        if (message.contains("감지되지")) return "실패: 마이크 입력 없음";
        if (message.contains("자동 조정")) return "저장됨: 무음 기준 + 큰소리 자동 조정";
        if (message.contains("무음 기준")) return "저장됨: 무음 기준";
        if (message.contains("큰소리 기준")) return "저장됨: 큰소리 기준";
        return message.length() > 34 ? message.substring(0, 34) + "..." : message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Calibration polling runs before the widgets are extracted, so labels changed this frame
        // appear immediately.
        updateLoudCalibration();
        updateCalibrationButtonLabels();
        super.extractRenderState(g, mouseX, mouseY, delta);
        drawCentered(g, this.title.getString(), this.width / 2, 12, 0xFFFFFFFF);
        drawCentered(g, "슬라이더를 좌우로 드래그해서 조절합니다", this.width / 2, 25, 0xFFAAAAAA);
        // Header priority: the countdown while measuring, then an unexpired message, otherwise
        // live meter readings. Remaining time is clamped at 0; 430 ms left shows as 0.4.
        if (loudCalibrationEndMs > 0L) {
            long remaining = Math.max(0L, loudCalibrationEndMs - System.currentTimeMillis());
            drawCentered(g, String.format(Locale.ROOT, "측정 중... 크게 말하세요! %.1f초", remaining / 1000.0), this.width / 2, 38, 0xFFFFFF66);
        } else if (!calibrationMessage.isBlank() && System.currentTimeMillis() < calibrationMessageUntilMs) {
            drawCentered(g, calibrationMessage, this.width / 2, 38, 0xFFFFFF66);
        } else {
            drawCentered(g, String.format(Locale.ROOT, "현재 입력: RMS %.3f / 평균 %.3f / Peak %.3f", ZaKillHudState.audioRms, ZaKillHudState.audioRmsAverage, ZaKillHudState.audioPeak), this.width / 2, 38, 0xFFAAAAAA);
        }
    }

    private void drawCentered(GuiGraphicsExtractor g, String text, int centerX, int y, int color) {
        // Centers by subtracting half the text width, using integer division.
        g.text(this.font, text, centerX - this.font.width(text) / 2, y, color, true);
    }

    @Override
    public void onClose() {
        saveTextFieldsToConfig();
        ZaKillClient.saveAndApplyConfig();
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }
}
