/*
 * Turns the stored way-to-stop preference into a StopMethod, whose constants carry the localized
 * value, the ringing layout, the container view id inside it and whether it is PRO-only.
 * getStopMethod reads the preference, expands a random choice through pickRandom, and otherwise
 * matches the text against each constant's localized string.
 */
package ar.com.daldatix.simplealarm.ringing;

import android.content.Context;

import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class StopMethodsUtil {

    public enum StopMethod {

        SINGLE_BUTTON(R.string.singleButtonValue, R.layout.ringing_new_layout, R.id.allButtonsContainer, VersionType.FREE),
        THREE_BUTTONS(R.string.threeButtonsValue, R.layout.ringing_new_layout, R.id.allButtonsContainer, VersionType.FREE),
        PUZZLE(R.string.puzzlePaidValue, R.layout.ringing_pro_layout, R.id.layoutPuzzle, VersionType.PRO),
        MATH_PROBLEM(R.string.mathPaidValue, R.layout.ringing_pro_layout, R.id.layoutMath, VersionType.PRO),
        SLIDER(R.string.sliderPaidValue, R.layout.ringing_pro_layout, R.id.layoutSlider, VersionType.PRO),
        /**
         * RANDOM has no layout (0, 0); it only acts as a selector, and getStopMethod never returns
         * it because its value is expanded before the lookup.
         */
        RANDOM(R.string.randomPaidValue, 0, 0, VersionType.PRO);

        private int stringResource;
        private int layoutResource;
        private int specificLayoutResource;
        private VersionType versionType;

        StopMethod(int stringResource, int layoutResource, int specificLayout, VersionType versionType) {
            this.stringResource = stringResource;
            this.layoutResource = layoutResource;
            this.specificLayoutResource = specificLayout;
            this.versionType = versionType;
        }

        public static StopMethod pickRandom() {
            Random generator = new Random();
            // A fresh Random per call picks uniformly over all six constants; excluded picks retry
            // recursively, so the result is uniform over THREE_BUTTONS, PUZZLE, MATH_PROBLEM and
            // SLIDER.
            StopMethod picked = StopMethod.values()[generator.nextInt(StopMethod.values().length)];
            if (EXCLUDED_FROM_RANDOM.contains(picked)) {
                return pickRandom();
            }
            return picked;
        }

        public static StopMethod fromLocalizedName(Context context, String name) {
            for (StopMethod enumVal : StopMethod.values()) {
                // The comparison ignores case and uses the current locale's strings, so a value
                // stored under another language falls through to THREE_BUTTONS.
                if (name.equalsIgnoreCase(context.getString(enumVal.stringResource))) {
                    return enumVal;
                }
            }
            // Default fallback
            return StopMethod.THREE_BUTTONS;
        }

        public int getLayoutResource() {
            return layoutResource;
        }

        public int getSpecificLayoutResource() {
            return specificLayoutResource;
        }

        public VersionType getVersionType() {
            return versionType;
        }

        public boolean isProOnly() {
            return versionType == VersionType.PRO;
        }
    }

    public enum VersionType {
        FREE, PRO
    }

    /**
     * A fixed-size list; at least one constant must stay outside it, or pickRandom recurses
     * forever.
     */
    public static final List<StopMethod> EXCLUDED_FROM_RANDOM = Arrays.asList(StopMethod.RANDOM, StopMethod.SINGLE_BUTTON);

    public static StopMethod getStopMethod(Context context) {
        // With no stored value, the first entry of the waysToStopValues array is used.
        String nameStopMethod = SharedPreferencesUtil.getStringOrDefault(context, "waysToStop", context.getResources().getStringArray(R.array.waysToStopValues)[0]);
        // The literal "RANDOM" and the localized random string are expanded here. Every other value
        // goes through fromLocalizedName.
        if (nameStopMethod.equalsIgnoreCase("RANDOM") || nameStopMethod.equalsIgnoreCase(context.getString(R.string.randomPaidValue))) {
            return StopMethod.pickRandom();
        }
        return StopMethod.fromLocalizedName(context, nameStopMethod);
    }
}
