package com.fr.web.core.actions;

import com.fr.stable.script.CalculatorKey;
import com.fr.write.config.DMLConfig;

/**
 * Tracks progress over nested levels; each level splits the share of its parent level.
 */
public class ProgressTracker {
    /**
     * Key under which verifyReports puts the tracker into a report's calculator.
     */
    public static CalculatorKey calculatorKey = DMLConfig.P_TAG;
    private static float maxPercent = 100;
    private static int UNSET = -1;
    public static final short TYPE_TOTAL = 0;
    public static final short TYPE_LEVEL1 = 1;
    public static final short TYPE_LEVEL2 = 2;

    /**
     * Shared by every tracker, so changing it shifts all stage percentages.
     */
    public static int stageCount = 3;

    private int level0Index = UNSET;

    /*
     * the total refers to the number of items on this level
     * the index refers to the index of the current item
     */
    private int level1Total = UNSET;
    private int level1Index = UNSET;
    private int level2Total = UNSET;
    private int level2Index = UNSET;

    private int level3Total = UNSET;
    private int level3Index = UNSET;

    /**
     * Setting a level's index clears all deeper levels, so deeper totals must be set after it.
     */
    public void setLevel0Index(int level0Index) {
        this.level0Index = level0Index;
        resetLevel1();
    }

    public void setLevel1Total(int level1Total) {
        this.level1Total = level1Total;
    }

    public void setLevel1Index(int level1Index) {
        this.level1Index = level1Index;
        resetLevel2();
    }

    public void setLevel2Total(int level2Total) {
        this.level2Total = level2Total;
    }

    public void setLevel2Index(int level2Index) {
        this.level2Index = level2Index;
        resetLevel3();
    }

    public void setLevel3Total(int level3Total) {
        this.level3Total = level3Total;
    }

    public void setLevel3Index(int level3Index) {
        this.level3Index = level3Index;
    }

    public void resetLevel1() {
        level1Total = UNSET;
        level1Index = UNSET;
        resetLevel2();
    }

    public void resetLevel2() {
        level2Total = UNSET;
        level2Index = UNSET;
        resetLevel3();
    }

    public void resetLevel3() {
        level3Total = UNSET;
        level3Index = UNSET;
    }

    /**
     * Each level splits its parent's step, and each addition is truncated to int. With level 0
     * index 1, level 1 at 2 of 4, the result is 33 + 16.67 = 49.
     */
    public int getPercent() {
        int percent = 0;
        if (level0Index > UNSET) {
            percent += level0Index * maxPercent / stageCount;
            // A total that is set while its index is still -1 subtracts, e.g. 33 - 100/12 gives
            // 24.
            if (level1Total > UNSET) {
                percent += level1Index * maxPercent / (stageCount * level1Total);
                if (level2Total > UNSET) {
                    percent += level2Index * maxPercent / (stageCount * level1Total * level2Total);
                    if (level3Total > UNSET)
                        percent += level3Index * maxPercent / (stageCount * level1Total * level2Total * level3Total);
                }
            }
        }
        // Capped at 100. Values are never raised to 0.
        if (percent > maxPercent)
            percent = (int) maxPercent;
        return percent;
    }

    /**
     * A null tracker and unknown level types are ignored. The literal 3 selects level 3.
     */
    public static void updateProgress(ProgressTracker progress, short levelType, boolean total, int v) {
        if (progress == null)
            return;
        switch (levelType) {
            case ProgressTracker.TYPE_TOTAL:
                progress.setLevel0Index(v);
                break;
            case ProgressTracker.TYPE_LEVEL1:
                if (total)
                    progress.setLevel1Total(v);
                else
                    progress.setLevel1Index(v);
                break;
            case ProgressTracker.TYPE_LEVEL2:
                if (total)
                    progress.setLevel2Total(v);
                else
                    progress.setLevel2Index(v);
                break;
            case 3:
                if (total)
                    progress.setLevel3Total(v);
                else
                    progress.setLevel3Index(v);
                break;
        }
    }

    /**
     * The name under which a tracker goes in the parameters of a run (maps of parameters by name):
     * the name of calculatorKey.
     */
    public static final String KEY = calculatorKey.toString();

    /**
     * Moves the tracker to the start of the stage that the percent of the whole run falls in.
     */
    public void setPercent(int percent) {
        // For example, 50 maps to stage 1 (50*3/100 = 1.5, truncated), and 100 maps to stage 3,
        // which reads as 100. Lower levels are cleared.
        setLevel0Index((int) (percent * stageCount / maxPercent));
    }

    /**
     * Sets the number of steps of the current stage.
     */
    public void setStage(int stepCount) {
        setLevel1Total(stepCount);
    }

    /**
     * Sets the step of the current stage at work.
     */
    public void setStep(int step) {
        setLevel1Index(step);
    }

    /**
     * These share the values of TYPE_TOTAL, TYPE_LEVEL1, TYPE_LEVEL2 and 3, so either set works
     * with updateProgress.
     */
    public static final short TYPE_SINGLE = 0;
    public static final short TYPE_CHILD = 1;
    public static final short TYPE_GRANDCHILD = 2;
    public static final short TYPE_LEAF = 3;

}
